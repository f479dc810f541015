package com.fenmevex.api.inter;

import com.fenmevex.api.callbackInter.RBTagsChange;
import com.fenmevex.api.callbackInter.RBTagsChangeEx;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.model.Login;

import java.io.IOException;
import java.util.List;

/**
 * One logged-in connection to the server.
 */
public interface IServer {

	/**
	 * Connects, logs in and reads the API version; throws when the server refuses the login.
	 */
	void open() throws Exception;

	Login getLogin();

	/**
	 * Encodes the field list and sends it as one packet.
	 */
	void sendPacket(List<GoldenField> fields, boolean flag) throws Exception;

	/**
	 * Reads one packet into the template in place. With checkId the reply must carry the
	 * template's message id.
	 */
	void receivePacket(List<GoldenField> fields, boolean checkId) throws Exception;

	/**
	 * The version the server reports at login, such as "3.0".
	 */
	String getApiVersion();

	int getMaxBlobLen();

	void close() throws IOException;

	/**
	 * From here on the server may push tag-change notifications between replies.
	 */
	void lock();

	/**
	 * Starts the notification thread that hands tag changes to the callback.
	 */
	void subscribeTags(RBTagsChange callback);

	void subscribeTagsEx(Object param, RBTagsChangeEx callback);

	/**
	 * The notification thread, or null when nothing is subscribed.
	 */
	Thread getThread();

	/**
	 * After the cancel request is sent: waits for the notification thread to end and drops the
	 * callbacks.
	 */
	void cancelSubscribe() throws InterruptedException;
}
