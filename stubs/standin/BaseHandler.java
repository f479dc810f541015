// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.fenmevex.api.enums.GoldenTagSortFlag;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.google.protobuf.ByteString;
import com.lorrilio.api.impl.BaseProtocol;
import com.lorrilio.api.protocol.DatagramBase;
import org.apache.commons.beanutils.PropertyUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: 表和点. Tables and points kept in BaseState: append, count,
 * list, size and properties of tables, their renaming and removal; inserting, reading, updating,
 * removing (to the recycler), finding and sorting points.
 */
public class BaseHandler implements Handler {

	public static final GoldenMsgID[] IDS = { MSG_APPEND_TABLE, MSG_TABLES_COUNT, MSG_GET_TABLES,
			MSG_GET_TABLE_SIZE_BY_ID, MSG_GET_TABLE_SIZE_BY_NAME, MSG_GET_TABLE_PROPERTY_BY_ID,
			MSG_GET_TABLE_PROPERTY_BY_NAME, MSG_UPDATE_TABLE_NAME, MSG_UPDATE_TABLE_DESC_BY_ID,
			MSG_UPDATE_TABLE_DESC_BY_NAME, MSG_REMOVE_TABLE_BY_ID, MSG_REMOVE_TABLE_BY_NAME, MSG_INSERT_POINT,
			MSG_INSERT_BASE_POINT, MSG_GET_POINTS_PROP, MSG_UPDATE_POINT_PROP, MSG_REMOVE_POINT_BY_ID,
			MSG_REMOVE_POINT_BY_NAME, MSG_FIND_POINTS, MSG_SORT_POINTS };

	private final BaseState state;

	public BaseHandler(BaseState state) {
		this.state = state;
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		synchronized (state) {
			return serve(session, id, packet, Packets.payload(packet));
		}
	}

	private static String gbk(ByteString s) throws Exception {
		return s.toString("GBK");
	}

