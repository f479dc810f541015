/*
 * Numbers the value types 0 through 16 and converts a numeric type code either to one of these
 * constants or to the RtdbType constant of the same name. Both conversions use the same codes that
 * getNum returns, and both return null for any code outside 0 to 16.
 */
package com.fenmevex.enums;

import com.fenmevex.api.enums.RtdbType;

public enum ValueType {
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

    private ValueType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /**
     * Goes straight from the integer to RtdbType without passing through ValueType and matches by
     * name, so code 11 yields RtdbType.RTDB_REAL64. A type added to ValueType needs its case added
     * here as well.
     */
    public static RtdbType parseToGoldenType(int type) {
        switch (type) {
            case 0:return RtdbType.RTDB_BOOL;
            case 1:return RtdbType.RTDB_UINT8;
            case 2:return RtdbType.RTDB_INT8;
            case 3:return RtdbType.RTDB_CHAR;
            case 4:return RtdbType.RTDB_UINT16;

            case 5:return RtdbType.RTDB_INT16;
            case 6:return RtdbType.RTDB_UINT32;
            case 7:return RtdbType.RTDB_INT32;
            case 8:return RtdbType.RTDB_INT64;
            case 9:return RtdbType.RTDB_REAL16;
            case 10:return RtdbType.RTDB_REAL32;
            case 11:return RtdbType.RTDB_REAL64;
            case 12:return RtdbType.RTDB_COOR;
            case 13:return RtdbType.RTDB_STRING;
            case 14:return RtdbType.RTDB_BLOB;
            case 15:return RtdbType.RTDB_NamedTypeT;

            case 16:return RtdbType.RTDB_DateTime;
            default:return null;
        }
    }

    /**
     * For every constant c, parse(c.getNum()) returns c, because each case label equals that
     * constant's code. Codes such as -1 or 17 return null.
     */
    public static ValueType parse(int type){
        switch (type) {
            case 0:return ValueType.RTDB_BOOL;
            case 1:return ValueType.RTDB_UINT8;
            case 2:return ValueType.RTDB_INT8;
            case 3:return ValueType.RTDB_CHAR;
            case 4:return ValueType.RTDB_UINT16;

            case 5:return ValueType.RTDB_INT16;
            case 6:return ValueType.RTDB_UINT32;
            case 7:return ValueType.RTDB_INT32;
            case 8:return ValueType.RTDB_INT64;
            case 9:return ValueType.RTDB_REAL16;
            case 10:return ValueType.RTDB_REAL32;
            case 11:return ValueType.RTDB_REAL64;
            case 12:return ValueType.RTDB_COOR;
            case 13:return ValueType.RTDB_STRING;
            case 14:return ValueType.RTDB_BLOB;
            case 15:return ValueType.RTDB_NamedTypeT;

            case 16:return ValueType.RTDB_DateTime;
            default:return null;
        }
    }
}
