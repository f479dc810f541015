// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.google.protobuf.ByteString;
import com.lorrilio.api.impl.BaseProtocol;
import com.lorrilio.api.protocol.DatagramBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: 命名类型、内存. Named types (name, desc, fields with their
 * descs) with ids from 1 up, a recycler for removed ones, points of a named type (kept in
 * BaseState's points as RTDB_NamedTypeT points, their type remembered here), and the load-memory
 * flag with the memory the points need for a set of TagLoadMemoryFlags.
 */
public class NamedTypeHandler implements Handler {

	public static final GoldenMsgID[] IDS = { MSG_CREATE_NAMED_TYPE, MSG_GET_NAMED_TYPES_COUNT, MSG_GET_ALL_NAMED_TYPES,
			MSG_GET_NAMED_TYPE, MSG_MODIFY_NAMED_TYPE, MSG_REMOVE_NAMED_TYPE, MSG_GET_NAMED_TYPE_NAMES_PROP,
			MSG_GET_RECYCLED_NAMED_TYPE_NAMES_PROP, MSG_GET_NAMED_TYPES_POINTS_COUNT, MSG_GET_BASE_TYPE_POINTS_COUNT,
			MSG_INSERT_NAMED_TYPE_POINT, MSG_QUERY_LOAD_MEMORY, MSG_SET_LOAD_MEMORY, MSG_QUERY_NEED_MEMORY_SIZE };

	/** Bytes a loaded point takes with no property loaded (id, type, table, class). */
	static final int POINT_SIZE = 16;

	static class Type {
		int id;
		String name;
		String desc;
		List<NamedDataTypeField> fields = new ArrayList<NamedDataTypeField>();
		List<String> fieldDescs = new ArrayList<String>();

		int length() {
			int n = 0;
			for (NamedDataTypeField f : fields) {
				n += f.getLength();
			}
			return n;
		}
	}

	private final BaseState state;
	private final Map<Integer, Type> types = new LinkedHashMap<Integer, Type>();
	private final List<Type> recycled = new ArrayList<Type>();
	private final Map<Integer, Type> pointTypes = new HashMap<Integer, Type>();
	private int nextId = 1;
	private int loadFlag = TagLoadMemoryFlag.LOAD_EMPTY_POINT.getNum();

	public NamedTypeHandler(BaseState state) {
		this.state = state;
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		synchronized (state) {
			return serve(session, id, packet, Packets.payload(packet));
		}
	}

	private static String gbk(ByteString s) throws Exception {
		return s.toString("GBK").trim();
	}

	/** As the client's checkName: a letter, then one or more letters, digits or underscores. */
	private static boolean validName(String name) {
		return name.matches("^[a-zA-Z]\\w+$") && name.length() <= 20;
	}

	private Type type(String name) {
		for (Type t : types.values()) {
			if (t.name.equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	private List<GoldenField> serve(Session session, GoldenMsgID id, byte[] packet, byte[] body) throws Exception {
		int count = (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT);
		switch (id) {
			case MSG_CREATE_NAMED_TYPE: {
				DatagramBase.datagram_create_named_type req = DatagramBase.datagram_create_named_type.parseFrom(body);
				Type t = new Type();
				t.name = gbk(req.getName());
				t.desc = gbk(req.getDesc());
				if (!validName(t.name) || req.getFieldsCount() == 0) {
					return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
				}
				for (ByteString b : req.getFieldsList()) {
					NamedDataTypeField f = NamedDataTypeField.bytesToNamedDataTypeField(b.toByteArray());
					f.setFieldName(f.getFieldName().trim());
					if (!validName(f.getFieldName()) || f.getLength() <= 0 || indexOf(t, f.getFieldName()) >= 0) {
						return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
					}
					t.fields.add(f);
					t.fieldDescs.add("");
				}
				if (type(t.name) != null) {
					return Packets.fail(id, GoldenError.GoE_TYPE_EXIST);
				}
				t.id = nextId++;
				types.put(t.id, t);
				return Packets.reply(id, GoldenError.GoE_OK, t.fields.size());
			}
			case MSG_GET_NAMED_TYPES_COUNT:
				return Packets.reply(id, GoldenError.GoE_OK, types.size());
			case MSG_GET_ALL_NAMED_TYPES: {
				DatagramBase.datagram_get_all_named_types_resp.Builder resp = DatagramBase.datagram_get_all_named_types_resp.newBuilder();
				for (Type t : types.values()) {
					if (resp.getNamesCount() < count) {
						resp.addNames(ByteString.copyFrom(t.name, "GBK")).addFieldcounts(t.fields.size());
					}
				}
				return Packets.ok(id, resp.getNamesCount(), resp.build());
			}
			case MSG_GET_NAMED_TYPE: {
				Type t = type(gbk(DatagramBase.datagram_get_named_type.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TYPE_NOT_EXIST);
				}
				DatagramBase.datagram_get_named_type_resp.Builder resp = DatagramBase.datagram_get_named_type_resp.newBuilder()
						.setDesc(ByteString.copyFrom(t.desc, "GBK"));
				for (NamedDataTypeField f : t.fields) {
					resp.addFields(ByteString.copyFrom(f.toBytes()));
				}
				return Packets.ok(id, t.fields.size(), resp.build());
			}
			case MSG_MODIFY_NAMED_TYPE:
				return modify(id, Packets.decode(packet, BaseProtocol.getInstance().msgModifyNamedTypeFields("", "", "", "", "", 0)));
			case MSG_REMOVE_NAMED_TYPE: {
				Type t = type(gbk(DatagramBase.datagram_remove_named_type.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TYPE_NOT_EXIST);
				}
				types.remove(t.id);
				recycled.add(t);
				return Packets.reply(id, GoldenError.GoE_OK);
			}
			case MSG_GET_NAMED_TYPE_NAMES_PROP:
			case MSG_GET_RECYCLED_NAMED_TYPE_NAMES_PROP: {
				boolean live = id == MSG_GET_NAMED_TYPE_NAMES_PROP;
				List<Integer> ids = live ? DatagramBase.datagram_get_named_type_names_property.parseFrom(body).getIdsList()
						: DatagramBase.datagram_get_recycled_named_type_names_property.parseFrom(body).getIdsList();
				DatagramBase.datagram_get_named_type_names_property_resp.Builder resp = DatagramBase.datagram_get_named_type_names_property_resp.newBuilder();
				DatagramBase.datagram_get_recycled_named_type_names_property_resp.Builder recycledResp = DatagramBase.datagram_get_recycled_named_type_names_property_resp.newBuilder();
				int found = 0;
				for (int tid : ids) {
					Type t = live ? types.get(tid) : recycled(tid);
					found += t == null ? 0 : 1;
					int error = (int) (t == null ? GoldenError.GoE_TYPE_NOT_EXIST : GoldenError.GoE_OK).getNum();
					ByteString name = ByteString.copyFrom(t == null ? "" : t.name, "GBK");
					int fieldCount = t == null ? 0 : t.fields.size();
					resp.addErrors(error).addFieldcounts(fieldCount).addLens(t == null ? 0 : t.length()).addNames(name);
					recycledResp.addErrors(error).addFieldcounts(fieldCount).addNames(name);
				}
				// Unknown ids are told by their own error; the reply's code stays GoE_OK.
				return Packets.ok(id, found, live ? resp.build() : recycledResp.build());
			}
			case MSG_GET_NAMED_TYPES_POINTS_COUNT: {
				Type t = type(gbk(DatagramBase.datagram_get_named_type_points_count.parseFrom(body).getName()));
				if (t == null) {
					return Packets.fail(id, GoldenError.GoE_TYPE_NOT_EXIST);
				}
				int n = 0;
				for (int pid : state.points.keySet()) {
					n += pointTypes.get(pid) == t ? 1 : 0;
				}
				return Packets.reply(id, GoldenError.GoE_OK, n);
			}
			case MSG_GET_BASE_TYPE_POINTS_COUNT: {
				int type = DatagramBase.datagram_get_base_type_points_count.parseFrom(body).getType();
				int n = 0;
				for (BaseState.Point p : state.points.values()) {
					n += p.base.getType() != null && p.base.getType().getNum() == type ? 1 : 0;
				}
				return Packets.reply(id, GoldenError.GoE_OK, n);
			}
			case MSG_INSERT_NAMED_TYPE_POINT:
				return insert(session, id, DatagramBase.datagram_insert_named_type_point.parseFrom(body));
			case MSG_QUERY_LOAD_MEMORY:
				return Packets.ok(id, 1, DatagramBase.datagram_query_load_memory_resp.newBuilder().setFlag(loadFlag).build());
			case MSG_SET_LOAD_MEMORY:
				loadFlag = DatagramBase.datagram_set_load_memory.parseFrom(body).getFlag();
				return Packets.ok(id, 1, DatagramBase.datagram_set_load_memory_resp.newBuilder().setFlag(loadFlag).build());
			case MSG_QUERY_NEED_MEMORY_SIZE:
				return Packets.ok(id, 1, DatagramBase.datagram_query_need_memory_size_resp.newBuilder()
						.setSize(needMemory(DatagramBase.datagram_query_need_memory_size.parseFrom(body).getFlag())).build());
			default:
				return Packets.fail(id, GoldenError.GoE_UNSUPPORTED_METHOD);
		}
	}

	private Type recycled(int id) {
		for (Type t : recycled) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	private static int indexOf(Type t, String fieldName) {
		for (int i = 0; i < t.fields.size(); i++) {
			if (t.fields.get(i).getFieldName().equalsIgnoreCase(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The type named at index 17; int1 (index 8) flags what changes: name (18), desc (19), field names (20, 21
	 * chars each) and field descs (21, 100 chars each), int2 (index 9) the number of fields.
	 */
	private List<GoldenField> modify(GoldenMsgID id, List<GoldenField> fields) throws Exception {
		int flag = (int) fields.get(8).getIvalue();
		int count = (int) fields.get(9).getIvalue();
		String[] items = new String[5];
		for (int i = 0; i < items.length; i++) {
			byte[] b = (byte[]) fields.get(17 + i).getData();
			items[i] = b == null ? "" : new String(b, "GBK");
		}
		Type t = type(items[0].trim());
		if (t == null) {
			return Packets.fail(id, GoldenError.GoE_TYPE_NOT_EXIST);
		}
		String name = items[1].trim();
		if ((flag & 1) != 0 && (!validName(name) || (type(name) != null && type(name) != t))) {
			return Packets.fail(id, validName(name) ? GoldenError.GoE_TYPE_EXIST : GoldenError.GoE_INVALID_PARAMETER);
		}
		if ((flag & 0x0C) != 0 && count != t.fields.size()) {
			return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
		}
		String[] fieldNames = slots(items[3], count, 21);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < count && (flag & 4) != 0; i++) {
			if (!validName(fieldNames[i]) || seen.contains(fieldNames[i].toLowerCase())) {
				return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
			}
			seen.add(fieldNames[i].toLowerCase());
		}
		String[] fieldDescs = slots(items[4], count, 100);
		for (int i = 0; i < count; i++) {
			if ((flag & 4) != 0) {
				t.fields.get(i).setFieldName(fieldNames[i]);
			}
			if ((flag & 8) != 0) {
				t.fieldDescs.set(i, fieldDescs[i]);
			}
		}
		t.name = (flag & 1) != 0 ? name : t.name;
		t.desc = (flag & 2) != 0 ? items[2].trim() : t.desc;
		return Packets.reply(id, GoldenError.GoE_OK);
	}

	/**
	 * Cuts text into count slots of width chars, each ending at its first '\0'.
	 */
	private static String[] slots(String text, int count, int width) {
		String[] out = new String[count];
		for (int i = 0; i < count; i++) {
			String s = text.substring(Math.min(i * width, text.length()), Math.min((i + 1) * width, text.length()));
			out[i] = (s.indexOf('\0') < 0 ? s : s.substring(0, s.indexOf('\0'))).trim();
		}
		return out;
	}

	/**
	 * A point of a named type: an RTDB_NamedTypeT point of base or scan class in an existing
	 * table, with a tag that table does not have yet.
	 */
	private List<GoldenField> insert(Session session, GoldenMsgID id, DatagramBase.datagram_insert_named_type_point req)
			throws Exception {
		Type t = type(gbk(req.getName()));
		if (t == null) {
			return Packets.fail(id, GoldenError.GoE_TYPE_NOT_EXIST);
		}
		BaseState.Point p = new BaseState.Point();
		p.base = RtdbBasePoint.bytesToBasePoint(req.getBase().toByteArray());
		if (p.base.getClassof() == RTDBClass.RTDB_SCAN && !req.getScan().isEmpty()) {
			p.scan = RtdbScanPoint.bytesToScanPoint(req.getScan().toByteArray());
		}
		String tag = p.base.getTag();
		if (!state.tables.containsKey(p.base.getTable())) {
			return Packets.fail(id, GoldenError.GoE_TABLE_NOT_EXIST);
		}
		if (tag == null || tag.isEmpty() || tag.contains(".") || (p.base.getClassof() != RTDBClass.RTDB_BASE
				&& (p.base.getClassof() != RTDBClass.RTDB_SCAN || p.scan == null))) {
			return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
		}
		if (state.point(state.tables.get(p.base.getTable()).name + "." + tag) != null) {
			return Packets.fail(id, GoldenError.GoE_TAG_EXIST);
		}
		int now = (int) (System.currentTimeMillis() / 1000);
		p.base.setType(RtdbType.RTDB_NamedTypeT);
		p.base.setCreatedate(now);
		p.base.setCreator(session.getUser());
		p.base.setChangedate(now);
		p.base.setChanger(session.getUser());
		state.insert(p);
		pointTypes.put(p.id(), t);
		return Packets.ok(id, 1, DatagramBase.datagram_insert_named_type_point_resp.newBuilder().setId(p.id()).build());
	}

	/**
	 * What the live points take in memory with these properties loaded: POINT_SIZE each, plus the
	 * width of each flagged property as the point records hold it (scan ones for scan points).
	 */
	private long needMemory(int flag) {
		int[] base = { 160, 100, 20, 20, 20, 4, 4, 4, 4, 4, 2, 4, 4 };
		int[] scan = { 256, 1, 52, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		long size = 0;
		for (BaseState.Point p : state.points.values()) {
			size += POINT_SIZE;
			for (int i = 0; i < base.length; i++) {
				size += (flag & (1 << i)) != 0 ? base[i] : 0;
			}
			for (int i = 0; i < scan.length && p.scan != null; i++) {
				size += (flag & (1 << (16 + i))) != 0 ? scan[i] : 0;
			}
		}
		return size;
	}
}
