/*
 * Keeps two Dates apart: date is the sample's time, and value is the datetime that the point
 * holds.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.RtdbQuality;

import java.util.Date;

/**
 * 时间值: a datetime point's value (itself a time) at a time.
 */
public class GoldenDatetimeData {

	private int id;
	private Date date;
	private Date value;
	private RtdbQuality quality;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getValue() {
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	public RtdbQuality getQuality() {
		return quality;
	}

	/**
	 * The short is mapped through RtdbQuality.parse, which gives GOOD for 0 and null for any
	 * number outside 0 to 7.
	 */
	public void setQuality(short quality) {
		this.quality = RtdbQuality.parse(quality);
	}
}
