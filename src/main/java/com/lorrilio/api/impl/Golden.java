package com.lorrilio.api.impl;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenNumType;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.inter.IServer;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.Login;
import com.lorrilio.api.common.GoldenErrorParse;
import com.lorrilio.api.constant.GoldenConstant;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * 基类: what every API class shares — the right check before a request, and the builders of a
 * packet's header, body items and tail (see GoldenField for the layout).
 */
public class Golden {

	/**
	 * Requests that change values need GOLDEN_DW.
	 */
	private static final EnumSet<GoldenMsgID> DW_IDS = EnumSet.of(MSG_PUT_SINGLE_VALUE,
			MSG_PUT_ARCHIVED_VALUES, MSG_PUT_SINGLE_COOR_VALUE, MSG_PUT_ARCHIVED_COOR_VALUES,
			MSG_PUT_SINGLE_BLOB_VALUE, MSG_PUT_ARCHIVED_BLOB_VALUES, MSG_PUT_SINGLE_DATETIME_VALUE,
			MSG_PUT_ARCHIVED_DATETIME_VALUES, MSG_PUT_SINGLE_NAMED_TYPE_VALUE,
			MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, MSG_UPDATE_VALUE, MSG_UPDATE_COOR_VALUE,
			MSG_REMOVE_VALUE, MSG_REMOVE_VALUES, MSG_FLUSH_ARCHIVED_VALUES, MSG_COMPUTE_HISTORY);

	/**
	 * Requests that change tables, points and named types need GOLDEN_TA.
	 */
	private static final EnumSet<GoldenMsgID> TA_IDS = EnumSet.of(MSG_APPEND_TABLE,
			MSG_UPDATE_TABLE_NAME, MSG_UPDATE_TABLE_DESC_BY_ID, MSG_UPDATE_TABLE_DESC_BY_NAME,
			MSG_REMOVE_TABLE_BY_ID, MSG_REMOVE_TABLE_BY_NAME, MSG_INSERT_POINT, MSG_INSERT_BASE_POINT,
			MSG_INSERT_NAMED_TYPE_POINT, MSG_UPDATE_POINT_PROP, MSG_REMOVE_POINT_BY_ID,
			MSG_REMOVE_POINT_BY_NAME, MSG_RECOVER_POINT, MSG_PURGE_POINT, MSG_CLEAR_RECYCLER,
			MSG_CREATE_NAMED_TYPE, MSG_MODIFY_NAMED_TYPE, MSG_REMOVE_NAMED_TYPE, MSG_SET_LOAD_MEMORY);

	/**
	 * Requests that manage archive files need GOLDEN_SA.
	 */
	private static final EnumSet<GoldenMsgID> SA_IDS = EnumSet.of(MSG_CREATE_ARCHIVE,
			MSG_CREATE_RANGED_ARCHIVE, MSG_APPEND_ARCHIVE, MSG_REMOVE_ARCHIVE, MSG_SHIFT_ACTIVED,
			MSG_REACTIVE_ARCHIVE, MSG_UPDATE_ARCHIVE, MSG_MERGE_ARCHIVE, MSG_ARRANGE_ARCHIVE,
			MSG_REINDEX_ARCHIVE, MSG_BACKUP_ARCHIVE, MSG_MOVE_ARCHIVE, MSG_CONVERT_INDEX,
			MSG_CANCEL_BIG_JOB);

	/**
	 * Gates a message id on the logged-in user's right, locally and before anything is sent:
	 * false when there is no connection or the right is too low. Every other id needs GOLDEN_RO.
	 */
	public boolean apiPre(IServer conn, GoldenMsgID id, Login login) {
		if (conn == null || login == null || id == null) {
			return false;
		}
		int need = GoldenConstant.GOLDEN_RO;
		if (SA_IDS.contains(id)) {
			need = GoldenConstant.GOLDEN_SA;
		} else if (TA_IDS.contains(id)) {
			need = GoldenConstant.GOLDEN_TA;
		} else if (DW_IDS.contains(id)) {
			need = GoldenConstant.GOLDEN_DW;
		}
		return login.getRight() >= need;
	}

	public GoldenError getRet(List<GoldenField> fields) {
		return GoldenErrorParse.getGoldenError(fields.get(GoldenGlobalEnum.FIELD_RET.getNum()).getIvalue());
	}

