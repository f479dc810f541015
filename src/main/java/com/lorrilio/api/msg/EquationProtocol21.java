package com.lorrilio.api.msg;

import com.lorrilio.api.constant.GoldenConstant;
import com.lorrilio.api.impl.Golden;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.inter.msg.EquationMessage;
import com.fenmevex.api.model.GoldenField;

import java.util.List;

/**
 * Equation messages of API versions before 3: plain fields after the header, no protobuf. The
 * equation graph is not there before version 3.
 */
public class EquationProtocol21 extends Golden implements EquationMessage {

    private static final EquationProtocol21 instance = new EquationProtocol21();

    private EquationProtocol21() {
    }

    public static EquationProtocol21 getInstance() {
        return instance;
    }

    /**
     * The header with the count, the flag, both times, the ids, then the tail.
     */
    @Override
    public List<GoldenField> msgComputeHistoryFields(short flag, int datetime1, short ms1, int datetime2, short ms2,
                                                      int[] ids, int count) {
        List<GoldenField> wFields = getMsgHeader(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, count, 1);
        wFields.add(new GoldenField("flag", GoldenConstant.CDR_SHORT, flag));
        wFields.add(new GoldenField("datetime1", GoldenConstant.CDR_LONG, datetime1));
        wFields.add(new GoldenField("ms1", GoldenConstant.CDR_SHORT, ms1));
        wFields.add(new GoldenField("datetime2", GoldenConstant.CDR_LONG, datetime2));
        wFields.add(new GoldenField("ms2", GoldenConstant.CDR_SHORT, ms2));
        msgAddIntArray(wFields, ids, "ids");
        wFields.add(getMsgTail());
        return wFields;
    }

    /**
     * The reply carries the per-id errors as an int array, which receivePacket writes into errors.
     */
    @Override
    public List<GoldenField> msgComputeHistoryRespFields(int[] errors) {
        List<GoldenField> rfields = getMsgHeader(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, 0, 1);
        msgAddIntArray(rfields, errors, "errors");
        rfields.add(getMsgTail());
        return rfields;
    }

    @Override
    public List<GoldenField> msgEquationGraphCountFields(int id, RtdbGraphFlag flag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<GoldenField> msgEquationGraphCountRespFields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<GoldenField> msgEquationGraphDatasFields(int id, RtdbGraphFlag flag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<GoldenField> msgEquationGraphDatasRespFields() {
        throw new UnsupportedOperationException();
    }
}
