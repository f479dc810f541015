/*
 * Holds shared numeric limits and codes for the client: buffer and name sizes, header and body
 * marker words, serialization markers, CDR encoding codes, access-mode codes and value-type codes.
 * As fields of an interface, all are implicitly public static final, so any implementing class can
 * use them unqualified. Only the two field counts depend on another type, the numbering of
 * GoldenGlobalEnum.
 */
package com.lorrilio.api.constant;

import com.fenmevex.api.enums.GoldenGlobalEnum;

/**
 * rtdb常量接口
 */
public interface GoldenConstant{

    // /////////////////////////////////////////////////////////////////////////
    // api的预处理宏
    /**
     * 最大路径长度
     */
    public static final int _MAX_PATH = 260;
    /**
     * 79 and 99 are one less than the 80-byte tag and 100-byte message fields that
     * getEquationGraphDatas reads from each graph record.
     */
    public static final int GOLDEN_TAG_SIZE = 79;
    public static final int GOLDEN_DESC_SIZE = 99;
    public static final int GOLDEN_UNIT_SIZE = 19;
    public static final int GOLDEN_USER_SIZE = 19;
    public static final int GOLDEN_SOURCE_SIZE = 255;
    public static final int GOLDEN_INSTRUMENT_SIZE = 50;
    public static final int GOLDEN_LOCATIONS_SIZE = 5;
    public static final int GOLDEN_USERINT_SIZE = 2;
    public static final int GOLDEN_USERREAL_SIZE = 2;
    public static final int GOLDEN_EQUATION_SIZE = 2036;
    public static final int GOLDEN_TYPE_NAME_SIZE = 20;

    public static final int GOLDEN_PACK_OF_SNAPSHOT = 4;
    public static final int GOLDEN_PACK_OF_POINT = 5;
    public static final int GOLDEN_MIN_EQUATION_SIZE = 480;
    /**
     * GOLDEN_PACK_OF_MAX_CALC below repeats the 2036 of GOLDEN_EQUATION_SIZE as its own literal,
     * so changing one does not change the other.
     */
    public static final int GOLDEN_MAX_EQUATION_SIZE = 63488;
    /**
     * 最大计算点数目 (2036)
     */
    public static final int GOLDEN_PACK_OF_MAX_CALC = 2036;
    /**
     * 最小计算点数目 (19)
     */
    public static final int GOLDEN_PACK_OF_MIN_CALC = 19;
    /**
     * 基础点数目 (74)
     */
    public static final int GOLDEN_PACK_OF_BASE_POINT = 74;
    /**
     * 从基础点到扫描点数目 (164)
     */
    public static final int GOLDEN_PACK_OF_SCAN = 164;
    /**
     * 从基础点到计算点数目
     */
    public static final int GOLDEN_PACK_OF_CALC = 0;

    /**
     * GOLDEN_FILE_NAME_SIZE:文件名的长度 260
     */
    public static final int GOLDEN_FILE_NAME_SIZE = _MAX_PATH;
    /**
     * Unlike GOLDEN_FILE_NAME_SIZE, which follows _MAX_PATH (260), this is a fixed literal, and
     * GOLDEN_MAX_PATH further down is a third, larger limit of 2048.
     */
    public static final int GOLDEN_PATH_SIZE = 760;
    /**
     * 最大用户数 100
     */
    public static final int GOLDEN_MAX_USER_COUNT = 100;
    /**
     * 最大拥有的组对数量 100
     */
    public static final int GOLDEN_MAX_AUTH_COUNT = 100;
    /**
     * 最大聚合对象数目 512
     */
    public static final int GOLDEN_MAX_AUTHORIZATION_SIZE = 512;
    /**
     * 黑名单上最大长度 100
     */
    public static final int GOLDEN_MAX_BLACKLIST_LEN = 100;
    /**
     * 默认的订阅最大值 (1000)
     */
    public static final int GOLDEN_MAX_SUBSCRIBE_SNAPSHOTS = 1000;
    /**
     * 聚合上最大点数 99
     */
    public static final int GOLDEN_ARVEX_MAX = 99;
    /**
     * 取完整路径长度 2048
     */
    public static final int GOLDEN_MAX_PATH = 2048;
    /**
     * 主机名最大长度 1024
     */
    public static final int GOLDEN_MAX_HOSTNAME_SIZE = 1024;

