/*
 * Pairs four history lookup modes with the codes 0 to 3.
 */
package com.fenmevex.api.enums;

public enum HisMode {
    NEXT(0),
    PREVIOUS(1),
    EXACT(2),
    INTER(3);

    private int num;

    private HisMode(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Returns the first constant in declaration order whose code matches, or null when none does.
     */
    public static HisMode parse(int mode) {
        for (HisMode hisMode : HisMode.values()) {
            if (hisMode.getNum() == mode) {
                return hisMode;
            }
        }
        return null;
    }

}
