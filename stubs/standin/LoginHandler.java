// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.model.GoldenField;
import com.lorrilio.api.constant.GoldenConstant;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the database server: login and the API version. Login checks the password and
 * answers the user's right in the count slot.
 */
public class LoginHandler implements Handler {

	private final Map<String, String[]> users;
	private final String version;
	private final int maxBlobLen;

	/**
	 * users maps a name to {password, right}.
	 */
	public LoginHandler(Map<String, String[]> users, String version, int maxBlobLen) {
		this.users = users;
		this.version = version;
		this.maxBlobLen = maxBlobLen;
	}

	@Override
	public List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception {
		if (id == GoldenMsgID.MSG_GET_API_VERSION) {
			List<GoldenField> fields = Packets.GOLDEN.getMsgHeader2(id, 0, 0, maxBlobLen, 1, 0);
			fields.add(new GoldenField("major_ver", GoldenConstant.CDR_LONG, GoldenConstant.MAJOR_VER));
			fields.add(new GoldenField("version", GoldenConstant.CDR_CHAR, version.getBytes("GBK")));
			fields.add(Packets.GOLDEN.getMsgTail());
			return fields;
		}
		List<GoldenField> fields = Packets.GOLDEN.getMsgHeader2(id, 0, 0, 0, 1, 0);
		GoldenField user = new GoldenField("user", GoldenConstant.CDR_CHAR, null);
		GoldenField password = new GoldenField("password", GoldenConstant.CDR_CHAR, null);
		fields.add(new GoldenField("major_ver", GoldenConstant.CDR_LONG, 0));
		fields.add(user);
		fields.add(password);
		fields.add(new GoldenField("process_name", GoldenConstant.CDR_CHAR, null));
		fields.add(Packets.GOLDEN.getMsgTail());
		Packets.decode(packet, fields);
		String name = new String((byte[]) user.getData(), "GBK");
		String[] entry = users.get(name);
		if (entry == null || !entry[0].equals(new String((byte[]) password.getData(), "GBK"))) {
			return Packets.reply(id, GoldenError.GoE_INVALID_USER);
		}
		int right = Integer.parseInt(entry[1]);
		session.login(name, right);
		return Packets.reply(id, GoldenError.GoE_OK, right);
	}
}
