// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.enums.SearchMask;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.ByteString;
import com.lorrilio.api.impl.BaseProtocol;
import com.lorrilio.api.protocol.DatagramBase;
import org.apache.commons.beanutils.PropertyUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: 搜索、回收站、订阅. Searches the live or the recycled points of
 * BaseState by masks ('*' any run of characters, '?' one character, case ignored, empty matches
 * all), sorted by GoldenSearchSort and cut to the count asked; lists, reads, recovers and purges
 * recycled points; marks a session subscribed to tag changes (BaseState pushes them) or not.
 */
public class SearchHandler implements Handler {

	public static final GoldenMsgID[] IDS = { MSG_SEARCH, MSG_SEARCH_IN_BATCHES, MSG_SEARCH_EX, MSG_SEARCH_POINTS_COUNT,
			MSG_GET_RECYCLED_POINTS_COUNT, MSG_GET_RECYCLED_POINTS, MSG_SEARCH_RECYCLED, MSG_SEARCH_RECYCLED_IN_BATCHES,
			MSG_GET_RECYCLED_POINT_PROP, MSG_RECOVER_POINT, MSG_PURGE_POINT, MSG_CLEAR_RECYCLER, MSG_SUBSCRIBE_TAGS,
			MSG_CANCEL_SUBSCRIBE_TAGS };

	private final BaseState state;

	public SearchHandler(BaseState state) {
		this.state = state;
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		// 通知也在此锁下发出，取消订阅的回应之后不会再有通知
		synchronized (state) {
			return serve(session, id, packet, Packets.payload(packet));
		}
	}

