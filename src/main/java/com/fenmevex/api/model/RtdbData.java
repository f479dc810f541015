package com.fenmevex.api.model;

import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.enums.RtdbType;

import java.util.Date;

/**
 * 一个数值: a point's value at a time. Real types carry a Double value, integer types a Long;
 * state is the raw state as the server sent it.
 */
public class RtdbData {

	private int id;
	private RtdbType goldenType;
	private Date date;
	private Object value;
	private long state;
	private RtdbQuality quality;
	private int error;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public RtdbType getGoldenType() {
		return goldenType;
	}

	public void setGoldenType(RtdbType goldenType) {
		this.goldenType = goldenType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public long getState() {
		return state;
	}

	public void setState(long state) {
		this.state = state;
	}

	public RtdbQuality getQuality() {
		return quality;
	}

	public void setQuality(short quality) {
		this.quality = RtdbQuality.parse(quality);
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
