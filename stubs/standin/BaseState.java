// Stand-in for the database server (not the real server): see README.md.
package standin;

import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbTagChangeReason;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the database server: the tables and points every base-area handler works on.
 * Ids are given here, from 1 up. A point keeps its parts as the library's models; its table.tag
 * name follows its table. Removed points go to the recycler list with their parts. Handlers run
 * on several connection threads: they lock this object (synchronized (state)) around each
 * request.
 */
public class BaseState implements PointLookup {

	public static class Table {
		public final int id;
		public String name;
		public String desc;
		public int type;

		public Table(int id, String name, String desc, int type) {
			this.id = id;
			this.name = name;
			this.desc = desc;
			this.type = type;
		}
	}

	public static class Point {
		public RtdbBasePoint base;
		/**
		 * The scan part of a scan point, the calc part of a calc point; else null.
		 */
		public RtdbScanPoint scan;
		public RtdbCalcPoint calc;

		public int id() {
			return base.getId();
		}
	}

	public final StandInServer server;
	public final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
	public final Map<Integer, Point> points = new LinkedHashMap<Integer, Point>();
	public final List<Point> recycler = new ArrayList<Point>();
	private int nextTableId = 1;
	private int nextPointId = 1;

	public BaseState(StandInServer server) {
		this.server = server;
		server.setPoints(this);
	}

	public synchronized Table table(String name) {
		for (Table t : tables.values()) {
			if (t.name.equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	public synchronized Table addTable(String name, String desc, int type) {
		Table t = new Table(nextTableId++, name, desc, type);
		tables.put(t.id, t);
		return t;
	}

	/**
	 * A live point by "table.tag", or null.
	 */
	public synchronized Point point(String tableDotTag) {
		for (Point p : points.values()) {
			if (p.base.getTable_dot_tag().equalsIgnoreCase(tableDotTag)) {
				return p;
			}
		}
		return null;
	}

	public synchronized List<Point> pointsOf(int tableId) {
		List<Point> list = new ArrayList<Point>();
		for (Point p : points.values()) {
			if (p.base.getTable() == tableId) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Gives p a new id and its table.tag name and keeps it; the table must exist.
	 */
	public synchronized Point insert(Point p) {
		p.base.setId(nextPointId++);
		if (p.scan != null) {
			p.scan.setId(p.id());
		}
		if (p.calc != null) {
			p.calc.setId(p.id());
		}
		rename(p);
		points.put(p.id(), p);
		changed(RtdbTagChangeReason.RTDB_TAG_CREATED, p.id());
		return p;
	}

	/**
	 * Sets the point's table.tag name from its table and tag.
	 */
	public synchronized void rename(Point p) {
		p.base.setTable_dot_tag(tables.get(p.base.getTable()).name + "." + p.base.getTag());
	}

	/**
	 * Moves a live point to the recycler.
	 */
	public synchronized void remove(Point p) {
		points.remove(p.id());
		recycler.add(p);
		changed(RtdbTagChangeReason.RTDB_TAG_REMOVED, p.id());
	}

	/**
	 * Tells subscribed clients that points changed.
	 */
	public void changed(RtdbTagChangeReason reason, int... ids) {
		TagsChangeNotifier.notify(server, reason, ids);
	}

	@Override
	public synchronized int type(int id) {
		Point p = points.get(id);
		return p == null ? -1 : p.base.getType().getNum();
	}

	@Override
	public synchronized int classof(int id) {
		Point p = points.get(id);
		return p == null ? -1 : p.base.getClassof().getNum();
	}

	@Override
	public synchronized String name(int id) {
		Point p = points.get(id);
		return p == null ? null : p.base.getTable_dot_tag();
	}

	@Override
	public synchronized int id(String tableDotTag) {
		Point p = point(tableDotTag);
		return p == null ? 0 : p.id();
	}

	@Override
	public synchronized String equation(int id) {
		Point p = points.get(id);
		return p == null || p.base.getClassof() != RTDBClass.RTDB_CALC || p.calc == null ? null : p.calc.getEquation();
	}

	@Override
	public synchronized int count() {
		return points.size();
	}
}
