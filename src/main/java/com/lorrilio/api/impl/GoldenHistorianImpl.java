/*
 * Exposes the historian calls of IHistorian as request and reply exchanges over the connection of
 * the IServerable given to the constructor. A public method turns each Date into the second and
 * millisecond pair DateUtil returns, then hands those numbers to a private msg builder that wraps
 * one protobuf message in a GoldenField list. The connection sends that list and then fills a
 * reply template from a matching Resp builder. The status comes from getRet or the FIELD_RET slot,
 * counts from getCount or FIELD_CNT, and the protobuf reply body from the FIELD_NEXT slot. Reads
 * parse that body into RtdbData, GoldenCoorData, GoldenBlobData, GoldenSummaryData,
 * GoldenDatetimeData or GoldenNamedTypeData; batch writes copy per-point error codes back into the
 * caller's objects or arrays. The connection object is the only state the methods share, and it
 * serves both as transport and as lock.
 */
package com.lorrilio.api.impl;

import com.lorrilio.api.common.GoldenErrorParse;
import com.lorrilio.api.protocol.DatagramHistorian;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenNumType;
import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.util.DateUtil;
import com.fenmevex.api.model.GoldenBlobData;
import com.fenmevex.api.model.GoldenSummaryData;
import com.google.protobuf.ByteString;
import com.fenmevex.api.exception.DataTypeNotMatchException;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenNamedTypeData;
import com.lorrilio.api.protocol.DatagramHistorian.*;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_coor_values;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_coor_values_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_datetime_values;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_datetime_values_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_named_type_values;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_archived_named_type_values_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_single_coor_value;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_single_coor_value_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_single_datetime_value;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_get_single_named_type_value;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_put_archived_datetime_values;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_put_archived_datetime_values_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_put_archived_named_type_values;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_put_archived_named_type_values_resp;
import com.lorrilio.api.protocol.DatagramHistorian.datagram_put_single_named_type_value;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史操作
 * @description :历史模块
 * <p>
 * Historian client for archived and single values (plain, coordinate, blob, datetime and named
 * type forms). Each call checks its arguments and the login's authority for its message id, then
 * sends one request and reads its reply while holding the connection lock. A reply code other
 * than GoE_OK becomes an exception.
 * Builds the field lists for historian requests and responses. Every builder keeps one order: the
 * header from getMsgHeader2, then the protobuf body added under "len" and "buf_data", then the
 * tail. The header is handed the body's byte length, so the body must be fully serialized before
 * the header is built.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

	/**
	 * Server
	 * Supplies the shared connection. Every call uses it for the authority check and for the
	 * request and reply, and locks on it, so all callers sharing it are serialized. It must be set
	 * before any call.
	 */
	private IServerable goldenServer;

	/**
	 * Only stores the server reference; nothing is opened or checked here. A null server therefore
	 * surfaces later, as a NullPointerException on the first goldenServer.getConnection() call. No
	 * method caches the connection: each one asks getConnection() again for the authority check,
	 * the lock, the send and the receive.
	 */
	public GoldenHistorianImpl(IServerable goldenServer)
			throws UnknownHostException, IOException, Exception {
		this.goldenServer = goldenServer;
	}

	/**
	 * Asks how many archived values point id holds between two times and returns the FIELD_CNT
	 * slot of the reply cast to int. Only id 0 is refused, so negative ids reach the server.
	 * Either time may be null: msgArchivedValuesCountFields then sends 0 for both the second and
	 * the millisecond of that end.
	 */
	@Override
	public int getArchivedValuesCount(int id, Date beginTime, Date endTime)
			throws UnexpectedMethodException, Exception {
		if (id == 0) {
			throw new InvalidParameterException();
		}
		// The authority check runs before the lock is taken and before any request fields are
		// built, so a login without rights gets NoAuthorityException and no request of this call
		// goes out.
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// Send and receive stay inside one synchronized block on the connection object, so another
		// thread using the same connection through this class cannot put its own request in
		// between and take this call's reply.
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgArchivedValuesCountFields(id,
					beginTime, endTime);
			goldenServer.getConnection().sendPacket(fields, false);
			// The reply template gives receivePacket a header, a one-byte len and buf_data
			// placeholder and a tail to fill in. The list variable is reused, so every read after
			// this line sees the filled template and not the request.
			fields = msgArchivedValuesCountRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fields, true);
			// The status is read straight from the FIELD_RET slot and mapped with GoldenErrorParse
			// rather than through getRet. The count further down comes from the FIELD_CNT slot of
			// the same filled list.
			long longRet = fields.get(GoldenGlobalEnum.FIELD_RET.getNum())
					.getIvalue();
			// If the status is not OK, this throws, so an error is not read as an empty range.
			GoldenError ret = GoldenErrorParse.getGoldenError(longRet);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			// FIELD_CNT holds a long, and the cast keeps only its low 32 bits. A count above
			// Integer.MAX_VALUE would therefore come back as a negative int.
			return (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum())
					.getIvalue();
		}
	}

	/**
	 * Reads one value of point id selected by goldenHisMode around time and wraps it in an
	 * RtdbData. The id and type of the result come from the arguments; time, quality and the
	 * number come from the reply. goldenHisMode must not be null, because its getNum() runs before
	 * the argument check.
	 */
	@Override
	public RtdbData getSingleValue(int id, RtdbType goldenType, Date time,
			HisMode goldenHisMode) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		// Refuses a non-positive id, a null time and a mode whose number is negative. Any mode
		// number of zero or more is sent unchanged, with no upper bound checked here.
		if (id <= 0 || time == null || mode < 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_SINGLE_VALUE, goldenServer.getConnection()
						.getLogin())) {
			throw new NoAuthorityException();
		}
		// The time is split before the lock is taken. msgGetSingleValueFields puts the two parts
		// into the datetime and millisecond fields of the protobuf body.
		int datetimes = DateUtil.getSecond(time);
		short ms = DateUtil.getMilSecond(time);
		RtdbData goldenData;
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetSingleValueFields(id, mode,
					datetimes, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			// The reply template carries an empty datagram_get_single_value_resp as body. The body
			// that is parsed below is taken from the FIELD_NEXT slot of this same list after
			// receivePacket has filled it.
			fields = msgGetSingleValueRespFields(0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_single_value_resp.Builder build = DatagramHistorian.datagram_get_single_value_resp
					.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			// Parsing starts at offset 4 and runs for bts.length - 8 bytes, so four bytes are left
			// out at each end. For a 30-byte buffer this parses bytes 4 through 25, 22 bytes in
			// all.
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			goldenData = new RtdbData();
			goldenData.setId(id);
			goldenData.setGoldenType(goldenType);
			goldenData.setDate(DateUtil.getDate(build.getDatetime(),
					(short) build.getMillisecond()));
			goldenData.setQuality((short) build.getQuality());
			// getNumberType decides which reply field becomes the value: the double value for
			// DoubleNumber types and the long state for LongNumber types. Any other type leaves
			// the value of the result unset.
			GoldenNumType numType = getNumberType(goldenType);
			if (numType == GoldenNumType.DoubleNumber) {
				goldenData.setValue(build.getValue());
			} else if (numType == GoldenNumType.LongNumber) {
				goldenData.setValue(build.getState());
			}
		}
		return goldenData;
	}

	/**
	 * Writes one value for goldenData's point and returns 1 when the server answers GoE_OK. Any
	 * other status throws, so 1 is the only value this method returns. goldenData must not be
	 * null, and its date, quality and value are read with no checks.
	 */
	@Override
	public int putSingleValue(RtdbData goldenData, RtdbType goldenType)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		int id = goldenData.getId();
		if (id <= 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_PUT_SINGLE_VALUE, goldenServer.getConnection()
						.getLogin())) {
			throw new NoAuthorityException();
		}

		Date date = goldenData.getDate();
		int datetime = DateUtil.getSecond(date);
		short ms = DateUtil.getMilSecond(date);
		double value = 0;
		long state = 0;
		// The quality is sent as the short number of its enum constant. A null quality throws
		// NullPointerException here, before anything is sent.
		short quality = goldenData.getQuality().getNum();
		// Only one of value and state carries data; the other is sent as 0. The casts need a
		// Double for DoubleNumber types and a Long for LongNumber types. For example, an Integer
		// value for a double point throws ClassCastException before any request goes out.
		GoldenNumType numType = getNumberType(goldenType);
		if (numType == GoldenNumType.DoubleNumber) {
			value = (Double) goldenData.getValue();
		} else if (numType == GoldenNumType.LongNumber) {
			state = (Long) goldenData.getValue();
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgPutSingleValueFields(id, datetime, ms,
					value, state, quality);
			goldenServer.getConnection().sendPacket(fields, false);
			// The reply template holds an empty put-single-value response body. Only the status is
			// read from it after receive.
			fields = msgPutSingleValueRespFilds();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			return 1;
		}
	}

	/**
	 * Requests archived values of point id in a time range, asking for count of them. The returned
	 * array is sized by the count getCount reads from the reply, not by the count asked for.
	 */
	@Override
	public RtdbData[] getArchivedValues(int id, int count, RtdbType goldenType,
			Date dateStart, Date dateEnd) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id <= 0 || count <= 0 || dateStart == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_VALUES, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// A null dateEnd is sent as second 0 and millisecond 0. dateStart has no such default and
		// must be given.
		int endDate = 0;
		short endMs = 0;
		int beginDate = DateUtil.getSecond(dateStart);
		short beginMs = DateUtil.getMilSecond(dateStart);
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}
		RtdbData[] goldenDatas;

		synchronized (goldenServer.getConnection()) {
			// This builder takes count first and id second. msgGetArchivedValuesBackwardField
			// takes id first, so the two calls cannot be swapped without reordering their
			// arguments.
			List<GoldenField> fields = msgGetArchivedValuesFields(count, id,
					beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			// The count passed here does not reach the template. Its header is built with 0 in the
			// fourth argument whatever count is.
			fields = msgGetArchivedValuesRespFields(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_archived_values_resp.Builder builder = DatagramHistorian.datagram_get_archived_values_resp
					.newBuilder();
			byte[] payloadBytes = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			// skip the leading and trailing 4 bytes around the message body
			builder.mergeFrom(payloadBytes, 4, payloadBytes.length - 2 * 4);

			GoldenNumType numType = getNumberType(goldenType);
			// count is replaced by the reply's count before the array is allocated; the requested
			// count only travelled in the request header. If the reply counts 3, a three-element
			// array comes back even when 100 were asked for.
			count = getCount(fields);
			// These are parallel lists: entry i of each describes the same stored value.
			// datetimes, milliseconds and qualities must therefore hold at least as many entries
			// as the loops below run over.
			List<Integer> datetimes = builder.getDatetimesList();
			List<Double> values = builder.getValuesList();
			List<Long> states = builder.getStatesList();
			List<Integer> qualities = builder.getQualitiesList();
			List<Integer> ms = builder.getMillisecondsList();
			// Slots stay null when getNumberType returns neither DoubleNumber nor LongNumber,
			// because then neither loop runs.
			goldenDatas = new RtdbData[count];
			RtdbData goldenData = null;
			// Double points take their number from the values list, and long points take it from
			// states. In both branches the id and type are copied from the arguments, while time
			// and quality come from the reply.
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < values.size(); i++) {
					goldenData = new RtdbData();
					goldenData.setId(id);
					goldenData.setGoldenType(goldenType);
					goldenData.setValue(values.get(i));
					goldenData.setDate(DateUtil.getDate(datetimes.get(i),
							ms.get(i).shortValue()));
					goldenData.setQuality(qualities.get(i).shortValue());
					goldenDatas[i] = goldenData;
				}
			} else if (numType == GoldenNumType.LongNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setId(id);
					goldenData.setGoldenType(goldenType);
					goldenData.setValue(states.get(i));
					goldenData.setDate(DateUtil.getDate(datetimes.get(i),
							ms.get(i).shortValue()));
					goldenData.setQuality(qualities.get(i).shortValue());
					goldenDatas[i] = goldenData;
				}
			}
		}

		return goldenDatas;
	}

	/**
	 * Same request shape and checks as getArchivedValues, but sent under
	 * MSG_GET_ARCHIVED_VALUES_BACKWARD with its own protobuf request and response messages. A null
	 * dateEnd is again sent as 0, and dateStart is required.
	 */
	@Override
	public RtdbData[] getArchivedValuesBackward(int id, int count,
			RtdbType goldenType, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		if (id <= 0 || count <= 0 || dateStart == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_VALUES_BACKWARD, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int endDate = 0;
		short endMs = 0;
		int beginDate = DateUtil.getSecond(dateStart);
		short beginMs = DateUtil.getMilSecond(dateStart);
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}
		RtdbData[] goldenDatas;
		synchronized (goldenServer.getConnection()) {
			// Here id comes before count, the reverse of msgGetArchivedValuesFields. count again
			// goes into the request header only.
			List<GoldenField> fields = msgGetArchivedValuesBackwardField(id,
					count, beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetArchivedValuesBackwardRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			GoldenNumType numType = getNumberType(goldenType);
			// The reply count sizes the array. The list getters inside the loops are called again
			// for each index, always with the same i across the parallel fields.
			count = getCount(fields);
			goldenDatas = new RtdbData[count];
			DatagramHistorian.datagram_get_archived_values_backward_resp.Builder build = DatagramHistorian.datagram_get_archived_values_backward_resp
					.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			// Double types read the values list and long types read states. Any other type leaves
			// every slot of the array null.
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < count; i++) {
					RtdbData gd = new RtdbData();
					gd.setDate(DateUtil.getDate(build.getDatetimesList().get(i)
							, build.getMillisecondsList().get(i).shortValue()));
					gd.setValue(build.getValuesList().get(i));
					gd.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenDatas[i] = gd;
				}
			} else if (numType == GoldenNumType.LongNumber) {
				for (int i = 0; i < count; i++) {
					RtdbData gd = new RtdbData();
					gd.setDate(DateUtil.getDate(build.getDatetimesList().get(i)
							, build.getMillisecondsList().get(i).shortValue()));
					gd.setValue(build.getStatesList().get(i));
					gd.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenDatas[i] = gd;
				}
			}
		}
		return goldenDatas;
	}

	/**
	 * Reads archived coordinate pairs of point id in a time range. It returns one GoldenCoorData
	 * per entry the reply counts, each with date, x, y and quality. Arguments are checked as in
	 * getArchivedValues, and a null dateEnd is sent as 0.
	 */
	@Override
	public GoldenCoorData[] getArchivedCoorValues(int id, int count,
			Date dateStart, Date dateEnd) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id <= 0 || count <= 0 || dateStart == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int endDate = 0;
		short endMs = 0;
		int beginDate = DateUtil.getSecond(dateStart);
		short beginMs = DateUtil.getMilSecond(dateStart);
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetArchivedCoorValuesField(count, id,
					beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			// This reply template takes no count at all and puts 0 in the header's fourth
			// argument. The real count is read back with getCount after receive.
			fields = msgGetArchivedCoorValuesRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_archived_coor_values_resp.Builder build = DatagramHistorian.datagram_get_archived_coor_values_resp
					.newBuilder();

			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			// The array length is the reply count. The x, y, datetime, millisecond and quality
			// lists must each hold at least that many entries, or get(i) throws
			// IndexOutOfBoundsException.
			count = getCount(fields);
			GoldenCoorData[] goldenCoorDatas = new GoldenCoorData[count];
			GoldenCoorData goldenCoorData = null;
			for (int i = 0; i < count; i++) {
				goldenCoorData = new GoldenCoorData();
				goldenCoorData.setDate(DateUtil.getDate(build.getDatetimesList()
						.get(i), build.getMillisecondsList().get(i).shortValue()));
				goldenCoorData.setX(build.getXValuesList().get(i));
				goldenCoorData.setY(build.getYValuesList().get(i));
				goldenCoorData.setQuality(build.getQualitiesList().get(i).shortValue());
				goldenCoorDatas[i] = goldenCoorData;
			}

			return goldenCoorDatas;
		}
	}

	/**
	 * Coordinate form of getArchivedValuesBackward. It uses the same argument checks and an
	 * id-first request builder. Its reply template, unlike the one in getArchivedCoorValues,
	 * carries the requested count in its header.
	 */
	@Override
	public GoldenCoorData[] getArchivedCoorValuesBackward(int id, int count,
			Date dateStart, Date dateEnd) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id <= 0 || count <= 0 || dateStart == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int endDate = 0;
		short endMs = 0;
		int beginDate = DateUtil.getSecond(dateStart);
		short beginMs = DateUtil.getMilSecond(dateStart);
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetArchivedCoorValuesBackwardField(
					id, count, beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetArchivedCoorValuesBackwardRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			DatagramHistorian.datagram_get_archived_coor_values_backward_resp.Builder build = DatagramHistorian.datagram_get_archived_coor_values_backward_resp
					.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			count = getCount(fields);
			GoldenCoorData[] goldenCoorDatas = new GoldenCoorData[count];
			GoldenCoorData goldenCoorData = null;
			// The indexed getters read the same parallel fields as the list getters used in
			// getArchivedCoorValues. Milliseconds and quality come back as int and are narrowed to
			// short.
			for (int i = 0; i < count; i++) {
				goldenCoorData = new GoldenCoorData();
				goldenCoorData.setDate(DateUtil.getDate(build.getDatetimes(i),
						(short) build.getMilliseconds(i)));
				goldenCoorData.setX(build.getXValues(i));
				goldenCoorData.setY(build.getYValues(i));
				goldenCoorData.setQuality((short) build.getQualities(i));
				goldenCoorDatas[i] = goldenCoorData;
			}
			return goldenCoorDatas;
		}
	}

	/**
	 * Asks for the batch count of point id over a time range and returns the FIELD_CNT slot of the
	 * reply as int. Both dates are optional, and each null one is sent as the pair 0, 0.
	 * getNextArchivedValues calls this before sending its own request.
	 */
	@Override
	public int getArchivedValuesBatchCount(int id, Date datetime1, Date datetime2)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		if (id == 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_VALUES_IN_BATCHES, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int beginDate = 0;
		short beginMs = 0;
		int endDate = 0;
		short endMs = 0;
		if (datetime1 != null) {
			beginDate = DateUtil.getSecond(datetime1);
			beginMs = DateUtil.getMilSecond(datetime1);
		}
		if (datetime2 != null) {
			endDate = DateUtil.getSecond(datetime2);
			endMs = DateUtil.getMilSecond(datetime2);
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetArchivedValuesBatchCountField(id,
					beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			// The template's body is seeded with a batch count of 0. That value only shapes the
			// layout; the result is read from FIELD_CNT, not from the body.
			fields = msgGetArchivedValuesBatchCountRespField(0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			return (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}
	}

	/**
	 * Sends MSG_GET_NEXT_ARCHIVED_VALUES for point id, then returns what getArchivedValues yields
	 * for the same id, count, type and dates. The body of the next-values reply itself is not
	 * parsed; only its status is checked.
	 */
	@Override
	public RtdbData[] getNextArchivedValues(int id, int count,
			RtdbType goldenType, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// Only a zero id or a zero count is refused here. A negative count passes this check:
		// count -5 stays -5 after the clamp below, and it ends in InvalidParameterException from
		// getArchivedValues once the batch-count and next-values exchanges have already run.
		if (id == 0 || count == 0) {
			throw new InvalidParameterException();
		}
		// This runs a complete request and reply of its own, under its own lock, before the lock
		// below is taken.
		int batchCount = getArchivedValuesBatchCount(id, dateStart, dateEnd);
		// count is lowered to the batch count when that count is smaller and not 0. Asking for 500
		// with a batch count of 120 sends 120, while a batch count of 0 leaves 500.
		if (count > batchCount && batchCount != 0) {
			count = batchCount;
		}
		RtdbData[] goldenDatas;
		synchronized (goldenServer.getConnection()) {
			// In this method the authority check runs inside the lock, after the batch-count
			// exchange has completed.
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_NEXT_ARCHIVED_VALUES, goldenServer
							.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = msgGetNextArchivedValuesField(id, count);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetNextArchivedValuesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			// GoE_BATCH_END is accepted along with GoE_OK, so reaching the end of the batches does
			// not throw here.
			if (!ret.equals(GoldenError.GoE_OK)
					&& !ret.equals(GoldenError.GoE_BATCH_END)) {
				throw new Exception(ret.toString());
			}
			// getArchivedValues checks the arguments and authority again and synchronizes on the
			// connection once more. Java monitors are re-entrant, so the same thread takes that
			// lock again without blocking, provided getConnection returns the same object. That
			// call's own exchange produces the array returned here.
			goldenDatas = getArchivedValues(id, count, goldenType, dateStart,
					dateEnd);
		}
		return goldenDatas;
	}


	/**
	 * Reads one coordinate pair of point id selected by goldenHisMode around date. The mode number
	 * must lie from HisMode.NEXT to HisMode.INTER inclusive, compared by getNum values. x, y, time
	 * and quality come from the reply; the id of the result is not set here.
	 */
	@Override
	public GoldenCoorData getSingleCoorValue(int id, Date date,
			HisMode goldenHisMode) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		if (id == 0 || mode < HisMode.NEXT.getNum()
				|| mode > HisMode.INTER.getNum() || date == null)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_SINGLE_COOR_VALUE,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int datetimes = DateUtil.getSecond(date);
		short ms = DateUtil.getMilSecond(date);
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetSingleCoorValueField(id, mode,
					datetimes, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetSingleCoorValueRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			// The result object is created before the status test. It is returned only on GoE_OK,
			// because the else branch throws.
			GoldenCoorData goldenCoorData = new GoldenCoorData();
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_single_coor_value_resp.Builder build = DatagramHistorian.datagram_get_single_coor_value_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				// payload sits between a 4-byte header and trailing bytes
				build.mergeFrom(bts, 4, bts.length - 8);
				goldenCoorData.setDate(DateUtil.getDate(
						build.getDatetime(),
						(short) build.getMillisecond()));
				goldenCoorData.setX(build.getXValue());
				goldenCoorData.setY(build.getYValue());
				goldenCoorData.setQuality((short) build.getQuality());
			} else {
				throw new Exception(ret.toString());
			}
			return goldenCoorData;
		}
	}

	/**
	 * Reads one blob value of point id by mode. The mode must lie from HisMode.NEXT to
	 * HisMode.EXACT by number, so the upper bound is EXACT, where getSingleCoorValue uses INTER.
	 * len must not be 0; msgGetSingleBlobValueField puts it into the request header, not into the
	 * protobuf body.
	 */
	@Override
	public GoldenBlobData getSingleBlobValue(int id, Date date,
			HisMode goldenHisMode, short len) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		if (id == 0 || date == null || mode < HisMode.NEXT.getNum()
				|| mode > HisMode.EXACT.getNum() || date == null || len == 0)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_SINGLE_BLOB_VALUE,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int datetimes = DateUtil.getSecond(date);
		short ms = DateUtil.getMilSecond(date);
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetSingleBlobValueField(id, datetimes,
					ms, mode, len);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetSingleBlobValueRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_single_blob_value_resp.Builder build = DatagramHistorian.datagram_get_single_blob_value_resp
					.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);
			// The GoldenBlobData is constructed with the count read from the reply, while its
			// bytes are the blob bytes of the reply body. The two values come from different parts
			// of the reply.
			GoldenBlobData goldenBlobData = new GoldenBlobData(
					this.getCount(fields));
			goldenBlobData.setBlob(build.getBlob().toByteArray());
			goldenBlobData.setId(id);
			goldenBlobData.setDatetime(DateUtil.getDate(
					build.getDatetime(), (short) build.getMillisecond()));
			goldenBlobData.setQuality((short) build.getQuality());
			return goldenBlobData;
		}
	}

	/**
	 * Reads values of point id at the given times, one per entry of datetimes. count must not be 0
	 * and must equal datetimes.length; with a nonzero id and count, a null datetimes throws
	 * NullPointerException at that length check. Each result keeps the caller's Date object as its
	 * time, and only quality and value come from the reply.
	 */
	@Override
	public RtdbData[] getTimedValues(int id, RtdbType goldenType, int count,
			Date[] datetimes) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id == 0 || count == 0 || datetimes.length != count)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_TIMED_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			int[] dtm = DateUtil.getSecond(datetimes);
			short[] ms = DateUtil.getMilSecond(datetimes);
			List<GoldenField> fields = msgGetTimesValueFields(id, count, dtm,
					ms);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetTimesValueRespFields();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_timed_values_resp.Builder build = DatagramHistorian.datagram_get_timed_values_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				// The array is sized by the requested count, not by a count read from the reply.
				// The qualities list and the values or states list must therefore hold count
				// entries each.
				RtdbData[] goldenDatas = new RtdbData[count];
				RtdbData goldenData = null;
				GoldenNumType numType = this.getNumberType(goldenType);
				if (numType == GoldenNumType.DoubleNumber) {
					for (int i = 0; i < count; i++) {
						goldenData = new RtdbData();
						goldenData.setDate(datetimes[i]);
						goldenData.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						goldenData.setValue(build.getValuesList().get(i));
						goldenDatas[i] = goldenData;
					}
				} else if (numType == GoldenNumType.LongNumber) {
					for (int i = 0; i < count; i++) {
						goldenData = new RtdbData();
						goldenData.setDate(datetimes[i]);
						goldenData.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						goldenData.setValue(build.getStatesList().get(i));
						goldenDatas[i] = goldenData;
					}
				}
				return goldenDatas;
			} else {
				throw new Exception(ret.toString());
			}
		}
	}

	/**
	 * Coordinate form of getTimedValues. count is taken from datetimes.length, so an empty array
	 * still sends a request and, on GoE_OK, returns an empty array. Each result gets the caller's
	 * Date, the given id, and x, y and quality from the reply. A failure throws with getErrmsg()
	 * as its message rather than toString().
	 */
	@Override
	public GoldenCoorData[] getTimedCoorValues(int id, Date[] datetimes)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		if (id == 0 || datetimes == null)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_TIMED_COOR_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int count = datetimes.length;
		synchronized (goldenServer.getConnection()) {
			int[] dts = DateUtil.getSecond(datetimes);
			short[] ms = DateUtil.getMilSecond(datetimes);
			List<GoldenField> fields = msgGetTimedCoorValuesField(count, id,
					dts, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetTimedCoorValuesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret == GoldenError.GoE_OK) {
				DatagramHistorian.datagram_get_timed_coor_values_resp.Builder build = DatagramHistorian.datagram_get_timed_coor_values_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				GoldenCoorData[] datas = new GoldenCoorData[count];
				GoldenCoorData data = null;
				for (int i = 0; i < count; i++) {
					data = new GoldenCoorData();
					data.setId(id);
					data.setDate(datetimes[i]);
					data.setX(build.getXValues(i));
					data.setY(build.getYValues(i));
					data.setQuality((short) build.getQualities(i));
					datas[i] = data;
				}
				return datas;
			} else {
				throw new Exception(ret.getErrmsg());
			}
		}

	}

	/**
	 * Requests count values of point id over a range that starts at dateStart, under
	 * MSG_GET_INTERPO_VALUES. The start time is required, and a null dateEnd is sent as 0. Time,
	 * quality and value of every result all come from the reply.
	 */
	@Override
	public RtdbData[] getInterpoValues(int id, RtdbType goldenType, int count,
			Date dateStart, Date dateEnd) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id == 0 || goldenType == null || count == 0 || dateStart == null)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_INTERPO_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			// The end-time default is set up inside the lock, and dateStart is converted inline
			// within the builder call.
			int endDate = 0;
			short endMs = 0;
			if (dateEnd != null) {
				endDate = DateUtil.getSecond(dateEnd);
				endMs = DateUtil.getMilSecond(dateEnd);
			}
			List<GoldenField> fields = msgGetInterpoValuesField(count, id,
					DateUtil.getSecond(dateStart),
					DateUtil.getMilSecond(dateStart), endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetInterpoValuesRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_interpo_values_resp.Builder build = DatagramHistorian.datagram_get_interpo_values_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				RtdbData[] datas = new RtdbData[count];
				RtdbData data = null;
				// The array was sized by the requested count, so the reply's parallel lists must
				// each hold count entries. A type that is neither double nor long leaves all count
				// slots null.
				GoldenNumType goldenNumType = this.getNumberType(goldenType);
				if (goldenNumType == GoldenNumType.DoubleNumber) {
					for (int i = 0; i < count; i++) {
						data = new RtdbData();
						data.setDate(DateUtil.getDate(build.getDatetimesList()
								.get(i).intValue(), build
								.getMillisecondsList().get(i).shortValue()));
						data.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						data.setValue(build.getValuesList().get(i));
						datas[i] = data;
					}
				} else if (goldenNumType == GoldenNumType.LongNumber) {
					for (int i = 0; i < count; i++) {
						data = new RtdbData();
						data.setDate(DateUtil.getDate(build.getDatetimesList()
								.get(i).intValue(), build
								.getMillisecondsList().get(i).shortValue()));
						data.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						data.setValue(build.getStatesList().get(i));
						datas[i] = data;
					}
				}
				return datas;
			} else {
				throw new Exception(ret.toString());
			}
		}

	}

	/**
	 * Requests count values of point id spaced by interval, starting at date, under
	 * MSG_GET_INTERVAL_VALUES. id, interval and count must not be 0, and type and date must not be
	 * null; negative numbers pass this check. interval is sent in the protobuf body as a long,
	 * while count goes into the header.
	 */
	@Override
	public RtdbData[] getIntervalValues(int id, RtdbType goldenType,
			long interval, int count, Date date)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		if (id == 0 || goldenType == null || interval == 0 || count == 0
				|| date == null)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_INTERVAL_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			int datetimes = DateUtil.getSecond(date);
			short ms = DateUtil.getMilSecond(date);
			List<GoldenField> fields = msgGetIntervalValuesField(count, id,
					interval, datetimes, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			// Unlike the interpolation template, this reply template carries the requested count
			// in its header. The result array is still sized by the requested count.
			fields = msgGetIntervalValuesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_interval_values_resp.Builder build = DatagramHistorian.datagram_get_interval_values_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				RtdbData[] datas = new RtdbData[count];
				RtdbData data = null;
				GoldenNumType goldenNumType = this.getNumberType(goldenType);
				if (goldenNumType == GoldenNumType.DoubleNumber) {
					for (int i = 0; i < count; i++) {
						data = new RtdbData();
						data.setDate(DateUtil.getDate(build.getDatetimesList()
								.get(i).intValue(), build
								.getMillisecondsList().get(i).shortValue()));
						data.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						data.setValue(build.getValuesList().get(i));
						datas[i] = data;
					}
				} else if (goldenNumType == GoldenNumType.LongNumber) {
					for (int i = 0; i < count; i++) {
						data = new RtdbData();
						data.setDate(DateUtil.getDate(build.getDatetimesList()
								.get(i).intValue(), build
								.getMillisecondsList().get(i).shortValue()));
						data.setQuality(build.getQualitiesList().get(i)
								.shortValue());
						data.setValue(build.getStatesList().get(i));
						datas[i] = data;
					}
				}
				return datas;
			} else {
				throw new Exception(ret.toString());
			}
		}
	}

	/**
	 * Requests summary figures of point id over a time range and returns one GoldenSummaryData.
	 * Only id must be positive; a null beginTime or endTime is sent as 0.
	 */
	@Override
	public GoldenSummaryData getSummary(int id, Date beginTime, Date endTime)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		if (id <= 0)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SUMMARY,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int datetime1 = 0;
		short ms1 = 0;
		int datetime2 = 0;
		short ms2 = 0;
		if (beginTime != null) {
			datetime1 = DateUtil.getSecond(beginTime);
			ms1 = DateUtil.getMilSecond(beginTime);
		}
		if (endTime != null) {
			datetime2 = DateUtil.getSecond(endTime);
			ms2 = DateUtil.getMilSecond(endTime);
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgSummaryFields(id, datetime1, ms1,
					datetime2, ms2);
			goldenServer.getConnection().sendPacket(fields, false);
			// The reply template is seeded with the request times and with zero figures. After
			// receivePacket only the status and the FIELD_NEXT body of this list are read, so the
			// seed values never reach the result.
			fields = msgSummaryRespFields(0, datetime1, ms1, datetime2, ms2,
					0.0, 0.0, 0.0, 0.0, 0.0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_summary_resp.Builder build = DatagramHistorian.datagram_summary_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				GoldenSummaryData data = new GoldenSummaryData();
				// maxValueTime is filled from the reply's end time fields and minValueTime from
				// its begin time fields. The total comes from the protobuf accessor spelled
				// getTotolValue.
				data.setMaxValueTime(DateUtil.getDate(
						build.getEndDatetime(),
						(short) build.getEndMillisecond()));
				data.setMinValueTime(DateUtil.getDate(
						build.getBeginDatetime(),
						(short) build.getBeginMillisecond()));
				data.setMaxValue(build.getMaxValue());
				data.setMinValue(build.getMinValue());
				data.setTotalValue(build.getTotolValue());
				data.setCalcAvg(build.getCalcAvg());
				data.setPowerAvg(build.getPowerAvg());
				return data;
			} else {
				throw new Exception(ret.toString());
			}
		}
	}

	/**
	 * Requests summaries of point id in steps of interval over a time range. It returns one
	 * GoldenSummaryData per entry the reply counts. id, count and interval must be positive, and
	 * either date may be null, in which case it is sent as 0.
	 */
	@Override
	public GoldenSummaryData[] getSummaryInBatches(int id, int count,
			long interval, Date dateStart, Date dateEnd)
			throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, ParseException, Exception {
		if (id <= 0 || count <= 0 || interval <= 0)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_SUMMARY_IN_BATCHES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int datetime1 = 0;
		short ms1 = 0;
		int datetime2 = 0;
		short ms2 = 0;
		if (dateStart != null) {
			datetime1 = DateUtil.getSecond(dateStart);
			ms1 = DateUtil.getMilSecond(dateStart);
		}
		if (dateEnd != null) {
			datetime2 = DateUtil.getSecond(dateEnd);
			ms2 = DateUtil.getMilSecond(dateEnd);
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgSummaryInBatchField(id, count,
					interval, datetime1, ms1, datetime2, ms2);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgSummaryInBatchRespFields(0, count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				// The reply count replaces the requested count before the array is built. Each
				// entry reads index i of the parallel begin, end, max, min, total and average
				// fields, with the same end-to-max and begin-to-min time mapping as getSummary.
				count = this.getCount(fields);
				DatagramHistorian.datagram_summary_in_batches_resp.Builder build = DatagramHistorian.datagram_summary_in_batches_resp
						.newBuilder();
				byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				GoldenSummaryData[] goldenSummaryDatas = new GoldenSummaryData[count];
				GoldenSummaryData goldenSummaryData = null;
				for (int i = 0; i < count; i++) {
					goldenSummaryData = new GoldenSummaryData();
					goldenSummaryData.setMaxValueTime(DateUtil.getDate(
							build.getEndDatetimes(i),
							(short) build.getEndMilliseconds(i)));
					goldenSummaryData.setMinValueTime(DateUtil.getDate(
							build.getBeginDatetimes(i),
							(short) build.getBeginMilliseconds(i)));
					goldenSummaryData.setMaxValue(build.getMaxValues(i));
					goldenSummaryData.setMinValue(build.getMinValues(i));
					goldenSummaryData.setTotalValue(build.getTotalValues(i));
					goldenSummaryData.setCalcAvg(build.getCalcAvgs(i));
					goldenSummaryData.setPowerAvg(build.getPowerAvgs(i));
					goldenSummaryDatas[i] = goldenSummaryData;
				}
				return goldenSummaryDatas;
			} else {
				throw new Exception(ret.toString());
			}
		}
	}



	/**
	 * Requests plot values of point id over a time range with a given interval and returns at most
	 * count entries. id, interval and count must be positive and dateStart must not be null; a
	 * null dateEnd is sent as 0.
	 */
	@Override
	/**
	 * 获取指定点位的历史数据
	 */
	public RtdbData[] getPlotValues(int id, RtdbType goldenType, int interval, int count, Date dateStart, Date dateEnd)
			throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
			ParseException, Exception {
		if (id <= 0 || interval <= 0 || count <= 0 || dateStart == null ) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_PLOT_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		int datetime1 = DateUtil.getSecond(dateStart);
		short ms1 = DateUtil.getMilSecond(dateStart);
		int datetime2 = 0;
		short ms2 = 0;
		if (dateEnd != null) {
			datetime2 = DateUtil.getSecond(dateEnd);
			ms2 = DateUtil.getMilSecond(dateEnd);
		}
		synchronized (goldenServer.getConnection()) {

			// count rides in the request header, where the builder's parameter is named maxCount.
			// interval goes into the protobuf body as an int.
			List<GoldenField> fields = msgGetPlotValuesFields(id, interval, count, datetime1, ms1, datetime2, ms2);
			goldenServer.getConnection().sendPacket(fields, false);

			fields = msgGetPlotValuesRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if(!ret.equals(GoldenError.GoE_OK)){
				throw new Exception(ret.toString());
			}
			// The result length is the smaller of the requested count and the reply count. Asking
			// for 1000 when the reply counts 240 gives 240 entries; a reply count of 5000 for a
			// request of 1000 still gives 1000.
			int tempCount = getCount(fields);
			if (tempCount < count) {
				count = tempCount;
			}
			
			DatagramHistorian.datagram_get_plot_values_resp.Builder build = DatagramHistorian.datagram_get_plot_values_resp.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			RtdbData[] goldenDatas = new RtdbData[count];

			GoldenNumType goldenNumType = getNumberType(goldenType);
			RtdbData goldenData = null;
			if (goldenNumType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
							build.getMillisecondsList().get(i).shortValue()));
					goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenData.setValue(build.getValuesList().get(i));
					goldenDatas[i] = goldenData;
				}
			} else if (goldenNumType == GoldenNumType.LongNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
							build.getMillisecondsList().get(i).shortValue()));
					goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenData.setValue(build.getStatesList().get(i));
					goldenDatas[i] = goldenData;
				}
			}
			return goldenDatas;
		}

	}

	/**
	 * Reads one value per element of goldenDatas, each for that element's id and date under
	 * goldenMode. It writes a new RtdbData into each array slot of the caller's array and returns
	 * how many elements came back with error code 0. goldenDatas, goldenMode and every element
	 * must be non-null; no other argument is checked.
	 */
	@Override
	public int getCrossSectionValues(RtdbData[] goldenDatas, HisMode goldenMode, RtdbType goldenType)
			throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
			Exception {
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_CROSS_SECTION_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int count = goldenDatas.length;
		int[] ids = new int[count];
		Date[] datetimes = new Date[count];

		for (int i = 0; i < count; i++) {

			ids[i] = goldenDatas[i].getId();
			datetimes[i] = goldenDatas[i].getDate();
		}
		// The per-element dates are converted to parallel second and millisecond arrays outside
		// the lock, in the same order as ids.
		int[] dateVal = DateUtil.getSecond(datetimes);
		short[] msVal = DateUtil.getMilSecond(datetimes);
		int mode = goldenMode.getNum();

		synchronized (goldenServer.getConnection()) {
			// 二次组帧
			List<GoldenField> fields = msgGetCrossSectionValuesFields(mode, count, ids, dateVal, msVal);
			goldenServer.getConnection().sendPacket(fields, false);
			// 二次组帧后
			fields = msgGetCrossSectionValuesRespFields(0, 0, dateVal, msVal);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			
			if(!ret.equals(GoldenError.GoE_OK))
				throw new Exception(ret.toString());
			
			DatagramHistorian.datagram_get_cross_section_values_resp.Builder build = DatagramHistorian.datagram_get_cross_section_values_resp.newBuilder();

			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			RtdbData goldenData = null;
			// When the type is neither DoubleNumber nor LongNumber, neither loop runs. The
			// caller's array then stays as it was, and 0 is returned.
			GoldenNumType numType = getNumberType(goldenType);
			// Each element whose error code is 0 counts as a success. With three elements and
			// error codes 0, nonzero and 0 the method returns 2, and all three slots are still
			// replaced.
			int successCount = 0;
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setId(ids[i]);
					goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
							build.getMillisecondsList().get(i).shortValue()));
					goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenData.setValue(build.getValuesList().get(i));
					// The error code is stored on every element whatever its value, so the caller
					// can tell from the array which points failed.
					goldenData.setError(build.getErrorsList().get(i));
					if (build.getErrors(i) == 0) {
						successCount++;
					}
					goldenDatas[i] = goldenData;
				}
			} else if (numType == GoldenNumType.LongNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setId(ids[i]);
					goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
							build.getMillisecondsList().get(i).shortValue()));
					goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenData.setValue(build.getStatesList().get(i));
					goldenData.setError(build.getErrorsList().get(i));
					if (build.getErrors(i) == 0) {
						successCount++;
					}
					goldenDatas[i] = goldenData;
				}
			}
			return successCount;
		}
	}

	/**
	 * Reads archived values of point id in a time range, filtered by the string filter, and
	 * returns one RtdbData per entry the reply counts. filter must be non-empty and at most 2035
	 * characters long. A null filter throws NullPointerException from isEmpty, not
	 * InvalidParameterException. Both dates may be null, and each null one is sent as 0.
	 */
	@Override
	public RtdbData[] getArchivedValuesFilt(int id, RtdbType goldenType, String filter, int count, Date dateStart,
			Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id == 0 || count == 0 || filter.isEmpty() || filter.length() > 2035) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_VALUES_FILT,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			int beginDate = 0;
			int endDate = 0;
			short beginMs = 0;
			short endMs = 0;
			if (dateStart != null) {
				beginDate = DateUtil.getSecond(dateStart);
				beginMs = DateUtil.getMilSecond(dateStart);
			}
			if (dateEnd != null) {
				endDate = DateUtil.getSecond(dateEnd);
				endMs = DateUtil.getMilSecond(dateEnd);
			}
			// The filter goes into the body as its UTF-8 bytes. The byte length on the wire can
			// therefore exceed the character count checked above whenever the filter holds
			// characters outside ASCII.
			List<GoldenField> fields = msgGetArchivedValuesFiltField(count, filter, id, beginDate, beginMs, endDate,
					endMs);

			goldenServer.getConnection().sendPacket(fields, false);

			fields = msgGetArchivedValuesRespFiltField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			// The failure message here is getErrmsg() of the status rather than toString().
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			count = getCount(fields);
			RtdbData[] goldenDatas = new RtdbData[count];

			DatagramHistorian.datagram_get_archived_values_filt_resp.Builder build = DatagramHistorian.datagram_get_archived_values_filt_resp.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			for (int i = 0; i < count; i++) {

				RtdbData goldenData = new RtdbData();
				goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
						build.getMillisecondsList().get(i).shortValue()));
				// Entries of a type other than DoubleNumber or LongNumber still get a date and a
				// quality, but no value.
				GoldenNumType numType = getNumberType(goldenType);
				if (numType == GoldenNumType.DoubleNumber) {
					goldenData.setValue(build.getValuesList().get(i));
				} else if (numType == GoldenNumType.LongNumber) {
					goldenData.setValue(build.getStatesList().get(i));
				}
				goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
				goldenDatas[i] = goldenData;
			}
			return goldenDatas;
		}
	}

	/**
	 * Filtered form of getSummary. It applies the same filter rules as getArchivedValuesFilt,
	 * sends each null date as 0, and maps the reply fields the same way, with maxValueTime from
	 * the end fields and minValueTime from the begin fields.
	 */
	@Override
	public GoldenSummaryData getSummaryFilt(int id, String filter, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id == 0 || filter.isEmpty() || filter.length() > 2035) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SUMMARY_FILT,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			int beginDate = 0;
			int endDate = 0;
			short beginMs = 0;
			short endMs = 0;
			if (dateStart != null) {
				beginDate = DateUtil.getSecond(dateStart);
				beginMs = DateUtil.getMilSecond(dateStart);
			}
			if (dateEnd != null) {
				endDate = DateUtil.getSecond(dateEnd);
				endMs = DateUtil.getMilSecond(dateEnd);
			}
			List<GoldenField> fields = msgGetSummaryFiltField(id, filter, beginDate, beginMs, endDate, endMs);

			goldenServer.getConnection().sendPacket(fields, false);

			fields = msgGetSummaryFiltRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_summary_filt_resp.Builder build = DatagramHistorian.datagram_summary_filt_resp.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			GoldenSummaryData goldenSummaryData = new GoldenSummaryData();
			goldenSummaryData.setMaxValueTime(DateUtil.getDate(build.getEndDatetime(),
					(short) build.getEndMillisecond()));
			goldenSummaryData
					.setMinValueTime(DateUtil.getDate(build.getBeginDatetime(), (short) build.getBeginMillisecond()));
			goldenSummaryData.setMaxValue(build.getMaxValue());
			goldenSummaryData.setMinValue(build.getMinValue());
			goldenSummaryData.setTotalValue(build.getTotolValue());
			goldenSummaryData.setCalcAvg(build.getCalcAvg());
			goldenSummaryData.setPowerAvg(build.getPowerAvg());

			return goldenSummaryData;
		}
	}

	/**
	 * Filtered batch summaries of point id over a range in steps of interval. id, count and
	 * interval must not be 0, and the filter follows the same rules as getArchivedValuesFilt. The
	 * result has one entry per record the reply counts.
	 */
	@Override
	public GoldenSummaryData[] getSummaryFiltInBatches(int id, String filter, int count, long interval, Date dateStart,
			Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		if (id == 0 || count == 0 || interval == 0 || filter.isEmpty() || filter.length() > 2035) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SUMMARY_FILT_IN_BATCHES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		int beginDate = 0;
		int endDate = 0;
		short beginMs = 0;
		short endMs = 0;

		if (dateStart != null) {
			beginDate = DateUtil.getSecond(dateStart);
			beginMs = DateUtil.getMilSecond(dateStart);
		}
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}
		synchronized (goldenServer.getConnection()) {
			// msgGetSummaryFiltInBatchesField takes both seconds first and both milliseconds
			// after. The other range builders take begin second, begin millisecond, end second and
			// end millisecond, so this call passes the values in this builder's own order.
			List<GoldenField> fields = msgGetSummaryFiltInBatchesField(id, filter, count, interval, beginDate, endDate,
					beginMs, endMs);
			goldenServer.getConnection().sendPacket(fields, false);

			fields = msgGetSummaryFiltInBatchesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			DatagramHistorian.datagram_summary_filt_in_batches_resp.Builder build = DatagramHistorian.datagram_summary_filt_in_batches_resp.newBuilder();

			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			count = getCount(fields);

			GoldenSummaryData[] goldenSummaryDatas = new GoldenSummaryData[count];
			GoldenSummaryData goldenSummaryData = null;
			for (int i = 0; i < count; i++) {
				goldenSummaryData = new GoldenSummaryData();
				// Only the second part of each time is read; the millisecond part of both times is
				// fixed to 0.
				goldenSummaryData.setMaxValueTime(DateUtil.getDate(build.getEndDatetimes(i), (short) 0));
				goldenSummaryData.setMinValueTime(DateUtil.getDate(build.getBeginDatetimes(i), (short) 0));
				goldenSummaryData.setMaxValue(build.getMaxValues(i));
				goldenSummaryData.setMinValue(build.getMinValues(i));
				goldenSummaryData.setTotalValue(build.getTotalValues(i));
				goldenSummaryData.setCalcAvg(build.getCalcAvgs(i));
				goldenSummaryData.setPowerAvg(build.getPowerAvgs(i));
				goldenSummaryDatas[i] = goldenSummaryData;
			}
			return goldenSummaryDatas;
		}
	}

	/**
	 * Overwrites the value of point id at goldenData's date with goldenData's value and quality,
	 * and returns 1 on GoE_OK. Every type that getNumberType does not map to DoubleNumber takes
	 * the else branch. Its value must then be a Long, or the cast throws ClassCastException before
	 * anything is sent.
	 */
	@Override
	public int updateValue(int id, RtdbType goldenType, RtdbData goldenData) throws ParseException,
			InvalidParameterException, NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (id == 0 || goldenType == null || goldenData == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_VALUE,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		int datetime = DateUtil.getSecond(goldenData.getDate());
		short ms = DateUtil.getMilSecond(goldenData.getDate());
		double value = 0;
		long state = 0;
		GoldenNumType goldenNumType = getNumberType(goldenType);
		if (goldenNumType == GoldenNumType.DoubleNumber) {
			value = (Double) goldenData.getValue();
		} else {
			state = (Long) goldenData.getValue();
		}
		short quality = goldenData.getQuality().getNum();

		synchronized (goldenServer.getConnection()) {
			// The request is assembled inline rather than by a helper. It uses getMsgHeader, which
			// unlike getMsgHeader2 is given no body length.
			List<GoldenField> fields = new ArrayList<>();
			DatagramHistorian.datagram_update_value.Builder builder = DatagramHistorian.datagram_update_value.newBuilder();
			builder.setId(id);
			builder.setDatetime(datetime);
			builder.setQuality(quality);
			builder.setMillisecond(ms);
			builder.setState(state);
			builder.setValue(value);
			byte[] bs = builder.build().toByteArray();
			fields.addAll(getMsgHeader(GoldenMsgID.MSG_UPDATE_VALUE, 0, 0, 0, 1));
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);

			fields = new ArrayList<>();
			// The reply template is the common one from msgCommonRespFields, and only its status
			// is read.
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_UPDATE_VALUE, 0, 0));
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			return 1;
		}
	}

	/**
	 * Overwrites the coordinate pair of point id at goldenCoorData's date with its x, y and
	 * quality, and returns 1 on GoE_OK. The id comes from the argument, not from goldenCoorData.
	 * The quality must be set, or getNum() throws NullPointerException inside the lock.
	 */
	@Override
	public int updateCoorValue(int id, GoldenCoorData goldenCoorData) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {
		if (id == 0 || goldenCoorData == null) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_COOR_VALUE,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<>();
			Date date = goldenCoorData.getDate();

			DatagramHistorian.datagram_update_coor_value.Builder builder = DatagramHistorian.datagram_update_coor_value.newBuilder();
			builder.setId(id);
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));
			builder.setQuality(goldenCoorData.getQuality().getNum());
			builder.setXValue(goldenCoorData.getX());
			builder.setYValue(goldenCoorData.getY());
			byte[] bs = builder.build().toByteArray();

			// Built with getMsgHeader, the header variant without a body-length argument, as in
			// updateValue.
			fields.addAll(getMsgHeader(GoldenMsgID.MSG_UPDATE_COOR_VALUE, 0, 0, 0, 1));
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);

			fields = new ArrayList<>();
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_UPDATE_COOR_VALUE, 0, 0));
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			return 1;
		}
	}


	
	
	/**
	 * 功能说明：本函数根据测点ID和时间点删除一个备份点 输入参数 ： 1 测点ID 2 时间点 返回参数：
	 * 成功返回1，出错抛出异常
	 */
	@Override
	public int removeValue(int id, Date date)
			throws UnexpectedMethodException, Exception {
		// A zero id or a null date is refused before authority is checked. The return after the
		// lock is reached only when no exception has left the block, so 1 always means the server
		// answered GoE_OK.
		if (id == 0 || date == null) {
			throw new InvalidParameterException();
		}
		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		
		synchronized (goldenServer.getConnection()) {
			
			List<GoldenField> fields = new ArrayList<GoldenField>();
			
			DatagramHistorian.datagram_remove_value.Builder builder = DatagramHistorian.datagram_remove_value
					.newBuilder();

			builder.setId(id);
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));
			// The body is serialized first because getMsgHeader2 needs its length. removeValues
			// below uses getMsgHeader instead, which takes no length.
			byte[] bt = builder.build().toByteArray();

			//消息头
			fields.addAll(getMsgHeader2(GoldenMsgID.MSG_REMOVE_VALUE,0, 0, 0, 1, bt.length));
			// 消息体
			msgAddBytes(fields, bt, "len", "buf_data");
			fields.add(getMsgTail());
			
			goldenServer.getConnection().sendPacket(fields, false);
			
			
			//接收返回数据
			fields = new ArrayList<GoldenField>();
			//消息头
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_REMOVE_VALUE,0, 0));
			goldenServer.getConnection().receivePacket(fields, true);


			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
		}
		// 返回操作成功
		return 1;
	}

	/**
	 * 功能说明：本函数删除在一特定时间范围内的一个测点的所有点。 输入参数：
	 * 1 测点ID。 2 开始时间。 3 结束时间： 返回参数：
	 * 成功返回1，出错抛出异常
	 */
	@Override
	public int removeValues(int id, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// Only id 0 is refused. Each null date is sent as the pair 0, 0, so a call with both dates
		// null sends an all-zero range and leaves its meaning to the server. 1 is returned once
		// the status is GoE_OK.
		if (id == 0) {

			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		int beginDate = 0;
		int endDate = 0;
		short beginMs = 0;
		short endMs = 0;
		if (dateStart != null) {
			beginDate = DateUtil.getSecond(dateStart);
			beginMs = DateUtil.getMilSecond(dateStart);
		}
		if (dateEnd != null) {
			endDate = DateUtil.getSecond(dateEnd);
			endMs = DateUtil.getMilSecond(dateEnd);
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_remove_values.Builder builder = DatagramHistorian.datagram_remove_values
					.newBuilder();

			builder.setId(id);
			builder.setBeginDatetime(beginDate);
			builder.setBeginMillisecond(beginMs);
			builder.setEndDatetime(endDate);
			builder.setEndMillisecond(endMs);
			byte[] bs = builder.build().toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(GoldenMsgID.MSG_REMOVE_VALUES,0, 0, 0, 1));
			// 消息体
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);
			
			// 接收数据
			fields = new ArrayList<GoldenField>();
			// 消息头
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_REMOVE_VALUES,0, 0));
			goldenServer.getConnection().receivePacket(fields, true);


			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
		}
		return 1;
	}

	

	/**
	 * 功能说明：本函数往历史库里发送一个矩形数据点。 输入参数：
	 * ID测点ID。 Date日期时间点。
	 * X坐标。 Y坐标。 quality质量戳。
	 * 返回参数： 成功返回1，出错抛出异常
	 */
	@Override
	public int putSingleCoorValue(GoldenCoorData goldenCoorData)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_COOR_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		
		// Writes one coordinate pair taken wholly from goldenCoorData, including its id, and
		// returns 1 on GoE_OK. No argument is checked, so a null goldenCoorData throws
		// NullPointerException here after the authority check has already run. This request's
		// header gets 1 as its second argument, where most requests pass 0.
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			DatagramHistorian.datagram_put_single_coor_value.Builder builder = DatagramHistorian.datagram_put_single_coor_value
					.newBuilder();

			builder.setId(goldenCoorData.getId());

			Date date = goldenCoorData.getDate();
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));

			builder.setQuality(goldenCoorData.getQuality().getNum());
			builder.setXValue(goldenCoorData.getX());
			builder.setYValue(goldenCoorData.getY());

			byte[] bs = builder.build().toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(
					GoldenMsgID.MSG_PUT_SINGLE_COOR_VALUE,1, 0, 0, 1));
			// 消息体
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);
			

			// 接收数据
			fields = new ArrayList<GoldenField>();
			// 消息头
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_PUT_SINGLE_COOR_VALUE,0, 0));
			goldenServer.getConnection().receivePacket(fields, true);
			
			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
		}
		// 返回操作成功
		return 1;
	}

	
	/**
	 * 功能说明：本函数往历史库里发送一个blob数据点
	 * 输入参数： 
	 * goldenBlobData blob数据点
	 * 返回参数：成功返回1，出错抛出异常
	 */
	@Override
	public int putSingleBlobValue(GoldenBlobData goldenBlobData)
			throws ParseException, InvalidParameterException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_BLOB_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		// The blob must not be null, since ByteString.copyFrom throws NullPointerException on
		// null. The body's len field is blob.length, while the header's fourth argument is
		// goldenBlobData.getLen(). Both come from the same object.
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_put_single_blob_value.Builder builder = DatagramHistorian.datagram_put_single_blob_value
					.newBuilder();

			builder.setId(goldenBlobData.getId());

			Date date = goldenBlobData.getDatetime();
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));

			byte[] blob = goldenBlobData.getBlob();
			builder.setBlob(ByteString.copyFrom(blob));

			builder.setLen(blob.length);
			builder.setQuality(goldenBlobData.getQuality().getNum());

			byte[] bs = builder.build().toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(
					GoldenMsgID.MSG_PUT_SINGLE_BLOB_VALUE,1, 0,
					goldenBlobData.getLen(), 1));
			// 消息体
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);

			// 接收数据
			fields = new ArrayList<GoldenField>();
			// 消息头
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_PUT_SINGLE_BLOB_VALUE,0, 0));
			goldenServer.getConnection().receivePacket(fields, true);
			
			
			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
		}
		// 返回操作成功
		return 1;
	}


	/**
	 * 功能说明：本函数可以效率较高的往历史库里发送数据点，该函数如果出现错误，可能是一个数据点类型和发送的
	 * 类型不符合，如数字型测点不能放到字符型函数中。 输入参数 ： goldenDatas数据点数组
	 * 返回参数：成功返回操作的备份点数量，每个点的错误编号写回对应数据点，出错抛出异常
	 * 
	 * @param goldenDatas
	 */
	@Override
	public int putArchivedValues(RtdbData[] goldenDatas)
			throws UnknownHostException, IOException,
			DataTypeNotMatchException, InvalidParameterException,
			NoAuthorityException, ParseException, UnknownHostException,
			IOException, DataTypeNotMatchException, 
			EncodePacketErrorException, Exception {
		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_ARCHIVED_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		// Writes one value per element of goldenDatas in a single request, copies each point's
		// error code from the reply into the matching element, and returns the reply count.
		// goldenDatas must not be null, and each element needs an id, date, type, value and
		// quality.
		int count = goldenDatas.length;

		synchronized (goldenServer.getConnection()) {
			int[] ids = new int[count];
			int[] datetimes = new int[count];
			short[] ms = new short[count];
			double[] values = new double[count];
			long[] states = new long[count];
			short[] qualities = new short[count];
			GoldenNumType numType = null;

			for (int i = 0; i < count; i++) {
				ids[i] = goldenDatas[i].getId();
				datetimes[i] = DateUtil.getSecond(goldenDatas[i].getDate());
				ms[i] = DateUtil.getMilSecond(goldenDatas[i].getDate());

				// The type is looked up per element, so one batch may mix double and long points.
				// Each element fills either values[i] or states[i] and leaves the other slot at 0.
				numType = getNumberType(goldenDatas[i].getGoldenType());
				// Values are converted through their text, so any object whose toString parses
				// works. An Integer 7 becomes 7.0 for a double point, while a Double 7.0 for a
				// long point makes Long.parseLong throw NumberFormatException on the text 7.0.
				if (numType == GoldenNumType.DoubleNumber) {
					// 为浮点型
					values[i] = Double.parseDouble(goldenDatas[i].getValue()
							.toString());
				} else if (numType == GoldenNumType.LongNumber) {
					// 为离散型
					states[i] = Long.parseLong(goldenDatas[i].getValue()
							.toString());
				}

				qualities[i] = goldenDatas[i].getQuality().getNum();
			}

			
			// Every array holds count entries, so the request carries all of them, including the
			// zero slots of whichever kind an element did not use.
			List<GoldenField> fields = msgPutArchivedValuesFields(count, ids, datetimes, ms, values, states, qualities);
			goldenServer.getConnection().sendPacket(fields, false);

			// 接收返回数据
			fields = msgPutArchivedValuesRespFields(count);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			// 返回给数组set值
			count = getCount(fields);
			// The reply count drives the write-back loop, so it must not exceed
			// goldenDatas.length. Element i of the input receives error i of the reply body.
			DatagramHistorian.datagram_put_archived_values_resp.Builder build = 
					DatagramHistorian.datagram_put_archived_values_resp.newBuilder();
			
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			for (int i = 0; i < count; i++) {
				goldenDatas[i].setError(build.getErrors(i));
			}
			return count;
		}
	}

	/**
	 * 功能说明：本函数可以效率较高的往历史库里发送数据点，该函数如果出现错
	 * 误，可能是一个数据点类型和发送的 类型不符合，如数字型测点不能放到字符型函数中。 输入参数 ：
	 * goldenCoordatas数据点组合数组 返回参数：
	 * 成功返回操作的备份点数量，每个点的错误编号写回对应数据点，出错抛出异常
	 * 
	 * @param goldenCoordatas
	 */
	@Override
	public int putArchivedCoorValues(GoldenCoorData[] goldenCoordatas)
			throws ParseException, InvalidParameterException,
			NoAuthorityException, IOException,EncodePacketErrorException,Exception {
		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_ARCHIVED_COOR_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		// Writes many coordinate pairs in one request, writes each point's error code back into
		// goldenCoordatas and returns the reply count. The protobuf body is built inline, and the
		// header receives count in both its fourth and fifth arguments.
		int count = goldenCoordatas.length;

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_put_archived_coor_values.Builder builder = 
					DatagramHistorian.datagram_put_archived_coor_values.newBuilder();
			for (int i = 0; i < count; i++) {
				builder.addIds(goldenCoordatas[i].getId());
				builder.addDatetimes(DateUtil.getSecond(goldenCoordatas[i]
						.getDate()));
				builder.addMilliseconds(DateUtil.getMilSecond(goldenCoordatas[i]
						.getDate()));
				builder.addXValues(goldenCoordatas[i].getX());
				builder.addYValues(goldenCoordatas[i].getY());
				builder.addQualities(goldenCoordatas[i].getQuality().getNum());
			}
			byte[] bs = builder.build().toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(
					GoldenMsgID.MSG_PUT_ARCHIVED_COOR_VALUES,1, 0, count, count));
			// 消息体
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);
			

			// errors is registered in the reply template under the name "errors" through
			// msgAddIntArray and read back after receivePacket. The codes set on the inputs are
			// therefore whatever receivePacket stores into this array; entries it leaves alone
			// stay 0.
			int[] errors = new int[count];

			// 接收数据
			fields = new ArrayList<GoldenField>();
			// 消息头
			fields.addAll(getMsgHeader(GoldenMsgID.MSG_PUT_ARCHIVED_COOR_VALUES,0, 0, 0, 0));

			msgAddIntArray(fields, errors, "errors");

			fields.add(getMsgTail());
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			// As in putArchivedValues, the reply count drives the loop and must not exceed the
			// input length.
			count = getCount(fields);
			for (int i = 0; i < count; i++) {
					goldenCoordatas[i].setError(errors[i]);
			}
		}

		return count;
	}

	

	/**
	 * 功能说明：本函数清空历史库的数据缓冲 输入参数：ID测点ID。
	 * 返回参数：成功返回操作的备份点数量，出错抛出异常
	 */
	@Override
	public int flushArchivedValues(int id) throws InvalidParameterException,
			NoAuthorityException, IOException, EncodePacketErrorException , Exception {

		// Sends MSG_FLUSH_ARCHIVED_VALUES for point id and returns the count read from the reply.
		// Only id 0 is refused. Both the request and the reply template carry 1 in the header's
		// fourth argument.
		if (id == 0) {
			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_FLUSH_ARCHIVED_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgFlushArchivedValuesField(id);
			goldenServer.getConnection().sendPacket(fields, false);
			
			// 接收数据
			fields = msgFlushArchivedValuesRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			
			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			return getCount(fields);
		}

	}

	/**
	 * 功能说明：本函数读某个blob测点的值到缓冲区里 输入参数：id测点ID。 count获取的点数总数
	 * dateStart开始日期时间点。 dateEnd结束日期时间点。
	 * 返回参数：成功返回测点数，出错抛出异常
	 */
	@Override
	public int getArchivedBlobValues(int id, int count, Date dateStart,
			Date dateEnd, byte[][] blobs, Date[] dateTimes, short[] lens,
			short[] qualities) throws  InvalidParameterException,
			NoAuthorityException, ParseException,Exception {

		// Reads archived blobs of point id in a time range into the caller's four arrays and
		// returns how many entries the reply body holds. Once id and count pass, both dates must
		// be non-null because getTime() is called on them; dateStart may equal dateEnd but not
		// come after it. blobs, dateTimes, lens and qualities must each be at least as long as the
		// reply's datetimes list.
		if (id <= 0 || count <= 0 || dateStart.getTime() > dateEnd.getTime()) {
			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_BLOB_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		synchronized (goldenServer.getConnection()) {

			// The connection's maximum blob length is sent once per element of lens, so the length
			// of lens decides how many length entries the request carries. For example, four slots
			// with a maximum of 1024 send 1024 four times. lens is overwritten afterwards with the
			// lengths from the reply.
			int singleBlobCount = goldenServer.getConnection().getMaxBlobLen();

			int beginDate = DateUtil.getSecond(dateStart);
			short beginMs = DateUtil.getMilSecond(dateStart);

			int endDate = DateUtil.getSecond(dateEnd);
			short endMs = DateUtil.getMilSecond(dateEnd);
			
			List<GoldenField> fields = 
				msgGetArchivedBlobValuesField(id, count, beginDate, beginMs, endDate, endMs, 
						lens, singleBlobCount);
			
			goldenServer.getConnection().sendPacket(fields, false);
			
			// 接收数据
			fields = msgGetArchivedBlobValuesRespField();
			goldenServer.getConnection().receivePacket(fields, true);
	
			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			
			byte[] buf = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			DatagramHistorian.datagram_get_archived_blob_values_resp.Builder respBuilder = 
					DatagramHistorian.datagram_get_archived_blob_values_resp.newBuilder();
			respBuilder.mergeFrom(buf, 4, buf.length - 8);

			// 接收返回数据
			List<Integer> respDateTimes = respBuilder.getDatetimesList();
			List<Integer> respMs = respBuilder.getMillisecondsList();
			List<ByteString> blobsList = respBuilder.getBlobsList();
			List<Integer> qualityList = respBuilder.getQualitiesList();
			List<Integer> lenList = respBuilder.getBlobLensList();

			
			// The count returned is the size of the datetimes list in the reply body, not
			// getCount(fields) as most other readers use.
			count = respBuilder.getDatetimesCount();
			for (int i = 0; i < count; i++) {
				dateTimes[i] = DateUtil.getDate(
						respDateTimes.get(i).intValue(), respMs.get(i).shortValue());
				blobs[i] = blobsList.get(i).toByteArray();
				qualities[i] = qualityList.get(i).shortValue();
				lens[i] = lenList.get(i).shortValue();
			}
		}
		
		return count;
	}

	/**
	 * 功能说明：本函数可以效率较高的往历史库里发送Blob数据点。
	 * 输入参数 ： count数据点数量
	 * ids测点ID数组 datetimes日期时间点数组 blobs测点blob值数组
	 * qualities质量戳数组 返回参数： count成功返回操作的备份点数量 errors每个点的错误编号，注意调用时应该开辟与点数count相等的数组
	 * 返回值：成功返回操作的备份点数量，出错抛出异常
	 */
	@Override
	public int putArchivedBlobValues(int count, int[] ids, Date[] datetimes, byte[][] blobs, 
			short[] qualities, int[] errors) throws Exception {

		// Writes count blob values in one request, copies the reply's per-point error codes into
		// errors, and returns the reply count. Null arrays are refused, but lengths are not
		// checked. Every array must therefore hold at least count entries, and a null blob within
		// the first count throws NullPointerException in the loop below.
		if (count <= 0 || ids == null
				|| datetimes == null || blobs == null || qualities == null
				|| errors == null) {
			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_ARCHIVED_BLOB_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		int totalCount = 0;
		// 预处理
		for (int i = 0; i < count; i++) {
			totalCount += (short) blobs[i].length;
		}

		int[] datetimesVal = DateUtil.getSecond(datetimes);
		short[] msVal = DateUtil.getMilSecond(datetimes);

		synchronized (goldenServer.getConnection()) {
			// The whole of datetimes is converted, not only its first count entries.
			// msgPutArchivedBlobValuesFields also sends every entry of ids, times, blobs and
			// qualities, whatever count says.
			List<GoldenField> fields = msgPutArchivedBlobValuesFields(count, ids, datetimesVal, msVal, blobs, qualities);
			goldenServer.getConnection().sendPacket(fields, false);

			//接收返回数据
			fields = msgPutArchivedBlobValuesRespFields(count, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			// GoE_FALSE 也视为成功
			if (ret != GoldenError.GoE_OK && ret != GoldenError.GoE_FALSE)
			{
				throw new Exception(ret.getErrmsg());
			}

			count = getCount(fields);
			datagram_put_archived_blob_values_resp.Builder build = datagram_put_archived_blob_values_resp.newBuilder();
			byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			build.mergeFrom(bts, 4, bts.length - 8);
			// This loop runs over the errors list of the reply body, not over count, so errors
			// must be at least as long as that list.
			for (int i = 0; i < build.getErrorsCount(); i++) {
				errors[i] = build.getErrors(i);
			}

			return count;
		}
	}

	/**
	 * 功能说明：本函数根据时间来寻找测点数据的值
	 * 输入参数： id测点ID。 time时间。 GoldenHisMode 检索模式，请看HISTORYMODE定义 返回参数：
	 * 成功返回检索到的数据点，出错抛出异常
	 */
	@Override
	public GoldenDatetimeData getSingleDatetimeValue(int id, Date time,
			HisMode goldenHisMode) throws InvalidParameterException, NoAuthorityException, ParseException, 
			IOException, EncodePacketErrorException, Exception  {

		// Reads one datetime-typed value of point id chosen by mode and returns it as a
		// GoldenDatetimeData. Arguments are checked as in getSingleValue. The value is the reply's
		// state turned into a Date with new Date(long), which reads it as milliseconds since the
		// epoch.
		int mode = goldenHisMode.getNum();
		if (id <= 0 || time == null || mode < 0) {
			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SINGLE_DATETIME_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		synchronized (goldenServer.getConnection()) {
			// 发送数据
			List<GoldenField> sendMessage = msgGetSingleDatetimeValueFields(id, time, mode);
			goldenServer.getConnection().sendPacket(sendMessage, false);

			// 检查发送报文的返回码
			GoldenError ret = getRet(sendMessage);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			// 接受报文
			List<GoldenField> receiveMessage = msgGetSingleDatetimeValueRESPFields();
			// This receive passes false as its second argument, where the other readers pass true.
			goldenServer.getConnection().receivePacket(receiveMessage, false);

			// 获取报文信息
			ret = getRet(receiveMessage);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			DatagramHistorian.datagram_get_single_datetime_value_resp.Builder respBuilder = 
					DatagramHistorian.datagram_get_single_datetime_value_resp.newBuilder();

			byte[] buf = (byte[]) receiveMessage.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
			respBuilder.mergeFrom(buf, 4, buf.length - 8);

			GoldenDatetimeData goldenDatetimeData = new GoldenDatetimeData();
			goldenDatetimeData.setId(id);
			goldenDatetimeData.setDate(DateUtil.getDate(respBuilder
					.getDatetime(), (short)respBuilder.getMillisecond()));
			goldenDatetimeData.setValue(new Date(respBuilder.getState()));
			goldenDatetimeData.setQuality((short)respBuilder.getQuality());
			
			return goldenDatetimeData;
			
		}
	}



    /**
     * 写入单个时间－属性值数据
     */
    @Override
    public int putSingleDatetimeValue(GoldenDatetimeData goldenDatetimeData)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, IOException, EncodePacketErrorException, Exception {
        // Writes one datetime-typed value and returns 1 on GoE_OK. Only a null argument is
        // refused, and the id is not checked. Both the record time and the value Date are split
        // with DateUtil before the lock is taken.
        if (goldenDatetimeData == null) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        int id = goldenDatetimeData.getId();
        int datetimes = DateUtil.getSecond(goldenDatetimeData.getDate());
        short ms = DateUtil.getMilSecond(goldenDatetimeData.getDate());
        short state = DateUtil.getMilSecond(goldenDatetimeData.getValue());
        short quality = goldenDatetimeData.getQuality().getNum();

        long value = DateUtil.getSecond(goldenDatetimeData.getValue());

        synchronized (goldenServer.getConnection()) {
            List<GoldenField> sendMessage = this.msgPutSingleDatetimeValueFields(id, datetimes, ms, state, quality, value);
            goldenServer.getConnection().sendPacket(sendMessage, false);

            GoldenError ret = getRet(sendMessage);
            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            //响应报文
            List<GoldenField> fields = this.msgPutSingleDatetimeValueRespFilds();
            goldenServer.getConnection().receivePacket(fields, true);
            ret = getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.toString());
            }

        }
        return 1;
    }

    /**
     * 读取一段时间内的时间－属性值数据
     */
    @Override
    public GoldenDatetimeData[] getArchivedDatetimeValues(int id,
            Date starttime, Date endtime, int count)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, IOException, EncodePacketErrorException, Exception {
        // Reads datetime-typed archived values of point id between two required times and returns
        // one GoldenDatetimeData per entry the reply counts. count must not be 0 and is sent in
        // the request header. Each value is the reply's state converted with new Date(long).
        if (id <= 0 || starttime == null || endtime == null || count == 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_DATETIME_VALUES, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        synchronized (goldenServer.getConnection()) {
            int datetime1 = 0;   //开始时间
            int datetime2 = 0;   //结束时间
            short ms1 = 0;       //开始毫秒数
            short ms2 = 0;       //结束毫秒数

            datetime1 = DateUtil.getSecond(starttime);
            ms1 = DateUtil.getMilSecond(starttime);

            datetime2 = DateUtil.getSecond(endtime);
            ms2 = DateUtil.getMilSecond(endtime);

            List<GoldenField> fields = this.msgGetArchivedDatetimeValuesField(count, id, datetime1, ms1, datetime2, ms2);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = this.msgGetArchivedDatetimeValuesRespField();
            goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            //解析response
            DatagramHistorian.datagram_get_archived_datetime_values_resp.Builder receiveBuilder = DatagramHistorian.datagram_get_archived_datetime_values_resp.newBuilder();
            byte[] buf = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
            receiveBuilder.mergeFrom(buf, 4, buf.length - 8);

            List<Integer> msList = new ArrayList<Integer>();
            List<Integer> datetimesList = new ArrayList<Integer>();
            List<Double> valuesList = new ArrayList<Double>();
            List<Long> statesList = new ArrayList<Long>();
            List<Integer> qualitiesList = new ArrayList<Integer>();

            datetimesList = receiveBuilder.getDatetimesList();
            valuesList = receiveBuilder.getValuesList();
            statesList = receiveBuilder.getStatesList();
            qualitiesList = receiveBuilder.getQualitiesList();
            msList = receiveBuilder.getMillisecondsList();
            // The reply count sizes the result, so the datetimes, milliseconds, states and
            // qualities lists must each hold that many entries.
            count = getCount(fields);

            Date[] dates = new Date[count];

            GoldenDatetimeData[] goldenDatas = new GoldenDatetimeData[count];
            for (int i = 0; i < count; i++) {
                GoldenDatetimeData goldenDatetimeData = new GoldenDatetimeData();
                goldenDatetimeData.setId(id);
                goldenDatetimeData.setDate(DateUtil.getDate(datetimesList.get(i).intValue(), msList.get(i).shortValue()));
                goldenDatetimeData.setValue(new Date(statesList.get(i).longValue()));
                goldenDatetimeData.setQuality(qualitiesList.get(i).shortValue());

                goldenDatas[i] = goldenDatetimeData;
            }

            return goldenDatas;
        }
    }

    /**
     * 读取对象：按照模式HisMode读取一个任意模式的字节缓冲数据
     */
    @Override
    public GoldenNamedTypeData getSingleNamedTypeValue(int id, Date date,
            HisMode goldenHisMode, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {
        // Reads one named-type value of point id by mode and returns its bytes cut to the length
        // the reply counts. The mode must lie from HisMode.NEXT to HisMode.EXACT by number, and
        // len, which travels in the request header, must not be 0.
        int mode = goldenHisMode.getNum();
        if (id == 0 || date == null || mode < HisMode.NEXT.getNum() || mode > HisMode.EXACT.getNum() || date == null || len == 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SINGLE_NAMED_TYPE_VALUE, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }
        int datetimes = DateUtil.getSecond(date);
        short ms = DateUtil.getMilSecond(date);

        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = this.msgGetSingleNamedTypeValueField(id, mode, datetimes, ms, len);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = this.msgGetSingleNamedTypeValueRespField();
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            //响应报文
            DatagramHistorian.datagram_get_single_named_type_value_resp.Builder respBuilder = DatagramHistorian.datagram_get_single_named_type_value_resp.newBuilder();
            byte[] buf = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
            respBuilder.mergeFrom(buf, 4, buf.length - 8);

            // The reply count is narrowed to short and used as the number of bytes kept: a count
            // of 5 with an 8-byte object keeps the first 5 bytes. A count larger than the object
            // makes System.arraycopy throw IndexOutOfBoundsException, and a count above
            // Short.MAX_VALUE turns negative when narrowed, for example 40000 becomes -25536.
            short len_ret = (short) getCount(fields);
            GoldenNamedTypeData goldenNamedTypeData = new GoldenNamedTypeData(len_ret);

            byte[] blob_ret = new byte[len_ret];
            byte[] blob = respBuilder.getObjects().toByteArray();//获取缓冲区的二进制数据
            System.arraycopy(blob, 0, blob_ret, 0, len_ret);
            goldenNamedTypeData.setValue(blob_ret);
            goldenNamedTypeData.setId(id);
            goldenNamedTypeData.setDatetime(DateUtil.getDate(respBuilder.getDatetime(), (short) respBuilder.getMillisecond()));
            goldenNamedTypeData.setQuality((short) respBuilder.getQuality());

            return goldenNamedTypeData;
        }
    }

    /**
     * 读取对象：读取一个时间段内的所有对象记录
     */
    @Override
    public GoldenNamedTypeData[] getArchivedNamedTypeValues(int id,
            Date starttime, Date endtime, int count, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {
        // Reads named-type archived values of point id between two required times. It returns one
        // GoldenNamedTypeData per record, or null rather than an empty array when the reply counts
        // none. count and len must not be 0; len is sent in the body as the object length and
        // copied unchanged onto every result.
        if (id <= 0 || starttime == null || endtime == null || count == 0 || len == 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = this.msgGetArchivedNamedTypeValuesField(id, starttime, endtime, count, len);
            goldenServer.getConnection().sendPacket(fields, false);
            fields = this.msgGetArchivedNamedTypeValuesRespField(count);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            // The FIELD_CNT field of the response holds the number of records actually returned.
            int successCount = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
            if (successCount <= 0) {
                return null;
            }

            DatagramHistorian.datagram_get_archived_named_type_values_resp.Builder build = DatagramHistorian.datagram_get_archived_named_type_values_resp.newBuilder();
            byte[] bts = (byte[]) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
            build.mergeFrom(bts, 4, bts.length - 8);

            // Each record's bytes, quality and time are read from index i of parallel lists, which
            // must hold successCount entries each.
            GoldenNamedTypeData[] goldenNamedTypeDataCollection = new GoldenNamedTypeData[successCount];
            for (int i = 0; i < successCount; i++) {
                GoldenNamedTypeData data = new GoldenNamedTypeData();
                data.setId(id);
                data.setLen(len);
                data.setValue(build.getObjectsList().get(i).toByteArray());
                data.setQuality(build.getQualitiesList().get(i).shortValue());
                data.setDatetime(DateUtil.getDate(build.getDatetimesList().get(i), build.getMillisecondsList().get(i).shortValue()));
                goldenNamedTypeDataCollection[i] = data;
            }

            return goldenNamedTypeDataCollection;
        }
    }

    /**
     * 存储对象：按时间-属性写入一个任意数据类型值
     */
    @Override
    public int putSingleNamedTypeValue(GoldenNamedTypeData goldenNamedTypeData)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, IOException, EncodePacketErrorException, Exception {
        // Writes one named-type value from goldenNamedTypeData and returns 1 on GoE_OK. Only a
        // null argument is refused. getLen() goes into the request header and the bytes of
        // getValue() into the body.
        if (goldenNamedTypeData == null) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_NAMED_TYPE_VALUE, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        int datetime = DateUtil.getSecond(goldenNamedTypeData.getDatetime());
        short ms = DateUtil.getMilSecond(goldenNamedTypeData.getDatetime());
        byte[] myByte = goldenNamedTypeData.getValue();
        int id = goldenNamedTypeData.getId();
        short quality = goldenNamedTypeData.getQuality().getNum();
        int len = goldenNamedTypeData.getLen();

        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = this.msgputSingleNamedTypeValueField(id, len, datetime, ms, myByte, quality);

            goldenServer.getConnection().sendPacket(fields, false);
            // The reply template here comes from msgCommonFields, not from msgCommonRespFields as
            // in the update and remove calls. Only its status is read.
            fields = this.msgCommonFields(GoldenMsgID.MSG_PUT_SINGLE_NAMED_TYPE_VALUE, 0);

            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

        }
        return 1;
    }

    /**
     * 存储时间—属性数据数组
     */
    @Override
    public int putArchivedDatetimeValues(
            GoldenDatetimeData[] goldenDatetimeDatas)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, Exception {
        // Writes all of goldenDatetimeDatas in one request and returns the count read from the
        // reply. A null or empty array is refused.
        if (goldenDatetimeDatas == null || goldenDatetimeDatas.length <= 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_ARCHIVED_DATETIME_VALUES, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }
        int count = goldenDatetimeDatas.length;
        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = this.msgPutArchivedDatetimeValuesField(goldenDatetimeDatas);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = this.msgPutArchivedDatetimeValuesRespField(count);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            return getCount(fields);
        }
    }

    /**
     * 存储任意类型数据数组
     */
    @Override
    public int putArchivedNamedTypeValues(
            GoldenNamedTypeData[] goldenNamedTypeDatas)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, Exception {
        // Writes all of goldenNamedTypeDatas in one request and returns the reply count. A null or
        // empty array is refused, and each element's value must be non-null for
        // ByteString.copyFrom.
        if (goldenNamedTypeDatas == null || goldenNamedTypeDatas.length <= 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        synchronized (goldenServer.getConnection()) {

            List<GoldenField> fields = this.msgPutArchivedNamedTypeValuesField(goldenNamedTypeDatas);

            goldenServer.getConnection().sendPacket(fields, false);

            fields = this.msgPutArchivedNamedTypeValuesRespField();
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }
            return getCount(fields);
        }
    }

    /**
     * 组装写入单个时间－属性值数据的请求报文
     */
    private List<GoldenField> msgPutSingleDatetimeValueFields(int id,
            int datetimes, short ms, short state, short quality, long value)
            throws ParseException {
        // The request header passes 0 in its fourth argument, and the body length passed to
        // getMsgHeader2 is the length of the serialized single datetime message.
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_datetime_value.Builder builder = DatagramHistorian.datagram_put_single_datetime_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        builder.setValue(state);
        builder.setState(value * 1000);
        builder.setQuality(quality);

        byte[] bts = builder.build().toByteArray();

        fields.addAll(this.getMsgHeader2(
                GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * This template holds only a header and a tail with body length 0. Unlike most reply templates
     * here, it has no len and buf_data pair.
     */
    private List<GoldenField> msgPutSingleDatetimeValueRespFilds() {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, 0));
        fields.add(getMsgTail());
        return fields;

    }

    private List<GoldenField> msgPutSingleValueFields(int id, int datetime,
            short ms, double value, long state, short quality)
            throws ParseException {
        // The header's fourth argument is 1 here, where most single-point builders pass 0.
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_value.Builder builder = DatagramHistorian.datagram_put_single_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetime);
        builder.setMillisecond(ms);
        builder.setValue(value);
        builder.setState(state);
        builder.setQuality(quality);

        byte[] bts = builder.build().toByteArray();

        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_VALUE, 0, 0, 1, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * The reply template mirrors the request header, again with 1 in its fourth argument, and
     * carries an empty put-single-value response body as a placeholder.
     */
    private List<GoldenField> msgPutSingleValueRespFilds() {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_value_resp.Builder builder = DatagramHistorian.datagram_put_single_value_resp.newBuilder();
        byte[] bts = builder.build().toByteArray();

        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_VALUE, 0, 0, 1, 1, bts.length));

        msgAddBytes(fields, bts, "len", "buf_data");

        fields.add(getMsgTail());
        return fields;
    }

    /**
     * Coordinate backward request: id and both time pairs go into the body, and count goes only
     * into the header's fourth argument. The millisecond parameters are ints, so the shorts
     * callers pass widen without loss.
     */
    private List<GoldenField> msgGetArchivedCoorValuesBackwardField(int id, int count, int dateStart, int startMs, int dateEnd, int endMs) {
        List<GoldenField> field = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_get_archived_coor_values_backward.Builder build = DatagramHistorian.datagram_get_archived_coor_values_backward.newBuilder();
        build.setId(id);
        build.setBeginDatetime(dateStart);
        build.setBeginMillisecond(startMs);
        build.setEndDatetime(dateEnd);
        build.setEndMillisecond(endMs);

        byte[] myByte = build.build().toByteArray();
        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(this.getMsgTail());

        return field;
    }

    private List<GoldenField> msgGetArchivedCoorValuesBackwardRespField(int count) throws Exception {
        List<GoldenField> field = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_get_archived_coor_values_backward_resp.Builder build = DatagramHistorian.datagram_get_archived_coor_values_backward_resp.newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(this.getMsgTail());
        return field;
    }

    /**
     * Shared by getArchivedValuesCount and archivedValuesRealCount. A null beginTime or endTime
     * leaves that end at 0, and the header's fourth argument is 0.
     */
    private List<GoldenField> msgArchivedValuesCountFields(int id, Date beginTime, Date endTime) throws ParseException {
        int datetime1 = 0;
        short ms1 = 0;
        int datetime2 = 0;
        short ms2 = 0;

        if (beginTime != null) {
            datetime1 = DateUtil.getSecond(beginTime);
            ms1 = DateUtil.getMilSecond(beginTime);
        }

        if (endTime != null) {
            datetime2 = DateUtil.getSecond(endTime);
            ms2 = DateUtil.getMilSecond(endTime);
        }

        List<GoldenField> list = new ArrayList<GoldenField>();
        DatagramHistorian.datagram_archived_values_count.Builder builder = DatagramHistorian.datagram_archived_values_count.newBuilder();
        builder.setId(id);
        builder.setBeginDatetime(datetime1);
        builder.setBeginMillisecond(ms1);
        builder.setEndDatetime(datetime2);
        builder.setEndMillisecond(ms2);

        byte[] bts = builder.build().toByteArray();

        list.addAll(this.getMsgHeader2(GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, 0, 0, 0, 1, bts.length));
        msgAddBytes(list, bts, "len", "buf_data");
        list.add(getMsgTail());
        return list;
    }

    /**
     * The body is a single zero byte rather than a serialized message, which still gives the
     * template a len and buf_data pair for receivePacket to fill.
     */
    private List<GoldenField> msgArchivedValuesCountRespFields(int ret,
            int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();

        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, 0, 0, 0, 1, 0));
        msgAddBytes(field, new byte[1], "len", "buf_data");
        field.add(this.getMsgTail());
        return field;

    }

    /**
     * count travels only in the header's fourth argument, while the body holds id and both time
     * pairs.
     */
    private List<GoldenField> msgGetArchivedValuesFields(int count, int id, int beginDate, short beginMs, int endDate, short endMs) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_archived_values.Builder build = datagram_get_archived_values.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES, 0, 0, count, 1, myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());

        return field;
    }

    private List<GoldenField> msgGetArchivedValuesRespFields(int count) {
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_values_resp.Builder builder = datagram_get_archived_values_resp.newBuilder();
        datagram_get_archived_values_resp packet = builder.build();
        byte[] bts = packet.toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES, 0, 0, 0, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * Both arrays are boxed into lists for the repeated fields. count goes to the header;
     * getTimedValues has already required it to equal datetimes.length.
     */
    private List<GoldenField> msgGetTimesValueFields(int id, int count, int[]datetimes, short[]ms) {
        List<GoldenField> fields = new ArrayList<>();
        List<Integer> listDate = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        for (int i : datetimes) listDate.add(i);
        for (int m : ms) listMs.add(m);
        datagram_get_timed_values.Builder builder = datagram_get_timed_values.newBuilder();
        builder.setId(id);
        builder.addAllDatetimes(listDate);
        builder.addAllMilliseconds(listMs);
        byte[] bts = builder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_VALUES, 0, 0, count, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * Template with 0 in the header's fourth argument. getTimedValues sizes its result from its
     * own count, not from this header.
     */
    private List<GoldenField> msgGetTimesValueRespFields() {
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_timed_values_resp.Builder builder = datagram_get_timed_values_resp.newBuilder();
        byte[] bts = builder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_VALUES, 0, 0, 0, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * GoldenMsgID.MSG_GET_SINGLE_VALUE resp
     * @param ret code
     * @return List<GoldenField> resp
     */
    private List<GoldenField> msgGetSingleValueRespFields(int ret) {
        // ret becomes the header's third argument; getSingleValue passes 0.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_single_value_resp.Builder build = datagram_get_single_value_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_VALUE, 0, ret, 0, 1,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * GoldenMsgID.MSG_GET_SINGLE_VALUE req
     */
    private List<GoldenField> msgGetSingleValueFields(int id, int mode, int datetimes,
                                                      short ms) {
        // mode is the HisMode number and goes into the body along with id and both parts of the
        // time.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_single_value.Builder build = datagram_get_single_value
                .newBuilder();
        build.setId(id);
        build.setMode(mode);
        build.setDatetime(datetimes);
        build.setMillisecond(ms);
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_VALUE, 0, 0, 0, 1,
                myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());

        return field;
    }


    /**
     * ret goes into the header's third argument and all the figures into the body. The serialized
     * length of that body, not a fixed size, is given to getMsgHeader2.
     */
    private List<GoldenField> msgSummaryRespFields(int ret, int datetime1,
                                                   short ms1, int datetime2, short ms2, double max, double min,
                                                   double total, double calc, double power) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_resp.Builder build = datagram_summary_resp
                .newBuilder();
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        build.setMaxValue(max);
        build.setMinValue(min);
        build.setTotolValue(total);
        build.setCalcAvg(calc);
        build.setPowerAvg(power);

        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY, 0, ret, 0, 1,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * GoldenMsgID.MSG_SUMMARY_IN_BATCHES req
     */
    private List<GoldenField> msgSummaryInBatchField(int id, int count, long interval,
                                                     int datetime1, short ms1, int datetime2, short ms2) {
        // interval is written to the body as a long and count into the header. Both time pairs go
        // into the body even when they are 0.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_in_batches.Builder build = datagram_summary_in_batches
                .newBuilder();
        build.setId(id);
        build.setInterval(interval);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);

        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_IN_BATCHES, 0, 0, count, 1,
                myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());

        return field;
    }

    /**
     * GoldenMsgID.MSG_SUMMARY_IN_BATCHES resp
     * @param res result code
     * @param total total
     */
    private List<GoldenField> msgSummaryInBatchRespFields(int res, int total) {
        // res and total become the header's third and fourth arguments; getSummaryInBatches passes
        // 0 and its requested count.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_in_batches_resp.Builder build = datagram_summary_in_batches_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_IN_BATCHES, 0, res, total,
                1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * GoldenMsgID.MSG_GET_PLOT_VALUES req
     */
    private List<GoldenField> msgGetPlotValuesFields(int id, int interval, int maxCount,
                                                     int datetime1, short ms1, int datetime2, short ms2) {
        // maxCount is the caller's requested count and rides in the header, while interval goes
        // into the body.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_plot_values.Builder build = datagram_get_plot_values
                .newBuilder();
        build.setId(id);
        build.setInterval(interval);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        byte[] myByte = build.build().toByteArray();
        field
                .addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PLOT_VALUES, 0, 0, maxCount,
                        1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     *  GoldenMsgID.MSG_GET_PLOT_VALUES resp
     * @param ret result code
     * @param count count
     * @return value
     */
    private List<GoldenField> msgGetPlotValuesRespFields(int ret, int count) {
        // count is passed twice, as both the fourth and the fifth header argument. getPlotValues
        // passes 0 for it and for ret.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_plot_values_resp.Builder build = datagram_get_plot_values_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PLOT_VALUES, 0, ret, count,
                count, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Null or empty arrays yield empty repeated fields instead of an exception. Each array is
     * added in full, so the three must be parallel and as long as count, which is how
     * getCrossSectionValues builds them.
     */
    private List<GoldenField> msgGetCrossSectionValuesFields(int mode, int count,
                                                             int[] id, int[] datetimes, short[] ms) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_cross_section_values.Builder build = datagram_get_cross_section_values
                .newBuilder();
        List<Integer> listIds = new ArrayList<Integer>();
        List<Integer> listDatetime = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        if (id != null && id.length > 0) {
            for (int i : id) {
                listIds.add(i);
            }
        }
        if (datetimes != null && datetimes.length > 0) {
            for (int i : datetimes) {
                listDatetime.add(i);
            }
        }
        if (ms != null && ms.length > 0) {
            for (int i : ms) {
                listMs.add(i);
            }
        }
        build.setMode(mode);
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_CROSS_SECTION_VALUES, 0, 0,
                count, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * The template body is seeded with the request times and with empty value, state, quality and
     * error lists. res and totalCount go into the header.
     */
    private List<GoldenField> msgGetCrossSectionValuesRespFields(int res, int totalCount,
                                                                 int[] datetimes, short[] ms) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_cross_section_values_resp.Builder build = datagram_get_cross_section_values_resp
                .newBuilder();
        List<Integer> listErrors = new ArrayList<Integer>();
        List<Integer> listDatetime = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        List<Double> listValues = new ArrayList<Double>();
        List<Long> listStates = new ArrayList<Long>();
        List<Integer> listQualites = new ArrayList<Integer>();
        if (datetimes != null && datetimes.length > 0) {
            for (int i : datetimes) {
                listDatetime.add(i);
            }
        }
        if (ms != null && ms.length > 0) {
            for (int i : ms) {
                listMs.add(i);
            }
        }
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllValues(listValues);
        build.addAllStates(listStates);
        build.addAllQualities(listQualites);
        build.addAllErrors(listErrors);
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_CROSS_SECTION_VALUES, 0, res,
                totalCount, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * GoldenMsgID.MSG_SUMMARY req
     * @return List<GoldenField>
     */
    private List<GoldenField> msgSummaryFields(int id, int datetime1, short ms1,
                                               int datetime2, short ms2) {
        // A plain summary request, with id and both time pairs in the body and 0 in the header's
        // fourth argument.
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary.Builder build = datagram_summary.newBuilder();
        build.setId(id);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgPutArchivedValuesFields(int count, int[] id,
                                                         int[] datetime, short[] ms, double[] value, long[] state,
                                                         short[] quality) {
        // Each array is boxed into a list for its repeated field, and a null or empty array gives
        // an empty list. The arrays must be parallel, with entry i of each describing the same
        // point.
        List<GoldenField> field = new ArrayList<GoldenField>();
        List<Integer> listIds = new ArrayList<>();
        datagram_put_archived_values.Builder build = datagram_put_archived_values
                .newBuilder();
        List<Integer> listDatetime = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        List<Double> listValues = new ArrayList<Double>();
        List<Long> listStates = new ArrayList<Long>();
        List<Integer> listErrors = new ArrayList<Integer>();
        List<Integer> listQualites = new ArrayList<Integer>();
        if (id != null && id.length > 0) {
            for (int i : id) {
                listIds.add(i);
            }
        }
        if (datetime != null && datetime.length > 0) {
            for (int i : datetime) {
                listDatetime.add(i);
            }
        }
        if (ms != null && ms.length > 0) {
            for (int i : ms) {
                listMs.add(i);
            }
        }
        // dim counts the entries of value and goes into the header's fifth argument. With arrays
        // built by putArchivedValues it equals count; for example, 50 points give count 50 and dim
        // 50.
        int dim = 0;
        if (value != null && value.length > 0) {
            for (double v : value) {
                listValues.add(v);
                dim++;
            }
        }
        if (state != null && state.length > 0) {
            for (long s : state) {
                listStates.add(s);
            }
        }

        if (quality != null && quality.length > 0) {
            for (int q : quality) {
                listQualites.add(q);
            }
        }
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllValues(listValues);
        build.addAllStates(listStates);
        build.addAllQualities(listQualites);
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_VALUES, 0, 0, count, dim,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;

    }

    /**
     * Reply template with count in the header's fourth argument and an empty put-archived-values
     * response body.
     */
    private List<GoldenField> msgPutArchivedValuesRespFields(int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_put_archived_values_resp.Builder build = datagram_put_archived_values_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_VALUES, 0, 0, count, 1,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * Same body fields as the forward request, but id comes first. maxCount is the requested count
     * and goes into the header only.
     */
    private List<GoldenField> msgGetArchivedValuesBackwardField(int id,
                                                                int maxCount, int datetime1, int ms1, int datetime2,
                                                                int ms2) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_archived_values_backward.Builder build = datagram_get_archived_values_backward
                .newBuilder();
        build.setId(id);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(
                GoldenMsgID.MSG_GET_ARCHIVED_VALUES_BACKWARD, 0,
                0, maxCount, 1, myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());
        return field;
    }

    /**
     * Reply template with the requested count in the header's fourth argument and an empty
     * backward response body.
     */
    private List<GoldenField> msgGetArchivedValuesBackwardRespField(int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_archived_values_backward_resp.Builder build = datagram_get_archived_values_backward_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_BACKWARD, 0,
                0, count, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * The filter string is encoded as UTF-8 into the body. The header's fourth argument is 0 for
     * this single-summary request.
     */
    private List<GoldenField> msgGetSummaryFiltField(int id,
                                                     String filter, int beginDate, short beginMs,
                                                     int endDate, short endMs) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_filt.Builder build = datagram_summary_filt
                .newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        build.setFilter(ByteString.copyFromUtf8(filter));
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT, 0, 0, 0,
                1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * This template puts 1 in the header's fourth argument, while the request carried 0 there.
     */
    private List<GoldenField> msgGetSummaryFiltRespField() {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_filt_resp.Builder build = datagram_summary_filt_resp
                .newBuilder();
        byte[] myByte = build.build().toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT, 0, 0, 1,
                1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }


    /**
     * get_archived_values_filt
     *
     * @param count   count
     * @param filter  filter
     * @param id      pointId
     * @param beginDt beginDt
     * @param beginMs beginMs
     * @param endDt   endDt
     * @param endMs   endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesFiltField(int count, String filter,
                                                            int id, int beginDt, short beginMs,
                                                            int endDt, short endMs) {
        // count goes into the header, and the filter is copied into the body as UTF-8 bytes
        // alongside id and both time pairs.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_values_filt.Builder build = DatagramHistorian.datagram_get_archived_values_filt.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDt);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDt);
        build.setEndMillisecond(endMs);
        build.setFilter(ByteString.copyFromUtf8(filter));
        //生产对象
        DatagramHistorian.datagram_get_archived_values_filt _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_FILT, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_archived_values_filt
     *
     * @param count     count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesRespFiltField(int count) {
        // The template repeats the requested count in its header; getArchivedValuesFilt then reads
        // the real count with getCount.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_values_filt_resp.Builder build = DatagramHistorian.datagram_get_archived_values_filt_resp.newBuilder();
        //生产对象
        DatagramHistorian.datagram_get_archived_values_filt_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_FILT, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_archived_blob_values
     *
     * @param id              pointId
     * @param count           count
     * @param beginDt         beginDt
     * @param beginMs         beginMs
     * @param endDt           endDt
     * @param endMS           endMs
     * @param lens            lens
     * @param singleBlobCount singleBlobCount
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedBlobValuesField(int id, int count, int beginDt, short beginMs,
                                                            int endDt, short endMS, short[] lens, int singleBlobCount) {
        List<GoldenField> fields = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_blob_values.Builder builder = DatagramHistorian.datagram_get_archived_blob_values.newBuilder();
        //每个长度都填单帧数据的个数
        List<Integer> sendLens = new ArrayList<>();
        // Only the length of lens counts here: one entry holding singleBlobCount is added per
        // element, whatever values lens holds. count itself goes into the header.
        for (int i = 0; i < lens.length; i++) {
            sendLens.add(singleBlobCount);
        }

        builder.setId(id);
        builder.setBeginDatetime(beginDt);
        builder.setBeginMillisecond(beginMs);
        builder.setEndDatetime(endDt);
        builder.setEndMillisecond(endMS);
        builder.addAllLens(sendLens);

        //生产对象
        DatagramHistorian.datagram_get_archived_blob_values _packet = builder.build();
        //序列化为字节数组
        byte[] bts = _packet.toByteArray();

        //Header
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_BLOB_VALUES, 0, 0, count, 1, bts.length));

        //Data
        msgAddBytes(fields, bts, "len", "buf_data");

        //Tail
        fields.add(getMsgTail());
        return fields;
    }


    /**
     * get_archived_blob_values
     *
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedBlobValuesRespField() {
        // Template with 0 in the header's fourth argument. getArchivedBlobValues reads the blobs,
        // times, qualities and lengths from FIELD_NEXT afterwards.
        List<GoldenField> fields = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_blob_values_resp.Builder respBuilder = DatagramHistorian.datagram_get_archived_blob_values_resp.newBuilder();
        //生产对象
        DatagramHistorian.datagram_get_archived_blob_values_resp _respPacket = respBuilder.build();
        //序列化为字节数组
        byte[] respBts = _respPacket.toByteArray();

        //Header
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_BLOB_VALUES, 0, 0, 0, 1, respBts.length));

        //Data
        msgAddBytes(fields, respBts, "len", "buf_data");

        //Tail
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * get_interval_values
     *
     * @param count    count
     * @param id       pointId
     * @param interval intervalValue
     * @param dt       dt
     * @param ms       ms
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetIntervalValuesField(int count, int id, long interval, int dt, short ms) {
        // The body holds one start time, the interval and id, while count sits only in the header.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_interval_values.Builder build = DatagramHistorian.datagram_get_interval_values.newBuilder();

        build.setId(id);
        build.setInterval(interval);
        build.setDatetime(dt);
        build.setMillisecond(ms);
        //生产对象
        DatagramHistorian.datagram_get_interval_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERVAL_VALUES, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_interval_values
     *
     * @param count  count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetIntervalValuesRespField(int count) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_interval_values_resp.Builder build = DatagramHistorian.datagram_get_interval_values_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_interval_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERVAL_VALUES, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_interpo_values
     *
     * @param count   count
     * @param id      pointId
     * @param beginDt beginDt
     * @param beginMs beginMs
     * @param endDt   endDt
     * @param endMs   endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetInterpoValuesField(int count, int id, int beginDt, short beginMs, int endDt,
                                                       short endMs) {
        // Both time pairs and id go into the body, and count goes only into the header's fourth
        // argument.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_interpo_values.Builder build = DatagramHistorian.datagram_get_interpo_values.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDt);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDt);
        build.setEndMillisecond(endMs);
        //生产对象
        DatagramHistorian.datagram_get_interpo_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERPO_VALUES, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_interpo_values
     *
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetInterpoValuesRespField() {
        // The template's fourth header argument is 0, and getInterpoValues sizes its result by the
        // requested count.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_interpo_values_resp.Builder build = DatagramHistorian.datagram_get_interpo_values_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_interpo_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERPO_VALUES, 0, 0, 0, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_timed_coor_values
     *
     * @param count    count
     * @param id       pointId
     * @param dateTime dateTime
     * @param msTime   msTime
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetTimedCoorValuesField(int count, int id, int[] dateTime, short[] msTime) {
        // Null or empty time arrays yield empty repeated fields. count in the header is
        // datetimes.length as computed by getTimedCoorValues.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_timed_coor_values.Builder build = DatagramHistorian.datagram_get_timed_coor_values.newBuilder();

        List<Integer> listDatetime = new ArrayList<>();
        List<Integer> listMs = new ArrayList<>();

        if (dateTime != null && dateTime.length > 0) {
            for (int dt : dateTime) {
                listDatetime.add(dt);
            }
        }
        if (msTime != null && msTime.length > 0) {
            for (int m : msTime) {
                listMs.add(m);
            }
        }
        build.setId(id);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        //生产对象
        DatagramHistorian.datagram_get_timed_coor_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_COOR_VALUES, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }


    /**
     * put_archived_blob_values
     *
     * @param count     count
     * @param ids       ids
     * @param datetimes datetimes
     * @param mss       mss
     * @param blobs     blobs
     * @param qualities qualities
     * @return List<GoldenField>
     */
    private List<GoldenField> msgPutArchivedBlobValuesFields(int count, int[] ids, int[] datetimes, short[] mss,
                                                             byte[][] blobs, short[] qualities) {

        // ids, times and qualities are boxed into lists in full, and a null or empty array gives
        // an empty list.
        List<GoldenField> field = new ArrayList<>();

        //组装protobuf
        DatagramHistorian.datagram_put_archived_blob_values.Builder build = DatagramHistorian.datagram_put_archived_blob_values.newBuilder();
        List<Integer> listIds = new ArrayList<>();
        List<Integer> listDatetime = new ArrayList<>();
        List<Integer> listMs = new ArrayList<>();
        List<byte[]> listBlobs = new ArrayList<>();
        List<ByteString> listByteString = new ArrayList<>();
        List<Integer> listQualites = new ArrayList<>();


        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                listIds.add(id);
            }
        }
        if (datetimes != null && datetimes.length > 0) {
            for (int dt : datetimes) {
                listDatetime.add(dt);
            }
        }
        if (mss != null && mss.length > 0) {
            for (int m : mss) {
                listMs.add(m);
            }
        }
        if (qualities != null && qualities.length > 0) {
            for (int qa : qualities) {
                listQualites.add(qa);
            }
        }

        // dim sums the blob lengths and goes into the header's fifth argument, so blobs of 10, 0
        // and 6 bytes give dim 16. A null or empty blob is sent as ByteString.EMPTY, which keeps
        // positions aligned with ids.
        int dim = 0;

        if (blobs != null && blobs.length > 0) {
            for (byte[] bt : blobs) {
                if (bt != null && bt.length > 0) {
                    listByteString.add(ByteString.copyFrom(bt));
                    dim += bt.length;
                } else {
                    listByteString.add(ByteString.EMPTY);
                }
            }
        }
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllBlobs(listByteString);
        build.addAllQualities(listQualites);
        //生产对象
        DatagramHistorian.datagram_put_archived_blob_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_BLOB_VALUES, 0, 0, count, dim, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * put_archived_blob_values
     *
     * @param count     count
     * @param errorCode errors
     * @return List<GoldenField>
     */
    private List<GoldenField> msgPutArchivedBlobValuesRespFields(int count, int[] errorCode) {
        // The caller's errors array seeds the template body. putArchivedBlobValues reads the real
        // codes back from the FIELD_NEXT body afterwards.
        List<GoldenField> field = new ArrayList<>();

        //组装protobuf
        DatagramHistorian.datagram_put_archived_blob_values_resp.Builder build = DatagramHistorian.datagram_put_archived_blob_values_resp.newBuilder();

        List<Integer> listErrors = new ArrayList<>();
        if (errorCode != null && errorCode.length > 0) {
            for (int er : errorCode) {
                listErrors.add(er);
            }
        }
        build.addAllErrors(listErrors);
        //生产对象
        DatagramHistorian.datagram_put_archived_blob_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_BLOB_VALUES, 0, 0, count, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * flush_archived_values
     *
     * @param id     id
     * @return List<GoldenField>
     */
    private List<GoldenField> msgFlushArchivedValuesField(int id) {
        // The header carries 1 in its fourth argument, matching the single id in the body.
        List<GoldenField> field = new ArrayList<>();

        //组装protobuf
        DatagramHistorian.datagram_flush_archived_values.Builder build = DatagramHistorian.datagram_flush_archived_values.newBuilder();

        build.setId(id);
        //生产对象
        DatagramHistorian.datagram_flush_archived_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_FLUSH_ARCHIVED_VALUES, 0, 0, 1, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * flush_archived_values
     *
     * @return List<GoldenField>
     */
    private List<GoldenField> msgFlushArchivedValuesRespField() {
        // As in the count reply template, the body is a single zero byte that provides the len and
        // buf_data pair.
        List<GoldenField> field = new ArrayList<>();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_FLUSH_ARCHIVED_VALUES, 0, 0, 1, 1, 0));

        msgAddBytes(field, new byte[1], "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * summary_filt_in_batches
     *
     * @param id       pointId
     * @param filter   filter
     * @param count    count
     * @param interval interval
     * @param beginDt  beginDt
     * @param endDt    endDt
     * @param beginMs  beginMs
     * @param endMs    endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSummaryFiltInBatchesField(int id, String filter, int count,
                                                              long interval, int beginDt, int endDt, int beginMs,
                                                              int endMs) {
        // Parameters come as both seconds and then both milliseconds, the milliseconds as ints.
        // The filter is sent as UTF-8 bytes and count goes into the header.
        List<GoldenField> field = new ArrayList<>();
        //组装protobuf
        DatagramHistorian.datagram_summary_filt_in_batches.Builder build =
                DatagramHistorian.datagram_summary_filt_in_batches.newBuilder();

        build.setId(id);
        build.setInterval(interval);
        build.setBeginDatetime(beginDt);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDt);
        build.setEndMillisecond(endMs);
        build.setFilter(ByteString.copyFromUtf8(filter));
        //生产对象
        DatagramHistorian.datagram_summary_filt_in_batches _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();


        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT_IN_BATCHES, 0, 0, count, 1,
                myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * summary_filt_in_batches
     *
     * @param count       count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSummaryFiltInBatchesRespField(int count) {
        // Template with the requested count in its header and an empty body.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_summary_filt_in_batches_resp.Builder build = DatagramHistorian.datagram_summary_filt_in_batches_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_summary_filt_in_batches_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT_IN_BATCHES, 0, 0, count, 1,
                myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_archived_values_in_batches
     *
     * @param id          pointId
     * @param beginDt     beginDt
     * @param beginMs     beginMs
     * @param endDt       endDt
     * @param endMs       endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesBatchCountField(int id,
                                                                  int beginDt, short beginMs,
                                                                  int endDt, Short endMs) {
        // endMs is a boxed Short, so the short passed by getArchivedValuesBatchCount is autoboxed
        // and unboxed again for setEndMillisecond. A null here would throw NullPointerException.
        // The header carries 1 in its fourth argument.
        List<GoldenField> field = new ArrayList<>();

        //组装protobuf
        DatagramHistorian.datagram_get_archived_values_in_batches.Builder build = DatagramHistorian.datagram_get_archived_values_in_batches.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDt);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDt);
        build.setEndMillisecond(endMs);
        //生产对象
        DatagramHistorian.datagram_get_archived_values_in_batches _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_IN_BATCHES, 0, 0, 1,
                1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_archived_values_in_batches
     *
     * @param batchesCount batchesCount
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesBatchCountRespField(int batchesCount) {
        // batchesCount only seeds the body. getArchivedValuesBatchCount reads its result from
        // FIELD_CNT, not from this field.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_values_in_batches_resp.Builder build = DatagramHistorian.datagram_get_archived_values_in_batches_resp.newBuilder();
        build.setBatchesCount(batchesCount);
        //生产对象
        DatagramHistorian.datagram_get_archived_values_in_batches_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_IN_BATCHES, 0, 0, 1,
                1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_next_archived_values
     *
     * @param id      pointId
     * @param count   count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetNextArchivedValuesField(int id, int count) {
        // Only id goes into the body, and count goes into the header's fourth argument.
        List<GoldenField> field = new ArrayList<>();

        DatagramHistorian.datagram_get_next_archived_values.Builder build = DatagramHistorian.datagram_get_next_archived_values.newBuilder();

        build.setId(id);
        DatagramHistorian.datagram_get_next_archived_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVED_VALUES, 0, 0, count, 1,
                myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_next_archived_values
     *
     * @param count  count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetNextArchivedValuesRespField(int count) {
        // The fifth header argument is 0 here, where most templates pass 1.
        List<GoldenField> field = new ArrayList<>();

        DatagramHistorian.datagram_get_next_archived_values_resp.Builder build = DatagramHistorian.datagram_get_next_archived_values_resp.newBuilder();

        DatagramHistorian.datagram_get_next_archived_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVED_VALUES, 0, 0, count, 0,
                myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_timed_coor_values
     *
     * @param count  count
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetTimedCoorValuesRespField(int count) {
        // Template with the requested count in its header; getTimedCoorValues sizes its result
        // from datetimes.length.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_timed_coor_values_resp.Builder build = DatagramHistorian.datagram_get_timed_coor_values_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_timed_coor_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_COOR_VALUES, 0, 0, count, 1,
                myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_single_blob_value
     *
     * @param pointId  pointId
     * @param dateTime dateTime
     * @param ms       millisecond
     * @param mode     mode
     * @param len      len
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSingleBlobValueField(int pointId, int dateTime,
                                                         short ms, int mode, short len) {
        // len is the header's fourth argument, while mode, id and both time parts are in the body.
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_single_blob_value.Builder build = DatagramHistorian.datagram_get_single_blob_value.newBuilder();

        build.setId(pointId);
        build.setMode(mode);
        build.setDatetime(dateTime);
        build.setMillisecond(ms);

        //生产对象
        DatagramHistorian.datagram_get_single_blob_value _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_BLOB_VALUE, 0, 0, len, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_single_blob_value
     *
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSingleBlobValueRespField() {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_single_blob_value_resp.Builder build = DatagramHistorian.datagram_get_single_blob_value_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_single_blob_value_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_BLOB_VALUE, 0, 0, 0, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }



    /**
     * The dates are converted here rather than by the caller, and len is sent as the body's object
     * length. count goes into the header.
     */
    private List<GoldenField> msgGetArchivedNamedTypeValuesField(int id, Date starttime, Date endtime, int count, short len) throws Exception {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_named_type_values.Builder build = datagram_get_archived_named_type_values.newBuilder();
        short[] qualities = new short[count];
        int beginDate = DateUtil.getSecond(starttime);
        short beginMs = DateUtil.getMilSecond(starttime);
        int endDate = DateUtil.getSecond(endtime);
        short endMs = DateUtil.getMilSecond(endtime);
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        build.setObjectLen(len);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Checks authority for MSG_ARCHIVED_VALUES_REAL_COUNT, but builds its request and reply with
     * the same helpers as getArchivedValuesCount, then returns FIELD_CNT cast to int. Only id 0 is
     * refused, and a null time is sent as 0.
     */
    @Override
    public int archivedValuesRealCount(int id, Date startTime, Date endTime) throws NoAuthorityException, Exception {
        if (id == 0) throw new InvalidParameterException();
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_ARCHIVED_VALUES_REAL_COUNT, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }
        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = msgArchivedValuesCountFields(id, startTime, endTime);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = msgArchivedValuesCountRespFields(0, 0);
            goldenServer.getConnection().receivePacket(fields, true);
            long longRet = fields.get(GoldenGlobalEnum.FIELD_RET.getNum()).getIvalue();
            GoldenError ret = GoldenErrorParse.getGoldenError(longRet);
            // A server error is thrown, so it is not mistaken for a range that holds no values.
            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }
            return (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
        }
    }

    /**
     * The header's fourth argument is 0 whatever count is passed. getArchivedNamedTypeValues reads
     * the real count from FIELD_CNT.
     */
    private List<GoldenField> msgGetArchivedNamedTypeValuesRespField(int count) {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_named_type_values_resp.Builder build = datagram_get_archived_named_type_values_resp.newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * 创建发送getArchivedCoorValues的报文
     * 
     * @param count
     * @param id
     * @param beginDate
     * @param beginMs
     * @param endDate
     * @param endMs
     * @return
     */
    private List<GoldenField> msgGetArchivedCoorValuesField(int count, int id, int beginDate, short beginMs, int endDate, short endMs) {
        // count goes into the header, and the body holds id and both time pairs.
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_coor_values.Builder build = datagram_get_archived_coor_values.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Template without a count in its header; getArchivedCoorValues reads the count with getCount
     * after receive.
     */
    private List<GoldenField> msgGetArchivedCoorValuesRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_coor_values_resp.Builder build = datagram_get_archived_coor_values_resp.newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * 创建发送putArchivedNamedTypeValues的报文
     * 
     * @return
     * @throws Exception
     */
    private List<GoldenField> msgPutArchivedNamedTypeValuesField(GoldenNamedTypeData[] goldenNamedTypeDatas) throws Exception {
        // Every element needs a date, a quality and a non-null value. The lists are filled in
        // array order, and the array length goes into the header as its fourth argument.
        List<GoldenField> field = new ArrayList<>();
        List<Integer> listIds = new ArrayList<>();
        List<Integer> listDatetime = new ArrayList<>();
        List<Integer> listMs = new ArrayList<>();
        List<ByteString> listObj = new ArrayList<>();
        List<Integer> listQualites = new ArrayList<>();
        int dataLength = goldenNamedTypeDatas.length;
        for (int i = 0; i < goldenNamedTypeDatas.length; i++) {
            listIds.add(goldenNamedTypeDatas[i].getId());
            listDatetime.add(DateUtil.getSecond(goldenNamedTypeDatas[i].getDatetime()));
            listMs.add((int) DateUtil.getMilSecond(goldenNamedTypeDatas[i].getDatetime()));
            listQualites.add((int) goldenNamedTypeDatas[i].getQuality().getNum());
            listObj.add(ByteString.copyFrom(goldenNamedTypeDatas[i].getValue()));
        }
        datagram_put_archived_named_type_values.Builder build = datagram_put_archived_named_type_values.newBuilder();
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllObjects(listObj);
        build.addAllQualities(listQualites);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, dataLength, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgPutArchivedNamedTypeValuesRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_put_archived_named_type_values_resp.Builder build = datagram_put_archived_named_type_values_resp.newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * 创建发送 putArchivedDatetimeValues 的Field对象
     * 
     * @param goldenDatetimeDatas
     * @return
     * @throws Exception
     */
    private List<GoldenField> msgPutArchivedDatetimeValuesField(GoldenDatetimeData[] goldenDatetimeDatas) throws Exception {
        // For each element, states receives the getTime() milliseconds of its value Date and
        // values receives the second part of the same Date as a double. The header's second
        // argument is 1 here.
        List<GoldenField> field = new ArrayList<>();
        int count = goldenDatetimeDatas.length;
        List<Integer> listIds = new ArrayList<>();
        List<Integer> listDatetime = new ArrayList<>();
        List<Integer> listMs = new ArrayList<>();
        List<Double> listValues = new ArrayList<>();
        List<Long> listStates = new ArrayList<>();
        List<Integer> listQualites = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            listIds.add(goldenDatetimeDatas[i].getId());
            listDatetime.add(DateUtil.getSecond(goldenDatetimeDatas[i].getDate()));
            listMs.add((int) DateUtil.getMilSecond(goldenDatetimeDatas[i].getDate()));
            listStates.add(goldenDatetimeDatas[i].getValue().getTime());
            listValues.add((double) DateUtil.getSecond(goldenDatetimeDatas[i].getValue()));
            listQualites.add((int) goldenDatetimeDatas[i].getQuality().getNum());
        }
        datagram_put_archived_datetime_values.Builder build = datagram_put_archived_datetime_values.newBuilder();
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllValues(listValues);
        build.addAllStates(listStates);
        build.addAllQualities(listQualites);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_DATETIME_VALUES, 1, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * new ArrayList<Integer>(count) only sets a capacity, so the errors field of this template is
     * empty. count goes into the header, with 0 as the fifth argument.
     */
    private List<GoldenField> msgPutArchivedDatetimeValuesRespField(int count) {
        List<GoldenField> field = new ArrayList<>();
        datagram_put_archived_datetime_values_resp.Builder build = datagram_put_archived_datetime_values_resp.newBuilder();
        build.addAllErrors(new ArrayList<Integer>(count));
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_DATETIME_VALUES, 0, 0, count, 0, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Header and tail only, with body length 0 and no len and buf_data pair.
     */
    private List<GoldenField> msgGetSingleDatetimeValueRESPFields() {
        List<GoldenField> fields = new ArrayList<>();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, 0));
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * 发送单个DateTime数据请求报文
     * 
     * @param id
     * @param date
     * @param mode
     * @return
     * @throws ParseException
     */
    private List<GoldenField> msgGetSingleDatetimeValueFields(int id, Date date, int mode) throws ParseException {
        // Converts date itself, and mode is the HisMode number already checked by
        // getSingleDatetimeValue to be zero or more.
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_single_datetime_value.Builder builder = datagram_get_single_datetime_value.newBuilder();
        builder.setId(id);
        builder.setMode(mode);
        builder.setDatetime(DateUtil.getSecond(date));
        builder.setMillisecond(DateUtil.getMilSecond(date));
        byte[] bts = builder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * 发送 单个NameType数据的 请求pb包
     * 
     * @param id
     * @param mode
     * @param datetimes
     * @param ms
     * @param len
     * @return
     */
    private List<GoldenField> msgGetSingleNamedTypeValueField(int id, int mode, int datetimes, short ms, short len) {
        // len goes into the header's fourth argument, not into the body.
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_single_named_type_value.Builder builder = datagram_get_single_named_type_value.newBuilder();
        builder.setId(id);
        builder.setMode(mode);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        byte[] bts = builder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_NAMED_TYPE_VALUE, 0, 0, len, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * Header and tail only, with body length 0 and no len and buf_data pair.
     */
    private List<GoldenField> msgGetSingleNamedTypeValueRespField() {
        List<GoldenField> fields = new ArrayList<>();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_NAMED_TYPE_VALUE, 0, 0, 0, 1, 0));
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * @param count
     * @param id
     * @param beginDate
     * @param beginMs
     * @param endDate
     * @param endMs
     * @return
     */
    private List<GoldenField> msgGetArchivedDatetimeValuesField(int count, int id, int beginDate, short beginMs, int endDate, short endMs) {
        // count goes into the header, and both time pairs go into the body.
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_datetime_values.Builder sendBuilder = datagram_get_archived_datetime_values.newBuilder();

        sendBuilder.setId(id);
        sendBuilder.setBeginDatetime(beginDate);
        sendBuilder.setBeginMillisecond(beginMs);
        sendBuilder.setEndDatetime(endDate);
        sendBuilder.setEndMillisecond(endMs);
        byte[] bts = sendBuilder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_DATETIME_VALUES, 0, 0, count, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());

        return fields;
    }

    /**
     * @return
     */
    private List<GoldenField> msgGetArchivedDatetimeValuesRespField() {
        // The lists added are all empty, so type 0 is the only field set. The header passes 0 as
        // both its fourth and fifth arguments.
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_datetime_values_resp.Builder receiveBuilder = datagram_get_archived_datetime_values_resp.newBuilder();
        List<Integer> msList = new ArrayList<>();
        List<Integer> datetimesList = new ArrayList<>();
        List<Double> valuesList = new ArrayList<>();
        List<Long> statesList = new ArrayList<>();
        List<Integer> qualitiesList = new ArrayList<>();

        receiveBuilder.addAllDatetimes(datetimesList);
        receiveBuilder.addAllMilliseconds(msList);

        receiveBuilder.addAllValues(valuesList);
        receiveBuilder.addAllStates(statesList);
        receiveBuilder.addAllQualities(qualitiesList);

        receiveBuilder.setType(0);
        byte[] receiveBts = receiveBuilder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_DATETIME_VALUES, 0, 0, 0, 0, receiveBts.length));
        msgAddBytes(fields, receiveBts, "len", "buf_data");

        fields.add(getMsgTail());
        return fields;
    }

    /**
     * 创建发送getSingleCoorValue的报文
     * 
     * @param id
     * @param mode
     * @param datetimes
     * @param ms
     * @return
     */
    private List<GoldenField> msgGetSingleCoorValueField(int id, int mode, int datetimes, short ms) {
        // mode is the HisMode number, which getSingleCoorValue has already checked to lie from
        // NEXT to INTER.
        List<GoldenField> field = new ArrayList<>();
        datagram_get_single_coor_value.Builder build = datagram_get_single_coor_value.newBuilder();
        build.setId(id);
        build.setMode(mode);
        build.setDatetime(datetimes);
        build.setMillisecond(ms);
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_COOR_VALUE, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgGetSingleCoorValueRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_single_coor_value_resp.Builder build = datagram_get_single_coor_value_resp.newBuilder();
        byte[] myByte = build.build().toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_COOR_VALUE, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * @param id
     * @param len
     * @param datetimes
     * @param ms
     * @param obj
     * @param quality
     * @return
     */
    private List<GoldenField> msgputSingleNamedTypeValueField(int id, int len, int datetimes, short ms, byte[] obj, short quality) {
        // len goes into the header's fourth argument. obj is copied into the body with
        // ByteString.copyFrom, which throws NullPointerException on null.
        List<GoldenField> fields = new ArrayList<>();
        datagram_put_single_named_type_value.Builder builder = datagram_put_single_named_type_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        builder.setObject(ByteString.copyFrom(obj));
        builder.setQuality(quality);
        byte[] bts = builder.build().toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_NAMED_TYPE_VALUE, 0, 0, len, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }
}
