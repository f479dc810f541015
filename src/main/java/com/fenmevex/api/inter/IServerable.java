package com.fenmevex.api.inter;

/**
 * What every Golden*Impl is built on: it hands out the one connection, which is also the lock
 * that pairs each request with its reply.
 */
public interface IServerable {

	/**
	 * Returns the same object on every call while the connection is held.
	 */
	IServer getConnection();
}
