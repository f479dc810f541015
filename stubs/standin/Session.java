// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.model.GoldenField;
import com.lorrilio.api.constant.GoldenConstant;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the database server: one client connection, its logged-in user and right.
 */
public class Session {

	private final OutputStream out;
	private String user;
	private int right = -1;
	private volatile boolean subscribed;

	public Session(OutputStream out) {
		this.out = out;
	}

	public String getUser() {
		return user;
	}

	public int getRight() {
		return right;
	}

	public boolean isLoggedIn() {
		return user != null;
	}

	void login(String user, int right) {
		this.user = user;
		this.right = right;
	}

	/**
	 * Sends one packet to this client; replies and pushed notifications share the stream.
	 */
	public synchronized void send(List<GoldenField> fields) throws IOException {
		try {
			out.write(GoldenField.encode(fields));
			out.flush();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Whether this client subscribed to tag changes.
	 */
	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean canWrite() {
		return right >= GoldenConstant.GOLDEN_DW;
	}
}
