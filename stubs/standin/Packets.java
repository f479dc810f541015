// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.MessageLite;
import com.lorrilio.api.impl.Golden;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the database server: reads requests and builds replies with the library's own
 * codec and Golden builders.
 */
public final class Packets {

	public static final Golden GOLDEN = new Golden();

	private Packets() {
	}

	/**
	 * Fills a template (built with the library's builders) from a request packet.
	 */
	public static List<GoldenField> decode(byte[] packet, List<GoldenField> template) throws Exception {
		GoldenField.decode(packet, template, false);
		return template;
	}

	/**
	 * The request's header, with the raw body at FIELD_NEXT.
	 */
	public static List<GoldenField> header(byte[] packet) throws Exception {
		return decode(packet, GOLDEN.msgCommonFields(GoldenMsgID.MSG_LOGIN, 0));
	}

	public static long field(byte[] packet, GoldenGlobalEnum index) throws Exception {
		return header(packet).get(index.getNum()).getIvalue();
	}

	/**
	 * The protobuf payload of a request whose body is one length-prefixed item.
	 */
	public static byte[] payload(byte[] packet) throws Exception {
		byte[] raw = (byte[]) header(packet).get(GoldenGlobalEnum.FIELD_NEXT.getNum()).getData();
		if (raw.length < 8) {
			return new byte[0];
		}
		return Arrays.copyOfRange(raw, 4, raw.length - 4);
	}

	/**
	 * A reply with a result code, a count and a protobuf payload.
	 */
	public static List<GoldenField> reply(GoldenMsgID id, GoldenError ret, int count, byte[] payload) {
		List<GoldenField> fields = GOLDEN.getMsgHeader2(id, 0, (int) ret.getNum(), count, 1, payload.length);
		GOLDEN.msgAddBytes(fields, payload, "len", "buf_data");
		fields.add(GOLDEN.getMsgTail());
		return fields;
	}

	/**
	 * A reply with a result code and a count only.
	 */
	public static List<GoldenField> reply(GoldenMsgID id, GoldenError ret, int count) {
		List<GoldenField> fields = GOLDEN.getMsgHeader2(id, 0, (int) ret.getNum(), count, 1, 0);
		fields.add(GOLDEN.getMsgTail());
		return fields;
	}

	public static List<GoldenField> reply(GoldenMsgID id, GoldenError ret) {
		return reply(id, ret, 0);
	}

	public static List<GoldenField> ok(GoldenMsgID id, int count, MessageLite body) {
		return reply(id, GoldenError.GoE_OK, count, body.toByteArray());
	}

	/**
	 * An error reply; it carries an empty body, as clients may parse the body before the code.
	 */
	public static List<GoldenField> fail(GoldenMsgID id, GoldenError error) {
		return reply(id, error, 0, new byte[0]);
	}

	/**
	 * Writes s as GBK into a fixed-width slot of a packed record, padded with zeros.
	 */
	public static void putString(ByteBuffer buf, String s, int width) throws Exception {
		byte[] b = s.getBytes("GBK");
		buf.put(b, 0, Math.min(b.length, width));
		buf.position(buf.position() + width - Math.min(b.length, width));
	}
}
