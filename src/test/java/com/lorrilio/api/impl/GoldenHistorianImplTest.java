package com.lorrilio.api.impl;

import static com.fenmevex.api.enums.HisMode.*;
import static com.fenmevex.api.enums.RtdbType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.GoldenBlobData;
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenNamedTypeData;
import com.fenmevex.api.model.GoldenSummaryData;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.model.RtdbTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandIn;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

class GoldenHistorianImplTest {

	static StandIn standIn;
	static GoldenHistorianImpl h;
	static int real, state, coor, blob, time, named, curve;

	@BeforeAll
	static void points() throws Exception {
		standIn = new StandIn();
		h = new GoldenHistorianImpl(standIn.sa());
		GoldenBaseImpl base = new GoldenBaseImpl(standIn.sa());
		int table = base.appendTable(new RtdbTable(0, 0, "hist", "history")).getId();
		real = base.insertBasePoint("real", RTDB_REAL64, table, true);
		state = base.insertBasePoint("state", RTDB_INT32, table, true);
		coor = base.insertBasePoint("coor", RTDB_COOR, table, true);
		blob = base.insertBasePoint("blob", RTDB_BLOB, table, true);
		time = base.insertBasePoint("time", RTDB_DateTime, table, true);
		named = base.insertBasePoint("named", RTDB_NamedTypeT, table, true);
		curve = base.insertBasePoint("curve", RTDB_REAL64, table, true);
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	static Date t(int s) {
		// s * 1000L is computed as long, so large second offsets cannot overflow int.
		return new Date(1700000000000L + s * 1000L);
	}

	/**
	 * The value is an Object so the same builder serves doubles, longs and the null values used
	 * for cross-section queries.
	 */
	static RtdbData data(int id, RtdbType type, int s, Object value) {
		RtdbData d = new RtdbData();
		d.setId(id);
		d.setGoldenType(type);
		d.setDate(t(s));
		d.setValue(value);
		d.setQuality((short) 0);
		return d;
	}

	static GoldenCoorData coor(int id, int s, float x, float y) {
		GoldenCoorData c = new GoldenCoorData();
		c.setId(id);
		c.setDate(t(s));
		c.setX(x);
		c.setY(y);
		c.setQuality((short) 0);
		return c;
	}

	static int code(GoldenError e) {
		return (int) e.getNum();
	}

	@Test
	void storesAndReadsValues() throws Exception {
		assertEquals(1, h.putSingleValue(data(real, RTDB_REAL64, 10, 1.5), RTDB_REAL64));
		RtdbData[] batch = { data(real, RTDB_REAL64, 20, 3.5), data(real, RTDB_REAL64, 30, 5.5), data(state, RTDB_INT32, 10, 7L),
				data(999, RTDB_REAL64, 10, 1.0) };
		// Returns 4 for four entries although the last fails; each entry's outcome lands in its
		// own error field.
		assertEquals(4, h.putArchivedValues(batch));
		assertEquals(0, batch[2].getError());
		assertEquals(code(GoldenError.GoE_TAG_NOT_EXIST), batch[3].getError());
		RtdbData[] all = h.getArchivedValues(real, 10, RTDB_REAL64, t(0), t(100));
		assertEquals(Arrays.asList(1.5, 3.5, 5.5), Arrays.asList(Arrays.stream(all).map(RtdbData::getValue).toArray()));
		assertEquals(t(20), all[1].getDate());
		// Backward from t(0) with no end returns the newest first, so the single value is 5.5 at
		// 30 s.
		assertEquals(5.5, h.getArchivedValuesBackward(real, 1, RTDB_REAL64, t(0), null)[0].getValue());
		assertEquals(7L, h.getSingleValue(state, RTDB_INT32, t(10), EXACT).getValue());
		assertEquals(3.5, h.getSingleValue(real, RTDB_REAL64, t(15), NEXT).getValue());
		assertEquals(1.5, h.getSingleValue(real, RTDB_REAL64, t(15), PREVIOUS).getValue());
		// INTER interpolates linearly between 1.5 at 10 s and 3.5 at 20 s: 1.5 + (5 / 10) * 2 =
		// 2.5.
		assertEquals(2.5, h.getSingleValue(real, RTDB_REAL64, t(15), INTER).getValue());
		// EXACT finds no sample at 15 s; the message is the error's name.
		assertEquals("GoE_DATA_NOT_FOUND", assertThrows(Exception.class, () -> h.getSingleValue(real, RTDB_REAL64, t(15), EXACT)).getMessage());
		assertEquals(3, h.getArchivedValuesCount(real, t(0), null));
		// Between 15 s and 30 s lie the samples at 20 and 30 s, so the end time counts as inside.
		assertEquals(2, h.archivedValuesRealCount(real, t(15), t(30)));
		assertEquals(3, h.getArchivedValuesBatchCount(real, t(0), t(100)));
		assertEquals(2, h.getNextArchivedValues(real, 2, RTDB_REAL64, t(0), t(100)).length);
		assertEquals(3, h.flushArchivedValues(real));
		// The first flush reported 3, so nothing is left for a second one.
		assertEquals(0, h.flushArchivedValues(real));
		assertEquals(1, h.updateValue(real, RTDB_REAL64, data(real, RTDB_REAL64, 20, 4.0)));
		assertEquals(4.0, h.getSingleValue(real, RTDB_REAL64, t(20), EXACT).getValue());
		assertEquals(1, h.removeValue(real, t(10)));
		// Removing 10 s and everything from 25 s on, which is the 30 s sample, leaves only the
		// updated 20 s sample.
		assertEquals(1, h.removeValues(real, t(25), null));
		assertEquals(1, h.getArchivedValuesCount(real, null, null));
	}

	@Test
	void storesAndReadsCoordinates() throws Exception {
		assertEquals(1, h.putSingleCoorValue(coor(coor, 10, 1, 2)));
		GoldenCoorData[] batch = { coor(coor, 20, 3, 4), coor(real, 20, 0, 0) };
		// The second entry targets the real point; the batch still returns 2, but that entry
		// carries a type mismatch.
		assertEquals(2, h.putArchivedCoorValues(batch));
		assertEquals(code(GoldenError.GoE_DATA_TYPE_NOT_MATCH), batch[1].getError());
		// Midway between (1, 2) at 10 s and (3, 4) at 20 s: x = 2, y = 3.
		GoldenCoorData mid = h.getSingleCoorValue(coor, t(15), INTER);
		assertEquals(2f, mid.getX());
		assertEquals(3f, mid.getY());
		GoldenCoorData[] forward = h.getArchivedCoorValues(coor, 10, t(0), t(100));
		assertEquals(2, forward.length);
		assertEquals(t(20), forward[1].getDate());
		// Backward reads start at the newest entry, 20 s, whose x is 3.
		assertEquals(3f, h.getArchivedCoorValuesBackward(coor, 10, t(0), null)[0].getX());
		GoldenCoorData[] timed = h.getTimedCoorValues(coor, new Date[] { t(10), t(15) });
		assertEquals(1f, timed[0].getX());
		// 10 s hits the stored sample; 15 s is interpolated, y midway between 2 and 4.
		assertEquals(3f, timed[1].getY());
		assertEquals(1, h.updateCoorValue(coor, coor(coor, 20, 5, 6)));
		assertEquals(6f, h.getSingleCoorValue(coor, t(20), EXACT).getY());
	}

	@Test
	void storesAndReadsBlobs() throws Exception {
		GoldenBlobData one = new GoldenBlobData(3);
		one.setId(blob);
		one.setDatetime(t(10));
		one.setBlob(new byte[] { 1, 2, 3 });
		one.setQuality((short) 0);
		assertEquals(1, h.putSingleBlobValue(one));
		int[] errors = new int[3];
		// Ids, stamps, blobs, qualities and errors are parallel arrays of length 3; the empty blob
		// at 5 s is stored too, the unknown id's code goes to errors[2], and 2 is returned.
		assertEquals(2, h.putArchivedBlobValues(3, new int[] { blob, blob, 999 }, new Date[] { t(5), t(20), t(20) },
				new byte[][] { {}, { 4, 5 }, { 6 } }, new short[3], errors));
		assertEquals(code(GoldenError.GoE_TAG_NOT_EXIST), errors[2]);
		GoldenBlobData got = h.getSingleBlobValue(blob, t(12), PREVIOUS, (short) 10);
		assertArrayEquals(new byte[] { 1, 2, 3 }, got.getBlob());
		assertEquals(t(10), got.getDatetime());
		assertEquals("GoE_DATA_NOT_FOUND", assertThrows(Exception.class, () -> h.getSingleBlobValue(blob, t(15), EXACT, (short) 10)).getMessage());
		byte[][] blobs = new byte[5][];
		Date[] times = new Date[5];
		short[] lens = new short[5];
		// Caller-supplied arrays of 5 are filled in time order with 3 entries: 5 s (length 0), 10
		// s and 20 s.
		assertEquals(3, h.getArchivedBlobValues(blob, 5, t(0), t(100), blobs, times, lens, new short[5]));
		assertEquals(0, lens[0]);
		assertArrayEquals(new byte[] { 4, 5 }, blobs[2]);
		assertEquals(t(20), times[2]);
		assertEquals(2, lens[2]);
	}

	@Test
	void storesAndReadsDatetimes() throws Exception {
		GoldenDatetimeData one = new GoldenDatetimeData();
		one.setId(time);
		one.setDate(t(10));
		// A datetime point's value is a Date apart from the sample stamp.
		one.setValue(new Date(123456789L));
		one.setQuality((short) 0);
		assertEquals(1, h.putSingleDatetimeValue(one));
		GoldenDatetimeData two = new GoldenDatetimeData();
		two.setId(time);
		two.setDate(t(20));
		two.setValue(new Date(5005L));
		two.setQuality((short) 0);
		assertEquals(1, h.putArchivedDatetimeValues(new GoldenDatetimeData[] { two }));
		assertEquals(new Date(123456789L), h.getSingleDatetimeValue(time, t(10), EXACT).getValue());
		GoldenDatetimeData[] all = h.getArchivedDatetimeValues(time, t(0), t(100), 10);
		assertEquals(2, all.length);
		assertEquals(new Date(5005L), all[1].getValue());
	}

	@Test
	void storesAndReadsNamedTypeValues() throws Exception {
		GoldenNamedTypeData one = new GoldenNamedTypeData((short) 4);
		one.setId(named);
		one.setDatetime(t(10));
		one.setValue(new byte[] { 1, 2, 3, 4 });
		one.setQuality((short) 0);
		assertEquals(1, h.putSingleNamedTypeValue(one));
		GoldenNamedTypeData two = new GoldenNamedTypeData((short) 4);
		two.setId(named);
		two.setDatetime(t(20));
		two.setValue(new byte[] { 5, 6, 7, 8 });
		two.setQuality((short) 0);
		assertEquals(1, h.putArchivedNamedTypeValues(new GoldenNamedTypeData[] { two }));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, h.getSingleNamedTypeValue(named, t(10), EXACT, (short) 4).getValue());
		GoldenNamedTypeData[] all = h.getArchivedNamedTypeValues(named, t(0), t(100), 10, (short) 4);
		assertEquals(2, all.length);
		assertArrayEquals(new byte[] { 5, 6, 7, 8 }, all[1].getValue());
		// PREVIOUS at 5 s lies before the first sample at 10 s.
		assertEquals("GoE_DATA_NOT_FOUND", assertThrows(Exception.class, () -> h.getSingleNamedTypeValue(named, t(5), PREVIOUS, (short) 4)).getMessage());
		// An empty range yields null, not an empty array.
		assertNull(h.getArchivedNamedTypeValues(named, t(50), t(100), 10, (short) 4));
	}

