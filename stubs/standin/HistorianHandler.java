// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.ByteString;
import com.lorrilio.api.protocol.DatagramHistorian.*;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import static com.fenmevex.api.enums.GoldenError.*;
import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: 历史数据 (historian). For each point it keeps its values in
 * time order — value or state by the point's type, quality and milliseconds; coordinates; blobs;
 * datetimes (as epoch milliseconds); named-type bytes — the last of them being the point's latest
 * value. A point's type comes from the base area's points.
 */
public class HistorianHandler implements Handler {

	/**
	 * One stored value at t (epoch milliseconds).
	 */
	static final class Sample {
		final long t;
		int q;
		double v;
		long s;
		float x;
		float y;
		byte[] b;

		Sample(long t, int q) {
			this.t = t;
			this.q = q;
		}
	}

	/**
	 * A request refused with an error code.
	 */
	static final class Refused extends RuntimeException {
		final GoldenError error;

		Refused(GoldenError error) {
			this.error = error;
		}
	}

	/**
	 * Kinds of store: every number type keeps a value or state; the others by their RtdbType.
	 */
	private static final int ANY = -1, VALUE = 0, COOR = 12, BLOB = 14, NAMED = 15, DATETIME = 16;

	/**
	 * The ids this handler answers.
	 */
	static final GoldenMsgID[] IDS = { MSG_ARCHIVED_VALUES_COUNT, MSG_GET_ARCHIVED_VALUES, MSG_GET_ARCHIVED_VALUES_BACKWARD,
			MSG_GET_ARCHIVED_COOR_VALUES, MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD, MSG_GET_ARCHIVED_DATETIME_VALUES,
			MSG_GET_ARCHIVED_BLOB_VALUES, MSG_GET_ARCHIVED_NAMED_TYPE_VALUES, MSG_GET_SINGLE_VALUE, MSG_GET_SINGLE_COOR_VALUE,
			MSG_GET_SINGLE_DATETIME_VALUE, MSG_GET_SINGLE_BLOB_VALUE, MSG_GET_SINGLE_NAMED_TYPE_VALUE, MSG_GET_TIMED_COOR_VALUES,
			MSG_GET_ARCHIVED_VALUES_IN_BATCHES, MSG_GET_NEXT_ARCHIVED_VALUES, MSG_PUT_SINGLE_VALUE, MSG_PUT_SINGLE_COOR_VALUE,
			MSG_PUT_SINGLE_BLOB_VALUE, MSG_PUT_SINGLE_DATETIME_VALUE, MSG_PUT_SINGLE_NAMED_TYPE_VALUE, MSG_PUT_ARCHIVED_VALUES,
			MSG_PUT_ARCHIVED_COOR_VALUES, MSG_PUT_ARCHIVED_BLOB_VALUES, MSG_PUT_ARCHIVED_DATETIME_VALUES,
			MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, MSG_UPDATE_VALUE, MSG_UPDATE_COOR_VALUE, MSG_REMOVE_VALUE, MSG_REMOVE_VALUES,
			MSG_FLUSH_ARCHIVED_VALUES, MSG_GET_TIMED_VALUES, MSG_GET_INTERPO_VALUES, MSG_GET_INTERVAL_VALUES, MSG_GET_PLOT_VALUES,
			MSG_GET_CROSS_SECTION_VALUES, MSG_SUMMARY, MSG_SUMMARY_IN_BATCHES, MSG_GET_ARCHIVED_VALUES_FILT, MSG_SUMMARY_FILT,
			MSG_SUMMARY_FILT_IN_BATCHES };

	private static final EnumSet<GoldenMsgID> WRITES = EnumSet.of(MSG_PUT_SINGLE_VALUE, MSG_PUT_ARCHIVED_VALUES,
			MSG_PUT_SINGLE_COOR_VALUE, MSG_PUT_ARCHIVED_COOR_VALUES, MSG_PUT_SINGLE_BLOB_VALUE,
			MSG_PUT_ARCHIVED_BLOB_VALUES, MSG_PUT_SINGLE_DATETIME_VALUE, MSG_PUT_ARCHIVED_DATETIME_VALUES,
			MSG_PUT_SINGLE_NAMED_TYPE_VALUE, MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES, MSG_UPDATE_VALUE,
			MSG_UPDATE_COOR_VALUE, MSG_REMOVE_VALUE, MSG_REMOVE_VALUES, MSG_FLUSH_ARCHIVED_VALUES);

