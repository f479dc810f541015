/*
 * Declares the archive-file operations of one connection: counting and listing archive files,
 * creating them (one variant takes a start and end time), appending, removing, moving, backing up,
 * merging, indexing and arranging them, reading their header pages and performance data, and
 * querying or cancelling long jobs named by RtdbProcessName. Most methods throw
 * NoAuthorityException as well as Exception; close, backupArchive and queryBigJob do not.
 */
package com.fenmevex.service.inter;

import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.fenmevex.enums.ArchiveState;
import com.fenmevex.enums.RtdbProcessName;
import com.fenmevex.model.ArchiveEntity;
import com.fenmevex.model.HeaderPage;
import com.fenmevex.model.RtdbBigJob;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 存档文件服务: archive files through one logged-in connection.
 */
public interface Archive {

	void close() throws IOException, InterruptedException;

	int getArchiveCount() throws NoAuthorityException, Exception;

	boolean createArchive(String path, String fileName, int mb_size) throws NoAuthorityException, Exception;

	boolean createRangedArchive(String path, String fileName, int mb_size, Date startTime, Date endTime) throws NoAuthorityException, Exception;

	boolean appendArchive(String path, String fileName, ArchiveState state) throws NoAuthorityException, Exception;

	boolean removeArchive(String path, String fileName) throws NoAuthorityException, Exception;

	boolean shiftActived() throws NoAuthorityException, Exception;

	boolean reactiveArchive(String path, String fileName) throws NoAuthorityException, Exception;

	ArchiveEntity getFirstArchive() throws NoAuthorityException, Exception;

	/**
	 * Returns an ArchiveEntity for a given path and file name, the same pair of values that the
	 * other single-file methods take.
	 */
	ArchiveEntity getNextArchive(String path, String fileName) throws NoAuthorityException, Exception;

	HeaderPage getArchiveInfo(String path, String fileName, int file_id) throws NoAuthorityException, Exception;

	/**
	 * path and fileName are parallel arrays, as are paths and files in getArchivesPerfData.
	 */
	GoldenHeaderPage[] getArchivesInfo(String[] path, String[] fileName) throws NoAuthorityException, Exception;

	boolean updateArchive(String path, String fileName, int ratedCapacity, int exCapacity, boolean autoMerge, boolean autoArrange) throws NoAuthorityException, Exception;

	boolean mergeArchive(String path, String fileName) throws NoAuthorityException, Exception;

	/**
	 * Takes fileName before path, the reverse of the other methods, and then the destination.
	 */
	boolean moveArchive(String fileName, String path, String dest) throws NoAuthorityException, Exception;

	boolean backupArchive(String path, String fileName, String dest) throws Exception;

	/**
	 * Declares no checked exceptions, unlike the other job and archive calls.
	 */
	RtdbBigJob queryBigJob(RtdbProcessName process);

	List<GoldenArchiveData> getArchives() throws NoAuthorityException, Exception;

	boolean convertIndex(String path, String file) throws NoAuthorityException, Exception;

	boolean reindexArchive(String path, String file) throws NoAuthorityException, Exception;

	boolean arrangeArchive(String path, String file) throws NoAuthorityException, Exception;

	long getArchivesStatus() throws NoAuthorityException, Exception;

	List<GoldenArchivePerfData> getArchivesPerfData(String[] paths, String[] files) throws NoAuthorityException, Exception;

	boolean cancelBigJob(RtdbProcessName processName) throws NoAuthorityException, Exception;

	/**
	 * Has the same parameter types as reindexArchive, so an implementation must provide both.
	 */
	boolean ReindexArchive(String path, String fileName) throws NoAuthorityException, Exception;
}