	private List<GoldenField> serve(Session session, GoldenMsgID id, byte[] packet, byte[] body) throws Exception {
		Collection<BaseState.Point> live = state.points.values();
		switch (id) {
			case MSG_SEARCH: {
				DatagramBase.datagram_search req = DatagramBase.datagram_search.parseFrom(body);
				return ids(id, search(live, req, null), 0, req.getCount());
			}
			case MSG_SEARCH_IN_BATCHES: {
				DatagramBase.datagram_search_in_batches req = DatagramBase.datagram_search_in_batches.parseFrom(body);
				return ids(id, search(live, req.getSearch(), null), req.getStart(), req.getSearch().getCount());
			}
			case MSG_SEARCH_RECYCLED: {
				DatagramBase.datagram_search req = DatagramBase.datagram_search_recycled_points.parseFrom(body).getSearch();
				return ids(id, search(state.recycler, req, null), 0, req.getCount());
			}
			case MSG_SEARCH_RECYCLED_IN_BATCHES: {
				DatagramBase.datagram_search_recycled_in_batches req = DatagramBase.datagram_search_recycled_in_batches.parseFrom(body);
				return ids(id, search(state.recycler, req.getSearch(), null), req.getStart(), req.getSearch().getCount());
			}
			case MSG_SEARCH_EX:
			case MSG_SEARCH_POINTS_COUNT: {
				DatagramBase.datagram_search_ex req = id == MSG_SEARCH_EX ? DatagramBase.datagram_search_ex.parseFrom(body)
						: DatagramBase.datagram_search_point_count.parseFrom(body).getFilter();
				int n = req.getOtherMaskNum();
				if (n < 0 || n >= SearchMask.values().length || SearchMask.values()[n].name().matches(".*_(BEGIN|END)")) {
					return Packets.reply(id, GoldenError.GoE_INVALID_SEARCH_MASK);
				}
				List<BaseState.Point> found = search(live, req.getSearch(), req);
				return id == MSG_SEARCH_EX ? ids(id, found, 0, req.getSearch().getCount())
						: Packets.reply(id, GoldenError.GoE_OK, found.size());
			}
			case MSG_GET_RECYCLED_POINTS_COUNT:
				return Packets.reply(id, GoldenError.GoE_OK, state.recycler.size());
			case MSG_GET_RECYCLED_POINTS:
				return ids(id, state.recycler, 0, (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT));
			case MSG_GET_RECYCLED_POINT_PROP: {
				BaseState.Point p = recycled(DatagramBase.datagram_get_recycled_point_property.parseFrom(body).getId());
				if (p == null) {
					return Packets.reply(id, GoldenError.GoE_TAG_NOT_EXIST);
				}
				return BaseProtocol.getInstance().msgGetRecycledPointPropRespFields(false, 0, p.base, p.scan, p.calc);
			}
			case MSG_RECOVER_POINT: {
				DatagramBase.datagram_recover_point req = DatagramBase.datagram_recover_point.parseFrom(body);
				BaseState.Point p = recycled(req.getId());
				BaseState.Table t = state.tables.get(req.getTabid());
				if (p == null || t == null) {
					return Packets.reply(id, p == null ? GoldenError.GoE_TAG_NOT_EXIST : GoldenError.GoE_TABLE_NOT_EXIST);
				}
				if (state.point(t.name + "." + p.base.getTag()) != null) {
					return Packets.reply(id, GoldenError.GoE_TAG_EXIST);
				}
				state.recycler.remove(p);
				p.base.setTable(t.id);
				state.rename(p);
				state.points.put(p.id(), p);
				state.changed(RtdbTagChangeReason.RTDB_TAG_RECOVERD, p.id());
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_PURGE_POINT: {
				BaseState.Point p = recycled(DatagramBase.datagram_purge_point.parseFrom(body).getId());
				if (p == null) {
					return Packets.reply(id, GoldenError.GoE_TAG_NOT_EXIST);
				}
				state.recycler.remove(p);
				state.changed(RtdbTagChangeReason.RTDB_TAG_PURGED, p.id());
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_CLEAR_RECYCLER: {
				int[] ids = new int[state.recycler.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = state.recycler.get(i).id();
				}
				state.recycler.clear();
				state.changed(RtdbTagChangeReason.RTDB_TAG_PURGED, ids);
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_SUBSCRIBE_TAGS:
			case MSG_CANCEL_SUBSCRIBE_TAGS:
				// 取消订阅的回应结束客户端的通知线程
				session.setSubscribed(id == MSG_SUBSCRIBE_TAGS);
				return Packets.reply(id, GoldenError.GoE_OK);
			default:
				return Packets.reply(id, GoldenError.GoE_UNSUPPORTED_METHOD);
		}
	}

	private BaseState.Point recycled(int id) {
		for (BaseState.Point p : state.recycler) {
			if (p.id() == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The ids of points start.. (at most max of them); every search reply body is a list of ids.
	 */
	private static List<GoldenField> ids(GoldenMsgID id, Collection<BaseState.Point> points, int start, int max) {
		DatagramBase.datagram_search_resp.Builder resp = DatagramBase.datagram_search_resp.newBuilder();
		for (BaseState.Point p : points) {
			if (start-- <= 0 && resp.getIdsCount() < max) {
				resp.addIds(p.id());
			}
		}
		return Packets.reply(id, GoldenError.GoE_OK, resp.getIdsCount(), resp.build().toByteArray());
	}

	/**
	 * The points that match every mask, sorted by the request's mode. The extended filter adds
	 * a mask of the type name (without RTDB_), class bits (1 << classof; 0: all), time-unit bits
	 * (1 seconds, 2 milliseconds; 0: all) and a mask of the property SearchMask names.
	 */
	private List<BaseState.Point> search(Collection<BaseState.Point> points, DatagramBase.datagram_search req,
			DatagramBase.datagram_search_ex ex) throws Exception {
		List<BaseState.Point> found = new ArrayList<BaseState.Point>();
		for (BaseState.Point p : points) {
			String dotTag = p.base.getTable_dot_tag();
			boolean match = like(p.base.getTag(), req.getTagmask()) && like(dotTag.substring(0, dotTag.indexOf('.')), req.getTablemask())
					&& like(p.base.getDesc(), req.getDesc()) && like(p.base.getUnit(), req.getUnit())
					&& like(p.scan == null ? null : p.scan.getSource(), req.getSource())
					&& like(p.scan == null ? null : p.scan.getInstrument(), req.getInstrument());
			if (match && ex != null) {
				int unit = p.base.getMicrosecond() ? 2 : 1;
				match = like(p.base.getType().name().substring("RTDB_".length()), ex.getTimemask())
						&& (ex.getClassofMask() == 0 || (ex.getClassofMask() & (1 << p.base.getClassof().getNum())) != 0)
						&& (ex.getTimeUnitMask() == 0 || (ex.getTimeUnitMask() & unit) != 0)
						&& (ex.getOtherMaskNum() == 0 || like(value(p, SearchMask.values()[ex.getOtherMaskNum()]), ex.getValuemask()));
			}
			if (match) {
				found.add(p);
			}
		}
		Comparator<BaseState.Point> byId = Comparator.comparingInt(BaseState.Point::id);
		Comparator<BaseState.Point> byTag = Comparator.comparing((BaseState.Point p) -> p.base.getTag(), String.CASE_INSENSITIVE_ORDER);
		GoldenSearchSort mode = GoldenSearchSort.parse(req.getMode());
		found.sort(mode == GoldenSearchSort.GOLDEN_SORT_BY_TABLE ? Comparator.comparingInt((BaseState.Point p) -> p.base.getTable())
				.thenComparing(byTag) : mode == GoldenSearchSort.GOLDEN_SORT_BY_TAG ? byTag.thenComparing(byId) : byId);
		return found;
	}

	private static boolean like(String value, ByteString mask) throws Exception {
		String m = mask.toString("GBK");
		if (m.isEmpty()) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (String part : m.split("(?=[*?])|(?<=[*?])")) {
			regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value == null ? "" : value).matches();
	}

	/**
	 * The point's property a SearchMask names, as text (true/false as 1/0); null when the point
	 * has no such property. LOCATIONn, USERINTn and USERREALn are elements of the arrays.
	 */
	private static String value(BaseState.Point p, SearchMask mask) {
		String name = mask.name().substring("SEARCH_".length()).toLowerCase().replaceFirst("^(comp|exc)(max|min)$", "$1time$2");
		int index = -1;
		if (Character.isDigit(name.charAt(name.length() - 1))) {
			index = name.charAt(name.length() - 1) - '1';
			name = name.substring(0, name.length() - 1);
		}
		for (Object bean : new Object[] { p.base, p.scan, p.calc }) {
			try {
				Object v = bean == null ? null : PropertyUtils.getProperty(bean, name);
				v = index >= 0 && v != null ? Array.get(v, index) : v;
				if (v != null) {
					return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
				}
			} catch (Exception e) {
				// 此部分没有该属性
			}
		}
		return null;
	}
}
