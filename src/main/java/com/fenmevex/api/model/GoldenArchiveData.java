package com.fenmevex.api.model;

import com.fenmevex.api.enums.GoldenArchiveState;

/**
 * An archive file in the server's list: where it is and its state.
 */
public class GoldenArchiveData {

	private String file;	// 文件名
	private String path;	// 路径
	private GoldenArchiveState state;	// 状态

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

	public GoldenArchiveState getState() {
		return state;
	}

	public void setState(GoldenArchiveState state) {
		this.state = state;
	}
}
