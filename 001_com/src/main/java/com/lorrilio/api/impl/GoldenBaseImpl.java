package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.List;

// Table and point operations that talk to the server: appending, counting, reading and
// removing tables and points.
public class GoldenBaseImpl extends Golden implements IBase {

	private int Golden_Len_Classof = 4;

	private IServerable goldenServer;

	public GoldenBaseImpl(IServerable goldenServer) throws UnknownHostException, IOException,
			Exception {
		this.goldenServer = goldenServer;
	}

	@Override
	public RtdbTable appendTable(RtdbTable goldenTable) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (goldenTable == null) {
			throw new InvalidParameterException();
		}
		// Every call holds the shared connection's monitor from the permission check to the end of
		// reading the reply. This keeps one thread's sendPacket and receivePacket paired so
		// another thread cannot read this reply.
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、APPEND_TABLE权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_APPEND_TABLE,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			// The name and desc are truncated on the caller's object. The same object is returned
			// with the server-assigned id.
			if (goldenTable.getDesc() != null && goldenTable.getDesc() != "") {
				goldenTable.setDesc(this.subString(goldenTable.getDesc(), 99));
			}
			if (goldenTable.getName() != null) {
				goldenTable.setName(this.subString(goldenTable.getName(), 79));
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgAppendTableFields(
					goldenTable.getName(), goldenTable.getDesc(), goldenTable.getType());
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgAppendTableRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_append_table_resp.Builder builderresp = DatagramBase.datagram_append_table_resp
					.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			// The payload is parsed from offset 4 for buf.length - 8 bytes, dropping 4 bytes at
			// each end. A 20-byte buffer parses bytes 4 to 15, which is 12 bytes. The same slice
			// is used for every response in this class.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			goldenTable.setId(builderresp.getTabid());
		}
		return goldenTable;
	}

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
			// Response field lists are built with placeholder values and then filled in by
			// receivePacket. The zero here is only a starting value.
			fields = BaseProtocol.getInstance().msgTablesCountRespFields(0, count);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			count = this.getCount(fields);
			return count;
		}
	}

	@Override
	public int getTables(int[] ids) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// A null or empty ids array is rejected because its length sets how many ids are
		// requested.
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
			// ids is used both as the request size and as the output buffer. Entries past the
			// returned count keep their previous values.
			int count = ids.length;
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
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			if (builderresp.getTabidsCount() > 0) {
				List<Integer> idList = builderresp.getTabidsList();
				for (int i = 0; i < idList.size(); i++) {
					ids[i] = idList.get(i);
				}
			}
			// Returns how many ids the server sent back, which can be fewer than ids.length.
			count = builderresp.getTabidsCount();

			return count;
		}
	}

	@Override
	public int getTableSizeById(int id) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// Ids must be positive. Zero and negative values are rejected before any traffic is sent.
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
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			int count = builderresp.getTabsize();
			return count;
		}
	}

	@Override
	public int getTableSizeByName(String name) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// A null name is rejected before the connection is locked.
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
			// The size is read from response field 6 of the list rather than from the protobuf
			// payload used by getTableSizeById.
			final int FIELD_CNT = 6;
			int count = (int) fields.get(FIELD_CNT).getIvalue();
			return count;
		}
	}

	@Override
	public RtdbTable getTablePropertyById(int id) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (id <= 0) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、APPEND_TABLE权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_APPEND_TABLE,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTablePropByIdFields(id);
			// Java monitors are reentrant, so this inner block on the same connection does not
			// wait on the outer one.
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
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// The name and desc are decoded as UTF-8 here, while getTablePropertyByName decodes
			// desc as GBK.
			String name = builderresp.getName().toStringUtf8();
			String desc = builderresp.getDesc().toStringUtf8();
			int type = builderresp.getType();
			RtdbTable table = new RtdbTable(id, type, name, desc);
			return table;
		}
	}

	@Override
	public RtdbTable getTablePropertyByName(String name) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		if (name == null) {
			throw new InvalidParameterException();
		}
		synchronized (this.goldenServer.getConnection()) {
			// 调用打包工具进行打包协议
			// 1、APPEND_TABLE权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_APPEND_TABLE,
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
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// The desc is decoded as GBK, unlike the UTF-8 decoding in getTablePropertyById. GBK
			// is a JVM charset name, and an unsupported name throws UnsupportedEncodingException.
			String desc = builderresp.getDesc().toString("GBK");
			int id = builderresp.getTabid();
			int type = builderresp.getType();
			// The name in the returned table is the caller's argument, not a value read from the
			// reply.
			RtdbTable table = new RtdbTable(id, type, name, desc);
			return table;
		}
	}

	@Override
	public void insertPoint(RtdbBasePoint base, RtdbScanPoint scan, RtdbCalcPoint calc)
			throws UnsupportedEncodingException, NoAuthorityException, IOException,
			EncodePacketErrorException, Exception {
		// A scan point needs a non-null scan and a calc point needs a non-null calc. Other classes
		// may pass both as null.
		if (base == null || (base.getClassof() == RTDBClass.RTDB_SCAN && scan == null)
				|| (base.getClassof() == RTDBClass.RTDB_CALC && calc == null)) {
			throw new InvalidParameterException();
		}
		// These fields are truncated on the caller's objects before the permission check, so they
		// stay changed even if the insert later throws.
		if (base.getDesc() != null && base.getDesc() != "") {
			base.setDesc(this.subString(base.getDesc(), 99));
		}
		if (base.getUnit() != null && base.getUnit() != "") {
			base.setUnit(this.subString(base.getUnit(), 19));
		}
		if (base.getChanger() != null && base.getChanger() != "") {
			base.setChanger(this.subString(base.getChanger(), 19));
		}
		if (base.getTag() != null && base.getTag() != "") {
			base.setTag(this.subString(base.getTag(), 79));
		}
		if (base.getCreator() != null && base.getCreator() != "") {
			base.setCreator(this.subString(base.getCreator(), 19));
		}
		if (base.getTable_dot_tag() != null && base.getTable_dot_tag() != "") {
			base.setTable_dot_tag(this.subString(base.getTable_dot_tag(), 158));
		}
		if (scan != null) {
			if (scan.getSource() != null && scan.getSource() != "") {
				scan.setSource(this.subString(scan.getSource(), 255));
			}
			if (scan.getInstrument() != null && scan.getInstrument() != "") {
				scan.setInstrument(this.subString(scan.getInstrument(), 50));
			}
		}
		if (calc != null) {
			if (calc.getEquation() != null && calc.getEquation() != "") {
				calc.setEquation(this.subString(calc.getEquation(), 2036));
			}
		}
		synchronized (this.goldenServer.getConnection()) {
			// 1、INSERT_POINT权限判断
			if (!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_INSERT_POINT,
					this.goldenServer.getConnection().getLogin())) {
				throw new NoAuthorityException();
			}
			RtdbBasePoint basePtr[] = new RtdbBasePoint[1];
			RtdbScanPoint scanPtr[] = new RtdbScanPoint[1];
			RtdbCalcPoint calcPtr[] = new RtdbCalcPoint[1];
			basePtr[0] = base;
			// The scan or calc object is sent only when the base point's class matches. Otherwise
			// that slot stays null.
			scanPtr[0] = base.getClassof() == RTDBClass.RTDB_SCAN ? scan : null;
			calcPtr[0] = base.getClassof() == RTDBClass.RTDB_CALC ? calc : null;
			List<GoldenField> fields = BaseProtocol.getInstance().msgInsertPointFields(true,
					basePtr, scanPtr, calcPtr);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgInsetPointRespFields(0, 0);
			this.goldenServer.getConnection().receivePacket(fields, true);

			DatagramBase.datagram_insert_point_resp.Builder builder = DatagramBase.datagram_insert_point_resp.newBuilder();
			GoldenField rfield = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) rfield.getData();
			builder.mergeFrom(buf, 4, buf.length - 8);
			int rid = builder.getId();
			// The return code is checked only after the payload has been parsed. Ids are assigned
			// only when it is GoE_OK, so a failed insert leaves base, scan and calc unchanged.
			GoldenError ret = this.getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// scan and calc get the new id whenever they are non-null, even when the base class
			// meant they were sent as null.
			base.setId(rid);
			if (scan != null)
				scan.setId(rid);
			if (calc != null)
				calc.setId(rid);
		}
	}

	@Override
	public int insertBasePoint(String tag, RtdbType goldenType, int tableId, boolean useMs)
			throws UnsupportedEncodingException, NoAuthorityException, IOException,
			EncodePacketErrorException, Exception {
		// A null tag, null type or non-positive table id is rejected before the connection is
		// locked.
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
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// Returns the id the server assigned to the new base point.
			int id = builderresp.getId();
			return id;
		}
	}

	@Override
	public void removePointById(int id) throws UnsupportedEncodingException, NoAuthorityException,
			IOException, EncodePacketErrorException, Exception {
		// A non-positive id is rejected before the lock is taken and nothing is sent.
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

	@Override
	public void removePointByName(String tableDotTag) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// A null tableDotTag is rejected before the connection is locked.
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

	@Override
	public int getPointsProperty(int count, RtdbBasePoint[] bases, RtdbScanPoint[] scans,
			RtdbCalcPoint[] calcs, int[] errors) throws UnsupportedEncodingException,
			NoAuthorityException, IOException, EncodePacketErrorException, Exception {
		// A non-positive count or a null bases or errors array is rejected. scans and calcs may be
		// null, which leaves that part out of the request.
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
			int flag = 0;
			if (scans != null) {
				flag |= RTDBClass.RTDB_SCAN.getNum();
			}
			if (calcs != null) {
				flag |= RTDBClass.RTDB_CALC.getNum();
			}
			// Ids are taken from every element of bases, not just the first count, so every
			// element must be non-null and already carry its id.
			int[] ids = new int[bases.length];
			for (int i = 0; i < bases.length; i++) {
				ids[i] = bases[i].getId();
			}
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetPointsPropField(count, ids);
			final int field_int4 = 11;
			// Response field 11 of the request list is overwritten after building it. It carries
			// the class flag: the RTDB_SCAN bit when scans is non-null and the RTDB_CALC bit when
			// calcs is non-null, or 0 for base properties only.
			fields.get(field_int4).setIvalue(flag);
			// 发送数据
			this.goldenServer.getConnection().sendPacket(fields, false);
			// 接收回应
			fields = BaseProtocol.getInstance().msgGetPointsPropRespField(true, 0, 0, 0, bases,
					scans, calcs, errors);
			this.goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = this.getRet(fields);
			// GoE_FALSE is accepted as well as GoE_OK, so the per-point results and errors are
			// still read. Callers have to check errors for each point instead of relying on an
			// exception.
			if (ret != GoldenError.GoE_OK && ret != GoldenError.GoE_FALSE) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_get_points_property_resp.Builder builderresp = DatagramBase.datagram_get_points_property_resp
					.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte buf[] = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> listbase = builderresp.getBaseList();
			List<ByteString> listcalc = builderresp.getCalcList();
			List<ByteString> listscan = builderresp.getScanList();
			// Only the first count entries are decoded. The payload's base list, and the scan and
			// calc lists when requested, must each hold at least count entries.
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
			List<Integer> listerror = builderresp.getErrorsList();
			// Every error code the server sent is copied into errors, so it must be at least as
			// long as that list.
			for (int i = 0; i < listerror.size(); i++) {
				errors[i] = listerror.get(i);
			}
			// The returned count comes from the response fields and can differ from the count
			// passed in.
			count = this.getCount(fields);
			return count;
		}
	}

}
