// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbGraphFlag;
import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.ByteString;
import com.lorrilio.api.msg.EquationProtocol21;
import com.lorrilio.api.protocol.DatagramEquation;
import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/**
 * Stand-in for the database server: 方程式. A calc point's equation is an arithmetic expression
 * (exp4j) over other points named "table.tag". Computing history evaluates it at every step of
 * the span over the source points' archived values (the last one at or before the step) and
 * stores each result as the calc point's archived value, in the historian's store. The graph
 * requests list the points an equation names, or the calc points whose equations name a point.
 */
public class EquationHandler implements Handler {

	/**
	 * A name in an equation: 'table.tag', or a bare table.tag or constant (a function when "("
	 * follows).
	 */
	private static final Pattern NAME = Pattern.compile("'([^']*)'|(?<![\\p{L}\\p{N}_.])([\\p{L}_][\\p{L}\\p{N}_.]*)(?!\\s*\\()");
	private static final Set<String> CONSTANTS = Set.of("pi", "π", "e", "φ");

	private final StandInServer server;
	private final HistorianHandler historian;
	private final boolean v3;

	public EquationHandler(StandInServer server, HistorianHandler historian, String version) {
		this.server = server;
		this.historian = historian;
		this.v3 = version.startsWith("3.");
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		if (id == GoldenMsgID.MSG_COMPUTE_HISTORY) {
			return computeHistory(packet);
		}
		// the graph count and graph datas requests have the same fields
		DatagramEquation.datagram_get_equation_graph_datas req = DatagramEquation.datagram_get_equation_graph_datas
				.parseFrom(Packets.payload(packet));
		RtdbGraphFlag flag = RtdbGraphFlag.parse(req.getFlag());
		PointLookup points = server.getPoints();
		// the client reads the body before the status, so an error reply has an empty one too
		if (flag == null) {
			return Packets.fail(id, GoldenError.GoE_INVALID_PARAMETER);
		}
		if (points == null || points.type(req.getId()) < 0) {
			return Packets.fail(id, GoldenError.GoE_TAG_NOT_EXIST);
		}
		List<String[]> nodes = graph(points, req.getId(), flag);
		if (id == GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT) {
			return Packets.reply(id, GoldenError.GoE_OK, nodes.size(), new byte[0]);
		}
		ByteBuffer records = ByteBuffer.allocate(nodes.size() * 188).order(ByteOrder.LITTLE_ENDIAN);
		for (String[] node : nodes) {
			records.putInt(Integer.parseInt(node[0])).putInt(req.getId());
			Packets.putString(records, node[1], 80);
			Packets.putString(records, node[2], 100);
		}
		byte[] body = DatagramEquation.datagram_get_equation_graph_datas_resp.newBuilder()
				.setGraphDatas(ByteString.copyFrom(records.array())).build().toByteArray();
		return Packets.reply(id, GoldenError.GoE_OK, nodes.size(), body);
	}

	/**
	 * {id, "table.tag", error message} of each point the equation of id names (a name no point
	 * has gets id 0), or of each calc point whose equation names id.
	 */
	private static List<String[]> graph(PointLookup points, int id, RtdbGraphFlag flag) {
		List<String[]> nodes = new ArrayList<String[]>();
		if (flag == RtdbGraphFlag.RTDB_GRAPH_SOURCE) {
			for (String name : names(points.equation(id), new StringBuffer())) {
				int source = points.id(name);
				nodes.add(new String[] { "" + source, name, source == 0 ? GoldenError.GoE_TAG_NOT_EXIST.getErrmsg() : "" });
			}
			return nodes;
		}
		// ids are given from 1 up; the loop ends when it has met every live point
		for (int calc = 1, seen = 0; seen < points.count(); calc++) {
			if (points.type(calc) < 0) {
				continue;
			}
			seen++;
			for (String name : names(points.equation(calc), new StringBuffer())) {
				if (points.id(name) == id) {
					nodes.add(new String[] { "" + calc, points.name(calc), "" });
					break;
				}
			}
		}
		return nodes;
	}

