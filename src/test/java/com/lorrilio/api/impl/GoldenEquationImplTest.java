package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.model.RtdbGraphData;
import com.fenmevex.api.model.RtdbTable;
import com.fenmevex.enums.ComputerFlag;
import com.fenmevex.model.ComputerEntity;
import com.fenmevex.model.Entity;
import com.fenmevex.service.impl.EquationImpl;
import org.junit.jupiter.api.Test;
import standin.StandIn;

import java.util.Date;
import java.util.List;

class GoldenEquationImplTest {

	/**
	 * Base instant in milliseconds; every sample stamp and compute range is an offset from it.
	 */
	static final long T0 = 1700000000000L;

	/**
	 * Table eq: real points a (1 at T0, 3 at T0 + 5 s) and b (10 at T0), calc points
	 * c = 'eq.a' * 2 + eq.b and bad (names no point). Returns {a, b, c, bad}.
	 */
	static int[] points(StandIn standIn) throws Exception {
		GoldenBaseImpl base = new GoldenBaseImpl(standIn.sa());
		int t = base.appendTable(new RtdbTable(0, 0, "eq", "")).getId();
		int a = base.insertBasePoint("a", RtdbType.RTDB_REAL64, t, false);
		int b = base.insertBasePoint("b", RtdbType.RTDB_REAL64, t, false);
		int[] calcs = new int[2];
		String[][] defs = { { "c", "'eq.a' * 2 + eq.b" }, { "bad", "'eq.nope' + 1" } };
		for (int i = 0; i < 2; i++) {
			RtdbBasePoint p = new RtdbBasePoint();
			p.setTable(t);
			p.setTag(defs[i][0]);
			p.setType(RtdbType.RTDB_REAL64);
			p.setClassof(RTDBClass.RTDB_CALC);
			RtdbCalcPoint calc = new RtdbCalcPoint();
			calc.setEquation(defs[i][1]);
			base.insertPoint(p, null, calc);
			// The new id is read back from p after insertPoint, not taken from a return value.
			calcs[i] = p.getId();
		}
		// Both inputs are written in one batch, so any computation over T0 to T0 + 10 s sees a
		// step from 1 to 3 at 5 s and a constant 10 for b.
		new GoldenHistorianImpl(standIn.sa()).putArchivedValues(new RtdbData[] { value(a, 0, 1), value(a, 5000, 3), value(b, 0, 10) });
		return new int[] { a, b, calcs[0], calcs[1] };
	}

	static RtdbData value(int id, long ms, double v) {
		RtdbData d = new RtdbData();
		d.setId(id);
		d.setGoldenType(RtdbType.RTDB_REAL64);
		d.setDate(new Date(T0 + ms));
		d.setValue(v);
		d.setQuality((short) 0);
		return d;
	}

	static double[] archived(StandIn standIn, int id) throws Exception {
		// Reads at most 100 values between T0 and T0 + 10 s; the cast assumes real64 values come
		// back boxed as Double.
		RtdbData[] got = new GoldenHistorianImpl(standIn.sa()).getArchivedValues(id, 100, RtdbType.RTDB_REAL64, new Date(T0), new Date(T0 + 10000));
		double[] values = new double[got.length];
		for (int i = 0; i < got.length; i++) {
			values[i] = (Double) got[i].getValue();
		}
		return values;
	}

	@Test
	void serviceComputesHistoryAndReportsEachFailedId() throws Exception {
		try (StandIn standIn = new StandIn()) {
			int[] p = points(standIn);
			// The ids mix the valid calc point, a real point, the broken calc point and the
			// unknown 999, so each error kind lands in its own result slot in input order.
			Entity<ComputerEntity> e = new EquationImpl(standIn.sa()).computeHistory(new int[] { p[2], p[0], p[3], 999 },
					ComputerFlag.COMPUTE_SECOND, new Date(T0), new Date(T0 + 10000));
			// Eleven one-second stamps from T0 to T0 + 10 s inclusive: c = a * 2 + b is 1 * 2 + 10
			// = 12 until a becomes 3 at 5 s, then 3 * 2 + 10 = 16.
			assertArrayEquals(new double[] { 12, 12, 12, 12, 12, 16, 16, 16, 16, 16, 16 }, archived(standIn, p[2]));
			List<ComputerEntity> list = e.getList();
			assertEquals(0, list.get(0).getError());
			assertEquals((short) GoldenError.GoE_NOT_CALC_POINT.getNum(), list.get(1).getError());
			assertEquals((short) GoldenError.GoE_INVALID_EQUATION.getNum(), list.get(2).getError());
			assertEquals((short) GoldenError.GoE_TAG_NOT_EXIST.getNum(), list.get(3).getError());
			// Only c succeeds; retInfo joins one message per failed id, in input order, each
			// ending in a semicolon.
			assertEquals(1, e.getSucCount());
			assertEquals("标签点id为" + p[0] + "操作失败;标签点id为" + p[3] + "操作失败;标签点id为999操作失败;", e.getRetInfo().toString());
		}
	}

