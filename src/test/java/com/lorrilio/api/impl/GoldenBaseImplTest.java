/*
 * Exercises GoldenBaseImpl's table and point calls against one StandIn shared by every test in the
 * class. Tables and points made by one test therefore stay for the next, so each test uses its own
 * table names and counts relative to what is already there. The helpers table() and point() create
 * a table and fill a base point. Tests add tables and points, read them back by id and by
 * table.tag name, then rename, update, sort and remove them. They also check that bad arguments
 * and the ro connection are refused without a request reaching the server.
 */
package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.fenmevex.api.enums.GoldenTagSortFlag;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.api.model.RtdbTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import standin.StandIn;

import java.security.InvalidParameterException;

class GoldenBaseImplTest {

	static StandIn standIn;
	/**
	 * Opened once as sa and shared, so tests must not assume an empty database.
	 */
	static GoldenBaseImpl base;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn();
		base = new GoldenBaseImpl(standIn.sa());
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	/**
	 * Creates a table with a description derived from its name and returns the id the server
	 * assigned.
	 */
	static int table(String name) throws Exception {
		return base.appendTable(new RtdbTable(0, 0, name, name + " desc")).getId();
	}

	/**
	 * Builds an unsaved RTDB_REAL32 point; insertPoint fills in its id.
	 */
	static RtdbBasePoint point(int table, String tag, RTDBClass classof) {
		RtdbBasePoint p = new RtdbBasePoint();
		p.setTable(table);
		p.setTag(tag);
		p.setType(RtdbType.RTDB_REAL32);
		p.setClassof(classof);
		p.setDesc(tag + " desc");
		return p;
	}

	@Test
	void tablesAreAppendedCountedListedAndDescribed() throws Exception {
		// Counts are taken relative to this because other tests may have added tables first.
		int before = base.getTablesCount();
		int id = base.appendTable(new RtdbTable(0, 3, "tab1", "第一")).getId();
		assertTrue(id > 0);
		assertEquals(before + 1, base.getTablesCount());
		// The buffer is larger than needed; the return value tells how many ids were written, and
		// the new table comes last, at index before.
		int[] ids = new int[before + 5];
		assertEquals(before + 1, base.getTables(ids));
		assertEquals(id, ids[before]);
		// Adding a point is what makes the table's size 1 for both the by-id and by-name lookups.
		base.insertBasePoint("p", RtdbType.RTDB_INT32, id, false);
		assertEquals(1, base.getTableSizeById(id));
		assertEquals(1, base.getTableSizeByName("tab1"));
		RtdbTable byId = base.getTablePropertyById(id);
		assertEquals("tab1", byId.getName());
		assertEquals("第一", byId.getDesc());
		assertEquals(3, byId.getType());
		RtdbTable byName = base.getTablePropertyByName("tab1");
		assertEquals(id, byName.getId());
		assertEquals("第一", byName.getDesc());
		// A second table with an existing name fails with the server's GoE_TABLE_EXIST message.
		Exception e = assertThrows(Exception.class, () -> base.appendTable(new RtdbTable(0, 0, "tab1", "")));
		assertEquals(GoldenError.GoE_TABLE_EXIST.getErrmsg(), e.getMessage());
	}

	@Test
	void tablesAreRenamedRedescribedAndRemoved() throws Exception {
		int id = table("tab2");
		int pid = base.insertBasePoint("p", RtdbType.RTDB_INT32, id, false);
		base.updateTableName(id, "tab2b");
		base.updateTableDescById(id, "by id");
		assertEquals("by id", base.getTablePropertyByName("tab2b").getDesc());
		base.updateTableDescByName("tab2b", "by name");
		assertEquals("by name", base.getTablePropertyById(id).getDesc());
		int[] ids = new int[1];
		// Points are looked up as table.tag, so after the rename the point answers to "tab2b.p".
		assertEquals(1, base.findPoints(1, new String[] { "tab2b.p" }, ids, new RtdbType[1], new RTDBClass[1], new boolean[1]));
		assertEquals(pid, ids[0]);
		base.removeTableById(id);
		// The id of a removed table no longer resolves.
		assertThrows(Exception.class, () -> base.getTablePropertyById(id));
		table("tab2c");
		base.removeTableByName("tab2c");
		Exception e = assertThrows(Exception.class, () -> base.getTableSizeByName("tab2c"));
		assertEquals(GoldenError.GoE_TABLE_NOT_EXIST.getErrmsg(), e.getMessage());
	}

