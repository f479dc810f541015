/*
 * Holds a scan point's id, source, scan flag, instrument and location ints. Unlike RtdbScanPoint
 * it has no userint or userreal arrays and no byte conversion.
 */
package com.fenmevex.model;

import com.lorrilio.api.constant.GoldenConstant;

/**
 * 采集点扩展属性, the com.fenmevex side of RtdbScanPoint.
 */
public class ScanPoint {

	private int id;
	private String source;
	private boolean scan;
	private String instrument;
	/**
	 * Starts as GOLDEN_LOCATIONS_SIZE zeros. The getter returns this array itself, so writes by
	 * callers change this point.
	 */
	private int[] location = new int[GoldenConstant.GOLDEN_LOCATIONS_SIZE];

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
}
