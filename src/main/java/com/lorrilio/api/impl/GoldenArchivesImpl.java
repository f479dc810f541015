/*
 * Client side of the archive management messages. A typical public method checks its arguments,
 * locks the connection and passes an apiPre check. It then sends a field list built by a private
 * msg...Fields helper and receives into a template from the matching msg...RespFields helper,
 * throwing when the reply's result code is not GoE_OK. Query methods then parse a protobuf body
 * taken from the FIELD_NEXT field into model objects. The helpers defined here start each list
 * with getMsgHeader2, carry names as ByteStrings in the body and end with getMsgTail. getArchives
 * calls getArchivesCount first, and getArchivesInfo calls getArchiveInfo once per entry.
 */
package com.lorrilio.api.impl;

import com.lorrilio.api.common.GoldenErrorParse;
import com.lorrilio.api.protocol.DatagramArchive.datagram_append_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_arrange_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_backup_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_cancel_big_job;
import com.lorrilio.api.protocol.DatagramArchive.datagram_convert_index;
import com.lorrilio.api.protocol.DatagramArchive.datagram_create_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_create_ranged_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archive_info;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archive_info_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archives_perf_data;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archives_perf_data_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archives_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_archives_status_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_first_archive_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_next_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_get_next_archive_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_merge_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_move_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_query_big_job;
import com.lorrilio.api.protocol.DatagramArchive.datagram_query_big_job_resp;
import com.lorrilio.api.protocol.DatagramArchive.datagram_reactive_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_reindex_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_remove_archive;
import com.lorrilio.api.protocol.DatagramArchive.datagram_update_archive;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.BigJobName;
import com.fenmevex.api.enums.GoldenArchiveState;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.ProcessName;
import com.fenmevex.api.exception.ArchiveException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.inter.IArchive;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.BigJob;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.GoldenArchivePerfData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenHeaderPage;
import com.fenmevex.api.model.MemoryStream;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Archive operations against the server. Each public method is one request/response exchange on
 * the connection held by goldenServer. The exchange runs inside a lock on that connection object,
 * so calls made through this class never interleave one call's send with another call's receive.
 */
public class GoldenArchivesImpl extends Golden implements IArchive {

	/**
	 * Server handle set by the constructor. getConnection() on it is called again at each use, and
	 * the object it returns serves both as the monitor for synchronized blocks and as the
	 * transport for sendPacket and receivePacket.
	 */
	private IServerable goldenServer;

	/**
	 * Returns the number of archives taken from the FIELD_CNT field of the reply. getArchives
	 * calls it while already holding the same connection lock and uses the result to size both its
	 * request and its reply template.
	 */
	@Override
	public int getArchivesCount() throws NoAuthorityException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			// apiPre gates this message id for the logged-in user. A false result becomes
			// NoAuthorityException before anything is sent.
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVES_COUNT, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The request is rebuilt on each call, so no field list is carried from one exchange
			// to the next.
			List<GoldenField> fields = msgArchivesCountFields();
			this.goldenServer.getConnection().sendPacket(fields, false);

			// Template for the reply, built with ret 0 and count 0; receivePacket puts the
			// server's values into these fields before FIELD_RET and FIELD_CNT are read.
			List<GoldenField> rFields = msgArchivesCountRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(rFields, true);