    /**
     * The implementation classes pick their protocol by comparing the server's version string with
     * the literal "3", not with this constant.
     */
    public static final int MAJOR_VER = 3; // 协议版本
    public static final int TAG_PROP_VER = 2;
    // 模拟报文头标识
    public static final int LITTLE_HEAD_MARK = 0xAAAAAAAA;
    // 模拟报文头标识
    public static final int BIG_HEAD_MARK = 0x55555555;
    // 模拟报文体开始标识
    public static final int LITTLE_BODY_MARK = 0xCCCCCCCC;
    // 模拟报文体开始标识 0x33333333
    public static final int BIG_BODY_MARK = 0x33333333;
    // 头包括文件头
    public static final int COMMON_FIELD_CNT = GoldenGlobalEnum.FIELD_BMARK.getNum() + 3;
    /**
     * Both counts are computed from GoldenGlobalEnum positions when the interface is initialized,
     * so they follow that enum's numbering: HEADER_FIELD_CNT is one past FIELD_HCRC and
     * COMMON_FIELD_CNT is three past FIELD_BMARK.
     */
    public static final int HEADER_FIELD_CNT = GoldenGlobalEnum.FIELD_HCRC.getNum() + 1;

    /*----------------------以下是模拟实现序列化需要的常量------------------------*/
    // 空指针标识
    public static final int EMPTY_POINTER = 0xAAAAAAAA;
    /**
     * EMPTY_POINTER above has the same bit pattern as LITTLE_HEAD_MARK. The four array markers are
     * negative and distinct from each other, so none of them equals a CDR type code, all of which
     * are zero or positive.
     */
    public static final int ARRAY_WITH_LEN_VALUE = -1;
    public static final int ARRAY_WITH_LEN_ARRAY = -2;
    public static final int PTR_ARRAY_WITH_LEN_ARRAY = -3;
    public static final int PTR_ARRAY = -4;
    /*----------------以下是模拟 api.C 中需要的常量-----------------------------*/
    public static final int SOCK_BUF_SIZE = 128 * 1024 / 4;
    /**
     * SOCK_BUF_SIZE above evaluates to 128 * 1024 / 4 = 32768.
     */
    public static final int SIZE_PER_TRANS = 40960;
    public static final int GOLDEN_RO = 0;
    public static final int GOLDEN_DW = 1;
    public static final int GOLDEN_TA = 2;
    public static final int GOLDEN_SA = 3;
    public static final String processName = "GoldenApi4Java";
    /*--------- cdr 编码时利用 ----------------自定义类型------------------------------*/
    public static final int CDR_CHAR = 0;
    public static final int CDR_BYTE = 1;
    public static final int CDR_SHORT = 2;
    public static final int CDR_LONG = 3;
    public static final int CDR_LONGLONG = 4;
    public static final int CDR_FLOAT = 5;
    public static final int CDR_DOUBLE = 6;
    public static final int CDR_BASE_POINT_I = 7;
    public static final int CDR_BASE_POINT_U = 8;
    public static final int CDR_BASE_POINT_G = 9;
    public static final int CDR_SCAN_POINT = 10;
    public static final int CDR_CALC_POINT = 11;
    public static final int CDR_NAMED_TYPE_FIELD = 12;
    /**
     * The CDR type codes run without gaps from CDR_CHAR at 0 to CDR_NAMED_TYPE_FIELD at 12.
     * CDR_SHORT_SIZE follows them but is not one of them: its value 2 is the same as CDR_SHORT, so
     * the two cannot be told apart by value.
     */
    public static final int CDR_SHORT_SIZE = 2;
    /**
     * VarType
     */
    public static final int GOLDEN_BOOL = 0;
    /**
     * Value-type codes run without gaps from GOLDEN_BOOL at 0 to GOLDEN_BLOB at 14, fifteen codes
     * in all, so a code read from a message can be range-checked against 0 and 14.
     */
    public static final int GOLDEN_UINT8 = 1;
    public static final int GOLDEN_INT8 = 2;
    public static final int GOLDEN_CHAR = 3;
    public static final int GOLDEN_UINT16 = 4;
    public static final int GOLDEN_INT16 = 5;
    public static final int GOLDEN_UINT32 = 6;
    public static final int GOLDEN_INT32 = 7;
    public static final int GOLDEN_INT64 = 8;
    public static final int GOLDEN_REAL16 = 9;
    public static final int GOLDEN_REAL32 = 10;
    public static final int GOLDEN_REAL64 = 11;
    public static final int GOLDEN_COOR = 12;
    public static final int GOLDEN_STRING = 13;
    public static final int GOLDEN_BLOB = 14;
}
