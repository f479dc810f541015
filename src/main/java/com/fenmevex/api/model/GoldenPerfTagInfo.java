/*
 * Holds what identifies and describes one performance counter, with plain getters and setters and
 * no checks.
 */
package com.fenmevex.api.model;

/**
 * 性能计数点信息: one performance counter's id, name, description, unit and type.
 */
public class GoldenPerfTagInfo {

	private int perf_id;
	private String tag_name;
	private String desc;
	private String unit;
	/**
	 * The counter's type is a bare int; nothing in this class maps it to named kinds or limits its
	 * range.
	 */
	private int type;

	public int getPerf_id() {
		return perf_id;
	}

	public void setPerf_id(int perf_id) {
		this.perf_id = perf_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