			// A non-OK result is thrown, so it is not mistaken for an empty archive list.
			GoldenError ret = GoldenErrorParse.getGoldenError(rFields.get(GoldenGlobalEnum.FIELD_RET.getNum()).getIvalue());
			// The result code here is read through GoldenErrorParse from the raw FIELD_RET value,
			// while the other methods in this class use getRet.
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.getErrmsg());
			}
			// The long count is cast to int, so a value of 2147483648 would come back as
			// -2147483648.
			return (int) rFields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}
	}

	/**
	 * Creates an archive file from a path, a file name and a size in megabytes. It returns nothing
	 * and reports failure only by throwing.
	 */
	@Override
	public void createArchive(String path, String file, int mb_size) throws NoAuthorityException, Exception {
		// path and file must be non-null and mb_size must be at least 1. These are checked before
		// the lock, so a rejected call sends nothing.
		if ((path == null) || (file == null) || (mb_size <= 0)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CREATE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgCreateArchiveFields(path, file, mb_size);
			this.goldenServer.getConnection().sendPacket(fields, false);

			// Reply template with ret 0 and a one-byte body; only the result code is checked
			// afterwards, so nothing from the reply body is used.
			List<GoldenField> rFields = msgCreateArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			// getRet reads the result code from the received fields. Any code other than GoE_OK
			// becomes a plain Exception with that error's message, so a normal return is the only
			// sign of success.
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Like createArchive, but adds a time range. Each given Date is turned into whole seconds by
	 * DateUtil.getSecond and sent as an int in the body.
	 */
	@Override
	public void createRangedArchive(Date begin, Date end, String path, String file, int mb_size) throws UnexpectedMethodException, Exception {
		// A null begin or end is sent as 0. Both dates are converted before the parameter check
		// below, so the conversion runs even when path, file or mb_size is then rejected.
		int datetime1 = 0, datetime2 = 0;
		if (!(begin == null)) {
			datetime1 = DateUtil.getSecond(begin);
		}
		if (!(end == null)) {
			datetime2 = DateUtil.getSecond(end);
		}
		if ((path == null) || (file == null) || (mb_size <= 0)) {
			throw new InvalidParameterException();
		}

		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CREATE_RANGED_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// Seconds 0 stand for a date that was not given; the sizes and names go the same way
			// as in createArchive.
			List<GoldenField> fields = msgCreateRangedArchiveFields(datetime1, datetime2, path, file, mb_size);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgCreateRangedArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}

	}

	/**
	 * Adds an archive file with a starting state. The state's number goes in the body, and
	 * GoldenArchiveState values whose number is 0 are refused before any lock is taken.
	 */
	@Override
	public void appendArchive(String path, String file, GoldenArchiveState state) throws NoAuthorityException, Exception {
		// state must be non-null, since getNum() is called on it, and its number must not be 0.
		if ((path == null) || (file == null) || (state.getNum() == 0)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_APPEND_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// state.getNum() is read again here; the value checked above is the one sent.
			List<GoldenField> fields = msgAppendArchiveFields(path, file, state.getNum());
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgAppendArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Removes an archive given by path and file; null for either one is refused before the lock.
	 */
	@Override
	public void removeArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgRemoveArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgRemoveArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Sends a request with no arguments, built by the shared msgCommonFields helper, and checks
	 * only the result code of the reply.
	 */
	@Override
	public void shiftActived() throws NoAuthorityException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SHIFT_ACTIVED, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgShiftActivedFields();
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgShiftActivedRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Deprecated, but still does a full exchange: same checks, lock and error handling as
	 * removeArchive.
	 */
	@Deprecated
	@Override
	public void ReactiveArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}

		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_REACTIVE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// Unlike the other request builders in this class, this one encodes path and file as
			// UTF-8 rather than GBK.
			List<GoldenField> fields = msgReactiveArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgReactiveArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}

	}

	/**
	 * Returns one archive as a GoldenArchiveData. getNextArchive takes a path and file, so the
	 * values returned here can be passed to it to step onward.
	 */
	@Override
	public GoldenArchiveData getFirstArchive() throws NoAuthorityException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_FIRST_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgGetFirstArchiveFields();
			this.goldenServer.getConnection().sendPacket(fields, false);

			// The reply template is built with ret 0, empty strings and state 0. receivePacket
			// fills it, and the real values are parsed from FIELD_NEXT below.
			List<GoldenField> respFields = msgGetFirstArchiveRespFields(0, "", "", 0);
			this.goldenServer.getConnection().receivePacket(respFields, false);

			// Any non-OK result is thrown as a plain Exception carrying the error's message,
			// before the body is parsed.
			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			// A fresh builder receives the server's bytes, so none of the template's placeholder
			// values remain in the result.
			datagram_get_first_archive_resp.Builder build = datagram_get_first_archive_resp.newBuilder();
			GoldenField rfield = respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte bts[] = (byte[]) rfield.getData();
			// The protobuf body is parsed from offset 4 with length bts.length - 8, which leaves
			// out 4 leading and 4 trailing bytes. For a 30-byte field, bytes 4 through 25 (22
			// bytes) are parsed. A field shorter than 8 bytes gives a negative length and cannot
			// be parsed.
			build.mergeFrom(bts, 4, bts.length - 8);

			GoldenArchiveData archive = new GoldenArchiveData();
			// Names in the reply are decoded as UTF-8 before being stored.
			archive.setFile(build.getFileName().toStringUtf8());
			archive.setPath(build.getPath().toStringUtf8());
			// GoldenArchiveState.parse turns the integer state from the reply into the enum stored
			// on the result.
			archive.setState(GoldenArchiveState.parse(build.getFileState()));

			return archive;

		}
	}

	/**
	 * Returns the archive after the one named by path and file. Reaching past the last entry is
	 * reported as ArchiveException rather than as a null result.
	 */
	@Override
	public GoldenArchiveData getNextArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_NEXT_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgGetNextArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			// Reply template with empty names and state 0, built the same way as for
			// getFirstArchive.
			List<GoldenField> respFields = msgGetNextArchiveRespFields(0, "", "", 0);
			this.goldenServer.getConnection().receivePacket(respFields, false);

			// GoE_BATCH_END (no next archive, past the last one): ArchiveException, which the service
			// takes as the end; every other refusal: Exception.
			GoldenError ret = getRet(respFields);
			// GoE_BATCH_END is tested before the general check, so it is thrown as
			// ArchiveException and not as a plain Exception.
			if (ret == GoldenError.GoE_BATCH_END)
				throw new ArchiveException(ret.getErrmsg());
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			datagram_get_next_archive_resp.Builder build = datagram_get_next_archive_resp.newBuilder();
			GoldenField rfield = respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte bts[] = (byte[]) rfield.getData();
			// The body is trimmed by 4 bytes at each end before parsing, the same as in
			// getFirstArchive.
			build.mergeFrom(bts, 4, bts.length - 8);

			GoldenArchiveData archive = new GoldenArchiveData();
			archive.setFile(build.getFileName().toStringUtf8());
			archive.setPath(build.getPath().toStringUtf8());
			archive.setState(GoldenArchiveState.parse(build.getFileState()));
			return archive;
		}
	}

	/**
	 * Lists all archives in two exchanges under one lock: a count request, then a listing sized by
	 * that count. A count of 0 sends a listing request anyway and returns an empty list.
	 */
	@Override
	public List<GoldenArchiveData> getArchives() throws NoAuthorityException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			// The count is fetched first, inside the same lock. Java monitors are reentrant, so
			// the nested synchronized block in getArchivesCount does not block this thread. A
			// failed count throws, so the listing request is then not sent.
			int count = getArchivesCount();
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVES, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}

			// The count goes in the fourth header argument of both the request and the reply
			// template, so both are sized for the same number of entries.
			List<GoldenField> fields = msgGetArchivesFields(count);
			this.goldenServer.getConnection().sendPacket(fields, false);

			// The template is pre-filled with count placeholder entries; see
			// msgGetArchivesRespFields.
			List<GoldenField> respFields = msgGetArchivesRespFields(count);
			this.goldenServer.getConnection().receivePacket(respFields, false);

			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			datagram_get_archives_resp.Builder builder = datagram_get_archives_resp.newBuilder();
			GoldenField rfield = respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte bts[] = (byte[]) rfield.getData();
			// The body is trimmed by 4 bytes at each end, as in getFirstArchive, before the three
			// parallel lists are read.
			builder.mergeFrom(bts, 4, bts.length - 8);

			List<GoldenArchiveData> list = new ArrayList<>();
			// Exactly count entries are read from each of the files, paths and states lists. The
			// reply must hold at least that many in each list, or the indexed getters throw
			// IndexOutOfBoundsException.
			for (int i = 0; i < count; i++) {
				GoldenArchiveData archive = new GoldenArchiveData();
				// files, paths and states are parallel lists: entry i of each describes the same
				// archive.
				archive.setFile(builder.getFiles(i).toStringUtf8());
				archive.setPath(builder.getPaths(i).toStringUtf8());
				archive.setState(GoldenArchiveState.parse(builder.getStates(i)));
				list.add(archive);
			}
			return list;
		}
	}

	/**
	 * Reply template for MSG_GET_ARCHIVES. It is pre-filled with count placeholder entries (state
	 * 0, empty path and file) and carries count in the header as well, matching the request from
	 * msgGetArchivesFields.
	 */
	private List<GoldenField> msgGetArchivesRespFields(int count) throws UnsupportedEncodingException {
		// Reply template for the listing. With count 0 the three lists stay empty and the body
		// holds no entries.
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_archives_resp.Builder build = datagram_get_archives_resp.newBuilder();
		List<Integer> states = new ArrayList<>();
		List<ByteString> paths = new ArrayList<>();
		List<ByteString> files = new ArrayList<>();
		// One placeholder per expected archive: state 0 and empty path and file. For count 3 the
		// body carries three empty entries in each list.
		for (int j = 0; j < count; j++) {
			states.add(0);
			// Placeholders are encoded as GBK, like the names in the request builders.
			paths.add(ByteString.copyFrom("", "GBK"));
			files.add(ByteString.copyFrom("", "GBK"));
		}
		build.addAllStates(states);
		build.addAllPaths(paths);
		build.addAllFiles(files);
		// The placeholder message is serialized to bytes and added as the template's body under
		// the len and buf_data names.
		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVES, 0, 0, count, 1, 0));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * The listing request has a header and tail but no body; the number of archives travels only
	 * in the fourth header argument.
	 */
	private List<GoldenField> msgGetArchivesFields(int count) {
		List<GoldenField> fields = new ArrayList<>();
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVES, 0, 0, count, 1, 0));
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Returns the header page of one archive file. The reply's archived-info bytes are read field
	 * by field into a GoldenHeaderPage in the order shown below.
	 */
	@Override
	public GoldenHeaderPage getArchiveInfo(String path, String file, int file_id) throws NoAuthorityException, Exception {
		// file_id 0 is accepted; only negative ids are rejected.
		if ((path == null) || (file == null) || (file_id < 0)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVE_INFO, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// file_id goes in the body as the attached file id, next to the GBK-encoded path and
			// file name.
			List<GoldenField> fields = msgGetArchiveInfoFields(path, file, file_id);
			this.goldenServer.getConnection().sendPacket(fields, false);

			// This instance only supplies the placeholder archived-info bytes (getIds()) for the
			// response template. The object returned is the separate headerPage built below.
			GoldenHeaderPage goldenHeaderPage = new GoldenHeaderPage();

			List<GoldenField> respFields = msgGetArchiveInfoRespFields(file, goldenHeaderPage.getIds());
			this.goldenServer.getConnection().receivePacket(respFields, false);

			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			// A new page is filled from the reply; the placeholder page above is not used again.
			GoldenHeaderPage headerPage = new GoldenHeaderPage();
			datagram_get_archive_info_resp.Builder build = datagram_get_archive_info_resp.newBuilder();
			GoldenField rfield = respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte bts[] = (byte[]) rfield.getData();
			// The body is trimmed by 4 bytes at each end, as in getFirstArchive.
			build.mergeFrom(bts, 4, bts.length - 8);

			// The file name comes from the argument, not from the response.
			headerPage.setFile_name(file);

			// The archived-info bytes are copied out of the reply and read sequentially; the 17
			// int reads and 7 byte reads below cover the first 75 bytes.
			MemoryStream stream = new MemoryStream(build.getArchivedInfo().toByteArray());
			// These reads must stay in exactly this order and number. Each one advances the stream
			// even where the next setter overwrites the value, so dropping one shifts every later
			// field. The trailing numbers are the byte position after each read: 17 ints end at
			// 68, then 7 single bytes end at 75.
			headerPage.setDb_ver(stream.readInt());        //(4)
			// This second read also lands in Db_ver, so the value read from bytes 4 to 8 is the
			// one kept.
			headerPage.setDb_ver(stream.readInt());        //(8)
			headerPage.setBegin(stream.readInt());    //(12)
			// Begin is set twice in a row, so the value read from bytes 12 to 16 is the one kept.
			headerPage.setBegin(stream.readInt());         //(16)
			headerPage.setEnd(stream.readInt());      //(20)
			headerPage.setBegin_ms(stream.readInt());         //(24)
			headerPage.setEnd_ms(stream.readInt());           //(28)
			headerPage.setCreate_time(stream.readInt());      //(32)
			headerPage.setModify_time(stream.readInt());      //(36)
			headerPage.setMerge_time(stream.readInt());       //(40)
			headerPage.setArrange_time(stream.readInt());     //(44)
			headerPage.setReindex_time(stream.readInt());     //(48)
			headerPage.setBackup_time(stream.readInt());      //(52)	
			headerPage.setRated_capacity(stream.readInt());//(56)
			headerPage.setCapacity(stream.readInt());         //(60)
			headerPage.setSize(stream.readInt());             //(64)
			headerPage.setEx_capacity(stream.readInt());   //(68)
			// From here single bytes are read, so each of the remaining seven fields advances the
			// stream by 1 instead of 4.
			headerPage.setIs_main(stream.readByte());            //(69)
			headerPage.setPage_size(stream.readByte());       //(70)
			headerPage.setId_or_count(stream.readByte());     //(71)
			headerPage.setAuto_merge(stream.readByte());      //(72)
			headerPage.setAuto_arrange(stream.readByte());    //(73)
			headerPage.setMerged(stream.readByte());             //(74)
			headerPage.setArranged(stream.readByte());        //(75)	
			return headerPage;
		}
	}

	/**
	 * Changes an archive's capacities and its auto-merge and auto-arrange settings. All four
	 * values go in the body, the two capacities as ints.
	 */
	@Override
	public void UpdateArchive(String path, String file, int ratedCapacity, int exCapacity, int autoMerge, int autoArrange)
			throws NoAuthorityException, Exception {
		// All four numeric arguments only need to be non-negative; 0 is accepted for each.
		if ((path == null) || (file == null) || (ratedCapacity < 0) || (exCapacity < 0) || (autoMerge < 0) || (autoArrange < 0)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// autoMerge and autoArrange are narrowed to short. Only negatives are rejected above,
			// so 40000 is sent as -25536 and 65536 as 0.
			List<GoldenField> fields = msgUpdateArchiveFields(ratedCapacity, exCapacity, (short) autoMerge, (short) autoArrange, path, file);
			// Only the result code of the reply is checked; the updated settings are not read
			// back.
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgUpdateArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Asks the server to merge the archive named by path and file. Null path or file is refused
	 * before the lock, so nothing is sent.
	 */
	@Override
	public void MergeArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_MERGE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}

			List<GoldenField> fields = msgMergeArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgMergeArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Asks the server to arrange the archive named by path and file; the exchange and error
	 * handling match MergeArchive.
	 */
	@Override
	public void ArrangeArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_ARRANGE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgArrangeArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgArrangeArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Asks the server to reindex the archive named by path and file, with the same exchange
	 * pattern as MergeArchive.
	 */
	@Override
	public void ReindexArchive(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_REINDEX_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgReindexArchiveFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgReindexArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Backs up an archive to dest, which is sent in the body as the destination path. Only path
	 * and file are checked before the lock.
	 */
	@Override
	public void BackupArchive(String path, String file, String dest) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_BACKUP_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgBackupArchiveFields(path, file, dest);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgBackupArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
		}
	}

	/**
	 * Reports the state of the job running under the given process. The job id, state, finish
	 * time, progress and names are read from the reply body.
	 */
	@Override
	public BigJob QueryBigJob(ProcessName process) throws NoAuthorityException, Exception {
		// process must be non-null. A negative number is rejected before the lock is taken, so
		// nothing is sent.
		if (process.getNum() < 0) {
			throw new InvalidParameterException();
		}

		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_QUERY_BIG_JOB, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgQueryBigJobFields(process.getNum());
			this.goldenServer.getConnection().sendPacket(fields, false);

			// Reply template with zero job fields and empty names; see msgQueryBigJobRespFields.
			List<GoldenField> respFields = msgQueryBigJobRespFields(0, 0, 0, 0, 0, "", "");
			this.goldenServer.getConnection().receivePacket(respFields, false);

			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			datagram_query_big_job_resp.Builder build = datagram_query_big_job_resp.newBuilder();
			GoldenField rfield = respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte bts[] = (byte[]) rfield.getData();
			// The body is trimmed by 4 bytes at each end, as in getFirstArchive.
			build.mergeFrom(bts, 4, bts.length - 8);

			BigJob bigJob = new BigJob();
			// The process is taken from the argument, not from the reply.
			bigJob.setProcess(process);
			bigJob.setPath(build.getPath().toStringUtf8());
			bigJob.setFile(build.getFileName().toStringUtf8());
			// BigJobName.parse turns the job id from the reply into the enum; the state and
			// progress are stored as read.
			bigJob.setJob(BigJobName.parse(build.getJobId()));
			bigJob.setState(build.getJobState());
			// The finish time from the reply is turned into a Date with 0 passed as the second
			// argument.
			bigJob.setEnd_time(DateUtil.getDate(build.getJobFinishedTime(), (short) 0));
			bigJob.setProgress(build.getJobProgress());
			return bigJob;
		}
	}

	/**
	 * Fetches header pages for several archives. paths[i] pairs with files[i], so arrays of
	 * unequal length are refused. Empty arrays give an empty result and send nothing.
	 */
	@Override
	public GoldenHeaderPage[] getArchivesInfo(String[] paths, String[] files) throws NoAuthorityException, Exception {
		if ((paths == null) || (files == null) || (paths.length != files.length)) {
			throw new InvalidParameterException();
		}
		// One getArchiveInfo of the main file (file_id 0) per archive.
		GoldenHeaderPage[] pages = new GoldenHeaderPage[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// Each getArchiveInfo call takes and releases the lock by itself, so other calls on
			// the connection can run between entries. If one call throws, the pages already
			// fetched are not returned.
			pages[i] = getArchiveInfo(paths[i], files[i], 0);
		}
		return pages;
	}

	/**
	 * Moves an archive to dest. The first argument is the file name and the second the path, while
	 * the helper below takes path first. A failure is thrown, so the method never returns false.
	 */
	@Override
	public boolean moveArchive(String file, String path, String dest) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null) || (dest == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_MOVE_ARCHIVE, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The arguments are swapped here into the helper's path, file, dest order.
			List<GoldenField> fields = msgMoveArchiveFields(path, file, dest);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgMoveArchiveRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
			return true;
		}
	}

	/**
	 * Asks the server to convert the index of the archive named by path and file. It returns true
	 * on success; any refusal is thrown instead of returning false.
	 */
	@Override
	public boolean convertIndex(String path, String file) throws NoAuthorityException, Exception {
		if ((path == null) || (file == null)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CONVERT_INDEX, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgConvertIndexFields(path, file);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgConvertIndexRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
			return true;
		}
	}

	/**
	 * Returns the status value read from the reply's protobuf body as a long.
	 */
	@Override
	public long getArchivesStatus() throws NoAuthorityException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVES_STATUS, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The request has no arguments and is built by the shared msgCommonFields helper with
			// the message id and 0.
			List<GoldenField> fields = msgCommonFields(GoldenMsgID.MSG_GET_ARCHIVES_STATUS, 0);
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> respFields = msgGetArchivesStatusRespFields(0);
			this.goldenServer.getConnection().receivePacket(respFields, true);

			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			datagram_get_archives_status_resp.Builder build = datagram_get_archives_status_resp.newBuilder();
			byte bts[] = (byte[]) respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);
			return build.getStatus();
		}
	}

	/**
	 * Returns read and write counts for each requested archive. paths[i] pairs with files[i], and
	 * unequal lengths are refused before the lock.
	 */
	@Override
	public List<GoldenArchivePerfData> getArchivesPerfData(String[] paths, String[] files) throws NoAuthorityException, Exception {
		if ((paths == null) || (files == null) || (paths.length != files.length)) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVES_PERF_DATA, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgGetArchivesPerfDataFields(paths, files);
			this.goldenServer.getConnection().sendPacket(fields, false);

			// The reply template comes from the shared msgCommonRespFields helper, even though a
			// body is parsed from it below.
			List<GoldenField> respFields = msgGetArchivesPerfDataRespFields(0);
			this.goldenServer.getConnection().receivePacket(respFields, true);

			GoldenError ret = getRet(respFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());

			datagram_get_archives_perf_data_resp.Builder build = datagram_get_archives_perf_data_resp.newBuilder();
			byte bts[] = (byte[]) respFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			// One record per requested file, in the order asked; path and file come from the arguments.
			List<GoldenArchivePerfData> list = new ArrayList<>();
			// Counts are read by index i, so the reply must carry at least paths.length read and
			// write counts or the indexed getters throw IndexOutOfBoundsException.
			for (int i = 0; i < paths.length; i++) {
				GoldenArchivePerfData data = new GoldenArchivePerfData();
				data.setPath(paths[i]);
				data.setFile(files[i]);
				data.setRead_count(build.getReadCounts(i));
				data.setWrite_count(build.getWriteCounts(i));
				list.add(data);
			}
			return list;
		}
	}

	/**
	 * Asks the server to cancel the job running under the given process. process must be non-null
	 * and its number non-negative. On success it returns true; a refusal is thrown, so false is
	 * never returned.
	 */
	@Override
	public boolean cancelBigJob(ProcessName process) throws NoAuthorityException, Exception {
		if (process.getNum() < 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CANCEL_BIG_JOB, this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The process number goes in the body as the process id; nothing else identifies the
			// job.
			List<GoldenField> fields = msgCancelBigJobFields(process.getNum());
			this.goldenServer.getConnection().sendPacket(fields, false);

			List<GoldenField> rFields = msgCancelBigJobRespFields(0);
			this.goldenServer.getConnection().receivePacket(rFields, true);
			GoldenError ret = getRet(rFields);
			if (ret != GoldenError.GoE_OK)
				throw new Exception(ret.getErrmsg());
			return true;
		}
	}

	/**
	 * The constructor only stores the server handle and opens nothing. The connection is fetched
	 * through getConnection() on every call instead of being kept here.
	 */
	public GoldenArchivesImpl(IServerable goldenServer) throws UnknownHostException, IOException, Exception {
		this.goldenServer = goldenServer;
	}

	/**
	 * Builds the count request. It takes no arguments, so the list is the same on every call.
	 */
	private List<GoldenField> msgArchivesCountFields() {
		List<GoldenField> fields = new ArrayList<>();
		byte[] myByte = new byte[1];
		// The request has no real payload. A single zero byte is sent as the body, and the header
		// length is set to 1 to match.
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVES_COUNT, 0, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Count reply template; getArchivesCount passes 0 for both ret and count.
	 */
	private List<GoldenField> msgArchivesCountRespFields(int ret, int count) {
		List<GoldenField> fields = new ArrayList<>();
		byte[] myByte = new byte[1];
		// Template for the count reply. ret goes in the second header argument and count in the
		// fourth, with a one-byte body as in the request.
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVES_COUNT, ret, 0, count, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Builds the create request. path and file must be non-null here, since ByteString.copyFrom
	 * needs a string to encode.
	 */
	private List<GoldenField> msgCreateArchiveFields(String path, String file, int size) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_create_archive.Builder build = datagram_create_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		// mb_size travels as the fourth header argument, not in the protobuf body. The body
		// carries only the path and file name, encoded as GBK.
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_CREATE_ARCHIVE, 0, 0, size, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Create reply template: ret is passed as the third header argument and a one-byte body is
	 * added under the same len and buf_data names as the requests.
	 */
	private List<GoldenField> msgCreateArchiveRespFields(int ret) {
		List<GoldenField> fields = new ArrayList<>();
		byte[] myByte = new byte[1];
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_CREATE_ARCHIVE, 0, ret, 0, 1, 0));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgCreateRangedArchiveFields(int begin, int end, String path, String file, int size)
			throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		// The builder holds the range as seconds plus the two names; begin and end are already
		// converted by the caller.
		datagram_create_ranged_archive.Builder build = datagram_create_ranged_archive.newBuilder();

		build.setBeginDatetime(begin);
		build.setEndDatetime(end);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		// As with plain creation, the size goes in the header. The begin and end seconds go in the
		// body alongside the GBK-encoded names.
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_CREATE_RANGED_ARCHIVE, 0, 0, size, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;

	}

	/**
	 * Reply template from the shared msgCommonRespFields helper, with 0 and ret after the message
	 * id.
	 */
	private List<GoldenField> msgCreateRangedArchiveRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_CREATE_RANGED_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the append request. The state number goes in the body next to the GBK-encoded names,
	 * and the fourth header argument is 1.
	 */
	private List<GoldenField> msgAppendArchiveFields(String path, String file, int state) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_append_archive.Builder build = datagram_append_archive.newBuilder();
		build.setFileState(state);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_APPEND_ARCHIVE, 0, 0, 1, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgAppendArchiveRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_APPEND_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the remove request: path and file in the body as GBK, with 1 as the fourth header
	 * argument.
	 */
	private List<GoldenField> msgRemoveArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_remove_archive.Builder build = datagram_remove_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_REMOVE_ARCHIVE, 0, 0, 1, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgRemoveArchiveRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_ARCHIVE, 0, ret);
	}

	/**
	 * The shift request carries nothing but the message id, via msgCommonFields.
	 */
	private List<GoldenField> msgShiftActivedFields() throws UnsupportedEncodingException {
		return msgCommonFields(GoldenMsgID.MSG_SHIFT_ACTIVED, 0);
	}

	private List<GoldenField> msgShiftActivedRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_SHIFT_ACTIVED, 0, ret);
	}

	/**
	 * Builds the reactivate request with 1 as the second header argument, as in most request
	 * builders below.
	 */
	private List<GoldenField> msgReactiveArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_reactive_archive.Builder build = datagram_reactive_archive.newBuilder();
		build.setFileName(ByteString.copyFromUtf8(file));
		build.setPath(ByteString.copyFromUtf8(path));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_REACTIVE_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgReactiveArchiveRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_REACTIVE_ARCHIVE, 0, ret);
	}

	/**
	 * The first-archive request has no arguments and comes from msgCommonFields.
	 */
	private List<GoldenField> msgGetFirstArchiveFields() throws UnsupportedEncodingException {
		return msgCommonFields(GoldenMsgID.MSG_GET_FIRST_ARCHIVE, 0);
	}

	/**
	 * Template whose body is a serialized first-archive reply built from the given ret, names and
	 * state; getFirstArchive passes 0, empty strings and 0.
	 */
	private List<GoldenField> msgGetFirstArchiveRespFields(int ret, String path, String file, int state)
			throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_first_archive_resp.Builder build = datagram_get_first_archive_resp.newBuilder();
		build.setFileState(state);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_FIRST_ARCHIVE, ret, 0, 1, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Builds the next-archive request from the current path and file, encoded as GBK.
	 */
	private List<GoldenField> msgGetNextArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_next_archive.Builder build = datagram_get_next_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Next-archive reply template; it uses the same header values as the request and places state,
	 * path and file in the body.
	 */
	private List<GoldenField> msgGetNextArchiveRespFields(int ret, String path, String file, int state)
			throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_next_archive_resp.Builder build = datagram_get_next_archive_resp.newBuilder();
		build.setFileState(state);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Builds the header-page request with the attached file id, path and file in the body.
	 */
	private List<GoldenField> msgGetArchiveInfoFields(String path, String file, int file_id) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_archive_info.Builder build = datagram_get_archive_info.newBuilder();
		build.setAttachedFileId(file_id);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVE_INFO, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Reply template whose body holds the placeholder bytes given as ids in its archived-info
	 * field.
	 */
	private List<GoldenField> msgGetArchiveInfoRespFields(String fileName, byte[] ids) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_archive_info_resp.Builder build = datagram_get_archive_info_resp.newBuilder();
		build.setArchivedInfo(ByteString.copyFrom(ids));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVE_INFO, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Builds the update request; autoMerge and autoArrange arrive already narrowed to short and
	 * are set on the builder as given.
	 */
	private List<GoldenField> msgUpdateArchiveFields(int ratedCapacity, int exCapacity, short autoMerge, short autoArrange, String path,
			String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_update_archive.Builder build = datagram_update_archive.newBuilder();
		build.setRatedCapacity(ratedCapacity);
		build.setAttachedCapacity(exCapacity);
		build.setAutoMergeAttaches(autoMerge);
		build.setAutoArragne(autoArrange);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_UPDATE_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgUpdateArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_UPDATE_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the merge request from the GBK-encoded path and file.
	 */
	private List<GoldenField> msgMergeArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_merge_archive.Builder build = datagram_merge_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_MERGE_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgMergeArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_MERGE_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the arrange request from the GBK-encoded path and file.
	 */
	private List<GoldenField> msgArrangeArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_arrange_archive.Builder build = datagram_arrange_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_ARRANGE_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgArrangeArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_ARRANGE_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the backup request: source path, destination path and source file name, each encoded
	 * as GBK.
	 */
	private List<GoldenField> msgBackupArchiveFields(String path, String file, String dest) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_backup_archive.Builder build = datagram_backup_archive.newBuilder();
		build.setSrcPath(ByteString.copyFrom(path, "GBK"));
		build.setDestPath(ByteString.copyFrom(dest, "GBK"));
		build.setSrcFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_BACKUP_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgBackupArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_BACKUP_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the job query request; its body holds only the process number.
	 */
	private List<GoldenField> msgQueryBigJobFields(int process) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_query_big_job.Builder build = datagram_query_big_job.newBuilder();
		build.setProccessId(process);

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_QUERY_BIG_JOB, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Reply template for the job query. The zero and empty arguments passed by QueryBigJob are
	 * overwritten by receivePacket before the body is parsed.
	 */
	private List<GoldenField> msgQueryBigJobRespFields(int ret, int job, int state, int endtime, float progress, String path, String file)
			throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_query_big_job_resp.Builder build = datagram_query_big_job_resp.newBuilder();
		build.setJobId(job);
		build.setJobState(state);
		build.setJobFinishedTime(endtime);
		build.setJobProgress(progress);
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_QUERY_BIG_JOB, 1, ret, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Builds the reindex request from the GBK-encoded path and file.
	 */
	private List<GoldenField> msgReindexArchiveFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_reindex_archive.Builder build = datagram_reindex_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_REINDEX_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgReindexArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_REINDEX_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the move request with the path, file name and destination path encoded as GBK.
	 */
	private List<GoldenField> msgMoveArchiveFields(String path, String file, String dest) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_move_archive.Builder build = datagram_move_archive.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));
		build.setDestPath(ByteString.copyFrom(dest, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_MOVE_ARCHIVE, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgMoveArchiveRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_MOVE_ARCHIVE, 0, ret);
	}

	/**
	 * Builds the index conversion request from the GBK-encoded path and file.
	 */
	private List<GoldenField> msgConvertIndexFields(String path, String file) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_convert_index.Builder build = datagram_convert_index.newBuilder();
		build.setPath(ByteString.copyFrom(path, "GBK"));
		build.setFileName(ByteString.copyFrom(file, "GBK"));

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_CONVERT_INDEX, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	private List<GoldenField> msgConvertIndexRespFields(int ret) throws UnsupportedEncodingException {
		return msgCommonRespFields(GoldenMsgID.MSG_CONVERT_INDEX, 0, ret);
	}

	/**
	 * Status reply template from msgCommonRespFields; getArchivesStatus parses its body
	 * afterwards.
	 */
	private List<GoldenField> msgGetArchivesStatusRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_GET_ARCHIVES_STATUS, 0, ret);
	}

	/**
	 * Builds the performance request with paths and files added in pairs, so the server sees them
	 * in the caller's order. The caller has already made both arrays the same length.
	 */
	private List<GoldenField> msgGetArchivesPerfDataFields(String[] paths, String[] files) throws UnsupportedEncodingException {
		List<GoldenField> fields = new ArrayList<>();

		datagram_get_archives_perf_data.Builder build = datagram_get_archives_perf_data.newBuilder();
		for (int i = 0; i < paths.length; i++) {
			build.addPaths(ByteString.copyFrom(paths[i], "GBK"));
			build.addFiles(ByteString.copyFrom(files[i], "GBK"));
		}

		byte[] myByte = build.build().toByteArray();

		// The number of requested archives also goes in the fourth header argument; for three
		// archives it is 3.
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVES_PERF_DATA, 1, 0, paths.length, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Performance reply template from msgCommonRespFields; the counts are parsed from its body by
	 * the caller.
	 */
	private List<GoldenField> msgGetArchivesPerfDataRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_GET_ARCHIVES_PERF_DATA, 0, ret);
	}

	/**
	 * Builds the cancel request; as in the job query, the body holds only the process number.
	 */
	private List<GoldenField> msgCancelBigJobFields(int process) {
		List<GoldenField> fields = new ArrayList<>();

		datagram_cancel_big_job.Builder build = datagram_cancel_big_job.newBuilder();
		build.setProccessId(process);

		byte[] myByte = build.build().toByteArray();

		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_CANCEL_BIG_JOB, 1, 0, 0, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Cancel reply template from msgCommonRespFields; only its result code is checked.
	 */
	private List<GoldenField> msgCancelBigJobRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_CANCEL_BIG_JOB, 0, ret);
	}

}
