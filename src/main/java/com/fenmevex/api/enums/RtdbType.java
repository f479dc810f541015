package com.fenmevex.api.enums;

/**
 * Value types of a point, 0 to 16: the same numbers as com.fenmevex.enums.ValueType.
 */
public enum RtdbType {
    RTDB_BOOL(0),
    RTDB_UINT8(1),
    RTDB_INT8(2),
    RTDB_CHAR(3),
    RTDB_UINT16(4),
    RTDB_INT16(5),
    RTDB_UINT32(6),
    RTDB_INT32(7),
    RTDB_INT64(8),
    RTDB_REAL16(9),
    RTDB_REAL32(10),
    RTDB_REAL64(11),
    RTDB_COOR(12),
    RTDB_STRING(13),
    RTDB_BLOB(14),
    RTDB_NamedTypeT(15),
    RTDB_DateTime(16);

    private int num;

    private RtdbType(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Returns null when no constant has the number.
     */
    public static RtdbType parse(int num) {
        for (RtdbType v : RtdbType.values()) {
            if (v.getNum() == num) {
                return v;
            }
        }
        return null;
    }

}
