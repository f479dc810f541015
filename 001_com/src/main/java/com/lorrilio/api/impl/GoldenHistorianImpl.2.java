package com.lorrilio.api.impl;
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
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenBlobData;
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenSummaryData;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Reads history from the server. Each call checks its arguments, then checks authority for its
 * message id. It then sends one request and reads one reply under the connection lock. A reply
 * that is not GoE_OK is turned into an exception.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {
	/**
	 * Every call here uses this server's connection for both the authority check and the request
	 * and reply, and also locks on that connection.
	 */
	private IServerable goldenServer;

	@Override
	public GoldenCoorData getSingleCoorValue(int id, Date date,
			HisMode goldenHisMode) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		// Only modes numbered from NEXT to INTER inclusive are accepted here, and an id of 0 is
		// refused.
		if (id == 0 || mode < HisMode.NEXT.getNum()
				|| mode > HisMode.INTER.getNum() || date == null)
			throw new InvalidParameterException();
		// The authority check runs before the connection lock is taken, so a refused call never
		// blocks other users of the connection.
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_SINGLE_COOR_VALUE,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// The date goes on the wire as two parts, the value from DateUtil.getSecond and the value
		// from DateUtil.getMilSecond.
		int datetimes = DateUtil.getSecond(date);
		short ms = DateUtil.getMilSecond(date);
		// The send and the receive must stay inside this one lock on the shared connection.
		// Otherwise another thread's packets could interleave with this request, and this thread
		// could read a response meant for someone else.
		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = msgGetSingleCoorValueField(id, mode,
					datetimes, ms);
			goldenServer.getConnection().sendPacket(fields, false);
			fields = msgGetSingleCoorValueRespField();
			goldenServer.getConnection().receivePacket(fields, true);
			// Only GoE_OK leads to parsing; any other result becomes an Exception carrying the
			// error's text.
			GoldenError ret = this.getRet(fields);
			GoldenCoorData goldenCoorData = new GoldenCoorData();
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_single_coor_value_resp.Builder build = DatagramHistorian.datagram_get_single_coor_value_resp
						.newBuilder();
				GoldenField rfield = fields
						.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rfield.getData();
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

	@Override
	public GoldenBlobData getSingleBlobValue(int id, Date date,
			HisMode goldenHisMode, short len) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		int mode = goldenHisMode.getNum();
		// Only modes numbered from NEXT to EXACT inclusive are accepted, and a zero len is
		// refused.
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
			DatagramHistorian.datagram_get_single_blob_value_resp.Builder build = DatagramHistorian.datagram_get_single_blob_value_resp
					.newBuilder();
			GoldenField rfield = fields
					.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// The same framing as the coordinate reply applies here. For a 40-byte field, bytes 4
			// to 35 (32 bytes) are parsed as the message.
			build.mergeFrom(bts, 4, bts.length - 8);
			// The result is sized from the count the server returns in the reply, not from len.
			GoldenBlobData goldenGoldenBlobData = new GoldenBlobData(
					this.getCount(fields));
			goldenGoldenBlobData.setBlob(build.getBlob().toByteArray());
			goldenGoldenBlobData.setId(id);
			goldenGoldenBlobData.setDatetime(DateUtil.getDate(
					build.getDatetime(), (short) build.getMillisecond()));
			goldenGoldenBlobData.setQuality((short) build.getQuality());
			return goldenGoldenBlobData;
		}
	}

	@Override
	public RtdbData[] getTimedValues(int id, RtdbType goldenType, int count,
			Date[] datetimes) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		// The number of timestamps must equal count. One value is returned for each requested
		// time, in the same order.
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
				// FIELD_NEXT selects the field that holds the encoded reply message.
				GoldenField rField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rField.getData();
				// The message is parsed from offset 4 with length bts.length - 8. For a 60-byte
				// field, bytes 4 to 55 are read.
				build.mergeFrom(bts, 4, bts.length - 8);
				RtdbData[] goldenDatas = new RtdbData[count];
				RtdbData goldenData = null;
				// The element type decides which list is read. DoubleNumber types read the values
				// list and LongNumber types read the states list.
				GoldenNumType numType = this.getNumberType(goldenType);
				if (numType == GoldenNumType.DoubleNumber) {
					for (int i = 0; i < count; i++) {
						goldenData = new RtdbData();
						// The result time is the caller's own date, not a time read from the
						// reply.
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

	@Override
	public GoldenCoorData[] getTimedCoorValues(int id, Date[] datetimes)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// An empty array is not refused. A count of 0 is sent, and on success an empty array is
		// returned.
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
			// The reply template is sized for the same count as the request.
			fields = msgGetTimedCoorValuesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret == GoldenError.GoE_OK) {
				DatagramHistorian.datagram_get_timed_coor_values_resp.Builder build = DatagramHistorian.datagram_get_timed_coor_values_resp
						.newBuilder();
				GoldenField rField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rField.getData();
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
				// The exception message here is the error's getErrmsg text, while the other
				// methods use toString.
				throw new Exception(ret.getErrmsg());
			}
		}

	}

	@Override
	public RtdbData[] getInterpoValues(int id, RtdbType goldenType, int count,
			Date dateStart, Date dateEnd) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		// dateEnd may be null; dateStart may not.
		if (id == 0 || goldenType == null || count == 0 || dateStart == null)
			throw new InvalidParameterException();
		if (!apiPre(goldenServer.getConnection(),
				GoldenMsgID.MSG_GET_INTERPO_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		synchronized (goldenServer.getConnection()) {
			int endDate = 0;
			short endMs = 0;
			// A null end time is sent as 0 seconds and 0 milliseconds.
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
				GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rfield.getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				RtdbData[] datas = new RtdbData[count];
				RtdbData data = null;
				GoldenNumType goldenNumType = this.getNumberType(goldenType);
				if (goldenNumType == GoldenNumType.DoubleNumber) {
					for (int i = 0; i < count; i++) {
						data = new RtdbData();
						// Unlike getTimedValues, each point's time comes from the reply's datetime
						// and millisecond lists.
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

	@Override
	public RtdbData[] getIntervalValues(int id, RtdbType goldenType,
			long interval, int count, Date date)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// interval and count must both be nonzero. The server chooses the times of the returned
		// points, starting from date.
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
			// The reply template is sized for the requested count before it is received.
			fields = msgGetIntervalValuesRespField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_get_interval_values_resp.Builder build = DatagramHistorian.datagram_get_interval_values_resp
						.newBuilder();
				GoldenField rfield = fields
						.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rfield.getData();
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

	@Override
	public GoldenSummaryData getSummary(int id, Date beginTime, Date endTime)
			throws InvalidParameterException, NoAuthorityException,
			ParseException, IOException, EncodePacketErrorException, Exception {
		// Ids of zero or below are refused here, while several other methods refuse only 0.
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
		// A null begin or end time is sent as 0 seconds and 0 milliseconds.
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
			// The reply template starts with the request's times and zero values. After a GoE_OK
			// reply, every field of the result is read from the parsed payload.
			fields = msgSummaryRespFields(0, datetime1, ms1, datetime2, ms2,
					0.0, 0.0, 0.0, 0.0, 0.0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				DatagramHistorian.datagram_summary_resp.Builder build = DatagramHistorian.datagram_summary_resp
						.newBuilder();
				GoldenField rfield = fields
						.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rfield.getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				GoldenSummaryData data = new GoldenSummaryData();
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

	@Override
	public GoldenSummaryData[] getSummaryInBatches(int id, int count,
			long interval, Date dateStart, Date dateEnd)
			throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, ParseException, Exception {
		// id, count and interval must all be positive. Either date may be null, and a null date is
		// sent as 0.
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
			// The template is built for the requested count. The number of entries actually
			// returned is read back from the reply below.
			fields = msgSummaryInBatchRespFields(0, count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret.equals(GoldenError.GoE_OK)) {
				// count is replaced by the server's count. The returned array may therefore be
				// shorter or longer than requested, and every index below is bounded by the
				// server's count.
				count = this.getCount(fields);
				DatagramHistorian.datagram_summary_in_batches_resp.Builder build = DatagramHistorian.datagram_summary_in_batches_resp
						.newBuilder();
				GoldenField rfield = fields
						.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] bts = (byte[]) rfield.getData();
				build.mergeFrom(bts, 4, bts.length - 8);
				GoldenSummaryData[] goldenSummaryDatas = new GoldenSummaryData[count];
				GoldenSummaryData goldenSummaryData = null;
				for (int i = 0; i < count; i++) {
					goldenSummaryData = new GoldenSummaryData();
					goldenSummaryData.setMaxValueTime(DateUtil.getDate(
							build.getBeginDatetimes(i),
							(short) build.getBeginMilliseconds(i)));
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

}
