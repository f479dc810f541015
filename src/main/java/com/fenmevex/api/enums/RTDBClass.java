/*
 * Class codes for a tag: base 0, scan 1, calc 2 and alarm 4.
 */
package com.fenmevex.api.enums;

public enum RTDBClass {
	RTDB_BASE(0x0000), // Base class
	RTDB_SCAN(0x0001), // Scan class
	RTDB_CALC(0x0002), // Calc class
	GOLDEN_ALARM(4);

	private int num;

	private RTDBClass(int num) {
		this.num = num;
	}

	public int getNum() {

		return this.num;
	}

	public static RTDBClass parse(int classof) {
		switch (classof) {
		case 0:
			return RTDBClass.RTDB_BASE;
		case 1:
			return RTDBClass.RTDB_SCAN;
		case 2:
			return RTDBClass.RTDB_CALC;
		case 4:
			return RTDBClass.GOLDEN_ALARM;
		}
		// Code 3 has no constant, so parse(3), like any other unlisted code, returns null.
		return null;
	}

}
