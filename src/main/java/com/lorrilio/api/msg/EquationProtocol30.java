/*
 * Builds the field lists of version 3 equation requests and the templates for their replies. Each
 * request puts its arguments into a protobuf datagram from DatagramEquation, serializes it, and
 * places the bytes between a header from getMsgHeader2 and the tail from getMsgTail. Reply
 * templates hold only a header and a tail. The equation-graph count and data requests, which the
 * pre-3 variant rejects, are built here. getInstance hands out one shared instance, and the class
 * keeps no per-call state.
 */
package com.lorrilio.api.msg;

import com.lorrilio.api.impl.Golden;
import com.lorrilio.api.protocol.DatagramEquation;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.inter.msg.EquationMessage;
import com.fenmevex.api.model.GoldenField;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Equation messages of API version 3: a protobuf body after the header, counts in the header.
 */
public class EquationProtocol30 extends Golden implements EquationMessage {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and
     * never null.
     */
    private static final EquationProtocol30 instance = new EquationProtocol30();

    private EquationProtocol30() {
    }

    public static EquationProtocol30 getInstance() {
        return instance;
    }

    @Override
    public List<GoldenField> msgComputeHistoryFields(short flag, int datetime1, short ms1, int datetime2, short ms2,
                                                      int[] ids, int count) throws UnsupportedEncodingException {
        List<GoldenField> wFields = new ArrayList<>();

        DatagramEquation.datagram_compute_history.Builder builder = DatagramEquation.datagram_compute_history
                .newBuilder();

        // addAllIds takes Integer objects, so the int array is boxed one element at a time; a null
        // ids array throws NullPointerException here.
        List<Integer> listIds = new ArrayList<>();
        for (int id : ids) {
            listIds.add(id);
        }

        builder.setFlag(flag);
        builder.setStartDatetime(datetime1);
        builder.setStartMillisecond(ms1);
        builder.setEndDatetime(datetime2);
        builder.setEndMillisecond(ms2);
        builder.addAllIds(listIds);

        // The body is serialized before the header is built so that its byte length can go into
        // the header; the header's count is the count argument as given, not ids.length.
        byte[] bts = builder.build().toByteArray();
        wFields.addAll(getMsgHeader2(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, count, 1, bts.length));
        // The body bytes go in as a single item between the header and the tail.
        msgAddBytes(wFields, bts, "len", "buf_data");
        wFields.add(getMsgTail());
        return wFields;
    }

    /**
     * Builds an empty reply template with zero counts and a zero payload length; receivePacket
     * fills it. The errors come back in the protobuf body, so the array is not used here.
     */
    @Override
    public List<GoldenField> msgComputeHistoryRespFields(int[] errors)
            throws UnsupportedEncodingException {
        List<GoldenField> rfields = new ArrayList<>();

        rfields.addAll(getMsgHeader2(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, 0, 1, 0));
        rfields.add(getMsgTail());
        return rfields;
    }

    @Override
    public List<GoldenField> msgEquationGraphCountFields(int id, RtdbGraphFlag flag) {
        byte[] bts = DatagramEquation.datagram_get_equation_graph_count.newBuilder()
                .setId(id).setFlag(flag.getNum()).build().toByteArray();
        // The count is fixed at 1 because the request names a single equation id; the flag travels
        // as its number from getNum(), so a null flag throws NullPointerException.
        List<GoldenField> wFields = getMsgHeader2(GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT, 0, 0, 1, 1, bts.length);
        msgAddBytes(wFields, bts, "len", "buf_data");
        wFields.add(getMsgTail());
        return wFields;
    }

    @Override
    public List<GoldenField> msgEquationGraphCountRespFields() {
        // The reply template has no body item: only a header with flag and result 0, then the
        // tail.
        return msgCommonRespFields(GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT, 0, 0);
    }

    @Override
    public List<GoldenField> msgEquationGraphDatasFields(int id, RtdbGraphFlag flag) {
        byte[] bts = DatagramEquation.datagram_get_equation_graph_datas.newBuilder()
                .setId(id).setFlag(flag.getNum()).build().toByteArray();
        List<GoldenField> wFields = getMsgHeader2(GoldenMsgID.MSG_GET_EQUATION_GRAPH_DATAS, 0, 0, 1, 1, bts.length);
        msgAddBytes(wFields, bts, "len", "buf_data");
        wFields.add(getMsgTail());
        return wFields;
    }

    @Override
    public List<GoldenField> msgEquationGraphDatasRespFields() {
        // This is the same header-and-tail template as the count reply, but it carries the
        // graph-data message id.
        return msgCommonRespFields(GoldenMsgID.MSG_GET_EQUATION_GRAPH_DATAS, 0, 0);
    }
}
