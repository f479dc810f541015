package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramHistorian;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenNamedTypeData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Historian client that sends protobuf-bodied request packets over the shared server connection
 * and decodes the matching responses. Each public call does its work inside one send/receive pair.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

    /**
     * Every public method dereferences this, so it must be set before any call or a
     * NullPointerException follows.
     */
    private IServerable goldenServer;

    /**
     * 写入单个时间－属性值数据
     */
    @Override
    public int putSingleDatetimeValue(GoldenDatetimeData goldenDatetimeData)
            throws InvalidParameterException, NoAuthorityException,
            ParseException, IOException, EncodePacketErrorException, Exception {
        if (goldenDatetimeData == null) {
            throw new InvalidParameterException();
        }
        // The authority check runs before the connection lock is taken, so a refused call never
        // blocks other threads.
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        int id = goldenDatetimeData.getId();
        // Time travels as an int seconds field plus a short millisecond field, so every Date is
        // split into these two parts.
        int datetimes = DateUtil.getSecond(goldenDatetimeData.getDate());
        short ms = DateUtil.getMilSecond(goldenDatetimeData.getDate());
        short state = DateUtil.getMilSecond(goldenDatetimeData.getValue());
        short quality = goldenDatetimeData.getQuality().getNum();

        long value = DateUtil.getSecond(goldenDatetimeData.getValue());

        // The lock on the connection keeps this request and its response together, so other
        // threads on the same connection cannot interleave packets between send and receive.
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
        // Success always returns 1, and any failure is thrown instead.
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
        // A non-positive id, a null bound or a zero count is rejected before any packet is sent.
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
            GoldenField dataField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) dataField.getData();
            // The protobuf body sits between 4 leading and 4 trailing bytes. For a 100-byte
            // buffer, bytes 4 to 95 (92 bytes) are parsed. A buffer shorter than 8 bytes gives a
            // negative length.
            receiveBuilder.mergeFrom(buf, 4, buf.length - 8);

            List<Integer> msList = new ArrayList<Integer>();
            List<Integer> datetimesList = new ArrayList<Integer>();
            List<Double> valuesList = new ArrayList<Double>();
            List<Long> statesList = new ArrayList<Long>();
            List<Integer> quantitiesList = new ArrayList<Integer>();

            datetimesList = receiveBuilder.getDatetimesList();
            valuesList = receiveBuilder.getValuesList();
            statesList = receiveBuilder.getStatesList();
            quantitiesList = receiveBuilder.getQualitiesList();
            msList = receiveBuilder.getMillisecondsList();
            // The caller's count only sizes the request. From here the server-reported count
            // drives the loop, so every decoded list must hold at least that many entries or
            // get(i) throws.
            count = getCount(fields);

            Date[] dates = new Date[count];

            GoldenDatetimeData[] goldenDatas = new GoldenDatetimeData[count];
            for (int i = 0; i < count; i++) {
                GoldenDatetimeData goldenDatetimeData = new GoldenDatetimeData();
                goldenDatetimeData.setId(id);
                goldenDatetimeData.setDate(DateUtil.getDate(datetimesList.get(i).intValue(), msList.get(i).shortValue()));
                // The state list carries the datetime value as epoch milliseconds, so it goes
                // straight into a Date. This matches the seconds-times-1000 encoding used when
                // writing.
                goldenDatetimeData.setValue(new Date(statesList.get(i).longValue()));
                goldenDatetimeData.setQuality(quantitiesList.get(i).shortValue());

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
        // A null goldenHisMode throws a NullPointerException here, before validation. The range
        // test assumes the accepted modes are numbered contiguously from NEXT to EXACT.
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

            //响应报文
            DatagramHistorian.datagram_get_single_named_type_value_resp.Builder builderresp = DatagramHistorian.datagram_get_single_named_type_value_resp.newBuilder();
            GoldenField dataField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) dataField.getData();
            // Same framing as other responses: 4 bytes are skipped at each end of the buffer.
            builderresp.mergeFrom(buf, 4, buf.length - 8);

            // The returned length is cast to short. A count above 32767 wraps negative, and the
            // array allocation below then throws NegativeArraySizeException.
            short len_ret = (short) getCount(fields);
            GoldenNamedTypeData goldenNamedTypeData = new GoldenNamedTypeData(len_ret);

            byte[] blob_ret = new byte[len_ret];
            byte[] blob = builderresp.getObjects().toByteArray();//获取缓冲区的二进制数据
            // This throws IndexOutOfBoundsException if the server's objects field holds fewer than
            // len_ret bytes. Extra bytes are dropped.
            System.arraycopy(blob, 0, blob_ret, 0, len_ret);
            goldenNamedTypeData.setValue(blob_ret);
            goldenNamedTypeData.setId(id);
            goldenNamedTypeData.setDatetime(DateUtil.getDate(builderresp.getDatetime(), (short) builderresp.getMillisecond()));
            goldenNamedTypeData.setQuality((short) builderresp.getQuality());

            return goldenNamedTypeData;
        }
    }

    /**
     * 读取对象：读取一个时间段内的所有对象记录
     */
    @Override
    public GoldenNamedTypeData[] getArchivedNamedTypeValues(int id,
            Date starttime, Date endtime, int count, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception {
        if (id <= 0 || starttime == null || endtime == null || count == 0 || len == 0) {
            throw new InvalidParameterException();
        }
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }

        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = this.msgGetArchivedNamedTypeValuesField(id, starttime, endtime, count, len);
            goldenServer.getConnection().sendPacket(fields, false);
            // The response template is sized by the requested count.
            fields = this.msgGetArchivedNamedTypeValuesRespField(count);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            // Field index 6 of the response holds the number of records actually returned.
            int FIELD_CNT = 6;
            int successCount = (int) fields.get(FIELD_CNT).getIvalue();
            if (successCount <= 0) {
                // An empty result comes back as null, not as an empty array. Callers must check
                // for null.
                return null;
            }

            DatagramHistorian.datagram_get_archived_named_type_values_resp.Builder build = DatagramHistorian.datagram_get_archived_named_type_values_resp.newBuilder();
            GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] bts = (byte[]) rfield.getData();
            build.mergeFrom(bts, 4, bts.length - 8);

            GoldenNamedTypeData[] goldenNamedTypeDataCollection = new GoldenNamedTypeData[successCount];
            for (int i = 0; i < successCount; i++) {
                GoldenNamedTypeData data = new GoldenNamedTypeData();
                data.setId(id);
                // Len is the caller's requested length, not the size of each returned blob. The
                // blob's own length comes from its byte array.
                data.setLen(len);
                // Each entry of the objects list is a ByteString, copied out as a fresh byte
                // array.
                data.setValue(((ByteString) build.getObjectsList().get(i)).toByteArray());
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
            // The reply is read into a generic header-and-tail template with a zero argument.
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
        // Null or empty arrays are rejected, so at least one record is always sent.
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

            // The response template is sized by the number of records sent.
            fields = this.msgPutArchivedDatetimeValuesRespField(count);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);

            if (!ret.equals(GoldenError.GoE_OK)) {
                throw new Exception(ret.toString());
            }

            // Returns the count reported by the server, which need not equal the array length.
            count = getCount(fields);

            return count;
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
            // Returns the server-reported count of stored records.
            int count = getCount(fields);
            return count;
        }
    }

    /**
     * 组装写入单个时间－属性值数据的请求报文
     */
    private List<GoldenField> msgPutSingleDatetimeValueFields(int id,
            int datetimes, short ms, short state, short quality, long value)
            throws ParseException {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_datetime_value.Builder builder = DatagramHistorian.datagram_put_single_datetime_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        builder.setValue(state);
        // value holds whole seconds, and multiplying by 1000 gives milliseconds: 12 s is sent as
        // 12000.
        builder.setState(value * 1000);
        builder.setQuality(quality);

        DatagramHistorian.datagram_put_single_datetime_value _packet = builder.build();
        byte[] bts = _packet.toByteArray();

        // The last header argument is the body length, and it must match the bytes appended next.
        List<GoldenField> headerFields = this.getMsgHeader2(
                GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, bts.length);
        fields.addAll(headerFields);
        // Fields go in a fixed order: header, then the length-prefixed body as "len" and
        // "buf_data", then the tail. Receivers parse them positionally.
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    private List<GoldenField> msgPutSingleDatetimeValueRespFilds() {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        // The expected reply has no body, so the header's length argument is 0 and only header and
        // tail are listed.
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, 0));
        fields.add(getMsgTail());
        return fields;

    }

    private List<GoldenField> msgPutSingleValueFields(int id, int datetime,
            short ms, double value, long state, short quality)
            throws ParseException {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_value.Builder builder = DatagramHistorian.datagram_put_single_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetime);
        builder.setMillisecond(ms);
        builder.setValue(value);
        builder.setState(state);
        builder.setQuality(quality);

        DatagramHistorian.datagram_put_single_value _packet = builder.build();
        byte[] bts = _packet.toByteArray();

        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_VALUE, 0, 0, 1, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    private List<GoldenField> msgPutSingleValueRespFilds() {
        List<GoldenField> fields = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_put_single_value_resp.Builder builder = DatagramHistorian.datagram_put_single_value_resp.newBuilder();
        DatagramHistorian.datagram_put_single_value_resp _packet = builder.build();
        byte[] bts = _packet.toByteArray();

        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_VALUE, 0, 0, 1, 1, bts.length));

        msgAddBytes(fields, bts, "len", "buf_data");

        fields.add(getMsgTail());
        return fields;
    }

    /**
     * count is not written into the protobuf body. It travels only in the header.
     */
    private List<GoldenField> msgGetArchivedCoorValuesBackwardField(int id, int count, int dateStart, int startMs, int dateEnd, int endMs) {
        List<GoldenField> field = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_get_archived_coor_values_backward.Builder build = DatagramHistorian.datagram_get_archived_coor_values_backward.newBuilder();
        build.setId(id);
        build.setBeginDatetime(dateStart);
        build.setBeginMillisecond(startMs);
        build.setEndDatetime(dateEnd);
        build.setEndMillisecond(endMs);

        DatagramHistorian.datagram_get_archived_coor_values_backward _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(this.getMsgTail());

        return field;
    }

    private List<GoldenField> msgGetArchivedCoorValuesBackwardRespField(int count) throws Exception {
        List<GoldenField> field = new ArrayList<GoldenField>();

        DatagramHistorian.datagram_get_archived_coor_values_backward_resp.Builder build = DatagramHistorian.datagram_get_archived_coor_values_backward_resp.newBuilder();
        DatagramHistorian.datagram_get_archived_coor_values_backward_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(this.getMsgTail());
        return field;
    }

    private List<GoldenField> msgArchivedValuesCountFields(int id, Date beginTime, Date endTime) throws ParseException {
        int datetime1 = 0;
        short ms1 = 0;
        int datetime2 = 0;
        short ms2 = 0;

        // A null bound leaves both its seconds and milliseconds at 0.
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

        DatagramHistorian.datagram_archived_values_count _packet = builder.build();
        byte[] bts = _packet.toByteArray();

        list.addAll(this.getMsgHeader2(GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, 0, 0, 0, 1, bts.length));
        msgAddBytes(list, bts, "len", "buf_data");
        list.add(getMsgTail());
        return list;
    }

    private List<GoldenField> msgArchivedValuesCountRespFields(int ret,
            int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();

        field.addAll(this.getMsgHeader2(GoldenMsgID.MSG_ARCHIVED_VALUES_COUNT, 0, 0, 0, 1, 0));
        // The reply template reserves a one-byte body.
        msgAddBytes(field, new byte[1], "len", "buf_data");
        field.add(this.getMsgTail());
        return field;

    }

}
