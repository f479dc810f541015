/*
 * Maps the three search-sort orders to the ints 0 to 2 and back: getNum gives the code and parse
 * returns the matching constant.
 */
package com.fenmevex.api.enums;

public enum GoldenSearchSort { 
	GOLDEN_SORT_BY_TABLE(0), // 按表排列
	GOLDEN_SORT_BY_TAG(1), // 按wtag.tag排列
	GOLDEN_SORT_BY_ID(2); // 按wtag.id排列
    
    private int num;
	private GoldenSearchSort(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
	
	public static GoldenSearchSort parse(int state) {
		switch (state) {
		case 0:
			return GoldenSearchSort.GOLDEN_SORT_BY_TABLE;
		case 1:
			return GoldenSearchSort.GOLDEN_SORT_BY_TAG;
		case 2:
			return GoldenSearchSort.GOLDEN_SORT_BY_ID;
		}
		// Any code outside 0 to 2 falls through to null.
		return null;

	}
}
