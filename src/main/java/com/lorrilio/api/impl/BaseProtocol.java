/*
 * Most public methods build their list through one of four private shapes. msgHead makes a request
 * with no body. msgBody makes a request whose protobuf body is already serialized. msgResp makes a
 * reply template with an empty body item. msgInts makes the few layouts whose int items come
 * before anything else. The remaining reply templates call the inherited msgCommonRespFields.
 * Arguments become protobuf messages through the helpers gbk, list, search, searchEx and points,
 * and they are serialized with toByteArray before the header is built, because the header takes
 * the body length. The class declares no instance fields, and callers reach its one object through
 * getInstance.
 */
package com.lorrilio.api.impl;

import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.google.protobuf.ByteString;
import com.lorrilio.api.constant.GoldenConstant;
import com.lorrilio.api.protocol.DatagramBase;
import com.lorrilio.api.protocol.DatagramBaseLoad;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 表和点的报文: the request builders and reply templates of GoldenBaseImpl. A request is the
 * header, its protobuf body (DatagramBase / DatagramBaseLoad) as one item and the tail; a reply
 * template holds one item that the reply's body lands in (read from FIELD_NEXT after receiving).
 * Builders are named as their callers spell them. Strings go out as GBK; points as the packed
 * records of RtdbBasePoint / RtdbScanPoint / RtdbCalcPoint.
 */
public class BaseProtocol extends Golden {

	/**
	 * Created when the class loads; the private constructor stops other classes from making more,
	 * so every caller shares this one object.
	 */
	private static final BaseProtocol instance = new BaseProtocol();

	private BaseProtocol() {
	}

	public static BaseProtocol getInstance() {
		return instance;
	}

