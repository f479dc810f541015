/*
 * Pins the byte order of each BytesConvert conversion. intToBytes, uintToBytes and bytesToFloat
 * use little-endian order. longToBytes with a target array and offset writes big-endian order,
 * which bytesToLong(byte[]) reads back.
 */
package com.fenmevex.until;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BytesConvertTest {

	@Test
	void conversionsGiveTheOrdersTheirCommentsState() throws Exception {
		// 258 is 0x0102, so the little-endian bytes are 2, 1, 0, 0.
		assertArrayEquals(new byte[] { 2, 1, 0, 0 }, BytesConvert.intToBytes(258L));
		assertEquals(258, BytesConvert.bytesToInt(BytesConvert.intToBytes(258L), 0));
		assertEquals(0x0102030405060708L, BytesConvert.bytesToLong(BytesConvert.longToBytes(0x0102030405060708L), 0));
		byte[] big = new byte[8];
		BytesConvert.longToBytes(0x0102030405060708L, big, 0);
		// The same long written into a caller's array comes out most significant byte first.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, big);
		assertEquals(0x0102030405060708L, BytesConvert.bytesToLong(big));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, BytesConvert.uintToBytes(4294967295L));
		// 1.0f is 0x3F800000, stored low byte first.
		assertEquals(1.0f, BytesConvert.bytesToFloat(new byte[] { 0, 0, (byte) 0x80, 0x3F }, 0));
		Boolean[] b = new Boolean[3];
		BytesConvert.bytesToBoolean(new byte[] { 1, 2, 0 }, b);
		// Only the byte 1 maps to true; 2 and 0 both give false.
		assertArrayEquals(new Boolean[] { true, false, false }, b);
	}
}
