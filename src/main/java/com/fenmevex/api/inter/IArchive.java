package com.fenmevex.api.inter;

import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenHeaderPage;

import java.util.Date;
import java.util.List;

/**
 * Archive operations. Every method declares NoAuthorityException beside Exception.
 * NoAuthorityException extends Exception, so the compiler only requires Exception to be handled. A
 * caller that wants to react to a missing right on its own must put that catch before the catch of
 * Exception; the reverse order does not compile.
 */
public interface IArchive {

	/**
	 * 获取档案的数量
	 * @return 档案的数量
	 * @throws Exception 
	 * @throws NoAuthorityException 
	 */
	int getArchivesCount() throws NoAuthorityException, Exception;
	
	/**
	 * 建立档案
	 * @param path
	 * @param file
	 * @param mbSize
	 * @throws Exception 
	 * @throws NoAuthorityException 
	 */
	void createArchive(String path, String file, int mbSize) throws NoAuthorityException, Exception;
	
	/**
	 * 建立指定时间范围的档案
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param projectName 档案名
	 * @param text 档案描述
	 * @param mbSize
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void createRangedArchive(Date startTime, Date endTime, String projectName, String text, int mbSize) throws NoAuthorityException, Exception;
	
	/**
	 * 追加一个新档案
	 * @param path 
	 * @param file
	 * @param state
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void appendArchive(String path, String file, GoldenArchiveState state) throws NoAuthorityException, Exception;
	
	/**
	 * 删除指定档案
	 * @param path
	 * @param file
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void removeArchive(String path, String file) throws NoAuthorityException, Exception;
	
	/**
	 * 移动到下个档案
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void shiftActived() throws NoAuthorityException, Exception;
	
	/**
	 * 重激活指定档案
	 * @param path
	 * @param file
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	@Deprecated
	void ReactiveArchive(String path, String file) throws NoAuthorityException, Exception;
	
	/**
	 * 获得第一个档案
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	GoldenArchiveData getFirstArchive() throws NoAuthorityException, Exception;
	
	/**
	 * 获取下个档案
	 * @param path
	 * @param file
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	GoldenArchiveData getNextArchive(String path, String file) throws NoAuthorityException, Exception;
	
	/**
	 * Every archive in the server's list.
	 */
	List<GoldenArchiveData> getArchives() throws NoAuthorityException, Exception;
	
	/**
	 * 返回归档的信息
	 * @param path
	 * @param file
	 * @param fileId
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	GoldenHeaderPage getArchiveInfo(String path, String file, int fileId) throws NoAuthorityException, Exception;
	
	
	/**
	 * 更新磁盘中的归档的信息
	 * @param path
	 * @param file
	 * @param ratedCapacity
	 * @param exCapacity
	 * @param autoMerge
	 * @param autoArrange
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void UpdateArchive(String path, String file, int ratedCapacity, int exCapacity, int autoMerge, int autoArrange) throws NoAuthorityException, Exception;
	
	/**
	 * 合并历史档案
	 * @param path
	 * @param file
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void MergeArchive(String path, String file) throws NoAuthorityException, Exception;
	
	/**
	 * 强制执行压缩、加密或备份
	 * @param path
	 * @param file
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void ArrangeArchive(String path,String file)throws NoAuthorityException, Exception;
	
	/**
	 * 重建指定档案索引
	 * @param path
	 * @param file
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	void ReindexArchive(String path,String file)throws NoAuthorityException, Exception;
	
	/**
	 * 备份指定档案
	 * @param szArchName
	 * @param szArchBackupPath 档案存放路径
	 * @param szTargetFile 备份要存放的路径
	 * @throws NoAuthorityException 
	 * @throws Exception 
	 */
	void BackupArchive(String szArchName,String szArchBackupPath,String szTargetFile)throws NoAuthorityException, Exception;
	
	/**
	 * 获取大作业数据
	 * @param processName 
	 * @return
	 * @throws NoAuthorityException 
	 * @throws Exception 
	 */
	BigJob QueryBigJob(ProcessName processName) throws NoAuthorityException, Exception;
	
	/**
	 * 返回多个归档的信息(主文件)
	 * @param paths 归档路径
	 * @param files 归档文件名,与paths一一对应
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	GoldenHeaderPage[] getArchivesInfo(String[] paths, String[] files) throws NoAuthorityException, Exception;
	
	/**
	 * 移动指定档案到目标路径
	 * @param file 档案文件名
	 * @param path 档案存放路径
	 * @param dest 目标路径
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	boolean moveArchive(String file, String path, String dest) throws NoAuthorityException, Exception;
	
	/**
	 * 转换指定档案的索引格式
	 * @param path
	 * @param file
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	boolean convertIndex(String path, String file) throws NoAuthorityException, Exception;
	
	/**
	 * 获取归档系统状态
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	long getArchivesStatus() throws NoAuthorityException, Exception;
	
	/**
	 * 获取档案的性能数据
	 * @param paths
	 * @param files
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	List<GoldenArchivePerfData> getArchivesPerfData(String[] paths, String[] files) throws NoAuthorityException, Exception;
	
	/**
	 * 取消大作业
	 * @param processName
	 * @return
	 * @throws NoAuthorityException
	 * @throws Exception
	 */
	boolean cancelBigJob(ProcessName processName) throws NoAuthorityException, Exception;
	
}
