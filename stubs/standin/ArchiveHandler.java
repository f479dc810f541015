// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.BigJobName;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.google.protobuf.ByteString;
import com.lorrilio.api.constant.GoldenConstant;
import com.lorrilio.api.protocol.DatagramArchive.*;
import org.apache.commons.beanutils.BeanUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: the archive files (存档文件). It keeps the archive records in
 * list order (path, file, state, header page, backup copies, read/write counters) and one big
 * job per process. Merge, arrange, reindex, backup and index conversion start the historian
 * process's big job; it runs JOB_MS_PER_MB for each MB of the file's capacity, and its effect on
 * the header page lands when it finishes, unless it is cancelled before.
 */
public class ArchiveHandler implements Handler {

	/**
	 * File format version of created files; an appended (existing) file is taken as older.
	 */
	private static final int DB_VER = 2;
	private static final int OLD_DB_VER = 1;
	private static final int JOB_MS_PER_MB = 10;
	private static final int JOB_PROCESS = ProcessName.PROCESS_HISTORIAN.getNum();

	private static final EnumSet<GoldenMsgID> CHANGES = EnumSet.of(MSG_CREATE_ARCHIVE, MSG_CREATE_RANGED_ARCHIVE,
			MSG_APPEND_ARCHIVE, MSG_REMOVE_ARCHIVE, MSG_SHIFT_ACTIVED, MSG_REACTIVE_ARCHIVE, MSG_UPDATE_ARCHIVE,
			MSG_MERGE_ARCHIVE, MSG_ARRANGE_ARCHIVE, MSG_REINDEX_ARCHIVE, MSG_BACKUP_ARCHIVE, MSG_MOVE_ARCHIVE,
			MSG_CONVERT_INDEX, MSG_CANCEL_BIG_JOB);

	public static final GoldenMsgID[] IDS = { MSG_GET_ARCHIVES_COUNT, MSG_CREATE_ARCHIVE, MSG_CREATE_RANGED_ARCHIVE,
			MSG_APPEND_ARCHIVE, MSG_REMOVE_ARCHIVE, MSG_SHIFT_ACTIVED, MSG_REACTIVE_ARCHIVE, MSG_GET_FIRST_ARCHIVE,
			MSG_GET_NEXT_ARCHIVE, MSG_GET_ARCHIVES, MSG_GET_ARCHIVE_INFO, MSG_UPDATE_ARCHIVE, MSG_MERGE_ARCHIVE,
			MSG_ARRANGE_ARCHIVE, MSG_REINDEX_ARCHIVE, MSG_BACKUP_ARCHIVE, MSG_MOVE_ARCHIVE, MSG_CONVERT_INDEX,
			MSG_QUERY_BIG_JOB, MSG_CANCEL_BIG_JOB, MSG_GET_ARCHIVES_STATUS, MSG_GET_ARCHIVES_PERF_DATA };

	private static class Archive {
		String path;
		String file;
		GoldenArchiveState state;
		GoldenHeaderPage page = new GoldenHeaderPage();
		List<Archive> backups = new ArrayList<Archive>();
		long reads;
		long writes;
	}

	private static class Job {
		Archive archive;
		BigJobName name;
		String dest;
		long start;
		long duration;
		boolean over;
		float progress;
		int finished;
	}

	private final List<Archive> archives = new ArrayList<Archive>();
	private final Map<Integer, Job> jobs = new HashMap<Integer, Job>();

