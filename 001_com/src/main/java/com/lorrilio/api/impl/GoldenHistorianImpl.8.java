package com.lorrilio.api.impl;

import com.lorrilio.api.common.GoldenErrorParse;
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
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenNamedTypeData;
import com.fenmevex.api.util.DateUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Historian API: builds the messages for archived and single values (named type,
 * coordinate and datetime forms) and queries the real count of archived values.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

    /**
     * Server
     */
    private IServerable goldenServer;

    /**
     * Builds the request for archived named type values of one id between two times. Each time is
     * split into a second part and a millisecond part, the count goes into the header and len into
     * the object length field.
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
        datagram_get_archived_named_type_values _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        // The header carries the requested count, and its last argument is the body length, so it
        // must be built after the body is serialized.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        // The tail always closes the field list, after the body.
        field.add(getMsgTail());
        return field;
    }

    @Override
    public int archivedValuesRealCount(int id, Date startTime, Date endTime) throws NoAuthorityException, Exception {
        // An id of 0 is rejected before the authority check, so no message is sent for it.
        if (id == 0) throw new InvalidParameterException();
        // The authority check runs before the lock is taken, so a caller without rights never
        // waits on the connection.
        if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_ARCHIVED_VALUES_REAL_COUNT, goldenServer.getConnection().getLogin())) {
            throw new NoAuthorityException();
        }
        // The send and the receive run under one lock on the connection so that another thread
        // using the same connection cannot slip its own packet between this request and its reply.
        // The lock is only shared if getConnection returns the same object on each call.
        synchronized (goldenServer.getConnection()) {
            List<GoldenField> fields = msgArchivedValuesCountFields(id, startTime, endTime);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = msgArchivedValuesCountRespFields(0, 0);
            goldenServer.getConnection().receivePacket(fields, true);
            // receivePacket fills the template fields in place, so the return code and count are
            // read back from them by their fixed positions.
            long longRet = fields.get(GoldenGlobalEnum.FIELD_RET.getNum()).getIvalue();
            GoldenError ret = GoldenErrorParse.getGoldenError(longRet);
            int count = 0;
            // A server error is not thrown; it gives 0, which looks the same to the caller as a
            // range that holds no values.
            if (ret.equals(GoldenError.GoE_OK)) {
                // The count arrives as a long and is narrowed to int, so a value above
                // Integer.MAX_VALUE would wrap.
                count = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
            }
            return count;
        }
    }

    /**
     * Response templates like this one carry an empty body; receivePacket fills them with the
     * server reply.
     */
    private List<GoldenField> msgGetArchivedNamedTypeValuesRespField(int count) {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_named_type_values_resp.Builder build = datagram_get_archived_named_type_values_resp.newBuilder();
        datagram_get_archived_named_type_values_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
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
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_coor_values.Builder build = datagram_get_archived_coor_values.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        datagram_get_archived_coor_values _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_COOR_VALUES, 0, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgGetArchivedCoorValuesRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_archived_coor_values_resp.Builder build = datagram_get_archived_coor_values_resp.newBuilder();
        datagram_get_archived_coor_values_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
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
        // The five lists are parallel: entry i of each describes element i of the input, and the
        // server pairs them by position, so they must all be filled in the same loop order. An
        // empty array sends a count of 0 with empty lists; a null element stops the build with an
        // exception.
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
            // The millisecond part is widened from short to int because the repeated field takes
            // int values.
            listMs.add((int) DateUtil.getMilSecond(goldenNamedTypeDatas[i].getDatetime()));
            // The quality is sent as its enum number, not its name.
            listQualites.add((int) goldenNamedTypeDatas[i].getQuality().getNum());
            // copyFrom takes its own copy, so changing the caller's byte array after this call
            // does not alter the packet.
            listObj.add(ByteString.copyFrom(goldenNamedTypeDatas[i].getValue()));
        }
        datagram_put_archived_named_type_values.Builder build = datagram_put_archived_named_type_values.newBuilder();
        build.addAllIds(listIds);
        build.addAllDatetimes(listDatetime);
        build.addAllMilliseconds(listMs);
        build.addAllObjects(listObj);
        build.addAllQualities(listQualites);
        datagram_put_archived_named_type_values _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        // The header count is the number of records, taken from the input length, and the body
        // length must be the size of the serialized bytes that follow.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, 0, 0, dataLength, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgPutArchivedNamedTypeValuesRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_put_archived_named_type_values_resp.Builder build = datagram_put_archived_named_type_values_resp.newBuilder();
        datagram_put_archived_named_type_values_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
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
        List<GoldenField> field = new ArrayList<>();
        // The count taken here sizes both the loop and the header, so the header always matches
        // the number of records in the lists.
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
            // Each value is written twice: its full millisecond time goes into states, and its
            // second part, as a double, goes into values.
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
        datagram_put_archived_datetime_values _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        // This header passes 1 as its second argument, where the other requests here pass 0.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_DATETIME_VALUES, 1, 0, count, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgPutArchivedDatetimeValuesRespField(int count) {
        List<GoldenField> field = new ArrayList<>();
        datagram_put_archived_datetime_values_resp.Builder build = datagram_put_archived_datetime_values_resp.newBuilder();
        // The header takes the expected count, while the body list is started empty.
        build.addAllErrors(new ArrayList<Integer>(count));
        datagram_put_archived_datetime_values_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        // This template passes 0 where most of the others pass 1 for the fifth header argument.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_DATETIME_VALUES, 0, 0, count, 0, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * With no body, the header length is 0 and only the header and tail are expected.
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
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_single_datetime_value.Builder builder = datagram_get_single_datetime_value.newBuilder();
        builder.setId(id);
        builder.setMode(mode);
        builder.setDatetime(DateUtil.getSecond(date));
        builder.setMillisecond(DateUtil.getMilSecond(date));
        datagram_get_single_datetime_value _packet = builder.build();
        byte[] bts = _packet.toByteArray();
        List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_DATETIME_VALUE, 0, 0, 0, 1, bts.length);
        fields.addAll(headerFields);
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
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_single_named_type_value.Builder builder = datagram_get_single_named_type_value.newBuilder();
        builder.setId(id);
        builder.setMode(mode);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        datagram_get_single_named_type_value _packet = builder.build();
        byte[] bts = _packet.toByteArray();
        // The header count slot carries len here, not a record count.
        List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_NAMED_TYPE_VALUE, 0, 0, len, 1, bts.length);
        fields.addAll(headerFields);
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    private List<GoldenField> msgGetSingleNamedTypeValueRespField() {
        List<GoldenField> fields = new ArrayList<>();
        // Like the datetime template, this one has no body, so its length is 0.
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
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_datetime_values.Builder sendBuilder = datagram_get_archived_datetime_values.newBuilder();

        sendBuilder.setId(id);
        sendBuilder.setBeginDatetime(beginDate);
        sendBuilder.setBeginMillisecond(beginMs);
        sendBuilder.setEndDatetime(endDate);
        sendBuilder.setEndMillisecond(endMs);
        datagram_get_archived_datetime_values _sendPacket = sendBuilder.build();
        byte[] bts = _sendPacket.toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_DATETIME_VALUES, 0, 0, count, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());

        return fields;
    }

    /**
     * @return
     */
    private List<GoldenField> msgGetArchivedDatetimeValuesRespField() {
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_datetime_values_resp.Builder receiveBuilder = datagram_get_archived_datetime_values_resp.newBuilder();
        // These lists are empty, so the template body holds only the type field set to 0.
        List<Integer> msList = new ArrayList<>();
        List<Integer> datetimesList = new ArrayList<>();
        List<Double> valuesList = new ArrayList<>();
        List<Long> statesList = new ArrayList<>();
        List<Integer> quantitiesList = new ArrayList<>();

        receiveBuilder.addAllDatetimes(datetimesList);
        receiveBuilder.addAllMilliseconds(msList);

        receiveBuilder.addAllValues(valuesList);
        receiveBuilder.addAllStates(statesList);
        receiveBuilder.addAllQualities(quantitiesList);

        receiveBuilder.setType(0);
        datagram_get_archived_datetime_values_resp _receivePacket = receiveBuilder.build();
        byte[] receiveBts = _receivePacket.toByteArray();
        // Unlike the request, this response template passes 0 as the fifth header argument.
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_DATETIME_VALUES, 0, 0, 0, 0, receiveBts.length));
        msgAddBytes(fields, receiveBts, "len", "buf_data");

        fields.add(getMsgTail());
        return fields;
    }

    /**
     * 创建发送getSingleCoorValue的报文
     * 
     * @param id
     * @param model
     * @param datetimes
     * @param ms
     * @return
     */
    private List<GoldenField> msgGetSingleCoorValueField(int id, int model, int datetimes, short ms) {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_single_coor_value.Builder build = datagram_get_single_coor_value.newBuilder();
        build.setId(id);
        build.setMode(model);
        build.setDatetime(datetimes);
        build.setMillisecond(ms);
        datagram_get_single_coor_value _packet = build.build();
        byte[] myByte = _packet.toByteArray();
        // A single value request sends a header count of 0.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_COOR_VALUE, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field, myByte, "len", "buf_data");
        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgGetSingleCoorValueRespField() {
        List<GoldenField> field = new ArrayList<>();
        datagram_get_single_coor_value_resp.Builder build = datagram_get_single_coor_value_resp.newBuilder();
        datagram_get_single_coor_value_resp _packet = build.build();
        byte[] myByte = _packet.toByteArray();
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
        List<GoldenField> fields = new ArrayList<>();
        datagram_put_single_named_type_value.Builder builder = datagram_put_single_named_type_value.newBuilder();
        builder.setId(id);
        builder.setDatetime(datetimes);
        builder.setMillisecond(ms);
        // The object bytes are copied into the packet, so a null obj ends the build with an
        // exception before any field is added.
        builder.setObject(ByteString.copyFrom(obj));
        builder.setQuality(quality);
        datagram_put_single_named_type_value _packet = builder.build();
        byte[] bts = _packet.toByteArray();
        // len goes into the header count slot and is not checked against the length of obj.
        List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_PUT_SINGLE_NAMED_TYPE_VALUE, 0, 0, len, 1, bts.length);
        fields.addAll(headerFields);
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

}