	@Test
	void pointsAreInsertedWithTheirPartsAndReadBack() throws Exception {
		int t = table("tab3");
		RtdbBasePoint b = point(t, "scan1", RTDBClass.RTDB_SCAN);
		RtdbScanPoint s = new RtdbScanPoint();
		s.setSource("opc");
		s.setLocation(new int[] { 1, 2, 3, 4, 5 });
		// The scan part travels with the base point, and its location array is read back element
		// by element below.
		base.insertPoint(b, s, null);
		RtdbBasePoint c = point(t, "calc1", RTDBClass.RTDB_CALC);
		RtdbCalcPoint calc = new RtdbCalcPoint();
		// The equation refers to the scan point through its quoted table.tag name.
		calc.setEquation("'tab3.scan1' * 2");
		calc.setPeriod(5);
		base.insertPoint(c, null, calc);
		// The last argument is read back below as getMicrosecond() true.
		int plain = base.insertBasePoint("ms1", RtdbType.RTDB_INT64, t, true);
		// Ids are expected to rise in insertion order.
		assertTrue(b.getId() > 0 && c.getId() > b.getId() && plain > c.getId());
		// insertPoint also gives the scan part the base point's id.
		assertEquals(b.getId(), s.getId());
		RtdbBasePoint[] bases = { new RtdbBasePoint(), new RtdbBasePoint(), new RtdbBasePoint() };
		bases[0].setId(b.getId());
		bases[1].setId(c.getId());
		bases[2].setId(plain);
		RtdbScanPoint[] scans = new RtdbScanPoint[3];
		RtdbCalcPoint[] calcs = new RtdbCalcPoint[3];
		int[] errors = new int[3];
		// Each slot of bases, scans, calcs and errors lines up with the same point. The count
		// returned is the number read without error.
		assertEquals(3, base.getPointsProperty(3, bases, scans, calcs, errors));
		assertEquals("tab3.scan1", bases[0].getTable_dot_tag());
		assertEquals("scan1 desc", bases[0].getDesc());
		// The creator is the user the connection logged in as.
		assertEquals("sa", bases[0].getCreator());
		assertEquals("opc", scans[0].getSource());
		assertEquals(4, scans[0].getLocation()[3]);
		assertEquals("'tab3.scan1' * 2", calcs[1].getEquation());
		assertEquals(5, calcs[1].getPeriod());
		assertEquals(RtdbType.RTDB_INT64, bases[2].getType());
		// A point made by insertBasePoint has class RTDB_BASE.
		assertEquals(RTDBClass.RTDB_BASE, bases[2].getClassof());
		assertTrue(bases[2].getMicrosecond());
		base.insertPoint(point(t, "alarm1", RTDBClass.GOLDEN_ALARM), null, null);
		RTDBClass[] classes = new RTDBClass[1];
		base.findPoints(1, new String[] { "tab3.alarm1" }, new int[1], new RtdbType[1], classes, new boolean[1]);
		assertEquals(RTDBClass.GOLDEN_ALARM, classes[0]);
		// A tag already used in the table is refused even when the new point's class differs.
		Exception e = assertThrows(Exception.class, () -> base.insertPoint(point(t, "scan1", RTDBClass.RTDB_BASE), null, null));
		assertEquals(GoldenError.GoE_TAG_EXIST.getErrmsg(), e.getMessage());
		// Table 9999 was never created, so the insert fails with GoE_TABLE_NOT_EXIST.
		e = assertThrows(Exception.class, () -> base.insertBasePoint("x", RtdbType.RTDB_BOOL, 9999, false));
		assertEquals(GoldenError.GoE_TABLE_NOT_EXIST.getErrmsg(), e.getMessage());
	}

	@Test
	void propertiesOfUnknownPointsComeBackAsErrors() throws Exception {
		int t = table("tab4");
		int pid = base.insertBasePoint("p", RtdbType.RTDB_INT32, t, false);
		RtdbBasePoint[] bases = { new RtdbBasePoint(), new RtdbBasePoint() };
		bases[0].setId(pid);
		bases[1].setId(99999);
		int[] errors = new int[2];
		// One of two ids is known, so 1 is returned. The unknown one gets GoE_TAG_NOT_EXIST's
		// number in its errors slot instead of an exception.
		assertEquals(1, base.getPointsProperty(2, bases, null, null, errors));
		assertEquals("tab4.p", bases[0].getTable_dot_tag());
		assertEquals(0, errors[0]);
		assertEquals((int) GoldenError.GoE_TAG_NOT_EXIST.getNum(), errors[1]);
	}

	@Test
	void pointsAreUpdated() throws Exception {
		int t = table("tab5");
		RtdbBasePoint b = point(t, "u", RTDBClass.RTDB_SCAN);
		base.insertPoint(b, new RtdbScanPoint(), null);
		// Changing the tag in the update renames the point, which shows up in its table.tag name.
		b.setTag("u2");
		b.setUnit("m3/h");
		RtdbScanPoint s = new RtdbScanPoint();
		s.setInstrument("FT-101");
		base.updatePointProperty(b, s, null);
		RtdbBasePoint[] read = { new RtdbBasePoint() };
		read[0].setId(b.getId());
		RtdbScanPoint[] scans = new RtdbScanPoint[1];
		base.getPointsProperty(1, read, scans, null, new int[1]);
		assertEquals("tab5.u2", read[0].getTable_dot_tag());
		assertEquals("m3/h", read[0].getUnit());
		assertEquals("FT-101", scans[0].getInstrument());
		b.setId(99999);
		// Updating an id that does not exist throws.
		assertThrows(Exception.class, () -> base.updatePointProperty(b, s, null));
	}

