/*
 * Adapts the Perf service interface onto an IPerf backend: the constructor wires a GoldenPerfImpl
 * over a shared ServerImpl, and each query method forwards its arguments and returns the backend's
 * result unchanged.
 */
package com.fenmevex.service.impl;

import com.lorrilio.api.impl.GoldenPerfImpl;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.inter.IPerf;
import com.fenmevex.api.model.GoldenPerfTagInfo;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.service.inter.Perf;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Delegates every call to GoldenPerfImpl, built on the given ServerImpl. close() closes that
 * shared server, not just this wrapper.
 */
public class PerfImpl implements Perf {

	/**
	 * Kept as a field so close() can still reach the server after construction.
	 */
	private ServerImpl server;

	private IPerf iPerf;

	/**
	 * If GoldenPerfImpl's constructor throws, the exception propagates and no PerfImpl is
	 * returned.
	 */
	public PerfImpl(ServerImpl server) throws UnknownHostException, IOException, Exception {
		this.server = server;
		this.iPerf = new GoldenPerfImpl(this.server);
	}

	@Override
	public void close() throws IOException, InterruptedException {
		this.server.close();
	}

	@Override
	public int getPerfTagsCount() throws NoAuthorityException, Exception {
		return this.iPerf.getPerfTagsCount();
	}

	@Override
	public GoldenPerfTagInfo getPerfTagsInfo(int id) throws NoAuthorityException, Exception {
		return this.iPerf.getPerfTagsInfo(id);
	}

	@Override
	public List<RtdbData> getPerfValues(int count, int[] perfTagIds)
			throws NoAuthorityException, Exception {
		// Both arguments pass through with no checks here, so any validation rests with the
		// backend.
		return iPerf.getPerfValues(count, perfTagIds);
	}

}
