/*
 * Holds one TCP connection to the database server and carries request and reply packets over it.
 * open() connects, logs in and stores the user's right, then asks for the API version and stores
 * that string and the blob limit taken from the reply count. Until a subscription starts,
 * receivePacket reads the stream itself. After that a daemon thread reads every packet: it passes
 * change notifications to the registered callbacks and queues the other replies, and receivePacket
 * takes them from that queue. cancelSubscribe waits for that thread to end and then clears the
 * subscription state.
 */
package com.lorrilio.api.impl;

import com.fenmevex.api.callbackInter.RBTagsChange;
import com.fenmevex.api.callbackInter.RBTagsChangeEx;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.inter.IServer;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.Login;
import com.fenmevex.api.model.SocketAddr;
import com.lorrilio.api.constant.GoldenConstant;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A socket to the server at ip:port. open() logs in, which tells the user's right, and then
 * reads the API version and the largest blob the server takes. Callers pair each sendPacket
 * with its receivePacket under the lock of this object.
 */
public class GoldenServerImpl extends Golden implements IServer {

	/**
	 * Connect timeout in milliseconds, as Socket.connect takes it; if the server does not accept
	 * in time, open() fails and closes the socket.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private SocketAddr socketAddr;
	private Login login;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private String apiVersion;
	private int maxBlobLen;
	private long freeStartTime;
	private long freeEndTime;
	/**
	 * Set by lock(). While it is true and no reader thread runs, receivePacket drops change
	 * notifications that arrive ahead of the reply it waits for.
	 */
	private volatile boolean locked;
	/**
	 * Non-null while the notification reader runs; receivePacket uses it to choose between the
	 * queue and the stream, and notifyLoop clears it when a read fails.
	 */
	private volatile Thread thread;
	/**
	 * Replies read by the notification thread, kept in arrival order; an empty array marks a
	 * failed connection.
	 */
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private volatile RBTagsChange callback;
	private volatile RBTagsChangeEx callbackEx;
	private volatile Object param;

	public GoldenServerImpl(SocketAddr socketAddr, Login login) {
		this.socketAddr = socketAddr;
		this.login = login;
	}

	@Override
	public synchronized void open() throws Exception {
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(socketAddr.getIp(), socketAddr.getPort()), CONNECT_TIMEOUT);
			// Nagle's algorithm is off, so each small request is sent at once instead of waiting
			// to be merged with later writes.
			socket.setTcpNoDelay(true);
			in = new BufferedInputStream(socket.getInputStream(), GoldenConstant.SOCK_BUF_SIZE);
			out = socket.getOutputStream();

			List<GoldenField> fields = getMsgHeader2(GoldenMsgID.MSG_LOGIN, 0, 0, 0, 1, 0);
			fields.add(new GoldenField("major_ver", GoldenConstant.CDR_LONG, GoldenConstant.MAJOR_VER));
			// User, password and process name all go on the wire as GBK bytes.
			fields.add(new GoldenField("user", GoldenConstant.CDR_CHAR, login.getUser().getBytes("GBK")));
			fields.add(new GoldenField("password", GoldenConstant.CDR_CHAR, login.getPassword().getBytes("GBK")));
			fields.add(new GoldenField("process_name", GoldenConstant.CDR_CHAR, GoldenConstant.processName.getBytes("GBK")));
			fields.add(getMsgTail());
			sendPacket(fields, false);
			fields = msgCommonRespFields(GoldenMsgID.MSG_LOGIN, 0, 0);
			receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// 登录成功后由服务器告知用户权限
			login.setRight(getCount(fields));

