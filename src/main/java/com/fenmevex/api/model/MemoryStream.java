package com.fenmevex.api.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads packed records in order: little-endian numbers, GBK strings of fixed width.
 */
public class MemoryStream {

	private ByteBuffer buffer;

	public MemoryStream(byte[] bytes) {
		this.buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int readInt() {
		return buffer.getInt();
	}

	public byte readByte() {
		return buffer.get();
	}

	public byte[] readBytes(int n) {
		byte[] bytes = new byte[n];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Reads width bytes as GBK and drops the zero padding after the text.
	 */
	public String readString(int width) throws UnsupportedEncodingException {
		byte[] bytes = readBytes(width);
		int len = 0;
		while (len < width && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, "GBK");
	}
}
