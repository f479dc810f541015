package com.fenmevex.api.model;

import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.exception.CrcErrorException;
import com.fenmevex.api.exception.DecodePacketErrorException;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidMarkException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.lorrilio.api.constant.GoldenConstant;
import org.apache.commons.beanutils.PropertyUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.zip.CRC32;

/**
 * One field of a packet, and the packet codec.
 *
 * A field is either a scalar (its value in ivalue, sized by its CDR type) or counted data (data
 * is an array of the CDR type, written as its element count and then the elements; null data is
 * written as EMPTY_POINTER and has count 0). A point record (CDR_BASE_POINT_I/U/G,
 * CDR_SCAN_POINT, CDR_CALC_POINT) holds an RtdbBasePoint, RtdbScanPoint or RtdbCalcPoint, written as
 * counted bytes of its packed record and read back into that same object.
 *
 * A packet's field list is the header (FIELD_HMARK .. FIELD_HCRC), the body fields from
 * FIELD_NEXT on, and the tail as the last field. On the wire: the header as 32-bit words, the
 * body mark, the body (FIELD_LEN bytes), then the tail, a CRC32 of body mark and body. Every
 * number is little-endian after LITTLE_HEAD_MARK and big-endian after BIG_HEAD_MARK.
 */
public class GoldenField {

	private static final int HEADER_SIZE = GoldenConstant.HEADER_FIELD_CNT * 4;
	/**
	 * The largest body a packet may announce.
	 */
	private static final int MAX_BODY = 256 * 1024 * 1024;

	private String name;
	private int type;
	private boolean counted;
	private long ivalue;
	private Object data;
	private int count;

	/**
	 * A scalar field of a CDR type (CDR_CHAR, CDR_BYTE, CDR_SHORT, CDR_LONG, CDR_LONGLONG).
	 */
	public GoldenField(String name, int type, long ivalue) {
		this.name = name;
		this.type = type;
		this.ivalue = ivalue;
	}

