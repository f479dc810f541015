package com.lorrilio.api.impl;
import com.lorrilio.api.protocol.DatagramHistorian;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.model.GoldenField;
import java.util.ArrayList;
import java.util.List;

/**
 * @description :历史模块
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {

    /**
     * get_archived_values_filt
     *
     * @param sendId  sendId
     * @param filter  filter
     * @param id      pointId
     * @param beginDt beginDt
     * @param beginMs beginMs
     * @param endDt   endDt
     * @param endMs   endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesFiltField(int sendId, String filter,
                                                            int id, int beginDt, short beginMs,
                                                            int endDt, short endMs) {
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
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_FILT, 0, 0, sendId, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_archived_values_filt
     *
     * @param sendId    sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedValuesRespFiltField(int sendId) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_values_filt_resp.Builder build = DatagramHistorian.datagram_get_archived_values_filt_resp.newBuilder();
        //生产对象
        DatagramHistorian.datagram_get_archived_values_filt_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_FILT, 0, 0, sendId, 1, myByte.length));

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
     * @param sendId          sendId
     * @param beginDt         beginDt
     * @param beginMs         beginMs
     * @param endDt           endDt
     * @param endMS           endMs
     * @param lens            lens
     * @param singleBlobCount singleBlobCount
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetArchivedBlobValuesField(int id, int sendId, int beginDt, short beginMs,
                                                            int endDt, short endMS, short[] lens, int singleBlobCount) {
        List<GoldenField> fields = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_archived_blob_values.Builder builder = DatagramHistorian.datagram_get_archived_blob_values.newBuilder();
        //每个长度都填单帧数据的个数
        List<Integer> sendLens = new ArrayList<>();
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
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_BLOB_VALUES, 0, 0, sendId, 1, bts.length));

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
     * @param sendId   sendId
     * @param id       pointId
     * @param interval intervalValue
     * @param dt       dt
     * @param ms       ms
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetIntervalValuesField(int sendId, int id, long interval, int dt, short ms) {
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
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERVAL_VALUES, 0, 0, sendId, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_interval_values
     *
     * @param sendId sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetIntervalValuesRespField(int sendId) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_interval_values_resp.Builder build = DatagramHistorian.datagram_get_interval_values_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_interval_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERVAL_VALUES, 0, 0, sendId, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * get_interpo_values
     *
     * @param sendId  sendId
     * @param id      pointId
     * @param beginDt beginDt
     * @param beginMs beginMs
     * @param endDt   endDt
     * @param endMs   endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetInterpoValuesField(int sendId, int id, int beginDt, short beginMs, int endDt,
                                                       short endMs) {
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
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_INTERPO_VALUES, 0, 0, sendId, 1, myByte.length));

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
     * @param sendId   sendId
     * @param id       pointId
     * @param dateTime dateTime
     * @param msTime   msTime
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetTimedCoorValuesField(int sendId, int id, int[] dateTime, short[] msTime) {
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
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_COOR_VALUES, 0, 0, sendId, 1, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }


    /**
     * put_archived_blob_values
     *
     * @param sendId    sendId
     * @param ids       ids
     * @param datetimes datetimes
     * @param mss       mss
     * @param blobs     blobs
     * @param qualities qualities
     * @return List<GoldenField>
     */
    private List<GoldenField> msgPutArchivedBlobValuesFields(int sendId, int[] ids, int[] datetimes, short[] mss,
                                                             byte[][] blobs, short[] qualities) {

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

        int dim = 0;

        if (blobs != null && blobs.length > 0) {
            for (byte[] bt : blobs) {
                if (bt != null && bt.length > 0) {
                    listByteString.add(ByteString.copyFrom(bt));
                    dim += bt.length;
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

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_BLOB_VALUES, 0, 0, sendId, dim, myByte.length));

        //Data
        msgAddBytes(field, myByte, "len", "buf_data");

        //Tail
        field.add(getMsgTail());
        return field;
    }

    /**
     * put_archived_blob_values
     *
     * @param sendId    sendId
     * @param errorCode errors
     * @return List<GoldenField>
     */
    private List<GoldenField> msgPutArchivedBlobValuesRespFields(int sendId, int[] errorCode) {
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

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_BLOB_VALUES, 0, 0, sendId, 1, myByte.length));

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
     * @param sendId   sendId
     * @param interval interval
     * @param beginDt  beginDt
     * @param endDt    endDt
     * @param beginMs  beginMs
     * @param endMs    endMs
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSummaryFiltInBatchesField(int id, String filter, int sendId,
                                                              long interval, int beginDt, int endDt, int beginMs,
                                                              int endMs) {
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
        //生产对象
        DatagramHistorian.datagram_summary_filt_in_batches _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();


        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT_IN_BATCHES, 0, 0, sendId, 1,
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
     * @param sendId      sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSummaryFiltInBatchesRespField(int sendId) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_summary_filt_in_batches_resp.Builder build = DatagramHistorian.datagram_summary_filt_in_batches_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_summary_filt_in_batches_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT_IN_BATCHES, 0, 0, sendId, 1,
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
     * @param sendId  sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetNextArchivedValuesField(int id, int sendId) {
        List<GoldenField> field = new ArrayList<>();

        DatagramHistorian.datagram_get_next_archived_values.Builder build = DatagramHistorian.datagram_get_next_archived_values.newBuilder();

        build.setId(id);
        DatagramHistorian.datagram_get_next_archived_values _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVED_VALUES, 0, 0, sendId, 1,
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
     * @param sendId sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetNextArchivedValuesRespField(int sendId) {
        List<GoldenField> field = new ArrayList<>();

        DatagramHistorian.datagram_get_next_archived_values_resp.Builder build = DatagramHistorian.datagram_get_next_archived_values_resp.newBuilder();

        DatagramHistorian.datagram_get_next_archived_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_NEXT_ARCHIVED_VALUES, 0, 0, sendId, 0,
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
     * @param sendId sendId
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetTimedCoorValuesRespField(int sendId) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_timed_coor_values_resp.Builder build = DatagramHistorian.datagram_get_timed_coor_values_resp.newBuilder();

        //生产对象
        DatagramHistorian.datagram_get_timed_coor_values_resp _packet = build.build();
        //序列化为字节数组
        byte[] myByte = _packet.toByteArray();

        //Header
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_COOR_VALUES, 0, 0, sendId, 1,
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
     * @param model    mode
     * @param len      len
     * @return List<GoldenField>
     */
    private List<GoldenField> msgGetSingleBlobValueField(int pointId, int dateTime,
                                                         short ms, int model, short len) {
        List<GoldenField> field = new ArrayList<>();

        //组装 protobuf
        DatagramHistorian.datagram_get_single_blob_value.Builder build = DatagramHistorian.datagram_get_single_blob_value.newBuilder();

        build.setId(pointId);
        build.setMode(model);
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

}
