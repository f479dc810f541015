/*
 * Queries server performance tags over a shared connection: how many there are, one tag's
 * descriptive record, and current values for a batch of tag ids. Only API major version 3 is
 * supported. init sets the message builder for that version alone, and each public method checks
 * the version first, so a builder left null is never used. Each call holds the connection's lock
 * from the apiPre authority check through sending the request and receiving the reply, then
 * rejects any status but GoE_OK and decodes what it needs.
 */
package com.lorrilio.api.impl;

import com.lorrilio.api.msg.PerfProtocol30;
import com.lorrilio.api.protocol.DatagramPerf;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IPerf;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.inter.msg.PerfMessage;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.GoldenPerfTagInfo;
import com.fenmevex.api.model.MemoryStream;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * java实现服务监控的实现
 */
public class GoldenPerfImpl extends Golden implements IPerf{

    private IServerable goldenServer;
    private String version = "3";
    private PerfMessage proto;


    public GoldenPerfImpl(IServerable goldenServer) throws UnknownHostException, IOException, Exception{
        this.goldenServer = goldenServer;
        init();
    }

    private void init(){
        String apiVersion = goldenServer.getConnection().getApiVersion();
        // Parsed the same way as in GoldenEquationImpl, taking the text before the first dot, so a
        // version string without a dot throws here and the constructor fails.
        version = apiVersion.substring(0, apiVersion.indexOf("."));
        if( version.equals("3") ){
            proto = PerfProtocol30.getInstance();
        }
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public int getPerfTagsCount() throws NoAuthorityException, Exception{

        if( !version.equals("3") ){
            throw new Exception("此数据库不支持此方法");
        }
        int counts = 0;
        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_PERF_TAGS_COUNT, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();
            List<GoldenField> fields = proto.msgGetPerfTagsCountFields();
            // 发送请求
            goldenServer.getConnection().sendPacket(fields, false);
            fields = proto.msgGetPerfTagsCountRespFields();
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            // Enum constants are compared by identity, and the exception carries the getErrmsg
            // text rather than the status name.
            if( ret != GoldenError.GoE_OK ){
                throw new Exception(ret.getErrmsg());
            }
            // The tag count comes from the header's FIELD_CNT value, cast to int, not from a
            // protobuf body.
            counts = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
        }
        return counts;
    }

    @Override
    public GoldenPerfTagInfo getPerfTagsInfo(int id) throws NoAuthorityException, Exception{

        GoldenPerfTagInfo goldenPerfTagInfo = null;
        if( !version.equals("3") ){
            throw new Exception("此数据库不支持此方法");
        }
        // Zero and negative ids are rejected with java.security.InvalidParameterException, which
        // is an unchecked subclass of IllegalArgumentException.
        if( id == 0 || id < 0 ){
            throw new InvalidParameterException();
        }
        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_PERF_TAGS_INFO, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();

            List<GoldenField> fields = proto.msgGetPerfTagsInfoFields(id);
            // 发送请求
            goldenServer.getConnection().sendPacket(fields, false);
            // The reply is prepared for exactly one record.
            fields = proto.msgGetPerfTagsInfoRespFields(1);
            // 接收包头
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if( ret != GoldenError.GoE_OK ){
                throw new Exception(ret.getErrmsg());
            }
            DatagramPerf.datagram_get_perf_tags_info_resp.Builder build = DatagramPerf.datagram_get_perf_tags_info_resp.newBuilder();
            byte[] bts = (byte[])fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
            // As in the equation calls, the first and last four bytes of FIELD_NEXT are left out
            // of the protobuf parse.
            build.mergeFrom(bts, 4, bts.length - 8);
            byte[] byteArray = build.getTagsInfo().toByteArray();
            goldenPerfTagInfo = new GoldenPerfTagInfo();
            // tags_info is a packed record read in this fixed order: an int id, then strings of
            // 50, 60 and 90 with padding trimmed, then an int type. Changing the order or any
            // length shifts every later field.
            MemoryStream s = new MemoryStream(byteArray);
            goldenPerfTagInfo.setPerf_id(s.readInt());
            goldenPerfTagInfo.setTag_name(s.readString(50).trim());
            goldenPerfTagInfo.setDesc(s.readString(60).trim());
            goldenPerfTagInfo.setUnit(s.readString(90).trim());
            goldenPerfTagInfo.setType(s.readInt());
        }
        return goldenPerfTagInfo;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public List<RtdbData> getPerfValues(int count,int[] ids) throws NoAuthorityException, Exception{

        if( !version.equals("3") ){
            throw new Exception("此数据库不支持此方法");
        }
        // count must be positive and ids non-empty, but the two are not compared with each other.
        // A null ids throws NullPointerException.
        if( count == 0 || count < 0 || ids.length<=0 ){
            throw new InvalidParameterException();
        }

        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_PERF_VALUES, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();
            List<GoldenField> fields = proto.msgGetPerfValuesFields(count, ids);
            // 发送请求
            goldenServer.getConnection().sendPacket(fields, false);
            fields = proto.msgGetPerfValuesRespFields(count);
            // 接收包头
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if( ret != GoldenError.GoE_OK ){
                throw new Exception(ret.getErrmsg());
            }
            // From here on, count is the server's count, which replaces the caller's and drives
            // the loop.
            count = getCount(fields);
            DatagramPerf.datagram_get_perf_values_resp.Builder build = DatagramPerf.datagram_get_perf_values_resp.newBuilder();
            byte[] bts = (byte[])fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
            build.mergeFrom(bts, 4, bts.length - 8);
            List<Integer> datetimesList = build.getDatetimesList();
            List<Long> statesList = build.getStatesList();
            List<Integer> qualitiesList = build.getQualitiesList();
            List<Double> valuesList = build.getValuesList();
            List<Integer> errorsList = build.getErrorsList();
            List<Integer> millisecondsList = build.getMillisecondsList();
            List<RtdbData> lists = new ArrayList<RtdbData>();
            RtdbData goldenData =null;
            // Results are paired with ids by position, and each id comes from the caller's array,
            // not from the reply. Example: ids {7, 8, 9} and a reply count of 2 yield two entries,
            // for 7 and 8. A reply count above ids.length or above any list's size throws
            // IndexOutOfBoundsException.
            for(int i = 0; i < count; i++){
                goldenData = new RtdbData();
                goldenData.setId(ids[i]);
                goldenData.setState(statesList.get(i));
                goldenData.setValue(valuesList.get(i));
                // The date is rebuilt from the seconds and milliseconds lists at the same index.
                goldenData.setDate(DateUtil.getDate(datetimesList.get(i).intValue(),millisecondsList.get(i).shortValue()));
                // Quality is narrowed from int to short, so values outside the short range wrap.
                goldenData.setQuality(qualitiesList.get(i).shortValue());
                goldenData.setError(errorsList.get(i).intValue());
                lists.add(goldenData);
            }
            return lists;
        }
    }
}
