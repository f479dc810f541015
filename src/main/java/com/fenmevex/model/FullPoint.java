/*
 * Plain holder that bundles a point's base, scan, calc, max-calc and min-calc records with an
 * integer error value. Each field is read and written only through its own getter and setter.
 * Nothing here checks the fields against each other or fills them in, so the object fields start
 * null and error starts at 0.
 */
package com.fenmevex.model;

public class FullPoint {
	private BasePoint basePoint;
	
	private ScanPoint scanPoint;
	
	private CalcPoint calcPoint;
	
	private MaxCalcPoint maxCalcPoint;
	
	private MinCalcPoint minCalcPoint;
	
	private int error;

	public BasePoint getBasePoint() {
		return basePoint;
	}

	public void setBasePoint(BasePoint basePoint) {
		this.basePoint = basePoint;
	}

	public ScanPoint getScanPoint() {
		return scanPoint;
	}

	public void setScanPoint(ScanPoint scanPoint) {
		this.scanPoint = scanPoint;
	}

	public CalcPoint getCalcPoint() {
		return calcPoint;
	}

	public void setCalcPoint(CalcPoint calcPoint) {
		this.calcPoint = calcPoint;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public MaxCalcPoint getMaxCalcPoint() {
		return maxCalcPoint;
	}

	public void setMaxCalcPoint(MaxCalcPoint maxCalcPoint) {
		this.maxCalcPoint = maxCalcPoint;
	}

	public MinCalcPoint getMinCalcPoint() {
		return minCalcPoint;
	}

	public void setMinCalcPoint(MinCalcPoint minCalcPoint) {
		this.minCalcPoint = minCalcPoint;
	}
}
