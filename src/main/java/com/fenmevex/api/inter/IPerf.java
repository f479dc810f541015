/*
 * Declares the reads of the server's performance counters: how many there are, one counter's
 * details by id, and the values for a list of ids.
 */
package com.fenmevex.api.inter;

import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.GoldenPerfTagInfo;
import com.fenmevex.api.model.RtdbData;

import java.util.List;

/**
 * 性能计数: the server's performance counters.
 */
public interface IPerf {

	int getPerfTagsCount() throws NoAuthorityException, Exception;

	GoldenPerfTagInfo getPerfTagsInfo(int id) throws NoAuthorityException, Exception;

	List<RtdbData> getPerfValues(int count, int[] ids) throws NoAuthorityException, Exception;
}
