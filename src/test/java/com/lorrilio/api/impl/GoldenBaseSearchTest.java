/*
 * Runs GoldenBaseImpl's search, recycle-bin and subscription calls against one StandIn shared by
 * all tests, so each test uses its own table names. Searches match wildcard patterns on tag,
 * table, source, unit, description and instrument, and return ids in the requested sort order. The
 * recycle-bin test removes points, then lists, reads, recovers, purges and clears them. The
 * subscription test expects listeners on two other connections to hear each change and to fall
 * silent after they cancel. Bad arguments must be refused before a request is sent.
 */
package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.SearchMask;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.api.model.RtdbTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import standin.StandIn;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class GoldenBaseSearchTest {

	static StandIn standIn;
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

	static int table(String name) throws Exception {
		return base.appendTable(new RtdbTable(0, 0, name, "")).getId();
	}

	/**
	 * Inserts an RTDB_REAL32 scan point with low limit -5 and the given text fields, and returns
	 * its new id.
	 */
	static int scan(int table, String tag, String desc, String unit, String source, String instrument) throws Exception {
		RtdbBasePoint b = new RtdbBasePoint();
		b.setTable(table);
		b.setTag(tag);
		b.setType(RtdbType.RTDB_REAL32);
		b.setClassof(RTDBClass.RTDB_SCAN);
		b.setDesc(desc);
		b.setUnit(unit);
		b.setLowlimit(-5);
		RtdbScanPoint s = new RtdbScanPoint();
		s.setSource(source);
		s.setInstrument(instrument);
		base.insertPoint(b, s, null);
		return b.getId();
	}

	/**
	 * The search return value is how many ids were found, so trimming the buffer to it lets
	 * results be compared whole.
	 */
	static int[] search(String tag, String table, String source, String unit, String desc, String instrument, GoldenSearchSort mode) throws Exception {
		int[] ids = new int[10];
		return Arrays.copyOf(ids, base.search(tag, table, source, unit, desc, instrument, mode, ids, 10));
	}

	@Test
	void pointsAreSearchedByEveryMaskInTheOrderAsked() throws Exception {
		int t = table("srch");
		int b = scan(t, "b1", "boiler", "kg", "opc", "FT-1");
		int a = scan(t, "a1", "pump", "m3/h", "modbus", "FT-2");
		int c = base.insertBasePoint("c22", RtdbType.RTDB_INT32, t, true);
		// Sorting by tag orders a1, b1, c22, whatever order the ids were made in.
		assertArrayEquals(new int[] { a, b, c }, search(null, "srch", null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_TAG));
		// Empty strings are expected to act like nulls. The table pattern "SR?H" matches "srch"
		// despite its case.
		assertArrayEquals(new int[] { b, a, c }, search("*", "SR?H", "", "", "", "", GoldenSearchSort.GOLDEN_SORT_BY_ID));
		// "?2*" needs a 2 as the second character, which only c22 has.
		assertArrayEquals(new int[] { c }, search("?2*", "srch", null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_ID));
		assertArrayEquals(new int[] { b }, search(null, "srch", "op*", null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_ID));
		assertArrayEquals(new int[] { a }, search(null, "srch", null, "m3*", null, null, GoldenSearchSort.GOLDEN_SORT_BY_ID));
		assertArrayEquals(new int[] { b }, search(null, "srch", null, null, "boil*", null, GoldenSearchSort.GOLDEN_SORT_BY_ID));
		assertArrayEquals(new int[] { a }, search(null, "srch", null, null, null, "*-2", GoldenSearchSort.GOLDEN_SORT_BY_ID));
		assertEquals(0, search("zz*", null, null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_TABLE).length);
		int[] ids = new int[2];
		// Batch start 1 skips the first match by tag, a1, so the two ids returned are b1 and c22.
		assertEquals(2, base.searchInBatches(1, null, "srch", null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_TAG, ids, 2));
		assertArrayEquals(new int[] { b, c }, ids);
		// 扩展搜索: 类型、类别、时间单位和属性值
		assertArrayEquals(new int[] { a, b }, base.search(null, "srch", null, null, null, null, "real*", 1 << RTDBClass.RTDB_SCAN.getNum(), 1,
				SearchMask.SEARCH_LOWLIMIT.ordinal(), "-5*", GoldenSearchSort.GOLDEN_SORT_BY_TAG, 10));
		// With a time-unit value of 2, only c, which was inserted with its last flag true, is
		// expected.
		assertArrayEquals(new int[] { c }, base.search(null, "srch", null, null, null, null, null, 0, 2, 0, null, GoldenSearchSort.GOLDEN_SORT_BY_ID, 10));
		// Instrument "FT-1" with a location-1 value of "0" matches a single point.
		assertEquals(1, base.searchPointCount(null, "srch", null, null, null, "FT-1", null, 0, 0, SearchMask.SEARCH_LOCATION1.ordinal(), "0",
				GoldenSearchSort.GOLDEN_SORT_BY_ID));
		// With no filters besides the table, the count covers all three points.
		assertEquals(3, base.searchPointCount(null, "srch", null, null, null, null, null, 0, 0, 0, null, GoldenSearchSort.GOLDEN_SORT_BY_ID));
	}

	@Test
	void removedPointsAreListedReadRecoveredAndPurged() throws Exception {
		int t = table("rec");
		int other = table("rec2");
		int a = scan(t, "ra", "d", "u", "opc", "i");
		int b = base.insertBasePoint("rb", RtdbType.RTDB_INT32, t, false);
		int c = base.insertBasePoint("rc", RtdbType.RTDB_INT32, t, false);
		// Points removed by other tests may already be in the recycle bin, so counts are relative
		// to this.
		int before = base.getRecycledPointsCount();
		base.removePointById(a);
		base.removePointById(b);
		base.removePointById(c);
		assertEquals(before + 3, base.getRecycledPointsCount());
		int[] ids = new int[before + 3];
		assertEquals(before + 3, base.getRecycledPoints(ids, ids.length));
		// The first point removed here is listed right after the points already there.
		assertEquals(a, ids[before]);
		ids = new int[3];
		assertEquals(3, base.searchRecycledPoints("r*", "rec", null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_TAG, ids, 3));
		assertArrayEquals(new int[] { a, b, c }, ids);
		// Starting at 1 with ids sorted skips ra and returns rb.
		assertEquals(1, base.searchRecycledPointsInBatches(1, "r?", "rec", null, null, null, null, GoldenSearchSort.GOLDEN_SORT_BY_ID, ids, 1));
		assertEquals(b, ids[0]);
		RtdbBasePoint p = new RtdbBasePoint();
		p.setId(a);
		RtdbScanPoint s = new RtdbScanPoint();
		base.getRecycledPointProperty(p, s, new RtdbCalcPoint());
		assertEquals("rec.ra", p.getTable_dot_tag());
		assertEquals("opc", s.getSource());
		// Recovering into another table is expected to make the point answer to "rec2.ra" under
		// its old id.
		base.recoverPoint(other, a);
		int[] found = new int[1];
		assertEquals(1, base.findPoints(1, new String[] { "rec2.ra" }, found, new RtdbType[1], new RTDBClass[1], new boolean[1]));
		assertEquals(a, found[0]);
		base.purgePoint(b);
		// Of the three removed, one was recovered and one purged, so one remains.
		assertEquals(before + 1, base.getRecycledPointsCount());
		Exception e = assertThrows(Exception.class, () -> base.recoverPoint(9999, c));
		assertEquals(GoldenError.GoE_TABLE_NOT_EXIST.getErrmsg(), e.getMessage());
		e = assertThrows(Exception.class, () -> base.purgePoint(b));
		assertEquals(GoldenError.GoE_TAG_NOT_EXIST.getErrmsg(), e.getMessage());
		// a was recovered, so it is no longer in the recycle bin, and reading it from there fails.
		e = assertThrows(Exception.class, () -> base.getRecycledPointProperty(p, null, null));
		assertEquals(GoldenError.GoE_TAG_NOT_EXIST.getErrmsg(), e.getMessage());
		base.clearRecycler();
		assertEquals(0, base.getRecycledPointsCount());
	}

	@Test
	@Timeout(30)
	void subscribersHearOfChangesMadeThroughOtherConnectionsUntilTheyCancel() throws Exception {
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		// The listeners sit on their own connections, so every change they hear is made through
		// base.
		GoldenBaseImpl sub = new GoldenBaseImpl(standIn.sa());
		GoldenBaseImpl subEx = new GoldenBaseImpl(standIn.sa());
		sub.subscribeTags((ids, what) -> Arrays.stream(ids).forEach(i -> heard.add(i + " " + what)));
		subEx.subscribeTagsEx("p", (param, ids, what) -> Arrays.stream(ids).forEach(i -> heard.add(param + " " + i + " " + what)));
		int t = table("sub");
		int id = base.insertBasePoint("s", RtdbType.RTDB_INT32, t, false);
		// A subscribed connection must still answer ordinary requests.
		assertEquals(t, sub.getTablePropertyByName("sub").getId());
		RtdbBasePoint[] p = { new RtdbBasePoint() };
		p[0].setId(id);
		base.getPointsProperty(1, p, null, null, new int[1]);
		p[0].setDesc("changed");
		base.updatePointProperty(p[0], null, null);
		base.removePointById(id);
		Set<String> all = new HashSet<String>();
		// Three changes times two listeners gives six events. A set is used because their arrival
		// order is not fixed.
		for (int i = 0; i < 6; i++) {
			all.add(heard.poll(5, TimeUnit.SECONDS));
		}
		for (RtdbTagChangeReason r : new RtdbTagChangeReason[] { RtdbTagChangeReason.RTDB_TAG_CREATED, RtdbTagChangeReason.RTDB_TAG_UPDATED,
				RtdbTagChangeReason.RTDB_TAG_REMOVED }) {
			assertTrue(all.contains(id + " " + r) && all.contains("p " + id + " " + r), all + " lacks " + r);
		}
		sub.cancelSubscribeTags();
		subEx.cancelSubscribeTags();
		base.insertBasePoint("s2", RtdbType.RTDB_INT32, t, false);
		// After both cancel, a new insert must produce no event within 300 ms.
		assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(1, sub.getTableSizeById(t));
		long sent = standIn.server.getRequests();
		// A second cancel on an already-cancelled connection sends nothing.
		sub.cancelSubscribeTags();
		assertEquals(sent, standIn.server.getRequests());
	}

	@Test
	void badInputIsRefusedBeforeSending() throws Exception {
		// Requests are counted first so that any bad call which reached the server would change
		// the count.
		long sent = standIn.server.getRequests();
		GoldenSearchSort id = GoldenSearchSort.GOLDEN_SORT_BY_ID;
		// A zero count, a null sort, a negative batch start, zero ids, null buffers and listeners,
		// and an empty point are each expected to throw InvalidParameterException on the client.
		for (Executable call : new Executable[] { () -> base.search(null, null, null, null, null, null, id, new int[1], 0),
				() -> base.search(null, null, null, null, null, null, null, new int[1], 1),
				() -> base.searchInBatches(-1, null, null, null, null, null, null, id, new int[1], 1),
				() -> base.search(null, null, null, null, null, null, null, 0, 0, 0, null, id, 0),
				() -> base.getRecycledPoints(new int[0], 0), () -> base.searchRecycledPoints(null, null, null, null, null, null, id, null, 1),
				() -> base.searchRecycledPointsInBatches(-1, null, null, null, null, null, null, id, new int[1], 1),
				() -> base.getRecycledPointProperty(new RtdbBasePoint(), null, null), () -> base.recoverPoint(0, 1),
				() -> base.purgePoint(0), () -> base.subscribeTags(null), () -> base.subscribeTagsEx(null, null) }) {
			assertThrows(InvalidParameterException.class, call);
		}
		// The SEARCH_SCAN_BEGIN mask is refused with GoE_INVALID_SEARCH_MASK's message, and the
		// final check shows it was never sent.
		Exception e = assertThrows(Exception.class, () -> base.searchPointCount(null, null, null, null, null, null, null, 0, 0,
				SearchMask.SEARCH_SCAN_BEGIN.ordinal(), null, id));
		assertEquals(GoldenError.GoE_INVALID_SEARCH_MASK.getErrmsg(), e.getMessage());
		assertEquals(sent, standIn.server.getRequests());
	}
}