	public int getCount(List<GoldenField> fields) {
		return (int) fields.get(GoldenGlobalEnum.FIELD_CNT.getNum()).getIvalue();
	}

	/**
	 * Cuts s to at most max GBK bytes, never in the middle of a character.
	 */
	public String subString(String s, int max) throws UnsupportedEncodingException {
		if (s == null || s.getBytes("GBK").length <= max) {
			return s;
		}
		int end = 0;
		int bytes = 0;
		while (end < s.length()) {
			int n = s.substring(end, end + 1).getBytes("GBK").length;
			if (bytes + n > max) {
				break;
			}
			bytes += n;
			end++;
		}
		return s.substring(0, end);
	}

	/**
	 * Real types travel as a double value, integer, bool and char types as a long state; the
	 * others (coordinates, strings, blobs, named types, datetimes) as neither.
	 */
	public GoldenNumType getNumberType(RtdbType type) {
		if (type == null) {
			return GoldenNumType.OtherNumber;
		}
		switch (type) {
			case RTDB_REAL16:
			case RTDB_REAL32:
			case RTDB_REAL64:
				return GoldenNumType.DoubleNumber;
			case RTDB_BOOL:
			case RTDB_UINT8:
			case RTDB_INT8:
			case RTDB_CHAR:
			case RTDB_UINT16:
			case RTDB_INT16:
			case RTDB_UINT32:
			case RTDB_INT32:
			case RTDB_INT64:
				return GoldenNumType.LongNumber;
			default:
				return GoldenNumType.OtherNumber;
		}
	}

	/**
	 * The header: message id, flag, result code, count, dimension and body length. The encoder
	 * computes the body length again from the body it writes.
	 */
	public List<GoldenField> getMsgHeader2(GoldenMsgID id, int flag, int ret, int count, int dim, int len) {
		List<GoldenField> fields = new ArrayList<GoldenField>();
		fields.add(new GoldenField("head_mark", GoldenConstant.CDR_LONG, GoldenConstant.LITTLE_HEAD_MARK));
		fields.add(new GoldenField("msg_id", GoldenConstant.CDR_LONG, id.getNum()));
		fields.add(new GoldenField("len", GoldenConstant.CDR_LONG, len));
		fields.add(new GoldenField("flag", GoldenConstant.CDR_LONG, flag));
		fields.add(new GoldenField("field_ret", GoldenConstant.CDR_LONG, ret));
		fields.add(new GoldenField("dim", GoldenConstant.CDR_LONG, dim));
		fields.add(new GoldenField("field_cnt", GoldenConstant.CDR_LONG, count));
		fields.add(new GoldenField("header_crc", GoldenConstant.CDR_LONG, 0));
		return fields;
	}

	public List<GoldenField> getMsgHeader(GoldenMsgID id, int flag, int ret, int count, int dim) {
		return getMsgHeader2(id, flag, ret, count, dim, 0);
	}

	/**
	 * Appends a body item: the length of body, then its bytes.
	 */
	public void msgAddBytes(List<GoldenField> fields, byte[] body, String lenName, String dataName) {
		fields.add(new GoldenField(dataName, GoldenConstant.CDR_BYTE, body));
	}

	/**
	 * Appends an int array item; a reply fills the same array in place.
	 */
	public void msgAddIntArray(List<GoldenField> fields, int[] values, String name) {
		fields.add(new GoldenField(name, GoldenConstant.CDR_LONG, values));
	}

	/**
	 * The tail that closes every field list: the CRC of the body.
	 */
	public GoldenField getMsgTail() {
		return new GoldenField("field_crc", GoldenConstant.CDR_LONG, 0);
	}

	/**
	 * A request with no body of its own.
	 */
	public List<GoldenField> msgCommonFields(GoldenMsgID id, int ret) {
		return msgCommonRespFields(id, 0, ret);
	}

	/**
	 * A reply that carries only its result code.
	 */
	public List<GoldenField> msgCommonRespFields(GoldenMsgID id, int flag, int ret) {
		List<GoldenField> fields = getMsgHeader2(id, flag, ret, 0, 1, 0);
		fields.add(getMsgTail());
		return fields;
	}
}
