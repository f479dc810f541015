/*
 * Sends equation requests to the server over a shared connection and turns the replies into Java
 * values: a batch history computation, plus the count and the nodes of a point's equation graph.
 * The constructor reads the server's API version once and chooses the matching message builder,
 * and the two graph calls refuse to run unless that version is 3. Every call follows the same
 * order inside a lock on the connection: authority check with apiPre, build and send the request
 * fields, receive into reply fields, read status and count, and for version 3 decode a protobuf
 * body carried in the FIELD_NEXT field.
 */
package com.lorrilio.api.impl;

import com.lorrilio.api.msg.EquationProtocol21;
import com.lorrilio.api.msg.EquationProtocol30;
import com.lorrilio.api.protocol.DatagramEquation;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IEquation;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.inter.msg.EquationMessage;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.MemoryStream;
import com.fenmevex.api.model.RtdbGraphData;
import com.fenmevex.api.util.DateUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * rtdb高级计算实现类
 */
public class  GoldenEquationImpl extends Golden implements IEquation{


    private IServerable goldenServer;
    /**
     * Major API version, meaning the text before the first dot. init overwrites it, so this
     * default is never what the methods see.
     */
    private String version = "3";
    private EquationMessage proto;


    public GoldenEquationImpl(IServerable goldenServer) throws UnknownHostException, IOException, Exception{
        this.goldenServer = goldenServer;
        init();
    }

    private void init(){
        String apiVersion = goldenServer.getConnection().getApiVersion();
        // The version string must contain a dot: "3.0" gives "3" and "2.1" gives "2". With no dot,
        // indexOf returns -1, substring throws StringIndexOutOfBoundsException and construction
        // fails.
        version = apiVersion.substring(0, apiVersion.indexOf("."));
        // Only "3" selects the 3.0 protocol, and every other major version falls back to the 2.1
        // builder. The graph methods still reject anything but "3".
        if( version.equals("3") ){
            proto = EquationProtocol30.getInstance();
        }else{
            proto = EquationProtocol21.getInstance();
        }
    }

