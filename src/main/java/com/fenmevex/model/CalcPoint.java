/*
 * Holds a calculation point's id, equation text, period, and the timecopy and trigger bytes
 * through plain accessors. MaxCalcPoint and MinCalcPoint extend it without adding any members.
 */
package com.fenmevex.model;

/**
 * 计算点扩展属性, the com.fenmevex side of RtdbCalcPoint.
 */
public class CalcPoint {

	private int id;
	private String equation;
	private int period;
	/**
	 * Kept as raw bytes, so any value from -128 to 127 is stored unchecked.
	 */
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
}
