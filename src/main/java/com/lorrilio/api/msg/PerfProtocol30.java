/*
 * Builds the request and reply field lists for performance counter messages through one stateless
 * shared instance. A request builder encodes a protobuf body, puts its length into the header,
 * then appends the length and byte pair and the tail. A reply builder uses the same layout with a
 * zero length and an empty body, so decoding can fill it. The count query uses only the common
 * header, with no body.
 */
package com.lorrilio.api.msg;

import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.inter.msg.PerfMessage;
import com.fenmevex.api.model.GoldenField;
import com.lorrilio.api.impl.Golden;
import com.lorrilio.api.protocol.DatagramPerf;

import java.util.ArrayList;
import java.util.List;

/**
 * 性能计数的报文 (API 3.x). Requests carry the ids in a protobuf body and the count in the
 * header; a reply's protobuf body is read from the template's FIELD_NEXT after receiving.
 */
public class PerfProtocol30 extends Golden implements PerfMessage {

	private static final PerfProtocol30 instance = new PerfProtocol30();

	private PerfProtocol30() {
	}

	public static PerfProtocol30 getInstance() {
		return instance;
	}

	@Override
	public List<GoldenField> msgGetPerfTagsCountFields() {
		return msgCommonFields(GoldenMsgID.MSG_GET_PERF_TAGS_COUNT, 0);
	}

	@Override
	public List<GoldenField> msgGetPerfTagsCountRespFields() {
		return msgCommonRespFields(GoldenMsgID.MSG_GET_PERF_TAGS_COUNT, 0, 0);
	}

	@Override
	public List<GoldenField> msgGetPerfTagsInfoFields(int id) {
		// The info request asks for one id, so the header count is 1.
		byte[] myByte = DatagramPerf.datagram_get_perf_tags_info.newBuilder().addIds(id).build().toByteArray();
		List<GoldenField> fields = new ArrayList<GoldenField>();
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PERF_TAGS_INFO, 0, 0, 1, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	@Override
	public List<GoldenField> msgGetPerfTagsInfoRespFields(int count) {
		List<GoldenField> fields = new ArrayList<GoldenField>();
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PERF_TAGS_INFO, 0, 0, count, 1, 0));
		// The empty length and byte pair gives the template the same layout as a request, with
		// slots for the reply body.
		msgAddBytes(fields, new byte[0], "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	@Override
	public List<GoldenField> msgGetPerfValuesFields(int count, int[] ids) {
		DatagramPerf.datagram_get_perf_values.Builder build = DatagramPerf.datagram_get_perf_values.newBuilder();
		// Only the first count ids are sent, so ids may be longer than count but not shorter; for
		// example, count 2 with ids {7, 8, 9} sends 7 and 8.
		for (int i = 0; i < count; i++) {
			build.addIds(ids[i]);
		}
		byte[] myByte = build.build().toByteArray();
		List<GoldenField> fields = new ArrayList<GoldenField>();
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PERF_VALUES, 0, 0, count, 1, myByte.length));
		msgAddBytes(fields, myByte, "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}

	@Override
	public List<GoldenField> msgGetPerfValuesRespFields(int count) {
		List<GoldenField> fields = new ArrayList<GoldenField>();
		fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_PERF_VALUES, 0, 0, count, 1, 0));
		msgAddBytes(fields, new byte[0], "len", "buf_data");
		fields.add(getMsgTail());
		return fields;
	}
}
