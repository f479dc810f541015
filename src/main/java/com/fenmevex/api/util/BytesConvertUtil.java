package com.fenmevex.api.util;

/**
 * Byte conversions the API layer shares. intToBytes and longToBytes write little-endian, the
 * order BytesConvert.bytesToInt(byte[], int) and bytesToLong(byte[], int) read.
 */
public class BytesConvertUtil {

	/**
	 * The low 32 bits of value, little-endian: 258 gives 02 01 00 00.
	 */
	public static byte[] intToBytes(long value) {
		byte[] res = new byte[4];
		for (int i = 0; i < 4; i++) {
			res[i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
		return res;
	}

	/**
	 * All 64 bits of value, little-endian.
	 */
	public static byte[] longToBytes(long value) {
		byte[] res = new byte[8];
		for (int i = 0; i < 8; i++) {
			res[i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
		return res;
	}

	/**
	 * A non-zero byte becomes true. Only the first min(bytes.length, b.length) entries are set,
	 * since callers may size the two arrays differently.
	 */
	public static void bytesToBoolean(byte[] bytes, Boolean[] b) {
		int n = Math.min(bytes.length, b.length);
		for (int i = 0; i < n; i++) {
			b[i] = bytes[i] != 0;
		}
	}
}
