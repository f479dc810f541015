package com.fenmevex.api.enums;

/**
 * 数据质量: the quality of a value, a short on the wire.
 */
public enum RtdbQuality {
    GOOD((short) 0),
    NODATA((short) 1),
    CREATED((short) 2),
    SHUTDOWN((short) 3),
    CALCOFF((short) 4),
    BAD((short) 5),
    DIVBYZERO((short) 6),
    REMOVED((short) 7);

    private short num;

    private RtdbQuality(short num) {
        this.num = num;
    }

    public short getNum() {
        return this.num;
    }

    /**
     * Returns null when no constant has the number.
     */
    public static RtdbQuality parse(short num) {
        for (RtdbQuality quality : RtdbQuality.values()) {
            if (quality.getNum() == num) {
                return quality;
            }
        }
        return null;
    }

}
