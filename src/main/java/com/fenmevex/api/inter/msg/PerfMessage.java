/*
 * Each call has a request builder and a reply template; the info and values templates take a count
 * up front, before decode fills them in place.
 */
package com.fenmevex.api.inter.msg;

import com.fenmevex.api.model.GoldenField;

import java.util.List;

/**
 * 性能计数的报文: request packets and reply templates, one pair per call.
 */
public interface PerfMessage {

	List<GoldenField> msgGetPerfTagsCountFields();

	List<GoldenField> msgGetPerfTagsCountRespFields();

	List<GoldenField> msgGetPerfTagsInfoFields(int id);

	List<GoldenField> msgGetPerfTagsInfoRespFields(int count);

	List<GoldenField> msgGetPerfValuesFields(int count, int[] ids);

	List<GoldenField> msgGetPerfValuesRespFields(int count);
}
