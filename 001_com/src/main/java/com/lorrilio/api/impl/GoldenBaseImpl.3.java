package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.fenmevex.api.callbackInter.RBTagsChange;
import com.fenmevex.api.callbackInter.RBTagsChangeEx;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.UserIntValue;
import com.fenmevex.api.enums.UserRealValue;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Client-side implementation of the base-point calls. Each call sends one request and reads its
 * reply on the shared connection of goldenServer while holding that connection's monitor, so
 * another thread's request cannot interleave between the send and the receive.
 */
public class GoldenBaseImpl extends Golden implements IBase {

    private IServerable goldenServer;

    //通过特征值搜索在服务器中被删除的点
    @Override
    public int searchRecycledPoints(String tagmask, String tablemask, String source, String unit, String desc, String instrument,
                                    GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        if (mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }

        int i;
        if (tagmask == null) {
            tagmask = "";
        } else if (tagmask.length() >= 79) {
            tagmask = tagmask.substring(0, 78);
        }

        if (tablemask == null) {
            tablemask = "";
        } else if (tablemask.length() >= 79) {
            tablemask = tablemask.substring(0, 78);
        }

        if (source == null) {
            source = "";
        } else if (source.length() >= 255) {
            source = source.substring(0, 254);
        }

        if (unit == null) {
            unit = "";
        } else if (unit.length() >= 19) {
            unit = unit.substring(0, 18);
        }

        if (desc == null) {
            desc = "";
        } else if (desc.length() >= 99) {
            desc = desc.substring(0, 98);
        }

        if (instrument == null) {
            instrument = "";
        } else if (instrument.length() >= 50) {
            instrument = instrument.substring(0, 49);
        }

        // The connection monitor guards the authority check, the send and the receive as one unit.
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH_RECYCLED, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            // The builder takes desc, unit and source in a different order than this method's
            // parameters. Keep this argument order as it is.
            List<GoldenField> fields = BaseProtocol.getInstance().msgSearchRecycledFields(tagmask, tablemask, desc, unit, source, instrument, mode, count);

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSearchRecycledRespFields(0, 0, ids);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            // Any status other than GoE_OK is raised as a plain Exception carrying the server's
            // message, and nothing is copied into ids.
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_search_recycled_points_resp.Builder builderresp =
                    DatagramBase.datagram_search_recycled_points_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            // Only the middle of the reply field is parsed: the first 4 bytes and the last 4 bytes
            // are skipped. For a 40-byte field, bytes 4 through 35 (32 bytes) go to the parser.
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> idslist = builderresp.getIdsList();
            // The caller's ids array must hold at least as many entries as the server returns,
            // because every returned id is written into it. count is sent to the server as the
            // requested limit.
            for (i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i).intValue();
            }
            // This equals idslist.size(), so it is also the number of valid leading entries in
            // ids.
            int result = builderresp.getIdsCount();
            return result;

        }
    }

    //分批次通过特征值搜索在服务器中被删除的点
    @Override
    public int searchRecycledPointsInBatches(int start, String tagmask, String tablemask, String source, String unit, String desc, String instrument,
                                             GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {

        // start must be non-negative, and mode, ids and a positive count are required. Any
        // violation falls through to the InvalidParameterException at the end of the method.
        if ((start >= 0) && (mode != null && ids != null && count > 0)) {

            int i;
            if (tagmask == null) {
                tagmask = "";
            } else if (tagmask.length() >= 79) {
                tagmask = tagmask.substring(0, 78);
            }

            if (tablemask == null) {
                tablemask = "";
            } else if (tablemask.length() >= 79) {
                tablemask = tablemask.substring(0, 78);
            }

            if (source == null) {
                source = "";
            } else if (source.length() >= 255) {
                source = source.substring(0, 254);
            }

            if (unit == null) {
                unit = "";
            } else if (unit.length() >= 19) {
                unit = unit.substring(0, 18);
            }

            if (desc == null) {
                desc = "";
            } else if (desc.length() >= 99) {
                desc = desc.substring(0, 98);
            }

            if (instrument == null) {
                instrument = "";
            } else if (instrument.length() >= 50) {
                instrument = instrument.substring(0, 49);
            }

            synchronized (goldenServer.getConnection()) {
                if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH_RECYCLED_IN_BATCHES, this.goldenServer.getConnection().getLogin())) {
                    throw new NoAuthorityException();
                }

                List<GoldenField> fields = BaseProtocol.getInstance().msgSearchRecycledInBatchesFields(start, tagmask, tablemask, desc, unit, source, instrument, mode, count);

                this.goldenServer.getConnection().sendPacket(fields, false);

                fields = BaseProtocol.getInstance().msgSearchRecycledInBatchesRespFields(0, 0, ids);

                this.goldenServer.getConnection().receivePacket(fields, true);

                GoldenError ret = this.getRet(fields);

                if (ret != GoldenError.GoE_OK) {
                    throw new Exception(ret.getErrmsg());
                }
                DatagramBase.datagram_search_recycled_in_batches_resp.Builder builderresp =
                        DatagramBase.datagram_search_recycled_in_batches_resp.newBuilder();
                GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
                byte[] buf = (byte[]) p.getData();
                // The reply is framed like the non-batched search: 4 leading and 4 trailing bytes
                // are excluded from parsing.
                builderresp.mergeFrom(buf, 4, buf.length - 8);
                List<Integer> idslist = builderresp.getIdsList();
                // ids must be large enough for the whole batch the server returns.
                for (i = 0; i < idslist.size(); i++) {
                    ids[i] = idslist.get(i).intValue();
                }
                int result = builderresp.getIdsCount();
                return result;
            }
        }
        throw new InvalidParameterException();
    }

    //获取在服务器中被删除的点的属性
    @Override
    public void getRecycledPointProperty(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        // Only base is required, and it must carry a positive id. scan and calc are optional. A
        // null scan or calc is simply not requested.
        if (base == null || base.getId() <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_RECYCLED_POINT_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            // This is a bit set of the optional property groups to parse. With both scan and calc
            // present, it holds both RTDB_SCAN and RTDB_CALC bits.
            int flag = 0;
            if (scan != null) {
                flag |= RTDBClass.RTDB_SCAN.getNum();
            }
            if (calc != null) {
                flag |= RTDBClass.RTDB_CALC.getNum();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgGetRecycledPointPropFields(base.getId());
            // This is the index of the response field that carries the flag. It must be set after
            // the response field list is built and before receivePacket.
            final int field_int4 = 11;
            this.goldenServer.getConnection().sendPacket(fields, false);

            // Received properties are written into the supplied base, scan and calc objects. This
            // method itself returns nothing.
            fields = BaseProtocol.getInstance().msgGetRecycledPointPropRespFields(false, 0, base, scan, calc);

            // 标明需要一并解析的扫描/计算点属性
            fields.get(field_int4).setIvalue(flag);

            this.goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

        }
    }

    //清除回收站，清除已经通过search_recycled_points 搜索到的回收站的点
    @Override
    public void clearRecycler() throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // This clears the points found by a previous recycled-point search. The server reports the
        // outcome only through the status code.
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CLEAR_RECYCLER, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgClearRecyclerFields();
            this.goldenServer.getConnection().sendPacket(fields, false);
            fields = BaseProtocol.getInstance().msgClearRecyclerRespFields(0);
            this.goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    //订阅点的变化，当该进程所连接的服务器中被订阅的点发生变化时，会调用callback传入的回调函数
    @Override
    public void subscribeTags(RBTagsChange callback) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        if (callback == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            // The connection lock is taken before the subscribe exchange and is not released in
            // this method, including when the server rejects the request.
            this.goldenServer.getConnection().lock();
            List<GoldenField> fields = BaseProtocol.getInstance().msgSubscribeTagsFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSubscribeTagsRespFields(0);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            // The callback is registered only after the server accepts the subscription, so a
            // rejected request leaves no callback installed.
            this.goldenServer.getConnection().subscribeTags(callback);

        }
    }

    //订阅点的变化，当该进程所连接的服务器中被订阅的点发生变化时，会调用callback传入的回调函数，param随通知一并传回
    @Override
    public void subscribeTagsEx(Object param, RBTagsChangeEx callback) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        if (callback == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            // This follows the same sequence as subscribeTags, with the same message id. Only the
            // callback registration differs, and it passes param back with each notification.
            this.goldenServer.getConnection().lock();
            List<GoldenField> fields = BaseProtocol.getInstance().msgSubscribeTagsFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSubscribeTagsRespFields(0);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            this.goldenServer.getConnection().subscribeTagsEx(param, callback);

        }
    }

    //取消订阅点的变化
    @Override
    public void cancelSubscribeTags() throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, InterruptedException, Exception {
        // With no notification thread there is no subscription to cancel, so the call returns
        // without contacting the server.
        if (goldenServer.getConnection().getThread() == null) {
            return;
        }
        synchronized (goldenServer.getConnection()) {
            // An authority failure here surfaces as InvalidParameterException, not
            // NoAuthorityException.
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CANCEL_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }

            // No reply is read for the cancel request. Local subscription state is torn down right
            // after the send.
            List<GoldenField> fields = BaseProtocol.getInstance().msgCancelSubscribeTagsFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            this.goldenServer.getConnection().cancelSubscribe();
        }
    }

    //获取服务器中命名类型的数量
    @Override
    public int getNamedTypesCount() throws Exception {
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_NAMED_TYPES_COUNT, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }

            BaseProtocol protocl = BaseProtocol.getInstance();
            List<GoldenField> fields = protocl.msgGetNamedTypesCountFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = protocl.msgGetNamedTypesCountRespFields();

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }
            // The reply count is read from response field index 6.
            final int FIELD_CNT = 6;
            return (int) (fields.get(FIELD_CNT).getIvalue());
        }
    }

    public float[] getUserReal1sProperties(int[] ids) throws Exception {
        // At least one id is required. The reply arrays are sized to ids.length.
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_USERREAL1S_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetUserReal1sPropFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            float[] UserReal1s = new float[count];
            // This is filled from the reply alongside the values, but it is not returned to the
            // caller.
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserReal1sPropRespFields(0, 0, 0, UserReal1s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userreal1s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userreal1s_prpperty_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            // This uses the same 4-byte head and 4-byte tail framing as the other replies.
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Float> UserReal1slist = builderresp.getUserreal1SList();
            // The loop runs over ids.length, so the reply must contain at least one value per
            // requested id.
            for (i = 0; i < UserReal1s.length; i++) {
                UserReal1s[i] = UserReal1slist.get(i).floatValue();
            }

            return UserReal1s;
        }
    }

    public float[] getUserReal2sProperties(int[] ids) throws Exception {

        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_USERREAL2S_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetUserReal2sPropFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            float[] UserReal2s = new float[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserReal2sPropRespFields(0, 0, 0, UserReal2s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userreal2s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userreal2s_prpperty_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Float> UserReal2slist = builderresp.getUserreal2SList();
            // The reply must hold a value for every requested id.
            for (i = 0; i < UserReal2s.length; i++) {
                UserReal2s[i] = UserReal2slist.get(i).floatValue();
            }

            return UserReal2s;
        }
    }

    @Override
    public float[] getUserRealProperties(int[] ids, UserRealValue userRealValues) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        // This locks the caller's ids array, not the connection. The helper it calls takes the
        // connection lock itself.
        synchronized (ids) {
            // For a selector other than RealValue1 or RealValue2, this array of zeros of length
            // ids.length is returned. A null selector throws NullPointerException at the switch.
            float[] userRealsValue = new float[ids.length];
            switch (userRealValues) {
                case RealValue1:
                    userRealsValue = this.getUserReal1sProperties(ids);
                    break;
                case RealValue2:
                    userRealsValue = this.getUserReal2sProperties(ids);
                    break;
                default:
                    break;
            }

            return userRealsValue;
        }
    }

    public int[] getUserInt1s(int[] ids) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_USERINT1S_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetUserInt1sPropFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            int[] UserInt1s = new int[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserInt1sPropRespFields(0, 0, 0, UserInt1s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userint1s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userint1s_prpperty_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> UserInt1slist = builderresp.getUserint1SList();
            // The reply must hold a value for every requested id.
            for (i = 0; i < UserInt1s.length; i++) {
                UserInt1s[i] = UserInt1slist.get(i).intValue();
            }
            return UserInt1s;
        }

    }

    public int[] getUserInt2s(int[] ids) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_USERINT2S_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetUserInt2sFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            int[] UserInt2s = new int[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserInt2sPropRespFields(0, 0, 0, UserInt2s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userint2s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userint2s_prpperty_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> UserInt2slist = builderresp.getUserint2SList();
            // The reply must hold a value for every requested id.
            for (i = 0; i < UserInt2s.length; i++) {
                UserInt2s[i] = UserInt2slist.get(i).intValue();
            }
            return UserInt2s;
        }
    }

    @Override
    public int[] getUserInts(int[] ids, UserIntValue userIntValue) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (ids) {

            // For a selector other than IntValue1 or IntValue2, this array of zeros of length
            // ids.length is returned. A null selector throws NullPointerException at the switch.
            int[] userIntValues = new int[ids.length];
            switch (userIntValue) {
                case IntValue1:
                    userIntValues = this.getUserInt1s(ids);
                    break;
                case IntValue2:
                    userIntValues = this.getUserInt2s(ids);
                    break;
                default:
                    break;
            }

            return userIntValues;
        }
    }

    @Override
    public int[] getPeriodsProperties(int[] ids) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_PERIODS_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetPeriodsPropFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            int[] periods = new int[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetPeriodsPropRespFields(periods, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_periods_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_periods_prpperty_resp.newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> periodslist = builderresp.getPeriodsList();
            // The loop is bounded by the reply's own count, not by ids.length. Fewer entries leave
            // the remaining periods at 0, and more entries than ids.length would overrun the
            // array.
            for (i = 0; i < builderresp.getPeriodsCount(); i++) {
                periods[i] = periodslist.get(i).intValue();
            }
            return periods;
        }
    }

}
