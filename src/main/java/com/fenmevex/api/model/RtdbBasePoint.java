/*
 * Holds every base attribute of a tag point and turns it into a fixed-layout byte record and back.
 * toBytes writes the fields in one fixed order into a scratch buffer and returns just the bytes
 * written. bytesToBasePoint reads the same order through MemoryStream, so the two methods must
 * change together or fields will be read at the wrong offsets. The package-visible putString
 * helper is also used by RtdbCalcPoint and NamedDataTypeField, so its width rule applies to their
 * records too.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 标签点基本属性. On the wire it is a packed little-endian record (toBytes / bytesToBasePoint):
 * strings GBK in fixed widths, flags one byte, enums their number (-1 for none); padding is not sent.
 */
public class RtdbBasePoint {

	private String tag;
	private int id;
	private RtdbType type;
	private int table;
	private String desc;
	private String unit;
	private boolean archive;
	private short digits;
	private boolean shutdown;
	private float lowlimit;
	private float highlimit;
	private boolean step;
	private float typical;
	private boolean compress;
	private float compdev;
	private float compdevpercent;
	private int comptimemax;
	private int comptimemin;
	private float excdev;
	private float excdevpercent;
	private int exctimemax;
	private int exctimemin;
	private RTDBClass classof;
	private int changedate;
	private String changer;
	private int createdate;
	private String creator;
	private boolean mirror;
	private boolean microsecond;
	private int scanindex;
	private int calcindex;
	private int alarmindex;
	private String table_dot_tag;
	/**
	 * Only held for callers: neither toBytes nor bytesToBasePoint touches it, so it is null on a
	 * parsed point.
	 */
	private byte[] padding;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public RtdbType getType() {
		return type;
	}

	public void setType(RtdbType type) {
		this.type = type;
	}

	public int getTable() {
		return table;
	}

	public void setTable(int table) {
		this.table = table;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean getArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public short getDigits() {
		return digits;
	}

	public void setDigits(short digits) {
		this.digits = digits;
	}

	public boolean getShutdown() {
		return shutdown;
	}

	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}

	public float getLowlimit() {
		return lowlimit;
	}

	public void setLowlimit(float lowlimit) {
		this.lowlimit = lowlimit;
	}

	public float getHighlimit() {
		return highlimit;
	}

	public void setHighlimit(float highlimit) {
		this.highlimit = highlimit;
	}

	public boolean getStep() {
		return step;
	}

	public void setStep(boolean step) {
		this.step = step;
	}

	public float getTypical() {
		return typical;
	}

	public void setTypical(float typical) {
		this.typical = typical;
	}

	public boolean getCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public float getCompdev() {
		return compdev;
	}

	public void setCompdev(float compdev) {
		this.compdev = compdev;
	}

	public float getCompdevpercent() {
		return compdevpercent;
	}

	public void setCompdevpercent(float compdevpercent) {
		this.compdevpercent = compdevpercent;
	}

	public int getComptimemax() {
		return comptimemax;
	}

	public void setComptimemax(int comptimemax) {
		this.comptimemax = comptimemax;
	}

	public int getComptimemin() {
		return comptimemin;
	}

	public void setComptimemin(int comptimemin) {
		this.comptimemin = comptimemin;
	}

	public float getExcdev() {
		return excdev;
	}

	public void setExcdev(float excdev) {
		this.excdev = excdev;
	}

	public float getExcdevpercent() {
		return excdevpercent;
	}

	public void setExcdevpercent(float excdevpercent) {
		this.excdevpercent = excdevpercent;
	}

	public int getExctimemax() {
		return exctimemax;
	}

	public void setExctimemax(int exctimemax) {
		this.exctimemax = exctimemax;
	}

	public int getExctimemin() {
		return exctimemin;
	}

	public void setExctimemin(int exctimemin) {
		this.exctimemin = exctimemin;
	}

	public RTDBClass getClassof() {
		return classof;
	}

	public void setClassof(RTDBClass classof) {
		this.classof = classof;
	}

	public int getChangedate() {
		return changedate;
	}

	public void setChangedate(int changedate) {
		this.changedate = changedate;
	}

	public String getChanger() {
		return changer;
	}

	public void setChanger(String changer) {
		this.changer = changer;
	}

	public int getCreatedate() {
		return createdate;
	}

