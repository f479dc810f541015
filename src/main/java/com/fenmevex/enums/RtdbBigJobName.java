package com.fenmevex.enums;

/**
 * Kind of a big (long-running) archive job; BigJobName has the same numbers.
 */
public enum RtdbBigJobName {
	BIG_JOB_MERGE(1),	// 合并
	BIG_JOB_ARRANGE(2),	// 整理
	BIG_JOB_REINDEX(3),	// 重建索引
	BIG_JOB_BACKUP(4),	// 备份
	BIG_JOB_CONVERT_INDEX(5);	// 转换索引

	private int num;

	private RtdbBigJobName(int num) {
		this.num = num;
	}

	public int getNum() {
		return this.num;
	}

	/**
	 * Unlisted values give null.
	 */
	public static RtdbBigJobName parse(int num) {
		for (RtdbBigJobName e : RtdbBigJobName.values()) {
			if (e.getNum() == num)
				return e;
		}
		return null;
	}
}
