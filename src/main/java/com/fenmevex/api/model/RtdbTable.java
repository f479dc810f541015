/*
 * A table record holds the server-assigned id, a type code, a name and a description. It is built
 * with the full constructor or with the empty one plus setters.
 */
package com.fenmevex.api.model;

/**
 * 表: id given by the server, type, name and description.
 */
public class RtdbTable {

	private int id;
	private int type;
	private String name;
	private String desc;

	/**
	 * Leaves id and type at 0 and name and desc null until the setters run.
	 */
	public RtdbTable() {
	}

	public RtdbTable(int id, int type, String name, String desc) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
