/*
 * Three time-copy codes, 0 to 2; parse searches values() in order and returns null when no code
 * matches.
 */
package com.fenmevex.api.enums;

public enum RTDBTimeCopy {
	RTDB_CALC_TIME(0),
	RTDB_LATEST_TIME(1),
	RTDB_EARLIEST_TIME(2);

	int num;
	private RTDBTimeCopy(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}

	public static RTDBTimeCopy parse(int num) {
	for(RTDBTimeCopy e : RTDBTimeCopy.values()){
	if(e.getNum() == num)return e;
	}
	return null;
	}

}