	@Test
	void refusesBadInputAndMissingRightBeforeSending() throws Exception {
		GoldenHistorianImpl ro = new GoldenHistorianImpl(standIn.ro());
		// Every call up to the counter check must be refused on the client side: zero id, null
		// stamp, empty arrays and a read-only session.
		long sent = standIn.server.getRequests();
		assertThrows(InvalidParameterException.class, () -> h.getArchivedValuesCount(0, null, null));
		assertThrows(InvalidParameterException.class, () -> h.flushArchivedValues(0));
		assertThrows(InvalidParameterException.class, () -> h.getSingleValue(real, RTDB_REAL64, null, EXACT));
		assertThrows(InvalidParameterException.class, () -> h.removeValue(real, null));
		assertThrows(InvalidParameterException.class, () -> h.putArchivedDatetimeValues(new GoldenDatetimeData[0]));
		assertThrows(InvalidParameterException.class, () -> h.putArchivedNamedTypeValues(new GoldenNamedTypeData[0]));
		assertThrows(NoAuthorityException.class, () -> ro.putSingleValue(data(real, RTDB_REAL64, 10, 1.0), RTDB_REAL64));
		assertEquals(sent, standIn.server.getRequests());
		// A coordinate read on the real point passes the client checks and fails on the server.
		assertEquals("GoE_DATA_TYPE_NOT_MATCH", assertThrows(Exception.class, () -> h.getSingleCoorValue(real, t(0), NEXT)).getMessage());
	}