	@Override
	public synchronized List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		long now = System.currentTimeMillis();
		finishJobs(now);
		if (CHANGES.contains(id) && session.getRight() < GoldenConstant.GOLDEN_SA) {
			return Packets.reply(id, GoldenError.GoE_NO_AUTHORITY);
		}
		byte[] body = Packets.payload(packet);
		int count = (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT);
		Archive a;
		switch (id) {
		case MSG_GET_ARCHIVES_COUNT:
			return Packets.reply(id, GoldenError.GoE_OK, archives.size());
		case MSG_CREATE_ARCHIVE: {
			datagram_create_archive r = datagram_create_archive.parseFrom(body);
			return create(id, str(r.getPath()), str(r.getFileName()), count, 0, 0, now);
		}
		case MSG_CREATE_RANGED_ARCHIVE: {
			datagram_create_ranged_archive r = datagram_create_ranged_archive.parseFrom(body);
			return create(id, str(r.getPath()), str(r.getFileName()), count, r.getBeginDatetime(), r.getEndDatetime(), now);
		}
		case MSG_APPEND_ARCHIVE: {
			datagram_append_archive r = datagram_append_archive.parseFrom(body);
			GoldenArchiveState state = GoldenArchiveState.parse(r.getFileState());
			if (state == null || state == GoldenArchiveState.ARCHIVE_NONE) {
				return Packets.reply(id, GoldenError.GoE_INVALID_PARAMETER);
			}
			if (find(str(r.getPath()), str(r.getFileName())) != null) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_EXIST);
			}
			a = add(str(r.getPath()), str(r.getFileName()), OLD_DB_VER, now);
			a.state = state;
			if (state == GoldenArchiveState.ARCHIVE_ACTIVED) {
				activate(a);
			}
			return Packets.reply(id, GoldenError.GoE_OK);
		}
		case MSG_REMOVE_ARCHIVE: {
			datagram_remove_archive r = datagram_remove_archive.parseFrom(body);
			a = find(str(r.getPath()), str(r.getFileName()));
			return Packets.reply(id, a != null && archives.remove(a) ? GoldenError.GoE_OK : GoldenError.GoE_ARCHIVE_NOT_EXIST);
		}
		case MSG_SHIFT_ACTIVED: {
			// The next archive of the active database after the current one becomes the current one.
			int from = archives.indexOf(actived());
			for (int i = from + 1; i < archives.size(); i++) {
				if (archives.get(i).state == GoldenArchiveState.ARCHIVE_NORMAL) {
					activate(archives.get(i));
					return Packets.reply(id, GoldenError.GoE_OK);
				}
			}
			return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
		}
		case MSG_REACTIVE_ARCHIVE: {
			datagram_reactive_archive r = datagram_reactive_archive.parseFrom(body);
			// 客户端以 UTF-8 发送此请求的路径和文件名
			a = find(r.getPath().toStringUtf8(), r.getFileName().toStringUtf8());
			if (a == null || !archives.contains(a)) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			activate(a);
			a.writes++;
			return Packets.reply(id, GoldenError.GoE_OK);
		}
		case MSG_GET_FIRST_ARCHIVE:
			if (archives.isEmpty()) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			a = archives.get(0);
			return Packets.reply(id, GoldenError.GoE_OK, 1, datagram_get_first_archive_resp.newBuilder().setPath(bytes(a.path))
					.setFileName(bytes(a.file)).setFileState(a.state.getNum()).build().toByteArray());
		case MSG_GET_NEXT_ARCHIVE: {
			datagram_get_next_archive r = datagram_get_next_archive.parseFrom(body);
			int i = archives.indexOf(find(str(r.getPath()), str(r.getFileName())));
			if (i < 0) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			if (i + 1 == archives.size()) {
				return Packets.reply(id, GoldenError.GoE_BATCH_END);
			}
			a = archives.get(i + 1);
			return Packets.reply(id, GoldenError.GoE_OK, 1, datagram_get_next_archive_resp.newBuilder().setPath(bytes(a.path))
					.setFileName(bytes(a.file)).setFileState(a.state.getNum()).build().toByteArray());
		}
		case MSG_GET_ARCHIVES: {
			datagram_get_archives_resp.Builder b = datagram_get_archives_resp.newBuilder();
			for (Archive x : archives) {
				b.addPaths(bytes(x.path)).addFiles(bytes(x.file)).addStates(x.state.getNum());
			}
			return Packets.reply(id, GoldenError.GoE_OK, archives.size(), b.build().toByteArray());
		}
		case MSG_GET_ARCHIVE_INFO: {
			datagram_get_archive_info r = datagram_get_archive_info.parseFrom(body);
			a = find(str(r.getPath()), str(r.getFileName()));
			// Only main files here: no attached file has an id.
			if (a == null || r.getAttachedFileId() != 0) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			a.reads++;
			return Packets.reply(id, GoldenError.GoE_OK, 1, datagram_get_archive_info_resp.newBuilder()
					.setArchivedInfo(ByteString.copyFrom(pack(a.page))).build().toByteArray());
		}
		case MSG_UPDATE_ARCHIVE: {
			datagram_update_archive r = datagram_update_archive.parseFrom(body);
			a = find(str(r.getPath()), str(r.getFileName()));
			if (a == null) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			a.page.setRated_capacity(r.getRatedCapacity());
			a.page.setEx_capacity(r.getAttachedCapacity());
			a.page.setAuto_merge((byte) r.getAutoMergeAttaches());
			a.page.setAuto_arrange((byte) r.getAutoArragne());
			a.page.setModify_time((int) (now / 1000));
			a.writes++;
			return Packets.reply(id, GoldenError.GoE_OK);
		}
		case MSG_MERGE_ARCHIVE: {
			datagram_merge_archive r = datagram_merge_archive.parseFrom(body);
			return startJob(id, BigJobName.BIG_JOB_MERGE, str(r.getPath()), str(r.getFileName()), null, now);
		}
		case MSG_ARRANGE_ARCHIVE: {
			datagram_arrange_archive r = datagram_arrange_archive.parseFrom(body);
			return startJob(id, BigJobName.BIG_JOB_ARRANGE, str(r.getPath()), str(r.getFileName()), null, now);
		}
		case MSG_REINDEX_ARCHIVE: {
			datagram_reindex_archive r = datagram_reindex_archive.parseFrom(body);
			return startJob(id, BigJobName.BIG_JOB_REINDEX, str(r.getPath()), str(r.getFileName()), null, now);
		}
		case MSG_CONVERT_INDEX: {
			datagram_convert_index r = datagram_convert_index.parseFrom(body);
			return startJob(id, BigJobName.BIG_JOB_CONVERT_INDEX, str(r.getPath()), str(r.getFileName()), null, now);
		}
		case MSG_BACKUP_ARCHIVE: {
			datagram_backup_archive r = datagram_backup_archive.parseFrom(body);
			return startJob(id, BigJobName.BIG_JOB_BACKUP, str(r.getSrcPath()), str(r.getSrcFileName()), str(r.getDestPath()), now);
		}
		case MSG_MOVE_ARCHIVE: {
			datagram_move_archive r = datagram_move_archive.parseFrom(body);
			a = find(str(r.getPath()), str(r.getFileName()));
			if (a == null) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
			}
			if (find(str(r.getDestPath()), a.file) != null) {
				return Packets.reply(id, GoldenError.GoE_ARCHIVE_EXIST);
			}
			a.path = str(r.getDestPath());
			a.writes++;
			return Packets.reply(id, GoldenError.GoE_OK);
		}
		case MSG_QUERY_BIG_JOB: {
			Job j = jobs.get(datagram_query_big_job.parseFrom(body).getProccessId());
			datagram_query_big_job_resp.Builder b = datagram_query_big_job_resp.newBuilder();
			if (j != null) {
				b.setPath(bytes(j.archive.path)).setFileName(bytes(j.archive.file)).setJobId(j.name.getNum())
						.setJobState(j.archive.state.getNum()).setJobFinishedTime(j.finished).setJobProgress(progress(j, now));
			}
			return Packets.reply(id, GoldenError.GoE_OK, 1, b.build().toByteArray());
		}
		case MSG_CANCEL_BIG_JOB: {
			Job j = jobs.get(datagram_cancel_big_job.parseFrom(body).getProccessId());
			if (j == null || j.over) {
				return Packets.reply(id, GoldenError.GoE_DATA_NOT_FOUND);
			}
			j.progress = progress(j, now);
			j.over = true;
			j.finished = (int) (now / 1000);
			return Packets.reply(id, GoldenError.GoE_OK);
		}
		case MSG_GET_ARCHIVES_STATUS: {
			// One bit (1 << process) for each process whose big job is running.
			long status = 0;
			for (Map.Entry<Integer, Job> e : jobs.entrySet()) {
				status |= e.getValue().over ? 0 : 1L << e.getKey();
			}
			return Packets.reply(id, GoldenError.GoE_OK, 1, datagram_get_archives_status_resp.newBuilder().setStatus(status).build().toByteArray());
		}
		case MSG_GET_ARCHIVES_PERF_DATA: {
			datagram_get_archives_perf_data r = datagram_get_archives_perf_data.parseFrom(body);
			datagram_get_archives_perf_data_resp.Builder b = datagram_get_archives_perf_data_resp.newBuilder();
			for (int i = 0; i < r.getPathsCount(); i++) {
				a = find(str(r.getPaths(i)), str(r.getFiles(i)));
				if (a == null) {
					return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
				}
				b.addReadCounts(a.reads).addWriteCounts(a.writes);
			}
			return Packets.reply(id, GoldenError.GoE_OK, r.getPathsCount(), b.build().toByteArray());
		}
		default:
			return Packets.reply(id, GoldenError.GoE_UNSUPPORTED_METHOD);
		}
	}

	private List<GoldenField> create(GoldenMsgID id, String path, String file, int mb, int begin, int end, long now) {
		if (mb <= 0) {
			return Packets.reply(id, GoldenError.GoE_INVALID_PARAMETER);
		}
		if (find(path, file) != null) {
			return Packets.reply(id, GoldenError.GoE_ARCHIVE_EXIST);
		}
		Archive a = add(path, file, DB_VER, now);
		a.state = actived() == null ? GoldenArchiveState.ARCHIVE_ACTIVED : GoldenArchiveState.ARCHIVE_NORMAL;
		a.page.setBegin(begin);
		a.page.setEnd(end);
		a.page.setRated_capacity(mb);
		a.page.setCapacity(mb);
		return Packets.reply(id, GoldenError.GoE_OK);
	}

	private Archive add(String path, String file, int dbVer, long now) {
		Archive a = new Archive();
		a.path = path;
		a.file = file;
		a.page.setFile_name(file);
		a.page.setDb_ver(dbVer);
		a.page.setCreate_time((int) (now / 1000));
		a.page.setModify_time((int) (now / 1000));
		a.page.setIs_main((byte) 1);
		a.page.setPage_size((byte) 4);
		archives.add(a);
		return a;
	}

	/**
	 * An archive of the list or a backup copy of one.
	 */
	private Archive find(String path, String file) {
		for (Archive a : archives) {
			for (Archive x : a.backups) {
				if (x.path.equals(path) && x.file.equals(file)) {
					return x;
				}
			}
			if (a.path.equals(path) && a.file.equals(file)) {
				return a;
			}
		}
		return null;
	}

	private Archive actived() {
		for (Archive a : archives) {
			if (a.state == GoldenArchiveState.ARCHIVE_ACTIVED) {
				return a;
			}
		}
		return null;
	}

	private void activate(Archive a) {
		for (Archive x : archives) {
			if (x.state == GoldenArchiveState.ARCHIVE_ACTIVED) {
				x.state = GoldenArchiveState.ARCHIVE_NORMAL;
			}
		}
		a.state = GoldenArchiveState.ARCHIVE_ACTIVED;
	}

	private List<GoldenField> startJob(GoldenMsgID id, BigJobName name, String path, String file, String dest, long now) {
		Archive a = find(path, file);
		if (a == null || !archives.contains(a)) {
			return Packets.reply(id, GoldenError.GoE_ARCHIVE_NOT_EXIST);
		}
		Job running = jobs.get(JOB_PROCESS);
		if (running != null && !running.over) {
			// 该进程的大作业仍在运行
			return Packets.reply(id, GoldenError.GoE_DATA_EXIST);
		}
		Job j = new Job();
		j.archive = a;
		j.name = name;
		j.dest = dest;
		j.start = now;
		j.duration = (long) a.page.getCapacity() * JOB_MS_PER_MB;
		jobs.put(JOB_PROCESS, j);
		a.writes++;
		return Packets.reply(id, GoldenError.GoE_OK);
	}

	private float progress(Job j, long now) {
		if (j.over) {
			return j.progress;
		}
		return j.duration == 0 ? 100 : Math.min(100f, (now - j.start) * 100f / j.duration);
	}

	/**
	 * Jobs whose time is up finish now and change their file's header page.
	 */
	private void finishJobs(long now) throws Exception {
		for (Job j : jobs.values()) {
			if (j.over || now < j.start + j.duration) {
				continue;
			}
			j.over = true;
			j.progress = 100;
			j.finished = (int) ((j.start + j.duration) / 1000);
			GoldenHeaderPage p = j.archive.page;
			p.setModify_time(j.finished);
			switch (j.name) {
			case BIG_JOB_MERGE:
				p.setMerged((byte) 1);
				p.setMerge_time(j.finished);
				break;
			case BIG_JOB_ARRANGE:
				p.setArranged((byte) 1);
				p.setArrange_time(j.finished);
				break;
			case BIG_JOB_CONVERT_INDEX:
				p.setDb_ver(DB_VER);
				// 转换索引也重建了索引
			case BIG_JOB_REINDEX:
				p.setReindex_time(j.finished);
				break;
			case BIG_JOB_BACKUP:
				p.setBackup_time(j.finished);
				Archive copy = new Archive();
				copy.path = j.dest;
				copy.file = j.archive.file;
				copy.state = GoldenArchiveState.ARCHIVE_BACKUP;
				BeanUtils.copyProperties(copy.page, p);
				j.archive.backups.removeIf(x -> x.path.equals(j.dest));
				j.archive.backups.add(copy);
				break;
			}
		}
	}

	/**
	 * The header page packed as the client reads it: 17 little-endian ints, then 7 bytes. The
	 * ints at 0 and 8 are read over by the client.
	 */
	private static byte[] pack(GoldenHeaderPage p) {
		ByteBuffer b = ByteBuffer.allocate(75).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0).putInt(p.getDb_ver()).putInt(0).putInt(p.getBegin()).putInt(p.getEnd()).putInt(p.getBegin_ms())
				.putInt(p.getEnd_ms()).putInt(p.getCreate_time()).putInt(p.getModify_time()).putInt(p.getMerge_time())
				.putInt(p.getArrange_time()).putInt(p.getReindex_time()).putInt(p.getBackup_time())
				.putInt(p.getRated_capacity()).putInt(p.getCapacity()).putInt(p.getSize()).putInt(p.getEx_capacity());
		b.put(p.getIs_main()).put(p.getPage_size()).put(p.getId_or_count()).put(p.getAuto_merge())
				.put(p.getAuto_arrange()).put(p.getMerged()).put(p.getArranged());
		return b.array();
	}

	private static String str(ByteString s) throws Exception {
		return s.toString("GBK");
	}

	/**
	 * Paths and file names in replies go as UTF-8, which the client reads them with.
	 */
	private static ByteString bytes(String s) throws Exception {
		return ByteString.copyFromUtf8(s);
	}
}