	@Test
	void version21ComputesHistoryWithPlainFields() throws Exception {
		try (StandIn standIn = new StandIn("2.1")) {
			int[] p = points(standIn);
			int[] errors = new int[2];
			// The first argument is the id count and must match the array length; the call returns
			// the success count and writes a code per id into errors, 0 for c.
			assertEquals(1, new GoldenEquationImpl(standIn.sa()).ComputeHistory(2, (short) 5, new Date(T0), null, new int[] { p[0], p[2] }, errors));
			assertArrayEquals(new int[] { (int) GoldenError.GoE_NOT_CALC_POINT.getNum(), 0 }, errors);
			assertArrayEquals(new double[] { 12, 16 }, archived(standIn, p[2]));
		}
	}

	@Test
	void graphListsTheNamedPointsAndTheCalcPointsNamingAPoint() throws Exception {
		try (StandIn standIn = new StandIn()) {
			int[] p = points(standIn);
			GoldenEquationImpl eq = new GoldenEquationImpl(standIn.ro());
			// c names a in quoted form and b in bare form, and both are found, giving two source
			// nodes; node 1 is b with c as its parent.
			assertEquals(2, eq.getEquationGraphCount(p[2], RtdbGraphFlag.RTDB_GRAPH_SOURCE));
			List<RtdbGraphData> nodes = eq.getEquationGraphDatas(p[2], RtdbGraphFlag.RTDB_GRAPH_SOURCE);
			assertEquals(2, nodes.size());
			assertEquals(p[1], nodes.get(1).getId());
			assertEquals(p[2], nodes.get(1).getParent_id());
			assertEquals("eq.b", nodes.get(1).getTag());
			assertEquals("", nodes.get(1).getError_msg());
			// bad names a point that does not exist, so its only node has id 0 and carries the
			// not-exist message in place of the empty one.
			RtdbGraphData missing = eq.getEquationGraphDatas(p[3], RtdbGraphFlag.RTDB_GRAPH_SOURCE).get(0);
			assertEquals(0, missing.getId());
			assertEquals(GoldenError.GoE_TAG_NOT_EXIST.getErrmsg(), missing.getError_msg());
			// The target direction turns the lookup round: from a it finds the calc point c whose
			// equation names a.
			assertEquals(p[2], eq.getEquationGraphDatas(p[0], RtdbGraphFlag.RTDB_GRAPH_TARGET).get(0).getId());
		}
	}

	@Test
	void refusesBeforeSendingAndReportsServerErrors() throws Exception {
		try (StandIn old = new StandIn("2.1"); StandIn standIn = new StandIn()) {
			GoldenEquationImpl v2 = new GoldenEquationImpl(old.sa());
			// A 2.1 server is refused for both graph methods; each message is compared exactly as
			// thrown.
			assertEquals("此数据不支持此方法", assertThrows(Exception.class,
					() -> v2.getEquationGraphCount(1, RtdbGraphFlag.RTDB_GRAPH_SOURCE)).getMessage());
			assertEquals("此数据库不支持此方法", assertThrows(Exception.class,
					() -> v2.getEquationGraphDatas(1, RtdbGraphFlag.RTDB_GRAPH_SOURCE)).getMessage());
			GoldenEquationImpl eq = new GoldenEquationImpl(standIn.sa());
			EquationImpl ro = new EquationImpl(standIn.ro());
			// Every call up to the counter check below must fail on the client side, which the
			// unchanged request count proves.
			long sent = standIn.server.getRequests();
			// Count 2 against a one-element id array.
			assertThrows(InvalidParameterException.class, () -> eq.ComputeHistory(2, (short) 1, new Date(T0), null, new int[] { 1 }, new int[2]));
			assertThrows(InvalidParameterException.class, () -> eq.getEquationGraphCount(0, RtdbGraphFlag.RTDB_GRAPH_SOURCE));
			assertThrows(InvalidParameterException.class, () -> eq.getEquationGraphDatas(1, null));
			assertThrows(NoAuthorityException.class, () -> ro.computeHistory(new int[] { 1 },
					ComputerFlag.COMPUTE_SECOND, new Date(T0), null));
			assertEquals(sent, standIn.server.getRequests());
			// These two pass the client checks and fail on the server; the message is the enum's
			// toString, not its errmsg.
			assertEquals(GoldenError.GoE_INVALID_PARAMETER.toString(), assertThrows(Exception.class,
					() -> eq.ComputeHistory(1, (short) 0, new Date(T0), null, new int[] { 1 }, new int[1])).getMessage());
			assertEquals(GoldenError.GoE_TAG_NOT_EXIST.toString(), assertThrows(Exception.class,
					() -> eq.getEquationGraphCount(99, RtdbGraphFlag.RTDB_GRAPH_TARGET)).getMessage());
		}
	}
}
