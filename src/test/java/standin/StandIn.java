package standin;

import com.fenmevex.service.impl.ServerImpl;
import com.fenmevex.service.impl.ServerImplPool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test helper: a stand-in server on a free loopback port with one user per right, and pools
 * logged in as those users.
 */
public class StandIn implements AutoCloseable {

	public final StandInServer server;

	public StandIn() throws Exception {
		this("3.0");
	}

	public StandIn(String version) throws Exception {
		Map<String, String[]> users = new LinkedHashMap<String, String[]>();
		users.put("sa", new String[] { "golden", "3" });
		users.put("ta", new String[] { "ta", "2" });
		users.put("dw", new String[] { "dw", "1" });
		users.put("ro", new String[] { "ro", "0" });
		server = new StandInServer(0, users, version);
	}

	public ServerImplPool pool(String user, String password) {
		return new ServerImplPool("127.0.0.1", server.getPort(), user, password, 1, 2);
	}

	/**
	 * A logged-in connection of the system administrator, from a pool of its own.
	 */
	public ServerImpl sa() throws Exception {
		return pool("sa", "golden").getServerImpl();
	}

	public ServerImpl ro() throws Exception {
		return pool("ro", "ro").getServerImpl();
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
