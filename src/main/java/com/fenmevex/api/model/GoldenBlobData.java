/*
 * Holds one blob value for a point; len is fixed at construction and has no setter, while the byte
 * array is set separately.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.RtdbQuality;

import java.util.Date;

/**
 * 二进制值: a blob point's bytes at a time; len is the blob's length.
 */
public class GoldenBlobData {

	private int id;
	private Date datetime;
	private byte[] blob;
	private int len;
	private RtdbQuality quality;

	public GoldenBlobData(int len) {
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

	public byte[] getBlob() {
		return blob;
	}

	public void setBlob(byte[] blob) {
		this.blob = blob;
	}

	public int getLen() {
		return len;
	}

	public RtdbQuality getQuality() {
		return quality;
	}

	/**
	 * The short from the wire goes through RtdbQuality.parse, so a number with no constant, such
	 * as 9, leaves quality null.
	 */
	public void setQuality(short quality) {
		this.quality = RtdbQuality.parse(quality);
	}
}
