/*
 * Client-side calls for a real-time database server, covering tables, points, the recycle bin,
 * per-point property arrays, tag-change subscriptions, named types and memory-load flags. Most
 * methods take the same path: check the arguments and shorten long strings, lock the object
 * returned by goldenServer.getConnection(), ask apiPre whether the login may use the message id,
 * and build request fields through BaseProtocol or by hand with getMsgHeader2, msgAddBytes and
 * getMsgTail. Each then sends, prepares a reply field list, fills it with receivePacket, reads the
 * code with getRet and decodes a protobuf body taken from the FIELD_NEXT field. The state shared
 * across calls is the connection held by goldenServer and the static locationNums table. Caller
 * arrays such as ids often double as output buffers that the reply overwrites from index 0, and
 * caller objects are shortened in place before they are sent.
 */
package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
import com.lorrilio.api.constant.GoldenConstant;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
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
import com.fenmevex.api.model.RtdbTable;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.fenmevex.api.callbackInter.RBTagsChange;
import com.fenmevex.api.callbackInter.RBTagsChangeEx;
import com.fenmevex.api.enums.UserIntValue;
import com.fenmevex.api.enums.UserRealValue;
import com.fenmevex.api.enums.Location;
import com.fenmevex.api.util.BytesConvertUtil;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.util.DateUtil;
import com.fenmevex.api.enums.SearchMask;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;
import com.fenmevex.api.model.NamedTypeNameToFieldsCountBase;
import com.fenmevex.api.model.NamedTypePoint;
import com.fenmevex.api.enums.ModifyNamedTypeEntity;
import com.fenmevex.api.model.NamedTypeNameToFieldsCount;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Table and point operations that talk to the server: appending, counting, reading and
// removing tables and points.
/**
 * 系统管理
 * 基础api接口
 * 核心API实现
 * <p>
 * Client-side implementation of IBase. Each call checks permission, sends one request and reads
 * its reply on the shared connection of goldenServer while holding that connection's monitor, so
 * another thread's request cannot interleave between the send and the receive.
* @ClassName: GoldenBaseImpl 
* @Description: 实现IBase
 */
public class GoldenBaseImpl extends Golden implements IBase {

	private int Golden_Len_Classof = 4;

	/**
	 * 服务器对象
	 * Every method locks on this server's connection for the whole request and response, so calls
	 * from many threads on one instance run one at a time.
	 * Every result array is in the same order as the ids passed in.
	 */
	private IServerable goldenServer;	//服务器

	/**
	 * Only stores the server whose connection every later call locks and uses. No request is sent
	 * here, so the connection is first used by the first method call and any connection failure
	 * shows up there rather than in the constructor.
	 */
	public GoldenBaseImpl(IServerable goldenServer) throws UnknownHostException, IOException,
			Exception {
		this.goldenServer = goldenServer;
	}

