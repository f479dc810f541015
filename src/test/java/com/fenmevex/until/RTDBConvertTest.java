/*
 * Converts point models between the api types (RtdbBasePoint, RtdbScanPoint, RtdbCalcPoint) and
 * the service types (BasePoint, ScanPoint, CalcPoint) and back. The tests check that fields
 * survive the round trip, and that the RtdbType and ValueType constants of the same name
 * correspond. A null base point is expected to convert to null.
 */
package com.fenmevex.until;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.enums.ValueType;
import com.fenmevex.model.BasePoint;
import com.fenmevex.model.CalcPoint;
import com.fenmevex.model.ScanPoint;
import org.junit.jupiter.api.Test;

class RTDBConvertTest {

	@Test
	void pointModelsConvertBothWays() {
		RtdbBasePoint b = new RtdbBasePoint();
		b.setId(7);
		b.setTag("flow");
		b.setType(RtdbType.RTDB_REAL64);
		b.setClassof(RTDBClass.RTDB_SCAN);
		b.setLowlimit(-1.5f);
		b.setExctimemax(600);
		b.setTable_dot_tag("t.flow");
		// The RTDB_REAL64 type is expected as the ValueType constant of the same name, while
		// classof keeps its RTDBClass value.
		BasePoint bp = RTDBConvert.convertToBasePoint(b);
		assertEquals(ValueType.RTDB_REAL64, bp.getType());
		assertEquals(RTDBClass.RTDB_SCAN, bp.getClassof());
		RtdbBasePoint back = RTDBConvert.convertToRtBasePoint(bp);
		assertEquals(RtdbType.RTDB_REAL64, back.getType());
		assertEquals("flow", back.getTag());
		// Tag, low limit, exception time and table.tag name must all come back unchanged.
		assertEquals(-1.5f, back.getLowlimit());
		assertEquals(600, back.getExctimemax());
		assertEquals("t.flow", back.getTable_dot_tag());

		RtdbScanPoint s = new RtdbScanPoint();
		s.setId(7);
		s.setSource("opc");
		s.setScan(true);
		ScanPoint sp = RTDBConvert.convertToScanPoint(s);
		assertEquals("opc", RTDBConvert.convertToRtScanPoint(sp).getSource());
		// Source and the scan flag are carried through the scan conversion in both directions.
		assertTrue(RTDBConvert.convertToRtScanPoint(sp).getScan());

		RtdbCalcPoint c = new RtdbCalcPoint();
		c.setEquation("1+1");
		c.setTrigger((byte) 2);
		CalcPoint cp = RTDBConvert.convertToCalcPoint(c);
		assertEquals("1+1", RTDBConvert.convertToRtdbCalcPoint(cp).getEquation());
		// The trigger is set as a byte and read back as the same number.
		assertEquals(2, RTDBConvert.convertToRtdbCalcPoint(cp).getTrigger());
		assertNull(RTDBConvert.convertToBasePoint(null));
	}
}
