// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.model.GoldenField;
import com.lorrilio.api.constant.GoldenConstant;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the database server: pushes a tag-change notification (reason, then the ids) to
 * every subscribed client.
 */
public final class TagsChangeNotifier {

	private TagsChangeNotifier() {
	}

	public static void notify(StandInServer server, RtdbTagChangeReason what, int... ids) {
		List<GoldenField> fields = Packets.GOLDEN.getMsgHeader2(GoldenMsgID.MSG_TAGS_CHANGE_NOTIFY, 0, 0, ids.length, 1, 0);
		fields.add(new GoldenField("reason", GoldenConstant.CDR_LONG, what.getNum()));
		fields.add(new GoldenField("ids", GoldenConstant.CDR_LONG, ids));
		fields.add(Packets.GOLDEN.getMsgTail());
		for (Session session : server.getSessions()) {
			if (session.isSubscribed()) {
				try {
					session.send(fields);
				} catch (IOException e) {
					// 客户端已断开
				}
			}
		}
	}
}