	/**
	 * Counted data of a CDR type: byte[] (CDR_CHAR, CDR_BYTE), short[], int[], long[], float[] or
	 * double[]; null data stands for an absent item.
	 */
	public GoldenField(String name, int type, Object data) {
		this.name = name;
		this.type = type;
		this.counted = true;
		setData(data);
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getIvalue() {
		return ivalue;
	}

	public void setIvalue(long ivalue) {
		this.ivalue = ivalue;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
		this.count = data == null ? 0 : data.getClass().isArray() ? java.lang.reflect.Array.getLength(data) : 1;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Encodes a field list into one packet. The body length and both CRCs are computed here, so
	 * the header's length argument need not be right.
	 */
	public static byte[] encode(List<GoldenField> fields) throws EncodePacketErrorException {
		int next = GoldenGlobalEnum.FIELD_NEXT.getNum();
		if (fields.size() <= next) {
			throw new EncodePacketErrorException();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = next; i < fields.size() - 1; i++) {
			fields.get(i).write(body);
		}
		byte[] bodyBytes = body.toByteArray();
		ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + 4 + bodyBytes.length + 4).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(GoldenConstant.LITTLE_HEAD_MARK);
		for (int i = GoldenGlobalEnum.FIELD_MSGID.getNum(); i < GoldenGlobalEnum.FIELD_HCRC.getNum(); i++) {
			buf.putInt(i == GoldenGlobalEnum.FIELD_LEN.getNum() ? bodyBytes.length : (int) fields.get(i).getIvalue());
		}
		buf.putInt(crc(buf.array(), 0, HEADER_SIZE - 4));
		buf.putInt(GoldenConstant.LITTLE_BODY_MARK);
		buf.put(bodyBytes);
		buf.putInt(crc(buf.array(), HEADER_SIZE, 4 + bodyBytes.length));
		return buf.array();
	}

	/**
	 * Reads one whole packet, checking its marks, both CRCs and its length.
	 */
	public static byte[] readPacket(InputStream in) throws IOException, InvalidMarkException,
			CrcErrorException, DecodePacketErrorException {
		byte[] header = new byte[HEADER_SIZE];
		int first = in.read();
		if (first < 0) {
			throw new EOFException();
		}
		header[0] = (byte) first;
		readFully(in, header, 1, HEADER_SIZE - 1);
		ByteBuffer h = ByteBuffer.wrap(header).order(order(ByteBuffer.wrap(header).getInt(), GoldenConstant.LITTLE_HEAD_MARK, GoldenConstant.BIG_HEAD_MARK));
		if (h.getInt(HEADER_SIZE - 4) != crc(header, 0, HEADER_SIZE - 4)) {
			throw new CrcErrorException();
		}
		int len = h.getInt(GoldenGlobalEnum.FIELD_LEN.getNum() * 4);
		if (len < 0 || len > MAX_BODY) {
			throw new DecodePacketErrorException();
		}
		byte[] packet = new byte[HEADER_SIZE + 4 + len + 4];
		System.arraycopy(header, 0, packet, 0, HEADER_SIZE);
		readFully(in, packet, HEADER_SIZE, packet.length - HEADER_SIZE);
		ByteBuffer p = ByteBuffer.wrap(packet).order(h.order());
		if (p.getInt(HEADER_SIZE) != (h.order() == ByteOrder.LITTLE_ENDIAN ? GoldenConstant.LITTLE_BODY_MARK : GoldenConstant.BIG_BODY_MARK)) {
			throw new InvalidMarkException();
		}
		if (p.getInt(packet.length - 4) != crc(packet, HEADER_SIZE, 4 + len)) {
			throw new CrcErrorException();
		}
		return packet;
	}

	/**
	 * Fills a template in place from a packet read by readPacket: the header, then each body
	 * field in turn (arrays the template holds are filled in place), then the tail. Afterwards
	 * the field at FIELD_NEXT holds the raw body followed by the tail, whatever the template's
	 * body looks like. With checkId the packet's message id must be the template's.
	 */
	public static void decode(byte[] packet, List<GoldenField> template, boolean checkId)
			throws InvalidMarkException, DecodePacketErrorException, UnexpectedMethodException {
		int next = GoldenGlobalEnum.FIELD_NEXT.getNum();
		if (template.size() <= next || packet.length < HEADER_SIZE + 8) {
			throw new DecodePacketErrorException();
		}
		ByteBuffer buf = ByteBuffer.wrap(packet).order(order(ByteBuffer.wrap(packet).getInt(), GoldenConstant.LITTLE_HEAD_MARK, GoldenConstant.BIG_HEAD_MARK));
		int msgId = GoldenGlobalEnum.FIELD_MSGID.getNum();
		if (checkId && buf.getInt(msgId * 4) != (int) template.get(msgId).getIvalue()) {
			throw new UnexpectedMethodException();
		}
		for (int i = 0; i < GoldenConstant.HEADER_FIELD_CNT; i++) {
			long v = buf.getInt();
			template.get(i).setIvalue(i == GoldenGlobalEnum.FIELD_RET.getNum() ? v & 0xFFFFFFFFL : v);
		}
		buf.getInt();
		int bodyEnd = packet.length - 4;
		try {
			for (int i = next; i < template.size() - 1 && buf.position() < bodyEnd; i++) {
				template.get(i).read(buf);
			}
		} catch (RuntimeException e) {
			throw new DecodePacketErrorException();
		}
		if (buf.position() > bodyEnd) {
			throw new DecodePacketErrorException();
		}
		GoldenField tail = template.get(template.size() - 1);
		tail.setIvalue(buf.getInt(bodyEnd));
		byte[] raw = new byte[packet.length - HEADER_SIZE - 4];
		System.arraycopy(packet, HEADER_SIZE + 4, raw, 0, raw.length);
		GoldenField nextField = template.get(next);
		nextField.data = raw;
		nextField.count = raw.length;
	}

	private void write(ByteArrayOutputStream out) throws EncodePacketErrorException {
		ByteBuffer buf;
		if (isRecord(type) && data != null) {
			byte[] bytes;
			try {
				bytes = data instanceof RtdbBasePoint ? ((RtdbBasePoint) data).toBytes()
						: data instanceof RtdbScanPoint ? ((RtdbScanPoint) data).toBytes() : ((RtdbCalcPoint) data).toBytes();
			} catch (Exception e) {
				throw new EncodePacketErrorException();
			}
			buf = ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(bytes.length).put(bytes);
			out.write(buf.array(), 0, buf.capacity());
			return;
		}
		if (size(type) == 0 && !(isRecord(type) && data == null)) {
			throw new EncodePacketErrorException();
		}
		if (!counted) {
			buf = ByteBuffer.allocate(size(type)).order(ByteOrder.LITTLE_ENDIAN);
			putScalar(buf, ivalue);
		} else if (data == null) {
			buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(GoldenConstant.EMPTY_POINTER);
		} else {
			int n = java.lang.reflect.Array.getLength(data);
			buf = ByteBuffer.allocate(4 + n * size(type)).order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(n);
			if (data instanceof byte[]) {
				buf.put((byte[]) data);
			} else if (data instanceof short[]) {
				buf.asShortBuffer().put((short[]) data);
			} else if (data instanceof int[]) {
				buf.asIntBuffer().put((int[]) data);
			} else if (data instanceof long[]) {
				buf.asLongBuffer().put((long[]) data);
			} else if (data instanceof float[]) {
				buf.asFloatBuffer().put((float[]) data);
			} else if (data instanceof double[]) {
				buf.asDoubleBuffer().put((double[]) data);
			} else {
				throw new EncodePacketErrorException();
			}
		}
		out.write(buf.array(), 0, buf.capacity());
	}

	private void read(ByteBuffer buf) throws DecodePacketErrorException {
		if (!counted) {
			ivalue = getScalar(buf);
			return;
		}
		int n = buf.getInt();
		if (n == GoldenConstant.EMPTY_POINTER) {
			if (!isRecord(type)) {
				data = null;
				count = 0;
			}
			return;
		}
		if (isRecord(type)) {
			readRecord(buf, n);
			return;
		}
		if (n < 0 || size(type) == 0 || (long) n * size(type) > buf.remaining()) {
			throw new DecodePacketErrorException();
		}
		Object target = data;
		if (target == null || target instanceof byte[] || java.lang.reflect.Array.getLength(target) < n) {
			target = newArray(n);
		}
		for (int i = 0; i < n; i++) {
			java.lang.reflect.Array.set(target, i, readElement(buf));
		}
		if (data != null && data != target && data.getClass() == target.getClass()) {
			int keep = Math.min(n, java.lang.reflect.Array.getLength(data));
			System.arraycopy(target, 0, data, 0, keep);
		}
		data = target;
		count = n;
	}

	private static boolean isRecord(int type) {
		return type >= GoldenConstant.CDR_BASE_POINT_I && type <= GoldenConstant.CDR_CALC_POINT;
	}

	/**
	 * Reads a point record of n bytes into the point this field holds (none: skipped).
	 */
	private void readRecord(ByteBuffer buf, int n) throws DecodePacketErrorException {
		if (n < 0 || n > buf.remaining()) {
			throw new DecodePacketErrorException();
		}
		byte[] bytes = new byte[n];
		buf.get(bytes);
		if (data == null) {
			return;
		}
		try {
			Object read = data instanceof RtdbBasePoint ? RtdbBasePoint.bytesToBasePoint(bytes)
					: data instanceof RtdbScanPoint ? RtdbScanPoint.bytesToScanPoint(bytes) : RtdbCalcPoint.bytesToCalcPoint(bytes);
			PropertyUtils.copyProperties(data, read);
		} catch (Exception e) {
			throw new DecodePacketErrorException();
		}
	}

	private Object newArray(int n) throws DecodePacketErrorException {
		switch (type) {
			case GoldenConstant.CDR_CHAR:
			case GoldenConstant.CDR_BYTE:
				return new byte[n];
			case GoldenConstant.CDR_SHORT:
				return new short[n];
			case GoldenConstant.CDR_LONG:
				return new int[n];
			case GoldenConstant.CDR_LONGLONG:
				return new long[n];
			case GoldenConstant.CDR_FLOAT:
				return new float[n];
			case GoldenConstant.CDR_DOUBLE:
				return new double[n];
			default:
				throw new DecodePacketErrorException();
		}
	}

	private Object readElement(ByteBuffer buf) {
		switch (type) {
			case GoldenConstant.CDR_SHORT:
				return buf.getShort();
			case GoldenConstant.CDR_LONG:
				return buf.getInt();
			case GoldenConstant.CDR_LONGLONG:
				return buf.getLong();
			case GoldenConstant.CDR_FLOAT:
				return buf.getFloat();
			case GoldenConstant.CDR_DOUBLE:
				return buf.getDouble();
			default:
				return buf.get();
		}
	}

	private void putScalar(ByteBuffer buf, long v) {
		switch (type) {
			case GoldenConstant.CDR_SHORT:
				buf.putShort((short) v);
				break;
			case GoldenConstant.CDR_LONG:
				buf.putInt((int) v);
				break;
			case GoldenConstant.CDR_LONGLONG:
				buf.putLong(v);
				break;
			default:
				buf.put((byte) v);
		}
	}

	private long getScalar(ByteBuffer buf) {
		switch (type) {
			case GoldenConstant.CDR_SHORT:
				return buf.getShort();
			case GoldenConstant.CDR_LONG:
				return buf.getInt();
			case GoldenConstant.CDR_LONGLONG:
				return buf.getLong();
			default:
				return buf.get();
		}
	}

	/**
	 * The width of one element, or 0 for a type this codec does not carry.
	 */
	private static int size(int type) {
		switch (type) {
			case GoldenConstant.CDR_CHAR:
			case GoldenConstant.CDR_BYTE:
				return 1;
			case GoldenConstant.CDR_SHORT:
				return 2;
			case GoldenConstant.CDR_LONG:
			case GoldenConstant.CDR_FLOAT:
				return 4;
			case GoldenConstant.CDR_LONGLONG:
			case GoldenConstant.CDR_DOUBLE:
				return 8;
			default:
				return 0;
		}
	}

	private static ByteOrder order(int mark, int little, int big) throws InvalidMarkException {
		if (mark == little) {
			return ByteOrder.LITTLE_ENDIAN;
		}
		if (mark == big) {
			return ByteOrder.BIG_ENDIAN;
		}
		throw new InvalidMarkException();
	}

	private static int crc(byte[] bytes, int offset, int len) {
		CRC32 crc = new CRC32();
		crc.update(bytes, offset, len);
		return (int) crc.getValue();
	}

	private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException,
			DecodePacketErrorException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				throw new DecodePacketErrorException();
			}
			off += n;
			len -= n;
		}
	}
}
