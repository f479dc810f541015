package com.lorrilio.api.impl;
import com.lorrilio.api.protocol.DatagramHistorian;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenNumType;
import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.exception.DataTypeNotMatchException;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenBlobData;
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client side of the historian calls. Each call checks authority, then sends one request and reads
 * its reply while holding the connection lock. A reply code other than GoE_OK becomes an
 * exception.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

	/**
	 * Supplies the shared connection. Every call also locks on this connection, so all callers
	 * sharing it are serialized.
	 */
	private IServerable goldenServer;
	
	
	/**
	 * 功能说明：本函数根据测点ID和时间点删除一个备份点 输入参数 ： 1 测点ID 2 时间点 返回参数：
	 * 成功返回1，出错抛出异常
	 */
	@Override
	public int removeValue(int id, Date date)
			throws UnexpectedMethodException, Exception {
		// Only id 0 and a null date are rejected here. Negative ids are passed on to the server.
		if (id == 0 || date == null) {
			throw new InvalidParameterException();
		}
		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}
		
		// The send and the matching receive must stay under one lock. Without it, another thread
		// on the same connection could read this reply or interleave its own packet.
		synchronized (goldenServer.getConnection()) {
			
			List<GoldenField> fields = new ArrayList<GoldenField>();
			
			DatagramHistorian.datagram_remove_value.Builder builder = DatagramHistorian.datagram_remove_value
					.newBuilder();

			builder.setId(id);
			// The time goes on the wire as two fields, the DateUtil seconds value and the DateUtil
			// millisecond part.
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));
			DatagramHistorian.datagram_remove_value p = builder.build();
			byte[] bt = p.toByteArray();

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


			// Anything but GoE_OK is thrown with the code's text, so reaching the return always
			// means success.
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
		if (id == 0) {

			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		// A null bound is not rejected. It is sent as 0 seconds and 0 milliseconds, which leaves
		// that end of the range to the server.
		int date1_temp = 0;
		int date2_temp = 0;
		short ms1_temp = 0;
		short ms2_temp = 0;
		if (dateStart != null) {
			date1_temp = DateUtil.getSecond(dateStart);
			ms1_temp = DateUtil.getMilSecond(dateStart);
		}
		if (dateEnd != null) {
			date2_temp = DateUtil.getSecond(dateEnd);
			ms2_temp = DateUtil.getMilSecond(dateEnd);
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_remove_values.Builder builder = DatagramHistorian.datagram_remove_values
					.newBuilder();

			builder.setId(id);
			builder.setBeginDatetime(date1_temp);
			builder.setBeginMillisecond(ms1_temp);
			builder.setEndDatetime(date2_temp);
			builder.setEndMillisecond(ms2_temp);
			DatagramHistorian.datagram_remove_values p = builder.build();
			byte[] bs = p.toByteArray();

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
		
		// The coordinate value is sent as one protobuf body holding id, time, quality and the x
		// and y values.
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

			DatagramHistorian.datagram_put_single_coor_value p = builder.build();
			byte[] bs = p.toByteArray();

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
	 * goldenGoldenBlobData blob数据点
	 * 返回参数：成功返回1，出错抛出异常
	 */
	@Override
	public int putSingleBlobValue(GoldenBlobData goldenGoldenBlobData)
			throws ParseException, InvalidParameterException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_BLOB_VALUE, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_put_single_blob_value.Builder builder = DatagramHistorian.datagram_put_single_blob_value
					.newBuilder();

			builder.setId(goldenGoldenBlobData.getId());

			Date date = goldenGoldenBlobData.getDatetime();
			builder.setDatetime(DateUtil.getSecond(date));
			builder.setMillisecond(DateUtil.getMilSecond(date));

			byte[] blob = goldenGoldenBlobData.getBlob();
			// The body's len is taken from the blob array itself, while the header is given the
			// length reported by getLen().
			ByteString from = ByteString.copyFrom(blob);
			builder.setBlob(from);

			builder.setLen(blob.length);
			builder.setQuality(goldenGoldenBlobData.getQuality().getNum());

			DatagramHistorian.datagram_put_single_blob_value p = builder.build();
			byte[] bs = p.toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(
					GoldenMsgID.MSG_PUT_SINGLE_BLOB_VALUE,1, 0,
					goldenGoldenBlobData.getLen(), 1));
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

		// An empty array still sends a request with count 0.
		int count = goldenDatas.length;

		synchronized (goldenServer.getConnection()) {
			int[] ids = new int[count];
			int[] datetimes = new int[count];
			short[] ms = new short[count];
			double[] values = new double[count];
			long[] states = new long[count];
			short[] qualities = new short[count];
			GoldenNumType numType = null;

			// Each point goes into parallel arrays indexed by i, so ids[i], datetimes[i] and the
			// rest must describe the same point.
			for (int i = 0; i < count; i++) {
				ids[i] = goldenDatas[i].getId();
				datetimes[i] = DateUtil.getSecond(goldenDatas[i].getDate());
				ms[i] = DateUtil.getMilSecond(goldenDatas[i].getDate());

				// The value is parsed from its toString form. A double-type point fills values[i]
				// and leaves states[i] at 0, and a long-type point does the reverse. Any other
				// type leaves both at 0. A string that does not parse throws NumberFormatException
				// before anything is sent.
				numType = getNumberType(goldenDatas[i].getGoldenType());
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
			DatagramHistorian.datagram_put_archived_values_resp.Builder build = 
					DatagramHistorian.datagram_put_archived_values_resp.newBuilder();
			
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			
			byte[] bts = (byte[]) rfield.getData();
			// The protobuf body excludes the first 4 and last 4 bytes of the field data. For
			// example, a 100-byte field is parsed as 92 bytes starting at index 4.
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

		int count = goldenCoordatas.length;

		synchronized (goldenServer.getConnection()) {
			List<GoldenField> fields = new ArrayList<GoldenField>();
			// 发送数据
			DatagramHistorian.datagram_put_archived_coor_values.Builder builder = 
					DatagramHistorian.datagram_put_archived_coor_values.newBuilder();
			// Every repeated field gets one entry per point in the same order, so index i lines up
			// across ids, times, values and qualities.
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
			DatagramHistorian.datagram_put_archived_coor_values p = builder.build();
			byte[] bs = p.toByteArray();

			// 消息头
			fields.addAll(getMsgHeader(
					GoldenMsgID.MSG_PUT_ARCHIVED_COOR_VALUES,1, 0, count, count));
			// 消息体
			msgAddBytes(fields, bs, "len", "buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().sendPacket(fields, false);
			

			// Per-point errors are read from this array after the receive. It must be the same
			// instance that is passed to msgAddIntArray below.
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

			count = getCount(fields);
			// The loop is bounded by the count from the reply. Points past that count keep
			// whatever error they had before.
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
			
			int count;
			
			GoldenError ret = getRet(fields);

			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			// The number returned is the count from the server's reply.
			count = getCount(fields);

			return count;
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

		// count must be at least 1 and the range must not run backwards. A start equal to the end
		// is allowed.
		if (id <= 0 || count <= 0 || dateStart.getTime() > dateEnd.getTime()) {
			throw new InvalidParameterException();
		}

		// 判断权限
		if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_BLOB_VALUES, goldenServer.getConnection().getLogin())) {
			throw new NoAuthorityException();
		}

		synchronized (goldenServer.getConnection()) {

			// The connection's maximum blob length goes into the request along with lens.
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
			
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			DatagramHistorian.datagram_get_archived_blob_values_resp.Builder respBuilder = 
					DatagramHistorian.datagram_get_archived_blob_values_resp.newBuilder();
			respBuilder.mergeFrom(buf, 4, buf.length - 8);

			// 接收返回数据
			List<Integer> respDateTimes = respBuilder.getDatetimesList();
			List<Integer> respMs = respBuilder.getMillisecondsList();
			List<ByteString> blobsList = respBuilder.getBlobsList();
			List<Integer> quantityList = respBuilder.getQualitiesList();
			List<Integer> lenList = respBuilder.getBlobLensList();

			
			// count is replaced by the number of datetimes in the reply. The caller's blobs,
			// dateTimes, lens and qualities arrays must hold at least that many entries, or the
			// loop throws ArrayIndexOutOfBoundsException.
			count = respBuilder.getDatetimesCount();
			for (int i = 0; i < count; i++) {
				dateTimes[i] = DateUtil.getDate(
						respDateTimes.get(i).intValue(), respMs.get(i).shortValue());
				// Each returned blob is copied out into a new byte array.
				blobs[i] = blobsList.get(i).toByteArray();
				qualities[i] = quantityList.get(i).shortValue();
				// Lengths and qualities are narrowed to short. A value above 32767 would wrap
				// around.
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

		// Every array must be non-null and hold at least count entries. Only null is checked here,
		// so a shorter array fails later with an index error.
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

		// Times are split in bulk into a parallel seconds array and a parallel milliseconds array,
		// one pair per point.
		int[] datetimesVal = DateUtil.getSecond(datetimes);
		short[] msVal = DateUtil.getMilSecond(datetimes);

		List<GoldenField> fields = msgPutArchivedBlobValuesFields(count, ids, datetimesVal, msVal, blobs, qualities);
		goldenServer.getConnection().sendPacket(fields, false);

		//接收返回数据
		fields = msgPutArchivedBlobValuesRespFields(count, errors);
		goldenServer.getConnection().receivePacket(fields, true);

		GoldenError ret = getRet(fields);
		// GoE_FALSE 也视为成功
		if (ret != GoldenError.GoE_OK && ret != GoldenError.GoE_FALSE)
		{
			// Unlike the other calls, the exception text here is getErrmsg() rather than
			// toString().
			throw new Exception(ret.getErrmsg());
		}

		// The return value is the count from the reply. It can be smaller than the count that was
		// requested.
		count = getCount(fields);

		return count;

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

		// goldenHisMode must be non-null. Its getNum() is read before the parameter check.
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
			List<GoldenField> receieveMessage = msgGetSingleDatetimeValueRESPFields();
			// This call passes false to receivePacket, while the other calls in this class pass
			// true.
			goldenServer.getConnection().receivePacket(receieveMessage, false);

			// 获取报文信息
			ret = getRet(receieveMessage);
			if (!ret.equals(GoldenError.GoE_OK)) {
				throw new Exception(ret.toString());
			}

			DatagramHistorian.datagram_get_single_datetime_value_resp.Builder builderresp = 
					DatagramHistorian.datagram_get_single_datetime_value_resp.newBuilder();

			GoldenField p = receieveMessage.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			// The reply body excludes the first 4 and last 4 bytes, the same framing as the other
			// replies.
			builderresp.mergeFrom(buf, 4, buf.length - 8);

			GoldenDatetimeData goldenDatetimeData = new GoldenDatetimeData();
			goldenDatetimeData.setId(id);
			goldenDatetimeData.setDate(DateUtil.getDate(builderresp
					.getDatetime(), (short)builderresp.getMillisecond()));
			// The returned state is used directly as epoch milliseconds for the value Date. For
			// example, a state of 0 gives 1970-01-01T00:00:00Z.
			goldenDatetimeData.setValue(new Date(builderresp.getState()));
			// Quality is narrowed to short.
			goldenDatetimeData.setQuality((short)builderresp.getQuality());
			
			return goldenDatetimeData;
			
		}
	}

}
