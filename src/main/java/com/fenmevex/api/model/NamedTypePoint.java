package com.fenmevex.api.model;

/**
 * 命名类型的标签点: the named type it uses, its base part and, for a scan point, its scan part.
 */
public class NamedTypePoint {

	private String namedTypeName;
	private RtdbBasePoint basePoint;
	private RtdbScanPoint scanPoint;

	public String getNamedTypeName() {
		return namedTypeName;
	}

	public void setNamedTypeName(String namedTypeName) {
		this.namedTypeName = namedTypeName;
	}

	public RtdbBasePoint getBasePoint() {
		return basePoint;
	}

	public void setBasePoint(RtdbBasePoint basePoint) {
		this.basePoint = basePoint;
	}

	public RtdbScanPoint getScanPoint() {
		return scanPoint;
	}

	public void setScanPoint(RtdbScanPoint scanPoint) {
		this.scanPoint = scanPoint;
	}
}
