/*
 * Gives one bit to each editable part of a named type so that masks combine; name plus field
 * description is 0x0009.
 */
package com.fenmevex.api.enums;

public enum ModifyNamedTypeEntity { 
	MODIFY_NAMED_TYPE_NAME(0x0001),
	MODIFY_NAMED_TYPE_DESC(0x0002),
	MODIFY_NAMED_TYPE_FIELD_NAME(0x0004),
	MODIFY_NAMED_TYPE_FIELD_DESC(0x0008);
    
    private int num;
	private ModifyNamedTypeEntity(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
}
