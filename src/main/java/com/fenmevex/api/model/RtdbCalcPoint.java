/*
 * Holds a calculation point's id, equation, period and two byte settings, and converts them to and
 * from a fixed 2050-byte record using the putString and MemoryStream helpers.
 */
package com.fenmevex.api.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 计算点扩展属性. Wire record as in RtdbBasePoint.
 */
public class RtdbCalcPoint {

	private int id;
	private String equation;
	private int period;
	private byte timecopy;
	private byte trigger;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEquation() {
		return equation;
	}

	public void setEquation(String equation) {
		this.equation = equation;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public byte getTimecopy() {
		return timecopy;
	}

	public void setTimecopy(byte timecopy) {
		this.timecopy = timecopy;
	}

	public byte getTrigger() {
		return trigger;
	}

	public void setTrigger(byte trigger) {
		this.trigger = trigger;
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		// The record is 4 (id) + 2040 (equation) + 4 (period) + 2 bytes = 2050. copyOf trims the
		// 2056-byte buffer to that length, and an equation longer than 2039 GBK bytes is cut
		// there.
		ByteBuffer b = ByteBuffer.allocate(2056).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(id);
		RtdbBasePoint.putString(b, equation, 2040);
		b.putInt(period).put(timecopy).put(trigger);
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Needs at least 2050 bytes in the same order; trailing bytes are ignored.
	 */
	public static RtdbCalcPoint bytesToCalcPoint(byte[] bytes) throws UnsupportedEncodingException {
		MemoryStream s = new MemoryStream(bytes);
		RtdbCalcPoint p = new RtdbCalcPoint();
		p.id = s.readInt();
		p.equation = s.readString(2040);
		p.period = s.readInt();
		p.timecopy = s.readByte();
		p.trigger = s.readByte();
		return p;
	}
}
