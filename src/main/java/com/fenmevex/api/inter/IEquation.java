/*
 * Declares equation operations: recomputing history for a batch of point ids over a time range,
 * and reading one equation's graph as a count or as a list, chosen by a graph flag.
 */
package com.fenmevex.api.inter;

import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.RtdbGraphData;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public interface IEquation {
	/**
	 * intervalSize is a short, so at most 32767. Catch the specific exceptions before Exception.
	 */
	int ComputeHistory(int count, short intervalSize, Date fromTime, Date toTime, int[] ids, int[] errors) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * Takes the same id and flag pair as getEquationGraphDatas, and names only
	 * NoAuthorityException besides Exception.
	 */
	int getEquationGraphCount(int id, RtdbGraphFlag flag) throws NoAuthorityException, Exception;

	List<RtdbGraphData> getEquationGraphDatas(int id, RtdbGraphFlag flag) throws NoAuthorityException, Exception;
}
