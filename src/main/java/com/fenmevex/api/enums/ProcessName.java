/*
 * Codes for process names, with FIRST and LAST bracketing the range.
 */
package com.fenmevex.api.enums;

public enum ProcessName {
	PROCESS_FIRST(0x0001),
	PROCESS_HISTORIAN(0x0001),
	PROCESS_EQUATION(0x0002),
	PROCESS_BASE(0x0003),
	PROCESS_LAST(0x0004);

	private int num;

	private ProcessName(int num) {
		this.num = num;
	}

	public static ProcessName parse(int state) {
		switch (state) {
		case 1:
			// Code 1 is shared with PROCESS_HISTORIAN, but parse(1) returns PROCESS_FIRST;
			// unlisted codes return null.
			return PROCESS_FIRST;
		case 2:
			return PROCESS_EQUATION;
		case 3:
			return PROCESS_BASE;
		case 4:
			return PROCESS_LAST;
		}
		return null;
	}

	public int getNum() {
		return this.num;
	}
}
