/*
 * Names each result code the server returns and pairs it with a message to show. The codes are
 * kept as long so that a value such as 0xFFFF0013 stays positive, and parse matches a code by
 * scanning values() in order.
 */
package com.fenmevex.api.enums;

/**
 * 返回码: the server's result codes. Codes are unsigned 32-bit; errors have the form 0xFFFFxxxx.
 * toString() is the constant's name.
 */
public enum GoldenError {
    GoE_OK(0x00000000L, "成功"),
    GoE_FALSE(0x00000001L, "操作完成，结果为假"),
    /**
     * This is the all-ones code. A header's return field matches it because GoldenField.decode
     * masks that field into 0..0xFFFFFFFF; a signed -1 would match no constant.
     */
    GoE_UNKNOWN(0xFFFFFFFFL, "未知错误"),
    GoE_INVALID_PARAMETER(0xFFFF0028L, "无效的参数"),
    GoE_INVALID_HEADER(0xFFFF000AL, "数据文件头信息错误"),
    GoE_DATA_TYPE_NOT_MATCH(0xFFFF001CL, "数据类型不匹配"),
    GoE_TABLE_NOT_EXIST(0xFFFF0011L, "表不存在"),
    GoE_TABLE_EXIST(0xFFFF0012L, "表已存在"),
    GoE_TAG_NOT_EXIST(0xFFFF0013L, "标签点不存在"),
    GoE_TAG_EXIST(0xFFFF0014L, "标签点已存在"),
    GoE_DATA_NOT_FOUND(0xFFFF0015L, "未找到数据"),
    GoE_DATA_EXIST(0xFFFF0016L, "数据已存在"),
    GoE_TYPE_NOT_EXIST(0xFFFF0017L, "类型不存在"),
    GoE_TYPE_EXIST(0xFFFF0018L, "类型已存在"),
    GoE_ARCHIVE_NOT_EXIST(0xFFFF0019L, "存档文件不存在"),
    GoE_ARCHIVE_EXIST(0xFFFF001AL, "存档文件已存在"),
    GoE_INVALID_EQUATION(0xFFFF001BL, "无效的方程式"),
    GoE_NOT_CALC_POINT(0xFFFF001DL, "不是计算点"),
    GoE_INVALID_FILTER(0xFFFF001EL, "无效的过滤条件"),
    GoE_BATCH_END(0xFFFF0027L, "批量读取结束"),
    GoE_INVALID_SEARCH_MASK(0xFFFF0029L, "无效的搜索条件"),
    GoE_INVALID_TIME_FORMAT(0xFFFF1031L, "无效的时间格式字符串"),
    GoE_INVALID_USER(0xFFFF2001L, "用户名或密码错误"),
    GoE_NO_AUTHORITY(0xFFFF2008L, "没有权限"),
    GoE_CRC_ERROR(0xFFFF2009L, "报文CRC校验错误"),
    GoE_INVALID_MARK(0xFFFF2030L, "无法识别的报文头标记"),
    GoE_UNEXPECTED_METHOD(0xFFFF2031L, "意外的消息 ID"),
    GoE_UNSUPPORTED_METHOD(0xFFFF2032L, "服务器不支持此消息"),
    GoE_DECODE_PACKET_ERROR(0xFFFF2033L, "解包错误"),
    GoE_ENCODE_PACKET_ERROR(0xFFFF2034L, "编包错误");

    /**
     * A long holds the full unsigned 32-bit range of the codes.
     */
    private long num;
    private String errmsg;

    private GoldenError(long num, String errmsg) {
        this.num = num;
        this.errmsg = errmsg;
    }

    public long getNum() {
        return this.num;
    }

    public String getErrmsg() {
        return this.errmsg;
    }

    /**
     * Returns GoE_UNKNOWN, never null, when no constant has the code.
     */
    public static GoldenError parse(long num) {
        // For example, parse(0xFFFF0013L) returns GoE_TAG_NOT_EXIST, while parse(-1L) finds
        // nothing, since -1L is not 0xFFFFFFFFL.
        for (GoldenError error : GoldenError.values()) {
            if (error.getNum() == num) {
                return error;
            }
        }
        return GoE_UNKNOWN;
    }

}
