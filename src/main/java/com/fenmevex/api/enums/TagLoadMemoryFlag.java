/*
 * Bit masks that choose which tag fields to load into memory: base fields use bits 0 to 12 and
 * scan fields use bits 16 to 27.
 */
package com.fenmevex.api.enums;

public enum TagLoadMemoryFlag { 
	/**
	 * Zero sets no bit, so ORing it into a mask changes nothing.
	 */
	LOAD_EMPTY_POINT(0x0000),
	LOAD_TABLE_DOT_TAG(0x0001),
	LOAD_DESC(0x0002),
	LOAD_UNIT(0x0004),
	LOAD_CHANGER(0x0008),
	LOAD_CREATOR(0x0010), 

	LOAD_LOWLIMIT(0x0020),
	LOAD_HIGHLIMIT(0x0040),
	LOAD_TYPICAL(0x0080), 

	LOAD_CHANGEDATE(0x0100),
	LOAD_CREATEDATE(0x0200), 

	LOAD_DIGITS(0x0400),
	LOAD_COMPDEVPERCENT(0x0800),
	LOAD_EXCDEVPERCENT(0x1000), 
	
 
	LOAD_SOURCE(0x00010000),
	LOAD_SCAN(0x00020000),
	LOAD_INSTRUMENT(0x00040000),
	LOAD_LOCATION1(0x00080000),
	LOAD_LOCATION2(0x00100000),
	LOAD_LOCATION3(0x00200000),
	LOAD_LOCATION4(0x00400000),
	LOAD_LOCATION5(0x00800000),
	LOAD_USERINT1(0x01000000),
	LOAD_USERINT2(0x02000000),
	LOAD_USERREAL1(0x04000000),
	LOAD_USERREAL2(0x08000000),
	

	/**
	 * ORs all thirteen base bits, 0x0001 through 0x1000, giving 0x1FFF; the scan mask likewise
	 * covers the twelve bits 0x00010000 through 0x08000000.
	 */
	LOAD_BASE_POINT(0x00001FFF),
	LOAD_SCAN_POINT(0x0FFF0000),
 
	/**
	 * Union of both group masks: 0x00001FFF | 0x0FFF0000 = 0x0FFF1FFF.
	 */
	LOAD_ALL_POINT(0x0FFF1FFF);
	
    private int num;
 	private TagLoadMemoryFlag(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
}