	@Test
	void pointsAreRemovedFoundAndSorted() throws Exception {
		int t = table("tab6");
		// Tags "b", "A" and "c" are chosen so that case changes the sort order.
		int a = base.insertBasePoint("b", RtdbType.RTDB_INT32, t, true);
		int b = base.insertBasePoint("A", RtdbType.RTDB_REAL64, t, false);
		int c = base.insertBasePoint("c", RtdbType.RTDB_BOOL, t, false);
		int[] ids = new int[2];
		RtdbType[] types = new RtdbType[2];
		RTDBClass[] classes = new RTDBClass[2];
		boolean[] ms = new boolean[2];
		assertEquals(2, base.findPoints(2, new String[] { "tab6.b", "tab6.A" }, ids, types, classes, ms));
		assertArrayEquals(new int[] { a, b }, ids);
		assertArrayEquals(new RtdbType[] { RtdbType.RTDB_INT32, RtdbType.RTDB_REAL64 }, types);
		assertEquals(RTDBClass.RTDB_BASE, classes[0]);
		assertTrue(ms[0] && !ms[1]);
		int[] order = { a, b, c };
		// A descending sort without the case flag orders c, b, A, giving ids c, a, b.
		assertEquals(3, base.sortPoints(3, order, GoldenTagFieldIndex.GOLDEN_TAG_INDEX_TAG, GoldenTagSortFlag.GOLDEN_SORT_FLAG_DESCEND.getNum()));
		assertArrayEquals(new int[] { c, a, b }, order);
		// With the case-sensitive flag and ascending order, "A" sorts before lowercase letters,
		// giving b, a, c.
		base.sortPoints(3, order, GoldenTagFieldIndex.GOLDEN_TAG_INDEX_TAG, GoldenTagSortFlag.GOLDEN_SORT_FLAG_CASE_SENSITIVE.getNum());
		assertArrayEquals(new int[] { b, a, c }, order);
		base.removePointById(a);
		base.removePointByName("tab6.A");
		// Two of three points were removed, one by id and one by table.tag name, leaving one.
		assertEquals(1, base.getTableSizeById(t));
		// findPoints returns 0 for a name that no longer resolves.
		assertEquals(0, base.findPoints(1, new String[] { "tab6.b" }, ids, types, classes, ms));
		assertThrows(Exception.class, () -> base.removePointById(a));
	}

	@Test
	void badInputAndReadOnlyUserAreRefusedBeforeSending() throws Exception {
		GoldenBaseImpl ro = new GoldenBaseImpl(standIn.ro());
		// The server's request counter is read before the bad calls so that a request sent by any
		// of them would show.
		long sent = standIn.server.getRequests();
		// Nulls, ids of 0, empty arrays, a scan point with no scan part and a sort of one point
		// are each expected to fail on the client with InvalidParameterException.
		for (Executable call : new Executable[] { () -> base.appendTable(null), () -> base.getTableSizeById(0),
				() -> base.getTablePropertyById(0), () -> base.removePointById(0), () -> base.getTables(new int[0]),
				() -> base.insertPoint(null, null, null), () -> base.insertPoint(point(1, "s", RTDBClass.RTDB_SCAN), null, null),
				() -> base.insertBasePoint("t", RtdbType.RTDB_BOOL, 0, false), () -> base.getPointsProperty(0, new RtdbBasePoint[0], null, null, new int[0]),
				() -> base.findPoints(0, new String[0], new int[0], new RtdbType[0], new RTDBClass[0], new boolean[0]),
				() -> base.sortPoints(1, new int[] { 1 }, GoldenTagFieldIndex.GOLDEN_TAG_INDEX_TAG, 0) }) {
			assertThrows(InvalidParameterException.class, call);
		}
		// The ro connection is refused when adding a table, before anything is sent.
		assertThrows(NoAuthorityException.class, () -> ro.appendTable(new RtdbTable(0, 0, "ro", "")));
		// None of the refused calls reached the server.
		assertEquals(sent, standIn.server.getRequests());
		// the read-only user reads the count, which holds at least the table made here
		int seen = base.appendTable(new RtdbTable(0, 0, "seen", "")).getId();
		// The ro connection may still read: its table count must match the sa connection's.
		assertEquals(base.getTablesCount(), ro.getTablesCount());
		// and the table's properties, by id and by name
		assertEquals("seen", ro.getTablePropertyById(seen).getName());
		assertEquals(seen, ro.getTablePropertyByName("seen").getId());
	}
}