	/**
	 * The curve 0, 10, 4, 8 at 0, 10, 20 and 30 s, once.
	 */
	static synchronized void curve() throws Exception {
		// The count check makes the fill happen only once across the three tests that use the
		// curve; synchronized keeps two concurrent callers from both seeing zero.
		if (h.getArchivedValuesCount(curve, null, null) == 0) {
			h.putArchivedValues(new RtdbData[] { data(curve, RTDB_REAL64, 0, 0.0), data(curve, RTDB_REAL64, 10, 10.0),
					data(curve, RTDB_REAL64, 20, 4.0), data(curve, RTDB_REAL64, 30, 8.0) });
		}
	}

	static <T> List<Object> all(T[] items, Function<T, Object> get) {
		return Arrays.asList(Arrays.stream(items).map(get).toArray());
	}

	@Test
	void computesValuesAtTimes() throws Exception {
		curve();
		// Count 2 matches two stamps; 5 s is midway between 0 and 10, giving 5, and 25 s midway
		// between 4 and 8, giving 6.
		assertEquals(Arrays.asList(5.0, 6.0), all(h.getTimedValues(curve, RTDB_REAL64, 2, new Date[] { t(5), t(25) }), RtdbData::getValue));
		// Three evenly spaced stamps over 0 to 30 s are 0, 15 and 30; 15 s lies midway between 10
		// and 4, giving 7.
		RtdbData[] interpo = h.getInterpoValues(curve, RTDB_REAL64, 3, t(0), t(30));
		assertEquals(Arrays.asList(0.0, 7.0, 8.0), all(interpo, RtdbData::getValue));
		assertEquals(t(15), interpo[1].getDate());
		// Three stamps 5000 ms apart from t(0), 0, 5 and 10 s, interpolate to 0, 5 and 10.
		assertEquals(Arrays.asList(0.0, 5.0, 10.0), all(h.getIntervalValues(curve, RTDB_REAL64, 5000L, 3, t(0)), RtdbData::getValue));
		// The plot keeps the samples at 0, 10 and 30 s and leaves out the 4 at 20 s.
		assertEquals(Arrays.asList(t(0), t(10), t(30)), all(h.getPlotValues(curve, RTDB_REAL64, 1, 10, t(0), t(30)), RtdbData::getDate));
		// Entries carry only id and stamp; the call fills value and date into them in place.
		RtdbData[] cross = { data(curve, RTDB_REAL64, 15, null), data(curve, RTDB_REAL64, 25, null), data(999, RTDB_REAL64, 5, null) };
		// PREVIOUS at 15 s gives 10 from 10 s and at 25 s gives 4 with its date moved to 20 s; 2
		// are found and the unknown id gets its own error.
		assertEquals(2, h.getCrossSectionValues(cross, PREVIOUS, RTDB_REAL64));
		assertEquals(Arrays.asList(10.0, 4.0), Arrays.asList(cross[0].getValue(), cross[1].getValue()));
		assertEquals(t(20), cross[1].getDate());
		assertEquals(code(GoldenError.GoE_TAG_NOT_EXIST), cross[2].getError());
	}

