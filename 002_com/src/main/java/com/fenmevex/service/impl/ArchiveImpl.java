package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenArchivesImpl;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.RtdbProcessName;
import com.fenmevex.api.exception.ArchiveException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IArchive;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.fenmevex.api.model.RtdbBigJob;
import com.fenmevex.enums.ArchiveState;
import com.fenmevex.model.ArchiveEntity;
import com.fenmevex.model.HeaderPage;
import com.fenmevex.service.inter.Archive;
import com.fenmevex.until.RTDBConvert;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Thin wrapper over GoldenArchivesImpl, built on the ServerImpl passed in. close() closes that
 * ServerImpl itself, so any other object holding the same server loses it too.
 */
public class ArchiveImpl implements Archive {

	private ServerImpl server;

	private IArchive ga;

	public ArchiveImpl(ServerImpl server) throws UnknownHostException, IOException, Exception {
		this.server = server;
		this.ga = new GoldenArchivesImpl(this.server);
	}

	@Override
	public void close() throws IOException, InterruptedException {
		this.server.close();
	}

	@Override
	public int getArchiveCount() throws NoAuthorityException, Exception {
		return this.ga.getArchivesCount();
	}

	@Override
	public boolean createArchive(String path, String fileName, int mb_size)
			throws NoAuthorityException, Exception {
		// Backslashes become forward slashes before the server call, so "D:\arc" goes out as
		// "D:/arc". A null path throws NullPointerException here.
		path = path.replace("\\", "/");
		this.ga.createArchive(path, fileName, mb_size);
		// Always true once the call returns; failure reaches the caller only as an exception.
		return true;
	}

	@Override
	public boolean createRangedArchive(String path, String fileName, int mb_size, Date startTime, Date endTime)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.createRangedArchive(startTime, endTime, path, fileName, mb_size);
		return true;
	}

	@Override
	public boolean appendArchive(String path, String fileName, ArchiveState state)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.appendArchive(path, fileName, GoldenArchiveState.parse(state.getNum()));
		return true;
	}

	@Override
	public boolean removeArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.removeArchive(path, fileName);
		return true;
	}

	/**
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

	@Override
	public boolean reactiveArchive(String path, String fileName) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			path = path.replace("\\", "/");
			this.ga.reactiveArchive(path, fileName);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public ArchiveEntity getFirstArchive() throws NoAuthorityException, Exception {
		GoldenArchiveData entity = this.ga.getFirstArchive();
		ArchiveEntity archive = new ArchiveEntity();
		archive.setFile(entity.getFile());
		archive.setPath(entity.getPath());
		// The server state is carried across by its numeric code. A null result from
		// getFirstArchive throws NullPointerException.
		archive.setState(ArchiveState.parse(entity.getState().getNum()));
		return archive;
	}

	@Override
	public ArchiveEntity getNextArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		ArchiveEntity archive = null;
		try {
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

	@Override
	public HeaderPage getArchiveInfo(String path, String fileName, int file_id)
			throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		GoldenHeaderPage page = this.ga.getArchiveInfo(path, fileName, file_id);
		HeaderPage headerPage = new HeaderPage();
		// Commons BeanUtils takes the destination first, then the source. It copies properties
		// with matching names.
		BeanUtils.copyProperties(headerPage, page);
		return headerPage;
	}
	
	@Override
	public GoldenHeaderPage[] getArchivesInfo(String[] path, String[] fileName)
			throws NoAuthorityException, Exception {
		GoldenHeaderPage[] page = this.ga.getArchivesInfo(path, fileName);
		return page;
	}

	@Override
	public boolean updateArchive(String path, String fileName, int RatedCapacity, int ExCapacity, boolean AutoMerge,
			boolean AutoArrange) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			// The server takes shorts, so true is sent as 1 and false as 0.
			short _autoMerge = 0;
			short _autoArrange = 0;
			if(AutoMerge)
				_autoMerge = 1;
			if(AutoArrange)
				_autoArrange = 1;
			// Path is passed as given here, without backslash conversion.
			this.ga.updateArchive(path, fileName, RatedCapacity, ExCapacity, _autoMerge, _autoArrange);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean mergeArchive(String path, String fileName) throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			this.ga.mergeArchive(path, fileName);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean moveArchive(String fileName, String path, String dest) throws NoAuthorityException, Exception {
		boolean b = false;
		// The argument order is fileName, path, dest, unlike most methods here, which take path
		// first.
		b = this.ga.moveArchive(fileName, path, dest);
		return b;
	}

	@Override
	public boolean backupArchive(String path, String fileName, String dest) throws Exception {
		path = path.replace("\\", "/");
		this.ga.backupArchive(path, fileName, dest);
		return true;
	}

	@Override
	public RtdbBigJob queryBigJob(RtdbProcessName process) {
		RtdbBigJob job = null;
		try {
			RtdbBigJob bigJob = this.ga.queryBigJob(process);
			job = RTDBConvert.convertToRtdbBigJob(bigJob);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return job;
	}

	@Override
	public List<GoldenArchiveData> getArchives() throws NoAuthorityException, Exception {
		List<GoldenArchiveData> archives = this.ga.getArchives();
		return archives;
	}

	@Override
	public boolean convertIndex(String path, String file) throws NoAuthorityException, Exception {
	      boolean b = false;
	      // File names shorter than 4 characters throw StringIndexOutOfBoundsException. The match
	      // is case-sensitive, so "a.RDF" returns false without any server call.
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
	      String substring = file.substring((file.length() - 4), file.length());
	      if(substring != null && substring.equals(".rdf")){
	         path = path.replace("\\", "/");
	         return this.ga.reindexArchive(path, file);
	      }
		return b;
	}

	@Override
	public boolean arrangeArchive(String path, String file) throws NoAuthorityException, Exception {
		path = path.replace("\\", "/");
		this.ga.arrangeArchive(path, file);
		return true;
	}

	@Override
	public long getArchivesStatus() throws NoAuthorityException, Exception {
		long archivesStatus = this.ga.getArchivesStatus();
		return archivesStatus;
	}

	@Override
	public List<GoldenArchivePerfData> getArchivesPerfData(String[] paths, String[] files)
			throws NoAuthorityException, Exception {
		return this.ga.getArchivesPerfData(paths, files);
	}

	@Override
	public boolean cancelBigJob(RtdbProcessName processName) throws NoAuthorityException, Exception {
		return this.ga.cancelBigJob(processName);
	}

	/**
	 * Differs from reindexArchive: there is no ".rdf" check and no path conversion. The server's
	 * result is ignored, and true only means no exception was thrown.
	 */
	@Override
	public boolean ReindexArchive(String path, String fileName)
			throws NoAuthorityException, Exception {
		boolean b = false;
		try {
			this.ga.reindexArchive(path, fileName);
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

}
