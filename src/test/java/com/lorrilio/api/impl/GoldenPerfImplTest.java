package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.model.GoldenPerfTagInfo;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.service.impl.PerfImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import standin.StandIn;

import java.security.InvalidParameterException;
import java.util.List;

class GoldenPerfImplTest {

	@Test
	void countsTagsThroughService() throws Exception {
		try (StandIn standIn = new StandIn()) {
			assertEquals(4, new PerfImpl(standIn.ro()).getPerfTagsCount());
		}
	}

	@Test
	void readsTagInfoRecord() throws Exception {
		try (StandIn standIn = new StandIn()) {
			GoldenPerfTagInfo info = new GoldenPerfImpl(standIn.ro()).getPerfTagsInfo(3);
			assertEquals(3, info.getPerf_id());
			assertEquals("memory_used", info.getTag_name());
			assertEquals("已用内存", info.getDesc());
			assertEquals("KB", info.getUnit());
			assertEquals(11, info.getType());
		}
	}

	@Test
	void valuesFollowWhatTheyMeasure() throws Exception {
		try (StandIn standIn = new StandIn()) {
			PerfImpl perf = new PerfImpl(standIn.sa());
			// The first argument matches the id count; results keep input order and the unknown id
			// 9 gets its own error entry without failing the call.
			List<RtdbData> before = perf.getPerfValues(3, new int[] { 1, 2, 9 });
			assertEquals(3, before.size());
			assertEquals(2, before.get(1).getId());
			assertEquals(1L, before.get(0).getState());
			assertEquals(1.0, before.get(0).getValue());
			assertEquals(RtdbQuality.GOOD, before.get(0).getQuality());
			assertEquals((int) GoldenError.GoE_TAG_NOT_EXIST.getNum(), before.get(2).getError());
			// A second read through another session: tag 1's state goes from 1 to 2 and tag 2's
			// state grows.
			List<RtdbData> after = new GoldenPerfImpl(standIn.ro()).getPerfValues(2, new int[] { 1, 2 });
			assertEquals(2L, after.get(0).getState());
			assertTrue(after.get(1).getState() > before.get(1).getState());
		}
	}

	@Test
	void refusesBeforeSendingAndReportsServerErrors() throws Exception {
		try (StandIn old = new StandIn("2.1"); StandIn standIn = new StandIn()) {
			GoldenPerfImpl v2 = new GoldenPerfImpl(old.sa());
			// All three methods fail on a 2.1 server with the same message.
			for (Executable call : new Executable[] { v2::getPerfTagsCount, () -> v2.getPerfTagsInfo(1),
					() -> v2.getPerfValues(1, new int[] { 1 }) }) {
				assertEquals("此数据库不支持此方法", assertThrows(Exception.class, call).getMessage());
			}
			GoldenPerfImpl perf = new GoldenPerfImpl(standIn.sa());
			// Zero ids must be refused without a request; the unknown id 9 then reaches the server
			// and returns the not-exist message.
			long sent = standIn.server.getRequests();
			assertThrows(InvalidParameterException.class, () -> perf.getPerfTagsInfo(0));
			assertThrows(InvalidParameterException.class, () -> perf.getPerfValues(0, new int[] { 1 }));
			assertEquals(sent, standIn.server.getRequests());
			assertEquals(GoldenError.GoE_TAG_NOT_EXIST.getErrmsg(),
					assertThrows(Exception.class, () -> perf.getPerfTagsInfo(9)).getMessage());
		}
	}
}