			sendPacket(msgCommonFields(GoldenMsgID.MSG_GET_API_VERSION, 0), false);
			fields = getMsgHeader2(GoldenMsgID.MSG_GET_API_VERSION, 0, 0, 0, 1, 0);
			// The raw body replaces the first item's data, so the version comes second.
			fields.add(new GoldenField("major_ver", GoldenConstant.CDR_LONG, 0));
			GoldenField version = new GoldenField("version", GoldenConstant.CDR_CHAR, null);
			fields.add(version);
			fields.add(getMsgTail());
			receivePacket(fields, true);
			ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			apiVersion = new String((byte[]) version.getData(), "GBK");
			// The count field of the version reply carries the largest blob length the server
			// accepts.
			maxBlobLen = getCount(fields);
		} catch (Exception e) {
			// Any failure after the socket is created closes it before rethrowing, so a failed
			// open leaves no half-open connection.
			socket.close();
			throw e;
		}
	}

	@Override
	public Login getLogin() {
		return login;
	}

	@Override
	public void sendPacket(List<GoldenField> fields, boolean flag) throws Exception {
		byte[] packet = GoldenField.encode(fields);
		// Encoding happens outside the lock; only the write and flush are serialized, so the bytes
		// of two packets never interleave.
		synchronized (this) {
			out.write(packet);
			out.flush();
		}
	}

	@Override
	public void receivePacket(List<GoldenField> fields, boolean checkId) throws Exception {
		byte[] packet;
		if (thread != null) {
			// 订阅期间由通知线程读取报文，回应放入队列
			packet = replies.take();
			// This empty array is the marker notifyLoop offers when its read fails, so a waiting
			// caller gets an error instead of blocking forever.
			if (packet.length == 0) {
				throw new IOException("connection closed");
			}
		} else {
			// Notifications are dropped only while locked; otherwise the first packet read is
			// decoded as the reply, whatever its id.
			do {
				packet = GoldenField.readPacket(in);
			} while (locked && msgId(packet) == GoldenMsgID.MSG_TAGS_CHANGE_NOTIFY.getNum());
		}
		GoldenField.decode(packet, fields, checkId);
	}

	@Override
	public void lock() {
		locked = true;
	}

	@Override
	public synchronized void subscribeTags(RBTagsChange callback) {
		this.callback = callback;
		startThread();
	}

	@Override
	public synchronized void subscribeTagsEx(Object param, RBTagsChangeEx callback) {
		this.param = param;
		this.callbackEx = callback;
		startThread();
	}

	@Override
	public Thread getThread() {
		return thread;
	}

	@Override
	public void cancelSubscribe() throws InterruptedException {
		// The field is copied because notifyLoop may null it. join returns only after the thread
		// reads the cancel reply or fails, so the cancel request must already have been sent.
		Thread t = thread;
		if (t != null) {
			t.join();
		}
		synchronized (this) {
			thread = null;
			locked = false;
			callback = null;
			callbackEx = null;
			param = null;
		}
	}

	private void startThread() {
		// A second subscribe call only replaces the callback and reuses the running thread.
		if (thread != null) {
			return;
		}
		Thread t = new Thread(this::notifyLoop, "golden-tags-change");
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	/**
	 * Reads every packet while subscribed: notifications go to the callbacks, the reply to the
	 * cancel request ends the thread, and other replies wait in the queue for receivePacket.
	 */
	private void notifyLoop() {
		try {
			while (true) {
				byte[] packet = GoldenField.readPacket(in);
				int id = msgId(packet);
				// The cancel reply is consumed here and never queued, so no caller's receivePacket
				// gets it.
				if (id == GoldenMsgID.MSG_CANCEL_SUBSCRIBE_TAGS.getNum()) {
					return;
				}
				if (id != GoldenMsgID.MSG_TAGS_CHANGE_NOTIFY.getNum()) {
					replies.put(packet);
					continue;
				}
				List<GoldenField> fields = getMsgHeader2(GoldenMsgID.MSG_TAGS_CHANGE_NOTIFY, 0, 0, 0, 1, 0);
				GoldenField reason = new GoldenField("reason", GoldenConstant.CDR_LONG, 0);
				fields.add(reason);
				GoldenField ids = new GoldenField("ids", GoldenConstant.CDR_LONG, null);
				fields.add(ids);
				fields.add(getMsgTail());
				GoldenField.decode(packet, fields, true);
				RtdbTagChangeReason what = RtdbTagChangeReason.parse((int) reason.getIvalue());
				// 不取本对象的锁: 调用方持锁等待回应时，回应要由本线程读出
				RBTagsChange cb = callback;
				RBTagsChangeEx cbEx = callbackEx;
				Object p = param;
				if (cb != null) {
					cb.tagsChange((int[]) ids.getData(), what);
				}
				if (cbEx != null) {
					cbEx.tagsChange(p, (int[]) ids.getData(), what);
				}
			}
		} catch (Exception e) {
			// Clearing the thread sends later receivePacket calls back to reading the stream
			// directly.
			thread = null;
			replies.offer(new byte[0]);
		}
	}

	private int msgId(byte[] packet) throws Exception {
		// checkId is false, so any message id decodes; the MSG_LOGIN id in the template is never
		// compared.
		List<GoldenField> header = msgCommonFields(GoldenMsgID.MSG_LOGIN, 0);
		GoldenField.decode(packet, header, false);
		return (int) header.get(GoldenGlobalEnum.FIELD_MSGID.getNum()).getIvalue();
	}

	@Override
	public String getApiVersion() {
		return apiVersion;
	}

	@Override
	public int getMaxBlobLen() {
		return maxBlobLen;
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * 设置空闲开始时间
	 */
	public void setFreeStartTime() {
		freeStartTime = System.currentTimeMillis();
	}

	public void setFreeEndTime() {
		freeEndTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds between the last two marks: how long the connection stayed idle.
	 */
	public long getFreeTime() {
		// Start must be marked before end; for example start 1000 and end 1500 give 500, while
		// reversed calls give a negative value.
		return freeEndTime - freeStartTime;
	}
}
