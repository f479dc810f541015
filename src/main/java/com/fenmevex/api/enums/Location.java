/*
 * Numbers the five location slots 1 to 5; parse maps a slot number back to its constant.
 */
package com.fenmevex.api.enums;

public enum Location { 
	Location1(0x01),
	Location2(0x02),
	Location3(0x03),
	Location4(0x04),
	Location5(0x05);
    
    private int num;
	private Location(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
	
	public static Location parse(int state) {
		switch (state) {
		case 1:
			return Location.Location1;
		case 2:
			return Location.Location2;
		case 3:
			return Location.Location3;
		case 4:
			return Location.Location4;
		case 5:
			return Location.Location5;
		}
		// Reached for 0, for negatives or for anything above 5, so callers must handle null.
		return null;
	}
}
