/*
 * Converts between primitive values and byte arrays, and each method fixes its own byte order.
 * Some overloads write or read the most significant byte first and others the least significant
 * first, so a writer and a reader must be chosen as a matching pair. Strings and chars go through
 * the GBK charset. Booleans map to a single 0 or 1 byte, and floats and doubles travel as their
 * IEEE bit patterns.
 */
package com.fenmevex.until;

import com.fenmevex.api.util.BytesConvertUtil;

import java.io.UnsupportedEncodingException;

public class BytesConvert {
	/**
	 * Delegates to BytesConvertUtil. Java picks the exact-match overload, so an int argument goes
	 * to intToBytes(int) below and only a long argument reaches this method.
	 */
	public static byte[] intToBytes(long value) {
		return BytesConvertUtil.intToBytes(value);
	}

	public static byte[] longToBytes(long value) {
		return BytesConvertUtil.longToBytes(value);
	}

	/**
	 * Writes the value big-endian into buffer[offset..offset+7], so the buffer needs eight bytes
	 * from offset. For 0x0102030405060708L, buffer[offset] gets 0x01 and buffer[offset + 7] gets
	 * 0x08.
	 */
	public static void longToBytes(long value, byte[] buffer, int offset) {
		buffer[offset + 7] = (byte) (value & 0xFF);
		buffer[offset + 6] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 5] = (byte) ((value >> 16) & 0xFF);
		buffer[offset + 4] = (byte) ((value >> 24) & 0xFF);
		buffer[offset + 3] = (byte) ((value >> 32) & 0xFF);
		buffer[offset + 2] = (byte) ((value >> 40) & 0xFF);
		buffer[offset + 1] = (byte) ((value >> 48) & 0xFF);
		buffer[offset + 0] = (byte) ((value >> 56) & 0xFF);
	}

	/**
	 * Reads bytes[0..7] big-endian. Each byte is masked with 0xFF before widening, so a byte such
	 * as 0x80 adds 128 in its place instead of spreading sign bits.
	 */
	public static long bytesToLong(byte[] bytes) {
		return ((long) (bytes[0] & 0xFF) << 56) + ((long) (bytes[1] & 0xFF) << 48)
				+ ((long) (bytes[2] & 0xFF) << 40) + ((long) (bytes[3] & 0xFF) << 32)
				+ ((long) (bytes[4] & 0xFF) << 24) + ((long) (bytes[5] & 0xFF) << 16)
				+ ((long) (bytes[6] & 0xFF) << 8) + ((long) (bytes[7] & 0xFF) << 0);
	}

	/**
	 * Reads eight bytes from offset least significant first: bytes[offset] is the low byte and
	 * bytes[offset + 7] the high one, the reverse of the three-argument longToBytes.
	 */
	public static long bytesToLong(byte[] bytes, int offset) {
		return ((long) (bytes[offset + 7] & 0xFF) << 56) + ((long) (bytes[offset + 6] & 0xFF) << 48)
				+ ((long) (bytes[offset + 5] & 0xFF) << 40) + ((long) (bytes[offset + 4] & 0xFF) << 32)
				+ ((long) (bytes[offset + 3] & 0xFF) << 24) + ((long) (bytes[offset + 2] & 0xFF) << 16)
				+ ((long) (bytes[offset + 1] & 0xFF) << 8) + ((long) (bytes[offset + 0] & 0xFF) << 0);
	}

	/**
	 * Keeps only the low 32 bits of value and returns them big-endian, so 4294967295L gives FF FF
	 * FF FF and any higher bits are dropped.
	 */
	public static byte[] uintToBytes(long value) {
		byte[] res = new byte[4];
		res[3] = (byte) (value & 0xFF);
		res[2] = (byte) ((value >> 8) & 0xFF);
		res[1] = (byte) ((value >> 16) & 0xFF);
		res[0] = (byte) ((value >> 24) & 0xFF);
		return res;
	}

	public static void uintToBytes(long value, byte[] buffer, int offset) {
		buffer[offset + 3] = (byte) (value & 0xFF);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[offset] = (byte) ((value >> 24) & 0xFF);
	}
	/**
	 * Returns the four bytes little-endian, so 0x01020304 gives 04 03 02 01.
	 */
	public static byte[] intToBytes(int value) {
		byte[] res = new byte[4];
		res[0] = (byte) (value & 0xFF);
		res[1] = (byte) ((value >> 8) & 0xFF);
		res[2] = (byte) ((value >> 16) & 0xFF);
		res[3] = (byte) ((value >> 24) & 0xFF);
		return res;
	}

	/**
	 * Unlike intToBytes(int), this overload writes big-endian: buffer[offset] receives the high
	 * byte.
	 */
	public static void intToBytes(int value, byte[] buffer, int offset) {
		buffer[offset + 3] = (byte) (value & 0xFF);
		buffer[offset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[offset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[offset] = (byte) ((value >> 24) & 0xFF);
	}
	/**
	 * Reads up to four bytes as a big-endian int.
	 */
	public static int bytesToInt(byte[] value) {

		byte[] newBuf = new byte[4];

		// right-align the input into a 4-byte buffer, zero-padding the high bytes
		for (int i = newBuf.length - 1, j = value.length - 1; i >= 0; i--, j--) {
			if (j >= 0) {
				newBuf[i] = value[j];
			} else {
				newBuf[i] = (byte) 0;
			}
		}
		// Example: input {0x01, 0x02} becomes newBuf 00 00 01 02, which gives 258. An input longer
		// than four bytes keeps only its last four.
		int p1 = (newBuf[0] & 0xFF) << 24;
		int p2 = (newBuf[1] & 0xFF) << 16;
		int p3 = (newBuf[2] & 0xFF) << 8;
		int p4 = newBuf[3] & 0xFF;
		return p1 + p2 + p3 + p4;
	}

	/**
	 * Reads four bytes from offset little-endian, the reverse order of the three-argument
	 * intToBytes.
	 */
	public static int bytesToInt(byte[] bytes, int offset) {
		return (bytes[offset + 3] & 0xFF) << 24 | (bytes[offset + 2] & 0xFF) << 16
				| (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset] & 0xFF);
	}

	/**
	 * Reads bytes[0..3] big-endian. The int sum goes negative when the top bit is set, and the
	 * 0xFFFFFFFFL mask restores the unsigned value, so FF 00 00 01 gives 4278190081.
	 */
	public static long bytesToUint(byte[] value) {
		int p1 = (value[0] & 0xFF) << 24;
		int p2 = (value[1] & 0xFF) << 16;
		int p3 = (value[2] & 0xFF) << 8;
		int p4 = value[3] & 0xFF;
		return (p1 + p2 + p3 + p4) & 0xFFFFFFFFL;
	}

	/**
	 * Same as bytesToUint(byte[]), but the four bytes start at offset.
	 */
	public static long bytesToUint(byte[] bytes, int offset) {
		int p1 = (bytes[offset] & 0xFF) << 24;
		int p2 = (bytes[offset + 1] & 0xFF) << 16;
		int p3 = (bytes[offset + 2] & 0xFF) << 8;
		int p4 = bytes[offset + 3] & 0xFF;
		return (p1 + p2 + p3 + p4) & 0xFFFFFFFFL;
	}

	/**
	 * Reads b[0] as the low byte and b[1] as the high byte. Because of the cast to short, FF FF
	 * comes back as -1.
	 */
	public static short bytesToShort(byte[] b) {
		return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
	}

	public static short bytesToShort(byte[] bytes, int offset) {
		return (short) (((bytes[offset + 1] & 0xff) << 8) | (bytes[offset] & 0xff));
	}

	/**
	 * Little-endian, so it is the matching writer for bytesToShort.
	 */
	public static byte[] shortToBytes(short value) {
		byte[] res = new byte[2];
		res[0] = (byte) (value & 0xFF);
		res[1] = (byte) ((value >> 8) & 0xFF);
		return res;
	}

	/**
	 * 用0自动填充length值的字节
	 */
	public static byte[] fillBytes(int length){
		// A negative length throws NegativeArraySizeException.
		return new byte[length];
	}
	/**
	 * Writes big-endian, the opposite order from shortToBytes(short).
	 */
	public static void shortToBytes(short value, byte[] buffer, int offset) {
		buffer[offset + 1] = (byte) (value & 0xFF);
		buffer[offset] = (byte) ((value >> 8) & 0xFF);
	}

	/**
	 * Writes the low 16 bits of value as two big-endian bytes, so 0x1234 gives 12 34 and bits
	 * above 16 are dropped.
	 */
	public static byte[] ushortToBytes(int value) {
		byte[] res = new byte[2];
		res[1] = (byte) (value & 0xFF);
		res[0] = (byte) ((value >> 8) & 0xFF);
		return res;
	}

	/**
	 * Int overload of the big-endian short writer; only the low 16 bits land in the buffer.
	 */
	public static void shortToBytes(int value, byte[] buffer, int offset) {
		buffer[offset + 1] = (byte) (value & 0xFF);
		buffer[offset] = (byte) ((value >> 8) & 0xFF);
	}

	/**
	 * Reads two bytes big-endian as an unsigned value in 0..65535, so FF FF gives 65535 instead of
	 * -1.
	 */
	public static int bytesToUshort(byte[] bytes) {
		return (((int) bytes[0] & 0xff) << 8) | ((int) bytes[1] & 0xff);
	}

	public static int bytesToUshort(byte[] bytes, int offset) {
		return (((int) bytes[offset] & 0xff) << 8) | ((int) bytes[offset + 1] & 0xff);
	}

	// char转byte
	public static byte[] charToBytes(char c, int offset) throws UnsupportedEncodingException {
		// Encodes the single char with GBK: one byte for ASCII, two for most Chinese characters.
		String s = new String("" + c);
		return s.getBytes("GBK");
	}

	// char数组转byte
	public static byte[] charArrayToBytes(char[] c, int offset) throws UnsupportedEncodingException {
		return new String(c).getBytes("GBK");
	}

	// bytes转char
	public static char bytesToChar(byte[] bytes, int offset) throws UnsupportedEncodingException {
		// Decodes the whole array with GBK and returns only the first char. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return new String(bytes, "GBK").toCharArray()[0];
	}

	/**
	 * 字节转布尔类型
	 */
	public static void bytesToBoolean(byte[] bytes, Boolean[] b) throws UnsupportedEncodingException {
		// b must be at least as long as bytes. Only the exact value 1 becomes true; any other
		// byte, including 2 or -1, becomes false.
		for (int i = 0; i < bytes.length; i++){
			if (bytes[i] == 1){
				b[i] = true;
			}else{
				b[i] = false;
			}
		}
	}

	/**
	 * 布尔类型转字节
	 */
	public static byte[] booleanToBytes(boolean b){
		byte[] bytes = new byte[1];
		if (b){
			bytes[0] = 1;
		}else{
			bytes[0] = 0;
		}
		return bytes;
	}

	// bytes转char数组
	public static char[] bytesToCharArray(byte[] bytes, int offset) throws UnsupportedEncodingException {
		return new String(bytes, "GBK").toCharArray();
	}

	/**
	 * Stores the float's bit pattern little-endian, taking the low byte of intVal on each pass and
	 * then shifting it right by eight. For 1.0f, whose bits are 0x3F800000, the array is 00 00 80
	 * 3F.
	 */
	public static byte[] floatToBytes(float value, int offset) {
		byte[] bytes = new byte[4];
		int intVal = Float.floatToIntBits(value);
		for (int i = 0; i < 4; i++) {
			bytes[offset + i] = (new Integer(intVal)).byteValue();
			intVal >>= 8;
		}
		return bytes;
	}

	public static float bytesToFloat(byte[] bytes, int offset) {
		// Rebuilds the bit pattern little-endian. The first byte is sign-extended on assignment,
		// and the 0xff mask clears that; each later term is masked to its own byte before it is
		// ORed in.
		int res = bytes[offset];
		res &= 0xff;
		res |= ((bytes[offset + 1] << 8) & 0xff00);
		res &= 0xffff;
		res |= ((bytes[offset + 2] << 16) & 0xff0000);
		res &= 0xffffff;
		res |= ((bytes[offset + 3] << 24) & 0xff000000);
		return Float.intBitsToFloat(res);
	}

	/**
	 * Same scheme as floatToBytes over the eight bytes of the double's bit pattern, low byte
	 * first.
	 */
	public static byte[] doubleToBytes(double value, int offset) {
		byte[] bytes = new byte[8];
		long longVal = Double.doubleToLongBits(value);
		for (int i = 0; i < 8; i++) {
			bytes[offset + i] = (new Long(longVal)).byteValue();
			longVal >>= 8;
		}

		return bytes;
	}

	public static double bytesToDouble(byte[] bytes, int offset) {
		// Rebuilds the double bits little-endian. Each (long) cast sign-extends a negative byte
		// across the high bits, and the mask after each OR cuts the value back to the bytes read
		// so far, so byte 0x80 at offset + 1 adds only 0x8000. The last byte needs no mask because
		// its shift pushes the extension out of range.
		long res = bytes[offset];
		res &= 0xff;
		res |= ((long) bytes[offset + 1] << 8);
		res &= 0xffff;
		res |= ((long) bytes[offset + 2] << 16);
		res &= 0xffffff;
		res |= ((long) bytes[offset + 3] << 24);
		res &= 0xffffffffL;
		res |= ((long) bytes[offset + 4] << 32);
		res &= 0xffffffffffL;
		res |= ((long) bytes[offset + 5] << 40);
		res &= 0xffffffffffffL;
		res |= ((long) bytes[offset + 6] << 48);
		res &= 0xffffffffffffffL;
		res |= ((long) bytes[offset + 7] << 56);
		return Double.longBitsToDouble(res);
	}
}
