/*
 * Adapts the service-level Archive interface onto an IArchive, a GoldenArchivesImpl built from the
 * ServerImpl given to the constructor, so both share one connection. Most methods turn backslashes
 * in the path into forward slashes and forward to the matching IArchive call. They convert between
 * local types (ArchiveState, RtdbProcessName, ArchiveEntity, HeaderPage, RtdbBigJob) and the API's
 * types by numeric code, property copying or RTDBConvert. Error handling differs per method: some
 * let exceptions propagate and return true once the call completes, while others catch every
 * Exception, print it and report false or null. close closes the shared server that ga also uses.
 */
package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenArchivesImpl;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.exception.ArchiveException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IArchive;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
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

public class ArchiveImpl implements Archive {

	/**
	 * The connection passed in by the caller; ga is constructed on top of it and close() closes
	 * it, so both share its lifetime.
	 */
	private ServerImpl server;

	private IArchive ga;

	public ArchiveImpl(ServerImpl server) throws UnknownHostException, IOException, Exception {
		this.server = server;
		// GoldenArchivesImpl is created from the server at once, so any exception it throws
		// propagates and no ArchiveImpl is built.
		this.ga = new GoldenArchivesImpl(this.server);
	}

	public ServerImpl getConnection(){

		// Returns the same ServerImpl instance, not a new connection, so closing it has the same
		// effect as close().
		return server;

	}

	@Override
	public void close() throws IOException, InterruptedException {
		this.server.close();
	}

	/**
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Override
	public int getArchiveCount() throws NoAuthorityException, Exception {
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
	@Override
	public boolean createArchive(String path, String fileName, int mb_size)
			throws NoAuthorityException, Exception {
		// Backslashes become forward slashes, e.g. D:\golden\arc becomes D:/golden/arc, while
		// fileName is passed unchanged. A null path throws NullPointerException here. The result
		// is true whenever createArchive does not throw, so false is never returned.
		path = path.replace("\\", "/");
		this.ga.createArchive(path, fileName, mb_size);
		return true;
	}

	/**
	 * @param path 指定创建归档的路径,不能为空
	 * @param fileName 指定创建归档的名称,不能为空
	 * @param mb_size 指定创建归档的大小，单位为兆
	 * @param startTime 指定创建归档的开始时间,不能为空
	 * @param endTime 指定创建归档的结束时间,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Override
	public boolean createRangedArchive(String path, String fileName, int mb_size, Date startTime, Date endTime)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		// The times come first on the IArchive call, in a different argument order from this
		// method's own signature.
		this.ga.createRangedArchive(startTime, endTime, path, fileName, mb_size);
		return true;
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
	@Override
	public boolean appendArchive(String path, String fileName, ArchiveState state)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		// The local ArchiveState is mapped to GoldenArchiveState through its numeric code, so both
		// enums must use the same numbering.
		this.ga.appendArchive(path, fileName, GoldenArchiveState.parse(state.getNum()));
		return true;
	}

	/**
	 * @param path 指定移除归档的路径,不能为空
	 * @param fileName 指定移除归档的名称,不能为空
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Override
	public boolean removeArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.removeArchive(path, fileName);
		return true;
	}

	/**
	 *如果当前活动数据库被冻结,Shift当前归档
	 * Every exception is printed and swallowed here, so failure shows up as false, not as a throw.
	 */
	@Override
	public boolean shiftActived() throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			this.ga.shiftActived();
			b = true;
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
	@Override
	public boolean reactiveArchive(String path, String fileName) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			// The path rewrite sits inside the try, so even a NullPointerException from a null
			// path is caught and reported as false.
			path = path.replace("\\", "/");
			this.ga.ReactiveArchive(path, fileName);
			b = true;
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
	@Override
	public ArchiveEntity getFirstArchive() throws NoAuthorityException, Exception {
		// There is no try here: exceptions from getFirstArchive propagate, and a null result would
		// throw NullPointerException at the first getter.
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
	@Override
	public ArchiveEntity getNextArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		// Stays null if the lookup throws ArchiveException, so null is what the caller sees in
		// that case. The message call's return value is discarded, and other exceptions propagate.
		ArchiveEntity archive = null;
		try {
			// The path is passed as given, without the slash rewrite used by the other path-taking
			// methods.
			GoldenArchiveData entity = this.ga.getNextArchive(path, fileName);
			archive = new ArchiveEntity();
			archive.setFile(entity.getFile());
			archive.setPath(entity.getPath());
			archive.setState(ArchiveState.parse(entity.getState().getNum()));
		} catch (ArchiveException e) {
			e.getNextArchiveMessage();
		}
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
	@Override
	public HeaderPage getArchiveInfo(String path, String fileName, int file_id)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		GoldenHeaderPage page = this.ga.getArchiveInfo(path, fileName, file_id);
		HeaderPage headerPage = new HeaderPage();
		// BeanUtils.copyProperties takes the destination first and the source second. It copies
		// the properties readable on the GoldenHeaderPage that are writable on HeaderPage under
		// the same name.
		BeanUtils.copyProperties(headerPage, page);
		return headerPage;
	}
	
