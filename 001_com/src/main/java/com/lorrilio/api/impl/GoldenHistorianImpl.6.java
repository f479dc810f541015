package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramHistorian.*;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.inter.IHistorian;
import com.fenmevex.api.model.GoldenField;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the field lists for historian requests and responses. Every builder keeps one order: the
 * header from getMsgHeader2, then the protobuf body added under "len" and "buf_data", then the
 * tail. The header is handed the body's byte length, so the body must be fully serialized before
 * the header is built.
 */
public class GoldenHistorianImpl extends Golden implements IHistorian {
    /**
     * Request to read archived values of one id between a begin and an end time, each given as a
     * datetime plus milliseconds.
     */
    private List<GoldenField> msgGetArchivedValuesFields(int count, int id, int beginDate, short beginMs, int endDate, short endMs) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_archived_values.Builder build = datagram_get_archived_values.newBuilder();
        build.setId(id);
        build.setBeginDatetime(beginDate);
        build.setBeginMillisecond(beginMs);
        build.setEndDatetime(endDate);
        build.setEndMillisecond(endMs);
        datagram_get_archived_values packet = build.build();
        byte[] myByte = packet.toByteArray();

        // count goes only into the header, not into the protobuf body.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES, 0, 0, count, 1, myByte.length));

        // Adds the serialized body under the names "len" and "buf_data". Every builder here uses
        // these same names.
        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());

        return field;
    }

    /**
     * The count argument is not used. The response body has no fields set, and the header's fourth
     * argument is always 0 here.
     */
    private List<GoldenField> msgGetArchivedValuesRespFields(int count) {
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_archived_values_resp.Builder builder = datagram_get_archived_values_resp.newBuilder();
        datagram_get_archived_values_resp packet = builder.build();
        // With no fields set, the serialized body is empty, so the header gets a length of 0.
        byte[] bts = packet.toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES, 0, 0, 0, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * datetimes and ms are read without a null check, so a null array throws NullPointerException
     * in the for-each loop. count is passed to the header on its own and is not checked against
     * the array lengths.
     */
    private List<GoldenField> msgGetTimesValueFields(int id, int count, int[]datetimes, short[]ms) {
        List<GoldenField> fields = new ArrayList<>();
        List<Integer> listDate = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        for (int i : datetimes) listDate.add(i);
        // Each short is widened to int, because the repeated protobuf field takes a list of
        // Integer.
        for (int m : ms) listMs.add(m);
        datagram_get_timed_values.Builder builder = datagram_get_timed_values.newBuilder();
        builder.setId(id);
        builder.addAllDatetimes(listDate);
        builder.addAllMilliseconds(listMs);
        datagram_get_timed_values packet = builder.build();
        byte[] bts = packet.toByteArray();
        fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TIMED_VALUES, 0, 0, count, 1, bts.length));
        msgAddBytes(fields, bts, "len", "buf_data");
        fields.add(getMsgTail());
        return fields;
    }

    /**
     * Empty response body; only the message id and the header arguments vary.
     */
    private List<GoldenField> msgGetTimesValueRespFields() {
        List<GoldenField> fields = new ArrayList<>();
        datagram_get_timed_values_resp.Builder builder = datagram_get_timed_values_resp.newBuilder();
        datagram_get_timed_values_resp packet = builder.build();
        byte[] bts = packet.toByteArray();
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_single_value_resp.Builder build = datagram_get_single_value_resp
                .newBuilder();
        datagram_get_single_value_resp packet = build.build();
        byte[] myByte = packet.toByteArray();
        // ret is the third header argument; the body carries nothing.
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_single_value.Builder build = datagram_get_single_value
                .newBuilder();
        build.setId(id);
        build.setMode(mode);
        build.setDatetime(datetimes);
        build.setMillisecond(ms);
        datagram_get_single_value packet = build.build();
        byte[] myByte = packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_SINGLE_VALUE, 0, 0, 0, 1,
                myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());

        return field;
    }


    /**
     * The summary values travel in the body, while ret travels only in the header.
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

        datagram_summary_resp packet = build.build();
        byte[] myByte = packet.toByteArray();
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_in_batches.Builder build = datagram_summary_in_batches
                .newBuilder();
        build.setId(id);
        build.setInterval(interval);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);

        datagram_summary_in_batches packet = build.build();
        byte[] myByte = packet.toByteArray();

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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_in_batches_resp.Builder build = datagram_summary_in_batches_resp
                .newBuilder();
        datagram_summary_in_batches_resp packet = build.build();
        byte[] myByte = packet.toByteArray();
        // The result code and total fill the third and fourth header arguments.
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_plot_values.Builder build = datagram_get_plot_values
                .newBuilder();
        build.setId(id);
        build.setInterval(interval);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        datagram_get_plot_values packet = build.build();
        byte[] myByte = packet.toByteArray();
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_plot_values_resp.Builder build = datagram_get_plot_values_resp
                .newBuilder();
        datagram_get_plot_values_resp packet = build.build();
        byte[] myByte = packet.toByteArray();
        // count is passed as both the fourth and the fifth header argument, where most builders
        // pass 1 as the fifth.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PLOT_VALUES, 0, ret, count,
                count, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * mode is always set. A null or empty ids, datetimes or ms array becomes an empty repeated
     * field instead of an error. The three lists are not checked to be the same length.
     */
    private List<GoldenField> msgGetCrossSectionValuesFields(int mode, int count,
                                                             int[] id, int[] datetimes, short[] ms) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_cross_section_values.Builder build = datagram_get_cross_section_values
                .newBuilder();
        List<Integer> listIds = new ArrayList<Integer>();
        List<Integer> listDatetime = new ArrayList<Integer>();
        List<Integer> listMs = new ArrayList<Integer>();
        // The guard turns null into an empty list, because a for-each loop over a null array would
        // throw.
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
        datagram_get_cross_section_values packet = build.build();
        byte[] myByte = packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_CROSS_SECTION_VALUES, 0, 0,
                count, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * Only the datetimes and milliseconds are filled in. The values, states, qualities and errors
     * lists are added while still empty.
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
        // A null or empty array leaves the repeated field empty.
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
        datagram_get_cross_section_values_resp packet = build.build();
        byte[] myByte = packet.toByteArray();

        // totalCount goes only into the header.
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
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary.Builder build = datagram_summary.newBuilder();
        build.setId(id);
        build.setBeginDatetime(datetime1);
        build.setBeginMillisecond(ms1);
        build.setEndDatetime(datetime2);
        build.setEndMillisecond(ms2);
        datagram_summary packet = build.build();
        byte[] myByte = packet.toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY, 0, 0, 0, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Each array may be null or empty, and it then becomes an empty repeated field. The arrays are
     * copied in the order given and are not checked to be the same length. count goes only into
     * the header.
     */
    private List<GoldenField> msgPutArchivedValuesFields(int count, int[] id,
                                                         int[] datetime, short[] ms, double[] value, long[] state,
                                                         short[] quality) {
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
        // dim is passed as the header's fifth argument in place of the 1 used elsewhere. It stays
        // 0 when value is null or empty.
        int dim = 0;
        if (value != null && value.length > 0) {
            for (double v : value) {
                listValues.add(v);
                dim += value.length;
            }
        }
        if (state != null && state.length > 0) {
            for (long s : state) {
                listStates.add(s);
            }
        }

        // Each short quality is widened to int to fit the Integer list.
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
        datagram_put_archived_values packet = build.build();
        byte[] myByte = packet.toByteArray();

        // count and dim are the fourth and fifth header arguments.
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_VALUES, 0, 0, count, dim,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;

    }

    private List<GoldenField> msgPutArchivedValuesRespFields(int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_put_archived_values_resp.Builder build = datagram_put_archived_values_resp
                .newBuilder();
        datagram_put_archived_values_resp packet = build.build();
        byte[] myByte = packet.toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_PUT_ARCHIVED_VALUES, 0, 0, count, 1,
                myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * The millisecond parameters here are int, not short as in the other range requests. maxCount
     * is not put in the body; it goes only into the header.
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
        datagram_get_archived_values_backward packet = build.build();
        byte[] myByte = packet.toByteArray();
        field.addAll(getMsgHeader2(
                GoldenMsgID.MSG_GET_ARCHIVED_VALUES_BACKWARD, 0,
                0, maxCount, 1, myByte.length));

        msgAddBytes(field,myByte,"len","buf_data");

        field.add(getMsgTail());
        return field;
    }

    private List<GoldenField> msgGetArchivedValuesBackwardRespField(int count) {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_get_archived_values_backward_resp.Builder build = datagram_get_archived_values_backward_resp
                .newBuilder();
        datagram_get_archived_values_backward_resp packet = build.build();
        byte[] myByte = packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_ARCHIVED_VALUES_BACKWARD, 0,
                0, count, 1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }

    /**
     * filter is added as its UTF-8 bytes, so a null filter throws NullPointerException from
     * ByteString.copyFromUtf8.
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
        // ByteString.copyFromUtf8 encodes the string as UTF-8, so a non-ASCII character takes more
        // than one byte in the body.
        build.setFilter(ByteString.copyFromUtf8(filter));
        datagram_summary_filt packet = build.build();
        byte[] myByte = packet.toByteArray();
        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT, 0, 0, 0,
                1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());
        return field;
    }

    /**
     * Unlike the other empty responses, this one passes 1 as the fourth header argument.
     */
    private List<GoldenField> msgGetSummaryFiltRespField() {
        List<GoldenField> field = new ArrayList<GoldenField>();
        datagram_summary_filt_resp.Builder build = datagram_summary_filt_resp
                .newBuilder();
        datagram_summary_filt_resp packet = build.build();
        byte[] myByte = packet.toByteArray();

        field.addAll(getMsgHeader2(GoldenMsgID.MSG_SUMMARY_FILT, 0, 0, 1,
                1, myByte.length));
        msgAddBytes(field,myByte,"len","buf_data");
        field.add(getMsgTail());

        return field;
    }



}
