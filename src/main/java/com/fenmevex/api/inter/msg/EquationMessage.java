/*
 * Builds the field lists for the equation messages: a request list carrying the parameters, and a
 * reply list that GoldenField.decode fills in place. computeHistory gives each time as an int plus
 * a short ms part, and its reply template takes the errors array.
 */
package com.fenmevex.api.inter.msg;

import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.model.GoldenField;

import java.util.List;

/**
 * The request and reply builders of the equation messages, one implementation per protocol
 * version.
 */
public interface EquationMessage {

	List<GoldenField> msgComputeHistoryFields(short flag, int datetime1, short ms1, int datetime2, short ms2,
			int[] ids, int count) throws Exception;

	List<GoldenField> msgComputeHistoryRespFields(int[] errors) throws Exception;

	List<GoldenField> msgEquationGraphCountFields(int id, RtdbGraphFlag flag) throws Exception;

	List<GoldenField> msgEquationGraphCountRespFields() throws Exception;

	List<GoldenField> msgEquationGraphDatasFields(int id, RtdbGraphFlag flag) throws Exception;

	List<GoldenField> msgEquationGraphDatasRespFields() throws Exception;
}
