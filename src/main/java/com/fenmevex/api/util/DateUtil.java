package com.fenmevex.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times travel as epoch seconds plus a millisecond part.
 */
public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Whole seconds since the epoch, rounded down.
	 */
	public static int getSecond(Date date) {
		return (int) Math.floorDiv(date.getTime(), 1000L);
	}

	/**
	 * The millisecond part, 0 to 999.
	 */
	public static short getMilSecond(Date date) {
		return (short) Math.floorMod(date.getTime(), 1000L);
	}

	public static int[] getSecond(Date[] dates) {
		int[] secs = new int[dates.length];
		for (int i = 0; i < dates.length; i++) {
			secs[i] = getSecond(dates[i]);
		}
		return secs;
	}

	public static short[] getMilSecond(Date[] dates) {
		short[] ms = new short[dates.length];
		for (int i = 0; i < dates.length; i++) {
			ms[i] = getMilSecond(dates[i]);
		}
		return ms;
	}

	public static Date getDate(int second, short milSecond) {
		return new Date(second * 1000L + milSecond);
	}

	/**
	 * Writes each time as "yyyy-MM-dd HH:mm:ss" in local time. The arrays may differ in length:
	 * only the first min(dates.length, seconds.length) entries are written.
	 */
	public static void getDate(String[] dates, int[] seconds) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		int n = Math.min(dates.length, seconds.length);
		for (int i = 0; i < n; i++) {
			dates[i] = format.format(new Date(seconds[i] * 1000L));
		}
	}
}
