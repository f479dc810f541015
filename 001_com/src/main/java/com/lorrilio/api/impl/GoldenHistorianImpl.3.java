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
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenSummaryData;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史操作
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

	private IServerable	goldenServer;

	@Override
	/**
	 * 获取指定点位的历史数据
	 */
	public RtdbData[] getPlotValues(int id, RtdbType goldenType, int interval, int count, Date dateStart, Date dateEnd)
			throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
			ParseException, Exception {
		// Only dateStart is required; a null dateEnd is sent as 0 seconds and 0 ms.
		if (id <= 0 || interval <= 0 || count <= 0 || dateStart == null ) {
			throw new InvalidParameterException();
		}
		// Permission is checked before anything is sent; on refusal nothing goes over the
		// connection.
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
		// Send and receive happen under one lock on the shared connection, so another thread's
		// packet cannot land between this request and its response and be read as this method's
		// reply.
		synchronized (goldenServer.getConnection()) {

			List<GoldenField> fields = msgGetPlotValuesFields(id, interval, count, datetime1, ms1, datetime2, ms2);
			goldenServer.getConnection().sendPacket(fields, false);

			fields = msgGetPlotValuesRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			// A non-OK result is thrown as a plain Exception carrying the error's toString text.
			if(!ret.equals(GoldenError.GoE_OK)){
				throw new Exception(ret.toString());
			}
			int tempCount = getCount(fields);
			// The count can only shrink to what the server returned, never grow. Asking for 100
			// when 40 come back gives an array of 40, and extra entries from the server are
			// ignored.
			if (tempCount < count) {
				count = tempCount;
			}
			
			DatagramHistorian.datagram_get_plot_values_resp.Builder build = DatagramHistorian.datagram_get_plot_values_resp.newBuilder();
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rfield.getData();
			// The payload is parsed from offset 4 for length minus 8, skipping 4 bytes at each
			// end; a 20-byte field parses bytes 4 to 15, 12 bytes in all. The same framing is
			// assumed wherever a response is parsed below.
			build.mergeFrom(bts, 4, bts.length - 8);

			RtdbData[] goldenDatas = new RtdbData[(int) count];

			GoldenNumType goldenNumType = getNumberType(goldenType);
			RtdbData goldenData = null;
			// Only double and long types fill the array; for any other type every entry stays
			// null, though the array still has count slots.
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

	@Override
	public int getCrossSectionValues(RtdbData[] goldenDatas, HisMode goldenMode, RtdbType goldenType)
			throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
			Exception {
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_CROSS_SECTION_VALUES,
				goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		// goldenDatas is both input and output. Ids and dates are read from it first, then every
		// slot is replaced by a new object. An empty array sends a request with zero entries and
		// returns 0.
		int count = goldenDatas.length;
		int[] ids = new int[count];
		Date[] datetimes = new Date[count];

		for (int i = 0; i < count; i++) {

			ids[i] = goldenDatas[i].getId();
			datetimes[i] = goldenDatas[i].getDate();
		}
		// Seconds and milliseconds are derived once, outside the lock, and passed to both the
		// request and the response template.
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

			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rfield.getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			RtdbData goldenData = null;
			GoldenNumType numType = getNumberType(goldenType);
			// Counts only entries whose per-point error is 0, so a return below goldenDatas.length
			// means some points failed while still holding a result object.
			int successCount = 0;
			if (numType == GoldenNumType.DoubleNumber) {
				for (int i = 0; i < count; i++) {
					goldenData = new RtdbData();
					goldenData.setId(ids[i]);
					goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
							build.getMillisecondsList().get(i).shortValue()));
					goldenData.setQuality(build.getQualitiesList().get(i).shortValue());
					goldenData.setValue(build.getValuesList().get(i));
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

	@Override
	public RtdbData[] getArchivedValuesFilt(int id, RtdbType goldenType, String filter, int count, Date dateStart,
			Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		// Id and count are only rejected when zero, so negatives pass. A null filter throws
		// NullPointerException here, and an empty filter or one longer than 2035 chars is
		// rejected.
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
			// A null start or end date is sent as 0 seconds and 0 ms.
			if (dateStart != null) {
				beginDate = DateUtil.getSecond(dateStart);
				beginMs = DateUtil.getMilSecond(dateStart);
			}
			if (dateEnd != null) {
				endDate = DateUtil.getSecond(dateEnd);
				endMs = DateUtil.getMilSecond(dateEnd);
			}
			List<GoldenField> fields = msgGetArchivedValuesFiltField(count, filter, id, beginDate, beginMs, endDate,
					endMs);

			goldenServer.getConnection().sendPacket(fields, false);

			// The response template is sized from the requested count before the real count is
			// known.
			fields = msgGetArchivedValuesRespFiltField(count);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			// The message comes from getErrmsg here, not toString as in the other methods.
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// Unlike getPlotValues, the array size follows the server's count, not the requested
			// one.
			count = getCount(fields);
			RtdbData[] goldenDatas = new RtdbData[(int) count];

			DatagramHistorian.datagram_get_archived_values_filt_resp.Builder build = DatagramHistorian.datagram_get_archived_values_filt_resp.newBuilder();
			GoldenField rField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rField.getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			for (int i = 0; i < count; i++) {

				RtdbData goldenData = new RtdbData();
				goldenData.setDate(DateUtil.getDate(build.getDatetimesList().get(i),
						build.getMillisecondsList().get(i).shortValue()));
				// For types other than double or long the value stays unset, but date and quality
				// are still filled.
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

	@Override
	public GoldenSummaryData getSummaryFilt(int id, String filter, Date dateStart, Date dateEnd)
			throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		// Same filter limits as getArchivedValuesFilt. Dates are optional and default to 0.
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
			GoldenField rField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rField.getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			GoldenSummaryData goldenSummaryData = new GoldenSummaryData();
			goldenSummaryData.setMaxValueTime(DateUtil.getDate(build.getBeginDatetime(),
					(short) build.getBeginMillisecond()));
			goldenSummaryData
					.setMinValueTime(DateUtil.getDate(build.getEndDatetime(), (short) build.getEndMillisecond()));
			goldenSummaryData.setMaxValue(build.getMaxValue());
			goldenSummaryData.setMinValue(build.getMinValue());
			goldenSummaryData.setTotalValue(build.getTotolValue());
			goldenSummaryData.setCalcAvg(build.getCalcAvg());
			goldenSummaryData.setPowerAvg(build.getPowerAvg());

			return goldenSummaryData;
		}
	}

	@Override
	public GoldenSummaryData[] getSummaryFiltInBatches(int id, String filter, int count, long interval, Date dateStart,
			Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException,
			EncodePacketErrorException, Exception {
		// Id, count and interval are rejected only when zero; interval is a long, unlike
		// getPlotValues.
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

			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] bts = (byte[]) rfield.getData();
			build.mergeFrom(bts, 4, bts.length - 8);

			// The count is taken from the response after parsing; the requested count only sized
			// the receive template.
			count = getCount(fields);

			GoldenSummaryData[] goldenSummaryDatas = new GoldenSummaryData[count];
			GoldenSummaryData goldenSummaryData = null;
			for (int i = 0; i < count; i++) {
				goldenSummaryData = new GoldenSummaryData();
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
		// Every type that is not double goes to the state branch, unlike the readers, which ignore
		// other types. The value must be a Double or Long to match, or the cast throws
		// ClassCastException.
		if (goldenNumType == GoldenNumType.DoubleNumber) {
			value = (Double) goldenData.getValue();
		} else {
			state = (Long) goldenData.getValue();
		}
		// A null quality throws NullPointerException here, before the lock is taken.
		short quality = goldenData.getQuality().getNum();

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<>();
			DatagramHistorian.datagram_update_value.Builder builder = DatagramHistorian.datagram_update_value.newBuilder();
			builder.setId(id);
			builder.setDatetime(datetime);
			builder.setQuality(quality);
			builder.setMillisecond(ms);
			// Both state and value are always sent; the one not used for this type stays 0.
			builder.setState(state);
			builder.setValue(value);
			DatagramHistorian.datagram_update_value build = builder.build();
			byte[] bs = build.toByteArray();
			fields.addAll(getMsgHeader(GoldenMsgID.MSG_UPDATE_VALUE, 0, 0, 0, 1));
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);

			// A fresh list is used for the response so no request fields are reused in the receive
			// template.
			fields = new ArrayList<>();
			fields.addAll(msgCommonRespFields(GoldenMsgID.MSG_UPDATE_VALUE, 0, 0));
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}
			// Success always returns 1; every failure is raised as an exception instead.
			return 1;
		}
	}

	@Override
	public int updateCoorValue(int id, GoldenCoorData goldenCoorData) throws InvalidParameterException,
			NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {
		// Only id and the object itself are checked; a null date or quality inside it fails later,
		// while the lock is held.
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
			DatagramHistorian.datagram_update_coor_value build = builder.build();
			byte[] bs = build.toByteArray();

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

}
