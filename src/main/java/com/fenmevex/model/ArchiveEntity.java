package com.fenmevex.model;

import com.fenmevex.enums.ArchiveState;

/**
 * An archive file in the server's list: where it is and its state.
 */
public class ArchiveEntity {

	private String file;	// 文件名
	private String path;	// 路径
	private ArchiveState state;	// 状态

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ArchiveState getState() {
		return state;
	}

	public void setState(ArchiveState state) {
		this.state = state;
	}
}