	private List<GoldenField> serve(Session session, GoldenMsgID id, byte[] packet, byte[] body) throws Exception {
		int count = (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT);
		switch (id) {
			case MSG_APPEND_TABLE: {
				DatagramBase.datagram_append_table req = DatagramBase.datagram_append_table.parseFrom(body);
				String name = gbk(req.getName());
				if (name.isEmpty() || name.contains(".")) {
					return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
				}
				if (state.table(name) != null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_EXIST);
				}
				BaseState.Table t = state.addTable(name, gbk(req.getDesc()), req.getType());
				return Packets.ok(id, 1, DatagramBase.datagram_append_table_resp.newBuilder().setTabid(t.id).build());
			}
			case MSG_TABLES_COUNT:
				return Packets.reply(id, GoldenError.GoE_OK, state.tables.size());
			case MSG_GET_TABLES: {
				DatagramBase.datagram_get_tables_resp.Builder resp = DatagramBase.datagram_get_tables_resp.newBuilder();
				for (BaseState.Table t : state.tables.values()) {
					if (resp.getTabidsCount() < count) {
						resp.addTabids(t.id);
					}
				}
				return Packets.ok(id, resp.getTabidsCount(), resp.build());
			}
			case MSG_GET_TABLE_SIZE_BY_ID: {
				BaseState.Table t = state.tables.get(DatagramBase.datagram_get_table_size_by_id.parseFrom(body).getTabid());
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				return Packets.ok(id, 1, DatagramBase.datagram_get_table_size_by_id_resp.newBuilder()
						.setTabsize(state.pointsOf(t.id).size()).build());
			}
			case MSG_GET_TABLE_SIZE_BY_NAME: {
				BaseState.Table t = state.table(gbk(DatagramBase.datagram_get_table_size_by_name.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				return Packets.reply(id, GoldenError.GoE_OK, state.pointsOf(t.id).size());
			}
			case MSG_GET_TABLE_PROPERTY_BY_ID: {
				BaseState.Table t = state.tables.get(DatagramBase.datagram_get_table_property_by_id.parseFrom(body).getTabid());
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				// 客户端以 UTF-8 读取此回应的表名和描述
				return Packets.ok(id, 1, DatagramBase.datagram_get_table_property_by_id_resp.newBuilder()
						.setName(ByteString.copyFromUtf8(t.name)).setDesc(ByteString.copyFromUtf8(t.desc))
						.setType(t.type).build());
			}
			case MSG_GET_TABLE_PROPERTY_BY_NAME: {
				BaseState.Table t = state.table(gbk(DatagramBase.datagram_get_table_property_by_name.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				return Packets.ok(id, 1, DatagramBase.datagram_get_table_property_by_name_resp.newBuilder()
						.setDesc(ByteString.copyFrom(t.desc, "GBK")).setTabid(t.id).setType(t.type).build());
			}
			case MSG_UPDATE_TABLE_NAME: {
				DatagramBase.datagram_update_table_name req = DatagramBase.datagram_update_table_name.parseFrom(body);
				BaseState.Table t = state.tables.get(req.getTabid());
				String name = gbk(req.getName());
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				if (name.isEmpty() || name.contains(".")) {
					return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
				}
				if (state.table(name) != null && state.table(name) != t) {
					return Packets.fail(id, GoldenError.GoE_TABLE_EXIST);
				}
				t.name = name;
				return tableChanged(id, t, RtdbTagChangeReason.RTDB_TAB_UPDATED);
			}
			case MSG_UPDATE_TABLE_DESC_BY_ID:
			case MSG_UPDATE_TABLE_DESC_BY_NAME: {
				BaseState.Table t;
				String desc;
				if (id == MSG_UPDATE_TABLE_DESC_BY_ID) {
					DatagramBase.datagram_update_table_desc_by_id req = DatagramBase.datagram_update_table_desc_by_id.parseFrom(body);
					t = state.tables.get(req.getTabid());
					desc = gbk(req.getDesc());
				} else {
					DatagramBase.datagram_update_table_desc_by_name req = DatagramBase.datagram_update_table_desc_by_name.parseFrom(body);
					t = state.table(gbk(req.getName()));
					desc = gbk(req.getDesc());
				}
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				t.desc = desc;
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_REMOVE_TABLE_BY_ID:
			case MSG_REMOVE_TABLE_BY_NAME: {
				BaseState.Table t = id == MSG_REMOVE_TABLE_BY_ID
						? state.tables.get(DatagramBase.datagram_remove_table_by_id.parseFrom(body).getTabid())
						: state.table(gbk(DatagramBase.datagram_remove_table_by_name.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
				}
				for (BaseState.Point p : state.pointsOf(t.id)) {
					state.remove(p);
				}
				state.tables.remove(t.id);
				state.changed(RtdbTagChangeReason.GOLDEN_TAB_REMOVED);
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_INSERT_POINT:
			case MSG_INSERT_BASE_POINT: {
				BaseState.Point p = new BaseState.Point();
				if (id == MSG_INSERT_POINT) {
					DatagramBase.datagram_insert_point req = DatagramBase.datagram_insert_point.parseFrom(body);
					parts(p, req.getBase(), req.getScan(), req.getCalc());
				} else {
					DatagramBase.datagram_insert_base_point req = DatagramBase.datagram_insert_base_point.parseFrom(body);
					p.base = new RtdbBasePoint();
					p.base.setTag(gbk(req.getTag()));
					p.base.setType(RtdbType.parse(req.getType()));
					p.base.setTable(req.getTable());
					p.base.setMicrosecond(req.getUseMs() != 0);
					p.base.setClassof(RTDBClass.RTDB_BASE);
				}
				GoldenError error = check(p, null);
				if (error != GoldenError.GoE_OK) {
					return Packets.fail(id, error);
				}
				int now = (int) (System.currentTimeMillis() / 1000);
				p.base.setCreatedate(now);
				p.base.setCreator(session.getUser());
				p.base.setChangedate(now);
				p.base.setChanger(session.getUser());
				state.insert(p);
				return id == MSG_INSERT_POINT
						? Packets.ok(id, 1, DatagramBase.datagram_insert_point_resp.newBuilder().setId(p.id()).build())
						: Packets.ok(id, 1, DatagramBase.datagram_insert_base_point_resp.newBuilder().setId(p.id()).build());
			}
			case MSG_UPDATE_POINT_PROP: {
				DatagramBase.datagram_update_point_property req = DatagramBase.datagram_update_point_property.parseFrom(body);
				BaseState.Point p = new BaseState.Point();
				parts(p, req.getBase(), req.getScan(), req.getCalc());
				BaseState.Point old = state.points.get(p.id());
				if (old == null) {
					return Packets.fail(id, GoldenError.GoE_TAG_NOT_EXIST);
				}
				if (p.scan == null && p.base.getClassof() == RTDBClass.RTDB_SCAN) {
					p.scan = old.scan;
				}
				if (p.calc == null && p.base.getClassof() == RTDBClass.RTDB_CALC) {
					p.calc = old.calc;
				}
				GoldenError error = check(p, old);
				if (error != GoldenError.GoE_OK) {
					return Packets.fail(id, error);
				}
				p.base.setCreatedate(old.base.getCreatedate());
				p.base.setCreator(old.base.getCreator());
				p.base.setChangedate((int) (System.currentTimeMillis() / 1000));
				p.base.setChanger(session.getUser());
				old.base = p.base;
				old.scan = p.scan;
				old.calc = p.calc;
				state.rename(old);
				state.changed(RtdbTagChangeReason.RTDB_TAG_UPDATED, old.id());
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_GET_POINTS_PROP: {
				List<GoldenField> fields = Packets.decode(packet, BaseProtocol.getInstance().msgGetPointsPropField(0, new int[0]));
				int flag = (int) fields.get(11).getIvalue();
				List<Integer> ids = DatagramBase.datagram_get_points_property.parseFrom((byte[]) fields.get(12).getData()).getIdsList();
				DatagramBase.datagram_get_points_property_resp.Builder resp = DatagramBase.datagram_get_points_property_resp.newBuilder();
				int found = 0;
				for (int i = 0; i < ids.size() && i < count; i++) {
					BaseState.Point p = state.points.get(ids.get(i));
					found += p == null ? 0 : 1;
					resp.addErrors((int) (p == null ? GoldenError.GoE_TAG_NOT_EXIST : GoldenError.GoE_OK).getNum());
					resp.addBase(ByteString.copyFrom((p == null ? new RtdbBasePoint() : p.base).toBytes()));
					if ((flag & RTDBClass.RTDB_SCAN.getNum()) != 0) {
						resp.addScan(ByteString.copyFrom((p == null || p.scan == null ? new RtdbScanPoint() : p.scan).toBytes()));
					}
					if ((flag & RTDBClass.RTDB_CALC.getNum()) != 0) {
						resp.addCalc(ByteString.copyFrom((p == null || p.calc == null ? new RtdbCalcPoint() : p.calc).toBytes()));
					}
				}
				return Packets.reply(id, found == resp.getErrorsCount() ? GoldenError.GoE_OK : GoldenError.GoE_FALSE, found,
						resp.build().toByteArray());
			}
			case MSG_REMOVE_POINT_BY_ID:
			case MSG_REMOVE_POINT_BY_NAME: {
				BaseState.Point p = id == MSG_REMOVE_POINT_BY_ID
						? state.points.get(DatagramBase.datagram_remove_point_by_id.parseFrom(body).getId())
						: state.point(gbk(DatagramBase.datagram_remove_point_by_name.parseFrom(body).getTableDotTag()));
				if (p == null) {
					return Packets.fail(id, GoldenError.GoE_TAG_NOT_EXIST);
				}
				state.remove(p);
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_FIND_POINTS: {
				DatagramBase.datagram_find_points_resp.Builder resp = DatagramBase.datagram_find_points_resp.newBuilder();
				for (ByteString name : DatagramBase.datagram_find_points.parseFrom(body).getTableDotTagsList()) {
					BaseState.Point p = state.point(gbk(name));
					if (p != null) {
						resp.addIds(p.id()).addTypes(p.base.getType().getNum()).addClassof(p.base.getClassof().getNum())
								.addMs(p.base.getMicrosecond() ? 1 : 0);
					}
				}
				return Packets.ok(id, resp.getIdsCount(), resp.build());
			}
			case MSG_SORT_POINTS:
				return sort(id, DatagramBase.datagram_sort_points.parseFrom(body));
			default:
				return Packets.fail(id, GoldenError.GoE_UNSUPPORTED_METHOD);
		}
	}

	/**
	 * Reads the parts of a point from its records; scan and calc only for a point of that class.
	 */
	private static void parts(BaseState.Point p, ByteString base, ByteString scan, ByteString calc) throws Exception {
		p.base = RtdbBasePoint.bytesToBasePoint(base.toByteArray());
		if (p.base.getClassof() == RTDBClass.RTDB_SCAN && !scan.isEmpty()) {
			p.scan = RtdbScanPoint.bytesToScanPoint(scan.toByteArray());
		}
		if (p.base.getClassof() == RTDBClass.RTDB_CALC && !calc.isEmpty()) {
			p.calc = RtdbCalcPoint.bytesToCalcPoint(calc.toByteArray());
		}
	}

	/**
	 * A new or changed point must name an existing table, a type, a class whose part it carries,
	 * and a tag no other point of that table has.
	 */
	private GoldenError check(BaseState.Point p, BaseState.Point self) {
		String tag = p.base.getTag();
		if (!state.tables.containsKey(p.base.getTable())) {
			return GoldenError.GoE_TABLE_NOT_EXIST;
		}
		if (tag == null || tag.isEmpty() || tag.contains(".") || p.base.getType() == null || p.base.getClassof() == null
				|| (p.base.getClassof() == RTDBClass.RTDB_SCAN && p.scan == null)
				|| (p.base.getClassof() == RTDBClass.RTDB_CALC && p.calc == null)) {
			return GoldenError.GoE_INVALID_PARAMETER;
		}
		BaseState.Point other = state.point(state.tables.get(p.base.getTable()).name + "." + tag);
		return other != null && other != self ? GoldenError.GoE_TAG_EXIST : GoldenError.GoE_OK;
	}

	private List<GoldenField> tableChanged(GoldenMsgID id, BaseState.Table t, RtdbTagChangeReason reason) {
		List<BaseState.Point> in = state.pointsOf(t.id);
		int[] ids = new int[in.size()];
		for (int i = 0; i < ids.length; i++) {
			state.rename(in.get(i));
			ids[i] = in.get(i).id();
		}
		state.changed(reason, ids);
		return Packets.reply(id, GoldenError.GoE_OK);
	}

	/**
	 * Sorts the given points by one property (GoldenTagFieldIndex), of the live points or, with
	 * GOLDEN_SORT_FLAG_RECYCLED, of the recycled ones.
	 */
	private List<GoldenField> sort(GoldenMsgID id, DatagramBase.datagram_sort_points req) throws Exception {
		GoldenTagFieldIndex index = null;
		for (GoldenTagFieldIndex f : GoldenTagFieldIndex.values()) {
			if (f.getNum() == req.getIndex() && !f.name().endsWith("FIRST") && !f.name().endsWith("LAST")) {
				index = f;
			}
		}
		boolean recycled = (req.getFlag() & GoldenTagSortFlag.GOLDEN_SORT_FLAG_RECYCLED.getNum()) != 0;
		boolean caseSensitive = (req.getFlag() & GoldenTagSortFlag.GOLDEN_SORT_FLAG_CASE_SENSITIVE.getNum()) != 0;
		List<BaseState.Point> list = new ArrayList<BaseState.Point>();
		for (int pid : req.getIdsList()) {
			BaseState.Point p = recycled ? recycledPoint(pid) : state.points.get(pid);
			if (p == null) {
				return Packets.fail(id, GoldenError.GoE_TAG_NOT_EXIST);
			}
			list.add(p);
		}
		final List<Comparable<Object>> keys = new ArrayList<Comparable<Object>>();
		for (BaseState.Point p : list) {
			Object key = index == null ? null : key(p, index);
			if (index == null || key == NO_KEY) {
				return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
			}
			keys.add(key(key, caseSensitive));
		}
		Integer[] order = new Integer[list.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Comparator<Integer> byKey = Comparator.comparing(keys::get, Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
		java.util.Arrays.sort(order, (req.getFlag() & GoldenTagSortFlag.GOLDEN_SORT_FLAG_DESCEND.getNum()) != 0 ? byKey.reversed() : byKey);
		DatagramBase.datagram_sort_points_resp.Builder resp = DatagramBase.datagram_sort_points_resp.newBuilder();
		for (int i : order) {
			resp.addIds(list.get(i).id());
		}
		return Packets.ok(id, order.length, resp.build());
	}

	private BaseState.Point recycledPoint(int id) {
		for (BaseState.Point p : state.recycler) {
			if (p.id() == id) {
				return p;
			}
		}
		return null;
	}

	private static final Object NO_KEY = new Object();

	/**
	 * The point's value of a field: the model property of the same name in its base, scan or calc
	 * part (LOCATIONn, USERINTn and USERREALn are elements of the arrays).
	 */
	private static Object key(BaseState.Point p, GoldenTagFieldIndex index) {
		String name = index.name().substring("GOLDEN_TAG_INDEX_".length()).toLowerCase();
		name = name.equals("ms") ? "microsecond" : name.equals("fullname") ? "table_dot_tag" : name;
		if (index.getNum() >= 0x3000) {
			return NO_KEY;
		}
		Object bean = index.getNum() >= 0x2000 ? p.calc : index.getNum() >= 0x1000 ? p.scan : p.base;
		if (bean == null) {
			return null;
		}
		try {
			char last = name.charAt(name.length() - 1);
			if (Character.isDigit(last)) {
				return Array.get(PropertyUtils.getProperty(bean, name.substring(0, name.length() - 1)), last - '1');
			}
			return PropertyUtils.getProperty(bean, name);
		} catch (Exception e) {
			return NO_KEY;
		}
	}

	@SuppressWarnings("unchecked")
	private static Comparable<Object> key(Object key, boolean caseSensitive) {
		if (key instanceof String && !caseSensitive) {
			key = ((String) key).toLowerCase();
		}
		return (Comparable<Object>) key;
	}
}
