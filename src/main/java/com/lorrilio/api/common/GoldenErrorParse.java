package com.lorrilio.api.common;

import com.fenmevex.api.enums.GoldenError;

/**
 * Turns a result code read from a packet into a GoldenError.
 */
public class GoldenErrorParse {

	/**
	 * The code is taken as unsigned 32-bit; an unknown code gives GoE_UNKNOWN, never null.
	 */
	public static GoldenError getGoldenError(long ret) {
		return GoldenError.parse(ret & 0xFFFFFFFFL);
	}
}
