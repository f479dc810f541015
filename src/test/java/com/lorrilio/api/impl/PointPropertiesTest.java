/*
 * Checks that each bulk property getter of GoldenBaseImpl returns, for each id in the order asked,
 * the matching property of that point, with empty or default values for an unknown id. Tables and
 * three points (two scan, one calc) are created as user sa on a StandIn server. After the clock
 * passes a whole second, point B is rewritten as user ta, and getPointsProperty reads back the
 * create and change dates. A table of rows then pairs each getter with a function that gives the
 * expected value per position, and every mismatch is gathered so that one run reports all wrong
 * getters.
 */
package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.Location;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.UserIntValue;
import com.fenmevex.api.enums.UserRealValue;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.api.model.RtdbTable;
import org.junit.jupiter.api.Test;
import standin.StandIn;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.IntFunction;

class PointPropertiesTest {

	/**
	 * Lets getters that throw checked exceptions sit in the Object[] rows below; each takes the id
	 * array and returns an array of any component type, which is read by reflection.
	 */
	interface Getter {
		Object get(int[] ids) throws Exception;
	}

	/**
	 * A point whose every property is distinct from its other properties and from the other
	 * points' (k = 1, 2, 3...): numbers from seeds, flags from the bits of a pattern.
	 */
	static RtdbBasePoint base(int table, String tag, RtdbType type, RTDBClass classof, int k, int flags) {
		// Seeds use distinct offsets (10, 20, 30 ... 120), so for k below 10 no two numeric
		// properties share a value; for example, k = 1 gives digits 11, comptimemax 21 and typical
		// 61.5.
		RtdbBasePoint b = new RtdbBasePoint();
		b.setTable(table);
		b.setTag(tag);
		b.setType(type);
		b.setClassof(classof);
		// The description is built from the tag so that it differs per point, as the unit does per
		// k.
		b.setDesc("说明 " + tag);
		b.setUnit("单位" + k);
		b.setDigits((short) (10 + k));
		b.setComptimemax(20 + k);
		b.setComptimemin(30 + k);
		b.setExctimemax(40 + k);
		b.setExctimemin(50 + k);
		b.setTypical(60.5f + k);
		b.setLowlimit(70.5f + k);
		b.setHighlimit(80.5f + k);
		b.setCompdev(90.5f + k);
		b.setCompdevpercent(100.5f + k);
		b.setExcdev(110.5f + k);
		b.setExcdevpercent(120.5f + k);
		// Each bit drives one flag; for C, flags 2|4|8 = 14 gives archive false, shutdown, step
		// and mirror true, and microsecond false.
		b.setArchive((flags & 1) != 0);
		b.setShutdown((flags & 2) != 0);
		b.setStep((flags & 4) != 0);
		b.setMirror((flags & 8) != 0);
		b.setMicrosecond((flags & 16) != 0);
		return b;
	}

	/**
	 * Location holds five ints and userint and userreal two each, all offset by k; k = 3 gives
	 * location {133, 143, 153, 163, 173}.
	 */
	static RtdbScanPoint scan(int k, boolean on) {
		RtdbScanPoint s = new RtdbScanPoint();
		s.setSource("来源" + k);
		s.setInstrument("仪表" + k);
		s.setScan(on);
		s.setLocation(new int[] { 130 + k, 140 + k, 150 + k, 160 + k, 170 + k });
		s.setUserint(new int[] { 180 + k, 190 + k });
		s.setUserreal(new float[] { 200.5f + k, 210.5f + k });
		return s;
	}

	static RtdbCalcPoint calc(int k) {
		RtdbCalcPoint c = new RtdbCalcPoint();
		// The equation text carries k, so each calc point's equation is distinct.
		c.setEquation("'t.a' + " + k);
		c.setPeriod(220 + k);
		// Timecopy and trigger are bytes; k = 4 gives 5 and 9.
		c.setTimecopy((byte) (1 + k));
		c.setTrigger((byte) (5 + k));
		return c;
	}

