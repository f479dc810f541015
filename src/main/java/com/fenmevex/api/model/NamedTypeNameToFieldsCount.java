package com.fenmevex.api.model;

/**
 * A named type's name and field count, with its id.
 */
public class NamedTypeNameToFieldsCount extends NamedTypeNameToFieldsCountBase {

	private int ID;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
}
