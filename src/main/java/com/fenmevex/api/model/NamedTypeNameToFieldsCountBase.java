package com.fenmevex.api.model;

/**
 * A named type's name and how many fields it has.
 */
public class NamedTypeNameToFieldsCountBase {

	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