	/**
	 * Sends the name, description and type of goldenTable. On success it writes the
	 * server-assigned table id into that same object, which is then returned, so the caller's
	 * reference and the return value are one object. The description and name are shortened in
	 * place after the permission check, so the caller's object is already changed when the server
	 * rejects the request.
	 */
	@Override
	public RtdbTable appendTable(RtdbTable goldenTable) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// Only a null table is rejected here. A null name is passed to the request builder as it
		// stands, and a null description simply skips the shortening step.
		if (goldenTable == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、APPEND_TABLE权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_APPEND_TABLE,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			if (goldenTable.getDesc() != null && goldenTable.getDesc() != "") {
				goldenTable.setDesc(this.subString(goldenTable.getDesc(), GoldenConstant.GOLDEN_DESC_SIZE));
			}
			if (goldenTable.getName() != null) {
				goldenTable.setName(this.subString(goldenTable.getName(), 79));
			}
			// The request is built from the values left after the two subString calls. The name
			// goes through subString with 79 and the description with
			// GoldenConstant.GOLDEN_DESC_SIZE.
			List<GoldenField> fields = BaseProtocol.getInstance().msgAppendTableFields(
					goldenTable.getName(), goldenTable.getDesc(), goldenTable.getType());
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgAppendTableRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			// getRet takes the return code out of the received fields. Any code other than GoE_OK
			// becomes a plain Exception carrying that code's message, and the table id on
			// goldenTable is then left as it was.
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_append_table_resp.Builder builderresp = DatagramBase.datagram_append_table_resp
					.newBuilder();
			// The protobuf body travels as a byte array inside the FIELD_NEXT field of the reply
			// list. Every decoding step in this class reads it from that same position.
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			// mergeFrom parses from offset 4 for length minus 8, skipping 4 bytes at the front and
			// 4 at the back. A 30-byte buffer therefore parses bytes 4 to 25, a 22-byte message.
			// The same trim recurs in every method below that decodes a body.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			goldenTable.setId(builderresp.getTabid());
		}
		return goldenTable;
	}

	/**
	 * Asks the server for the number of tables. The request carries no arguments. The answer is
	 * taken from the reply fields by getCount rather than from a protobuf body, so nothing after
	 * the return-code check decodes bytes.
	 */
	@Override
	public int getTablesCount() throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、TABLES_COUNT权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_TABLES_COUNT,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgTablesCountFields();
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			int count = 0;
			fields = BaseProtocol.getInstance().msgTablesCountRespFields(0, count);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// count was only a placeholder for the template. Here it is replaced by what getCount
			// reads from the received fields, and that value is returned.
			count = this.getCount(fields);
			return count;
		}
	}

	/**
	 * Fills ids with the table ids the server holds and returns how many the reply carried. ids
	 * serves both as the size hint and as the output: its length goes out as the requested count,
	 * and only the replied entries are overwritten, so any slots past them keep their old values.
	 */
	@Override
	public int getTables(int[] ids) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// A null or empty buffer is rejected before the lock and before any traffic, because its
		// length is the count that would be requested.
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_TABLES权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_TABLES,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			int count = ids.length;
			// Only the count is sent. The contents of ids are not part of the request.
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTablesFields(count);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetTablesRespFields(0, 0, ids);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			DatagramBase.datagram_get_tables_resp.Builder builderresp = DatagramBase.datagram_get_tables_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// Each reply entry i lands in ids[i], so the reply must hold no more ids than
			// ids.length. When the reply is empty the loop is skipped and ids is left untouched.
			if (builderresp.getTabidsCount() > 0) {
				List<Integer> idList = builderresp.getTabidsList();
				for (int i = 0; i < idList.size(); i++) {
					ids[i] = idList.get(i);
				}
			}
			// The reply's id count is returned and can be smaller than ids.length. For example, 3
			// tables with a 10-slot buffer returns 3 and leaves ids[3] to ids[9] as they were.
			count = builderresp.getTabidsCount();

			return count;
		}
	}

	/**
	 * Returns the tabsize value decoded from the protobuf body of the reply for table id.
	 */
	@Override
	public int getTableSizeById(int id) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// Ids of 0 or below fail with InvalidParameterException before the lock is taken.
		if (id <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_TABLE_SIZE_BY_ID权限判断
			if (!this.apiPre(this.goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_TABLE_SIZE_BY_ID, this.goldenServer.getConnection()
							.getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTableSizeByIdFields(id);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetTableSizeByIdRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_get_table_size_by_id_resp.Builder builderresp = DatagramBase.datagram_get_table_size_by_id_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			return builderresp.getTabsize();
		}
	}

	/**
	 * The same query, addressed by table name. Here the answer comes from the FIELD_CNT field of
	 * the reply, cast to int, instead of from a protobuf body.
	 */
	@Override
	public int getTableSizeByName(String name) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// Only null is rejected. An empty name passes and is sent to the server unchanged.
		if (name == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_TABLE_SIZE_BY_NAME权限判断
			if (!this.apiPre(this.goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_TABLE_SIZE_BY_NAME, this.goldenServer.getConnection()
							.getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTableSizeByNameFields(name);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetTableSizeByNameRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			return (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}
	}

	/**
	 * Builds a new RtdbTable from the reply's name, description and type together with the id the
	 * caller passed. No caller object is changed.
	 */
	@Override
	public RtdbTable getTablePropertyById(int id) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// Ids of 0 or below fail before any lock or traffic.
		if (id <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_TABLE_PROPERTY_BY_ID权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_ID,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTablePropByIdFields(id);
			synchronized (this.goldenServer.getConnection()) {
				// 发送数据
				this.goldenServer.getConnection().sendPacket(fields, false);
				// 接收回应
				fields = BaseProtocol.getInstance().msgGetTablePropByIdRespFields(0, "", "", 0);
				this.goldenServer.getConnection().receivePacket(fields, true);
			}
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_get_table_property_by_id_resp.Builder builderresp = DatagramBase.datagram_get_table_property_by_id_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// Name and description are decoded as UTF-8 here, while the by-name lookup below
			// decodes the description as GBK.
			String name = builderresp.getName().toStringUtf8();
			String desc = builderresp.getDesc().toStringUtf8();
			int type = builderresp.getType();
			return new RtdbTable(id, type, name, desc);
		}
	}

	/**
	 * Returns a new RtdbTable whose name is the caller's argument exactly as passed. Id, type and
	 * description come from the reply.
	 */
	@Override
	public RtdbTable getTablePropertyByName(String name) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (name == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_TABLE_PROPERTY_BY_NAME权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_NAME,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTablePropByNameFields(name);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetTablePropByNameRespFields(0, 0, 0, "");
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_get_table_property_by_name_resp.Builder builderresp = DatagramBase.datagram_get_table_property_by_name_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// ByteString.toString with a charset name decodes the bytes as GBK. It throws
			// UnsupportedEncodingException if that charset is not available in the running JVM.
			String desc = builderresp.getDesc().toString("GBK");
			int id = builderresp.getTabid();
			int type = builderresp.getType();
			return new RtdbTable(id, type, name, desc);
		}
	}

	/**
	 * Creates one point from a base record plus the scan or calc record its class needs. On
	 * success it writes the new id into base and into whichever of scan and calc are non-null.
	 * Several string properties are shortened in place first, so the caller's objects are modified
	 * before the lock is even taken.
	 */
	@Override
	public void insertPoint(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc)
			throws UnsupportedEncodingException, NoAuthorityException, IOException,
			EncodePacketErrorException, Exception {
		// base must be non-null. A scan-class base also needs scan and a calc-class base needs
		// calc. Other classes accept both as null.
		if (base == null || (base.getClassof() == RTDBClass.RTDB_SCAN && scan == null)
				|| (base.getClassof() == RTDBClass.RTDB_CALC && calc == null)) {
			throw new InvalidParameterException();
		}
		// Null strings are left alone. Each of the others is replaced by subString applied with
		// the GoldenConstant limit for that property, or with 158 for table_dot_tag.
		if (base.getDesc() != null && base.getDesc() != "") {
			base.setDesc(this.subString(base.getDesc(), GoldenConstant.GOLDEN_DESC_SIZE));
		}
		if (base.getUnit() != null && base.getUnit() != "") {
			base.setUnit(this.subString(base.getUnit(), GoldenConstant.GOLDEN_UNIT_SIZE));
		}
		if (base.getChanger() != null && base.getChanger() != "") {
			base.setChanger(this.subString(base.getChanger(), GoldenConstant.GOLDEN_USER_SIZE));
		}
		if (base.getTag() != null && base.getTag() != "") {
			base.setTag(this.subString(base.getTag(), GoldenConstant.GOLDEN_TAG_SIZE));
		}
		if (base.getCreator() != null && base.getCreator() != "") {
			base.setCreator(this.subString(base.getCreator(), GoldenConstant.GOLDEN_USER_SIZE));
		}
		if (base.getTable_dot_tag() != null && base.getTable_dot_tag() != "") {
			base.setTable_dot_tag(this.subString(base.getTable_dot_tag(), 158));
		}
		// scan and calc are shortened whenever they are given, even when base's class means they
		// will not be sent.
		if (scan != null) {
			if (scan.getSource() != null && scan.getSource() != "") {
				scan.setSource(this.subString(scan.getSource(), GoldenConstant.GOLDEN_SOURCE_SIZE));
			}
			if (scan.getInstrument() != null && scan.getInstrument() != "") {
				scan.setInstrument(this.subString(scan.getInstrument(), GoldenConstant.GOLDEN_INSTRUMENT_SIZE));
			}
		}
		if (calc != null) {
			if (calc.getEquation() != null && calc.getEquation() != "") {
				calc.setEquation(this.subString(calc.getEquation(), GoldenConstant.GOLDEN_EQUATION_SIZE));
			}
		}
		synchronized (this.goldenServer.getConnection()) {
			// 1、INSERT_POINT权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_INSERT_POINT,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The protocol builder takes arrays, so three single-element arrays wrap the records
			// and make this a one-point insert.
			RtdbBasePoint basePtr[] = new RtdbBasePoint[1];
			RtdbScanPoint scanPtr[] = new RtdbScanPoint[1];
			RtdbCalcPoint calcPtr[] = new RtdbCalcPoint[1];
			basePtr[0] = base;
			// Only the record that matches base's class goes into the request. A scan record
			// passed with a calc-class base is dropped here, and the calc slot likewise.
			scanPtr[0] = base.getClassof() == RTDBClass.RTDB_SCAN ? scan : null;
			calcPtr[0] = base.getClassof() == RTDBClass.RTDB_CALC ? calc : null;
			List<GoldenField> fields = BaseProtocol.getInstance().msgInsertPointFields(true,
					basePtr, scanPtr, calcPtr);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgInsetPointRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			// The return code is checked before the payload is parsed. Ids are assigned only when
			// it is GoE_OK, so a failed insert leaves base, scan and calc unchanged.
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			DatagramBase.datagram_insert_point_resp.Builder builder = DatagramBase.datagram_insert_point_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builder.mergeFrom(buf, 4, buf.length - 8);
			// The id read from the reply body goes to all three records. scan and calc receive it
			// whenever they are non-null, even when their record was not part of the request.
			int rid = builder.getId();
			base.setId(rid);
			if (scan != null)
				scan.setId(rid);
			if (calc != null)
				calc.setId(rid);
		}
	}

	/**
	 * Creates a point from a tag, a data type and a table id, and returns the id the server
	 * assigned. Unlike insertPoint, no string is shortened and no caller object is changed.
	 */
	@Override
	public int insertBasePoint(String tag, RtdbType goldenType, int tableId, boolean useMs)
			throws UnsupportedEncodingException, NoAuthorityException, IOException,
			EncodePacketErrorException, Exception {
		// The tag and type must be non-null and tableId positive. An empty tag passes this check
		// and reaches the server.
		if (tag == null || goldenType == null || tableId <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、INSERT_BASE_POINT权限判断
			if (!this.apiPre(this.goldenServer.getConnection(),
					GoldenMsgID.MSG_INSERT_BASE_POINT, this.goldenServer.getConnection()
							.getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgInsertBasePointFields(tag,
					goldenType, tableId, useMs);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgInsertBasePointRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_insert_base_point_resp.Builder builderresp = DatagramBase.datagram_insert_base_point_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			return builderresp.getId();
		}
	}

	/**
	 * Removes a point by id. Success means returning without an exception. Only the reply's return
	 * code is read, and no body is decoded.
	 */
	@Override
	public void removePointById(int id) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// Ids of 0 or below are rejected locally.
		if (id <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、REMOVE_POINT_BY_ID权限判断
			if (!this.apiPre(this.goldenServer.getConnection(),
					GoldenMsgID.MSG_REMOVE_POINT_BY_ID, this.goldenServer.getConnection()
							.getLogin())) {
				throw new NoAuthorityException();
			}

			List<GoldenField> fields = BaseProtocol.getInstance().msgRemovePointByIdFields(id);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgRemovePointByIdRespFields(0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

		}
	}

	/**
	 * Removes a point addressed by its table-qualified tag string, which is sent without
	 * shortening. Only the return code of the reply is checked.
	 */
	@Override
	public void removePointByName(String tableDotTag) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (tableDotTag == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、REMOVE_POINT_BY_NAME权限判断
			if (!this.apiPre(this.goldenServer.getConnection(),
					GoldenMsgID.MSG_REMOVE_POINT_BY_NAME, this.goldenServer.getConnection()
							.getLogin())) {
				throw new NoAuthorityException();
			}

			List<GoldenField> fields = BaseProtocol.getInstance().msgRemovePointByNameFields(
					tableDotTag);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgRemovePointByNameRespFields(0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
		}
	}

	/**
	 * Fills bases, and scans or calcs when they are given, with the properties of the points whose
	 * ids are already set in bases. It also copies per-point error codes into errors. The return
	 * value is the count read from the reply fields after parsing.
	 */
	@Override
	public int getPointsProperty(int count, RtdbBasePoint[] bases, RtdbScanPoint[] scans,
			RtdbCalcPoint[] calcs, int[] errors) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// scans and calcs may be null. Passing null stops that kind of record from being requested
		// and from being filled.
		if (count <= 0 || bases == null || errors == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、GET_POINTS_PROP权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_POINTS_PROP,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// flag ORs together the class numbers of the record kinds wanted. Only scans gives
			// RTDB_SCAN's number, both give the two numbers ORed, and neither gives 0.
			int flag = 0;
			if (scans != null) {
				flag |= RTDBClass.RTDB_SCAN.getNum();
			}
			if (calcs != null) {
				flag |= RTDBClass.RTDB_CALC.getNum();
			}
			// Every element of bases must be non-null with its id set, because the ids are read
			// from it. The ids array is sized by bases.length, while count is passed to the
			// builder separately.
			int[] ids = new int[bases.length];
			for (int i = 0; i < bases.length; i++) {
				ids[i] = bases[i].getId();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetPointsPropField(count, ids);
			// The request field at index 11 is overwritten with flag after the builder returns and
			// before sendPacket. The field therefore carries flag on the wire whatever the builder
			// put there.
			final int field_int4 = 11;
			fields.get(field_int4).setIvalue(flag);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetPointsPropRespField(true, 0, 0, 0, bases,
					scans, calcs, errors);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			// A GoE_FALSE reply is parsed like GoE_OK. Its per-point codes reach errors instead of
			// an exception being thrown.
			if (ret != GoldenError.GoE_OK && ret != GoldenError.GoE_FALSE) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_get_points_property_resp.Builder builderresp = DatagramBase.datagram_get_points_property_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> listbase = builderresp.getBaseList();
			List<ByteString> listcalc = builderresp.getCalcList();
			List<ByteString> listscan = builderresp.getScanList();
			// count entries are read from each list. The reply must hold at least count base
			// records, and count scan or calc records for each array that was passed. Each slot of
			// bases, scans and calcs is replaced by a new object decoded from bytes, so earlier
			// references held by the caller are not updated.
			for (int i = 0; i < count; i++) {
				byte[] baseBytes = listbase.get(i).toByteArray();
				bases[i] = RtdbBasePoint.bytesToBasePoint(baseBytes);
				if (scans != null) {
					byte[] scanBytes = listscan.get(i).toByteArray();
					scans[i] = RtdbScanPoint.bytesToScanPoint(scanBytes);
				}
				if (calcs != null) {
					byte[] calcBytes = listcalc.get(i).toByteArray();
					calcs[i] = RtdbCalcPoint.bytesToCalcPoint(calcBytes);
				}
			}
			// errors must be at least as long as the reply's error list. Slots past that list keep
			// their earlier values.
			List<Integer> listerror = builderresp.getErrorsList();
			for (int i = 0; i < listerror.size(); i++) {
				errors[i] = listerror.get(i);
			}
			// count is reused to hold the value getCount reads from the received fields, and that
			// value is what the method returns.
			count = this.getCount(fields);
			return count;
		}
	}



    /**
     * Finds point ids whose properties match the given masks, ordered by mode, and writes them
     * into ids from index 0. count is the number requested, and the return value is how many ids
     * the reply actually held.
     */
    @Override
    public int search(String tagmask, String tablemask, String source, String unit, String desc, String instrument,
            GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        // mode and ids must be non-null and count positive. Every mask may be null.
        if (mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }
        // Null masks become empty strings and long ones are cut. A tagmask of 79 or more
        // characters keeps its first 78, so a 100-character mask is sent as 78. A 78-character
        // mask is below the threshold and stays whole.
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
        // source keeps 254 characters once it reaches 255, unit keeps 18 once it reaches 19, desc
        // keeps 98 once it reaches 99, and instrument keeps 49 once it reaches 50.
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
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH, goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            // The builder takes the masks in the order tagmask, tablemask, desc, unit, source,
            // instrument, which is not the method's own parameter order. Keep this order when
            // editing the call.
            List<GoldenField> fields = BaseProtocol.getInstance().msgSearchFields(tagmask, tablemask, desc, unit,
                    source, instrument, mode, count);
            goldenServer.getConnection().sendPacket(fields, false);

            // ids and count are handed to the reply template. The decoded ids are copied into ids
            // below.
            List<GoldenField> fieldsRsp = BaseProtocol.getInstance().msgSearchRespFields(0, count, ids);
            goldenServer.getConnection().receivePacket(fieldsRsp, false);
            GoldenError ret = getRet(fieldsRsp);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_search_resp.Builder builderresp = DatagramBase.datagram_search_resp.newBuilder();
            GoldenField resultField = fieldsRsp.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            List<Integer> idslist = builderresp.getIdsList();
            // ids must be at least as long as the reply's id list. Entries past that list keep
            // their earlier values.
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            return idslist.size(); // 有效结果的数量;
        }
    }

    /**
     * The same masked search, with start added. start must be 0 or more and is sent together with
     * the masks, mode and count.
     */
    @Override
    public int searchInBatches(int start, String tagmask, String tablemask, String source, String unit, String desc,
            String instrument, GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // On top of the checks search makes, a negative start is rejected.
        if (start < 0 || mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }
        // The same null-to-empty and cutting rules as search apply: 78 characters for tagmask and
        // tablemask, 254 for source, 18 for unit, 98 for desc and 49 for instrument.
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
            GoldenField resultField = fieldsRsp.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化

            // The reply's id count is returned, and it equals the number of entries copied into
            // ids below.
            int result = builderresp.getIdsCount();
            List<Integer> idsList = builderresp.getIdsList();
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
            }
            return result;
        }

    }

    /**
     * Deletes the table with the given id. Only the return code of the reply is read.
     */
    @Override
    public void removeTableById(int id) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        if (id <= 0) {
            throw new InvalidParameterException();
        }
        // ret is captured inside the lock and tested after the monitor is released, so the error
        // exception is thrown without holding the connection.
        GoldenError ret = null;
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
        if (ret != null && !GoldenError.GoE_OK.equals(ret)) {
            throw new Exception(ret.getErrmsg());
        }
    }

    /**
     * Deletes a table by name. The name is sent without shortening, and a non-OK code throws while
     * the monitor is still held.
     */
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

    /**
     * Sends changed properties for an existing point. base must carry a positive id. base, scan
     * and calc get the same in-place string shortening as in insertPoint before locking, so the
     * caller's objects change even if the update fails.
     */
    @Override
    public void updatePointProperty(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc)
            throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException,
            Exception {

        // A null base or an id of 0 or below is rejected. In that case none of the shortening
        // runs.
        if (base == null || base.getId() <= 0) {
            throw new InvalidParameterException();
        } else {
            if ((base.getDesc() != null) && (base.getDesc() != "")) {
                base.setDesc(subString(base.getDesc(), GoldenConstant.GOLDEN_DESC_SIZE));
            }
            if ((base.getUnit() != null) && (base.getUnit() != "")) {
                base.setUnit(subString(base.getUnit(), GoldenConstant.GOLDEN_UNIT_SIZE));
            }
            if ((base.getChanger() != null) && (base.getChanger() != "")) {
                base.setChanger(subString(base.getChanger(), GoldenConstant.GOLDEN_USER_SIZE));
            }
            if ((base.getTag() != null) && (base.getTag() != "")) {
                base.setTag(subString(base.getTag(), GoldenConstant.GOLDEN_TAG_SIZE));
            }
            if ((base.getCreator() != null) && (base.getCreator() != "")) {
                base.setCreator(subString(base.getCreator(), GoldenConstant.GOLDEN_USER_SIZE));
            }
            if ((base.getTable_dot_tag() != null) && (base.getTable_dot_tag() != "")) {
                base.setTable_dot_tag(subString(base.getTable_dot_tag(), 158));
            }

            // scan is shortened whenever given, and calc whenever its equation is non-null,
            // whatever base's class.
            if (scan != null) {
                if ((scan.getSource() != null) && (scan.getSource() != "")) {
                    scan.setSource(subString(scan.getSource(), GoldenConstant.GOLDEN_SOURCE_SIZE));
                }
                if ((scan.getInstrument() != null) && (scan.getInstrument() != "")) {
                    scan.setInstrument(subString(scan.getInstrument(), GoldenConstant.GOLDEN_INSTRUMENT_SIZE));
                }
            }

            if ((calc != null) && (calc.getEquation() != null) && (calc.getEquation() != "")) {
                calc.setEquation(subString(calc.getEquation(), GoldenConstant.GOLDEN_EQUATION_SIZE));
            }
        }
        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_UPDATE_POINT_PROP, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
            // Single-element arrays wrap the records for a one-point update. Only the scan or calc
            // record that matches base's class is sent, and the other slot stays null.
            RtdbBasePoint[] basePtr = new RtdbBasePoint[1];
            RtdbScanPoint[] scanPtr = new RtdbScanPoint[1];
            RtdbCalcPoint[] calcPtr = new RtdbCalcPoint[1];

            basePtr[0] = base;
            scanPtr[0] = (base.getClassof() == RTDBClass.RTDB_SCAN) ? scan : null;
            calcPtr[0] = (base.getClassof() == RTDBClass.RTDB_CALC) ? calc : null;

            List<GoldenField> fields = BaseProtocol.getInstance().msgUpdatePointPropFields(true, basePtr, scanPtr,
                    calcPtr);
            goldenServer.getConnection().sendPacket(fields, false);

            // Only the reply's return code is read. Nothing in base, scan or calc is updated from
            // the reply.
            fields = BaseProtocol.getInstance().msgUpdatePointPropRespFields(0);
            goldenServer.getConnection().receivePacket(fields, true);
            GoldenError ret = getRet(fields);
            if (!GoldenError.GoE_OK.equals(ret)) {
                throw new Exception(ret.getErrmsg());
            }
        }
    }

    /**
     * Looks up points by table-qualified tag. For each found entry it writes the id, data type,
     * class and millisecond flag into the four output arrays at the same index. Returns the found
     * count taken from the reply's count field.
     */
    @Override
    public int findPoints(int count, String[] tableDotTags, int[] ids, RtdbType[] types, RTDBClass[] classof,
            boolean[] useMs) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        // All five arrays must be non-null. Their lengths are not compared with count, so each
        // must be able to take as many entries as the reply returns.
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

            // count is replaced by the server's value. When that value is 0 the output arrays are
            // not touched at all.
            count = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();

            DatagramBase.datagram_find_points_resp.Builder builderresp = DatagramBase.datagram_find_points_resp
                    .newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData(); // data
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            if (count > 0) {
                List<Integer> typeList = builderresp.getTypesList();
                List<Integer> classofList = builderresp.getClassofList();
                List<Integer> useList = builderresp.getMsList();
                List<Integer> idsList = builderresp.getIdsList();
                // The loop runs over the ids list, so the types, classof and ms lists must be at
                // least as long. Each index writes one element of all four arrays.
                for (int i = 0; i < idsList.size(); i++) {
                    types[i] = RtdbType.parse(typeList.get(i));
                    classof[i] = RTDBClass.parse(classofList.get(i));
                    // A millisecond flag of 1 becomes true. Any other value, including 0, becomes
                    // false.
                    useMs[i] = useList.get(i) == 1;
                    ids[i] = idsList.get(i);
                }
            }

            return count;
        }
    }

    /**
     * Asks the server to reorder ids by the property index and flag, and writes the reordered ids
     * back into ids in place. Returns how many ids came back.
     */
    @Override
    public int sortPoints(int count, int[] ids, GoldenTagFieldIndex index, int flag) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // count, index and ids must be present, and flag must be positive. A flag of 0 or below is
        // rejected locally.
        if (count <= 0 || ids == null || index == null || flag <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SORT_POINTS, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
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
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            // Reply entries overwrite ids from index 0. The ids past the returned list stay as the
            // caller left them.
            List<Integer> idslist = builderresp.getIdsList();
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            count = builderresp.getIdsCount();
            return count;
        }
    }

    /**
     * Renames table tabId. The new name is sent without shortening, and only the reply's return
     * code is read.
     */
    @Override
    public void updateTableName(int tabId, String name) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        // The id must be positive and the name non-null. An empty name still passes.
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

    /**
     * Sets the description of table tabId. The text is sent as given.
     */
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

    /**
     * Sets the description of a table found by name. Both strings must be non-null and are sent as
     * given.
     */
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

    /**
     * Sends tableId and pointId and checks only the reply's return code.
     */
    @Override
    public void recoverPoint(int tableId, int pointId) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        // Both ids must be positive. Either one at 0 or below fails before locking.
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

    /**
     * Sends one point id and checks the reply's return code. No body is decoded.
     */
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
     * Returns the reply's FIELD_CNT value cast to int. count is declared outside the lock, so the
     * return happens after the monitor is released.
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

            count = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
        }
        return count;
    }

    /**
     * Copies recycled point ids into ids from index 0, with count sent as the number wanted.
     * Returns the reply's id count.
     */
    @Override
    public int getRecycledPoints(int[] ids, int count) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {

        // ids must be non-null and count positive. count is not compared with ids.length.
        if (ids == null || count <= 0) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_RECYCLED_POINTS, goldenServer.getConnection()
                    .getLogin())) {
                throw new NoAuthorityException();
            }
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
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8); // 包头不进行rcdp序列化
            // ids must be able to take every reply entry. Slots past the reply list are left as
            // they were.
            List<Integer> idslist = builderresp.getIdsList();
            for (int i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i);
            }
            count = builderresp.getIdsCount();
            return count;
        }
    }


    //通过特征值搜索在服务器中被删除的点
    @Override
    public int searchRecycledPoints(String tagmask, String tablemask, String source, String unit, String desc, String instrument,
                                    GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {
        // The same argument rules as search: mode and ids non-null, and count positive.
        if (mode == null || ids == null || count <= 0) {
            throw new InvalidParameterException();
        }

        int i;
        // The same cutting rules as search: tagmask and tablemask keep 78 of 79 or more
        // characters, source keeps 254, unit 18, desc 98 and instrument 49.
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
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH_RECYCLED, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgSearchRecycledFields(tagmask, tablemask, desc, unit, source, instrument, mode, count);

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSearchRecycledRespFields(0, 0, ids);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBase.datagram_search_recycled_points_resp.Builder builderresp =
                    DatagramBase.datagram_search_recycled_points_resp.newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            // Each reply id is unboxed into ids[i] from index 0. ids must be at least as long as
            // the list.
            List<Integer> idslist = builderresp.getIdsList();
            for (i = 0; i < idslist.size(); i++) {
                ids[i] = idslist.get(i).intValue();
            }
            // Returns the reply's id count, which equals the entries copied into ids.
            return builderresp.getIdsCount();

        }
    }

    //分批次通过特征值搜索在服务器中被删除的点
    @Override
    public int searchRecycledPointsInBatches(int start, String tagmask, String tablemask, String source, String unit, String desc, String instrument,
                                             GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException,
            NoAuthorityException, IOException, EncodePacketErrorException, Exception {

        // The valid case runs inside this if and returns from it. Any failed check falls through
        // to the InvalidParameterException after the block, so no string is shortened in that
        // case.
        if ((start >= 0) && (mode != null && ids != null && count > 0)) {

            int i;
            // The same cutting rules as search apply here: 78, 78, 254, 18, 98 and 49 characters
            // for the six masks.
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
                GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
                byte[] buf = (byte[]) resultField.getData();
                builderresp.mergeFrom(buf, 4, buf.length - 8);
                List<Integer> idslist = builderresp.getIdsList();
                for (i = 0; i < idslist.size(); i++) {
                    ids[i] = idslist.get(i).intValue();
                }
                return builderresp.getIdsCount();
            }
        }
        // Reached only when start is negative, mode or ids is null, or count is not positive.
        throw new InvalidParameterException();
    }

    //获取在服务器中被删除的点的属性
    @Override
    public void getRecycledPointProperty(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc) throws UnsupportedEncodingException, NoAuthorityException,
            IOException, EncodePacketErrorException, Exception {
        // base must be non-null with a positive id. scan and calc choose, through flag, which
        // extra record kinds are asked for.
        if (base == null || base.getId() <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_RECYCLED_POINT_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }
            // flag is built as in getPointsProperty: RTDB_SCAN's number when scan is given,
            // RTDB_CALC's number when calc is given, ORed together when both are given.
            int flag = 0;
            if (scan != null) {
                flag |= RTDBClass.RTDB_SCAN.getNum();
            }
            if (calc != null) {
                flag |= RTDBClass.RTDB_CALC.getNum();
            }
            // The request carries only base's id.
            List<GoldenField> fields = BaseProtocol.getInstance().msgGetRecycledPointPropFields(base.getId());
            final int field_int4 = 11;
            this.goldenServer.getConnection().sendPacket(fields, false);

            // The reply template is built around base, scan and calc. Index 11 of this template,
            // not of the request, then receives flag before receivePacket runs.
            fields = BaseProtocol.getInstance().msgGetRecycledPointPropRespFields(false, 0, base, scan, calc);

            // 标明需要一并解析的扫描/计算点属性
            fields.get(field_int4).setIvalue(flag);

            // After receiving, only the return code is read, and a non-OK code throws.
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
        // Sends a request with no arguments and throws if the reply's return code is not GoE_OK.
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
        // A null callback is rejected before locking.
        if (callback == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            // lock() on the connection is called before the subscribe request goes out. It is a
            // separate call from the synchronized block around it.
            this.goldenServer.getConnection().lock();
            List<GoldenField> fields = BaseProtocol.getInstance().msgSubscribeTagsFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSubscribeTagsRespFields(0);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            // The callback is registered on the connection only after the server answered GoE_OK.
            // A failed request throws before anything is registered.
            this.goldenServer.getConnection().subscribeTags(callback);

        }
    }

    //订阅点的变化，当该进程所连接的服务器中被订阅的点发生变化时，会调用callback传入的回调函数，param随通知一并传回
    @Override
    public void subscribeTagsEx(Object param, RBTagsChangeEx callback) throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, Exception {
        // Follows the same sequence as subscribeTags. The only difference is the final call, which
        // hands param to the connection together with the callback.
        if (callback == null) {
            throw new InvalidParameterException();
        }

        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                throw new NoAuthorityException();
            }

            this.goldenServer.getConnection().lock();
            List<GoldenField> fields = BaseProtocol.getInstance().msgSubscribeTagsFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = BaseProtocol.getInstance().msgSubscribeTagsRespFields(0);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            // Registration happens only after a GoE_OK reply, just as in subscribeTags.
            this.goldenServer.getConnection().subscribeTagsEx(param, callback);

        }
    }

    //取消订阅点的变化
    @Override
    public void cancelSubscribeTags() throws UnsupportedEncodingException, NoAuthorityException, IOException,
            EncodePacketErrorException, InterruptedException, Exception {
        // When getThread() returns null, nothing is sent and the method returns without checking
        // permission.
        if (goldenServer.getConnection().getThread() == null) {
            return;
        }
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_CANCEL_SUBSCRIBE_TAGS, this.goldenServer.getConnection().getLogin())) {
                // A denied permission here throws InvalidParameterException, not
                // NoAuthorityException.
                throw new InvalidParameterException();
            }

            List<GoldenField> fields = BaseProtocol.getInstance().msgCancelSubscribeTagsFields();

            // The cancel request is sent, but no reply packet is read before cancelSubscribe is
            // called on the connection.
            this.goldenServer.getConnection().sendPacket(fields, false);

            this.goldenServer.getConnection().cancelSubscribe();
        }
    }

    //获取服务器中命名类型的数量
    @Override
    public int getNamedTypesCount() throws Exception {
        // Returns the reply's FIELD_CNT value as an int. The named-type methods below call this
        // first, taking and releasing the connection monitor before they take it again for their
        // own request.
        synchronized (goldenServer.getConnection()) {
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_NAMED_TYPES_COUNT, this.goldenServer.getConnection().getLogin())) {
                // A denied permission throws InvalidParameterException.
                throw new InvalidParameterException();
            }

            BaseProtocol protocol = BaseProtocol.getInstance();
            List<GoldenField> fields = protocol.msgGetNamedTypesCountFields();

            this.goldenServer.getConnection().sendPacket(fields, false);

            fields = protocol.msgGetNamedTypesCountRespFields();

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);
            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }
            return (int) (fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue());
        }
    }

    /**
     * Returns one float per id, in id order, for the first user real property. The values come
     * from the protobuf body and overwrite the userReal1s array that was given to the reply
     * template.
     */
    public float[] getUserReal1sProperties(int[] ids) throws Exception {
        // Null or empty ids fail before the lock is taken.
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        synchronized (goldenServer.getConnection()) {
            // A denied permission in this and the other property getters below throws
            // InvalidParameterException.
            if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_USERREAL1S_PROP, this.goldenServer.getConnection().getLogin())) {
                throw new InvalidParameterException();
            }
            int i;
            int count = ids.length;

            List<GoldenField> fields = BaseProtocol.getInstance().msgGetUserReal1sPropFields(count, ids);

            this.goldenServer.getConnection().sendPacket(fields, false);

            float[] userReal1s = new float[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserReal1sPropRespFields(0, 0, 0, userReal1s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userreal1s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userreal1s_prpperty_resp.newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Float> userReal1slist = builderresp.getUserreal1SList();
            // The loop runs to ids.length, so the reply must hold at least one value per id. A
            // shorter list throws IndexOutOfBoundsException.
            for (i = 0; i < userReal1s.length; i++) {
                userReal1s[i] = userReal1slist.get(i).floatValue();
            }

            return userReal1s;
        }
    }

    /**
     * The same as getUserReal1sProperties for the second user real property, with its own message
     * id, request builder and reply type.
     */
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

            float[] userReal2s = new float[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserReal2sPropRespFields(0, 0, 0, userReal2s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userreal2s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userreal2s_prpperty_resp.newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Float> userReal2slist = builderresp.getUserreal2SList();
            // As above, the reply list must hold one value per id.
            for (i = 0; i < userReal2s.length; i++) {
                userReal2s[i] = userReal2slist.get(i).floatValue();
            }

            return userReal2s;
        }
    }

    /**
     * Dispatches to the first or second user-real getter according to userRealValues and returns
     * that getter's array.
     */
    @Override
    public float[] getUserRealProperties(int[] ids, UserRealValue userRealValues) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }
        // The monitor taken is the caller's ids array, which only keeps apart calls that pass that
        // same array. The connection lock is taken inside the getter that is called.
        synchronized (ids) {
            // For a selector other than UserRealFirst or UserRealSecond, this array of zeros of length
            // ids.length is returned. A null selector throws NullPointerException at the switch.
            float[] userRealsValue = new float[ids.length];
            switch (userRealValues) {
                case UserRealFirst:
                    userRealsValue = this.getUserReal1sProperties(ids);
                    break;
                case UserRealSecond:
                    userRealsValue = this.getUserReal2sProperties(ids);
                    break;
                default:
                    break;
            }

            return userRealsValue;
        }
    }

    /**
     * Returns one int per id for the first user int property, following the same steps as
     * getUserReal1sProperties.
     */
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

            int[] userInt1s = new int[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserInt1sPropRespFields(0, 0, 0, userInt1s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userint1s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userint1s_prpperty_resp.newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> userInt1slist = builderresp.getUserint1SList();
            // The reply must carry at least ids.length values, and each one is unboxed into the
            // matching slot.
            for (i = 0; i < userInt1s.length; i++) {
                userInt1s[i] = userInt1slist.get(i).intValue();
            }
            return userInt1s;
        }

    }

    /**
     * The same as getUserInt1s for the second user int property.
     */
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

            int[] userInt2s = new int[count];
            int[] errors = new int[count];

            fields = BaseProtocol.getInstance().msgGetUserInt2sPropRespFields(0, 0, 0, userInt2s, errors);

            this.goldenServer.getConnection().receivePacket(fields, true);

            GoldenError ret = this.getRet(fields);

            if (ret != GoldenError.GoE_OK) {
                throw new Exception(ret.getErrmsg());
            }

            DatagramBaseLoad.datagram_get_userint2s_prpperty_resp.Builder builderresp =
                    DatagramBaseLoad.datagram_get_userint2s_prpperty_resp.newBuilder();
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> userInt2slist = builderresp.getUserint2SList();
            // One reply value per id is required here as well.
            for (i = 0; i < userInt2s.length; i++) {
                userInt2s[i] = userInt2slist.get(i).intValue();
            }
            return userInt2s;
        }
    }

    /**
     * Dispatches on userIntValue to getUserInt1s or getUserInt2s.
     */
    @Override
    public int[] getUserInts(int[] ids, UserIntValue userIntValue) throws Exception {
        if (ids == null || ids.length <= 0) {
            throw new InvalidParameterException();
        }

        // Like getUserRealProperties, this synchronizes on the caller's array. The server request
        // itself is serialized by the getter.
        synchronized (ids) {

            // For a selector other than UserIntFirst or UserIntSecond, this array of zeros of length
            // ids.length is returned. A null selector throws NullPointerException at the switch.
            int[] userIntValues = new int[ids.length];
            switch (userIntValue) {
                case UserIntFirst:
                    userIntValues = this.getUserInt1s(ids);
                    break;
                case UserIntSecond:
                    userIntValues = this.getUserInt2s(ids);
                    break;
                default:
                    break;
            }

            return userIntValues;
        }
    }

    /**
     * Returns one period per id. The copy loop runs to the reply's own periods count, so when the
     * reply holds fewer entries than ids the trailing slots stay 0.
     */
    @Override
    public int[] getPeriodsProperties(int[] ids) throws Exception {
        // Null or empty ids fail before locking.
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
            GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
            byte[] buf = (byte[]) resultField.getData();
            builderresp.mergeFrom(buf, 4, buf.length - 8);
            List<Integer> periodslist = builderresp.getPeriodsList();
            for (i = 0; i < builderresp.getPeriodsCount(); i++) {
                periods[i] = periodslist.get(i).intValue();
            }
            return periods;
        }
    }

	

	/**
	 * A table from Location ordinal to Location number, shared by all instances. It stays null
	 * until the first call of locationNums().
	 */
	private static int[] locationNums;

	/**
	 * Builds the table on first use: for each Location l, table[l.ordinal()] = l.getNum(). A
	 * Location whose number is 3 maps its ordinal to 3, which getLocationsProperties turns into a
	 * location3 request.
	 */
	private static int[] locationNums() {
		if (locationNums == null) {
			int[] table = new int[Location.values().length];
			for (Location l : Location.values()) {
				table[l.ordinal()] = l.getNum();
			}
			// The table is filled locally and only then stored in the field.
			locationNums = table;
		}
		return locationNums;
	}

	/**
	 * 获取timecopys属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public byte[] getTimecopysProperties(int[] ids) throws Exception {
		// Valid ids run the request inside this block and return from it. Null or empty ids fall
		// through to the throw at the end of the method.
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_TIMECOPYS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetTimecopysPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] timeCopys = new byte[count];
				int[] errors = new int[count];
				fields = BaseProtocol.getInstance().msgGetTimecopysPropRespFields(0, count, 0, timeCopys, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = GoldenGlobalEnum.FIELD_CNT.getNum();						//6,获取field_cnt位置
				// A reply count of 0 or less returns null rather than an array of zeros.
				count = (int) fields.get(FIELD_CNT).getIvalue();
				if (count <= 0) {								
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_timecopys_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_timecopys_prpperty_resp
						.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();


				builderresp.mergeFrom(buf, 4, (buf.length - 8));	
				List<Integer> timeCopyslist = builderresp.getTimecopysList();
				for (int i = 0; i < timeCopys.length; i++) {
					// byteValue keeps the low 8 bits. A reply value of 300 becomes 44 and 200
					// becomes -56, while values from -128 to 127 survive unchanged.
					timeCopys[i] = timeCopyslist.get(i).byteValue();
				}
				return timeCopys;
			}
		}
		throw new InvalidParameterException();					//参数不足
	}

	/**
	 * 获取location1属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation1sProperties(int[] ids) throws Exception {
		// There is no check on ids here. getLocationsProperties checks ids before calling, and a
		// direct call with null ids fails at ids.length inside the lock.
		synchronized (goldenServer.getConnection()) {

			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION1S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation1sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location1s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation1sPropRespFields(0, count, 0, location1s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location1s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location1s_prpperty_resp
					.newBuilder();

			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));		
			
			List<Integer> location1slist = builderresp.getLocation1SList();
			// The loop runs to ids.length, so the reply needs one value per id.
			for (int i = 0; i < location1s.length; i++) {
				location1s[i] = location1slist.get(i).intValue();
			}
			return location1s;
		}
	}

	/**
	 * 获取location2属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation2sProperties(int[] ids) throws Exception {
		// The same as getLocation1sProperties for location 2, with its own message id and reply
		// type.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION2S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation2sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location2s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation2sPropRespFields(0, count, 0, location2s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location2s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location2s_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location2slist = builderresp.getLocation2SList();
			for (int i = 0; i < location2s.length; i++) {
				location2s[i] = location2slist.get(i).intValue();
			}
			return location2s;
		}
	}

	/**
	 * 获取location3属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation3sProperties(int[] ids) throws Exception {
		// The same as getLocation1sProperties for location 3.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION3S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation3sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location3s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation3sPropRespFields(0, count, 0, location3s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location3s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location3s_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location3slist = builderresp.getLocation3SList();
			for (int i = 0; i < location3s.length; i++) {
				location3s[i] = location3slist.get(i).intValue();
			}
			return location3s;
		}
	}

	/**
	 * 获取location4属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation4sProperties(int[] ids) throws Exception {
		// The same as getLocation1sProperties for location 4.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION4S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation4sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location4s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation4sPropRespFields(0, count, 0, location4s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location4s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location4s_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location4slist = builderresp.getLocation4SList();
			for (int i = 0; i < location4s.length; i++) {
				location4s[i] = location4slist.get(i).intValue();
			}
			return location4s;
		}
	}

	/**
	 * 获取location5属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation5sProperties(int[] ids) throws Exception {
		// The same as getLocation1sProperties for location 5.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION5S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation5sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location5s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation5sPropRespFields(0, count, 0, location5s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location5s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location5s_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location5slist = builderresp.getLocation5SList();
			for (int i = 0; i < location5s.length; i++) {
				location5s[i] = location5slist.get(i).intValue();
			}
			return location5s;
		}
	}

	/**
	 * 获取location属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @param location
	 *            要获取的location属性
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override
	public int[] getLocationsProperties(int[] ids, Location location) throws Exception {
		// ids is checked here. location must be non-null, because location.ordinal() is called on
		// it.
		if (ids != null && ids.length > 0) {
			int[] locations = new int[ids.length];

			// The switch uses the Location's number, not its ordinal. Numbers 1 to 5 pick the
			// matching getter, and any other number returns the zero-filled array of length
			// ids.length.
			switch (locationNums()[location.ordinal()]) {
			case 1:
				locations = getLocation1sProperties(ids);
				break;
			case 2:
				locations = getLocation2sProperties(ids);
				break;
			case 3:
				locations = getLocation3sProperties(ids);
				break;
			case 4:
				locations = getLocation4sProperties(ids);
				break;
			case 5:
				locations = getLocation5sProperties(ids);
				break;
			default:
				break;
			}
			return locations;
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取excdevpercents属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public float[] getExcdevpercentsProperties(int[] ids) throws Exception {
		// There is no check on ids, so null ids fail at ids.length after the permission check.
		// Reply values are copied for every index of ids.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EXCDEVPERCENTS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetExcdevpercentsFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			float[] excdevPercents = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetExcdevpercentsRespFields(0, count, 0, excdevPercents, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excdevpercents_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excdevpercents_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Float> excdevPercentslist = builderresp.getExcdevpercentsList();
			for (int i = 0; i < excdevPercents.length; i++) {
				excdevPercents[i] = excdevPercentslist.get(i).floatValue();
			}
			return excdevPercents;
		}
	}

	/**
	 * 获取equations属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getEquationsProperties(int[] ids) throws Exception {
		// Equations are decoded as UTF-8 for as many entries as the reply holds. If the reply has
		// fewer than ids.length, the trailing slots stay null.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EQUATIONS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			// There is no check on ids, so null fails at ids.length after the permission check.
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetEquationsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			String[] equations = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			fields = BaseProtocol.getInstance().msgGetEquationsPropRespFields(0, count, 0, lens, equations, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_equations_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_equations_prpperty_resp
					.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<ByteString> eqlist = builderresp.getEquationsList();
			for (int i = 0; i < builderresp.getEquationsCount(); i++) {
				equations[i] = eqlist.get(i).toStringUtf8();
			}
			List<Integer> erlist = builderresp.getErrorsList();
			for (int i = 0; i < builderresp.getErrorsCount(); i++) {
				errors[i] = erlist.get(i).intValue();
			}
			return equations;
		}
	}

	/**
	 * 获取triggers属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public byte[] getTriggersProperties(int[] ids) throws Exception {
		// Valid ids run the request and return inside this block. Anything else reaches the final
		// throw.
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_TRIGGERS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetTriggersPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] triggers = new byte[count];
				int[] errors = new int[count];
				fields = BaseProtocol.getInstance().msgGetTriggersPropRespFields(0, count, 0, triggers, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				// A success count of 0 or less from FIELD_CNT returns null instead of an array.
				int successCount = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if (successCount <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_triggers_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_triggers_prpperty_resp
						.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<Integer> triggerslist = builderresp.getTriggersList();
				for (int i = 0; i < triggers.length; i++) {
					// Each trigger value is narrowed with byteValue, so only its low 8 bits
					// remain; 300 would become 44.
					triggers[i] = triggerslist.get(i).byteValue();
				}
				return triggers;
			}
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取IsScans属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public Boolean[] getIsScans(int[] ids) throws Exception {
		// Each scan value is read from the reply as an int, narrowed to a byte and then turned
		// into a Boolean.
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SCANS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetScansPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] scans = new byte[count];
				int[] errors = new int[count];
				fields = BaseProtocol.getInstance().msgGetScansPropRespFields(0, count, 0, scans, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if (result <= 0) {
					return null;
				}
				// bools has one slot per id. BytesConvertUtil.bytesToBoolean fills it from scans,
				// which is populated from the reply just before.
				Boolean[] bools = new Boolean[count];
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_scans_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_scans_prpperty_resp
						.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<Integer> scanslist = builderresp.getScansList();
				for (int i = 0; i < scans.length; i++) {
					scans[i] = scanslist.get(i).byteValue();
				}
				BytesConvertUtil.bytesToBoolean(scans, bools);
				return bools;
			}
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取instruments属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getInstrumentsProperties(int[] ids) throws Exception {
		// Instruments are decoded as UTF-8, one per id. The reply must hold at least ids.length
		// entries.
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_INSTRUMENTS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetInstrumentsPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				String[] instruments = new String[count];
				int[] errors = new int[count];
				short[] lens = new short[count];
				fields = BaseProtocol.getInstance().msgGetInstrumentsPropRespFields(0, count, 0, lens, instruments, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				// A reply count of 0 or less returns null.
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if (result <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_instruments_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_instruments_prpperty_resp
						.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();

				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<ByteString> instrumentslist = builderresp.getInstrumentsList();
				for (int i = 0; i < instruments.length; i++) {
					instruments[i] = instrumentslist.get(i).toStringUtf8();
				}
				return instruments;
			}
		}
		throw new InvalidParameterException();
	}


	/**
	 * 获取的compdevpercents属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public float[] getCompdevpercentsProperties(int[] ids) throws Exception {
		// Returns the compdevPercents array that was given to the reply template, as it stands
		// after receivePacket. No protobuf body is decoded in this method.
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPDEVPERCENTS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			// There is no check on ids, so null fails at ids.length after the permission check.
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCompdevPercentsFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			float[] compdevPercents = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetCompdevPercentsPropRespFields(0, count, 0, compdevPercents, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);						//确保返回正确
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int FIELD_CNT = GoldenGlobalEnum.FIELD_CNT.getNum();										//field_cnt位置为6
			// A count of 0 or less returns null. Otherwise the template array is returned.
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) {
				return null;
			}
			return compdevPercents;
		}
	}


	/**
	 * 获取sources属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getSources(int[] ids) throws Exception {
		// Sources are decoded as UTF-8, one per id.
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SOURCES_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetSourcesPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				String[] sources = new String[count];
				int[] errors = new int[count];
				short[] lens = new short[count];
				fields = BaseProtocol.getInstance().msgGetSourcesPropRespFields(0, count, 0, lens, sources, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				// A reply count of 0 or less returns null rather than an array.
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if (result <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_sources_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_sources_prpperty_resp
						.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();

				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<ByteString> sourceslist = builderresp.getSourcesList();
				for (int i = 0; i < sources.length; i++) {
					sources[i] = sourceslist.get(i).toStringUtf8();
				}
				return sources;
			}
		}
		throw new InvalidParameterException();
	}
	
	/**
	 * Returns one typical value per id. The reply's Float entries are unboxed straight into
	 * typicals.
	 */
	@Override
	public float[] getTypicals(int[] ids) throws UnexpectedMethodException, Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TYPICALS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTypicalsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			float[] typicals = new float[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetTypicalsPropRespFields(0, count, 0, typicals, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			DatagramBaseLoad.datagram_get_typicals_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_typicals_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> typicalslist = builderresp.getTypicalsList();
			for (int i = 0; i < typicals.length; i++) {
				typicals[i] =  typicalslist.get(i);
			}
			return typicals;
		}
	}
	
	/**
	 * The server's integer times are gathered into dateTimes and converted into strings in dates
	 * by DateUtil.getDate.
	 */
	@Override
	public String[] getChangeDates(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CHANGEDATES_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetChangeDatesPropFields(count,ids);
	        goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			int[] dateTimes = new int[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetChangeDatesPropRespFields(0, count, 0, dateTimes, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			// dates is sized by the reply count while dateTimes is sized by ids.length. Both
			// arrays are passed to DateUtil.getDate together.
			String[] dates = new String[result];
			DatagramBaseLoad.datagram_get_changedates_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_changedates_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> dateslist = builderresp.getChangedatesList();
			// The reply's change-date list must hold at least ids.length entries.
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] =  dateslist.get(i);
			}
			DateUtil.getDate(dates, dateTimes);
			return dates;
		}
	}
	
	/**
	 * The same as getChangeDates, using the creation-date message and its reply list.
	 */
	@Override
	public String[] getCreateDates(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CREATEDATES_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCreatedatesPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			int[] dateTimes = new int[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetCreateDatesPropRespFields(0, count, 0, dateTimes, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			// dates has the reply count's length, while dateTimes has one slot per id.
			String[] dates = new String[result];
			DatagramBaseLoad.datagram_get_createdates_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_createdates_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> dateslist = builderresp.getCreatedatesList();
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] =  dateslist.get(i);
			}
			DateUtil.getDate(dates, dateTimes);
			return dates;
		}
	}
	
	/**
	 * Returns one digits value per id, narrowed to short.
	 */
	@Override
	public short[] getDigits(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_DIGITS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetDigitsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			short[] digits = new short[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetDigitsPropRespFields(0, count, 0, digits, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_digits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_digits_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> digitslist = builderresp.getDigitsList();
			for (int i = 0; i < digits.length; i++) {
				// shortValue keeps the low 16 bits. A reply value of 70000 becomes 4464 (70000 −
				// 65536), while values from −32768 to 32767 are unchanged.
				digits[i] = digitslist.get(i).shortValue();
			}
			return digits;
		}
	}
	
	/**
	 * Returns the table-qualified tag of each id, decoded as GBK.
	 */
	@Override
	public String[] getTableTagNames(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TABLE_DOT_TAGS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTableDotTagsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] tableTagNames = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetTableDotTagsPropRespFields(0, count, 0, lens, tableTagNames, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_dot_tags_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_dot_tags_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> tableTagNameslist = builderresp.getDotTagsList();
			for (int i = 0; i < tableTagNames.length; i++) {
				// trim() removes every leading and trailing character at or below U+0020, so NUL
				// padding as well as spaces is stripped from each GBK-decoded name.
				tableTagNames[i] = tableTagNameslist.get(i).toString("gbk").trim();
			}
			return tableTagNames;
		}
	}
	
	/**
	 * Returns one description per id, decoded as GBK.
	 */
	@Override
	public String[] getDescs(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_DESCS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetDescsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] descs = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetDescsPropRespFields(0, count, 0, lens, descs, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_descs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_descs_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> descslist = builderresp.getDescsList();
			for (int i = 0; i < descs.length; i++) {
				byte[] bs = descslist.get(i).toByteArray();
				// The last byte of each entry is left out before decoding. A 5-byte entry yields a
				// string from its first 4 bytes, and each entry must hold at least one byte or the
				// length becomes −1 and the constructor throws.
				descs[i] = new String(bs, 0, bs.length - 1, "gbk");
			}
			return descs;
		}
	}

	/**
	 * Returns one unit per id, decoded as UTF-8.
	 */
	@Override
	public String[] getUnits(int[] ids) throws Exception
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_UNITS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetUnitsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] units = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];

			//获取包头
			fields = BaseProtocol.getInstance().msgGetUnitsPropRespFields(0, count, 0, lens, units, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}


			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}


			DatagramBaseLoad.datagram_get_units_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_units_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> unitslist = builderresp.getUnitsList();
			for (int i = 0; i < units.length; i++) {
				units[i] = unitslist.get(i).toStringUtf8();
			}
			return units;
		}
	}
	/**
	 * Returns one changer name per id, decoded as UTF-8.
	 */
	@Override
	public String[] getChangers(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CHANGERS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;

			List<GoldenField> fields = BaseProtocol.getInstance().msgGetChangersPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] changers = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetChangersPropRespFields(0, count, 0, lens, changers, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_changers_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_changers_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> changerslist = builderresp.getChangersList();
			for (int i = 0; i < changers.length; i++) {
				changers[i] = changerslist.get(i).toStringUtf8();
			}
			return changers;
		}
	}
	
	/**
	 * Returns one creator name per id, decoded as UTF-8.
	 */
	@Override
	public String[] getCreators(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CREATORS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCreatorsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] creators = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetCreatorsPropRespFields(0, count, 0, lens, creators, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_creators_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_creators_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> creatorslist = builderresp.getCreatorsList();
			for (int i = 0; i < creators.length; i++) {
				creators[i] = creatorslist.get(i).toStringUtf8();
			}
			return creators;
		}
	}
	
	/**
	 * Builds the request and reply layouts by hand instead of through BaseProtocol. A protobuf
	 * message holding the ids is framed by getMsgHeader2, msgAddBytes and getMsgTail.
	 */
	@Override
	public String[] getTags(int[] ids) throws Exception 
	{
		if (ids == null || ids.length == 0) 
		{
			throw new InvalidParameterException();
		}
		int count = ids.length;

		// 加锁
		synchronized (goldenServer.getConnection()) 
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TAGS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = new ArrayList<GoldenField>();
			//整理请求协议
			
			//获取自定义协议中的请求属性的部分
			//包体：
			DatagramBaseLoad.datagram_get_tags_prpperty.Builder builder = DatagramBaseLoad.datagram_get_tags_prpperty.newBuilder();
			List<Integer> listIds = new ArrayList<Integer>();
			for (int id : ids) {
				listIds.add(id);
			}
			// All of ids go into the request message in their original order.
			builder.addAllIds(listIds);
			DatagramBaseLoad.datagram_get_tags_prpperty request = builder.build();
			byte[] requestBytes = request.toByteArray();//转化为二进制保存
			
			//包的其他头部各种：
			
			List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TAGS_PROP,0, 0,count, 1,requestBytes.length);
			// The header is given the message id, count and the encoded body length. The length is
			// only known after build() and toByteArray(), so those must come first.
			fields.addAll(headerFields);
			// msgAddBytes appends the encoded body under the names "len" and "buf_data".
			// getMsgTail then closes the list.
			msgAddBytes(fields, requestBytes,"len","buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] tags = new String[count];
			int[] errors = new int[count];
			fields = new ArrayList<GoldenField>();
			
		      //响应协议包体解析
			//包体：
			DatagramBaseLoad.datagram_get_tags_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_tags_prpperty_resp.newBuilder();
		    List<ByteString> listtags = new ArrayList<ByteString>();
		    // tags is all null at this point, so no tag is added. The layout message carries only
		    // count zero error codes.
		    for (String b : tags) {
		    	if (b!=null&&b.length()>0) {
		    		listtags.add(ByteString.copyFrom(b,"GBK"));
				}
			}
		   
		    builderresp.addAllTags(listtags);

		    List<Integer> listErrors = new ArrayList<Integer>();
		    for (int  e: errors) {
		    	listErrors.add(e);
			}
		    builderresp.addAllErrors(listErrors);
		    DatagramBaseLoad.datagram_get_tags_prpperty_resp response = builderresp.build();
		    byte[] responseBytes = response.toByteArray();//转化为二进制保存

		    //其余的包头：，
			fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TAGS_PROP,0, 0,count, 1,responseBytes.length));
			msgAddBytes(fields, responseBytes,"len","buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().receivePacket(fields, true);
			
			
			//包尾
			// 3-1、获取返回结果实体类
			GoldenError ret = getRet(fields);//直接从自定义协议中取出来
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			// 为什么是这个，其中包括了： msg_header_bytes，datagram_bytes,header_resp_bytes,len(datagram_base_load),byte[]buf_data,filed_ret
			// 3-2、解析net_values
			int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			// builderresp is the builder used for the layout, so the reply is merged onto it. Its
			// tags list was empty, so getTagsList holds only the reply's tags.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> taglist = builderresp.getTagsList();//取出其中的内容
			
			for (int i = 0; i < builderresp.getTagsCount(); i++) {
				// Tags are decoded as UTF-8. Slots past the reply's tag count stay null.
				tags[i] = taglist.get(i).toStringUtf8();
			}
			
			return tags;
		}
	}


	/*
		 * Get milisecond values for set of point ids.
		 */
		@Override
		public byte[] getMs(int[] ids) throws Exception {
			// Returns one millisecond flag per id as a byte, using the same hand-built request and
			// reply layout as getTags.
			if(ids == null || ids.length == 0){
				throw new InvalidParameterException();
			}
			
			byte[] ms;
			int[] errors;
			int count = ids.length;
			 
			 synchronized (this.goldenServer.getConnection()){
				 if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_MS_PROP, 
					this.goldenServer.getConnection().getLogin())){
					 throw new InvalidParameterException();
				 }
				 
				 //发送
				 List<GoldenField> fields = new ArrayList<>();
				 DatagramBaseLoad.datagram_get_ms_prpperty.Builder builder = DatagramBaseLoad.datagram_get_ms_prpperty.newBuilder();
				 List<Integer> listIds = new ArrayList<>(ids.length);
				 for (int id : ids) {
					listIds.add(id);
				}
				 builder.addAllIds(listIds);

				 DatagramBaseLoad.datagram_get_ms_prpperty request = builder.build();
				 byte[] requestBytes = request.toByteArray();

				 List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_MS_PROP, 0, 0, count, 1,  requestBytes.length);
				 fields.addAll(headerFields);
				 msgAddBytes(fields, requestBytes, "len", "buf_data");
				 fields.add(getMsgTail());
				 goldenServer.getConnection().sendPacket(fields, false);
				 
				 //解析
				 ms = new byte[count];
				 errors = new int[count];
				 fields = new ArrayList<>();
				 DatagramBaseLoad.datagram_get_ms_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_ms_prpperty_resp.newBuilder();
				 
				 List<Integer>  mslist = new ArrayList<>();
				 // ms holds zeros here, so the layout message carries count zero millisecond
				 // entries and count zero errors, and only its encoded length is used.
				 if(ms.length != 0){
					 for (int value : ms) {
						 mslist.add(value);
					 }
				 }
				 builderresp.addAllMiiliseconds(mslist);
				 List<Integer>  errorslist = new ArrayList<>();
				 if(errors.length != 0){
					 for (int er : errors) {
						 errorslist.add(er);
					 }
				 }
				 builderresp.addAllErrors(errorslist);

				 DatagramBaseLoad.datagram_get_ms_prpperty_resp response = builderresp.build();
				 byte[] responseBytes = response.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_MS_PROP, 0, 0, count, 1, responseBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, responseBytes, "len", "buf_data");
				fields.add(getMsgTail());
				
				goldenServer.getConnection().receivePacket(fields, false);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
					throw new Exception(ret.getErrmsg());
				}
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if(result <= 0){
					return null;
				}
				
				// A fresh builder takes the real reply, so the zero entries of the layout message
				// are not mixed into the parsed list.
				builderresp = DatagramBaseLoad.datagram_get_ms_prpperty_resp.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, buf.length - 8);
				
				List<Integer>  replyMs = builderresp.getMiilisecondsList();
				for (int i = 0; i < ms.length; i++) {
					// The reply list needs one value per id. Each value is narrowed with
					// byteValue.
					ms[i] = replyMs.get(i).byteValue();
				}
			 }
			return ms;
		}
		/*
		 * Get types for set of point ids.
		 */
		
		@Override
		public int[] getTypes(int[] ids) throws Exception {
			
			// Returns one type number per id, using the same hand-built layout as getMs.
			if(ids == null || ids.length == 0){
				throw new InvalidParameterException();
			}
			
            int[] types;
	        int count=  ids.length;
	       
			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_TYPES_PROP, 
					this.goldenServer.getConnection().getLogin())){
 					throw new InvalidParameterException();
				}
				//发送
		       List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_types_prpperty.Builder builder = DatagramBaseLoad.datagram_get_types_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_types_prpperty request = builder.build();
				byte[] requestBytes = request.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TYPES_PROP, 0, 0, count, 1,  requestBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, requestBytes, "len", "buf_data");
				fields.add(getMsgTail());
				goldenServer.getConnection().sendPacket(fields, false);
				//解析
				types = new int[count];  //返回值
				int[] errors = new int[count];//错误信息
				fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_types_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_types_prpperty_resp.newBuilder();
				
				List<Integer>  typeslist = new ArrayList<>();
				// types holds zeros, so the layout message encodes count zero types and count zero
				// errors just to size the header.
				if(types.length != 0){
					for (int value : types) {
						typeslist.add(value);
					}
				}
				builderresp.addAllTypes(typeslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_types_prpperty_resp response = builderresp.build();
				byte[] responseBytes = response.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TYPES_PROP, 0, 0, count, 1, responseBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, responseBytes, "len", "buf_data");
				fields.add(getMsgTail());
				
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
					throw new Exception(ret.getErrmsg());
				}
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if(result <= 0){
					return null;
				}
				
				// A new builder receives the reply, so only the server's values appear in the
				// parsed list.
				builderresp = DatagramBaseLoad.datagram_get_types_prpperty_resp.newBuilder();
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, buf.length - 8);
				
				List<Integer>  replyTypes = builderresp.getTypesList();
				for (int i = 0; i < types.length; i++) {
					types[i] = replyTypes.get(i);
				}
				
			}
	     	
			return types;	
		}
		
		/*
		 * Get compression deviations for set of point ids.
		 */
		@Override
		public float[] getCompdevs(int[] ids) throws Exception {
			  // Returns one compression deviation per id through the hand-built request layout.
			  if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}
				
			  float[] compdevs;
		      int count=  ids.length;
		       
			  synchronized (this.goldenServer.getConnection()){
				  if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPDEVS_PROP, 
					 this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				  }
					//发送
				  List<GoldenField> fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_compdevs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compdevs_prpperty.newBuilder();
				  List<Integer> listIds = new ArrayList<>(ids.length);
				  for (int id : ids) {
						listIds.add(id);
				  }
				  builder.addAllIds(listIds);

				  DatagramBaseLoad.datagram_get_compdevs_prpperty request = builder.build();
				  byte[] requestBytes = request.toByteArray();

				  List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPDEVS_PROP, 0, 0, count, 1,  requestBytes.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, requestBytes, "len", "buf_data");
				  fields.add(getMsgTail());
				  goldenServer.getConnection().sendPacket(fields, false);
				  //解析
				  compdevs = new float[count];
				  fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_compdevs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compdevs_prpperty_resp.newBuilder();

				  // The layout message is built from empty lists. Its encoded length goes into the
				  // header, and the same builder is merged with the reply later; since its lists
				  // were empty, the parsed values are the reply's alone.
				  List<Float>  compdevslist = new ArrayList<>();
				  builderresp.addAllCompdevs(compdevslist);
				  List<Integer>  errorslist = new ArrayList<>();
				  builderresp.addAllErrors(errorslist);

				  DatagramBaseLoad.datagram_get_compdevs_prpperty_resp response = builderresp.build();
				  byte[] responseBytes = response.toByteArray();

				  headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPDEVS_PROP, 0, 0, count, 1, responseBytes.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, responseBytes, "len", "buf_data");
				  fields.add(getMsgTail());
					
				  goldenServer.getConnection().receivePacket(fields, true);
				  GoldenError ret = getRet(fields);
				  if(ret != GoldenError.GoE_OK){
					   throw new Exception(ret.getErrmsg());
				  }
				   int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				   if(result <= 0){
						return null;
				   }
					GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
					byte[] buf = (byte[]) resultField.getData();
					builderresp.mergeFrom(buf, 4, buf.length - 8);
					
					List<Float> replyCompdevs = builderresp.getCompdevsList();
					// The loop runs to ids.length, so the reply must carry one value per id.
					for(int i = 0; i < compdevs.length; i++) {
						compdevs[i] = replyCompdevs.get(i);
					}
				}
				
		        return compdevs;	
		}
		
		/*
		 * Get compression maximum values for set of point ids.
		 */
		@Override
		public int[] getCompmaxs(int[] ids) throws Exception {
			 // Returns one compression maximum per id through the hand-built layout.
			 if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}	
			int count = ids.length;
			int[] compmaxs;

			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPMAXS_PROP, 
					this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				}
					//发送
				List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmaxs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compmaxs_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_compmaxs_prpperty request = builder.build();
				byte[] requestBytes = request.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMAXS_PROP, 0, 0, count, 1,  requestBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, requestBytes, "len", "buf_data");
				fields.add(getMsgTail());
				goldenServer.getConnection().sendPacket(fields, false);
					
				 //解析
				int[] errors = new int[count];//错误信息
				fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp.newBuilder();
				
				// The compmaxs list in the layout message is empty, so after the merge below
				// getCompmaxsList holds only the reply's values.
				List<Integer>  compmaxslist = new ArrayList<>();
				builderresp.addAllCompmaxs(compmaxslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp response = builderresp.build();
				byte[] responseBytes = response.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMAXS_PROP, 0, 0, count, 1, responseBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, responseBytes, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				}
				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				
				if(result <= 0){
					return null;
				}
					
				// compmaxs is allocated only after a positive count, so the null return path
				// creates no array.
				compmaxs = new int[count];
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, buf.length - 8);
					
				List<Integer>  replyCompmaxs = builderresp.getCompmaxsList();
				for (int i = 0; i < compmaxs.length; i++) {
					compmaxs[i] = replyCompmaxs.get(i);
				}
			}
			return compmaxs;	
		}
	    /*
		 * Get compression minimum values for set of point ids.
		 */

		@Override
		public int[] getCompmins(int[] ids) throws Exception {
			 // Returns one compression minimum per id, built like getCompmaxs.
			 if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
			}
			int count = ids.length;
			int[] compmins; //返回值

			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPMINS_PROP, 
					this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				}
					//发送
				List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmins_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compmins_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_compmins_prpperty request = builder.build();
				byte[] requestBytes = request.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMINS_PROP, 0, 0, count, 1,  requestBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, requestBytes, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().sendPacket(fields, false);
				int[] errors = new int[count];//错误信息
				 //解析
				fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmins_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compmins_prpperty_resp.newBuilder();
					
				List<Integer>  compminslist = new ArrayList<>();
				builderresp.addAllCompmins(compminslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_compmins_prpperty_resp response = builderresp.build();
				byte[] responseBytes = response.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMINS_PROP, 0, 0, count, 1, responseBytes.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, responseBytes, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				}

				int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				if(result <= 0){
					return null;
				}
				// compmins is allocated only after the count check and is filled for every index
				// of ids.
				compmins = new int[count];
				GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) resultField.getData();
				builderresp.mergeFrom(buf, 4, buf.length - 8);	
				
				List<Integer>  replyCompmins = builderresp.getCompminsList();
				for (int i = 0; i < compmins.length; i++) {
					compmins[i] = replyCompmins.get(i);
				}
			}
			
			return compmins;	//返回值
		}
		
		/*
		 * Get exception deviations for set of point ids.
		 */

		@Override
		public float[] getExcdevs(int[] ids) throws Exception {
			  // Returns one exception deviation per id through the hand-built layout.
			  if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}
			float[] excdevs;

		      int count = ids.length;
			  synchronized (this.goldenServer.getConnection()){
				  if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_EXCDEVS_PROP, 
					 this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				  }
					//发送
				  List<GoldenField> fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_excdevs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_excdevs_prpperty.newBuilder();
				  List<Integer> listIds = new ArrayList<>();
				  for (int id : ids) {
					  listIds.add(id);
				  }
				  builder.addAllIds(listIds);

				  DatagramBaseLoad.datagram_get_excdevs_prpperty request = builder.build();
				  byte[] requestBytes = request.toByteArray();

				  List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_EXCDEVS_PROP, 0, 0, count, 1,  requestBytes.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, requestBytes, "len", "buf_data");
				  fields.add(getMsgTail());
				  goldenServer.getConnection().sendPacket(fields, false);
				  //解析
				  int[] errors = new int[count];//错误信息

				  fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_excdevs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_excdevs_prpperty_resp.newBuilder();
				  
				  List<Float>  listExcdevs = new ArrayList<>();
				  // The excdevs list in the layout is empty, so the reused builder's list after
				  // merging holds only reply values.
				  builderresp.addAllExcdevs(listExcdevs);
		    	  List<Integer> listErrors = new ArrayList<>();
		    	  for (int error : errors) {
					listErrors.add(error);
				  }
		    	  builderresp.addAllErrors(listErrors);

				  DatagramBaseLoad.datagram_get_excdevs_prpperty_resp response = builderresp.build();
				  byte[] responseBytes = response.toByteArray();

				  headerFields =  getMsgHeader2(GoldenMsgID.MSG_GET_EXCDEVS_PROP, 0, 0, count, 1, responseBytes.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, responseBytes, "len", "buf_data");
				  fields.add(getMsgTail());
					
				  goldenServer.getConnection().receivePacket(fields, true);
				  GoldenError ret = getRet(fields);
				  if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				  }
				  int result = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
				  if(result <= 0){
						return null;
				  }
				 
				  excdevs = new float[count];
				  GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				  byte[] buf = (byte[]) resultField.getData();
				  builderresp.mergeFrom(buf, 4, buf.length - 8);
				    
				  List<Float>  excdevslist = builderresp.getExcdevsList();
				  // The loop follows the reply list's size, so a shorter reply leaves the trailing
				  // slots at 0.0f.
				  for (int i = 0; i < excdevslist.size(); i++) {
					  excdevs[i] = excdevslist.get(i);
				 }
				}
				 	
				return excdevs;
			
		}
		

	
	/**
	 * Returns one exception maximum per id through the hand-built layout.
	 */
	@Override
	public int[] getExcmaxs(int[] ids)
		throws Exception{
		if (ids == null || ids.length == 0) {
			throw new InvalidParameterException();
		}
		
		List<GoldenField> fields;
		int count = ids.length;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetExcmaxsProp，发送请求 */
			fields = new ArrayList<>();
			DatagramBaseLoad.datagram_get_excmaxs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_excmaxs_prpperty.newBuilder();
			List<Integer> listIds = new ArrayList<>();
			for(int id:ids){
				listIds.add(id);
			}
			builder.addAllIds(listIds);
			DatagramBaseLoad.datagram_get_excmaxs_prpperty request = builder.build();
			byte[] requestBytes = request.toByteArray();
			List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					0, 0,  count, 1, requestBytes.length);
			fields.addAll(headerFields);
			msgAddBytes(fields, requestBytes, "len", "buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().sendPacket(fields, false);
			
			/* msgGetExcmaxsProp，接收结果 */
			int[] errors = new int[count];
			fields = new ArrayList<>();
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp.newBuilder();
			List<Integer> listExcmaxs = new ArrayList<>();
			// An empty excmaxs list goes into the layout, so after the merge the list holds only
			// the reply's values.
			builderresp.addAllExcmaxs(listExcmaxs);
			List<Integer> listErrors = new ArrayList<>();
			for(int error:errors){
				listErrors.add(error);
			}
			builderresp.addAllErrors(listErrors);
			DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp response = builderresp.build();
			byte[] responseBytes = response.toByteArray();

			fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					0, 0, count, 1, responseBytes.length));

			msgAddBytes(fields, responseBytes, "len", "buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			
			/* msgGetExcmaxsProp，解析返回值 */
			int[] excmaxs = new int[count];

			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> excmaxslist = builderresp.getExcmaxsList();
			// The copy follows the reply list's size, so missing trailing values remain 0.
			for(int i = 0; i < excmaxslist.size(); i++){
				excmaxs[i] = excmaxslist.get(i);
			}
			
			return excmaxs;
		}
	}

	
	/**
	 * A null ids fails with NullPointerException at ids.length, after the permission check. The
	 * values come from the protobuf body, one per id.
	 */
	@Override
	public int[] getExcMins(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_EXCMINS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetExcminsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetExcminsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetExcminsProp，接收结果 */
			int[] excmins = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetExcminsPropRespFields(0, count, 0, excmins, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}

			/* msgGetExcminsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excmins_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excmins_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> excminslist = builderresp.getExcminsList();
			for(int i = 0; i < excmins.length; i++){
				excmins[i] = excminslist.get(i);
			}

			return excmins;
		}
	}

	/**
	 * Returns one class number per id, narrowed to byte. A null ids fails at ids.length after the
	 * permission check.
	 */
	@Override
	public byte[] getClassofs(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_CLASSOFS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetClassofsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetClassofsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetClassofsProp，接收结果 */
			byte[] classofs = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetClassofsPropRespFields(0, count, 0, classofs, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}

			/* msgGetClassofsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_classofs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_classofs_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> classofslist = builderresp.getClassofsList();
			for(int i = 0; i < classofs.length; i++){
				// byteValue keeps the low 8 bits of each class value.
				classofs[i] = classofslist.get(i).byteValue();
			}

			return classofs;
		}
	}

	
	/**
	 * Returns one table id per id, narrowed to short. A null ids fails at ids.length after the
	 * permission check.
	 */
	@Override
	public short[] getTablesIds(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_TABLES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetTablesProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetTablesPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetTablesProp，接收结果 */
			short[] tablesIds = new short[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetTablesPropRespFields(0, count, 0, tablesIds, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			
			/* msgGetTablesProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_tables_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_tables_prpperty_resp.newBuilder();
			
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> tablesIdslist = builderresp.getTablesList();
			for(int i = 0; i < tablesIds.length; i++){
				// The cast first unboxes the Integer and then keeps the low 16 bits, so 70000
				// becomes 4464.
				tablesIds[i] = (short)(int)tablesIdslist.get(i);
			}

			return tablesIds;
		}
	}

	
	/**
	 * Returns one summary flag per id as a Boolean.
	 */
	@Override
	public Boolean[] getSummarys(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_SUMMARYS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetSummarysProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetSummarysPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetSummarysProp，接收结果 */
			byte[] summarys = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetSummaysPropRespFields(0, count, 0, summarys, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			// bools is sized by the reply count while summarys is sized by ids.length. Both go to
			// BytesConvertUtil.bytesToBoolean.
			Boolean[] bools = new Boolean[result];
			/* msgGetSummarysProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_summarys_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_summarys_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> summaryslist = builderresp.getSummarysList();
			for(int i = 0; i < summarys.length; i++){
				summarys[i] = summaryslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(summarys, bools);
			return bools;
		}

	}

	
	/**
	 * Returns one mirror flag per id as a Boolean.
	 */
	@Override
	public Boolean[] getMirrors(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_STEPS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetMirrorsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetMirrorsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetMirrorsProp，接收结果 */
			byte[] mirrors = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetMirrorsPropRespFields(0, count, 0, mirrors, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			// bools has the reply count's length, while mirrors has one slot per id.
			Boolean[] bools = new Boolean[result];
			/* msgGetMirrorsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_mirrors_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_mirrors_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> mirrorslist = builderresp.getMirrorsList();
			for(int i = 0; i < mirrors.length; i++){
				mirrors[i] = mirrorslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(mirrors, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one step flag per id as a Boolean.
	 */
	@Override
	public Boolean[] getSteps(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_STEPS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetStepsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetStepsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetStepsProp，接收结果 */
			byte[] steps = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetStepsPropRespFields(0, count, 0, steps, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			// bools has the reply count's length, while steps has one slot per id.
			Boolean[] bools = new Boolean[result];
			/* msgGetStepsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_steps_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_steps_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> stepslist = builderresp.getStepsList();
			for(int i = 0; i < steps.length; i++){
				steps[i] = stepslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(steps, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one shutdown flag per id as a Boolean.
	 */
	@Override
	public Boolean[] getShutDowns(int[] ids) throws IOException, UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_SHUTDOWNS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetShutDownsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetShutDownsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetShutDownsProp，接收结果 */
			byte[] shutdowns = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetShutDownsPropRespFields(0, count, 0, shutdowns, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			// bools has the reply count's length, while shutdowns has one slot per id.
			Boolean[] bools = new Boolean[result];
			/* msgGetShutDownsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_shutdowns_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_shutdowns_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> shutdownslist = builderresp.getShutdownsList();
			for(int i = 0; i < shutdowns.length; i++){
				shutdowns[i] = shutdownslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(shutdowns, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one archive flag per id as a Boolean.
	 */
	@Override
	public Boolean[] getArchives(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_ARCHIVES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetArchivesProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetArchivesPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetArchivesProp，接收结果 */
			byte[] archives = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetArchivesPropRespFields(0, count, 0, archives, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			// bools has the reply count's length, while archives has one slot per id.
			Boolean[] bools = new Boolean[result];
			/* msgGetArchivesProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_archives_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_archives_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> archiveslist = builderresp.getArchivesList();
			for(int i = 0; i < archives.length; i++){
				archives[i] = archiveslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(archives, bools);
			return bools;
		}
	}
	
	/**
	 * Returns one low limit per id, taken from the protobuf body.
	 */
	@Override
	public float[] getLowLimits(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_LOWLIMITS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}

			/* msgGetLowLimitsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetLowLimitsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetLowLimitsProp，接收结果 */
			float[] lowlimits = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLowLimitsPropRespFields(0, count, 0, lowlimits, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// A reply count of 0 or less returns null.
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			/* msgGetLowLimitsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_lowlimits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_lowlimits_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> lowlimitslist = builderresp.getLowlimitsList();
			for(int i = 0; i < lowlimits.length; i++){
				lowlimits[i] = lowlimitslist.get(i).floatValue();
			}

			return lowlimits;
		}
	}

	/**
	 * Returns one high limit per id, taken from the protobuf body.
	 */
	@Override
	public float[] getHighLimits(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_HIGHLIMITS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}

			/* msgGetHighlimitsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetHighlimitsPropLimits(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetHighlimitsProp，接收结果 */
			float[] highlimits = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetHighLimitsRespFields(0, count, 0, highlimits, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// A reply count of 0 or less returns null.
			int result = (int)fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (result <= 0){
				return null;
			}
			/* msgGetHighlimitsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_highlimits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_highlimits_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> highlimitslist = builderresp.getHighlimitsList();
			for(int i = 0; i < highlimits.length; i++){
				highlimits[i] = highlimitslist.get(i).floatValue();
			}

			return highlimits;
		}
	}


	


	/**
	 * search(平台核心函数)
	 * <p>
	 * @MethodName: search
	 * @param tagmask
	 * @param tablemask
	 * @param source
	 * @param unit
	 * @param desc
	 * @param instrument
	 * @param typeMaskString
	 * @param classOfMask
	 * @param timeUnitMask
	 * @param otherMaskNum
	 * @param otherTypeMaskValue
	 * @param mode
	 * @param count
	 * @return
	 */
	@Override
	public int[] search(String tagmask, String tablemask, String source, String unit, String desc,
			String instrument, final String typeMaskString, final int classOfMask, final int timeUnitMask,
			final int otherMaskNum, final String otherTypeMaskValue, final GoldenSearchSort mode, int count)
			throws Exception {
		// 1.判断参数合法性
		if (mode == null || count <= 0) {
			// Only a null mode or a count of 0 or below is rejected here. Unlike the other search,
			// there is no ids argument, because the method allocates the result array itself.
			throw new InvalidParameterException();
		}
		// otherMaskNum passes when it lies in [SEARCH_NULL, SEARCH_SCAN_BEGIN),
		// (SEARCH_SCAN_BEGIN, SEARCH_SCAN_END) or (SEARCH_CALC_BEGIN, SEARCH_CALC_END), all
		// compared by ordinal. A value equal to SEARCH_SCAN_BEGIN's ordinal is therefore rejected,
		// and so is any value from SEARCH_SCAN_END up to SEARCH_CALC_BEGIN.
		if (((otherMaskNum >= SearchMask.SEARCH_NULL.ordinal())
				&& (otherMaskNum < SearchMask.SEARCH_SCAN_BEGIN.ordinal()))
				|| ((otherMaskNum > SearchMask.SEARCH_SCAN_BEGIN.ordinal())
						&& (otherMaskNum < SearchMask.SEARCH_SCAN_END.ordinal()))
				|| ((otherMaskNum > SearchMask.SEARCH_CALC_BEGIN.ordinal())
						&& (otherMaskNum < SearchMask.SEARCH_CALC_END.ordinal()))) {

		} else {
			// A mask outside those ranges throws before any string is touched or any lock is
			// taken.
			throw new Exception(GoldenError.GoE_INVALID_SEARCH_MASK.getErrmsg());
		}
		// 2.截断超长参数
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
		// typeMaskString becomes timemask. At 20 or more characters it keeps its first 19, so 25
		// characters become 19, and null becomes empty.
		String timemask = "";
		if (typeMaskString == null) {
			timemask = "";
		} else if (typeMaskString.length() >= 20) {
			timemask = typeMaskString.substring(0, 19);
		} else {
			timemask = typeMaskString;
		}
		// otherTypeMaskValue becomes valuemask. At 79 or more characters it keeps its first 78,
		// and null becomes empty.
		String valuemask = "";
		if (otherTypeMaskValue == null) {
			valuemask = "";
		} else if (otherTypeMaskValue.length() >= 79) {
			valuemask = otherTypeMaskValue.substring(0, 78);
		} else {
			valuemask = otherTypeMaskValue;
		}
		// 3.获取指令权限
		synchronized (goldenServer.getConnection()) {
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}

			// 4.发送客户端请求
			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msgSearchExFields(tagmask, tablemask, desc, unit,
					source, instrument, timemask, classOfMask, timeUnitMask, otherMaskNum, valuemask, mode, count);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			// 5.接收服务器响应
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance().msgSearchExRespFields(0, count);

			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			GoldenError ret = getRet(fieldsReceive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// The result array is sized by the reply's count, not by the requested count. The copy
			// loop below runs over the id list, which must not be longer than that count.
			count = (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum())
					.getIvalue();
			int[] ids = new int[count];
			DatagramBase.datagram_search_ex_resp.Builder builderresp = DatagramBase.datagram_search_ex_resp.newBuilder();

			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			// buf.length − 4 − 4 is the same 4-byte front and back trim used elsewhere.
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);

			List<Integer> idslist = builderresp.getIdsList();

			for (int i = 0; i < idslist.size(); i++) {
				ids[i] = idslist.get(i);

			}

			// 7.返回必要信息
			return ids;
		}

	}

	/**
	 * searchPointCount(获取点数)
	 * <p>
	 * @MethodName: searchPointCount
	 * @param tagmask
	 * @param tablemask
	 * @param source
	 * @param unit
	 * @param desc
	 * @param instrument
	 * @param typeMaskString
	 * @param classOfMask
	 * @param timeUnitMask
	 * @param otherMaskNum
	 * @param otherTypeMaskValue
	 * @param mode
	 * @return
	 */
	@Override
	public int searchPointCount(String tagmask, String tablemask, String source, String unit, String desc,
			String instrument, String typeMaskString, int classOfMask, int timeUnitMask, int otherMaskNum,
			String otherTypeMaskValue, GoldenSearchSort mode) throws Exception {
		// 1.判断参数合法性
		if (mode == null) {
			// Only a null mode is rejected. There is no result-count argument here.
			throw new InvalidParameterException();
		}
		// The same otherMaskNum ranges as the masked search above. Boundary values such as
		// SEARCH_SCAN_BEGIN's ordinal are rejected.
		if (((otherMaskNum >= SearchMask.SEARCH_NULL.ordinal())
				&& (otherMaskNum < SearchMask.SEARCH_SCAN_BEGIN.ordinal()))
				|| ((otherMaskNum > SearchMask.SEARCH_SCAN_BEGIN.ordinal())
						&& (otherMaskNum < SearchMask.SEARCH_SCAN_END.ordinal()))
				|| ((otherMaskNum > SearchMask.SEARCH_CALC_BEGIN.ordinal())
						&& (otherMaskNum < SearchMask.SEARCH_CALC_END.ordinal()))) {

		} else {
			throw new Exception(GoldenError.GoE_INVALID_SEARCH_MASK.getErrmsg());
		}
		// 2.截断超长参数
		
		if (tagmask == null) {
			// The six text masks, the type mask and the value mask follow the same cutting rules
			// as the masked search.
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
		String timemask = "";
		if (typeMaskString == null) {
			timemask = "";
		} else if (typeMaskString.length() >= 20) {
			timemask = typeMaskString.substring(0, 19);
		} else {
			timemask = typeMaskString;
		}
		String valuemask = "";
		if (otherTypeMaskValue == null) {
			valuemask = "";
		} else if (otherTypeMaskValue.length() >= 79) {
			valuemask = otherTypeMaskValue.substring(0, 78);
		} else {
			valuemask = otherTypeMaskValue;
		}
		// 3.获取指令权限
		synchronized (goldenServer.getConnection()) {
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH_POINTS_COUNT, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}

			// 4.发送客户端请求
			List<GoldenField> fields = BaseProtocol.getInstance().msgSearchPointCountFields(tagmask, tablemask, desc,
					unit, source, instrument, timemask, classOfMask, timeUnitMask, otherMaskNum, valuemask);
			goldenServer.getConnection().sendPacket(fields, false);
			// 5.接收服务器响应
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance().msgSearchPointCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsReceive, false);

			GoldenError ret = getRet(fieldsReceive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			// Field 6 of the response holds the number of matching points.
			return (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}

	}

	/**
	 * Inserts a point of a named type and returns its new id. The id is also written into the base
	 * record and, when present, into the scan record.
	 */
	@Override
	public int insertNamedTypePoint(NamedTypePoint point) throws NoAuthorityException, Exception {
		if (point == null) {
			throw new InvalidParameterException();
		}
		// The type name must be non-empty. At 20 or more characters it keeps its first 19, changed
		// in place on point.
		if (point.getNamedTypeName() == null || point.getNamedTypeName().length() <= 0) {
			throw new InvalidParameterException();
		}
		if (point.getNamedTypeName().length() >= 20) {
			point.setNamedTypeName(point.getNamedTypeName().substring(0, 19));
		}
		// The helpers below shorten the base and scan strings in place. The base point must be
		// non-null, because truncateBaseFields dereferences it.
		this.truncateBaseFields(point.getBasePoint());
		this.truncateScanFields(point.getScanPoint());
		synchronized (goldenServer.getConnection()) {
			// 2.检查权限
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_INSERT_NAMED_TYPE_POINT, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}
			// 3.操作参数准备
			RtdbBasePoint[] basePtr = new RtdbBasePoint[1];
			RtdbScanPoint[] scanPtr = new RtdbScanPoint[1];

			int id;
			basePtr[0] = point.getBasePoint();
			// 只有采集点才带采集属性
			scanPtr[0] = point.getBasePoint().getClassof() == RTDBClass.RTDB_SCAN ? point.getScanPoint() : null;
			// 4.发送客户端请求
			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msginsertNamedTypePointFields( true, basePtr,
					scanPtr, point.getNamedTypeName());
			goldenServer.getConnection().sendPacket(fieldsSend, false);

			// getRet is applied to the sent field list as well as to the reply. If either does not
			// hold GoE_OK, the method throws.
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 5.接收服务器响应
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance().msginsertNamedTypePointRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 7.返回必要信息
			DatagramBase.datagram_insert_named_type_point_resp.Builder builderresp = DatagramBase.datagram_insert_named_type_point_resp.newBuilder();

			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);

			// This request carries no calc record, so only base and scan receive the id.
			id = builderresp.getId();
			point.getBasePoint().setId(id);
			if (point.getScanPoint() != null) {
				point.getScanPoint().setId(id);
			}
			
			return id;
		}
	}

	/**
	 * 点属性字符验证
	 * <p>
	 * @MethodName: truncateBaseFields
	 * @param base
	 */
	private void truncateBaseFields(RtdbBasePoint base) throws UnsupportedEncodingException {

		// base must be non-null. Each string property that is non-null is replaced by subString's
		// result, using the GoldenConstant limit for that property and 158 for table_dot_tag, the
		// same limits insertPoint applies inline.
		if (base.getDesc() != null && base.getDesc() != "") {
			base.setDesc(subString(base.getDesc(), GoldenConstant.GOLDEN_DESC_SIZE));
		}
		if (base.getUnit() != null && base.getUnit() != "") {
			base.setUnit(subString(base.getUnit(), GoldenConstant.GOLDEN_UNIT_SIZE));
		}
		if (base.getChanger() != null && base.getChanger() != "") {
			base.setChanger(subString(base.getChanger(), GoldenConstant.GOLDEN_USER_SIZE));
		}
		if (base.getTag() != null && base.getTag() != "") {
			base.setTag(subString(base.getTag(), GoldenConstant.GOLDEN_TAG_SIZE));
		}
		if (base.getCreator() != null && base.getCreator() != "") {
			base.setCreator(subString(base.getCreator(), GoldenConstant.GOLDEN_USER_SIZE));
		}
		if (base.getTable_dot_tag() != null && base.getTable_dot_tag() != "") {
			base.setTable_dot_tag(subString(base.getTable_dot_tag(), 158));
		}

	}

	/**
	 * 扫描属性验证字符
	 * <p>
	 * @MethodName: truncateScanFields
	 * @param scan
	 */
	private void truncateScanFields(RtdbScanPoint scan) throws UnsupportedEncodingException {
		// A null scan is allowed and leaves nothing to do. Otherwise source and instrument get
		// their GoldenConstant limits.
		if (scan != null) {
			if (scan.getSource() != null && scan.getSource() != "") {
				scan.setSource(subString(scan.getSource(), GoldenConstant.GOLDEN_SOURCE_SIZE));
			}
			if (scan.getInstrument() != null && scan.getInstrument() != "") {
				scan.setInstrument(subString(scan.getInstrument(), GoldenConstant.GOLDEN_INSTRUMENT_SIZE));
			}
		}

	}

	/**
	 * 计算点属性验证字符
	 * <p>
	 * @MethodName: truncateCalcFields
	 * @param calc
	 */
	private void truncateCalcFields(RtdbCalcPoint calc) throws UnsupportedEncodingException {
		// A null calc is allowed. Otherwise the equation is shortened with GOLDEN_EQUATION_SIZE.
		if (calc != null) {
			if (calc.getEquation() != null && calc.getEquation() != "") {
				calc.setEquation(subString(calc.getEquation(), GoldenConstant.GOLDEN_EQUATION_SIZE));
			}
		}
	}


	/**
	 * Returns the names of the named types, reading at most as many as getNamedTypesCount
	 * reported.
	 */
	@Override
	public String[] getAllNamedTypes() throws Exception {
		// The count comes from a separate request that takes and releases the monitor before this
		// method locks again for its own request.
		int count = getNamedTypesCount();
		// Having no named types at all is reported as InvalidParameterException rather than as an
		// empty array.
		if (count <= 0) {
			throw new InvalidParameterException();
		}

		synchronized (goldenServer.getConnection()) {
			// 2.检查权限
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ALL_NAMED_TYPES, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}
			// 3.操作参数准备	
			int[] fieldsCounts = new int[count];
			String[] names = new String[count];
			// 4.发送客户端请求
			List<GoldenField> fields = BaseProtocol.getInstance().msggetAllNamedTypesFields( count);
			goldenServer.getConnection().sendPacket(fields, false);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			fields = BaseProtocol.getInstance().msggetAllNamedTypesRespFields( 0, fieldsCounts, names, 0);
			// 5.接收服务器响应
			goldenServer.getConnection().receivePacket(fields, true);
			ret = getRet(fields);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			DatagramBase.datagram_get_all_named_types_resp.Builder builderresp = DatagramBase.datagram_get_all_named_types_resp.newBuilder();

			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			builderresp.getNamesList();
			
			// With count 5 and 3 names in the reply the array has 3 slots. With count 5 and 7
			// names it has 5.
			String[] resultName = new String[Math.min(count, builderresp.getNamesCount())];
			// At most count names are read, fewer when the response carries fewer than
			// getNamedTypesCount reported. Each name is decoded as GBK and trimmed of padding.
			for ( int i=0; i < resultName.length; i++ ) {
				byte[] byt = builderresp.getNamesList().get(i).toByteArray();
				resultName[i] = new String(byt, "gbk").trim();
			}

			// 7.返回必要信息
			return resultName;
		}

	}

	/**
	 * Returns one entry per named type with its name and field count, or null when the reply's
	 * count is 0 or less.
	 */
	@Override
	public List<NamedTypeNameToFieldsCountBase> getAllNamedTypesAndFieldsCount() throws NoAuthorityException, Exception {
		// As in getAllNamedTypes, zero named types throws InvalidParameterException before this
		// method's own request.
		int count = getNamedTypesCount();
		if (count <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (goldenServer.getConnection()) {
			// 2.检查权限
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_ALL_NAMED_TYPES, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}
			// 3.操作参数准备
			int[] fieldsCounts = new int[count];
			String[] names = new String[count];
			// 发送一
			List<GoldenField> fields = BaseProtocol.getInstance().msggetAllNamedTypesFields( count);
			// 4.发送客户端请求
			goldenServer.getConnection().sendPacket(fields, false);
			// 接收一
			fields = BaseProtocol.getInstance().msggetAllNamedTypesRespFields( 0, fieldsCounts, names, count);
			// 5.接收服务器响应
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 成功的命名类型条数
			// Field 6 holds the number of named types the server returned, and only that many
			// entries are read from the payload.
			int successCount = (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			// 如果一条成功的都没有，那么就直接返回
			if (successCount <= 0) {
				return null;
			}
			DatagramBase.datagram_get_all_named_types_resp.Builder builderresp = DatagramBase.datagram_get_all_named_types_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			// 7.返回必要信息
			List<NamedTypeNameToFieldsCountBase> list = new ArrayList<NamedTypeNameToFieldsCountBase>();
			NamedTypeNameToFieldsCountBase model = null;

			// The reply lists must hold at least successCount entries. Names are decoded as GBK
			// and trimmed, which also drops NUL padding.
			for (int i = 0; i < successCount; i++) {
				model = new NamedTypeNameToFieldsCountBase();
				model.setCount(builderresp.getFieldcounts(i));
				model.setName(builderresp.getNames(i).toString("GBK").trim());
				list.add(model);
			}
			return list;
		}

	}

	/**
	 * Builds a NamedType with its description and field definitions. The field count is the one
	 * found for the name in getAllNamedTypesAndFieldsCount. Returns null for a null or empty name,
	 * an unknown name, or a type with no fields.
	 */
	@Override
	public NamedType getNamedType(String name) throws NoAuthorityException, Exception {
		// 1.判断参数合法性
		int count = 0;
		if (name == null || name.length() <= 0) {
			return null;
		}
		// 获取命名类型描述信息
		List<NamedTypeNameToFieldsCountBase> nameFieldsCount = this.getAllNamedTypesAndFieldsCount();
		if (nameFieldsCount == null || nameFieldsCount.size() <= 0) {
			return null;
		}

		for (int i = 0; i < nameFieldsCount.size(); i++) {
			NamedTypeNameToFieldsCountBase item = nameFieldsCount.get(i);
			// Names are compared case-sensitively after trimming both sides. If several entries
			// match, the last one's count wins.
			if (name.trim().equals(item.getName().trim())) {
				count = item.getCount();
			}
		}

		if (count <= 0) {
			return null;
		}
		// 2.截断超长参数
		if (name.length() >= 20) {
			name = name.substring(0, 19);
		}
		synchronized (goldenServer.getConnection()) {
			// 3.检查权限
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_NAMED_TYPE, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}

			// 4.操作参数准备

			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msgGetNamedTypeFields( count, name);
			// 5.发送客户端请求
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			String desc = "";
			// namedFields is pre-filled with count empty objects for the reply template. The
			// returned list is built from the protobuf body instead.
			NamedDataTypeField[] namedFields = new NamedDataTypeField[count];
			for (int i = 0; i < count; i++) {
				namedFields[i] = new NamedDataTypeField();
			}
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance().msgGetNamedTypeRespFields( count, desc,
					namedFields);
			// 6.接收服务器响应
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			// 7.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 8.返回必要信息
			DatagramBase.datagram_get_named_type_resp.Builder builderresp = DatagramBase.datagram_get_named_type_resp.newBuilder();
			
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);

			String desc_result = builderresp.getDesc().toString("GBK");

			List<ByteString> list = builderresp.getFieldsList();
			List<NamedDataTypeField> nameList = new ArrayList<NamedDataTypeField>();
			// count entries are decoded, so the reply must hold at least as many field records as
			// the lookup reported.
			for (int i = 0; i < count; i++) {
				byte[] baseBytes = list.get(i).toByteArray();
				nameList.add(NamedDataTypeField.bytesToNamedDataTypeField(baseBytes));
			}

			NamedType result = new NamedType();
			// The returned name is the trimmed request name, not a value read from the reply.
			result.setName(name.trim());
			result.setTypeFields(nameList);
			result.setDesc(desc_result);
			return result;
		}
	}

	/**
	 * Returns false for a null or empty name without contacting the server. Otherwise it returns
	 * true on success and throws on any non-OK code.
	 */
	@Override
	public boolean RemoveNamedType(String name) throws NoAuthorityException, Exception {
		// 1.判断参数合法性
		if (name == null || name.length() <= 0) {
			return false;
		}
		// 3.获取指令权限
		synchronized (goldenServer.getConnection()) {
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_NAMED_TYPE, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}
			// The name is shortened to 19 characters inside the lock, after the permission check.
			if (name.length() >= 20) {
				name = name.substring(0, 19);
			}

			// 4.发送客户端请求
			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msgRemoveNamedTypeFields(name);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 5.接收服务器响应
			List<GoldenField> fieldsReceive =  BaseProtocol.getInstance().msgRemoveNamedTypeRespFields();
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			return true;
		}
	}

	/**
	 * Reads the server's load-memory flag and returns every TagLoadMemoryFlag whose bits it
	 * contains, in enum declaration order.
	 */
	@Override
	public TagLoadMemoryFlag[] QueryLoadMemory() throws NoAuthorityException, Exception {
		// 3.获取指令权限
		synchronized(goldenServer.getConnection()){
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_QUERY_LOAD_MEMORY, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}

			// 4.发送客户端请求
			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msgQueryLoadMemoryFields();
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 5.接收服务器响应
			List<GoldenField> fieldsReceive =  BaseProtocol.getInstance().msgQueryLoadMemoryRespFields();
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			DatagramBase.datagram_query_load_memory_resp.Builder builderresp = DatagramBase.datagram_query_load_memory_resp.newBuilder();
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			int flag = builderresp.getFlag();
			List<TagLoadMemoryFlag> result = new ArrayList<TagLoadMemoryFlag>();
			for (TagLoadMemoryFlag item : TagLoadMemoryFlag.values()) {
				// Flag is a bit mask, and an entry is kept when every bit of its number is set.
				// LOAD_EMPTY_POINT (0) matches for any flag.
				if ((item.getNum() & flag) == item.getNum()) {
					result.add(item);
				}
			}
			return result.toArray(new TagLoadMemoryFlag[result.size()]);
		}

	}



	/**
	 * Returns how many of the requested flags, not counting LOAD_EMPTY_POINT, are set in the flag
	 * the server sends back.
	 */
	@Override
	public int SetLoadMemory(TagLoadMemoryFlag[] loadMemoryFlag)
			throws NoAuthorityException, Exception {
		if (loadMemoryFlag == null || loadMemoryFlag.length <= 0) {
			return 0;
		}
		// The requested flags are ORed together. A result of 0, for example a request of only
		// LOAD_EMPTY_POINT, returns 0 without any request.
		int flag = 0;
		for (int i = 0; i < loadMemoryFlag.length; i++) {
			flag |= loadMemoryFlag[i].getNum();
		}
		if (flag == 0) {
			return 0;
		}

		synchronized (goldenServer.getConnection()) {
			// 1 权限验证
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_SET_LOAD_MEMORY,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 2 发送加载标志
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgSetLoadMemoryFields(flag);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 3 辅助确认数据
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgSetLoadMemoryRespFields(flag);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			// 错误检测
			ret = this.getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_set_load_memory_resp.Builder builderresp = DatagramBase.datagram_set_load_memory_resp
					.newBuilder();
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// flag is reused to hold the server's reply value.
			flag = builderresp.getFlag();
			int count = 0;
			for (TagLoadMemoryFlag item : loadMemoryFlag) {
				if (item == TagLoadMemoryFlag.LOAD_EMPTY_POINT)
					continue;
				// With flags numbered 1 and 4 requested and a reply of 5, both match and the
				// result is 2. A reply of 1 gives 1. A flag listed twice is counted twice.
				if ((item.getNum() & flag) == item.getNum()) {
					count++;
				}
			}
			return count;

		}

	}

	/**
	 * Returns the size value from the reply body for the ORed flags. Unlike SetLoadMemory, a
	 * combined flag of 0 is still sent.
	 */
	@Override
	public long QueryNeedMemorySize(TagLoadMemoryFlag[] loadMemoryFlag)
			throws NoAuthorityException, Exception {
		// A null or empty flag array returns 0 without contacting the server.
		if (loadMemoryFlag == null || loadMemoryFlag.length <= 0) {
			return 0;
		}
		synchronized (goldenServer.getConnection()) {
			// 检查权限
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_QUERY_NEED_MEMORY_SIZE,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 第一次发包
			int flag = 0;
			for (int i = 0; i < loadMemoryFlag.length; i++) {
				flag |= loadMemoryFlag[i].getNum();
			}
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgQueryNeedMemorySizeFields(flag);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 第一次应答确认包
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgQueryNeedMemorySizeRespFields(0);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_query_need_memory_size_resp.Builder builderresp = DatagramBase.datagram_query_need_memory_size_resp
					.newBuilder();
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			return builderresp.getSize();
		}
	}

	/**
	 * Returns the named-type name and field count for each id the server resolved, or null when
	 * none succeeded.
	 */
	@Override
	public List<NamedTypeNameToFieldsCount> GetNamedTypeNamesProperty(int[] ids)
			throws NoAuthorityException, Exception {
		if (ids == null || ids.length <= 0) {
			return null;
		}
		synchronized (goldenServer.getConnection()) {
			// 权限预判断
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_NAMED_TYPE_NAMES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 第一次发包
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgGetNamedTypeNamesPropertyFields(ids);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 准备本次数据应答
			int count = ids.length;
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgGetNamedTypeNamesPropertyRespFields(count);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 成功获取的个数
			// Field 6 of the reply holds how many ids succeeded. Zero or fewer returns null rather
			// than an empty list.
			int successCount = (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (successCount <= 0) {
				return null;
			}
			// 解析protoBuf
			DatagramBase.datagram_get_named_type_names_property_resp.Builder builderresp = DatagramBase.datagram_get_named_type_names_property_resp
					.newBuilder();
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			builderresp.getErrorsList();
			builderresp.getFieldcountsList();
			builderresp.getLensList();
			builderresp.getNamesList();
			List<NamedTypeNameToFieldsCount> result = new ArrayList<NamedTypeNameToFieldsCount>();
			NamedTypeNameToFieldsCount model;
			// Only ids whose error code is 0 produce an entry, so the list can be shorter than
			// ids. Each reply list must hold at least ids.length entries.
			for (int i = 0; i < ids.length; i++) {
				if (builderresp.getErrorsList().get(i) == 0) {
					model = new NamedTypeNameToFieldsCount();
					model.setID(ids[i]);
					model.setName(builderresp.getNamesList().get(i)
							.toStringUtf8());
					model.setCount(builderresp.getFieldcountsList().get(i));
					result.add(model);
				}
			}
			return result;
		}
	}

	/**
	 * The same as GetNamedTypeNamesProperty, for points in the recycle bin.
	 */
	@Override
	public List<NamedTypeNameToFieldsCount> GetRecycledNamedTypeNamesProperty(
			int[] ids) throws NoAuthorityException, Exception {
		if (ids == null || ids.length <= 0) {
			return null;
		}
		synchronized (goldenServer.getConnection()) {
			// 权限预判断
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_RECYCLED_NAMED_TYPE_NAMES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 第一次发包
			List<GoldenField> fieldsSend = BaseProtocol
					.getInstance()
					.msgGetRecycledNamedTypeNamesPropertyFields(ids);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 准备本次数据应答
			int count = ids.length;
			List<GoldenField> fieldsReceive = BaseProtocol
					.getInstance()
					.msgGetRecycledNamedTypeNamesPropertyRespFields(count);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 成功获取的个数
			int successCount = (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
			if (successCount <= 0) {
				return null;
			}
			String[] resultNames = new String[count];
			int[] resultFieldCount = new int[count];
			int[] error = new int[count];
			// 解析protoBuf
			DatagramBase.datagram_get_recycled_named_type_names_property_resp.Builder builderresp = DatagramBase.datagram_get_recycled_named_type_names_property_resp
					.newBuilder();
			GoldenField resultField = fieldsReceive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// Reply values are first copied into local arrays of ids.length and filtered on error
			// code afterwards, so every reply list must reach that length.
			for (int i = 0; i < count; i++) {
				resultNames[i] = builderresp.getNamesList().get(i)
						.toStringUtf8();
				error[i] = builderresp.getErrorsList().get(i);
				resultFieldCount[i] = builderresp.getFieldcountsList().get(i);
			}
			List<NamedTypeNameToFieldsCount> result = new ArrayList<NamedTypeNameToFieldsCount>();
			NamedTypeNameToFieldsCount model;
			for (int i = 0; i < ids.length; i++) {
				if (error[i] == 0) {
					model = new NamedTypeNameToFieldsCount();
					model.setID(ids[i]);
					model.setName(resultNames[i]);
					model.setCount(resultFieldCount[i]);
					result.add(model);
				}
			}
			return result;
		}
	}

	/**
	 * Returns the FIELD_CNT value of the reply for the named type. A null or empty name returns 0
	 * without a request.
	 */
	@Override
	public int GetNamedTypePointsCount(String name) throws NoAuthorityException,
			Exception {
		if (name == null || name.length() <= 0) {
			return 0;
		}
		// Names of 20 characters or more are cut to at most 254. A 30-character name is therefore
		// sent whole, and a 300-character one as 254.
		if (name.length() >= 20) {
			name = name.substring(0, Math.min(name.length(), 254));
		}

		synchronized (goldenServer.getConnection()) {
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_NAMED_TYPES_POINTS_COUNT,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 第一次发包
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgGetNamedTypePointsCountFields(name);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 第一次应答确认包
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgGetNamedTypePointsCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			return (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}

	}

	/**
	 * Returns the FIELD_CNT value for a data type. A null type returns 0 without a request.
	 */
	@Override
	public int GetBaseTypePointsCount(RtdbType dataType)
			throws NoAuthorityException, Exception {
		if (dataType == null) {
			return 0;
		}
		synchronized (goldenServer.getConnection()) {
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_BASE_TYPE_POINTS_COUNT,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 第一次发包
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgGetBaseTypePointsCountFields((short) dataType.getNum());
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 第一次应答确认包
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgGetBaseTypePointsCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			return (int) fieldsReceive.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
		}
	}

	@Override
	public boolean ModifyNamedType(String name, String modifyName,
			String modifyDesc, String[] modifyFieldName, String[] modifyFieldDesc)
			throws NoAuthorityException, Exception {
		// name must be 1 to 20 characters. Below, at least one of the four modifications must be
		// non-empty.
		if (name == null
				|| name.length() <= 0
				|| name.length() > 20) {
			throw new InvalidParameterException();
		}
		// 1 参数检查
		if ((modifyName == null || modifyName.length() <= 0)
				&& (modifyDesc == null || modifyDesc.length() <= 0)
				&& (modifyFieldName == null || modifyFieldName.length <= 0)
				&& (modifyFieldDesc == null || modifyFieldDesc.length <= 0)) {
			throw new InvalidParameterException();
		}
		// 获取查询result
		List<NamedTypeNameToFieldsCountBase> nameFieldsCount = this
				.getAllNamedTypesAndFieldsCount();
		if (nameFieldsCount == null || nameFieldsCount.size() <= 0) {
			return false;
		}
		// The field count comes from the matching entry, compared case-insensitively, and the last
		// match wins. It is 0 when the name is not found, which turns off the field-name and
		// field-description changes.
		int count = 0;
		for (int i = 0; i < nameFieldsCount.size(); i++) {
			NamedTypeNameToFieldsCountBase item = nameFieldsCount.get(i);
			if (item.getName().toLowerCase().compareTo(name.toLowerCase()) == 0) {
				count = item.getCount();
			}
		}
		// flag bits used below: 0x01 for a new name, 0x02 for a new description, 0x04 for field
		// names and 0x08 for field descriptions.
		int flag = 0;
		// A new name that fails checkName leaves bit 0x01 clear, so the rename is left out rather
		// than rejected.
		if (modifyName != null && this.checkName(modifyName)) {
			flag |= 0x01;
		}
		if (modifyDesc != null && modifyDesc.length() > 0) {
			flag |= 0x02;
		}
		// 检查modifyFieldName,以及长度
		char[] mf_names = null;
		char[] mf_descs = null;
		if (count > 0 && modifyFieldName != null && modifyFieldName.length > 0) {
			int name_size = 21;
			flag |= 0x04;
			// Field names are packed into fixed slots of 21 chars. Name i starts at i*21 and
			// copies at most 20 chars, and the rest of the slot stays NUL. With count 2 the array
			// is 42 chars and the slots start at 0 and 21.
			mf_names = new char[count * name_size];
			for (int i = 0; i < count; i++) {
				// modifyFieldName must hold at least count entries. Any field name that fails
				// checkName after trimming makes the whole call return false before the server is
				// contacted.
				if (!this.checkName(modifyFieldName[i].trim())) {
					return false;
				}
				int length = modifyFieldName[i].length() < 20 ? modifyFieldName[i]
						.length()
						: 20;
				System.arraycopy(modifyFieldName[i].toCharArray(), 0,
						mf_names, i * name_size, length);
			}
		}
		// 检查modifyFieldDesc和长度
		if (count > 0 && modifyFieldDesc != null && modifyFieldDesc.length > 0) {
			int desc_size = 100;
			flag |= 0x08;
			// Descriptions use slots of 100 chars with at most 99 copied. Count 3 gives 300 chars,
			// with slots at 0, 100 and 200.
			mf_descs = new char[count * desc_size];
			for (int i = 0; i < count; i++) {
				int length = modifyFieldDesc[i].length() < 99 ? modifyFieldDesc[i]
						.length() : 99;
				System.arraycopy(modifyFieldDesc[i].toCharArray(), 0,
						mf_descs, i * desc_size, length);
			}
		}
		// 组装要发送的modifyFieldName以及Desc
		String mfNames = "";
		String mfDesc = "";
		if (mf_names != null) {
			// The String leaves out the last char of the packed array, so a 42-char array is sent
			// as 41 chars.
			mfNames = new String(mf_names, 0, mf_names.length - 1);
		}
		if (mf_descs != null) {
			mfDesc = new String(mf_descs, 0, mf_descs.length - 1);
		}
		synchronized (goldenServer.getConnection()) {
			// 1 权限预判断
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_MODIFY_NAMED_TYPE,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 2 发包
			List<GoldenField> fields = BaseProtocol.getInstance()
					.msgModifyNamedTypeFields(name, modifyName, modifyDesc,
							mfNames, mfDesc, count);
			// flag goes into request field 8. For each change whose bit in flag is off, as tested
			// against the ModifyNamedTypeEntity numbers, fields 18 to 21 have their data cleared
			// and their count set to 0.
			final int FIELD_INT1 = 8;
			fields.get(FIELD_INT1).setIvalue(flag);
			// 未修改的项不发送数据
			if ((flag & ModifyNamedTypeEntity.MODIFY_NAMED_TYPE_NAME
					.getNum()) == 0) {
				final int FIELD_MODIFYNAME = 18;
				fields.get(FIELD_MODIFYNAME).setData(null);
				fields.get(FIELD_MODIFYNAME).setCount(0);
			}
			if ((flag & ModifyNamedTypeEntity.MODIFY_NAMED_TYPE_DESC.getNum()) == 0) {
				final int FIELD_MODIFYDESC = 19;
				fields.get(FIELD_MODIFYDESC).setData(null);
				fields.get(FIELD_MODIFYDESC).setCount(0);
			}
			if ((flag & ModifyNamedTypeEntity.MODIFY_NAMED_TYPE_FIELD_NAME
					.getNum()) == 0) {
				final int FIELD_MODIFYFIELDNAME = 20;
				fields.get(FIELD_MODIFYFIELDNAME).setData(null);
				fields.get(FIELD_MODIFYFIELDNAME).setCount(0);
			}
			if ((flag & ModifyNamedTypeEntity.MODIFY_NAMED_TYPE_FIELD_DESC
					.getNum()) == 0) {
				final int FIELD_MODIFYFIELDDESC = 21;
				fields.get(FIELD_MODIFYFIELDDESC).setData(null);
				fields.get(FIELD_MODIFYFIELDDESC).setCount(0);
			}
			goldenServer.getConnection().sendPacket(fields, false);
			// 3 准备应答包
			fields = BaseProtocol.getInstance()
					.msgModifyNamedTypeRespFields(0);
			goldenServer.getConnection().receivePacket(fields, true);
			// 错误检测
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
		}
		return true;
	}

	/**
	 * Returns false for a null or empty name or for no fields. Otherwise it returns true once both
	 * the sent fields and the reply carry GoE_OK.
	 */
	@Override
	public boolean CreateNamedType(String createName, String createDesc,
			NamedDataTypeField[] fds) throws Exception {

		int count = fds == null ? 0 : fds.length;
		if (createName == null || createName.length() <= 0 || fds == null
				|| fds.length <= 0) {
			return false;
		}
		// subString is applied with 20 to names of 20 characters or more, and with 99 to
		// descriptions of 99 or more.
		if (createName.length() >= 20) {
			createName = subString(createName, 20);
		}
		
		// A null description is sent as an empty one.
		if(createDesc != null && createDesc.length() >= 99) {
			createDesc = subString(createDesc, 99);
		}
		// 2 校验field参数
		for (int i = 0; i < fds.length; i++) {
			// Every field must have a non-empty name. An empty one returns false before the server
			// is contacted, and a null one throws NullPointerException at length().
			String fieldName = fds[i].getFieldName();
			if (fieldName.length() <= 0) {
				return false;
			}
			if (fieldName.length() >= 20) {
				fds[i].setFieldName(subString(fieldName, 20));
			}
		}
		synchronized (goldenServer.getConnection()) {
			// 1 权限验证
			if (!this.apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_CREATE_NAMED_TYPE,
					goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// 2 发送创建命名类型的数据
			List<GoldenField> fieldsSend = BaseProtocol.getInstance()
					.msgCreateNamedTypeFields(createName, createDesc, count, fds);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 3 辅助确认数据
			List<GoldenField> fieldsReceive = BaseProtocol.getInstance()
					.msgCreateNamedTypeRespFields(0, count);
			goldenServer.getConnection().receivePacket(fieldsReceive, false);
			ret = getRet(fieldsReceive);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
		}
		return true;
	}

	/**
	 * 正则表达式判断名称是否合法
	 */
	private boolean checkName(String name) {
		// Accepts a letter followed by one or more word characters (letters, digits, underscore).
		// "a1" and "Tag_2" pass, while "a", "1a" and "tag-2" fail.
		Pattern pattern = Pattern.compile("^[a-zA-Z]\\w+$");
		return pattern.matcher(name).matches();
	}

}
