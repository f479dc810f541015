/*
 * Describes one named type by its name, description and ordered field list.
 */
package com.fenmevex.api.model;

import java.util.List;

/**
 * 命名类型: name, description and its fields in order.
 */
public class NamedType {

	private String name;
	private String desc;
	private List<NamedDataTypeField> typeFields;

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

	public List<NamedDataTypeField> getTypeFields() {
		return typeFields;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to that list show here.
	 */
	public void setTypeFields(List<NamedDataTypeField> typeFields) {
		this.typeFields = typeFields;
	}
}
