/*
 * Carries one named-type value at a time: the point id, timestamp, raw value bytes, the type's
 * length and a quality.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.RtdbQuality;

import java.util.Date;

/**
 * 自定义类型值: a named-type point's bytes at a time; len is the type's length.
 */
public class GoldenNamedTypeData {

	private int id;
	private Date datetime;
	private byte[] value;
	private short len;
	private RtdbQuality quality;

	public GoldenNamedTypeData() {
	}

	public GoldenNamedTypeData(short len) {
		this.len = len;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public short getLen() {
		return len;
	}

	public void setLen(short len) {
		this.len = len;
	}

	public RtdbQuality getQuality() {
		return quality;
	}

	/**
	 * Takes the raw short code and keeps what RtdbQuality.parse makes of it, so the getter returns
	 * the parsed type, not the number passed in.
	 */
	public void setQuality(short quality) {
		this.quality = RtdbQuality.parse(quality);
	}
}
