/*
 * Selects one of two user integer slots; parse maps 1 or 2 to a constant and anything else to
 * null.
 */
package com.fenmevex.api.enums;

public enum UserIntValue {
	UserIntFirst(1),
	UserIntSecond(2);
    
    private int num;
	private UserIntValue(int num) {
		this.num = num;
	}
	
	public static UserIntValue parse(int state) {
		switch (state) {
		case 1:
			return UserIntValue.UserIntFirst;
		case 2:
			return UserIntValue.UserIntSecond;
		}
		return null;
	}

	public int getNum() {
		return this.num;
	}
 
}
