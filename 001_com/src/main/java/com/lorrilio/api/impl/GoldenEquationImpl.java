package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramEquation;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IEquation;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs equation requests over the connection held by goldenServer, one request and its reply at a
 * time.
 */
public class GoldenEquationImpl extends Golden implements IEquation {

    private IServerable goldenServer;

    /**
     * Only stores the server; no connection work is done here.
     */
    public GoldenEquationImpl(IServerable goldenServer)
            throws UnknownHostException, IOException, Exception {
        this.goldenServer = goldenServer;
    }

    /**
     * Builds a request with the header first, then the protobuf payload as a length and byte pair,
     * then the tail. The count goes into the header, but every entry of ids goes into the payload.
     */
    private List<GoldenField> msgComputeHistoryFields(short flag, int datetime1, short ms1, int datetime2, short ms2,
                                                      int[] ids, int count) throws UnsupportedEncodingException {
        List<GoldenField> wFields = new ArrayList<>();

        DatagramEquation.datagram_compute_history.Builder builder = DatagramEquation.datagram_compute_history
                .newBuilder();

        // The protobuf repeated field takes boxed Integers, so the int array is copied over one by
        // one.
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

        DatagramEquation.datagram_compute_history _packet = builder.build();

        byte[] bts = _packet.toByteArray();
        List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, count, 1, bts.length);
        wFields.addAll(headerFields);
        msgAddBytes(wFields, bts, "len", "buf_data");
        wFields.add(getMsgTail());
        return wFields;
    }

    /**
     * Builds an empty reply template with zero counts and a zero payload length; receivePacket
     * fills it.
     */
    private List<GoldenField> msgComputeHistoryRespFields()
            throws UnsupportedEncodingException {
        List<GoldenField> rfields = new ArrayList<>();

        rfields.addAll(getMsgHeader2(GoldenMsgID.MSG_COMPUTE_HISTORY, 0, 0, 0, 1, 0));
        rfields.add(getMsgTail());
        return rfields;
    }

    /**
     * Returns the count from the reply header. Per-id results are written into errors. GoE_OK and
     * GoE_FALSE both count as success; any other code throws.
     */
    @Override
    public int ComputeHistory(int count, short flag, Date beginTime, Date endTime, int[] ids, int[] errors)
            throws Exception {
        // count must be nonzero and equal to both ids.length and errors.length.
        if (count == 0 || (ids.length != count) || (errors.length != count)) {
            throw new InvalidParameterException();
        }
        // The send and the receive share one lock, so another thread locking this connection
        // cannot send between this request and its reply.
        synchronized (goldenServer.getConnection()) {
            // Permission is checked before anything is sent.
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_COMPUTE_HISTORY,
                    goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            int datetime1 = 0;
            short ms1 = 0;
            int datetime2 = 0;
            short ms2 = 0;

            datetime1 = DateUtil.getSecond(beginTime);
            ms1 = DateUtil.getMilSecond(beginTime);

            // A null endTime sends 0 for both end seconds and end milliseconds.
            if (endTime != null) {
                datetime2 = DateUtil.getSecond(endTime);
                ms2 = DateUtil.getMilSecond(endTime);
            }

            List<GoldenField> fields = msgComputeHistoryFields(flag, datetime1, ms1, datetime2, ms2, ids, count);
            goldenServer.getConnection().sendPacket(fields, false);

            List<GoldenField> rfields = msgComputeHistoryRespFields();
            goldenServer.getConnection().receivePacket(rfields, true);

            GoldenError ret = getRet(rfields);

            DatagramEquation.datagram_compute_history_resp.Builder builderresp = DatagramEquation.datagram_compute_history_resp
                    .newBuilder();
            GoldenField p = rfields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            // the protobuf payload skips the leading 4 bytes and the trailing 4 bytes
            builderresp.mergeFrom(buf, 4, buf.length - 8);

            builderresp.getErrorsList();
            // Reply errors are copied in order from index 0. Slots past the reply's count keep
            // their old values. This happens before the return code is checked, so it also runs
            // when the call throws.
            if (builderresp.getErrorsCount() > 0) {
                for (int i = 0; i < builderresp.getErrorsCount(); i++) {
                    errors[i] = builderresp.getErrorsList().get(i);
                }
            }

            int retCount = getCount(rfields);
            if (ret.equals(GoldenError.GoE_OK) || ret.equals(GoldenError.GoE_FALSE)) {
                return retCount;
            }
            // The exception message is the error code's name.
            throw new Exception(ret.toString());
        }
    }
}
