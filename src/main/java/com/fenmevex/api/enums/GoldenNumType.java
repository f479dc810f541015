package com.fenmevex.api.enums;

/**
 * How a value type is carried: DoubleNumber in the value, LongNumber in the state; OtherNumber for
 * coordinates, strings, blobs, named types and datetimes.
 */
public enum GoldenNumType {
    DoubleNumber(0),
    LongNumber(1),
    OtherNumber(2);

    private int num;

    private GoldenNumType(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Returns null when no constant has the number.
     */
    public static GoldenNumType parse(int num) {
        for (GoldenNumType v : GoldenNumType.values()) {
            if (v.getNum() == num) {
                return v;
            }
        }
        return null;
    }

}
