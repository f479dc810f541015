/*
 * Decodes the reason a named type changed: 1 for created, 2 for updated, 3 for removed.
 */
package com.fenmevex.api.enums;

public enum RBNamedTypeChangeReason { 
	RTDB_NamedType_CREATED(0x0001),
	RTDB_NamedType_UPDATED(0x0002),
	RTDB_NamedType_REMOVED(0x0003);
    
    private int num;
	private RBNamedTypeChangeReason(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
	
	public static RBNamedTypeChangeReason parse(int reason) {
		switch (reason) {
		case 1:
			return RBNamedTypeChangeReason.RTDB_NamedType_CREATED;
		case 2:
			return RBNamedTypeChangeReason.RTDB_NamedType_UPDATED;
		case 3:
			return RBNamedTypeChangeReason.RTDB_NamedType_REMOVED; 
		} 
		// Codes outside 1 to 3 give null, so callers must check the result before using it.
		return null;

	} 
}
