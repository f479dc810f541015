/*
 * Decodes why a tag changed, using codes 1 to 7 for creation, update, removal, recovery, purge and
 * two table-level reasons; getNum and parse convert between constant and code.
 */
package com.fenmevex.api.enums;

public enum RtdbTagChangeReason { 
	RTDB_TAG_CREATED(0x0001),
	RTDB_TAG_UPDATED(0x0002),
	RTDB_TAG_REMOVED(0x0003),
	RTDB_TAG_RECOVERD(0x0004),
	RTDB_TAG_PURGED(0x0005),
	RTDB_TAB_UPDATED(0x0006),
	GOLDEN_TAB_REMOVED(0x0007);
    
    private int num;
	private RtdbTagChangeReason(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
	
	public static RtdbTagChangeReason parse(int reason) {
		switch (reason) {
		case 1:
			return RtdbTagChangeReason.RTDB_TAG_CREATED;
		case 2:
			return RtdbTagChangeReason.RTDB_TAG_UPDATED;
		case 3:
			return RtdbTagChangeReason.RTDB_TAG_REMOVED;
		case 4:
			return RtdbTagChangeReason.RTDB_TAG_RECOVERD;
		case 5:
			return RtdbTagChangeReason.RTDB_TAG_PURGED;
		case 6:
			return RtdbTagChangeReason.RTDB_TAB_UPDATED;
		case 7:
			return RtdbTagChangeReason.GOLDEN_TAB_REMOVED;
		} 
		// Zero, negative numbers and codes above 7 give null; a new reason needs both a constant
		// and a matching case.
		return null;

	}

}