    /**
     * 根据点id批量计算历史值
     *
     * @param count
     * @param flag
     * @param beginTime
     * @param endTime
     * @param ids
     * @param errors
     * @return int
     * @throws NoAuthorityException
     * @throws InvalidParameterException
     */
    @Override
    @SuppressWarnings( {"unchecked", "rawtypes"} )
    public int ComputeHistory(int count, short flag, Date beginTime, Date endTime, int[] ids, int[] errors) throws Exception{

        // count must be nonzero and equal to both array lengths, which also rules out negative
        // counts. A null array throws NullPointerException here, before any I/O.
        if( count == 0 || ids.length != count || errors.length != count )
            throw new InvalidParameterException();
        // The connection's lock is held from the authority check through the reply. This stops any
        // other call that locks the same connection from putting its own request between this send
        // and receive.
        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_COMPUTE_HISTORY, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();
            int datetime1 = 0;
            short ms1 = 0;
            int datetime2 = 0;
            short ms2 = 0;
            datetime1 = DateUtil.getSecond(beginTime);
            ms1 = DateUtil.getMilSecond(beginTime);
            // endTime may be null, in which case both end fields are sent as 0. beginTime has no
            // such check.
            if( endTime!=null ){
                datetime2 = DateUtil.getSecond(endTime);
                ms2 = DateUtil.getMilSecond(endTime);
            }

            List<GoldenField> fields = proto.msgComputeHistoryFields(flag, datetime1, ms1, datetime2, ms2, ids, count);
            // 发送数据
            goldenServer.getConnection().sendPacket(fields, false);
            fields = proto.msgComputeHistoryRespFields(errors);
            // 接收数据
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            int retCount = getCount(fields);
            // Status and count are both read before the check. Any status other than GoE_OK,
            // including GoE_FALSE, which the graph calls accept, becomes an Exception carrying the
            // status text.
            if( !ret.equals(GoldenError.GoE_OK) )
                throw new Exception(ret.toString());
            if( version.equals("3") ){
                DatagramEquation.datagram_compute_history_resp.Builder builderresp = DatagramEquation.datagram_compute_history_resp.newBuilder();
                GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
                byte[] buf = (byte[])p.getData();
                // The FIELD_NEXT payload is parsed without its first four and last four bytes. For
                // a 20-byte buffer, bytes 4 to 15 (12 bytes) go to protobuf.
                builderresp.mergeFrom(buf, 4, buf.length - 8);
                if( builderresp.getErrorsCount() > 0 ) {
                    // Errors are copied by position for as many entries as the reply holds. A
                    // reply with more entries than errors.length throws
                    // ArrayIndexOutOfBoundsException, and a reply with fewer leaves the rest of
                    // the array as the caller passed it.
                    for(int i = 0; i < builderresp.getErrorsCount(); i++){
                        errors[i] = builderresp.getErrorsList().get(i);
                    }
                }
            }
            // The return value is the header count, not the number of errors copied.
            return retCount;
        }
    }

    /**
     * @param id   点ID
     * @param flag {@link com.fenmevex.api.enums.RtdbGraphFlag}
     * @return
     * @throws Exception
     */
    @Override
    public int getEquationGraphCount(int id, RtdbGraphFlag flag) 
    		throws NoAuthorityException , Exception{

        if( !version.equals("3") ){
            throw new Exception("此数据不支持此方法");
        }
        // Only id 0 is rejected, and negative ids are sent to the server unchanged.
        if( id == 0 || flag == null ){
            throw new InvalidParameterException();
        }

        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();
            List<GoldenField> fields = proto.msgEquationGraphCountFields(id, flag);
            // 发送请求
            goldenServer.getConnection().sendPacket(fields, false);
            List<GoldenField> rfields = proto.msgEquationGraphCountRespFields();
            // 接收包头
            goldenServer.getConnection().receivePacket(rfields, true);
            GoldenError ret = getRet(rfields);
            DatagramEquation.datagram_get_equation_graph_count_resp.Builder builderresp
                    = DatagramEquation.datagram_get_equation_graph_count_resp.newBuilder();

            GoldenField p = rfields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[])p.getData();
            // The body is parsed before the status is checked, so a body that cannot be parsed
            // fails with a protobuf exception even on an error reply. Nothing from the parsed body
            // is read afterwards; the answer comes from the header count.
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            int retCount = getCount(rfields);
            // GoE_FALSE counts as success alongside GoE_OK, and the count is returned unchanged.
            if( !ret.equals(GoldenError.GoE_OK) && !ret.equals( GoldenError.GoE_FALSE ) )
                throw new Exception(ret.toString());
            return retCount;
        }
    }

    /**
     * @param id            点ID
     * @param flag          {@link com.fenmevex.api.enums.RtdbGraphFlag}
     * @return
     * @throws NoAuthorityException
     * @throws Exception
     */
    @Override
    public List<RtdbGraphData> getEquationGraphDatas(int id, RtdbGraphFlag flag)
            throws NoAuthorityException, Exception{

        if( !version.equals("3") ){
            throw new Exception("此数据库不支持此方法");
        }
        if( id == 0 || flag == null ){
            throw new InvalidParameterException();
        }
        synchronized(goldenServer.getConnection()){
            if( !apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT, goldenServer.getConnection().getLogin()) )
                throw new NoAuthorityException();
            List<GoldenField> fields = proto.msgEquationGraphDatasFields(id, flag);
            // 发送请求
            goldenServer.getConnection().sendPacket(fields, false);
            List<GoldenField> rfields = proto.msgEquationGraphDatasRespFields();
            // 接收包头
            goldenServer.getConnection().receivePacket(rfields, true);
            GoldenError ret = getRet(rfields);

            DatagramEquation.datagram_get_equation_graph_datas_resp.Builder builderresp
                    = DatagramEquation.datagram_get_equation_graph_datas_resp.newBuilder();
            GoldenField p = rfields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[])p.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            // graph_datas arrives as one packed byte string, which the loop below decodes field by
            // field rather than as repeated protobuf messages.
            byte[] byteArray = builderresp.getGraphDatas().toByteArray();
            List<RtdbGraphData> list = new ArrayList<RtdbGraphData>();
            // One record per node, as many as the reply header counts: two ints, an 80-byte GBK tag
            // and a 100-byte GBK message (4+4+80+100 = 188 bytes), the strings without their padding.
            MemoryStream s = new MemoryStream(byteArray);
            // Records are read back to back with no length prefix, so the second record starts at
            // byte 188 and the third at byte 376.
            for (int i = 0; i < getCount(rfields); i++) {
                RtdbGraphData f = new RtdbGraphData();

                f.setId(s.readInt());
                f.setParent_id(s.readInt());
                // trim removes every leading and trailing char up to U+0020, so NUL padding and
                // leading spaces are stripped along with trailing spaces.
                f.setTag(new String(s.readBytes(80), "gbk").trim());
                f.setError_msg(new String(s.readBytes(100), "gbk").trim());
                list.add(f);
            }

            // The status is checked only after decoding, so a short body on an error reply with a
            // count fails in MemoryStream instead.
            if( !ret.equals(GoldenError.GoE_OK) && !ret.equals(GoldenError.GoE_FALSE) ){
                throw new Exception(ret.toString());
            }
            // Under GoE_FALSE the decoded list is returned just like a success, and it is empty
            // when the count is zero.
            return list;
        }
    }
}
