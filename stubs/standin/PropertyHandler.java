// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.lorrilio.api.impl.BaseProtocol;
import com.lorrilio.api.protocol.DatagramBaseLoad;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.fenmevex.api.enums.GoldenMsgID.*;

/**
 * Stand-in for the database server: 点属性. Answers each MSG_GET_<X>_PROP request from the points
 * in BaseState: one value and one error code per requested id, in the request's order, and the
 * number of ids as the count. An unknown id gets the property's empty value and
 * GoE_TAG_NOT_EXIST; a scan property of a point with no scan part, or a calc property of one with
 * no calc part, is empty too. Strings go out in the encoding the client reads each with: GBK for
 * descriptions and table.tag names, UTF-8 for the rest; a description carries one trailing zero
 * byte, which the client drops.
 */
public class PropertyHandler implements Handler {

	/**
	 * id -> {reply message of DatagramBaseLoad, the property of a point}.
	 */
	private static final Map<GoldenMsgID, Object[]> PROPS = new EnumMap<GoldenMsgID, Object[]>(GoldenMsgID.class);

	static {
		base(MSG_GET_TAGS_PROP, "tags", b -> b.getTag());
		base(MSG_GET_DESCS_PROP, "descs", b -> (b.getDesc() == null ? "" : b.getDesc()) + "\0");
		base(MSG_GET_UNITS_PROP, "units", b -> b.getUnit());
		base(MSG_GET_TABLE_DOT_TAGS_PROP, "dot_tags", b -> b.getTable_dot_tag());
		base(MSG_GET_TABLES_PROP, "tables", b -> b.getTable());
		base(MSG_GET_TYPES_PROP, "types", b -> b.getType() == null ? 0 : b.getType().getNum());
		base(MSG_GET_CLASSOFS_PROP, "classofs", b -> b.getClassof() == null ? 0 : b.getClassof().getNum());
		base(MSG_GET_MS_PROP, "ms", b -> b.getMicrosecond());
		base(MSG_GET_DIGITS_PROP, "digits", b -> b.getDigits());
		base(MSG_GET_TYPICALS_PROP, "typicals", b -> b.getTypical());
		base(MSG_GET_HIGHLIMITS_PROP, "highlimits", b -> b.getHighlimit());
		base(MSG_GET_LOWLIMITS_PROP, "lowlimits", b -> b.getLowlimit());
		base(MSG_GET_CREATORS_PROP, "creators", b -> b.getCreator());
		base(MSG_GET_CHANGERS_PROP, "changers", b -> b.getChanger());
		base(MSG_GET_CREATEDATES_PROP, "createdates", b -> b.getCreatedate());
		base(MSG_GET_CHANGEDATES_PROP, "changedates", b -> b.getChangedate());
		base(MSG_GET_ARCHIVES_PROP, "archives", b -> b.getArchive());
		base(MSG_GET_SHUTDOWNS_PROP, "shutdowns", b -> b.getShutdown());
		base(MSG_GET_STEPS_PROP, "steps", b -> b.getStep());
		base(MSG_GET_MIRRORS_PROP, "mirrors", b -> b.getMirror());
		// The point model has no summary flag, so no point is one.
		base(MSG_GET_SUMMARYS_PROP, "summarys", b -> false);
		base(MSG_GET_COMPDEVS_PROP, "compdevs", b -> b.getCompdev());
		base(MSG_GET_COMPMAXS_PROP, "compmaxs", b -> b.getComptimemax());
		base(MSG_GET_COMPMINS_PROP, "compmins", b -> b.getComptimemin());
		base(MSG_GET_COMPDEVPERCENTS_PROP, "compdevpercents", b -> b.getCompdevpercent());
		base(MSG_GET_EXCDEVS_PROP, "excdevs", b -> b.getExcdev());
		base(MSG_GET_EXCMAXS_PROP, "excmaxs", b -> b.getExctimemax());
		base(MSG_GET_EXCMINS_PROP, "excmins", b -> b.getExctimemin());
		base(MSG_GET_EXCDEVPERCENTS_PROP, "excdevpercents", b -> b.getExcdevpercent());
		scan(MSG_GET_SCANS_PROP, "scans", s -> s.getScan());
		scan(MSG_GET_SOURCES_PROP, "sources", s -> s.getSource());
		scan(MSG_GET_INSTRUMENTS_PROP, "instruments", s -> s.getInstrument());
		scan(MSG_GET_LOCATION1S_PROP, "location1s", s -> s.getLocation()[0]);
		scan(MSG_GET_LOCATION2S_PROP, "location2s", s -> s.getLocation()[1]);
		scan(MSG_GET_LOCATION3S_PROP, "location3s", s -> s.getLocation()[2]);
		scan(MSG_GET_LOCATION4S_PROP, "location4s", s -> s.getLocation()[3]);
		scan(MSG_GET_LOCATION5S_PROP, "location5s", s -> s.getLocation()[4]);
		scan(MSG_GET_USERINT1S_PROP, "userint1s", s -> s.getUserint()[0]);
		scan(MSG_GET_USERINT2S_PROP, "userint2s", s -> s.getUserint()[1]);
		scan(MSG_GET_USERREAL1S_PROP, "userreal1s", s -> s.getUserreal()[0]);
		scan(MSG_GET_USERREAL2S_PROP, "userreal2s", s -> s.getUserreal()[1]);
		calc(MSG_GET_EQUATIONS_PROP, "equations", c -> c.getEquation());
		calc(MSG_GET_PERIODS_PROP, "periods", c -> c.getPeriod());
		calc(MSG_GET_TIMECOPYS_PROP, "timecopys", c -> c.getTimecopy());
		calc(MSG_GET_TRIGGERS_PROP, "triggers", c -> c.getTrigger());
	}

