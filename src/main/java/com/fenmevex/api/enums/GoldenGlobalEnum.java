package com.fenmevex.api.enums;

/**
 * Field indexes in a packet's field list. The header is FIELD_HMARK .. FIELD_HCRC; the body starts
 * at FIELD_NEXT, after the body mark. It must not refer to GoldenConstant, which reads these numbers.
 */
public enum GoldenGlobalEnum {
    FIELD_HMARK(0),
    FIELD_MSGID(1),
    FIELD_LEN(2),
    FIELD_FLAG(3),
    FIELD_RET(4),
    FIELD_DIM(5),
    FIELD_CNT(6),
    FIELD_HCRC(7),
    FIELD_BMARK(8),
    FIELD_NEXT(8);

    private int num;

    private GoldenGlobalEnum(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Returns null when no constant has the number.
     */
    public static GoldenGlobalEnum parse(int num) {
        for (GoldenGlobalEnum v : GoldenGlobalEnum.values()) {
            if (v.getNum() == num) {
                return v;
            }
        }
        return null;
    }

}