	private final StandInServer server;
	private final Map<Integer, TreeMap<Long, Sample>> store = new HashMap<Integer, TreeMap<Long, Sample>>();
	/**
	 * Values written to each point since its last flush.
	 */
	private final Map<Integer, Integer> unflushed = new HashMap<Integer, Integer>();
	/**
	 * Open batched reads: per session and point, {values in the batch, values read}.
	 */
	private final Map<Session, Map<Integer, int[]>> batches = new WeakHashMap<Session, Map<Integer, int[]>>();

	public HistorianHandler(StandInServer server) {
		this.server = server;
	}

	@Override
	public synchronized List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		if (WRITES.contains(id) && !session.canWrite()) {
			return Packets.reply(id, GoE_NO_AUTHORITY);
		}
		try {
			return answer(session, id, Packets.payload(packet), (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT));
		} catch (Refused e) {
			return Packets.reply(id, e.error);
		}
	}

	private List<GoldenField> answer(Session session, GoldenMsgID id, byte[] body, int cnt) throws Exception {
		switch (id) {
			case MSG_ARCHIVED_VALUES_COUNT: {
				datagram_get_archived_values r = range(body);
				return Packets.reply(id, GoE_OK, range(of(r.getId(), ANY), r).size());
			}
			case MSG_GET_ARCHIVED_VALUES:
			case MSG_GET_ARCHIVED_VALUES_BACKWARD: {
				datagram_get_archived_values r = range(body);
				List<Sample> list = take(range(of(r.getId(), VALUE), r), cnt, id == MSG_GET_ARCHIVED_VALUES_BACKWARD);
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_ARCHIVED_COOR_VALUES:
			case MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD: {
				datagram_get_archived_values r = range(body);
				List<Sample> list = take(range(of(r.getId(), COOR), r), cnt, id == MSG_GET_ARCHIVED_COOR_VALUES_BACKWARD);
				return Packets.reply(id, GoE_OK, list.size(), coors(list));
			}
			case MSG_GET_ARCHIVED_DATETIME_VALUES: {
				datagram_get_archived_values r = range(body);
				List<Sample> list = take(range(of(r.getId(), DATETIME), r), cnt, false);
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_ARCHIVED_BLOB_VALUES: {
				datagram_get_archived_blob_values r = datagram_get_archived_blob_values.parseFrom(body);
				datagram_get_archived_blob_values_resp.Builder out = datagram_get_archived_blob_values_resp.newBuilder();
				for (Sample x : take(range(of(r.getId(), BLOB), range(body)), cnt, false)) {
					int i = out.getDatetimesCount();
					byte[] b = i < r.getLensCount() ? cut(x.b, r.getLens(i)) : x.b;
					out.addDatetimes(sec(x.t)).addMilliseconds(milli(x.t)).addBlobs(ByteString.copyFrom(b))
							.addQualities(x.q).addBlobLens(b.length);
				}
				return Packets.reply(id, GoE_OK, out.getDatetimesCount(), out.build().toByteArray());
			}
			case MSG_GET_ARCHIVED_NAMED_TYPE_VALUES: {
				datagram_get_archived_named_type_values r = datagram_get_archived_named_type_values.parseFrom(body);
				datagram_get_archived_named_type_values_resp.Builder out = datagram_get_archived_named_type_values_resp.newBuilder();
				for (Sample x : take(range(of(r.getId(), NAMED), range(body)), cnt, false)) {
					out.addDatetimes(sec(x.t)).addMilliseconds(milli(x.t)).addQualities(x.q)
							.addObjects(ByteString.copyFrom(cut(x.b, r.getObjectLen())));
				}
				return Packets.reply(id, GoE_OK, out.getDatetimesCount(), out.build().toByteArray());
			}
			case MSG_GET_SINGLE_VALUE: {
				datagram_get_single_value r = datagram_get_single_value.parseFrom(body);
				Sample x = find(of(r.getId(), VALUE), t(r.getDatetime(), r.getMillisecond()), r.getMode());
				return Packets.reply(id, GoE_OK, 1, datagram_get_single_value_resp.newBuilder().setDatetime(sec(x.t))
						.setMillisecond(milli(x.t)).setValue(x.v).setState(x.s).setQuality(x.q).build().toByteArray());
			}
			case MSG_GET_SINGLE_COOR_VALUE: {
				datagram_get_single_value r = datagram_get_single_value.parseFrom(body);
				Sample x = find(of(r.getId(), COOR), t(r.getDatetime(), r.getMillisecond()), r.getMode());
				return Packets.reply(id, GoE_OK, 1, datagram_get_single_coor_value_resp.newBuilder().setDatetime(sec(x.t))
						.setMillisecond(milli(x.t)).setXValue(x.x).setYValue(x.y).setQuality(x.q).build().toByteArray());
			}
			case MSG_GET_SINGLE_DATETIME_VALUE: {
				datagram_get_single_value r = datagram_get_single_value.parseFrom(body);
				Sample x = find(of(r.getId(), DATETIME), t(r.getDatetime(), r.getMillisecond()), r.getMode());
				return Packets.reply(id, GoE_OK, 1, datagram_get_single_datetime_value_resp.newBuilder().setDatetime(sec(x.t))
						.setMillisecond(milli(x.t)).setState(x.s).setQuality(x.q).build().toByteArray());
			}
			case MSG_GET_SINGLE_BLOB_VALUE: {
				datagram_get_single_value r = datagram_get_single_value.parseFrom(body);
				Sample x = find(of(r.getId(), BLOB), t(r.getDatetime(), r.getMillisecond()), r.getMode());
				byte[] b = cut(x.b, cnt);
				return Packets.reply(id, GoE_OK, b.length, datagram_get_single_blob_value_resp.newBuilder().setDatetime(sec(x.t))
						.setMillisecond(milli(x.t)).setBlob(ByteString.copyFrom(b)).setQuality(x.q).build().toByteArray());
			}
			case MSG_GET_SINGLE_NAMED_TYPE_VALUE: {
				datagram_get_single_value r = datagram_get_single_value.parseFrom(body);
				Sample x = find(of(r.getId(), NAMED), t(r.getDatetime(), r.getMillisecond()), r.getMode());
				byte[] b = cut(x.b, cnt);
				return Packets.reply(id, GoE_OK, b.length, datagram_get_single_named_type_value_resp.newBuilder().setDatetime(sec(x.t))
						.setMillisecond(milli(x.t)).setObjects(ByteString.copyFrom(b)).setQuality(x.q).build().toByteArray());
			}
			case MSG_GET_TIMED_COOR_VALUES:
			case MSG_GET_TIMED_VALUES: {
				boolean coor = id == MSG_GET_TIMED_COOR_VALUES;
				datagram_get_timed_values r = datagram_get_timed_values.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), coor ? COOR : VALUE);
				List<Sample> list = new ArrayList<Sample>();
				for (int i = 0; i < r.getDatetimesCount(); i++) {
					list.add(atOrNone(m, t(r.getDatetimes(i), r.getMilliseconds(i))));
				}
				return Packets.reply(id, GoE_OK, list.size(), coor ? coors(list) : samples(list));
			}
			case MSG_GET_INTERPO_VALUES: {
				// cnt values spread evenly from begin to end.
				datagram_get_archived_values r = range(body);
				TreeMap<Long, Sample> m = of(r.getId(), VALUE);
				long[] span = span(m, r);
				List<Sample> list = new ArrayList<Sample>();
				for (int i = 0; i < cnt; i++) {
					list.add(atOrNone(m, cnt == 1 ? span[0] : span[0] + (span[1] - span[0]) * i / (cnt - 1)));
				}
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_INTERVAL_VALUES: {
				// cnt values from the time on, interval milliseconds apart.
				datagram_get_interval_values r = datagram_get_interval_values.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), VALUE);
				List<Sample> list = new ArrayList<Sample>();
				for (int i = 0; i < cnt; i++) {
					list.add(atOrNone(m, t(r.getDatetime(), r.getMillisecond()) + i * r.getInterval()));
				}
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_PLOT_VALUES: {
				// The span cut into interval equal parts; of each, the first, last, lowest and highest
				// stored values, in time order, at most cnt.
				datagram_get_plot_values r = datagram_get_plot_values.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), VALUE);
				long[] span = span(m, range(body));
				TreeMap<Long, Sample> plot = new TreeMap<Long, Sample>();
				for (int i = 0; i < r.getInterval(); i++) {
					long lo = span[0] + (span[1] - span[0]) * i / r.getInterval();
					long hi = span[0] + (span[1] - span[0]) * (i + 1) / r.getInterval();
					NavigableMap<Long, Sample> part = m.subMap(lo, true, hi, i == r.getInterval() - 1);
					if (!part.isEmpty()) {
						Comparator<Sample> byValue = Comparator.comparingDouble(x -> num(r.getId(), x));
						for (Sample x : new Sample[] { part.firstEntry().getValue(), part.lastEntry().getValue(),
								Collections.min(part.values(), byValue), Collections.max(part.values(), byValue) }) {
							plot.put(x.t, x);
						}
					}
				}
				List<Sample> list = take(plot, cnt, false);
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_CROSS_SECTION_VALUES: {
				// Each point's value at its time by mode, with an error of its own.
				datagram_get_cross_section_values r = datagram_get_cross_section_values.parseFrom(body);
				datagram_get_cross_section_values_resp.Builder out = datagram_get_cross_section_values_resp.newBuilder();
				for (int i = 0; i < r.getIdsCount(); i++) {
					Sample x = new Sample(t(r.getDatetimes(i), r.getMilliseconds(i)), RtdbQuality.NODATA.getNum());
					int error = 0;
					try {
						x = find(of(r.getIds(i), VALUE), x.t, r.getMode());
					} catch (Refused e) {
						error = (int) e.error.getNum();
					}
					out.addDatetimes(sec(x.t)).addMilliseconds(milli(x.t)).addValues(x.v).addStates(x.s).addQualities(x.q).addErrors(error);
				}
				return Packets.reply(id, GoE_OK, r.getIdsCount(), out.build().toByteArray());
			}
			case MSG_SUMMARY:
			case MSG_SUMMARY_FILT: {
				// The lowest value's time in begin, the highest's in end.
				datagram_summary_filt r = datagram_summary_filt.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), VALUE);
				double[] sum = summary(r.getId(), filter(r.getFilter().toStringUtf8(), range(m, range(body)).values()));
				if (sum == null) {
					throw new Refused(GoE_DATA_NOT_FOUND);
				}
				return Packets.reply(id, GoE_OK, 1, datagram_summary_resp.newBuilder().setBeginDatetime(sec((long) sum[0]))
						.setBeginMillisecond(milli((long) sum[0])).setEndDatetime(sec((long) sum[1])).setEndMillisecond(milli((long) sum[1]))
						.setMaxValue(sum[2]).setMinValue(sum[3]).setTotolValue(sum[4]).setCalcAvg(sum[5]).setPowerAvg(sum[6]).build().toByteArray());
			}
			case MSG_SUMMARY_IN_BATCHES:
			case MSG_SUMMARY_FILT_IN_BATCHES: {
				// At most cnt parts of interval milliseconds from begin on, those with values; each
				// part's begin and end in begin_ and end_datetimes.
				datagram_summary_filt_in_batches r = datagram_summary_filt_in_batches.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), VALUE);
				long[] span = span(m, range(body));
				datagram_summary_in_batches_resp.Builder out = datagram_summary_in_batches_resp.newBuilder();
				for (long lo = span[0]; (lo < span[1] || lo == span[0]) && out.getBeginDatetimesCount() < cnt && r.getInterval() > 0; lo += r.getInterval()) {
					long hi = Math.min(lo + r.getInterval(), span[1]);
					double[] sum = summary(r.getId(), filter(r.getFilter().toStringUtf8(), m.subMap(lo, true, hi, hi == span[1]).values()));
					if (sum != null) {
						out.addBeginDatetimes(sec(lo)).addBeginMilliseconds(milli(lo)).addEndDatetimes(sec(hi)).addEndMilliseconds(milli(hi))
								.addMaxValues(sum[2]).addMinValues(sum[3]).addTotalValues(sum[4]).addCalcAvgs(sum[5]).addPowerAvgs(sum[6]);
					}
				}
				// The filtered reply reads the same field numbers.
				return Packets.reply(id, GoE_OK, out.getBeginDatetimesCount(), out.build().toByteArray());
			}
			case MSG_GET_ARCHIVED_VALUES_FILT: {
				datagram_get_archived_values_filt r = datagram_get_archived_values_filt.parseFrom(body);
				List<Sample> list = take(filter(r.getFilter().toStringUtf8(), range(of(r.getId(), VALUE), range(body)).values()), cnt);
				return Packets.reply(id, GoE_OK, list.size(), samples(list));
			}
			case MSG_GET_ARCHIVED_VALUES_IN_BATCHES: {
				datagram_get_archived_values r = range(body);
				int total = range(of(r.getId(), ANY), r).size();
				batches.computeIfAbsent(session, s -> new HashMap<Integer, int[]>()).put(r.getId(), new int[] { total, 0 });
				return Packets.reply(id, GoE_OK, total,
						datagram_get_archived_values_in_batches_resp.newBuilder().setBatchesCount(total).build().toByteArray());
			}
			case MSG_GET_NEXT_ARCHIVED_VALUES: {
				int point = datagram_get_next_archived_values.parseFrom(body).getId();
				int[] batch = batches.getOrDefault(session, Collections.emptyMap()).get(point);
				if (batch == null) {
					throw new Refused(GoE_DATA_NOT_FOUND);
				}
				int n = Math.max(0, Math.min(cnt, batch[0] - batch[1]));
				batch[1] += n;
				if (batch[1] < batch[0]) {
					return Packets.reply(id, GoE_OK, n);
				}
				batches.get(session).remove(point);
				return Packets.reply(id, GoE_BATCH_END, n);
			}
			case MSG_PUT_SINGLE_VALUE: {
				datagram_put_single_value r = datagram_put_single_value.parseFrom(body);
				put(r.getId(), VALUE, () -> value(r.getId(), t(r.getDatetime(), r.getMillisecond()), r.getQuality(), r.getValue(), r.getState()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_PUT_SINGLE_COOR_VALUE: {
				datagram_put_single_coor_value r = datagram_put_single_coor_value.parseFrom(body);
				put(r.getId(), COOR, () -> coor(t(r.getDatetime(), r.getMillisecond()), r.getQuality(), r.getXValue(), r.getYValue()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_PUT_SINGLE_BLOB_VALUE: {
				datagram_put_single_blob_value r = datagram_put_single_blob_value.parseFrom(body);
				put(r.getId(), BLOB, () -> bytes(t(r.getDatetime(), r.getMillisecond()), r.getQuality(), r.getBlob()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_PUT_SINGLE_DATETIME_VALUE: {
				// state is the value's whole seconds times 1000, value its millisecond part.
				datagram_put_single_datetime_value r = datagram_put_single_datetime_value.parseFrom(body);
				put(r.getId(), DATETIME, () -> datetime(t(r.getDatetime(), r.getMillisecond()), r.getQuality(), r.getState() + r.getValue()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_PUT_SINGLE_NAMED_TYPE_VALUE: {
				datagram_put_single_named_type_value r = datagram_put_single_named_type_value.parseFrom(body);
				put(r.getId(), NAMED, () -> bytes(t(r.getDatetime(), r.getMillisecond()), r.getQuality(), r.getObject()));
				return Packets.reply(id, GoE_OK, r.getObject().size());
			}
			case MSG_PUT_ARCHIVED_VALUES: {
				datagram_put_archived_values r = datagram_put_archived_values.parseFrom(body);
				datagram_put_archived_values_resp.Builder out = datagram_put_archived_values_resp.newBuilder();
				for (int i = 0; i < r.getIdsCount(); i++) {
					int k = i;
					out.addErrors(tryPut(r.getIds(i), VALUE, () -> value(r.getIds(k), t(r.getDatetimes(k), r.getMilliseconds(k)),
							r.getQualities(k), r.getValues(k), r.getStates(k))));
				}
				return Packets.reply(id, GoE_OK, r.getIdsCount(), out.build().toByteArray());
			}
			case MSG_PUT_ARCHIVED_COOR_VALUES: {
				// The reply is not protobuf: the per-value errors as an int array.
				datagram_put_archived_coor_values r = datagram_put_archived_coor_values.parseFrom(body);
				int[] errors = new int[r.getIdsCount()];
				for (int i = 0; i < errors.length; i++) {
					int k = i;
					errors[i] = tryPut(r.getIds(i), COOR, () -> coor(t(r.getDatetimes(k), r.getMilliseconds(k)), r.getQualities(k),
							r.getXValues(k), r.getYValues(k)));
				}
				List<GoldenField> fields = Packets.GOLDEN.getMsgHeader2(id, 0, 0, errors.length, 1, 0);
				Packets.GOLDEN.msgAddIntArray(fields, errors, "errors");
				fields.add(Packets.GOLDEN.getMsgTail());
				return fields;
			}
			case MSG_PUT_ARCHIVED_BLOB_VALUES: {
				// Some values refused: GoE_FALSE, the count of those stored and each one's error.
				datagram_put_archived_blob_values r = datagram_put_archived_blob_values.parseFrom(body);
				datagram_put_archived_blob_values_resp.Builder out = datagram_put_archived_blob_values_resp.newBuilder();
				int stored = 0;
				for (int i = 0; i < r.getIdsCount(); i++) {
					int k = i;
					out.addErrors(tryPut(r.getIds(i), BLOB, () -> bytes(t(r.getDatetimes(k), r.getMilliseconds(k)), r.getQualities(k), r.getBlobs(k))));
					stored += out.getErrors(i) == 0 ? 1 : 0;
				}
				return Packets.reply(id, stored == r.getIdsCount() ? GoE_OK : GoE_FALSE, stored, out.build().toByteArray());
			}
			case MSG_PUT_ARCHIVED_DATETIME_VALUES: {
				datagram_put_archived_datetime_values r = datagram_put_archived_datetime_values.parseFrom(body);
				datagram_put_archived_datetime_values_resp.Builder out = datagram_put_archived_datetime_values_resp.newBuilder();
				int stored = 0;
				for (int i = 0; i < r.getIdsCount(); i++) {
					int k = i;
					out.addErrors(tryPut(r.getIds(i), DATETIME, () -> datetime(t(r.getDatetimes(k), r.getMilliseconds(k)), r.getQualities(k), r.getStates(k))));
					stored += out.getErrors(i) == 0 ? 1 : 0;
				}
				return Packets.reply(id, GoE_OK, stored, out.build().toByteArray());
			}
			case MSG_PUT_ARCHIVED_NAMED_TYPE_VALUES: {
				datagram_put_archived_named_type_values r = datagram_put_archived_named_type_values.parseFrom(body);
				int stored = 0;
				for (int i = 0; i < r.getIdsCount(); i++) {
					int k = i;
					stored += tryPut(r.getIds(i), NAMED, () -> bytes(t(r.getDatetimes(k), r.getMilliseconds(k)), r.getQualities(k), r.getObjects(k))) == 0 ? 1 : 0;
				}
				return Packets.reply(id, GoE_OK, stored);
			}
			case MSG_UPDATE_VALUE: {
				datagram_update_value r = datagram_update_value.parseFrom(body);
				long t = t(r.getDatetime(), r.getMillisecond());
				stored(r.getId(), VALUE, t);
				put(r.getId(), VALUE, () -> value(r.getId(), t, r.getQuality(), r.getValue(), r.getState()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_UPDATE_COOR_VALUE: {
				datagram_update_coor_value r = datagram_update_coor_value.parseFrom(body);
				long t = t(r.getDatetime(), r.getMillisecond());
				stored(r.getId(), COOR, t);
				put(r.getId(), COOR, () -> coor(t, r.getQuality(), r.getXValue(), r.getYValue()));
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_REMOVE_VALUE: {
				datagram_remove_value r = datagram_remove_value.parseFrom(body);
				long t = t(r.getDatetime(), r.getMillisecond());
				stored(r.getId(), ANY, t);
				of(r.getId(), ANY).remove(t);
				return Packets.reply(id, GoE_OK, 1);
			}
			case MSG_REMOVE_VALUES: {
				datagram_get_archived_values r = range(body);
				NavigableMap<Long, Sample> span = range(of(r.getId(), ANY), r);
				int n = span.size();
				span.clear();
				return Packets.reply(id, GoE_OK, n);
			}
			case MSG_FLUSH_ARCHIVED_VALUES: {
				int point = datagram_flush_archived_values.parseFrom(body).getId();
				of(point, ANY);
				Integer n = unflushed.remove(point);
				return Packets.reply(id, GoE_OK, n == null ? 0 : n);
			}
			default:
				return Packets.reply(id, GoE_UNSUPPORTED_METHOD);
		}
	}

	// ---- the store ----

	/**
	 * A point's values; refused when there is no such point or its type is of another kind.
	 */
	private TreeMap<Long, Sample> of(int id, int kind) {
		PointLookup points = server.getPoints();
		int type = points == null ? -1 : points.type(id);
		if (type < 0) {
			throw new Refused(GoE_TAG_NOT_EXIST);
		}
		int has = type <= 11 ? VALUE : type == 13 ? BLOB : type;
		if (kind != ANY && kind != has) {
			throw new Refused(GoE_DATA_TYPE_NOT_MATCH);
		}
		return store.computeIfAbsent(id, i -> new TreeMap<Long, Sample>());
	}

	/**
	 * For the equation area, under synchronized (this): a number point's values, and storing one.
	 */
	TreeMap<Long, Sample> values(int id) {
		return of(id, VALUE);
	}

	void putValue(int id, long t, int q, double v) {
		put(id, VALUE, () -> value(id, t, q, v, Math.round(v)));
	}

	private void put(int id, int kind, Supplier<Sample> make) {
		TreeMap<Long, Sample> m = of(id, kind);
		Sample x = make.get();
		m.put(x.t, x);
		unflushed.merge(id, 1, Integer::sum);
	}

	/**
	 * put for one value of a batch: 0, or the code that refused it.
	 */
	private int tryPut(int id, int kind, Supplier<Sample> make) {
		try {
			put(id, kind, make);
			return 0;
		} catch (Refused e) {
			return (int) e.error.getNum();
		}
	}

	/**
	 * Refused unless the point has a value stored at t.
	 */
	private void stored(int id, int kind, long t) {
		if (!of(id, kind).containsKey(t)) {
			throw new Refused(GoE_DATA_NOT_FOUND);
		}
	}

	/**
	 * A number point keeps the value when its type is real, else the state.
	 */
	private Sample value(int id, long t, int q, double v, long s) {
		Sample x = new Sample(t, q);
		int type = server.getPoints().type(id);
		if (type >= 9 && type <= 11) {
			x.v = v;
		} else {
			x.s = s;
		}
		return x;
	}

	private static Sample coor(long t, int q, float xv, float yv) {
		Sample x = new Sample(t, q);
		x.x = xv;
		x.y = yv;
		return x;
	}

	private static Sample bytes(long t, int q, ByteString b) {
		Sample x = new Sample(t, q);
		x.b = b.toByteArray();
		return x;
	}

	/**
	 * A datetime value as epoch milliseconds in the state, its whole seconds in the value.
	 */
	private static Sample datetime(long t, int q, long ms) {
		Sample x = new Sample(t, q);
		x.s = ms;
		x.v = Math.floorDiv(ms, 1000L);
		return x;
	}

	/**
	 * A number point's value as a double: its value when real, else its state.
	 */
	private double num(int id, Sample x) {
		int type = server.getPoints().type(id);
		return type >= 9 && type <= 11 ? x.v : x.s;
	}

	/**
	 * From begin to end; an open begin is the first stored value's time, an open end the last's.
	 */
	private static long[] span(TreeMap<Long, Sample> m, datagram_get_archived_values r) {
		NavigableMap<Long, Sample> all = range(m, r);
		long lo = r.getBeginDatetime() == 0 && r.getBeginMillisecond() == 0 ? (all.isEmpty() ? 0 : all.firstKey()) : t(r.getBeginDatetime(), r.getBeginMillisecond());
		long hi = r.getEndDatetime() == 0 && r.getEndMillisecond() == 0 ? (all.isEmpty() ? lo : all.lastKey()) : t(r.getEndDatetime(), r.getEndMillisecond());
		return new long[] { lo, Math.max(lo, hi) };
	}

	/**
	 * Values in time order summed up: {lowest's time, highest's time, highest, lowest, total (the
	 * area under the line through them, value times seconds), mean, time-weighted mean (total over
	 * the seconds they span)}; null when there are none.
	 */
	private double[] summary(int id, Collection<Sample> list) {
		if (list.isEmpty()) {
			return null;
		}
		double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY, sum = 0, total = 0;
		long maxT = 0, minT = 0;
		Sample first = list.iterator().next(), prev = null;
		for (Sample x : list) {
			double v = num(id, x);
			if (v > max) {
				max = v;
				maxT = x.t;
			}
			if (v < min) {
				min = v;
				minT = x.t;
			}
			sum += v;
			if (prev != null) {
				total += (num(id, prev) + v) / 2 * (x.t - prev.t) / 1000.0;
			}
			prev = x;
		}
		double seconds = (prev.t - first.t) / 1000.0;
		return new double[] { minT, maxT, max, min, total, sum / list.size(), seconds > 0 ? total / seconds : sum / list.size() };
	}

	private static final JexlEngine JEXL = new JexlBuilder().create();

	/**
	 * The values at whose times the filter holds; an empty filter keeps all. A filter is an
	 * expression (JEXL) over points' names ("table.tag"), each standing for that point's value at
	 * the time, such as "hist.a > 2 && hist.b < 5".
	 */
	private Collection<Sample> filter(String expr, Collection<Sample> values) {
		if (expr.isEmpty()) {
			return values;
		}
		try {
			JexlScript script = JEXL.createScript(expr);
			Map<String, Integer> ids = new HashMap<String, Integer>();
			for (List<String> name : script.getVariables()) {
				int id = server.getPoints().id(String.join(".", name));
				of(id, VALUE);
				ids.put(String.join(".", name), id);
			}
			List<Sample> out = new ArrayList<Sample>();
			for (Sample x : values) {
				MapContext context = new MapContext();
				ids.forEach((name, id) -> context.set(name, num(id, atOrNone(store.get(id), x.t))));
				Object holds = script.execute(context);
				if (!(holds instanceof Boolean)) {
					throw new Refused(GoE_INVALID_FILTER);
				}
				if ((Boolean) holds) {
					out.add(x);
				}
			}
			return out;
		} catch (JexlException | Refused e) {
			throw new Refused(GoE_INVALID_FILTER);
		}
	}

	/**
	 * The stored value by mode: NEXT at or after t, PREVIOUS at or before, EXACT at t, INTER at t.
	 */
	private static Sample find(TreeMap<Long, Sample> m, long t, int mode) {
		Map.Entry<Long, Sample> e;
		if (mode == HisMode.NEXT.getNum()) {
			e = m.ceilingEntry(t);
		} else if (mode == HisMode.PREVIOUS.getNum()) {
			e = m.floorEntry(t);
		} else if (mode == HisMode.EXACT.getNum()) {
			e = m.containsKey(t) ? m.floorEntry(t) : null;
		} else if (mode == HisMode.INTER.getNum()) {
			return at(m, t);
		} else {
			throw new Refused(GoE_INVALID_PARAMETER);
		}
		if (e == null) {
			throw new Refused(GoE_DATA_NOT_FOUND);
		}
		return e.getValue();
	}

	/**
	 * The value at t: the one stored there, else linear between its neighbours (states, bytes and
	 * quality are the earlier neighbour's).
	 */
	static Sample at(TreeMap<Long, Sample> m, long t) {
		Map.Entry<Long, Sample> a = m.floorEntry(t);
		Map.Entry<Long, Sample> b = m.ceilingEntry(t);
		if (a == null || b == null) {
			throw new Refused(GoE_DATA_NOT_FOUND);
		}
		Sample p = a.getValue();
		Sample n = b.getValue();
		if (p == n) {
			return p;
		}
		double f = (t - p.t) / (double) (n.t - p.t);
		Sample x = new Sample(t, p.q);
		x.v = p.v + f * (n.v - p.v);
		x.s = p.s;
		x.x = (float) (p.x + f * (n.x - p.x));
		x.y = (float) (p.y + f * (n.y - p.y));
		x.b = p.b;
		return x;
	}

	/**
	 * at(), or a value of quality NODATA where there is none.
	 */
	static Sample atOrNone(TreeMap<Long, Sample> m, long t) {
		try {
			return at(m, t);
		} catch (Refused e) {
			return new Sample(t, RtdbQuality.NODATA.getNum());
		}
	}

	// ---- times, ranges and replies ----

	static long t(int sec, int ms) {
		return sec * 1000L + ms;
	}

	static int sec(long t) {
		return (int) Math.floorDiv(t, 1000L);
	}

	static int milli(long t) {
		return (int) Math.floorMod(t, 1000L);
	}

	/**
	 * Every range request has id, begin and end as fields 1-5, so each is read as this one.
	 */
	static datagram_get_archived_values range(byte[] body) throws Exception {
		return datagram_get_archived_values.parseFrom(body);
	}

	/**
	 * The values from begin to end, both included; a bound of 0 s 0 ms is open.
	 */
	static NavigableMap<Long, Sample> range(TreeMap<Long, Sample> m, datagram_get_archived_values r) {
		long lo = r.getBeginDatetime() == 0 && r.getBeginMillisecond() == 0 ? Long.MIN_VALUE : t(r.getBeginDatetime(), r.getBeginMillisecond());
		long hi = r.getEndDatetime() == 0 && r.getEndMillisecond() == 0 ? Long.MAX_VALUE : t(r.getEndDatetime(), r.getEndMillisecond());
		return lo > hi ? new TreeMap<Long, Sample>() : m.subMap(lo, true, hi, true);
	}

	/**
	 * At most cnt values (all when cnt is 0), oldest first or newest first.
	 */
	static List<Sample> take(NavigableMap<Long, Sample> m, int cnt, boolean backward) {
		return take((backward ? m.descendingMap() : m).values(), cnt);
	}

	static List<Sample> take(Collection<Sample> values, int cnt) {
		List<Sample> out = new ArrayList<Sample>();
		for (Sample x : values) {
			if (cnt > 0 && out.size() >= cnt) {
				break;
			}
			out.add(x);
		}
		return out;
	}

	static byte[] cut(byte[] b, int len) {
		return len > 0 && b.length > len ? java.util.Arrays.copyOf(b, len) : b;
	}

	/**
	 * Every list of samples has the same fields as this reply, so each is written as this one.
	 */
	static byte[] samples(Collection<Sample> list) {
		datagram_get_archived_values_resp.Builder out = datagram_get_archived_values_resp.newBuilder();
		for (Sample x : list) {
			out.addDatetimes(sec(x.t)).addMilliseconds(milli(x.t)).addValues(x.v).addStates(x.s).addQualities(x.q);
		}
		return out.build().toByteArray();
	}

	/**
	 * Every list of coordinates has the same fields as this reply.
	 */
	static byte[] coors(Collection<Sample> list) {
		datagram_get_archived_coor_values_resp.Builder out = datagram_get_archived_coor_values_resp.newBuilder();
		for (Sample x : list) {
			out.addDatetimes(sec(x.t)).addMilliseconds(milli(x.t)).addXValues(x.x).addYValues(x.y).addQualities(x.q);
		}
		return out.build().toByteArray();
	}
}
