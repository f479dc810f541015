// Stand-in for the database server (not the real server): see README.md.
package standin;

/**
 * Stand-in for the database server: what the other areas ask of the base area's points.
 */
public interface PointLookup {

	/**
	 * The point's RtdbType number, or -1 when there is no such point.
	 */
	int type(int id);

	/**
	 * The point's RTDBClass number, or -1 when there is no such point.
	 */
	int classof(int id);

	/**
	 * "table.tag", or null when there is no such point.
	 */
	String name(int id);

	/**
	 * The id of a "table.tag", or 0 when there is no such point.
	 */
	int id(String tableDotTag);

	/**
	 * A calc point's equation, or null.
	 */
	String equation(int id);

	/**
	 * How many points there are.
	 */
	int count();
}
