/*
 * Holds a scan point's extended attributes and turns them into a little-endian byte record and
 * back. toBytes writes the id, source, scan flag, instrument, the location ints, and then two
 * interleaved userint/userreal pairs. bytesToScanPoint reads the same fields in the same order, so
 * the two methods must change together.
 */
package com.fenmevex.api.model;

import com.lorrilio.api.constant.GoldenConstant;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 采集点扩展属性; location holds Location1..5. Wire record as in RtdbBasePoint.
 */
public class RtdbScanPoint {

	private int id;
	private String source;
	private boolean scan;
	private String instrument;
	/**
	 * The three arrays start at their GoldenConstant sizes. bytesToScanPoint writes into them by
	 * index on a fresh instance, so it depends on these sizes.
	 */
	private int[] location = new int[GoldenConstant.GOLDEN_LOCATIONS_SIZE];
	private int[] userint = new int[GoldenConstant.GOLDEN_USERINT_SIZE];
	private float[] userreal = new float[GoldenConstant.GOLDEN_USERREAL_SIZE];

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean getScan() {
		return scan;
	}

	public void setScan(boolean scan) {
		this.scan = scan;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public int[] getLocation() {
		return location;
	}

	public void setLocation(int[] location) {
		this.location = location;
	}

	public int[] getUserint() {
		return userint;
	}

	public void setUserint(int[] userint) {
		this.userint = userint;
	}

	public float[] getUserreal() {
		return userreal;
	}

	public void setUserreal(float[] userreal) {
		this.userreal = userreal;
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		// The buffer is only an upper bound on the record. Writing past 384 bytes throws
		// BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(384).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(id);
		RtdbBasePoint.putString(b, source, 256);
		b.put(RtdbBasePoint.flag(scan));
		RtdbBasePoint.putString(b, instrument, 52);
		for (int i = 0; i < GoldenConstant.GOLDEN_LOCATIONS_SIZE; i++) {
			// A null or short array writes 0 for each missing slot, so the record length does not
			// depend on the array.
			b.putInt(location != null && i < location.length ? location[i] : 0);
		}
		// Exactly two pairs go out, each int followed by its float, however long userint and
		// userreal are.
		for (int i = 0; i < 2; i++) {
			b.putInt(userint != null && i < userint.length ? userint[i] : 0);
			b.putFloat(userreal != null && i < userreal.length ? userreal[i] : 0);
		}
		// Only the bytes written so far are returned, dropping the unused tail of the 384-byte
		// buffer.
		return Arrays.copyOf(b.array(), b.position());
	}

	public static RtdbScanPoint bytesToScanPoint(byte[] bytes) throws UnsupportedEncodingException {
		MemoryStream s = new MemoryStream(bytes);
		RtdbScanPoint p = new RtdbScanPoint();
		p.id = s.readInt();
		p.source = s.readString(256);
		p.scan = s.readByte() != 0;
		p.instrument = s.readString(52);
		for (int i = 0; i < GoldenConstant.GOLDEN_LOCATIONS_SIZE; i++) {
			p.location[i] = s.readInt();
		}
		for (int i = 0; i < 2; i++) {
			p.userint[i] = s.readInt();
			// The float arrives as int bits and is reinterpreted, mirroring putFloat in toBytes.
			p.userreal[i] = Float.intBitsToFloat(s.readInt());
		}
		return p;
	}
}
