package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.SearchMask;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;
import com.fenmevex.api.model.NamedTypeNameToFieldsCountBase;
import com.fenmevex.api.model.NamedTypePoint;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 核心API实现
 * <p>
 * @ClassName: GoldenBaseImpl
 */
public class GoldenBaseImpl extends Golden implements IBase {

	private IServerable goldenServer;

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
			// count must be positive. It is the maximum number of ids requested and also sizes the
			// expected response.
			throw new InvalidParameterException();
		}
		// Accepted values run from SEARCH_NULL up to, but not including, SEARCH_SCAN_BEGIN, plus
		// the values strictly inside the scan range and strictly inside the calc range. The BEGIN
		// and END markers themselves are always rejected.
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
			// A null filter becomes an empty string, so the protocol builder never receives null.
			tagmask = "";
		} else if (tagmask.length() >= 79) {
			// Strings of 79 characters or more are cut to 78. The other filters follow the same
			// pattern with their own limits: source 254, unit 18, desc 98, instrument 49, type
			// mask 19 and value mask 78.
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
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_SEARCH, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}

			// 4.发送客户端请求
			List<GoldenField> fieldsSend = BaseProtocol.getInstance().msgSearchExFields(tagmask, tablemask, desc, unit,
					source, instrument, timemask, classOfMask, timeUnitMask, otherMaskNum, valuemask, mode, count);
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			// 5.接收服务器响应
			List<GoldenField> fieldsResive = BaseProtocol.getInstance().msgSearchExRespFields(0, count);

			// The response is read while the lock from the send is still held, so it pairs with
			// this request.
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			GoldenError ret = getRet(fieldsResive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// Field 6 of the response holds the number of ids the server returned. It replaces the
			// requested count as the size of the result array.
			count = (int) fieldsResive.get(6)
					.getIvalue();
			int[] ids = new int[count];
			DatagramBase.datagram_search_ex_resp.Builder builderresp = DatagramBase.datagram_search_ex_resp.newBuilder();

			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			// The payload is parsed from offset 4 and stops 4 bytes before the end, so a 4-byte
			// header and a 4-byte trailer are left out. A 20-byte buffer yields 12 bytes of
			// message.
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
			// Unlike search, no count is taken, and only the mode is required.
			throw new InvalidParameterException();
		}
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
			List<GoldenField> fieldsResive = BaseProtocol.getInstance().msgSearchPointCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsResive, false);

			GoldenError ret = getRet(fieldsResive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			final int FIELD_CNT = 6;
			// Field 6 of the response holds the number of matching points.
			return (int) fieldsResive.get(FIELD_CNT).getIvalue();
		}

	}

	@Override
	public int insertNamedTypePoint(NamedTypePoint point) throws NoAuthorityException, Exception {
		if (point == null) {
			throw new InvalidParameterException();
		}
		if (point.getNamedTypeName() == null || point.getNamedTypeName().length() <= 0) {
			throw new InvalidParameterException();
		}
		// Names of 20 characters or more are cut to their first 19.
		if (point.getNamedTypeName().length() >= 20) {
			point.setNamedTypeName(point.getNamedTypeName().substring(0, 19));
		}
		// getBasePoint() must not be null, since its fields are read during validation. A null
		// scan point is allowed.
		this.JudgeBaseFields(point.getBasePoint());
		this.JudgeScanFields(point.getScanPoint());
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

			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 5.接收服务器响应
			List<GoldenField> fieldsResive = BaseProtocol.getInstance().msginsertNamedTypePointRespFields(0, 0);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsResive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}

			// 7.返回必要信息
			DatagramBase.datagram_insert_named_type_point_resp.Builder builderresp = DatagramBase.datagram_insert_named_type_point_resp.newBuilder();

			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);

			id = builderresp.getId();
			// The id assigned by the server is written back into the caller's point, and also into
			// its scan part whenever one is attached, even for non-scan classes.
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
	 * @MethodName: JudgeBaseFields
	 * @param base
	 */
	private void JudgeBaseFields(RtdbBasePoint base) throws UnsupportedEncodingException {

		// Null fields are left as they are. The others go through subString with per-field limits:
		// desc 99, unit, changer and creator 19, tag 79, table-dot-tag 158.
		if (base.getDesc() != null && base.getDesc() != "") {
			base.setDesc(subString(base.getDesc(), 99));
		}
		if (base.getUnit() != null && base.getUnit() != "") {
			base.setUnit(subString(base.getUnit(), 19));
		}
		if (base.getChanger() != null && base.getChanger() != "") {
			base.setChanger(subString(base.getChanger(), 19));
		}
		if (base.getTag() != null && base.getTag() != "") {
			base.setTag(subString(base.getTag(), 79));
		}
		if (base.getCreator() != null && base.getCreator() != "") {
			base.setCreator(subString(base.getCreator(), 19));
		}
		if (base.getTable_dot_tag() != null && base.getTable_dot_tag() != "") {
			base.setTable_dot_tag(subString(base.getTable_dot_tag(), 158));
		}

	}

	/**
	 * 扫描属性验证字符
	 * <p>
	 * @MethodName: JudgeScanFields
	 * @param scan
	 */
	private void JudgeScanFields(RtdbScanPoint scan) throws UnsupportedEncodingException {
		// A null scan point is accepted and left unchanged.
		if (scan != null) {
			if (scan.getSource() != null && scan.getSource() != "") {
				scan.setSource(subString(scan.getSource(), 255));
			}
			if (scan.getInstrument() != null && scan.getInstrument() != "") {
				scan.setInstrument(subString(scan.getInstrument(), 50));
			}
		}

	}

	/**
	 * 计算点属性验证字符
	 * <p>
	 * @MethodName: JudgeCalcFields
	 * @param calc
	 */
	private void JudgeCalcFields(RtdbCalcPoint calc) throws UnsupportedEncodingException {
		if (calc != null) {
			if (calc.getEquation() != null && calc.getEquation() != "") {
				calc.setEquation(subString(calc.getEquation(), 2036));
			}
		}
	}


	@Override
	public String[] getAllNamedTypes() throws Exception {
		int count = getNamedTypesCount();
		// Having no named types at all is reported as InvalidParameterException, not as an empty
		// array.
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

			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			builderresp.getNamesList();
			
			String[] resultName = new String[count];
			// Exactly count names are read, so the response must carry at least as many names as
			// getNamedTypesCount reported. Each name is decoded as GBK and trimmed of padding.
			for ( int i=0; i < count; i++ ) {
				byte[] byt = builderresp.getNamesList().get(i).toByteArray();
				String str = new String(byt, "gbk");
				resultName[i] = str.trim();
			}

			// 7.返回必要信息
			return resultName;
		}

	}

	@Override
	public List<NamedTypeNameToFieldsCountBase> getAllNamedTypesAndFieldsCount() throws NoAuthorityException, Exception {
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
			final int field_id = 6;
			// Field 6 holds the number of named types the server returned, and only that many
			// entries are read from the payload.
			int successCount = (int) fields.get(field_id).getIvalue();
			// 如果一条成功的都没有，那么就直接返回
			if (successCount <= 0) {
				// Null, not an empty list, signals that the server returned no entries.
				return null;
			}
			DatagramBase.datagram_get_all_named_types_resp.Builder builderresp = DatagramBase.datagram_get_all_named_types_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			// 7.返回必要信息
			List<NamedTypeNameToFieldsCountBase> list = new ArrayList<NamedTypeNameToFieldsCountBase>();
			NamedTypeNameToFieldsCountBase model = null;

			for (int i = 0; i < successCount; i++) {
				model = new NamedTypeNameToFieldsCountBase();
				model.setCount(builderresp.getFieldcounts(i));
				model.setName(builderresp.getNames(i).toStringUtf8().trim());
				list.add(model);
			}
			return list;
		}

	}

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
			// Both names are trimmed before comparing. If several entries match, the count of the
			// last one is used.
			if (name.trim().equals(item.getName().trim())) {
				count = item.getCount();
			}
		}

		// An unknown name, or a type that reports no fields, returns null without sending a
		// request for the type.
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
			// Every slot is filled before the response fields are built, so the builder gets a
			// non-null object for each field.
			NamedDataTypeField[] namedFields = new NamedDataTypeField[count];
			for (int i = 0; i < count; i++) {
				namedFields[i] = new NamedDataTypeField();
			}
			List<GoldenField> fieldsResive = BaseProtocol.getInstance().msgGetNamedTypeRespFields( count, desc,
					namedFields);
			// 6.接收服务器响应
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsResive);
			// 7.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 8.返回必要信息
			DatagramBase.datagram_get_named_type_resp.Builder builderresp = DatagramBase.datagram_get_named_type_resp.newBuilder();
			
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);

			// The description is decoded as GBK.
			String desc_result = builderresp.getDesc().toString("GBK");

			List<ByteString> list = builderresp.getFieldsList();
			List<NamedDataTypeField> nameList = new ArrayList<NamedDataTypeField>();
			// Exactly count field records are read, and each is turned into a NamedDataTypeField
			// from its raw bytes.
			for (int i = 0; i < count; i++) {
				byte[] baseBytes = list.get(i).toByteArray();
				nameList.add(NamedDataTypeField.bytesToNamedDataTypeField(baseBytes));
			}

			NamedType result = new NamedType();
			result.setName(name.trim());
			result.setTypeFields(nameList);
			result.setDesc(desc_result);
			return result;
		}
	}

	@Override
	public boolean RemoveNamedType(String name) throws NoAuthorityException, Exception {
		// 1.判断参数合法性
		if (name == null || name.length() <= 0) {
			// A null or empty name returns false without contacting the server.
			return false;
		}
		// 3.获取指令权限
		synchronized (goldenServer.getConnection()) {
			if (this.apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_REMOVE_NAMED_TYPE, goldenServer.getConnection().getLogin()) == false) {
				throw new NoAuthorityException();
			}
			// Names of 20 characters or more are cut to 19 before sending.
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
			List<GoldenField> fieldsResive =  BaseProtocol.getInstance().msgRemoveNamedTypeRespFields();
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsResive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			return true;
		}
	}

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
			List<GoldenField> fieldsResive =  BaseProtocol.getInstance().msgQueryLoadMemoryRespFields();
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsResive);
			// 6.处理响应中错误信息
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 7.返回必要信息
			DatagramBase.datagram_query_load_memory_resp.Builder builderresp = DatagramBase.datagram_query_load_memory_resp.newBuilder();
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 4 - 4);
			int flag = builderresp.getFlag();
			List<TagLoadMemoryFlag> result = new ArrayList<TagLoadMemoryFlag>();
			for (TagLoadMemoryFlag item : TagLoadMemoryFlag.values()) {
				// Flag is a bit mask, and an entry is kept when every bit of its ordinal is set.
				// With flag 5 (binary 101), ordinals 0, 1, 4 and 5 match, while 2 and 3 do not.
				// Ordinal 0 matches for any flag.
				if ((item.ordinal() & flag) == item.ordinal()) {
					result.add(item);
				}
			}
			// The result keeps the declaration order of TagLoadMemoryFlag.
			return result.toArray(new TagLoadMemoryFlag[result.size()]);
		}

	}

}
