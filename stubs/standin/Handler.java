// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.model.GoldenField;

import java.util.List;

/**
 * Stand-in for the database server: one area's requests. A handler answers a request packet
 * with the reply's field list, computed from its state, or null when the request has no reply.
 */
public interface Handler {

	List<GoldenField> handle(Session session, GoldenMsgID id, byte[] packet) throws Exception;
}
