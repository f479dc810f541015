/*
 * Declares reading of performance counters: the number of perf tags, GoldenPerfTagInfo for one id,
 * and RtdbData values for an id array with a count, plus close().
 */
package com.fenmevex.service.inter;

import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.GoldenPerfTagInfo;
import com.fenmevex.api.model.RtdbData;

import java.io.IOException;
import java.util.List;

/**
 * 性能计数服务
 */
public interface Perf {

	void close() throws IOException, InterruptedException;

	int getPerfTagsCount() throws NoAuthorityException, Exception;

	GoldenPerfTagInfo getPerfTagsInfo(int id) throws NoAuthorityException, Exception;

	List<RtdbData> getPerfValues(int count, int[] perfTagIds) throws NoAuthorityException, Exception;
}
