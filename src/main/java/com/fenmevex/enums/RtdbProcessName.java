package com.fenmevex.enums;

/**
 * The server process a big job runs in; the same constants and numbers as
 * com.fenmevex.api.enums.ProcessName, crossed by getNum()/parse().
 */
public enum RtdbProcessName {
	PROCESS_FIRST(0x0001),
	PROCESS_HISTORIAN(0x0001),
	PROCESS_EQUATION(0x0002),
	PROCESS_BASE(0x0003),
	PROCESS_LAST(0x0004);

	private int num;

	private RtdbProcessName(int num) {
		this.num = num;
	}

	/**
	 * As in ProcessName, 1 gives PROCESS_FIRST; unlisted values give null.
	 */
	public static RtdbProcessName parse(int state) {
		switch (state) {
		case 1:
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