	public void setCreatedate(int createdate) {
		this.createdate = createdate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public boolean getMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public boolean getMicrosecond() {
		return microsecond;
	}

	public void setMicrosecond(boolean microsecond) {
		this.microsecond = microsecond;
	}

	public int getScanindex() {
		return scanindex;
	}

	public void setScanindex(int scanindex) {
		this.scanindex = scanindex;
	}

	public int getCalcindex() {
		return calcindex;
	}

	public void setCalcindex(int calcindex) {
		this.calcindex = calcindex;
	}

	public int getAlarmindex() {
		return alarmindex;
	}

	public void setAlarmindex(int alarmindex) {
		this.alarmindex = alarmindex;
	}

	public String getTable_dot_tag() {
		return table_dot_tag;
	}

	public void setTable_dot_tag(String table_dot_tag) {
		this.table_dot_tag = table_dot_tag;
	}

	public byte[] getPadding() {
		return padding;
	}

	public void setPadding(byte[] padding) {
		this.padding = padding;
	}

	/**
	 * Every field has a fixed width, so the record is always 488 bytes. The string widths give 80
	 * + 100 + 20 + 20 + 20 + 160 = 400, twenty ints and floats give 80, the short gives 2 and six
	 * flag bytes give 6. The 1024-byte buffer is only scratch space; copyOf trims it to the
	 * written position.
	 */
	public byte[] toBytes() throws UnsupportedEncodingException {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		putString(b, tag, 80);
		// A null type, and below a null classof, is written as -1 instead of throwing; otherwise
		// the enum's own number is written.
		b.putInt(id).putInt(type == null ? -1 : type.getNum()).putInt(table);
		putString(b, desc, 100);
		putString(b, unit, 20);
		// Flags take one byte each (1 or 0); digits takes two bytes, low byte first, which is the
		// pair bytesToBasePoint reassembles.
		b.put(flag(archive)).putShort(digits).put(flag(shutdown)).putFloat(lowlimit).putFloat(highlimit);
		b.put(flag(step)).putFloat(typical).put(flag(compress)).putFloat(compdev).putFloat(compdevpercent);
		b.putInt(comptimemax).putInt(comptimemin).putFloat(excdev).putFloat(excdevpercent);
		b.putInt(exctimemax).putInt(exctimemin).putInt(classof == null ? -1 : classof.getNum());
		b.putInt(changedate);
		putString(b, changer, 20);
		b.putInt(createdate);
		putString(b, creator, 20);
		b.put(flag(mirror)).put(flag(microsecond)).putInt(scanindex).putInt(calcindex).putInt(alarmindex);
		putString(b, table_dot_tag, 160);
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Reads the fields back in exactly toBytes' order, so the input must hold at least 488 bytes.
	 * A shorter array makes the ByteBuffer under MemoryStream throw BufferUnderflowException
	 * partway through. Any bytes after the 488th are ignored.
	 */
	public static RtdbBasePoint bytesToBasePoint(byte[] bytes) throws UnsupportedEncodingException {
		MemoryStream s = new MemoryStream(bytes);
		RtdbBasePoint p = new RtdbBasePoint();
		p.tag = s.readString(80);
		p.id = s.readInt();
		// Enum codes go through RtdbType.parse and RTDBClass.parse; what comes back for -1 or an
		// unknown code depends on those methods.
		p.type = RtdbType.parse(s.readInt());
		p.table = s.readInt();
		p.desc = s.readString(100);
		p.unit = s.readString(20);
		// Any nonzero byte counts as true, so a stored 2 reads back as true and is rewritten by
		// toBytes as 1.
		p.archive = s.readByte() != 0;
		// Rebuilds a little-endian short from two bytes; Java evaluates the left operand first, so
		// the first byte read is the low one. That byte is masked to stay positive, while the high
		// byte keeps its sign. Example: 0x02 0x00 gives 2, and 0xFF 0xFF gives 0xFF | 0xFFFFFF00,
		// which casts to short -1.
		p.digits = (short) ((s.readByte() & 0xff) | (s.readByte() << 8));
		p.shutdown = s.readByte() != 0;
		// Floats arrive as their raw little-endian int bits and are turned back with
		// intBitsToFloat, matching putFloat in toBytes.
		p.lowlimit = Float.intBitsToFloat(s.readInt());
		p.highlimit = Float.intBitsToFloat(s.readInt());
		p.step = s.readByte() != 0;
		p.typical = Float.intBitsToFloat(s.readInt());
		p.compress = s.readByte() != 0;
		p.compdev = Float.intBitsToFloat(s.readInt());
		p.compdevpercent = Float.intBitsToFloat(s.readInt());
		p.comptimemax = s.readInt();
		p.comptimemin = s.readInt();
		p.excdev = Float.intBitsToFloat(s.readInt());
		p.excdevpercent = Float.intBitsToFloat(s.readInt());
		p.exctimemax = s.readInt();
		p.exctimemin = s.readInt();
		p.classof = RTDBClass.parse(s.readInt());
		p.changedate = s.readInt();
		p.changer = s.readString(20);
		p.createdate = s.readInt();
		p.creator = s.readString(20);
		p.mirror = s.readByte() != 0;
		p.microsecond = s.readByte() != 0;
		p.scanindex = s.readInt();
		p.calcindex = s.readInt();
		p.alarmindex = s.readInt();
		p.table_dot_tag = s.readString(160);
		return p;
	}

	static byte flag(boolean b) {
		return (byte) (b ? 1 : 0);
	}

	/**
	 * Writes s as GBK in width bytes, zero padded; at most width - 1 bytes of text are kept.
	 */
	static void putString(ByteBuffer b, String s, int width) throws UnsupportedEncodingException {
		// A null string is written as width zero bytes, so a null field does not come back as null
		// after a round trip.
		byte[] t = s == null ? new byte[0] : s.getBytes("GBK");
		// Keeping at most width - 1 bytes leaves room for at least one zero byte, which readString
		// stops at. Example: with width 20, a 25-byte GBK text keeps 19 bytes plus 1 zero, and a
		// 5-byte text gets 15 zeros.
		int n = Math.min(t.length, width - 1);
		// Text plus padding always equals width, so every string slot has a fixed size and later
		// fields keep their offsets.
		b.put(t, 0, n).put(new byte[width - n]);
	}
}
