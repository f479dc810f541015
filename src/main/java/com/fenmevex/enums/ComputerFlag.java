package com.fenmevex.enums;

/**
 * The step of a history computation, in seconds: the equation is evaluated at the begin time and
 * at every step after it up to the end time.
 */
public enum ComputerFlag {
	COMPUTE_SECOND(1),
	COMPUTE_MINUTE(60),
	COMPUTE_HOUR(3600);

	private int num;

	private ComputerFlag(int num) {
		this.num = num;
	}

	public int getNum() {
		return this.num;
	}

	public int getFlag() {
		return this.num;
	}

	public static ComputerFlag parse(int num) {
		for (ComputerFlag e : ComputerFlag.values()) {
			if (e.getNum() == num)
				return e;
		}
		return null;
	}
}