	/**
	 * The point names of an equation, written 'table.tag' or table.tag, in order of first use;
	 * expression gets the equation with the i-th name as the variable _i.
	 */
	private static List<String> names(String equation, StringBuffer expression) {
		List<String> names = new ArrayList<String>();
		Matcher m = NAME.matcher(equation == null ? "" : equation);
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			if (m.group(1) == null && CONSTANTS.contains(name)) {
				continue;
			}
			if (!names.contains(name)) {
				names.add(name);
			}
			m.appendReplacement(expression, "_" + names.indexOf(name));
		}
		m.appendTail(expression);
		return names;
	}

	private List<GoldenField> computeHistory(byte[] packet) throws Exception {
		int count = (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT);
		int step;
		long begin;
		long end;
		int[] ids;
		if (v3) {
			DatagramEquation.datagram_compute_history req = DatagramEquation.datagram_compute_history
					.parseFrom(Packets.payload(packet));
			step = req.getFlag();
			begin = req.getStartDatetime() * 1000L + req.getStartMillisecond();
			end = req.getEndDatetime() * 1000L + req.getEndMillisecond();
			ids = req.getIdsList().stream().mapToInt(Integer::intValue).toArray();
		} else {
			List<GoldenField> req = Packets.decode(packet, EquationProtocol21.getInstance()
					.msgComputeHistoryFields((short) 0, 0, (short) 0, 0, (short) 0, new int[count], count));
			int body = GoldenGlobalEnum.FIELD_NEXT.getNum();
			step = (int) req.get(body).getIvalue();
			begin = req.get(body + 1).getIvalue() * 1000L + req.get(body + 2).getIvalue();
			end = req.get(body + 3).getIvalue() * 1000L + req.get(body + 4).getIvalue();
			ids = (int[]) req.get(body + 5).getData();
		}
		int[] errors = new int[count];
		GoldenError ret = GoldenError.GoE_OK;
		int done = 0;
		if (step <= 0 || ids.length != count) {
			ret = GoldenError.GoE_INVALID_PARAMETER;
		} else {
			for (int i = 0; i < count; i++) {
				errors[i] = (int) compute(ids[i], step * 1000L, begin, end).getNum();
				done += errors[i] == 0 ? 1 : 0;
			}
		}
		if (v3) {
			DatagramEquation.datagram_compute_history_resp.Builder resp = DatagramEquation.datagram_compute_history_resp.newBuilder();
			for (int e : errors) {
				resp.addErrors(e);
			}
			return Packets.reply(GoldenMsgID.MSG_COMPUTE_HISTORY, ret, done, resp.build().toByteArray());
		}
		List<GoldenField> reply = EquationProtocol21.getInstance().msgComputeHistoryRespFields(errors);
		reply.get(GoldenGlobalEnum.FIELD_RET.getNum()).setIvalue(ret.getNum());
		reply.get(GoldenGlobalEnum.FIELD_CNT.getNum()).setIvalue(done);
		return reply;
	}

	/**
	 * Evaluates the equation of the calc point id at begin, begin + step, ... up to end (0 = up to
	 * the newest source value) over the last value of each source at or before that time, and
	 * stores the results in the historian's store; a step where a source has no value yet is
	 * skipped, a division by zero is stored with quality DIVBYZERO.
	 */
	private GoldenError compute(int id, long step, long begin, long end) {
		PointLookup points = server.getPoints();
		if (points == null || points.type(id) < 0) {
			return GoldenError.GoE_TAG_NOT_EXIST;
		}
		if (points.classof(id) != RTDBClass.RTDB_CALC.getNum()) {
			return GoldenError.GoE_NOT_CALC_POINT;
		}
		StringBuffer text = new StringBuffer();
		List<String> names = names(points.equation(id), text);
		int[] sources = new int[names.size()];
		Expression expression;
		try {
			ExpressionBuilder builder = new ExpressionBuilder(text.toString());
			for (int k = 0; k < sources.length; k++) {
				sources[k] = points.id(names.get(k));
				builder.variable("_" + k);
			}
			expression = builder.build();
			if (IntStream.of(sources).anyMatch(s -> s == 0) || !expression.validate(false).isValid()) {
				return GoldenError.GoE_INVALID_EQUATION;
			}
		} catch (RuntimeException e) {
			return GoldenError.GoE_INVALID_EQUATION;
		}
		synchronized (historian) {
			try {
				historian.values(id);
				List<TreeMap<Long, HistorianHandler.Sample>> series = new ArrayList<TreeMap<Long, HistorianHandler.Sample>>();
				for (int source : sources) {
					series.add(historian.values(source));
					if (end == 0 && !series.get(series.size() - 1).isEmpty()) {
						end = Math.max(end, series.get(series.size() - 1).lastKey());
					}
				}
				for (long t = begin; t <= end; t += step) {
					boolean all = true;
					for (int k = 0; k < sources.length && all; k++) {
						Map.Entry<Long, HistorianHandler.Sample> e = series.get(k).floorEntry(t);
						all = e != null;
						if (all) {
							int type = points.type(sources[k]);
							expression.setVariable("_" + k, type >= 9 && type <= 11 ? e.getValue().v : e.getValue().s);
						}
					}
					if (!all) {
						continue;
					}
					try {
						historian.putValue(id, t, RtdbQuality.GOOD.getNum(), expression.evaluate());
					} catch (ArithmeticException e) {
						historian.putValue(id, t, RtdbQuality.DIVBYZERO.getNum(), 0);
					}
				}
			} catch (HistorianHandler.Refused e) {
				return e.error;
			}
		}
		return GoldenError.GoE_OK;
	}
}
