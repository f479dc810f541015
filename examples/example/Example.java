/*
 * Runs a demonstration against a live server: it takes one connection from a pool, creates a table
 * with points, writes a value and reads it back, lists the archive files, adds a calc point
 * computed from that value, prints a performance count and then drops the table. Every Impl here
 * is built on the same ServerImpl, so all calls go over that one connection. The finally block
 * closes the server and then the pool, even when a step throws.
 */
package example;

import com.fenmevex.api.enums.HisMode;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.model.GoldenArchiveData;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbData;
import com.fenmevex.api.model.RtdbTable;
import com.fenmevex.enums.ComputerFlag;
import com.fenmevex.service.impl.EquationImpl;
import com.fenmevex.service.impl.PerfImpl;
import com.fenmevex.service.impl.ServerImpl;
import com.fenmevex.service.impl.ServerImplPool;
import com.lorrilio.api.impl.GoldenArchivesImpl;
import com.lorrilio.api.impl.GoldenBaseImpl;
import com.lorrilio.api.impl.GoldenHistorianImpl;

import java.util.Date;
import java.util.List;

/**
 * Connects through the pool to a running server and shows what the library does.
 * Arguments: ip port user password.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// args must hold ip, port, user and password in that order; a missing one throws
		// ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException, both
		// before any connection exists.
		ServerImplPool pool = new ServerImplPool(args[0], Integer.parseInt(args[1]), args[2], args[3], 1, 2);
		ServerImpl server = pool.getServerImpl();
		try {
			System.out.println("API version: " + server.getConnection().getApiVersion());

			// 表和点
			GoldenBaseImpl base = new GoldenBaseImpl(server);
			// Later steps use the id of the table that appendTable returns, not the 0 passed in
			// here.
			RtdbTable table = base.appendTable(new RtdbTable(0, 0, "example", "示例表"));
			int point = base.insertBasePoint("flow", RtdbType.RTDB_REAL32, table.getId(), false);
			System.out.println("table " + table.getId() + " has " + base.getTableSizeById(table.getId()) + " point, id " + point);

			// 历史数据: write a value and read it back
			GoldenHistorianImpl historian = new GoldenHistorianImpl(server);
			RtdbData value = new RtdbData();
			// The written value belongs to a second point, level, created as REAL64 to match the
			// RtdbType passed to putSingleValue and getSingleValue.
			value.setId(base.insertBasePoint("level", RtdbType.RTDB_REAL64, table.getId(), false));
			value.setDate(new Date());
			value.setValue(12.5);
			value.setQuality((short) 0);
			historian.putSingleValue(value, RtdbType.RTDB_REAL64);
			// The read uses HisMode.EXACT at the same Date that was just written, so it asks for
			// the stored 12.5.
			System.out.println("level at " + value.getDate() + ": "
					+ historian.getSingleValue(value.getId(), RtdbType.RTDB_REAL64, value.getDate(), HisMode.EXACT).getValue());

			// 存档文件
			List<GoldenArchiveData> archives = new GoldenArchivesImpl(server).getArchives();
			System.out.println("archives: " + archives.size());
			for (GoldenArchiveData a : archives) {
				System.out.println("archive: " + a.getPath() + "/" + a.getFile() + " " + a.getState());
			}

			// 方程式: a calc point computed from the level
			RtdbBasePoint out = new RtdbBasePoint();
			out.setTable(table.getId());
			out.setTag("out");
			out.setType(RtdbType.RTDB_REAL64);
			out.setClassof(RTDBClass.RTDB_CALC);
			RtdbCalcPoint calc = new RtdbCalcPoint();
			// The equation names the level point as 'example.level', so it depends on the table
			// name given above; with level at 12.5 it works out to 12.5 * 2 + 1 = 26.
			calc.setEquation("'example.level' * 2 + 1");
			base.insertPoint(out, null, calc);
			// The calc point's id is read from out after insertPoint, and the window is the single
			// instant the level value was written, which is the time the read below asks for.
			new EquationImpl(server).computeHistory(new int[] { out.getId() }, ComputerFlag.COMPUTE_SECOND,
					value.getDate(), value.getDate());
			System.out.println(calc.getEquation() + " = "
					+ historian.getSingleValue(out.getId(), RtdbType.RTDB_REAL64, value.getDate(), HisMode.EXACT).getValue());

			// 性能计数
			System.out.println("perf tags: " + new PerfImpl(server).getPerfTagsCount());

			// The demo table is removed only when every earlier step succeeds, because this line
			// is inside the try and not in finally.
			base.removeTableById(table.getId());
		} finally {
			server.close();
			pool.closePool();
		}
	}
}
