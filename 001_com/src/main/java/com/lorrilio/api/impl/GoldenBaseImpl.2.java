package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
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
 * 系统管理
 * 
 */
public class GoldenBaseImpl extends Golden implements IBase {

    /**
     * Every method locks on this server's connection for the whole request and response, so calls
     * from many threads on one instance run one at a time.
     */
    private IServerable goldenServer;

    /**
     * Returns how many matching ids were written into ids, after the server has confirmed the
     * caller may search.
     */
    @Override
    public int search(String tagmask, String tablemask, String source, String unit, String desc, String instrument,
            GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        if (mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }
        // A null filter becomes an empty string, so the request always carries every filter field.
        if (tagmask == null) {
            tagmask = "";
        } else {
            // Lengths are counted in Java chars, not encoded bytes. A mask of 79 or more chars is
            // cut to its first 78, so a 79-char mask loses one char and a 100-char mask loses 22.
            // The fields below use the same rule with limits 255/254, 19/18, 99/98 and 50/49.
            if (tagmask.length() >= 79) {
                tagmask = tagmask.substring(0, 78);
            }
        }
        if (tablemask == null) {
            tablemask = "";
        } else {
            if (tablemask.length() >= 79) {
                tablemask = tablemask.substring(0, 78);
            }
        }
        if (source == null) {
            source = "";
        } else {
            if (source.length() >= 255) {
                source = source.substring(0, 254);
            }
        }
        if (unit == null) {
            unit = "";
        } else {
            if (unit.length() >= 19) {
                unit = unit.substring(0, 18);
            }
        }
        if (desc == null) {
            desc = "";
        } else {
            if (desc.length() >= 99) {
                desc = desc.substring(0, 98);
            }
        }
        if (instrument == null) {
            instrument = "";
        } else {
            if (instrument.length() >= 50) {
                instrument = instrument.substring(0, 49);
            }
        }
        // The lock covers the permission check, the send and the receive as one unit. Without it,
        // a thread sharing the connection could read a response meant for another request.
        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH, goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgSearchFields(tagmask, tablemask, desc, unit,
                    source, instrument, mode, count);
            goldenServer.getConnection().sendPacket(fields, false);

            List<GoldenField> fieldsRsp = BaseProtocol.getInstance().msgSearchRespFields(0, count, ids);
            goldenServer.getConnection().receivePacket(fieldsRsp, false);
            GoldenError ret = getRet(fieldsRsp);
            // Any status other than OK is raised as a plain Exception with the server's message.
            // This happens only after the whole response has been read, so the connection stays in
            // step for the next call.
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_search_resp.Builder builderresp = DatagramBase.datagram_search_resp.newBuilder();
            GoldenField p = fieldsRsp.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            // Decoding starts 4 bytes in and also drops the last 4 bytes, because the length is
            // buf.length - 8. For a 20-byte buffer, only bytes 4 to 15 are decoded.
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            List<Integer> idslist = builderresp.getIdsList();
            // ids must hold every id the server returns, and count is sent as the limit on that
            // number. Slots past the returned number keep their old values.
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            return idslist.size(); // 有效结果的数量;
        }
    }

    /**
     * Like search, but sends start so results can be fetched batch by batch.
     */
    @Override
    public int searchInBatches(int start, String tagmask, String tablemask, String source, String unit, String desc,
            String instrument, GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // start must not be negative; it is sent with the request together with the same filters
        // as search.
        if (start < 0 || mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }
        // Same null and length rules as in search: 79/78 for the masks, 255/254 for source, 19/18
        // for unit, 99/98 for desc and 50/49 for instrument.
        if (tagmask == null) {
            tagmask = "";
        } else {
            if (tagmask.length() >= 79) {
                tagmask = tagmask.substring(0, 78);
            }
        }
        if (tablemask == null) {
            tablemask = "";
        } else {
            if (tablemask.length() >= 79) {
                tablemask = tablemask.substring(0, 78);
            }
        }
        if (source == null) {
            source = "";
        } else {
            if (source.length() >= 255) {
                source = source.substring(0, 254);
            }
        }
        if (unit == null) {
            unit = "";
        } else {
            if (unit.length() >= 19) {
                unit = unit.substring(0, 18);
            }
        }
        if (desc == null) {
            desc = "";
        } else {
            if (desc.length() >= 99) {
                desc = desc.substring(0, 98);
            }
        }
        if (instrument == null) {
            instrument = "";
        } else {
            if (instrument.length() >= 50) {
                instrument = instrument.substring(0, 49);
            }
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH_IN_BATCHES, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgSearchInBatchesFields(start, tagmask, tablemask,
                    desc, unit, source, instrument, mode, count);
            goldenServer.getConnection().sendPacket(fields, false);

            List<GoldenField> fieldsRsp = BaseProtocol.getInstance().msgSearchInBatchesRespFields(0, 0, ids);
            goldenServer.getConnection().receivePacket(fieldsRsp, false);
            GoldenError ret = getRet(fieldsRsp);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_search_in_batches_resp.Builder builderresp = DatagramBase.datagram_search_in_batches_resp
                    .newBuilder();
            GoldenField p = fieldsRsp.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化

            // This is the number of ids in the decoded reply, which is also how many are copied
            // into ids below.
            int result = builderresp.getIdsCount();
            List<Integer> idsList = builderresp.getIdsList();
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
            }
            return result;
        }

    }

    @Override
    public void removeTableById(int id) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        if (id <= 0) {
            throw new InvalidParameterException();
        }
        GoldenError ret = null;
        // Only the exchange with the server is locked; the id check above needs no connection.
        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_TABLE_BY_ID, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgRemoveTableByIdFields(id);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgRemoveTableByIdRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            ret = getRet(fields);
        }
        // The status is checked after the lock has been released, so other threads may already be
        // using the connection when this exception leaves the method.
        if (ret != null && !GoldenError.GoE_OK.equals(ret)) {
            throw new Exception(ret.getErrmsg());
        }
    }

    @Override
    public void removeTableByName(String name) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        if (name == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_TABLE_BY_NAME, goldenServer
                    .getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgRemoveTableByNameFields(name);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgRemoveTableByNameRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    @Override
    public void updatePointProperty(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc)
            throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
            Exception {

        // The caller's objects are shortened in place before the permission check. They stay
        // changed even if the call is then refused or the server reports an error.
        if (base == null || base.getId() <= 0) {
            throw new InvalidParameterException();
        } else {
            if ((base.getDesc() != null) && (base.getDesc() != "")) {
                base.setDesc(subString(base.getDesc(), 99));
            }
            if ((base.getUnit() != null) && (base.getUnit() != "")) {
                base.setUnit(subString(base.getUnit(), 19));
            }
            if ((base.getChanger() != null) && (base.getChanger() != "")) {
                base.setChanger(subString(base.getChanger(), 19));
            }
            if ((base.getTag() != null) && (base.getTag() != "")) {
                base.setTag(subString(base.getTag(), 79));
            }
            if ((base.getCreator() != null) && (base.getCreator() != "")) {
                base.setCreator(subString(base.getCreator(), 19));
            }
            if ((base.getTable_dot_tag() != null) && (base.getTable_dot_tag() != "")) {
                // The combined table and tag name gets a limit of 158, larger than the 79 used for
                // the tag alone.
                base.setTable_dot_tag(subString(base.getTable_dot_tag(), 158));
            }

            if (scan != null) {
                if ((scan.getSource() != null) && (scan.getSource() != "")) {
                    scan.setSource(subString(scan.getSource(), 255));
                }
                if ((scan.getInstrument() != null) && (scan.getInstrument() != "")) {
                    scan.setInstrument(subString(scan.getInstrument(), 50));
                }
            }

            if ((calc != null) && (calc.getEquation() != null) && (calc.getEquation() != "")) {
                // The equation is the longest field here, with a limit of 2036.
                calc.setEquation(subString(calc.getEquation(), 2036));
            }
        }
        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_POINT_PROP, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            RtdbBasePoint[] basePtr = new RtdbBasePoint[1];
            RtdbScanPoint[] scanPtr = new RtdbScanPoint[1];
            RtdbCalcPoint[] calcPtr = new RtdbCalcPoint[1];

            basePtr[0] = base;
            // A scan object is sent only for a scan point, and a calc object only for a calc
            // point. Passing one for a point of another class has no effect, because it is
            // replaced by null.
            scanPtr[0] = (base.getClassof() == RTDBClass.RTDB_SCAN) ? scan : null;
            calcPtr[0] = (base.getClassof() == RTDBClass.RTDB_CALC) ? calc : null;

            List<GoldenField> fields = BaseProtocol.getInstance().msgUpdatePointPropFields(true, basePtr, scanPtr,
                    calcPtr);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgUpdatePointPropRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    /**
     * Looks up points by table.tag name and fills ids, types, classes and precision flags for
     * those found.
     */
    @Override
    public int findPoints(int count, String[] tableDotTags, int[] ids, RtdbType[] types, RTDBClass[] classof,
            boolean[] useMs) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        // Every output array must be non-null and count positive, or nothing is sent.
        if (count <= 0 || tableDotTags == null || ids == null || types == null || classof == null || useMs == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_FIND_POINTS, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgFindPointsFields(count, tableDotTags);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgFindPointsRespFields(0, count, 0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            final int FIELD_CNT = 6;
            // Field 6 of the response holds the number of points found, and that replaces the
            // requested count as the return value. When it is zero, the output arrays are left as
            // they were.
            count = (int) fields.get(FIELD_CNT).getIvalue();

            DatagramBase.datagram_find_points_resp.Builder builderresp = DatagramBase.datagram_find_points_resp
                    .newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData(); // data
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            if (count > 0) {
                List<Integer> typeList = builderresp.getTypesList();
                List<Integer> classofList = builderresp.getClassofList();
                List<Integer> useList = builderresp.getMsList();
                List<Integer> idsList = builderresp.getIdsList();
                // The four output arrays are filled at the same index from parallel lists. Each
                // must be at least as long as the id list the server returns.
                for (int i = 0; i < idsList.size(); i++) {
                    types[i] = RtdbType.parse(typeList.get(i));
                    classof[i] = RTDBClass.parse(classofList.get(i));
                    // Only a wire value of exactly 1 means millisecond precision; any other value
                    // reads as false.
                    useMs[i] = useList.get(i) == 1;
                    ids[i] = idsList.get(i);
                }
            }

            return count;
        }
    }

    @Override
    public int sortPoints(int count, int[] ids, GoldenTagFieldIndex index, int flag) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // flag must be positive; zero or a negative value is rejected before anything is sent.
        if (count <= 0 || ids == null || index == null || flag <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SORT_POINTS, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            // ids is both input and output. It is sent in the order given, and below it is
            // overwritten with the order the server sends back.
            List<GoldenField> fields = BaseProtocol.getInstance().msgSortPointsFields(count, ids, index, flag);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSortPointsRespFields(0, 0, ids);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_sort_points_resp.Builder builderresp = DatagramBase.datagram_sort_points_resp
                    .newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            List<Integer> idslist = builderresp.getIdsList();
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            // The return value is the number of ids in the reply, not the count passed in.
            count = builderresp.getIdsCount();
            return count;
        }
    }

    @Override
    public void updateTableName(int tabId, String name) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        if (tabId <= 0 || name == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_TABLE_NAME, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgUpdateTableNameFields(tabId, name);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgUpdateTableNameRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    @Override
    public void updateTableDescById(int tabId, String desc) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        if (tabId <= 0 || desc == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_ID, goldenServer
                    .getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgUpdateTableDescByIdFields(tabId, desc);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgUpdateTableDescByIdRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    @Override
    public void updateTableDescByName(String name, String desc) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        if (name == null || desc == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_NAME, goldenServer
                    .getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgUpdateTableDescByNameFields(name, desc);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgUpdateTableDescByNameRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    @Override
    public void recoverPoint(int tableId, int pointId) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        if (tableId <= 0 || pointId <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_RECOVER_POINT, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgRecoverPointFields(tableId, pointId);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgRecoverPointRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    @Override
    public void purgePoint(int id) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {

        if (id <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_PURGE_POINT, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            List<GoldenField> fields = BaseProtocol.getInstance().msgPurgePointFields(id);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgPurgePointRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    /**
     * Asks the server for the size of the recycle list; no arguments are checked.
     */
    @Override
    public int getRecycledPointsCount() throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {

        int count;
        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_RECYCLED_POINTS_COUNT, goldenServer
                    .getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetRecycledPointsCountFields();
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgGetRecycledPointsCountRespFields(0, 0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            final int FIELD_CNT = 6;
            // Field 6 of the response carries the recycled point count.
            count = (int) fields.get(FIELD_CNT).getIvalue();
        }
        return count;
    }

    /**
     * Fills ids with recycled point ids, up to count of them.
     */
    @Override
    public int getRecycledPoints(int[] ids, int count) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {

        if (ids == null || count <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_RECYCLED_POINTS, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            // count is sent as the most ids to return; ids must have room for all that come back.
            List<GoldenField> fields = BaseProtocol.getInstance().msgGetRecycledPointsFields(count);
            goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgGetRecycledPointsRespFields(0, 0, ids);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_get_recycled_points_resp.Builder builderresp = DatagramBase.datagram_get_recycled_points_resp
                    .newBuilder();
            GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            List<Integer> idslist = builderresp.getIdsList();
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            // The return value is how many ids actually came back, which may be fewer than
            // requested.
            count = builderresp.getIdsCount();
            return count;
        }
    }
}
