// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.model.GoldenField;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the database server: a small in-memory server on 127.0.0.1 that speaks the
 * library's packets. One listener thread per connection; the state is shared by all of them.
 * Each request is dispatched by its header's message id to the handler of its area; an id with
 * no handler gets GoE_UNSUPPORTED_METHOD.
 *
 * Start settings: --port N (0 takes a free port), --user name:password:right (repeatable; right
 * 0..3 is GOLDEN_RO, GOLDEN_DW, GOLDEN_TA, GOLDEN_SA), --version V (the API version reported).
 */
public class StandInServer {

	private final ServerSocket serverSocket;
	private final Map<GoldenMsgID, Handler> handlers = new EnumMap<GoldenMsgID, Handler>(GoldenMsgID.class);
	private final Set<Socket> sockets = new CopyOnWriteArraySet<Socket>();
	private final Set<Session> sessions = new CopyOnWriteArraySet<Session>();

	public StandInServer(int port, Map<String, String[]> users, String version) throws IOException {
		register(new LoginHandler(users, version, 1024 * 1024), GoldenMsgID.MSG_LOGIN, GoldenMsgID.MSG_GET_API_VERSION);

		// 表和点 (base)
		BaseState base = new BaseState(this);
		register(new BaseHandler(base), BaseHandler.IDS);

		// 点属性 (base: per-point properties)
		register(new PropertyHandler(base), PropertyHandler.IDS);

		// 搜索、回收站、订阅 (base: search, recycler, subscription)
		register(new SearchHandler(base), SearchHandler.IDS);

		// 命名类型、内存 (base: named types, load memory)
		register(new NamedTypeHandler(base), NamedTypeHandler.IDS);


		// 历史数据 (historian)
		HistorianHandler historian = new HistorianHandler(this);
		register(historian, HistorianHandler.IDS);

		// 存档文件 (archive)
		register(new ArchiveHandler(), ArchiveHandler.IDS);

		// 方程式 (equation)
		register(new EquationHandler(this, historian, version), GoldenMsgID.MSG_COMPUTE_HISTORY, GoldenMsgID.MSG_GET_EQUATION_GRAPH_COUNT, GoldenMsgID.MSG_GET_EQUATION_GRAPH_DATAS);

		// 性能计数 (perf)
		register(new PerfHandler(this), GoldenMsgID.MSG_GET_PERF_TAGS_COUNT, GoldenMsgID.MSG_GET_PERF_TAGS_INFO, GoldenMsgID.MSG_GET_PERF_VALUES);

		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::acceptLoop, "stand-in-accept");
		accept.setDaemon(true);
		accept.start();
	}

	private volatile PointLookup points;

	/**
	 * The base area's points, for the other areas.
	 */
	public PointLookup getPoints() {
		return points;
	}

	public void setPoints(PointLookup points) {
		this.points = points;
	}

	public void register(Handler handler, GoldenMsgID... ids) {
		for (GoldenMsgID id : ids) {
			handlers.put(id, handler);
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private final AtomicLong requests = new AtomicLong();

	/**
	 * How many requests have come in, from every connection.
	 */
	public long getRequests() {
		return requests.get();
	}

	/**
	 * The sessions connected now, for handlers that push to every client.
	 */
	public Set<Session> getSessions() {
		return sessions;
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Socket s : sockets) {
			s.close();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				Thread t = new Thread(() -> serve(socket), "stand-in-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			session = new Session(socket.getOutputStream());
			sessions.add(session);
			while (true) {
				byte[] packet = GoldenField.readPacket(in);
				requests.incrementAndGet();
				int num = (int) Packets.field(packet, GoldenGlobalEnum.FIELD_MSGID);
				GoldenMsgID id = GoldenMsgID.parse(num);
				Handler handler = id == null ? null : handlers.get(id);
				List<GoldenField> reply;
				if (handler == null) {
					reply = Packets.reply(id == null ? GoldenMsgID.MSG_LOGIN : id, GoldenError.GoE_UNSUPPORTED_METHOD);
					// 未知的消息 ID 原样返回
					reply.get(GoldenGlobalEnum.FIELD_MSGID.getNum()).setIvalue(num);
				} else if (!session.isLoggedIn() && id != GoldenMsgID.MSG_LOGIN) {
					reply = Packets.reply(id, GoldenError.GoE_NO_AUTHORITY);
				} else {
					reply = handler.handle(session, id, packet);
				}
				if (reply != null) {
					session.send(reply);
				}
			}
		} catch (EOFException e) {
			// 客户端关闭连接
		} catch (Exception e) {
			if (!socket.isClosed()) {
				e.printStackTrace();
			}
		} finally {
			sessions.remove(session);
			sockets.remove(socket);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 6327;
		String version = "3.0";
		Map<String, String[]> users = new LinkedHashMap<String, String[]>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--version")) {
				version = args[i + 1];
			} else if (args[i].equals("--user")) {
				String[] parts = args[i + 1].split(":");
				users.put(parts[0], new String[] { parts[1], parts[2] });
			}
		}
		StandInServer server = new StandInServer(port, users, version);
		System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + ", version " + version);
		Thread.currentThread().join();
	}
}
