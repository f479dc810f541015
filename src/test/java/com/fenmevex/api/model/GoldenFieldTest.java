/*
 * Checks that GoldenField's packet codec rejects damaged or mismatched input. packet() builds a
 * fresh encoded MSG_TABLES_COUNT message each time it is called: a header, a three-byte payload
 * added under the "len" and "buf_data" fields, and a tail. Each case changes its own copy before
 * handing it to readPacket or decode. No case shares bytes with another.
 */
package com.fenmevex.api.model;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.CrcErrorException;
import com.fenmevex.api.exception.DecodePacketErrorException;
import com.fenmevex.api.exception.InvalidMarkException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.lorrilio.api.impl.Golden;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class GoldenFieldTest {

	private final Golden golden = new Golden();

	private byte[] packet() throws Exception {
		List<GoldenField> fields = golden.getMsgHeader2(GoldenMsgID.MSG_TABLES_COUNT, 0, 0, 3, 1, 0);
		golden.msgAddBytes(fields, new byte[] { 7, 8, 9 }, "len", "buf_data");
		fields.add(golden.getMsgTail());
		return GoldenField.encode(fields);
	}

	@Test
	void codecRefusesBadMarkCrcTruncationAndOtherId() throws Exception {
		byte[] bad = packet();
		bad[0] = 1;
		assertThrows(InvalidMarkException.class, () -> GoldenField.readPacket(new ByteArrayInputStream(bad)));
		byte[] crc = packet();
		// Flips one bit six bytes before the end, which readPacket is expected to report as a CRC
		// failure rather than a bad mark.
		crc[crc.length - 6] ^= 1;
		assertThrows(CrcErrorException.class, () -> GoldenField.readPacket(new ByteArrayInputStream(crc)));
		byte[] header = packet();
		// Flips a bit at offset 24 (6 * 4), inside the header area; this too must surface as
		// CrcErrorException.
		header[6 * 4] ^= 1;
		assertThrows(CrcErrorException.class, () -> GoldenField.readPacket(new ByteArrayInputStream(header)));
		byte[] whole = packet();
		// Dropping the last three bytes ends the stream early, so reading is expected to fail
		// while decoding.
		byte[] cut = Arrays.copyOf(whole, whole.length - 3);
		assertThrows(DecodePacketErrorException.class, () -> GoldenField.readPacket(new ByteArrayInputStream(cut)));
		// Response fields built for MSG_GET_TABLES do not match the MSG_TABLES_COUNT packet, so
		// decode must refuse it.
		List<GoldenField> other = golden.msgCommonRespFields(GoldenMsgID.MSG_GET_TABLES, 0, 0);
		assertThrows(UnexpectedMethodException.class, () -> GoldenField.decode(whole, other, true));
	}
}
