package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenArchivesImpl;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IArchive;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.fenmevex.enums.ArchiveState;
import com.fenmevex.enums.RtdbProcessName;
import com.fenmevex.model.ArchiveEntity;
import com.fenmevex.model.HeaderPage;
import com.fenmevex.model.RtdbBigJob;
import com.fenmevex.service.inter.Archive;
import com.fenmevex.until.RTDBConvert;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class ArchiveImpl implements Archive{

	private ServerImpl conn;
	private IArchive ga;

	public ArchiveImpl(ServerImpl conn) throws UnknownHostException, IOException, Exception{
		super();
		this.conn=conn;
		// The archive client runs over the same ServerImpl that was passed in.
		this.ga=new GoldenArchivesImpl(this.conn);

	}
	
	public ServerImpl getConnection(){

		return conn;

	}

	/**
	 * Closes the ServerImpl given to the constructor, not a private copy. Other services built on
	 * the same instance share it.
	 */
	public void close() throws IOException, InterruptedException{

		conn.close();

	}

	/**
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public int getArchiveCount() throws NoAuthorityException, Exception {
		// Exceptions propagate here, unlike the boolean methods.
		return this.ga.getArchivesCount();
	}

	/**
	 * @param path 指定创建归档的路径,不能为空
	 * @param fileName 指定创建归档的名称,不能为空
	 * @param mb_size 指定创建归档的大小，单位为兆
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean createArchive(String path, String fileName, int mb_size)
			throws NoAuthorityException, Exception {

		// Any Exception from the call is printed and turned into false, so callers learn of
		// failure only through the return value. The same holds for every boolean method here.
		boolean b=false;

		try {
			ga.createArchive(path, fileName, mb_size);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * @param path 指定创建归档的路径,不能为空
	 * @param fileName 指定创建归档的名称,不能为空
	 * @param mb_size 指定创建归档的大小，单位为兆
	 * @param dateStart 指定创建归档的开始时间,不能为空
	 * @param dateEnd 指定创建归档的结束时间,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean createRangedArchive(String path, String fileName, int mb_size, Date dateStart,
									   Date dateEnd) throws NoAuthorityException, Exception {

		boolean b=false;

		try {
			// The underlying call takes the dates first, before path, name and size.
			ga.createRangedArchive(dateStart, dateEnd,path, fileName, mb_size);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * 按指定的归档标识说明,将指定的归档移至活动/冻结/备份数据库尾部
	 * @param path 指定重新激活归档的路径,不能为空
	 * @param fileName 指定重新激活归档的名称,不能为空
	 * @param state 指定重新激活归档的标识说明
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean appendArchive(String path, String fileName, ArchiveState state)
			throws NoAuthorityException, Exception {

		boolean b=false;

		try {
			// The state crosses over by its numeric code. A null state throws inside the try and
			// yields false.
			ga.appendArchive(path, fileName, GoldenArchiveState.parse(state.getNum()));
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * @param path 指定移除归档的路径,不能为空
	 * @param fileName 指定移除归档的名称,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean removeArchive(String path, String fileName)
			throws NoAuthorityException, Exception{

		boolean b=false;

		try {
			ga.removeArchive(path, fileName);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 *如果当前活动数据库被冻结,Shift当前归档
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean shiftActived() throws NoAuthorityException, Exception{

		boolean b=false;

		try {
			ga.shiftActived();
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * @param path 指定重新激活归档的路径,不能为空
	 * @param fileName 指定重新激活归档的名称,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Deprecated
	public boolean reactiveArchive(String path, String fileName)
			throws NoAuthorityException, Exception{

		boolean b=false;

		try {
			ga.ReactiveArchive(path, fileName);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}
	
	/**
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public ArchiveEntity getFirstArchive() throws NoAuthorityException, Exception {

		// Unlike the boolean methods, this lets exceptions propagate. Fields are copied by hand
		// and the state is mapped by its numeric code.
		GoldenArchiveData entity = this.ga.getFirstArchive();
		
		ArchiveEntity archive = new ArchiveEntity();
		
		archive.setFile(entity.getFile());
		archive.setPath(entity.getPath());
		archive.setState(ArchiveState.parse(entity.getState().getNum()));
		
		return archive;
	}
	
	/**
	 * @param path 指定创建归档的路径,不能为空
	 * @param fileName 指定一个有效文件名,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public ArchiveEntity getNextArchive(String path, String fileName)
			throws NoAuthorityException, Exception {

		// Exceptions propagate, and fields are copied as in getFirstArchive.
		GoldenArchiveData entity = this.ga.getNextArchive(path, fileName);
		
		ArchiveEntity archive = new ArchiveEntity();
		
		archive.setFile(entity.getFile());
		archive.setPath(entity.getPath());
		archive.setState(ArchiveState.parse(entity.getState().getNum()));
		
		return archive;
	}
	
	/**
	 * 返回指定归档数据库属性及其参数
	 * @param path 指定数据库路径,不能为空
	 * @param fileName Golden历史归档数据库名称,不能为空
	 * @param file_id 文件ID
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public HeaderPage getArchiveInfo(String path, String fileName, int file_id)
			throws NoAuthorityException, Exception {

		GoldenHeaderPage page = this.ga.getArchiveInfo(path, fileName, file_id);
		
		HeaderPage headerPage = new HeaderPage();
		
		// BeanUtils takes the destination first and copies page into headerPage. Only properties
		// present under the same name in both are copied.
		BeanUtils.copyProperties(headerPage, page);
		
		return headerPage;
	}
	
	/**
	 * 更新某指定的归档数据库参数
	 * @param path 指定数据库路径,不能为空
	 * @param fileName 待修改的Golden历史归档数据库名称,不能为空
	 * @param RatedCapacity 归档数据库额定大小
	 * @param ExCapacity 指定额外的最大拓展容量
	 * @param AutoMerge 表示当前活动实时历史数据库已满时是否自动合并归档
	 * @param AutoArrange 表示当前活动实时历史数据库快满是否自动整理数据
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	public boolean updateArchive(String path, String fileName, int RatedCapacity,
								 int ExCapacity, boolean AutoMerge, boolean AutoArrange)
			throws NoAuthorityException, Exception {

		boolean b=false;

		try {
			// The call takes these flags as shorts: true becomes 1 and false 0.
			short _autoMerge=0;
			short _autoArrange=0;
			if(AutoMerge)_autoMerge=1;
			if(AutoArrange)_autoArrange=1;
			ga.UpdateArchive(path, fileName, RatedCapacity, ExCapacity
					,_autoMerge, _autoArrange);
			b=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}
	
	/**
	 * 手动合并历史归档数据库
	 * @return
	 * @throws Exception
	 */
	public boolean mergeArchive(String path, String fileName) throws NoAuthorityException, Exception {

        boolean b=false;

        try {
            ga.MergeArchive(path, fileName);
            b=true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
	}

    /**
     * 备份归档文件
     * @param path 源归档文件所在路径(除去当前活动归档)
     * @param file 源归档文件名
     * @param dest 备份归档存储路径
     * @return
     */
	public boolean backupArchive(String path, String file, String dest){

        boolean b=false;

        try {
            ga.BackupArchive(path, file, dest);
            b=true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * 查询某进程的DigiSAFE处理信息
     * @param name 过程名称
     * @return
     */
	public RtdbBigJob queryBigJob(RtdbProcessName name){

	    // Stays null when the lookup or conversion fails, a null name included; the exception is
	    // only printed.
	    RtdbBigJob job=null;

	    try {
            BigJob bigJob=ga.QueryBigJob(ProcessName.parse(name.getNum()));
            job=RTDBConvert.convertToRtdbBigJob(bigJob);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return job;
    }

    /**
     *返回归档配置信息
     * */
    @Override
    public List<GoldenArchiveData> getArchives() throws NoAuthorityException, Exception {
        // Returns the Golden-side list with no conversion to ArchiveEntity; exceptions propagate.
        List<GoldenArchiveData> archives = ga.getArchives();
        return archives;
    }

}
