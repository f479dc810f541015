/*
 * Declares the history operations on a point's stored values: single reads and writes at a time;
 * range reads that go forward, backward, in batches, filtered, interpolated, at given instants, at
 * intervals or for plotting; summaries; updates; removals; and batch writes. Plain numeric values
 * travel as RtdbData beside an RtdbType. Coordinate, blob, datetime and named-type values each
 * have their own model class and their own methods. Every method also declares Exception, so
 * callers must handle any checked exception and not only the ones named.
 */
package com.fenmevex.api.inter;

import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.exception.DataTypeNotMatchException;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.InvalidParameterException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.model.GoldenBlobData;
import com.fenmevex.api.model.GoldenCoorData;
import com.fenmevex.api.model.GoldenDatetimeData;
import com.fenmevex.api.model.GoldenNamedTypeData;
import com.fenmevex.api.model.GoldenSummaryData;
import com.fenmevex.api.model.RtdbData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;

/**
 * 历史数据: storing and reading a point's values over time.
 */
public interface IHistorian {

	/**
	 * This takes a point id and a time window and returns a count. Before Exception it names only
	 * UnexpectedMethodException.
	 */
	int getArchivedValuesCount(int id, Date beginTime, Date endTime) throws UnexpectedMethodException, Exception;

	/**
	 * Example calls this with HisMode.EXACT at the Date it has just written, and passes REAL64,
	 * the type the point was created with.
	 */
	RtdbData getSingleValue(int id, RtdbType goldenType, Date time, HisMode goldenHisMode) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The RtdbData carries the id, date, value and quality, as Example sets them; the RtdbType is
	 * passed separately beside it.
	 */
	int putSingleValue(RtdbData goldenData, RtdbType goldenType) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This is the forward read over dateStart..dateEnd with a count; the Backward variant below
	 * takes the same parameters.
	 */
	RtdbData[] getArchivedValues(int id, int count, RtdbType goldenType, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	RtdbData[] getArchivedValuesBackward(int id, int count, RtdbType goldenType, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * Coordinate values come back as GoldenCoorData, which carries x, y, quality and an error int
	 * for each value.
	 */
	GoldenCoorData[] getArchivedCoorValues(int id, int count, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenCoorData[] getArchivedCoorValuesBackward(int id, int count, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This takes the same id and window as getNextArchivedValues below, which adds a count and a
	 * type.
	 */
	int getArchivedValuesBatchCount(int id, Date datetime1, Date datetime2) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	RtdbData[] getNextArchivedValues(int id, int count, RtdbType goldenType, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The single reads of coordinate, blob, datetime and named-type values take a HisMode, as
	 * getSingleValue does; the blob and named-type reads also take a short len, so that length is
	 * at most 32767.
	 */
	GoldenCoorData getSingleCoorValue(int id, Date date, HisMode goldenHisMode) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenBlobData getSingleBlobValue(int id, Date date, HisMode goldenHisMode, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * datetimes lists the instants to read, and count is passed beside it as its own int.
	 */
	RtdbData[] getTimedValues(int id, RtdbType goldenType, int count, Date[] datetimes) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenCoorData[] getTimedCoorValues(int id, Date[] datetimes) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This is the interpolated read over a window, and it takes a count instead of a list of
	 * instants.
	 */
	RtdbData[] getInterpoValues(int id, RtdbType goldenType, int count, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This takes one start date, an interval as a long and a count, not an end date.
	 */
	RtdbData[] getIntervalValues(int id, RtdbType goldenType, long interval, int count, Date date) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The single-window summary returns one GoldenSummaryData; the batched form below adds a count
	 * and a long interval and returns an array.
	 */
	GoldenSummaryData getSummary(int id, Date beginTime, Date endTime) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenSummaryData[] getSummaryInBatches(int id, int count, long interval, Date dateStart, Date dateEnd) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, ParseException, Exception;

	/**
	 * The plot read takes its interval as an int, where the summary batches take it as a long.
	 */
	RtdbData[] getPlotValues(int id, RtdbType goldenType, int interval, int count, Date dateStart, Date dateEnd) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, ParseException, Exception;

	/**
	 * This works on a whole array of RtdbData, with one mode and one type for all of its entries.
	 */
	int getCrossSectionValues(RtdbData[] goldenDatas, HisMode goldenMode, RtdbType goldenType) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The filtered reads take a filter string beside the usual window; GoldenError lists
	 * GoE_INVALID_FILTER among its codes.
	 */
	RtdbData[] getArchivedValuesFilt(int id, RtdbType goldenType, String filter, int count, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenSummaryData getSummaryFilt(int id, String filter, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenSummaryData[] getSummaryFiltInBatches(int id, String filter, int count, long interval, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The update takes the point id separately from the data object.
	 */
	int updateValue(int id, RtdbType goldenType, RtdbData goldenData) throws ParseException, InvalidParameterException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	int updateCoorValue(int id, GoldenCoorData goldenCoorData) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This removes by id and one Date; removeValues below takes a window instead.
	 */
	int removeValue(int id, Date date) throws UnexpectedMethodException, Exception;

	int removeValues(int id, Date dateStart, Date dateEnd) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	int putSingleCoorValue(GoldenCoorData goldenCoorData) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * GoldenBlobData's len is fixed by its constructor and has no setter, so it must be right when
	 * the object is built.
	 */
	int putSingleBlobValue(GoldenBlobData goldenBlobData) throws ParseException, InvalidParameterException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This takes an array of RtdbData with no separate RtdbType, unlike putSingleValue.
	 */
	int putArchivedValues(RtdbData[] goldenDatas) throws UnknownHostException, IOException, DataTypeNotMatchException, InvalidParameterException, NoAuthorityException, ParseException, UnknownHostException, IOException, DataTypeNotMatchException, EncodePacketErrorException, Exception;

	int putArchivedCoorValues(GoldenCoorData[] goldenCoordatas) throws ParseException, InvalidParameterException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	int flushArchivedValues(int id) throws InvalidParameterException, NoAuthorityException, IOException, EncodePacketErrorException , Exception;

	/**
	 * Beside the window and count, this takes caller-supplied parallel arrays blobs, dateTimes,
	 * lens and qualities, and returns an int.
	 */
	int getArchivedBlobValues(int id, int count, Date dateStart, Date dateEnd, byte[][] blobs, Date[] dateTimes, short[] lens, short[] qualities) throws InvalidParameterException, NoAuthorityException, ParseException, Exception;

	/**
	 * Here count is passed beside the parallel arrays ids, datetimes, blobs, qualities and errors,
	 * so several points are written in one call.
	 */
	int putArchivedBlobValues(int count, int[] ids, Date[] datetimes, byte[][] blobs, short[] qualities, int[] errors) throws Exception;

	GoldenDatetimeData getSingleDatetimeValue(int id, Date time, HisMode goldenHisMode) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	int putSingleDatetimeValue(GoldenDatetimeData goldenDatetimeData) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * The window comes before count here, the reverse of getArchivedValues, so positional
	 * arguments must not be copied across between the two.
	 */
	GoldenDatetimeData[] getArchivedDatetimeValues(int id, Date starttime, Date endtime, int count) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	GoldenNamedTypeData getSingleNamedTypeValue(int id, Date date, HisMode goldenHisMode, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	/**
	 * This has the same order as getArchivedDatetimeValues, with a short len added at the end.
	 */
	GoldenNamedTypeData[] getArchivedNamedTypeValues(int id, Date starttime, Date endtime, int count, short len) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	int putSingleNamedTypeValue(GoldenNamedTypeData goldenNamedTypeData) throws InvalidParameterException, NoAuthorityException, ParseException, IOException, EncodePacketErrorException, Exception;

	int putArchivedDatetimeValues(GoldenDatetimeData[] goldenDatetimeDatas) throws InvalidParameterException, NoAuthorityException, ParseException, Exception;

	int putArchivedNamedTypeValues(GoldenNamedTypeData[] goldenNamedTypeDatas) throws InvalidParameterException, NoAuthorityException, ParseException, Exception;

	/**
	 * This is another count over a window beside getArchivedValuesCount; before Exception it names
	 * only NoAuthorityException.
	 */
	int archivedValuesRealCount(int id, Date startTime, Date endTime) throws NoAuthorityException, Exception;
}
