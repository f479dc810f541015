/*
 * Checks ServerImplPool lending and taking back logged-in connections from a StandIn. The test
 * expects a closed ServerImpl to return its connection to the pool, and the next borrow to receive
 * the same one. closePool is expected to leave the pool empty and make that connection fail on
 * send. A pool of size zero must still hand out a connection. A wrong password must fail with the
 * server's error text and leave nothing kept.
 */
package com.fenmevex.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.inter.IServer;
import com.lorrilio.api.constant.GoldenConstant;
import org.junit.jupiter.api.Test;
import standin.StandIn;

import java.time.Duration;

class ServerImplPoolTest {

	@Test
	void poolLendsLoggedInConnectionAndTakesItBack() throws Exception {
		// The version given to StandIn is what getApiVersion reports back.
		try (StandIn standIn = new StandIn("3.1")) {
			ServerImplPool pool = standIn.pool("sa", "golden");
			ServerImpl first = pool.getServerImpl();
			IServer conn = first.getConnection();
			assertEquals("3.1", conn.getApiVersion());
			assertEquals(GoldenConstant.GOLDEN_SA, conn.getLogin().getRight());
			// Closing the borrower empties it but keeps the connection in the pool.
			first.close();
			assertTrue(first.isEmpty());
			ServerImpl second = pool.getServerImpl();
			// The next borrow gets the very same connection, and the pool still holds only one.
			assertSame(conn, second.getConnection());
			assertEquals(1, pool.getRealSize());
			pool.closePool();
			assertEquals(0, pool.getRealSize());
			// After closePool, sending a MSG_GET_API_VERSION request on that connection must
			// throw.
			assertThrows(Exception.class, () -> conn.sendPacket(new com.lorrilio.api.impl.Golden()
					.msgCommonFields(com.fenmevex.api.enums.GoldenMsgID.MSG_GET_API_VERSION, 0), false));
		}
	}

	@Test
	void poolOfSizeZeroStillOpensConnections() throws Exception {
		try (StandIn standIn = new StandIn()) {
			ServerImplPool pool = new ServerImplPool("127.0.0.1", standIn.server.getPort(), "sa", "golden", 0, 0);
			// The preemptive 5 s timeout turns a blocked borrow on a zero-sized pool into a
			// failure instead of a hang.
			ServerImpl server = assertTimeoutPreemptively(Duration.ofSeconds(5), pool::getServerImpl);
			assertEquals("3.0", server.getConnection().getApiVersion());
			pool.closePool();
		}
	}

	@Test
	void wrongPasswordThrowsAndKeepsNoConnection() throws Exception {
		try (StandIn standIn = new StandIn()) {
			ServerImplPool pool = standIn.pool("sa", "wrong");
			Exception e = assertThrows(Exception.class, pool::getServerImpl);
			assertEquals(com.fenmevex.api.enums.GoldenError.GoE_INVALID_USER.getErrmsg(), e.getMessage());
			// A failed login adds nothing to the pool.
			assertEquals(0, pool.getRealSize());
		}
	}
}
