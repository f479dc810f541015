/*
 * A server's IP and port, fixed by the constructor; there are no setters.
 */
package com.fenmevex.api.model;

/**
 * 服务器地址
 */
public class SocketAddr {

	private String ip;
	private int port;

	public SocketAddr(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
