/*
 * Plain holder of an archive file's location and its read and write counts.
 */
package com.fenmevex.api.model;

/**
 * Counters of one archive file.
 */
public class GoldenArchivePerfData {

	private String path;	// 路径
	private String file;	// 文件名
	/**
	 * The counts are long, so they can hold values past Integer.MAX_VALUE.
	 */
	private long read_count;	// 读次数
	private long write_count;	// 写次数

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getRead_count() {
		return read_count;
	}

	public void setRead_count(long read_count) {
		this.read_count = read_count;
	}

	public long getWrite_count() {
		return write_count;
	}

	public void setWrite_count(long write_count) {
		this.write_count = write_count;
	}
}