	@Test
	void summarisesSpansAndBatches() throws Exception {
		curve();
		GoldenSummaryData sum = h.getSummary(curve, t(0), t(30));
		// Mean (0 + 10 + 4 + 8) / 4 = 5.5; total is the trapezoid area 50 + 70 + 60 = 180
		// value-seconds, and 180 / 30 s = 6.0 is the time-weighted average.
		assertEquals(Arrays.asList(10.0, t(10), 0.0, t(0), 180.0, 5.5, 6.0), Arrays.asList(sum.getMaxValue(), sum.getMaxValueTime(),
				sum.getMinValue(), sum.getMinValueTime(), sum.getTotalValue(), sum.getCalcAvg(), sum.getPowerAvg()));
		// 20000 ms batches from t(0) with an open end; the second holds 4 at 20 s and 8 at 30 s,
		// total (4 + 8) / 2 * 10 = 60.
		GoldenSummaryData[] batches = h.getSummaryInBatches(curve, 10, 20000L, t(0), null);
		assertEquals(Arrays.asList(10.0, 8.0), all(batches, GoldenSummaryData::getMaxValue));
		assertEquals(Arrays.asList(50.0, 60.0), all(batches, GoldenSummaryData::getTotalValue));
		assertEquals(t(20), batches[1].getMinValueTime());
		assertEquals(Arrays.asList(t(20), t(30)), all(batches, GoldenSummaryData::getMaxValueTime));
	}

