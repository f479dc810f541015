// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbQuality;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.GoldenField;
import com.google.protobuf.ByteString;
import com.lorrilio.api.protocol.DatagramPerf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Stand-in for the database server: 性能计数. A few counters the stand-in measures on itself,
 * read when asked; ids start at 1.
 */
public class PerfHandler implements Handler {

	/**
	 * {name, description, unit} per counter, id = index + 1.
	 */
	private static final String[][] TAGS = {
			{ "connections", "当前连接数", "个" },
			{ "requests", "已处理的请求数", "个" },
			{ "memory_used", "已用内存", "KB" },
			{ "points", "标签点数", "个" } };

	private final StandInServer server;

	public PerfHandler(StandInServer server) {
		this.server = server;
	}

	private long measure(int id) {
		switch (id) {
			case 1:
				return server.getSessions().size();
			case 2:
				return server.getRequests();
			case 3:
				return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
			default:
				return server.getPoints() == null ? 0 : server.getPoints().count();
		}
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		if (id == GoldenMsgID.MSG_GET_PERF_TAGS_COUNT) {
			return Packets.reply(id, GoldenError.GoE_OK, TAGS.length);
		}
		if (id == GoldenMsgID.MSG_GET_PERF_TAGS_INFO) {
			List<Integer> ids = DatagramPerf.datagram_get_perf_tags_info.parseFrom(Packets.payload(packet)).getIdsList();
			ByteBuffer info = ByteBuffer.allocate(ids.size() * 208).order(ByteOrder.LITTLE_ENDIAN);
			for (int tag : ids) {
				if (tag < 1 || tag > TAGS.length) {
					return Packets.reply(id, GoldenError.GoE_TAG_NOT_EXIST);
				}
				info.putInt(tag);
				Packets.putString(info, TAGS[tag - 1][0], 50);
				Packets.putString(info, TAGS[tag - 1][1], 60);
				Packets.putString(info, TAGS[tag - 1][2], 90);
				info.putInt(tag == 3 ? RtdbType.RTDB_REAL64.getNum() : RtdbType.RTDB_INT64.getNum());
			}
			byte[] body = DatagramPerf.datagram_get_perf_tags_info_resp.newBuilder()
					.setTagsInfo(ByteString.copyFrom(info.array())).build().toByteArray();
			return Packets.reply(id, GoldenError.GoE_OK, ids.size(), body);
		}
		List<Integer> ids = DatagramPerf.datagram_get_perf_values.parseFrom(Packets.payload(packet)).getIdsList();
		int count = Math.min(ids.size(), (int) Packets.field(packet, GoldenGlobalEnum.FIELD_CNT));
		DatagramPerf.datagram_get_perf_values_resp.Builder build = DatagramPerf.datagram_get_perf_values_resp.newBuilder();
		long now = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			int tag = ids.get(i);
			boolean known = tag >= 1 && tag <= TAGS.length;
			long v = known ? measure(tag) : 0;
			build.addDatetimes((int) (now / 1000)).addMilliseconds((int) (now % 1000)).addValues(v).addStates(v)
					.addQualities(known ? RtdbQuality.GOOD.getNum() : RtdbQuality.NODATA.getNum())
					.addErrors(known ? 0 : (int) GoldenError.GoE_TAG_NOT_EXIST.getNum());
		}
		return Packets.reply(id, GoldenError.GoE_OK, count, build.build().toByteArray());
	}
}
