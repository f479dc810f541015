package example;

import com.fenmevex.service.impl.ServerImpl;
import com.fenmevex.service.impl.ServerImplPool;

/**
 * Connects through the pool to a running server and shows what the library does.
 * Arguments: ip port user password.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ServerImplPool pool = new ServerImplPool(args[0], Integer.parseInt(args[1]), args[2], args[3], 1, 2);
		ServerImpl server = pool.getServerImpl();
		try {
			System.out.println("API version: " + server.getConnection().getApiVersion());

			// 表和点 (base)
			com.lorrilio.api.impl.GoldenBaseImpl base = new com.lorrilio.api.impl.GoldenBaseImpl(server);
			com.fenmevex.api.model.RtdbTable table = base.appendTable(new com.fenmevex.api.model.RtdbTable(0, 0, "example", "示例表"));
			int point = base.insertBasePoint("flow", com.fenmevex.api.enums.RtdbType.RTDB_REAL32, table.getId(), false);
			System.out.println("table " + table.getId() + " has " + base.getTableSizeById(table.getId()) + " point, id " + point);
			base.removeTableById(table.getId());

			// 历史数据 (historian)
			com.lorrilio.api.impl.GoldenBaseImpl points = new com.lorrilio.api.impl.GoldenBaseImpl(server);
			int histTable = points.appendTable(new com.fenmevex.api.model.RtdbTable(0, 0, "example_hist", "历史示例")).getId();
			com.fenmevex.api.model.RtdbData value = new com.fenmevex.api.model.RtdbData();
			value.setId(points.insertBasePoint("level", com.fenmevex.api.enums.RtdbType.RTDB_REAL64, histTable, false));
			value.setDate(new java.util.Date());
			value.setValue(12.5);
			value.setQuality((short) 0);
			com.lorrilio.api.impl.GoldenHistorianImpl historian = new com.lorrilio.api.impl.GoldenHistorianImpl(server);
			historian.putSingleValue(value, com.fenmevex.api.enums.RtdbType.RTDB_REAL64);
			System.out.println("level at " + value.getDate() + ": " + historian.getSingleValue(value.getId(),
					com.fenmevex.api.enums.RtdbType.RTDB_REAL64, value.getDate(), com.fenmevex.api.enums.HisMode.EXACT).getValue());
			points.removeTableById(histTable);

			// 存档文件 (archive)
			for (com.fenmevex.api.model.GoldenArchiveData a : new com.lorrilio.api.impl.GoldenArchivesImpl(server).getArchives()) {
				System.out.println("archive: " + a.getPath() + "/" + a.getFile() + " " + a.getState());
			}

			// 方程式 (equation)
			int calcTable = base.appendTable(new com.fenmevex.api.model.RtdbTable(0, 0, "example_calc", "方程式示例")).getId();
			com.fenmevex.api.model.RtdbBasePoint out = new com.fenmevex.api.model.RtdbBasePoint();
			out.setTable(calcTable);
			out.setTag("out");
			out.setType(com.fenmevex.api.enums.RtdbType.RTDB_REAL64);
			out.setClassof(com.fenmevex.api.enums.RTDBClass.RTDB_CALC);
			com.fenmevex.api.model.RtdbCalcPoint calc = new com.fenmevex.api.model.RtdbCalcPoint();
			calc.setEquation("'example_calc.in' * 2 + 1");
			value.setId(base.insertBasePoint("in", com.fenmevex.api.enums.RtdbType.RTDB_REAL64, calcTable, false));
			base.insertPoint(out, null, calc);
			historian.putSingleValue(value, com.fenmevex.api.enums.RtdbType.RTDB_REAL64);
			new com.fenmevex.service.impl.EquationImpl(server).computeHistory(new int[] { out.getId() },
					com.fenmevex.enums.ComputerFlag.COMPUTE_SECOND, value.getDate(), value.getDate());
			System.out.println(calc.getEquation() + " = " + historian.getSingleValue(out.getId(),
					com.fenmevex.api.enums.RtdbType.RTDB_REAL64, value.getDate(), com.fenmevex.api.enums.HisMode.EXACT).getValue());
			base.removeTableById(calcTable);

			// 性能计数 (perf)
			System.out.println("perf tags: " + new com.fenmevex.service.impl.PerfImpl(server).getPerfTagsCount());

		} finally {
			server.close();
			pool.closePool();
		}
	}
}
