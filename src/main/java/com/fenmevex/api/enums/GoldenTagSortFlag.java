/*
 * Single-bit sort flags (1, 2, 4) that can be ORed into one int; descending plus case-sensitive
 * gives 3.
 */
package com.fenmevex.api.enums;

public enum GoldenTagSortFlag { 
	GOLDEN_SORT_FLAG_DESCEND(0x0001),
	GOLDEN_SORT_FLAG_CASE_SENSITIVE(0x0002),
	GOLDEN_SORT_FLAG_RECYCLED(0x0004);
    
    private int num;
	private GoldenTagSortFlag(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
}
