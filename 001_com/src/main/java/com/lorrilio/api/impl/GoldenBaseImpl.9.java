package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBase;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.ModifyNamedTypeEntity;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedTypeNameToFieldsCount;
import com.fenmevex.api.model.NamedTypeNameToFieldsCountBase;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IBase calls over the server connection. Each call checks permission, sends one
 * request packet and reads one reply under the connection lock.
 */
public class GoldenBaseImpl extends Golden implements IBase {

	/** 服务器对象 */
	private IServerable goldenServer;

	/**
	 * The requested flags are OR-combined and sent. Null, empty or all-zero input returns 0
	 * without contacting the server.
	 */
	@Override
	public int SetLoadMemory(TagLoadMemoryFlag[] loadMemoryFlag)
			throws NoAuthorityException, Exception {
		if (loadMemoryFlag == null || loadMemoryFlag.length <= 0) {
			return 0;
		}
		int flag = 0;
		for (int i = 0; i < loadMemoryFlag.length; i++) {
			flag |= loadMemoryFlag[i].getNum();
		}
		if (flag == 0) {
			return 0;
		}

		// The send and receive pair holds the connection lock so that no other request on the same
		// connection can interleave its packets.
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
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgSetLoadMemoryRespFields(flag);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			// 错误检测
			ret = this.getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_set_load_memory_resp.Builder builderresp = DatagramBase.datagram_set_load_memory_resp
					.newBuilder();
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) p.getData();
			// The payload sits between a 4-byte prefix and a 4-byte suffix, so only buf.length - 8
			// bytes from offset 4 are parsed. A 40-byte buffer, for example, parses bytes 4 to 35.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			flag = builderresp.getFlag();
			int count = 0;
			// This counts the requested flags whose bits all appear in the flag the server
			// returns. LOAD_EMPTY_POINT is never counted. If the server echoes only one of two
			// requested flags, the result is 1.
			for (TagLoadMemoryFlag item : loadMemoryFlag) {
				if (item == TagLoadMemoryFlag.LOAD_EMPTY_POINT)
					continue;
				if ((item.getNum() & flag) == item.getNum()) {
					count++;
				}
			}
			return count;

		}

	}

	/**
	 * Returns the memory size the server reports for the OR-combined flags. Null or empty input
	 * returns 0. All-zero flags are still sent.
	 */
	@Override
	public long QueryNeedMemorySize(TagLoadMemoryFlag[] loadMemoryFlag)
			throws NoAuthorityException, Exception {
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
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgQueryNeedMemorySizeRespFields(0);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			DatagramBase.datagram_query_need_memory_size_resp.Builder builderresp = DatagramBase.datagram_query_need_memory_size_resp
					.newBuilder();
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			long size = builderresp.getSize();
			return size;
		}
	}

	/**
	 * Returns id, name and field count for each id the server resolved. Returns null for null or
	 * empty ids or when nothing succeeded.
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
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgGetNamedTypeNamesPropertyRespFields(count);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 成功获取的个数
			int FIELD_CNT = 6;
			// Field 6 of the reply holds how many ids succeeded. Zero or fewer returns null rather
			// than an empty list.
			int successCount = (int) fieldsResive.get(FIELD_CNT).getIvalue();
			if (successCount <= 0) {
				return null;
			}
			// 解析protoBuf
			DatagramBase.datagram_get_named_type_names_property_resp.Builder builderresp = DatagramBase.datagram_get_named_type_names_property_resp
					.newBuilder();
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			builderresp.getErrorsList();
			builderresp.getFieldcountsList();
			builderresp.getLensList();
			builderresp.getNamesList();
			List<NamedTypeNameToFieldsCount> result = new ArrayList<NamedTypeNameToFieldsCount>();
			NamedTypeNameToFieldsCount model;
			// The errors, names and field counts lists run parallel to ids. Entries with a nonzero
			// error are skipped, so the result can be shorter than ids and its positions do not
			// line up with ids.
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
			List<GoldenField> fieldsResive = BaseProtocol
					.getInstance()
					.msgGetRecycledNamedTypeNamesPropertyRespFields(count);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 成功获取的个数
			int FIELD_CNT = 6;
			int successCount = (int) fieldsResive.get(FIELD_CNT).getIvalue();
			if (successCount <= 0) {
				return null;
			}
			String[] resultNames = new String[count];
			int[] resultFieldCount = new int[count];
			int[] error = new int[count];
			// 解析protoBuf
			DatagramBase.datagram_get_recycled_named_type_names_property_resp.Builder builderresp = DatagramBase.datagram_get_recycled_named_type_names_property_resp
					.newBuilder();
			GoldenField p = fieldsResive.get(GoldenGlobalEnum.FIELD_NEXT
					.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			// Each reply list is read for all count positions, so the server must return one entry
			// per requested id.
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
	 * Returns the point count the server reports in field 6. A null or empty name returns 0.
	 */
	@Override
	public int GetNamedTypePointsCount(String name) throws NoAuthorityException,
			Exception {
		if (name == null || name.length() <= 0) {
			return 0;
		}
		// Names of 20 or more chars are cut to at most 254. A 300-char name is sent as 254 chars,
		// and anything up to 254 chars goes out unchanged.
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
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgGetNamedTypePointsCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int FIELD_RET = 6;
			int count = (int) fieldsResive.get(FIELD_RET).getIvalue();
			return count;
		}

	}

	@Override
	public int GetBaseTypePointsCount(RtdbType dateType)
			throws NoAuthorityException, Exception {
		if (dateType == null) {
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
					.msgGetBaseTypePointsCountFields((short) dateType.getNum());
			goldenServer.getConnection().sendPacket(fieldsSend, false);
			GoldenError ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 第一次应答确认包
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgGetBaseTypePointsCountRespFields();
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(fieldsSend);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int FIELD_RET = 6;
			int count = (int) fieldsResive.get(FIELD_RET).getIvalue();
			return count;
		}
	}

	/**
	 * Returns false when no named types exist or a field name is invalid. Throws on a server error
	 * and returns true otherwise.
	 */
	@Override
	public boolean ModifyNamedType(String name, String modifyName,
			String modifyDesc, String[] modifyFieldName, String[] modifyFieldDesc)
			throws NoAuthorityException, Exception {
		// The type name must be 1 to 20 chars, or InvalidParameterException is thrown before any
		// network traffic.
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
		int count = 0;
		for (int i = 0; i < nameFieldsCount.size(); i++) {
			NamedTypeNameToFieldsCountBase item = nameFieldsCount.get(i);
			if (item.getName().toLowerCase().compareTo(name.toLowerCase()) == 0) {
				count = item.getCount();
			}
		}
		int flag = 0;
		// A new name is flagged only if checkName accepts it. A rejected or one-letter name is
		// dropped without error while the other changes still go out.
		if (modifyName != null && this.checkName(modifyName)) {
			flag |= 0x01;
		}
		if (modifyDesc != null && modifyDesc.length() > 0) {
			flag |= 0x02;
		}
		// 检查modifyFieldName,以及长度
		char[] mf_names = null;
		char[] mf_descs = null;
		// Each field name gets a fixed 21-char slot holding at most 20 chars, and unused chars
		// stay '\0'. The loop reads count entries, so modifyFieldName must hold at least the
		// server's field count. Any invalid name returns false before anything is sent.
		if (count > 0 && modifyFieldName != null && modifyFieldName.length > 0) {
			int name_size = 21;
			flag |= 0x04;
			mf_names = new char[count * name_size];
			for (int i = 0; i < count; i++) {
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
			// Each description gets a fixed 100-char slot holding at most 99 chars.
			// modifyFieldDesc must hold at least count entries.
			int desc_size = 100;
			flag |= 0x08;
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
			// The last char of the buffer is dropped. Three names fill 63 chars, and 62 of them
			// are sent.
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
				throw new InvalidParameterException();
			}
			// 2 发包
			List<GoldenField> fields = BaseProtocol.getInstance()
					.msgModifyNamedTypeFields(name, modifyName, modifyDesc,
							mfNames, mfDesc, count);
			// The literal bits set above must equal the ModifyNamedTypeEntity values tested below.
			// Otherwise items would be cleared or sent wrongly.
			final int FIELD_INT1 = 8;
			fields.get(FIELD_INT1).setIvalue(flag);
			// 未修改的项不发送数据
			if ((flag & ModifyNamedTypeEntity.MODIFY_NAMED_TYPE_NAME
					.getNum()) == 0) {
				final int Field_MODIFYNAME = 18;
				fields.get(Field_MODIFYNAME).setData(null);
				fields.get(Field_MODIFYNAME).setCount(0);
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
				final int FIELD_MODIFYFIELESC = 21;
				fields.get(FIELD_MODIFYFIELESC).setData(null);
				fields.get(FIELD_MODIFYFIELESC).setCount(0);
			}
			goldenServer.getConnection().sendPacket(fields, false);
			// 3 准备应答包
			fields = BaseProtocol.getInstance()
					.msgModifyNamedTypeRespFields(0);
			// Unlike the other replies, this one is received with the flag set to true.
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
	 * Returns false for a missing name or no fields. Names of 20 or more chars and descriptions of
	 * 99 or more go through subString before sending.
	 */
	@Override
	public boolean CreateNamedType(String createName, String createDesc,
			NamedDataTypeField[] fds) throws Exception {

		// count is read before the null check so that it is 0 when fds is null.
		int count = fds == null ? 0 : fds.length;
		if (createName == null || createName.length() <= 0 || fds == null
				|| fds.length <= 0) {
			return false;
		}
		if (createName.length() >= 20) {
			createName = subString(createName, 20);
		}
		
		// createDesc is dereferenced here, so callers must pass a non-null description.
		if(createDesc.length() >= 99) {
			createDesc = subString(createDesc, 99);
		}
		// 2 校验field参数
		for (int i = 0; i < fds.length; i++) {
			String fieldName = fds[i].getFieldName();
			// An empty field name aborts with false before anything is sent. Long field names are
			// shortened in place, so the caller's fds array is changed.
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
			List<GoldenField> field = BaseProtocol.getInstance()
					.msgCreateNamedTypeFields(createName, createDesc, count, fds);
			goldenServer.getConnection().sendPacket(field, false);
			GoldenError ret = getRet(field);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 3 辅助确认数据
			List<GoldenField> fieldsResive = BaseProtocol.getInstance()
					.msgCreateNamedTypeRespFields(0, count);
			goldenServer.getConnection().receivePacket(fieldsResive, false);
			ret = getRet(field);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
		}
		return true;
	}

	/**
	 * 正则表达式判断名称是否合法
	 */
	private boolean checkName(String checkName) {
		// A valid name starts with a letter followed by one or more word chars (letters, digits or
		// underscore). A single char therefore never matches.
		Pattern pattern = Pattern.compile("^[a-zA-Z]\\w+$");
		Matcher m = pattern.matcher(checkName);
		return m.matches();
	}

}
