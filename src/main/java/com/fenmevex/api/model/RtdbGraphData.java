package com.fenmevex.api.model;

/**
 * One node of an equation graph: the point, the point it hangs under, its "table.tag" and the
 * error met while resolving it (empty when none).
 */
public class RtdbGraphData {

	private int id;
	private int parent_id;
	private String tag;
	private String error_msg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
}
