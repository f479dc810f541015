package com.fenmevex.api.model;

import java.util.Date;

/**
 * 统计值: a point's values summed up over a span — the highest and lowest with their times, the
 * total, the plain mean (calcAvg) and the time-weighted mean (powerAvg).
 */
public class GoldenSummaryData {

	private Date maxValueTime;
	private Date minValueTime;
	private double maxValue;
	private double minValue;
	private double totalValue;
	private double calcAvg;
	private double powerAvg;

	public Date getMaxValueTime() {
		return maxValueTime;
	}

	public void setMaxValueTime(Date maxValueTime) {
		this.maxValueTime = maxValueTime;
	}

	public Date getMinValueTime() {
		return minValueTime;
	}

	public void setMinValueTime(Date minValueTime) {
		this.minValueTime = minValueTime;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(double totalValue) {
		this.totalValue = totalValue;
	}

	public double getCalcAvg() {
		return calcAvg;
	}

	public void setCalcAvg(double calcAvg) {
		this.calcAvg = calcAvg;
	}

	public double getPowerAvg() {
		return powerAvg;
	}

	public void setPowerAvg(double powerAvg) {
		this.powerAvg = powerAvg;
	}
}
