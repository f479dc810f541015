package com.fenmevex.api.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 命名类型的一个字段: its name and its length in bytes. Wire record: GBK name in 21 bytes, then the length as a little-endian int.
 */
public class NamedDataTypeField {

	private String fieldName;
	private int length;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		ByteBuffer b = ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN);
		RtdbBasePoint.putString(b, fieldName, 21);
		b.putInt(length);
		return b.array();
	}

	public static NamedDataTypeField bytesToNamedDataTypeField(byte[] bytes) throws UnsupportedEncodingException {
		MemoryStream s = new MemoryStream(bytes);
		NamedDataTypeField f = new NamedDataTypeField();
		f.fieldName = s.readString(21);
		f.length = s.readInt();
		return f;
	}
}
