/*
 * Selects one of two user real-number slots; parse maps 1 or 2 to a constant and any other value
 * to null.
 */
package com.fenmevex.api.enums;

public enum UserRealValue {
	UserRealFirst(1),
	UserRealSecond(2);
    
    private int num;
	private UserRealValue(int num) {
		this.num = num;
	}
	
	public static UserRealValue parse(int state) {
		switch (state) {
		case 1:
			return UserRealValue.UserRealFirst;
		case 2:
			return UserRealValue.UserRealSecond;
		}
		return null;
	}

	public int getNum() {
		return this.num;
	}
}
