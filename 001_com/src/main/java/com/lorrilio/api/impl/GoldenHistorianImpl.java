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

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/*
 * Historian client: each method builds request fields, sends them over the
 * server connection, receives the reply and converts it into model objects.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

	/**
	 * Every request in this class locks on the connection this server supplies.
	 */
	private IServerable goldenServer;

	/**
	 * This only stores the server and does not connect or send anything.
	 */
	public GoldenHistorianImpl(IServerable goldenServer)
			throws UnknownHostException, IOException, Exception {
		this.goldenServer = goldenServer;
	}

	@Override
	public int getArchivedValuesCount(int id, Date beginTime, Date endTime)
			throws UnexpectedMethodException, Exception {
		// Only id 0 is rejected here, so negative ids reach the server.
		if (id == 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// The send and the receive run under one lock on the connection, so a reply is read by the
		// same thread that sent the request. Without it, threads sharing the connection could read
		// each other's replies.
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgArchivedValuesCountFields(id,
					beginTime, endTime);
			goldenServer.getConnection().sendPacket(fields, false);
			// The request list is replaced by a response layout that receivePacket fills in.
			fields = msgArchivedValuesCountRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fields, true);
			long longRet = fields.get(GoldenGlobalEnum.FIELD_RET.getNum())
					.getIvalue();
			// If the status is not OK, this returns 0 instead of throwing.
			GoldenError ret = GoldenErrorParse.getGoldenError(longRet);
			int count = 0;
			if (ret.equals(GoldenError.GoE_OK)) {
				count = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum())
						.getIvalue();
			}
			return count;
		}
	}

	@Override
	public RtdbData getSingleValue(int id, RtdbType goldenType, Date time,
			HisMode goldenHisMode) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		// A null time or a negative mode number is rejected before anything is sent.
		if (id <= 0 || time == null || mode < 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_SINGLE_VALUE, goldenServer.getConnection()
						.getLogin())) {
			throw new NoAuthorityException();
		}
		// The time is split into the second and millisecond values carried by the request.
		int datetimes = DateUtil.getSecond(time);
		short ms = DateUtil.getMilSecond(time);
		RtdbData goldenData;
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetSingleValueFields(id, mode,
					datetimes, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetSingleValueRespFields(0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				// Any non-OK status becomes a plain Exception carrying the status text.
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_single_value_resp.Builder build = DatagramHistorian.datagram_get_single_value_resp
					.newBuilder();
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// The payload field has 4 bytes before the message body and 4 after, so only the
			// middle is parsed. For a 100-byte field this reads offsets 4 to 95, which is 92
			// bytes.
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			goldenData = new RtdbData();
			goldenData.setId(id);
			goldenData.setGoldenType(goldenType);
			goldenData.setDate(DateUtil.getDate(build.getDatetime(),
					(short) build.getMillisecond()));
			goldenData.setQuality((short) build.getQuality());
			// Double-kind types take the reply's value, and long-kind types take its state widened
			// to long. Any other kind leaves the value unset.
			GoldenNumType numType = getNumberType(goldenType);
			if (numType == GoldenNumType.DoubleNumber) {
				goldenData.setValue(build.getValue());
			} else if (numType == GoldenNumType.LongNumber) {
				goldenData.setValue((long) build.getState());
			}
		}
		return goldenData;
	}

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
		short quality = goldenData.getQuality().getNum();
		GoldenNumType numType = getNumberType(goldenType);
		// The value must be a Double or a Long matching the type's number kind. Any other class
		// throws ClassCastException, and null throws NullPointerException when unboxed. Types of
		// neither kind send 0 for both value and state.
		if (numType == GoldenNumType.DoubleNumber) {
			value = (Double) goldenData.getValue();
		} else if (numType == GoldenNumType.LongNumber) {
			state = (Long) goldenData.getValue();
		}
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgPutSingleValueFields(id, datetime, ms,
					value, state, quality);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgPutSingleValueRespFilds();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			// Success always returns 1, and every failure throws instead.
			return 1;
		}
	}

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
		// dateStart is required, but a null dateEnd is sent as 0 seconds and 0 milliseconds.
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
			List<GoldenField> fields = msgGetArchivedValuesFields(count, id,
					beginDate, beginMs, endDate, endMs);
			goldenServer.getConnection().sendPacket(fields, false);
			// The response layout is sized by the requested count, and receivePacket fills in this
			// new list.
			fields = msgGetArchivedValuesRespFields(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_archived_values_resp.Builder builder = DatagramHistorian.datagram_get_archived_values_resp
					.newBuilder();
			GoldenField payloadField = fields.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] payloadBytes = (byte[]) payloadField.getData();
			// skip the leading and trailing 4 bytes around the message body
			builder.mergeFrom(payloadBytes, 4, payloadBytes.length - 2 * 4);

			GoldenNumType numType = getNumberType(goldenType);
			// From here on, count is the number the server reported, not the requested one. The
			// result array is sized to it.
			count = getCount(fields);
			List<Integer> datetimes = builder.getDatetimesList();
			List<Double> values = builder.getValuesList();
			List<Long> states = builder.getStatesList();
			// This list holds the per-record quality codes.
			List<Integer> quantities = builder.getQualitiesList();
			List<Integer> ms = builder.getMillisecondsList();
			goldenDatas = new RtdbData[count];
			RtdbData goldenData = null;
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < values.size(); i++) {
					goldenData = new RtdbData();
					goldenData.setId(id);
					goldenData.setGoldenType(goldenType);
					goldenData.setValue(values.get(i));
					goldenData.setDate(DateUtil.getDate(datetimes.get(i),
							ms.get(i).shortValue()));
					goldenData.setQuality(quantities.get(i).shortValue());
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
					goldenData.setQuality(quantities.get(i).shortValue());
					goldenDatas[i] = goldenData;
				}
			}
		}

		return goldenDatas;
	}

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
			count = getCount(fields);
			goldenDatas = new RtdbData[count];
			DatagramHistorian.datagram_get_archived_values_backward_resp.Builder build = DatagramHistorian.datagram_get_archived_values_backward_resp
					.newBuilder();
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// This strips the same 4-byte prefix and 4-byte suffix as the other reply parsers.
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < count; i++) {
					// Backward results set only date, value and quality. Unlike the forward query,
					// id and type are not filled in.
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
			// Unlike the backward variant, this response layout takes no count.
			fields = msgGetArchivedCoorValuesRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			DatagramHistorian.datagram_get_archived_coor_values_resp.Builder build = DatagramHistorian.datagram_get_archived_coor_values_resp
					.newBuilder();

			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// This strips the same 4-byte prefix and 4-byte suffix as the other reply parsers.
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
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
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// This strips the same 4-byte prefix and 4-byte suffix as the other reply parsers.
			build.mergeFrom(bts, 4, bts.length - 2 * 4);
			count = getCount(fields);
			GoldenCoorData[] goldenCoorDatas = new GoldenCoorData[count];
			GoldenCoorData goldenCoorData = null;
			for (int i = 0; i < count; i++) {
				goldenCoorData = new GoldenCoorData();
				// The indexed getters read the same entries the list getters return in the forward
				// version.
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

	@Override
	public int getArchivedValuesBatchCount(int id, Date datetime1, Date datetime2)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// Only id 0 is rejected here, so negative ids reach the server.
		if (id == 0) {
			throw new InvalidParameterException();
		}
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_ARCHIVED_VALUES_IN_BATCHES, goldenServer
						.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// Either bound may be null, and a null bound is sent as 0 seconds and 0 milliseconds.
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
			fields = msgGetArchivedValuesBatchCountRespField(0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			// The batch count is read from the same field index the plain count query uses.
			int field_batcnt = GoldenGlobalEnum.FIELD_CNT.getNum();
			return (int) fields.get(field_batcnt).getIvalue();
		}
	}

	@Override
	public RtdbData[] getNextArchivedValues(int id, int count,
			RtdbType goldenType, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// Only zero is rejected, so negative id or count pass this check.
		if (id == 0 || count == 0) {
			throw new InvalidParameterException();
		}
		// The batch count query takes its own lock and authority check before this method locks
		// the connection.
		int batchCount = getArchivedValuesBatchCount(id, dateStart, dateEnd);
		// This caps the request at the server's batch count, but a batch count of 0 leaves count
		// unchanged. For example, count 500 with batch count 120 becomes 120, and with batch count
		// 0 it stays 500.
		if (count > batchCount && batchCount != 0) {
			count = batchCount;
		}
		RtdbData[] goldenDatas;
		synchronized (goldenServer.getConnection()) {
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
			// GoE_BATCH_END is accepted alongside GoE_OK, so reaching the end of the batch does
			// not throw.
			if (!ret.equals(GoldenError.GoE_OK)
					&& !ret.equals(GoldenError.GoE_BATCH_END)) {
				throw new Exception(ret.toString());
			}
			// The records returned come from a new getArchivedValues query over the same range
			// with the clamped count, not from the reply just received. If getConnection returns
			// the same object, the nested call re-enters this monitor, which Java's intrinsic
			// locks allow.
			goldenDatas = getArchivedValues(id, count, goldenType, dateStart,
					dateEnd);
		}
		return goldenDatas;
	}
}