	@Test
	void filtersByExpressionOverPoints() throws Exception {
		curve();
		// The filter drops 0 at 0 s and keeps 10, 4 and 8.
		assertEquals(Arrays.asList(10.0, 4.0, 8.0), all(h.getArchivedValuesFilt(curve, RTDB_REAL64, "hist.curve > 3", 10, t(0), t(30)), RtdbData::getValue));
		// Both bounds drop 0 and 10, leaving 4 at 20 s as minimum and 8 at 30 s as maximum.
		GoldenSummaryData sum = h.getSummaryFilt(curve, "hist.curve > 3 && hist.curve < 9", t(0), null);
		assertEquals(Arrays.asList(8.0, t(30), 4.0, t(20)), Arrays.asList(sum.getMaxValue(), sum.getMaxValueTime(), sum.getMinValue(), sum.getMinValueTime()));
		// Dropping 10 leaves only 0 in the first 20 s batch, so its maximum is 0; the second keeps
		// 4 and 8.
		GoldenSummaryData[] batches = h.getSummaryFiltInBatches(curve, "hist.curve < 9", 10, 20000L, t(0), t(30));
		assertEquals(Arrays.asList(0.0, 8.0), all(batches, GoldenSummaryData::getMaxValue));
		// An unfinished expression and an unknown point name both fail as GoE_INVALID_FILTER.
		assertEquals("GoE_INVALID_FILTER", assertThrows(Exception.class, () -> h.getSummaryFilt(curve, "hist.curve >", t(0), null)).getMessage());
		assertEquals("GoE_INVALID_FILTER", assertThrows(Exception.class, () -> h.getSummaryFilt(curve, "hist.none > 1", t(0), null)).getMessage());
	}

	@Test
	void refusesBadComputedReadsBeforeSending() throws Exception {
		long sent = standIn.server.getRequests();
		// Count 2 with only one stamp; the other calls have zero intervals, an empty filter and a
		// 2036-character filter.
		assertThrows(InvalidParameterException.class, () -> h.getTimedValues(curve, RTDB_REAL64, 2, new Date[] { t(0) }));
		assertThrows(InvalidParameterException.class, () -> h.getIntervalValues(curve, RTDB_REAL64, 0L, 3, t(0)));
		assertThrows(InvalidParameterException.class, () -> h.getSummaryInBatches(curve, 10, 0L, t(0), null));
		assertThrows(InvalidParameterException.class, () -> h.getArchivedValuesFilt(curve, RTDB_REAL64, "", 10, t(0), null));
		assertThrows(InvalidParameterException.class, () -> h.getSummaryFilt(curve, "x".repeat(2036), t(0), null));
		assertEquals(sent, standIn.server.getRequests());
	}
}