	public static final GoldenMsgID[] IDS = PROPS.keySet().toArray(new GoldenMsgID[0]);

	private static void base(GoldenMsgID id, String values, Function<RtdbBasePoint, Object> f) {
		PROPS.put(id, new Object[] { "datagram_get_" + values + "_prpperty_resp",
				(Function<BaseState.Point, Object>) p -> f.apply(p.base) });
	}

	private static void scan(GoldenMsgID id, String values, Function<RtdbScanPoint, Object> f) {
		PROPS.put(id, new Object[] { "datagram_get_" + values + "_prpperty_resp",
				(Function<BaseState.Point, Object>) p -> p.scan == null ? null : f.apply(p.scan) });
	}

	private static void calc(GoldenMsgID id, String values, Function<RtdbCalcPoint, Object> f) {
		PROPS.put(id, new Object[] { "datagram_get_" + values + "_prpperty_resp",
				(Function<BaseState.Point, Object>) p -> p.calc == null ? null : f.apply(p.calc) });
	}

	private final BaseState state;

	private final BaseState.Point none = new BaseState.Point();

	public PropertyHandler(BaseState state) {
		this.state = state;
		none.base = new RtdbBasePoint();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		String name = (String) PROPS.get(id)[0];
		Function<BaseState.Point, Object> prop = (Function<BaseState.Point, Object>) PROPS.get(id)[1];
		Descriptor resp = DatagramBaseLoad.getDescriptor().findMessageTypeByName(name);
		Descriptor req = DatagramBaseLoad.getDescriptor().findMessageTypeByName(name.substring(0, name.length() - 5));
		List<?> ids = (List<?>) DynamicMessage.parseFrom(req, Packets.payload(packet)).getField(req.findFieldByNumber(1));
		DynamicMessage.Builder reply = DynamicMessage.newBuilder(resp);
		FieldDescriptor values = resp.findFieldByNumber(1);
		FieldDescriptor errors = resp.findFieldByNumber(2);
		synchronized (state) {
			for (Object pid : ids) {
				BaseState.Point p = state.points.get(pid);
				reply.addRepeatedField(values, wire(values, prop.apply(p == null ? none : p)));
				reply.addRepeatedField(errors, (int) (p == null ? GoldenError.GoE_TAG_NOT_EXIST : GoldenError.GoE_OK).getNum());
			}
		}
		DynamicMessage body = reply.build();
		if (id == MSG_GET_COMPDEVPERCENTS_PROP) {
			// This reply's values and errors are typed items that the client's template is filled with.
			float[] v = new float[ids.size()];
			int[] e = new int[ids.size()];
			for (int i = 0; i < v.length; i++) {
				v[i] = (Float) body.getRepeatedField(values, i);
				e[i] = (Integer) body.getRepeatedField(errors, i);
			}
			return BaseProtocol.getInstance().msgGetCompdevPercentsPropRespFields((int) GoldenError.GoE_OK.getNum(), v.length, 0, v, e);
		}
		return Packets.reply(id, GoldenError.GoE_OK, ids.size(), body.toByteArray());
	}

	/**
	 * A property as its reply field carries it: strings encoded, flags as 1/0; none = empty.
	 */
	private static Object wire(FieldDescriptor f, Object v) throws Exception {
		switch (f.getJavaType()) {
			case BYTE_STRING:
				String charset = f.getContainingType().getName().matches(".*_(descs|dot_tags)_.*") ? "GBK" : "UTF-8";
				return ByteString.copyFrom(v == null ? "" : (String) v, charset);
			case FLOAT:
				return v == null ? 0f : v;
			default:
				return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
		}
	}
}
