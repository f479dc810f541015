package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.ByteString;
import com.lorrilio.api.protocol.DatagramHistorian.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
			MSG_FLUSH_ARCHIVED_VALUES };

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
			case MSG_GET_TIMED_COOR_VALUES: {
				datagram_get_timed_values r = datagram_get_timed_values.parseFrom(body);
				TreeMap<Long, Sample> m = of(r.getId(), COOR);
				List<Sample> list = new ArrayList<Sample>();
				for (int i = 0; i < r.getDatetimesCount(); i++) {
					list.add(atOrNone(m, t(r.getDatetimes(i), r.getMilliseconds(i))));
				}
				return Packets.reply(id, GoE_OK, list.size(), coors(list));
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
		List<Sample> out = new ArrayList<Sample>();
		for (Sample x : (backward ? m.descendingMap() : m).values()) {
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
