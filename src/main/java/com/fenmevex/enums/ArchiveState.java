package com.fenmevex.enums;

/**
 * State of an archive file; GoldenArchiveState has the same numbers.
 */
public enum ArchiveState {
	ARCHIVE_NONE(0),	// 无状态
	ARCHIVE_ACTIVED(1),	// 当前活动归档
	ARCHIVE_NORMAL(2),	// 活动数据库中的普通归档
	ARCHIVE_FROZEN(3),	// 冻结
	ARCHIVE_BACKUP(4);	// 备份

	private int num;

	private ArchiveState(int num) {
		this.num = num;
	}

	public int getNum() {
		return this.num;
	}

	/**
	 * Unlisted values give null.
	 */
	public static ArchiveState parse(int num) {
		for (ArchiveState e : ArchiveState.values()) {
			if (e.getNum() == num)
				return e;
		}
		return null;
	}
}