	/**
	 * A request: header (count in FIELD_CNT), the body as one item, tail.
	 */
	private List<GoldenField> msgBody(GoldenMsgID id, int count, byte[] body) {
		// The header takes body.length, so callers pass the finished toByteArray() result. The 0
		// and 1 arguments are the same for every request built here.
		List<GoldenField> fields = getMsgHeader2(id, 0, 0, count, 1, body.length);
		// The body goes in under the item names len and buf_data, the same names msgResp uses for
		// its empty item. Both add it directly after the header, so a request and its reply
		// template hold the body in the same slot.
		msgAddBytes(fields, body, "len", "buf_data");
		// The tail must be the last item, so nothing may be appended to the returned list.
		// Builders that need extra items use msgInts instead, which leaves the tail to them.
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * A request with no body: header and tail.
	 */
	private List<GoldenField> msgHead(GoldenMsgID id, int count) {
		// Passes 0 as the body length and adds no body item, so the message is only header and
		// tail. count still reaches the header, which is how msgGetTablesFields and
		// msgGetRecycledPointsFields send theirs.
		List<GoldenField> fields = getMsgHeader2(id, 0, 0, count, 1, 0);
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * A reply template: header, one item for the body, tail.
	 */
	private List<GoldenField> msgResp(GoldenMsgID id, int ret, int count) {
		// ret fills the third header argument, which every request builder sets to 0.
		List<GoldenField> fields = getMsgHeader2(id, 0, ret, count, 1, 0);
		// The empty array gives the template its len/buf_data item at FIELD_NEXT, the one slot the
		// received body is read from.
		msgAddBytes(fields, new byte[0], "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	/**
	 * Header, the int items int1..int{n} (0) at FIELD_NEXT on, for callers that set one of them.
	 */
	private List<GoldenField> msgInts(GoldenMsgID id, int ret, int count, int n) {
		// Unlike the other shapes, this adds no tail: each caller appends its own items and then
		// getMsgTail, so the ints always come before those items.
		List<GoldenField> fields = getMsgHeader2(id, 0, ret, count, 1, 0);
		// Nothing is added between the header and this loop, so int k sits at FIELD_NEXT + k - 1.
		// With n = 4, int4 is at FIELD_NEXT + 3. Callers reach these by index, so changing n or
		// this order shifts every later item.
		for (int i = 1; i <= n; i++) {
			// Each item is a CDR_LONG that starts at 0 and stays 0 unless the caller sets it.
			fields.add(new GoldenField("int" + i, GoldenConstant.CDR_LONG, 0));
		}
		return fields;
	}

	/**
	 * A null string becomes the empty string, so an optional text field goes out as zero bytes
	 * rather than failing. Characters that GBK cannot map are replaced by the charset's default
	 * replacement bytes. The UnsupportedEncodingException arises only when the runtime lacks GBK.
	 */
	private static ByteString gbk(String s) throws UnsupportedEncodingException {
		return ByteString.copyFrom(s == null ? "" : s, "GBK");
	}

	/**
	 * Copies at most count ids and never reads past the array's end. With ids {1,2,3}, count 5
	 * gives [1,2,3] and count 2 gives [1,2]. A count of 0 or less gives an empty list without
	 * touching ids, so a null ids throws only when count is positive. Callers still put their own
	 * count in the header, not the list size.
	 */
	private static List<Integer> list(int count, int[] ids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < count && i < ids.length; i++) {
			list.add(ids[i]);
		}
		return list;
	}

	private static DatagramBase.datagram_search search(String tagmask, String tablemask, String desc, String unit,
			String source, String instrument, GoldenSearchSort mode, int count) throws UnsupportedEncodingException {
		// Every text mask passes through gbk, so a null mask becomes empty bytes. A null mode is
		// sent as 0, which msgSearchPointCountFields relies on when it passes null. The callers
		// write count both here and into the header.
		return DatagramBase.datagram_search.newBuilder().setTagmask(gbk(tagmask)).setTablemask(gbk(tablemask))
				.setDesc(gbk(desc)).setUnit(gbk(unit)).setSource(gbk(source)).setInstrument(gbk(instrument))
				.setMode(mode == null ? 0 : mode.getNum()).setCount(count).build();
	}

	private static DatagramBase.datagram_search_ex searchEx(String tagmask, String tablemask, String desc, String unit,
			String source, String instrument, String timemask, int classOfMask, int timeUnitMask, int otherMaskNum,
			String valuemask, GoldenSearchSort mode, int count) throws UnsupportedEncodingException {
		// Nests the plain search message and adds the time, class, time-unit, other-mask and value
		// masks. The int masks go out unchanged and the two text masks go through gbk.
		return DatagramBase.datagram_search_ex.newBuilder()
				.setSearch(search(tagmask, tablemask, desc, unit, source, instrument, mode, count))
				.setTimemask(gbk(timemask)).setClassofMask(classOfMask).setTimeUnitMask(timeUnitMask)
				.setOtherMaskNum(otherMaskNum).setValuemask(gbk(valuemask)).build();
	}

	/**
	 * The first point of each array as insert/update bodies carry it; scan and calc only when
	 * given. The leading flag of the callers is kept as they pass it.
	 */
	private static ByteString[] points(RtdbBasePoint[] bases, RtdbScanPoint[] scans, RtdbCalcPoint[] calcs)
			throws UnsupportedEncodingException {
		// Each slot starts as ByteString.EMPTY. A null array, an empty array or a null first
		// element therefore sends an empty record for that kind rather than failing.
		ByteString[] out = new ByteString[] { ByteString.EMPTY, ByteString.EMPTY, ByteString.EMPTY };
		// Only index 0 of each array is read. With three base points, no scans and one calc, the
		// result is the first base record, an empty record and the calc record.
		if (bases != null && bases.length > 0 && bases[0] != null) {
			// copyFrom copies the bytes returned by toBytes(), so later changes to that array do
			// not reach the message.
			out[0] = ByteString.copyFrom(bases[0].toBytes());
		}
		if (scans != null && scans.length > 0 && scans[0] != null) {
			out[1] = ByteString.copyFrom(scans[0].toBytes());
		}
		if (calcs != null && calcs.length > 0 && calcs[0] != null) {
			out[2] = ByteString.copyFrom(calcs[0].toBytes());
		}
		return out;
	}

	// ---- 表 ----

	public List<GoldenField> msgAppendTableFields(String name, String desc, int type) throws UnsupportedEncodingException {
		// The header count is 0. The name and description go as GBK and the type as given, all in
		// one datagram_append_table body.
		return msgBody(GoldenMsgID.MSG_APPEND_TABLE, 0, DatagramBase.datagram_append_table.newBuilder().setName(gbk(name))
				.setDesc(gbk(desc)).setType(type).build().toByteArray());
	}

	public List<GoldenField> msgAppendTableRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_APPEND_TABLE, ret, count);
	}

	/**
	 * No body: header and tail only, with count 0.
	 */
	public List<GoldenField> msgTablesCountFields() {
		return msgHead(GoldenMsgID.MSG_TABLES_COUNT, 0);
	}

	public List<GoldenField> msgTablesCountRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_TABLES_COUNT, ret, count);
	}

	/**
	 * The requested count goes only into the header, because this message has no body.
	 */
	public List<GoldenField> msgGetTablesFields(int count) {
		return msgHead(GoldenMsgID.MSG_GET_TABLES, count);
	}

	public List<GoldenField> msgGetTablesRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_GET_TABLES, ret, count);
	}

	/**
	 * The table id is the only body field; the header count stays 0.
	 */
	public List<GoldenField> msgGetTableSizeByIdFields(int id) {
		return msgBody(GoldenMsgID.MSG_GET_TABLE_SIZE_BY_ID, 0, DatagramBase.datagram_get_table_size_by_id.newBuilder()
				.setTabid(id).build().toByteArray());
	}

	public List<GoldenField> msgGetTableSizeByIdRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_GET_TABLE_SIZE_BY_ID, ret, count);
	}

	/**
	 * Same shape as the by-id request, with the GBK-encoded name in place of tabid.
	 */
	public List<GoldenField> msgGetTableSizeByNameFields(String name) throws UnsupportedEncodingException {
		return msgBody(GoldenMsgID.MSG_GET_TABLE_SIZE_BY_NAME, 0, DatagramBase.datagram_get_table_size_by_name.newBuilder()
				.setName(gbk(name)).build().toByteArray());
	}

	/**
	 * The size comes back in FIELD_CNT.
	 */
	public List<GoldenField> msgGetTableSizeByNameRespFields(int ret, int count) {
		// Uses the general reply shape, so the size is read from the header field rather than from
		// the body item.
		return msgResp(GoldenMsgID.MSG_GET_TABLE_SIZE_BY_NAME, ret, count);
	}

	public List<GoldenField> msgGetTablePropByIdFields(int id) {
		// Asks for a table's properties by id; the body holds only tabid and the header count is
		// 0.
		return msgBody(GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_ID, 0, DatagramBase.datagram_get_table_property_by_id
				.newBuilder().setTabid(id).build().toByteArray());
	}

	public List<GoldenField> msgGetTablePropByIdRespFields(int ret, String name, String desc, int type) {
		return msgResp(GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_ID, ret, 0);
	}

	public List<GoldenField> msgGetTablePropByNameFields(String name) throws UnsupportedEncodingException {
		// Asks for a table's properties by name, sent as GBK bytes.
		return msgBody(GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_NAME, 0, DatagramBase.datagram_get_table_property_by_name
				.newBuilder().setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgGetTablePropByNameRespFields(int ret, int id, int type, String desc) {
		return msgResp(GoldenMsgID.MSG_GET_TABLE_PROPERTY_BY_NAME, ret, 0);
	}

	public List<GoldenField> msgRemoveTableByIdFields(int id) {
		return msgBody(GoldenMsgID.MSG_REMOVE_TABLE_BY_ID, 0, DatagramBase.datagram_remove_table_by_id.newBuilder()
				.setTabid(id).build().toByteArray());
	}

	public List<GoldenField> msgRemoveTableByIdRespFields(int ret) {
		// msgCommonRespFields takes the message id, then 0, then ret. The result code is third
		// here but second in msgResp, so switching a template between the two builders means
		// reordering its arguments.
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_TABLE_BY_ID, 0, ret);
	}

	public List<GoldenField> msgRemoveTableByNameFields(String name) throws UnsupportedEncodingException {
		return msgBody(GoldenMsgID.MSG_REMOVE_TABLE_BY_NAME, 0, DatagramBase.datagram_remove_table_by_name.newBuilder()
				.setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgRemoveTableByNameRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_TABLE_BY_NAME, 0, ret);
	}

	public List<GoldenField> msgUpdateTableNameFields(int tabId, String name) throws UnsupportedEncodingException {
		// Both the table id and the new name travel in the body; the name is encoded with gbk, so
		// a null name is sent as empty.
		return msgBody(GoldenMsgID.MSG_UPDATE_TABLE_NAME, 0, DatagramBase.datagram_update_table_name.newBuilder()
				.setTabid(tabId).setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgUpdateTableNameRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_UPDATE_TABLE_NAME, 0, ret);
	}

	public List<GoldenField> msgUpdateTableDescByIdFields(int tabId, String desc) throws UnsupportedEncodingException {
		// Same pattern as the rename request, with the description as the GBK text field.
		return msgBody(GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_ID, 0, DatagramBase.datagram_update_table_desc_by_id
				.newBuilder().setTabid(tabId).setDesc(gbk(desc)).build().toByteArray());
	}

	public List<GoldenField> msgUpdateTableDescByIdRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_ID, 0, ret);
	}

	public List<GoldenField> msgUpdateTableDescByNameFields(String name, String desc) throws UnsupportedEncodingException {
		// Both the table name that selects the table and the new description are GBK text in the
		// body.
		return msgBody(GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_NAME, 0, DatagramBase.datagram_update_table_desc_by_name
				.newBuilder().setName(gbk(name)).setDesc(gbk(desc)).build().toByteArray());
	}

	public List<GoldenField> msgUpdateTableDescByNameRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_UPDATE_TABLE_DESC_BY_NAME, 0, ret);
	}

	// ---- 点 ----

	public List<GoldenField> msgInsertPointFields(boolean single, RtdbBasePoint[] bases, RtdbScanPoint[] scans,
			RtdbCalcPoint[] calcs) throws UnsupportedEncodingException {
		ByteString[] p = points(bases, scans, calcs);
		// Only the first element of each array reaches the body (see points), and the header count
		// is fixed at 1 whatever the array lengths are.
		return msgBody(GoldenMsgID.MSG_INSERT_POINT, 1, DatagramBase.datagram_insert_point.newBuilder().setBase(p[0])
				.setScan(p[1]).setCalc(p[2]).build().toByteArray());
	}

	public List<GoldenField> msgInsetPointRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_INSERT_POINT, ret, count);
	}

	public List<GoldenField> msgInsertBasePointFields(String tag, RtdbType type, int tableId, boolean useMs)
			throws UnsupportedEncodingException {
		// type.getNum() is called without a null check, so a null type throws
		// NullPointerException. useMs becomes 1 or 0, and the header count is 1.
		return msgBody(GoldenMsgID.MSG_INSERT_BASE_POINT, 1, DatagramBase.datagram_insert_base_point.newBuilder()
				.setTag(gbk(tag)).setType(type.getNum()).setTable(tableId).setUseMs(useMs ? 1 : 0).build().toByteArray());
	}

	public List<GoldenField> msgInsertBasePointRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_INSERT_BASE_POINT, ret, count);
	}

	public List<GoldenField> msgUpdatePointPropFields(boolean single, RtdbBasePoint[] bases, RtdbScanPoint[] scans,
			RtdbCalcPoint[] calcs) throws UnsupportedEncodingException {
		ByteString[] p = points(bases, scans, calcs);
		// Same body layout as msgInsertPointFields, with base, scan and calc slots, so an update
		// also sends only the first of each array.
		return msgBody(GoldenMsgID.MSG_UPDATE_POINT_PROP, 1, DatagramBase.datagram_update_point_property.newBuilder()
				.setBase(p[0]).setScan(p[1]).setCalc(p[2]).build().toByteArray());
	}

	public List<GoldenField> msgUpdatePointPropRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_UPDATE_POINT_PROP, 0, ret);
	}

	public List<GoldenField> msgRemovePointByIdFields(int id) {
		// Header count 1, with the single id as the whole body.
		return msgBody(GoldenMsgID.MSG_REMOVE_POINT_BY_ID, 1, DatagramBase.datagram_remove_point_by_id.newBuilder()
				.setId(id).build().toByteArray());
	}

	public List<GoldenField> msgRemovePointByIdRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_POINT_BY_ID, 0, ret);
	}

	public List<GoldenField> msgRemovePointByNameFields(String tableDotTag) throws UnsupportedEncodingException {
		// Takes one table-dot-tag string as GBK bytes; a null string becomes empty.
		return msgBody(GoldenMsgID.MSG_REMOVE_POINT_BY_NAME, 1, DatagramBase.datagram_remove_point_by_name.newBuilder()
				.setTableDotTag(gbk(tableDotTag)).build().toByteArray());
	}

	public List<GoldenField> msgRemovePointByNameRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_POINT_BY_NAME, 0, ret);
	}

	/**
	 * int1 = count; the caller sets the scan/calc class flag in int4 (index 11). The ids follow
	 * as the body.
	 */
	public List<GoldenField> msgGetPointsPropField(int count, int[] ids) {
		// Four ints are built so that int4 exists for the caller to set. For example, count 3 with
		// ids {7,8,9,10} gives int1 = 3 and a body of ids 7, 8 and 9.
		List<GoldenField> fields = msgInts(GoldenMsgID.MSG_GET_POINTS_PROP, 0, count, 4);
		// FIELD_NEXT is the index of int1 because msgInts adds the ints straight after the header.
		fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum()).setIvalue(count);
		// The body item follows the four ints instead of sitting at FIELD_NEXT as in msgBody. The
		// header was built by msgInts with body length 0.
		msgAddBytes(fields, DatagramBase.datagram_get_points_property.newBuilder().addAllIds(list(count, ids)).build()
				.toByteArray(), "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	public List<GoldenField> msgGetPointsPropRespField(boolean single, int ret, int count, int flag,
			RtdbBasePoint[] bases, RtdbScanPoint[] scans, RtdbCalcPoint[] calcs, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_POINTS_PROP, ret, count);
	}

	public List<GoldenField> msgFindPointsFields(int count, String[] tableDotTags) throws UnsupportedEncodingException {
		DatagramBase.datagram_find_points.Builder builder = DatagramBase.datagram_find_points.newBuilder();
		// Encodes the first min(count, length) names with gbk, so a null entry becomes empty
		// bytes. A null array throws once count is positive.
		for (int i = 0; i < count && i < tableDotTags.length; i++) {
			builder.addTableDotTags(gbk(tableDotTags[i]));
		}
		return msgBody(GoldenMsgID.MSG_FIND_POINTS, count, builder.build().toByteArray());
	}

	/**
	 * The number of points found comes back in FIELD_CNT.
	 */
	public List<GoldenField> msgFindPointsRespFields(int ret, int count, int flag) {
		return msgResp(GoldenMsgID.MSG_FIND_POINTS, ret, count);
	}

	public List<GoldenField> msgSortPointsFields(int count, int[] ids, GoldenTagFieldIndex index, int flag) {
		// index.getNum() is called without a null check. flag goes into the body unchanged, next
		// to the truncated id list.
		return msgBody(GoldenMsgID.MSG_SORT_POINTS, count, DatagramBase.datagram_sort_points.newBuilder()
				.addAllIds(list(count, ids)).setIndex(index.getNum()).setFlag(flag).build().toByteArray());
	}

	public List<GoldenField> msgSortPointsRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_SORT_POINTS, ret, count);
	}

	// ---- 搜索 ----

	public List<GoldenField> msgSearchFields(String tagmask, String tablemask, String desc, String unit, String source,
			String instrument, GoldenSearchSort mode, int count) throws UnsupportedEncodingException {
		// count is sent twice, in the header and inside the search body.
		return msgBody(GoldenMsgID.MSG_SEARCH, count, search(tagmask, tablemask, desc, unit, source, instrument, mode,
				count).toByteArray());
	}

	public List<GoldenField> msgSearchRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_SEARCH, ret, count);
	}

	public List<GoldenField> msgSearchInBatchesFields(int start, String tagmask, String tablemask, String desc,
			String unit, String source, String instrument, GoldenSearchSort mode, int count)
			throws UnsupportedEncodingException {
		// start is the only field beyond the plain search; the filter itself is built exactly as
		// in msgSearchFields.
		return msgBody(GoldenMsgID.MSG_SEARCH_IN_BATCHES, count, DatagramBase.datagram_search_in_batches.newBuilder()
				.setStart(start).setSearch(search(tagmask, tablemask, desc, unit, source, instrument, mode, count))
				.build().toByteArray());
	}

	public List<GoldenField> msgSearchInBatchesRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_SEARCH_IN_BATCHES, ret, count);
	}

	public List<GoldenField> msgSearchExFields(String tagmask, String tablemask, String desc, String unit,
			String source, String instrument, String timemask, int classOfMask, int timeUnitMask, int otherMaskNum,
			String valuemask, GoldenSearchSort mode, int count) throws UnsupportedEncodingException {
		// Uses the extended filter from searchEx; as in msgSearchFields, count appears in both the
		// header and the body.
		return msgBody(GoldenMsgID.MSG_SEARCH_EX, count, searchEx(tagmask, tablemask, desc, unit, source, instrument,
				timemask, classOfMask, timeUnitMask, otherMaskNum, valuemask, mode, count).toByteArray());
	}

	public List<GoldenField> msgSearchExRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_SEARCH_EX, ret, count);
	}

	public List<GoldenField> msgSearchPointCountFields(String tagmask, String tablemask, String desc, String unit,
			String source, String instrument, String timemask, int classOfMask, int timeUnitMask, int otherMaskNum,
			String valuemask) throws UnsupportedEncodingException {
		// The filter is a full searchEx with mode null and count 0, which search sends as mode 0
		// and count 0. The header count is 0 as well.
		return msgBody(GoldenMsgID.MSG_SEARCH_POINTS_COUNT, 0, DatagramBase.datagram_search_point_count.newBuilder()
				.setFilter(searchEx(tagmask, tablemask, desc, unit, source, instrument, timemask, classOfMask,
						timeUnitMask, otherMaskNum, valuemask, null, 0)).build().toByteArray());
	}

	public List<GoldenField> msgSearchPointCountRespFields() {
		// Both ret and count are 0 in this template; the received body item carries the reply.
		return msgResp(GoldenMsgID.MSG_SEARCH_POINTS_COUNT, 0, 0);
	}

	// ---- 回收站 ----

	public List<GoldenField> msgRecoverPointFields(int tableId, int pointId) {
		// Both the table id and the point id go into the body, with header count 1.
		return msgBody(GoldenMsgID.MSG_RECOVER_POINT, 1, DatagramBase.datagram_recover_point.newBuilder()
				.setTabid(tableId).setId(pointId).build().toByteArray());
	}

	public List<GoldenField> msgRecoverPointRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_RECOVER_POINT, 0, ret);
	}

	public List<GoldenField> msgPurgePointFields(int id) {
		// Carries only the point id, with no table id, unlike msgRecoverPointFields.
		return msgBody(GoldenMsgID.MSG_PURGE_POINT, 1, DatagramBase.datagram_purge_point.newBuilder().setId(id).build()
				.toByteArray());
	}

	public List<GoldenField> msgPurgePointRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_PURGE_POINT, 0, ret);
	}

	public List<GoldenField> msgGetRecycledPointsCountFields() {
		// No body: the request is only the message id in a header with count 0.
		return msgHead(GoldenMsgID.MSG_GET_RECYCLED_POINTS_COUNT, 0);
	}

	public List<GoldenField> msgGetRecycledPointsCountRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_GET_RECYCLED_POINTS_COUNT, ret, count);
	}

	public List<GoldenField> msgGetRecycledPointsFields(int count) {
		// count travels in the header; there is no body.
		return msgHead(GoldenMsgID.MSG_GET_RECYCLED_POINTS, count);
	}

	public List<GoldenField> msgGetRecycledPointsRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_GET_RECYCLED_POINTS, ret, count);
	}

	public List<GoldenField> msgSearchRecycledFields(String tagmask, String tablemask, String desc, String unit,
			String source, String instrument, GoldenSearchSort mode, int count) throws UnsupportedEncodingException {
		// Same search message as msgSearchFields, wrapped in datagram_search_recycled_points.
		return msgBody(GoldenMsgID.MSG_SEARCH_RECYCLED, count, DatagramBase.datagram_search_recycled_points.newBuilder()
				.setSearch(search(tagmask, tablemask, desc, unit, source, instrument, mode, count)).build().toByteArray());
	}

	public List<GoldenField> msgSearchRecycledRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_SEARCH_RECYCLED, ret, count);
	}

	public List<GoldenField> msgSearchRecycledInBatchesFields(int start, String tagmask, String tablemask, String desc,
			String unit, String source, String instrument, GoldenSearchSort mode, int count)
			throws UnsupportedEncodingException {
		// start plus the nested search, as in msgSearchInBatchesFields, but with the recycled
		// message type.
		return msgBody(GoldenMsgID.MSG_SEARCH_RECYCLED_IN_BATCHES, count, DatagramBase.datagram_search_recycled_in_batches
				.newBuilder().setStart(start).setSearch(search(tagmask, tablemask, desc, unit, source, instrument, mode,
						count)).build().toByteArray());
	}

	public List<GoldenField> msgSearchRecycledInBatchesRespFields(int ret, int count, int[] ids) {
		return msgResp(GoldenMsgID.MSG_SEARCH_RECYCLED_IN_BATCHES, ret, count);
	}

	public List<GoldenField> msgGetRecycledPointPropFields(int id) {
		// The id is the only body field, with header count 1.
		return msgBody(GoldenMsgID.MSG_GET_RECYCLED_POINT_PROP, 1, DatagramBase.datagram_get_recycled_point_property
				.newBuilder().setId(id).build().toByteArray());
	}

	/**
	 * int1..int4 (int4, index 11, the scan/calc class flag), then the point records, which the
	 * reply fills into the caller's base, scan and calc in place (null: not asked for).
	 */
	public List<GoldenField> msgGetRecycledPointPropRespFields(boolean single, int ret, RtdbBasePoint base,
			RtdbScanPoint scan, RtdbCalcPoint calc) {
		// Header count is 1 and four ints come first, so the base item lands at FIELD_NEXT + 4.
		List<GoldenField> fields = msgInts(GoldenMsgID.MSG_GET_RECYCLED_POINT_PROP, ret, 1, 4);
		// Each item carries its own CDR type code, so the order base, scan, calc and the type
		// codes must stay paired.
		fields.add(new GoldenField("base", GoldenConstant.CDR_BASE_POINT_G, base));
		fields.add(new GoldenField("scan", GoldenConstant.CDR_SCAN_POINT, scan));
		fields.add(new GoldenField("calc", GoldenConstant.CDR_CALC_POINT, calc));
		fields.add(getMsgTail());
		return fields;
	}

	public List<GoldenField> msgClearRecyclerFields() {
		// Header and tail only; the request names no point.
		return msgHead(GoldenMsgID.MSG_CLEAR_RECYCLER, 0);
	}

	public List<GoldenField> msgClearRecyclerRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_CLEAR_RECYCLER, 0, ret);
	}

	// ---- 订阅 ----

	public List<GoldenField> msgSubscribeTagsFields() {
		// Header and tail only: the request carries no tag list of its own.
		return msgHead(GoldenMsgID.MSG_SUBSCRIBE_TAGS, 0);
	}

	public List<GoldenField> msgSubscribeTagsRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_SUBSCRIBE_TAGS, 0, ret);
	}

	public List<GoldenField> msgCancelSubscribeTagsFields() {
		return msgHead(GoldenMsgID.MSG_CANCEL_SUBSCRIBE_TAGS, 0);
	}

	// ---- 命名类型 ----

	public List<GoldenField> msgGetNamedTypesCountFields() {
		// Header and tail only; the reply template below receives the answer in its body item.
		return msgHead(GoldenMsgID.MSG_GET_NAMED_TYPES_COUNT, 0);
	}

	public List<GoldenField> msgGetNamedTypesCountRespFields() {
		return msgResp(GoldenMsgID.MSG_GET_NAMED_TYPES_COUNT, 0, 0);
	}

	public List<GoldenField> msginsertNamedTypePointFields(boolean single, RtdbBasePoint[] bases, RtdbScanPoint[] scans,
			String name) throws UnsupportedEncodingException {
		// calcs is passed as null, so p[2] is always empty. Only base, scan and the GBK name go
		// into the body.
		ByteString[] p = points(bases, scans, null);
		return msgBody(GoldenMsgID.MSG_INSERT_NAMED_TYPE_POINT, 1, DatagramBase.datagram_insert_named_type_point
				.newBuilder().setBase(p[0]).setScan(p[1]).setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msginsertNamedTypePointRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_INSERT_NAMED_TYPE_POINT, ret, count);
	}

	public List<GoldenField> msggetAllNamedTypesFields(int count) {
		// count goes only into the header; there is no body.
		return msgHead(GoldenMsgID.MSG_GET_ALL_NAMED_TYPES, count);
	}

	public List<GoldenField> msggetAllNamedTypesRespFields(int ret, int[] fieldsCounts, String[] names, int count) {
		return msgResp(GoldenMsgID.MSG_GET_ALL_NAMED_TYPES, ret, count);
	}

	public List<GoldenField> msgGetNamedTypeFields(int count, String name) throws UnsupportedEncodingException {
		// count goes into the header; the body holds only the GBK type name.
		return msgBody(GoldenMsgID.MSG_GET_NAMED_TYPE, count, DatagramBase.datagram_get_named_type.newBuilder()
				.setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgGetNamedTypeRespFields(int count, String desc, NamedDataTypeField[] fields) {
		return msgResp(GoldenMsgID.MSG_GET_NAMED_TYPE, 0, count);
	}

	public List<GoldenField> msgRemoveNamedTypeFields(String name) throws UnsupportedEncodingException {
		// The type name in GBK is the whole body, with header count 1.
		return msgBody(GoldenMsgID.MSG_REMOVE_NAMED_TYPE, 1, DatagramBase.datagram_remove_named_type.newBuilder()
				.setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgRemoveNamedTypeRespFields() {
		// Both the second and the third argument of msgCommonRespFields are 0, so this template's
		// result code is 0.
		return msgCommonRespFields(GoldenMsgID.MSG_REMOVE_NAMED_TYPE, 0, 0);
	}

	public List<GoldenField> msgGetNamedTypeNamesPropertyFields(int[] ids) {
		// Both the header count and the list length are ids.length, so every id is sent. A null
		// ids throws NullPointerException at ids.length.
		return msgBody(GoldenMsgID.MSG_GET_NAMED_TYPE_NAMES_PROP, ids.length, DatagramBase
				.datagram_get_named_type_names_property.newBuilder().addAllIds(list(ids.length, ids)).build()
				.toByteArray());
	}

	public List<GoldenField> msgGetNamedTypeNamesPropertyRespFields(int count) {
		return msgResp(GoldenMsgID.MSG_GET_NAMED_TYPE_NAMES_PROP, 0, count);
	}

	public List<GoldenField> msgGetRecycledNamedTypeNamesPropertyFields(int[] ids) {
		// Same shape as the live-type request, with ids.length as the count, but using the
		// recycled message type.
		return msgBody(GoldenMsgID.MSG_GET_RECYCLED_NAMED_TYPE_NAMES_PROP, ids.length, DatagramBase
				.datagram_get_recycled_named_type_names_property.newBuilder().addAllIds(list(ids.length, ids)).build()
				.toByteArray());
	}

	public List<GoldenField> msgGetRecycledNamedTypeNamesPropertyRespFields(int count) {
		return msgResp(GoldenMsgID.MSG_GET_RECYCLED_NAMED_TYPE_NAMES_PROP, 0, count);
	}

	public List<GoldenField> msgGetNamedTypePointsCountFields(String name) throws UnsupportedEncodingException {
		// Header count 0; the body is only the GBK type name.
		return msgBody(GoldenMsgID.MSG_GET_NAMED_TYPES_POINTS_COUNT, 0, DatagramBase.datagram_get_named_type_points_count
				.newBuilder().setName(gbk(name)).build().toByteArray());
	}

	public List<GoldenField> msgGetNamedTypePointsCountRespFields() {
		return msgResp(GoldenMsgID.MSG_GET_NAMED_TYPES_POINTS_COUNT, 0, 0);
	}

	public List<GoldenField> msgGetBaseTypePointsCountFields(short type) {
		// type is a short passed straight into the body, with header count 0.
		return msgBody(GoldenMsgID.MSG_GET_BASE_TYPE_POINTS_COUNT, 0, DatagramBase.datagram_get_base_type_points_count
				.newBuilder().setType(type).build().toByteArray());
	}

	public List<GoldenField> msgGetBaseTypePointsCountRespFields() {
		return msgResp(GoldenMsgID.MSG_GET_BASE_TYPE_POINTS_COUNT, 0, 0);
	}

	/**
	 * int1 (index 8) = the ModifyNamedTypeEntity flag, int2 = count, int3..int9 0; then the GBK
	 * items name (17), modify name (18), modify desc (19), field names (20) and field descs (21),
	 * which the caller empties when not flagged.
	 */
	public List<GoldenField> msgModifyNamedTypeFields(String name, String modifyName, String modifyDesc,
			String mfNames, String mfDescs, int count) throws UnsupportedEncodingException {
		// The nine ints are added before the text loop, so the text items begin right after int9.
		List<GoldenField> fields = msgInts(GoldenMsgID.MSG_MODIFY_NAMED_TYPE, 0, count, 9);
		// A literal index: it is int2 only while int1 sits at index 8.
		fields.get(9).setIvalue(count);
		// items and names are paired by position, so items[i] goes out under names[i]. Reordering
		// one array without the other sends a value under the wrong item name.
		String[] items = { name, modifyName, modifyDesc, mfNames, mfDescs };
		String[] names = { "name", "modify_name", "modify_desc", "modify_field_names", "modify_field_descs" };
		for (int i = 0; i < items.length; i++) {
			// Unlike gbk, this yields a raw byte[] for a CDR_CHAR item rather than a ByteString; a
			// null value still becomes empty.
			fields.add(new GoldenField(names[i], GoldenConstant.CDR_CHAR, (items[i] == null ? "" : items[i]).getBytes("GBK")));
		}
		fields.add(getMsgTail());
		return fields;
	}

	public List<GoldenField> msgModifyNamedTypeRespFields(int ret) {
		return msgCommonRespFields(GoldenMsgID.MSG_MODIFY_NAMED_TYPE, 0, ret);
	}

	public List<GoldenField> msgCreateNamedTypeFields(String name, String desc, int count, NamedDataTypeField[] fds)
			throws UnsupportedEncodingException {
		DatagramBase.datagram_create_named_type.Builder builder = DatagramBase.datagram_create_named_type.newBuilder()
				.setName(gbk(name)).setDesc(gbk(desc));
		// Each NamedDataTypeField is serialized with toBytes into one repeated entry, for the
		// first min(count, fds.length) fields. The header count stays count even when fds is
		// shorter.
		for (int i = 0; i < count && i < fds.length; i++) {
			builder.addFields(ByteString.copyFrom(fds[i].toBytes()));
		}
		return msgBody(GoldenMsgID.MSG_CREATE_NAMED_TYPE, count, builder.build().toByteArray());
	}

	public List<GoldenField> msgCreateNamedTypeRespFields(int ret, int count) {
		return msgResp(GoldenMsgID.MSG_CREATE_NAMED_TYPE, ret, count);
	}

	// ---- 内存加载 ----

	public List<GoldenField> msgQueryLoadMemoryFields() {
		// Header and tail only, with count 0.
		return msgHead(GoldenMsgID.MSG_QUERY_LOAD_MEMORY, 0);
	}

	public List<GoldenField> msgQueryLoadMemoryRespFields() {
		return msgResp(GoldenMsgID.MSG_QUERY_LOAD_MEMORY, 0, 0);
	}

	public List<GoldenField> msgSetLoadMemoryFields(int flag) {
		// flag is the only body field, with header count 0.
		return msgBody(GoldenMsgID.MSG_SET_LOAD_MEMORY, 0, DatagramBase.datagram_set_load_memory.newBuilder()
				.setFlag(flag).build().toByteArray());
	}

	public List<GoldenField> msgSetLoadMemoryRespFields(int flag) {
		return msgResp(GoldenMsgID.MSG_SET_LOAD_MEMORY, 0, 0);
	}

	public List<GoldenField> msgQueryNeedMemorySizeFields(int flag) {
		// Same body shape as msgSetLoadMemoryFields, with the flag as the only body field but a
		// different message id.
		return msgBody(GoldenMsgID.MSG_QUERY_NEED_MEMORY_SIZE, 0, DatagramBase.datagram_query_need_memory_size
				.newBuilder().setFlag(flag).build().toByteArray());
	}

	public List<GoldenField> msgQueryNeedMemorySizeRespFields(int ret) {
		// ret goes into the header and count is 0; the body item receives the reply.
		return msgResp(GoldenMsgID.MSG_QUERY_NEED_MEMORY_SIZE, ret, 0);
	}

	// ---- 标签点属性: one value per requested id (DatagramBaseLoad) ----

	public List<GoldenField> msgGetUserReal1sPropFields(int count, int[] ids) {
		// Property requests in this group share one pattern: the header count is the caller's
		// count, and the body is a DatagramBaseLoad message holding the first min(count,
		// ids.length) ids. For example, count 2 with ids {4,5,6} sends ids 4 and 5 with header
		// count 2.
		return msgBody(GoldenMsgID.MSG_GET_USERREAL1S_PROP, count, DatagramBaseLoad.datagram_get_userreal1s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetUserReal1sPropRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		// Templates in this group put ret and count into the header; the body item stays empty
		// until a reply is received.
		return msgResp(GoldenMsgID.MSG_GET_USERREAL1S_PROP, ret, count);
	}

	public List<GoldenField> msgGetUserReal2sPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_USERREAL2S_PROP, count, DatagramBaseLoad.datagram_get_userreal2s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetUserReal2sPropRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_USERREAL2S_PROP, ret, count);
	}

	public List<GoldenField> msgGetUserInt1sPropFields(int count, int[] ids) {
		// Same pattern as msgGetUserReal1sPropFields; only the message id and the DatagramBaseLoad
		// type differ.
		return msgBody(GoldenMsgID.MSG_GET_USERINT1S_PROP, count, DatagramBaseLoad.datagram_get_userint1s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetUserInt1sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_USERINT1S_PROP, ret, count);
	}

	public List<GoldenField> msgGetUserInt2sFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_USERINT2S_PROP, count, DatagramBaseLoad.datagram_get_userint2s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetUserInt2sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_USERINT2S_PROP, ret, count);
	}

	public List<GoldenField> msgGetPeriodsPropFields(int count, int[] ids) {
		// The ids are truncated by list as in every request of this group, so a count above
		// ids.length sends fewer ids than the header count states.
		return msgBody(GoldenMsgID.MSG_GET_PERIODS_PROP, count, DatagramBaseLoad.datagram_get_periods_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetPeriodsPropRespFields(int[] values, int[] errors) {
		// Passes 0 for both ret and count, where its neighbours pass their own ret and count.
		return msgResp(GoldenMsgID.MSG_GET_PERIODS_PROP, 0, 0);
	}

	public List<GoldenField> msgGetTimecopysPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_TIMECOPYS_PROP, count, DatagramBaseLoad.datagram_get_timecopys_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetTimecopysPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_TIMECOPYS_PROP, ret, count);
	}

	public List<GoldenField> msgGetLocation1sPropFields(int count, int[] ids) {
		// One of five location requests built the same way; only the message id and the body type
		// tell them apart.
		return msgBody(GoldenMsgID.MSG_GET_LOCATION1S_PROP, count, DatagramBaseLoad.datagram_get_location1s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLocation1sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOCATION1S_PROP, ret, count);
	}

	public List<GoldenField> msgGetLocation2sPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_LOCATION2S_PROP, count, DatagramBaseLoad.datagram_get_location2s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLocation2sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOCATION2S_PROP, ret, count);
	}

	public List<GoldenField> msgGetLocation3sPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_LOCATION3S_PROP, count, DatagramBaseLoad.datagram_get_location3s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLocation3sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOCATION3S_PROP, ret, count);
	}

	public List<GoldenField> msgGetLocation4sPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_LOCATION4S_PROP, count, DatagramBaseLoad.datagram_get_location4s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLocation4sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOCATION4S_PROP, ret, count);
	}

	public List<GoldenField> msgGetLocation5sPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_LOCATION5S_PROP, count, DatagramBaseLoad.datagram_get_location5s_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLocation5sPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOCATION5S_PROP, ret, count);
	}

	public List<GoldenField> msgGetExcdevpercentsFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the excdevpercents message type.
		return msgBody(GoldenMsgID.MSG_GET_EXCDEVPERCENTS_PROP, count, DatagramBaseLoad.datagram_get_excdevpercents_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetExcdevpercentsRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_EXCDEVPERCENTS_PROP, ret, count);
	}

	public List<GoldenField> msgGetEquationsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_EQUATIONS_PROP, count, DatagramBaseLoad.datagram_get_equations_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetEquationsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_EQUATIONS_PROP, ret, count);
	}

	public List<GoldenField> msgGetTriggersPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the triggers message type.
		return msgBody(GoldenMsgID.MSG_GET_TRIGGERS_PROP, count, DatagramBaseLoad.datagram_get_triggers_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetTriggersPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_TRIGGERS_PROP, ret, count);
	}

	public List<GoldenField> msgGetScansPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_SCANS_PROP, count, DatagramBaseLoad.datagram_get_scans_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetScansPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_SCANS_PROP, ret, count);
	}

	public List<GoldenField> msgGetInstrumentsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the instruments message type.
		return msgBody(GoldenMsgID.MSG_GET_INSTRUMENTS_PROP, count, DatagramBaseLoad.datagram_get_instruments_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetInstrumentsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_INSTRUMENTS_PROP, ret, count);
	}

	public List<GoldenField> msgGetCompdevPercentsFields(int count, int[] ids) {
		// Same id-list body as the rest of the group; its reply template is the one member of the
		// group built with msgInts.
		return msgBody(GoldenMsgID.MSG_GET_COMPDEVPERCENTS_PROP, count, DatagramBaseLoad.datagram_get_compdevpercents_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	/**
	 * int1, then the values and the errors as typed items the reply fills in place.
	 */
	public List<GoldenField> msgGetCompdevPercentsPropRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		// Unlike the other templates in this group, this one uses msgInts with one int followed by
		// typed items: the caller's float values and int errors.
		List<GoldenField> fields = msgInts(GoldenMsgID.MSG_GET_COMPDEVPERCENTS_PROP, ret, count, 1);
		fields.add(new GoldenField("compdevpercents", GoldenConstant.CDR_FLOAT, values));
		// The errors array is a CDR_LONG item placed after the values, and the tail comes after
		// it.
		fields.add(new GoldenField("errors", GoldenConstant.CDR_LONG, errors));
		fields.add(getMsgTail());
		return fields;
	}

	public List<GoldenField> msgGetSourcesPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the sources message type.
		return msgBody(GoldenMsgID.MSG_GET_SOURCES_PROP, count, DatagramBaseLoad.datagram_get_sources_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetSourcesPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_SOURCES_PROP, ret, count);
	}

	public List<GoldenField> msgGetTypicalsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_TYPICALS_PROP, count, DatagramBaseLoad.datagram_get_typicals_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetTypicalsPropRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_TYPICALS_PROP, ret, count);
	}

	public List<GoldenField> msgGetChangeDatesPropFields(int count, int[] ids) {
		// Same id-list body, using the changedates message type; a null ids throws only when count
		// is positive.
		return msgBody(GoldenMsgID.MSG_GET_CHANGEDATES_PROP, count, DatagramBaseLoad.datagram_get_changedates_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetChangeDatesPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_CHANGEDATES_PROP, ret, count);
	}

	public List<GoldenField> msgGetCreatedatesPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_CREATEDATES_PROP, count, DatagramBaseLoad.datagram_get_createdates_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetCreateDatesPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_CREATEDATES_PROP, ret, count);
	}

	public List<GoldenField> msgGetDigitsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the digits message type.
		return msgBody(GoldenMsgID.MSG_GET_DIGITS_PROP, count, DatagramBaseLoad.datagram_get_digits_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetDigitsPropRespFields(int ret, int count, int flag, short[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_DIGITS_PROP, ret, count);
	}

	public List<GoldenField> msgGetTableDotTagsPropFields(int count, int[] ids) {
		// The body type is datagram_get_dot_tags_prpperty, while the message id is
		// MSG_GET_TABLE_DOT_TAGS_PROP.
		return msgBody(GoldenMsgID.MSG_GET_TABLE_DOT_TAGS_PROP, count, DatagramBaseLoad.datagram_get_dot_tags_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetTableDotTagsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_TABLE_DOT_TAGS_PROP, ret, count);
	}

	public List<GoldenField> msgGetDescsPropFields(int count, int[] ids) {
		// Same id-list body, using the descs message type; header count is the caller's count.
		return msgBody(GoldenMsgID.MSG_GET_DESCS_PROP, count, DatagramBaseLoad.datagram_get_descs_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetDescsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_DESCS_PROP, ret, count);
	}

	public List<GoldenField> msgGetUnitsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_UNITS_PROP, count, DatagramBaseLoad.datagram_get_units_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetUnitsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_UNITS_PROP, ret, count);
	}

	public List<GoldenField> msgGetChangersPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the changers message type.
		return msgBody(GoldenMsgID.MSG_GET_CHANGERS_PROP, count, DatagramBaseLoad.datagram_get_changers_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetChangersPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_CHANGERS_PROP, ret, count);
	}

	public List<GoldenField> msgGetCreatorsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_CREATORS_PROP, count, DatagramBaseLoad.datagram_get_creators_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetCreatorsPropRespFields(int ret, int count, int flag, short[] lens, String[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_CREATORS_PROP, ret, count);
	}

	public List<GoldenField> msgGetExcminsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the excmins message type.
		return msgBody(GoldenMsgID.MSG_GET_EXCMINS_PROP, count, DatagramBaseLoad.datagram_get_excmins_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetExcminsPropRespFields(int ret, int count, int flag, int[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_EXCMINS_PROP, ret, count);
	}

	public List<GoldenField> msgGetClassofsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_CLASSOFS_PROP, count, DatagramBaseLoad.datagram_get_classofs_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetClassofsPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_CLASSOFS_PROP, ret, count);
	}

	public List<GoldenField> msgGetTablesPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the tables message type.
		return msgBody(GoldenMsgID.MSG_GET_TABLES_PROP, count, DatagramBaseLoad.datagram_get_tables_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetTablesPropRespFields(int ret, int count, int flag, short[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_TABLES_PROP, ret, count);
	}

	public List<GoldenField> msgGetSummarysPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_SUMMARYS_PROP, count, DatagramBaseLoad.datagram_get_summarys_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetSummaysPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_SUMMARYS_PROP, ret, count);
	}

	public List<GoldenField> msgGetMirrorsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the mirrors message type.
		return msgBody(GoldenMsgID.MSG_GET_MIRRORS_PROP, count, DatagramBaseLoad.datagram_get_mirrors_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetMirrorsPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_MIRRORS_PROP, ret, count);
	}

	public List<GoldenField> msgGetStepsPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_STEPS_PROP, count, DatagramBaseLoad.datagram_get_steps_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetStepsPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_STEPS_PROP, ret, count);
	}

	public List<GoldenField> msgGetShutDownsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the shutdowns message type.
		return msgBody(GoldenMsgID.MSG_GET_SHUTDOWNS_PROP, count, DatagramBaseLoad.datagram_get_shutdowns_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetShutDownsPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_SHUTDOWNS_PROP, ret, count);
	}

	public List<GoldenField> msgGetArchivesPropFields(int count, int[] ids) {
		return msgBody(GoldenMsgID.MSG_GET_ARCHIVES_PROP, count, DatagramBaseLoad.datagram_get_archives_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetArchivesPropRespFields(int ret, int count, int flag, byte[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_ARCHIVES_PROP, ret, count);
	}

	public List<GoldenField> msgGetLowLimitsPropFields(int count, int[] ids) {
		// Same id-list body as the rest of the group, using the lowlimits message type.
		return msgBody(GoldenMsgID.MSG_GET_LOWLIMITS_PROP, count, DatagramBaseLoad.datagram_get_lowlimits_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetLowLimitsPropRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		return msgResp(GoldenMsgID.MSG_GET_LOWLIMITS_PROP, ret, count);
	}

	public List<GoldenField> msgGetHighlimitsPropLimits(int count, int[] ids) {
		// Same id-list body, using the highlimits message type and MSG_GET_HIGHLIMITS_PROP, which
		// the template below shares.
		return msgBody(GoldenMsgID.MSG_GET_HIGHLIMITS_PROP, count, DatagramBaseLoad.datagram_get_highlimits_prpperty.newBuilder()
				.addAllIds(list(count, ids)).build().toByteArray());
	}

	public List<GoldenField> msgGetHighLimitsRespFields(int ret, int count, int flag, float[] values, int[] errors) {
		// ret and count go into the header like the other templates in this group; the body item
		// receives the reply.
		return msgResp(GoldenMsgID.MSG_GET_HIGHLIMITS_PROP, ret, count);
	}
}