	@Test
	void everyGetterReturnsItsOwnPropertyPerIdInTheOrderAsked() throws Exception {
		// Closing the StandIn stops the server, even when an assertion fails.
		try (StandIn standIn = new StandIn()) {
			GoldenBaseImpl sa = new GoldenBaseImpl(standIn.sa());
			// User ta has right 2 in StandIn, so B's changer is expected to be ta rather than sa.
			GoldenBaseImpl ta = new GoldenBaseImpl(standIn.pool("ta", "ta").getServerImpl());
			// Five tables are made so that points can sit in t3 and t4 and B can move to t2.
			int[] t = new int[5];
			for (int i = 0; i < t.length; i++) {
				t[i] = sa.appendTable(new RtdbTable(0, 0, "t" + i, "")).getId();
			}
			// flags: archive 1, shutdown 2, step 4, mirror 8, ms 16; scan on A only.
			RtdbBasePoint a = base(t[3], "a", RtdbType.RTDB_REAL32, RTDBClass.RTDB_SCAN, 1, 1 | 2);
			RtdbScanPoint as = scan(1, true);
			// The test relies on insertPoint setting the id on the passed point, since a.getId()
			// is read below.
			sa.insertPoint(a, as, null);
			RtdbBasePoint b = base(t[3], "b", RtdbType.RTDB_INT16, RTDBClass.RTDB_SCAN, 2, 2 | 8);
			sa.insertPoint(b, scan(2, true), null);
			RtdbBasePoint c = base(t[4], "丙", RtdbType.RTDB_REAL64, RTDBClass.RTDB_CALC, 4, 2 | 4 | 8);
			RtdbCalcPoint cc = calc(4);
			sa.insertPoint(c, null, cc);
			// Dates are whole seconds, so this waits for the next second; without it B's change
			// date could equal its create date and the check on read[0] would fail.
			long second = System.currentTimeMillis() / 1000;
			while (System.currentTimeMillis() / 1000 == second) {
				Thread.sleep(20);
			}
			// B is updated by another user, a second later, with new values throughout.
			RtdbBasePoint b2 = base(t[2], "b2", RtdbType.RTDB_INT64, RTDBClass.RTDB_SCAN, 3, 1 | 4 | 16);
			// Giving b2 the id of B makes the update replace all of B's properties, including its
			// table (t2) and tag (b2).
			b2.setId(b.getId());
			RtdbScanPoint bs = scan(3, false);
			ta.updatePointProperty(b2, bs, null);

			// The ids are out of insertion order and include 99999, taken as an id no point has,
			// so a getter that sorts, skips or shifts entries shows up as a mismatch.
			int[] ids = { b.getId(), 99999, c.getId(), a.getId() };
			RtdbBasePoint[] read = new RtdbBasePoint[ids.length];
			for (int i = 0; i < ids.length; i++) {
				read[i] = new RtdbBasePoint();
				read[i].setId(ids[i]);
			}
			// Only the create and change dates are taken from read[]; they become the expected
			// dates below.
			sa.getPointsProperty(ids.length, read, null, null, new int[ids.length]);
			// Proves that B's update landed in a later second than its creation.
			assertNotEquals(read[0].getCreatedate(), read[0].getChangedate());
			// Expected values at the 99999 position: empty strings, RTDB_BOOL and RTDB_BASE, with
			// every other property as a fresh RtdbBasePoint leaves it.
			RtdbBasePoint none = new RtdbBasePoint();
			none.setTag("");
			none.setDesc("");
			none.setUnit("");
			none.setType(RtdbType.RTDB_BOOL);
			none.setClassof(RTDBClass.RTDB_BASE);
			// Indexes line up with ids: B is now b2, then the unknown id, C and A.
			RtdbBasePoint[] p = { b2, none, c, a };
			// The empty scan part stands for both the unknown id and calc point C, which has no
			// scan part.
			RtdbScanPoint empty = new RtdbScanPoint();
			empty.setSource("");
			empty.setInstrument("");
			RtdbScanPoint[] s = { bs, empty, empty, as };
			RtdbCalcPoint nocalc = new RtdbCalcPoint();
			nocalc.setEquation("");
			RtdbCalcPoint[] k = { nocalc, nocalc, cc, nocalc };
			// Only B was changed by another user; A and C keep their creator sa as changer, and
			// the unknown id gets an empty name.
			String[] changers = { "ta", "", "sa", "sa" };
			// Names are table tag, dot, point tag; B reads t2.b2 after its move and rename.
			String[] dots = { "t2.b2", "", "t4.丙", "t3.a" };
			// Seconds are turned into milliseconds and formatted in the local time zone, the form
			// in which the date getters are compared.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Each row holds a name, the getter and the expected value at position i; casts such
			// as (short) for tables and (byte) for classofs make the boxed type match the array
			// element, since Short and Integer are never equal.
			Object[][] rows = {
					{ "getTags", (Getter) sa::getTags, (IntFunction<Object>) i -> p[i].getTag() },
					{ "getDescs", (Getter) sa::getDescs, (IntFunction<Object>) i -> p[i].getDesc() },
					{ "getUnits", (Getter) sa::getUnits, (IntFunction<Object>) i -> p[i].getUnit() },
					{ "getTableTagNames", (Getter) sa::getTableTagNames, (IntFunction<Object>) i -> dots[i] },
					{ "getTablesIds", (Getter) sa::getTablesIds, (IntFunction<Object>) i -> (short) p[i].getTable() },
					{ "getTypes", (Getter) sa::getTypes, (IntFunction<Object>) i -> p[i].getType().getNum() },
					{ "getClassofs", (Getter) sa::getClassofs, (IntFunction<Object>) i -> (byte) p[i].getClassof().getNum() },
					{ "getMs", (Getter) sa::getMs, (IntFunction<Object>) i -> (byte) (p[i].getMicrosecond() ? 1 : 0) },
					{ "getDigits", (Getter) sa::getDigits, (IntFunction<Object>) i -> p[i].getDigits() },
					{ "getTypicals", (Getter) sa::getTypicals, (IntFunction<Object>) i -> p[i].getTypical() },
					{ "getHighLimits", (Getter) sa::getHighLimits, (IntFunction<Object>) i -> p[i].getHighlimit() },
					{ "getLowLimits", (Getter) sa::getLowLimits, (IntFunction<Object>) i -> p[i].getLowlimit() },
					{ "getCreators", (Getter) sa::getCreators, (IntFunction<Object>) i -> i == 1 ? "" : "sa" },
					{ "getChangers", (Getter) sa::getChangers, (IntFunction<Object>) i -> changers[i] },
					{ "getCreateDates", (Getter) sa::getCreateDates, (IntFunction<Object>) i -> format.format(new Date(read[i].getCreatedate() * 1000L)) },
					{ "getChangeDates", (Getter) sa::getChangeDates, (IntFunction<Object>) i -> format.format(new Date(read[i].getChangedate() * 1000L)) },
					{ "getArchives", (Getter) sa::getArchives, (IntFunction<Object>) i -> p[i].getArchive() },
					{ "getShutDowns", (Getter) sa::getShutDowns, (IntFunction<Object>) i -> p[i].getShutdown() },
					{ "getSteps", (Getter) sa::getSteps, (IntFunction<Object>) i -> p[i].getStep() },
					{ "getMirrors", (Getter) sa::getMirrors, (IntFunction<Object>) i -> p[i].getMirror() },
					{ "getSummarys", (Getter) sa::getSummarys, (IntFunction<Object>) i -> false },
					{ "getCompdevs", (Getter) sa::getCompdevs, (IntFunction<Object>) i -> p[i].getCompdev() },
					{ "getCompmaxs", (Getter) sa::getCompmaxs, (IntFunction<Object>) i -> p[i].getComptimemax() },
					{ "getCompmins", (Getter) sa::getCompmins, (IntFunction<Object>) i -> p[i].getComptimemin() },
					{ "getCompdevpercentsProperties", (Getter) sa::getCompdevpercentsProperties, (IntFunction<Object>) i -> p[i].getCompdevpercent() },
					{ "getExcdevs", (Getter) sa::getExcdevs, (IntFunction<Object>) i -> p[i].getExcdev() },
					{ "getExcmaxs", (Getter) sa::getExcmaxs, (IntFunction<Object>) i -> p[i].getExctimemax() },
					{ "getExcMins", (Getter) sa::getExcMins, (IntFunction<Object>) i -> p[i].getExctimemin() },
					{ "getExcdevpercentsProperties", (Getter) sa::getExcdevpercentsProperties, (IntFunction<Object>) i -> p[i].getExcdevpercent() },
					{ "getIsScans", (Getter) sa::getIsScans, (IntFunction<Object>) i -> s[i].getScan() },
					{ "getSources", (Getter) sa::getSources, (IntFunction<Object>) i -> s[i].getSource() },
					{ "getInstrumentsProperties", (Getter) sa::getInstrumentsProperties, (IntFunction<Object>) i -> s[i].getInstrument() },
					{ "getLocation1sProperties", (Getter) sa::getLocation1sProperties, (IntFunction<Object>) i -> s[i].getLocation()[0] },
					{ "getLocation2sProperties", (Getter) sa::getLocation2sProperties, (IntFunction<Object>) i -> s[i].getLocation()[1] },
					{ "getLocation3sProperties", (Getter) sa::getLocation3sProperties, (IntFunction<Object>) i -> s[i].getLocation()[2] },
					{ "getLocation4sProperties", (Getter) sa::getLocation4sProperties, (IntFunction<Object>) i -> s[i].getLocation()[3] },
					{ "getLocation5sProperties", (Getter) sa::getLocation5sProperties, (IntFunction<Object>) i -> s[i].getLocation()[4] },
					{ "getLocationsProperties(Location2)", (Getter) x -> sa.getLocationsProperties(x, Location.Location2), (IntFunction<Object>) i -> s[i].getLocation()[1] },
					{ "getLocationsProperties(Location5)", (Getter) x -> sa.getLocationsProperties(x, Location.Location5), (IntFunction<Object>) i -> s[i].getLocation()[4] },
					{ "getUserInt1s", (Getter) sa::getUserInt1s, (IntFunction<Object>) i -> s[i].getUserint()[0] },
					{ "getUserInt2s", (Getter) sa::getUserInt2s, (IntFunction<Object>) i -> s[i].getUserint()[1] },
					{ "getUserInts(First)", (Getter) x -> sa.getUserInts(x, UserIntValue.UserIntFirst), (IntFunction<Object>) i -> s[i].getUserint()[0] },
					{ "getUserInts(Second)", (Getter) x -> sa.getUserInts(x, UserIntValue.UserIntSecond), (IntFunction<Object>) i -> s[i].getUserint()[1] },
					{ "getUserReal1sProperties", (Getter) sa::getUserReal1sProperties, (IntFunction<Object>) i -> s[i].getUserreal()[0] },
					{ "getUserReal2sProperties", (Getter) sa::getUserReal2sProperties, (IntFunction<Object>) i -> s[i].getUserreal()[1] },
					{ "getUserRealProperties(First)", (Getter) x -> sa.getUserRealProperties(x, UserRealValue.UserRealFirst), (IntFunction<Object>) i -> s[i].getUserreal()[0] },
					{ "getUserRealProperties(Second)", (Getter) x -> sa.getUserRealProperties(x, UserRealValue.UserRealSecond), (IntFunction<Object>) i -> s[i].getUserreal()[1] },
					{ "getPeriodsProperties", (Getter) sa::getPeriodsProperties, (IntFunction<Object>) i -> k[i].getPeriod() },
					{ "getTimecopysProperties", (Getter) sa::getTimecopysProperties, (IntFunction<Object>) i -> k[i].getTimecopy() },
					{ "getTriggersProperties", (Getter) sa::getTriggersProperties, (IntFunction<Object>) i -> k[i].getTrigger() },
					{ "getEquationsProperties", (Getter) sa::getEquationsProperties, (IntFunction<Object>) i -> k[i].getEquation() } };
			// Mismatches are collected rather than asserted one by one, so one failure lists every
			// wrong getter.
			List<String> wrong = new ArrayList<String>();
			for (Object[] row : rows) {
				Object got = ((Getter) row[1]).get(ids);
				List<Object> expected = new ArrayList<Object>();
				List<Object> actual = new ArrayList<Object>();
				for (int i = 0; i < ids.length; i++) {
					expected.add(((IntFunction<?>) row[2]).apply(i));
					actual.add(got == null || i >= Array.getLength(got) ? "<none>" : Array.get(got, i));
				}
				// List equality compares element by element, so both the order and the boxed type
				// must match.
				if (!expected.equals(actual)) {
					wrong.add(row[0] + ": expected " + expected + " but was " + actual);
				}
			}
			// Comparing with an empty list puts every mismatch line in the failure message.
			assertEquals(new ArrayList<String>(), wrong);
		}
	}
}
