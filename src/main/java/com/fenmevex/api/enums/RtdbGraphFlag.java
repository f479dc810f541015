package com.fenmevex.api.enums;

/**
 * Which side of a point's equation graph to list: the points its equation names, or the calc
 * points whose equations name it.
 */
public enum RtdbGraphFlag {
	RTDB_GRAPH_SOURCE(0), // 方程式引用的标签点
	RTDB_GRAPH_TARGET(1); // 引用该标签点的计算点

	private int num;

	private RtdbGraphFlag(int num) {
		this.num = num;
	}

	public int getNum() {
		return this.num;
	}

	public static RtdbGraphFlag parse(int num) {
		for (RtdbGraphFlag e : RtdbGraphFlag.values()) {
			if (e.getNum() == num)
				return e;
		}
		return null;
	}
}
