/*
 * Holds one coordinate value, with an error int kept beside the point, time, x, y and quality.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.RtdbQuality;

import java.util.Date;

/**
 * 坐标值: a coordinate point's (x, y) at a time.
 */
public class GoldenCoorData {

	private int id;
	private Date date;
	private float x;
	private float y;
	private RtdbQuality quality;
	private int error;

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

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public RtdbQuality getQuality() {
		return quality;
	}

	/**
	 * Quality arrives as a short and is stored as an RtdbQuality; 5 becomes BAD, and a number with
	 * no constant, such as 8, becomes null.
	 */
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