	@Override
	public GoldenHeaderPage[] getArchivesInfo(String[] path, String[] fileName)
			throws NoAuthorityException, Exception {
		// Paths are passed without the slash rewrite, and the API's GoldenHeaderPage array is
		// returned directly without conversion to HeaderPage.
		return this.ga.getArchivesInfo(path, fileName);
	}

	/**
	 * 更新某指定的归档数据库参数
	 * @param path 指定数据库路径,不能为空
	 * @param fileName 待修改的Golden历史归档数据库名称,不能为空
	 * @param ratedCapacity 归档数据库额定大小
	 * @param exCapacity 指定额外的最大拓展容量
	 * @param autoMerge 表示当前活动实时历史数据库已满时是否自动合并归档
	 * @param autoArrange 表示当前活动实时历史数据库快满是否自动整理数据
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Override
	public boolean updateArchive(String path, String fileName, int ratedCapacity, int exCapacity, boolean autoMerge,
			boolean autoArrange) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			// The API takes short flags, with true mapped to 1 and false to 0, so autoMerge=true
			// and autoArrange=false send (1, 0). The path is not rewritten in this method.
			short autoMergeFlag = 0;
			short autoArrangeFlag = 0;
			if(autoMerge)
				autoMergeFlag = 1;
			if(autoArrange)
				autoArrangeFlag = 1;
			this.ga.UpdateArchive(path, fileName, ratedCapacity, exCapacity, autoMergeFlag, autoArrangeFlag);
			b = true;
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
	@Override
	public boolean mergeArchive(String path, String fileName) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			// Any Exception, including NoAuthorityException, is printed and reported as false
			// instead of being thrown.
			this.ga.MergeArchive(path, fileName);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean moveArchive(String fileName, String path, String dest) throws NoAuthorityException, Exception {
		// The argument order here is fileName, path, dest, unlike backupArchive's path, fileName,
		// dest. The IArchive result is returned as is.
		return this.ga.moveArchive(fileName, path, dest);
	}

	/**
	 * 备份归档文件
	 * @param path 源归档文件所在路径(除去当前活动归档)
	 * @param fileName 源归档文件名
	 * @param dest 备份归档存储路径
	 * @return
	 */
	@Override
	public boolean backupArchive(String path, String fileName, String dest) throws Exception {
		path = path.replace("\\", "/");
		// Only the source path is rewritten; dest keeps any backslashes.
		this.ga.BackupArchive(path, fileName, dest);
		return true;
	}

	/**
	 * 查询某进程的DigiSAFE处理信息
	 * @param name 过程名称
	 * @return
	 */
	@Override
	public RtdbBigJob queryBigJob(RtdbProcessName name) {
		RtdbBigJob job = null;
		try {
			// The process name crosses enums by numeric code, and RTDBConvert turns the API BigJob
			// into an RtdbBigJob. Any exception yields null rather than a throw.
			BigJob bigJob=ga.QueryBigJob(ProcessName.parse(name.getNum()));
			job = RTDBConvert.convertToRtdbBigJob(bigJob);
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
		return this.ga.getArchives();
	}

	@Override
	public boolean convertIndex(String path, String file) throws NoAuthorityException, Exception {
	      boolean b = false;
	      // The last four characters must be exactly ".rdf", compared case-sensitively. For
	      // example, "a.rdf" gives substring(1,5) = ".rdf" and proceeds, while "a.RDF" returns
	      // false without calling the API. A name shorter than four characters makes substring
	      // throw StringIndexOutOfBoundsException.
	      String substring = file.substring((file.length() - 4), file.length());
	      if(substring != null && substring.equals(".rdf")){
	         path = path.replace("\\", "/");
	         b = this.ga.convertIndex(path, file);
	      }
	      return b;
	}

	@Override
	public boolean reindexArchive(String path, String file) throws NoAuthorityException, Exception {
		boolean b = false;
	      // Uses the same ".rdf" suffix test as convertIndex. A match returns true once
	      // ReindexArchive completes, and any other name returns false with no call made.
	      String substring = file.substring((file.length() - 4), file.length());
	      if(substring != null && substring.equals(".rdf")){
	         path = path.replace("\\", "/");
	         this.ga.ReindexArchive(path, file);
	         return true;
	      }
		return b;
	}

	@Override
	public boolean arrangeArchive(String path, String file) throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.ArrangeArchive(path, file);
		return true;
	}

	@Override
	public long getArchivesStatus() throws NoAuthorityException, Exception {
		return this.ga.getArchivesStatus();
	}

	@Override
	public List<GoldenArchivePerfData> getArchivesPerfData(String[] paths, String[] files)
			throws NoAuthorityException, Exception {
		return this.ga.getArchivesPerfData(paths, files);
	}

	@Override
	public boolean cancelBigJob(RtdbProcessName processName) throws NoAuthorityException, Exception {
		// Maps RtdbProcessName to ProcessName by numeric code and returns the API's own success
		// flag.
		return this.ga.cancelBigJob(ProcessName.parse(processName.getNum()));
	}

	/**
	 * Differs from reindexArchive only by case, but skips the ".rdf" check and the path rewrite.
	 * It prints any exception and returns false instead of throwing.
	 */
	@Override
	public boolean ReindexArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			this.ga.ReindexArchive(path, fileName);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
