/*
 * Trigger codes 0 to 2 with a linear-search parse; for example parse(2) gives RTDB_TIMER_TRIGGER
 * and parse(5) gives null.
 */
package com.fenmevex.api.enums;

public enum RTDBTrigger {
    RTDB_NULL_TRIGGER(0),
    RTDB_EVENT_TRIGGER(1),
    RTDB_TIMER_TRIGGER(2);

    int num;

    RTDBTrigger(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    public static RTDBTrigger parse(int num) {
        for (RTDBTrigger e : RTDBTrigger.values()) {
            if (e.getNum() == num)
                return e;
        }
        return null;
    }
}
