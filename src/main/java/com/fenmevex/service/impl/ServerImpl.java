package com.fenmevex.service.impl;

import com.fenmevex.api.inter.IServer;
import com.fenmevex.api.inter.IServerable;

import java.io.IOException;

/**
 * What ServerImplPool hands out: a lent connection. close() gives the connection back to the
 * pool, after which this object is empty.
 */
public class ServerImpl implements IServerable {

	private IServer connection;
	private ServerImplPool pool;

	public ServerImpl(IServer connection, ServerImplPool pool) {
		this.connection = connection;
		this.pool = pool;
	}

	/**
	 * Connects and logs in.
	 */
	public void open() throws Exception {
		connection.open();
	}

	public boolean isEmpty() {
		return connection == null;
	}

	@Override
	public IServer getConnection() {
		return connection;
	}

	public void setConnection(IServer connection) {
		this.connection = connection;
	}

	/**
	 * Gives the connection back to its pool; without a pool it closes the connection.
	 */
	public void close() throws IOException, InterruptedException {
		if (pool != null) {
			pool.releaseServerImpl(this);
		} else if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
