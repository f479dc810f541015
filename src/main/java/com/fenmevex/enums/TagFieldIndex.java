/*
 * Assigns each tag point field a numeric code and turns codes back into constants. Fields fall
 * into four groups (base, scan, calc and snapshot) starting at 0, 4096, 8192 and 12288. Each group
 * is bracketed by a *_FIRST marker and a *_LAST marker, and codes inside a group rise by one.
 * Because each group's first field reuses its marker's code, codes are not unique, and parse
 * resolves such a shared code to the marker. parse is a hand-written switch rather than a lookup
 * over values(), so a newly added constant cannot be reached through parse until a case is added
 * for it.
 */
package com.fenmevex.enums;

/**
 * 标签点fields枚举映射
 *
 */
public enum TagFieldIndex {
    //Base
    TAG_INDEX_BASE_FIRST(0),//无意义
    /**
     * Each group's first field shares its code with the group's *_FIRST marker and reads it during
     * class initialization, so it must stay declared after that marker.
     */
    TAG_INDEX_TAG(TAG_INDEX_BASE_FIRST.getNum()),//标签名
    /**
     * After the tag name at 0, base codes run 1 through 29 with no gaps, which keeps
     * TAG_INDEX_BASE_LAST at 30, one past the last field.
     */
    TAG_INDEX_ID(1),//标签ID
    TAG_INDEX_TYPE(2),//标签类型
    TAG_INDEX_TABLE(3),//表名
    TAG_INDEX_DESC(4),//描述
    TAG_INDEX_UNIT(5),//单位
    TAG_INDEX_ARCHIVE(6),//是否存档
    TAG_INDEX_DIGITS(7),//精度，小数位
    TAG_INDEX_SHUTDOWN(8),//停机值
    TAG_INDEX_LOWLIMIT(9),//最小工程值
    TAG_INDEX_HIGHLIMIT(10),//最大工程值
    TAG_INDEX_STEP(11),//阶跃
    TAG_INDEX_TYPICAL(12),//典型值
    TAG_INDEX_COMPRESS(13),//压缩方式 0-非压缩 1-旋转门 2-平均压缩
    TAG_INDEX_COMPDEV(14),//压缩偏差
    TAG_INDEX_COMPDEVPERCENT(15),//压缩百分比
    TAG_INDEX_COMPTIMEMAX(16),//压缩最大周期
    TAG_INDEX_COMPTIMEMIN(17),//压缩最小周期
    TAG_INDEX_EXCDEV(18),//例外压缩偏差
    TAG_INDEX_EXCDEVPERCENT(19),//例外压缩百分比
    TAG_INDEX_EXCTIMEMAX(20),//例外压缩最大周期
    TAG_INDEX_EXCTIMEMIN(21),//例外压缩最小周期
    TAG_INDEX_CLASSOF(22),//类型的一些描述标志
    TAG_INDEX_CHANGEDATE(23),//修改日期
    TAG_INDEX_CHANGER(24),//上次修改操作员ID
    TAG_INDEX_CREATEDATE(25),//创建日期
    TAG_INDEX_CREATOR(26),//创建操作员ID
    TAG_INDEX_MIRROR(27),//镜像标签
    TAG_INDEX_MS(28),//毫秒数
    TAG_INDEX_FULLNAME(29),//全称
    /**
     * Each *_LAST marker is one past its group's last field, so base fields lie in [BASE_FIRST,
     * BASE_LAST).
     */
    TAG_INDEX_BASE_LAST(30),//无意义


    //Scan
    TAG_INDEX_SCAN_FIRST(4096),
    TAG_INDEX_SOURCE(TAG_INDEX_SCAN_FIRST.getNum()),//数据源
    /**
     * Scan codes continue one by one up to 4107, ending one below TAG_INDEX_SCAN_LAST at 4108.
     */
    TAG_INDEX_SCAN(4097),//扫描
    TAG_INDEX_INSTRUMENT(4098),//仪表编号
    TAG_INDEX_LOCATION1(4099),//秒
    TAG_INDEX_LOCATION2(4100),//分钟
    TAG_INDEX_LOCATION3(4101),//小时
    TAG_INDEX_LOCATION4(4102),//天
    TAG_INDEX_LOCATION5(4103),//0-模拟，1-数字
    TAG_INDEX_USERINT1(4104),//用户整型1
    TAG_INDEX_USERINT2(4105),//用户整型2
    TAG_INDEX_USERREAL1(4106),//用户浮点1
    TAG_INDEX_USERREAL2(4107),//用户浮点2
    TAG_INDEX_SCAN_LAST(4108),


    //Calc
    TAG_INDEX_CALC_FIRST(8192),
    TAG_INDEX_EQUATION(TAG_INDEX_CALC_FIRST.getNum()),//计算公式
    TAG_INDEX_TRIGGER(8193),//触发标签
    TAG_INDEX_TIMECOPY(8194),//时间戳复制标签
    TAG_INDEX_PERIOD(8195),//计算周期
    TAG_INDEX_CALC_LAST(8196),


    //Snapshot
    TAG_INDEX_SNAPSHOT_FIRST(12288),
    TAG_INDEX_TIMESTAMP(TAG_INDEX_SNAPSHOT_FIRST.getNum()),//时间
    TAG_INDEX_VALUE(12289),//数据
    TAG_INDEX_QUALITY(12290),//状态
    TAG_INDEX_SNAPSHOT_LAST(12291);

    /**
     * Set once by the constructor. Two constants can hold the same value, so compare constants
     * rather than codes wherever a marker must be told apart from its group's first field.
     */
    private int num;

    private TagFieldIndex(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    /**
     * Maps a code back to a constant through exact case labels. A code matching no label, such as
     * 31 or 4095, returns null, so callers must check the result before use.
     */
    public static TagFieldIndex parse(int index){
        switch (index){
            // Code 0 is shared by TAG_INDEX_BASE_FIRST and TAG_INDEX_TAG, and this case returns
            // the marker, so parse(TAG_INDEX_TAG.getNum()) does not give back TAG_INDEX_TAG.
            case 0:return TagFieldIndex.TAG_INDEX_BASE_FIRST;
            case 1:return TagFieldIndex.TAG_INDEX_ID;
            case 2:return TagFieldIndex.TAG_INDEX_TYPE;
            case 3:return TagFieldIndex.TAG_INDEX_TABLE;

            case 4:return TagFieldIndex.TAG_INDEX_DESC;
            case 5:return TagFieldIndex.TAG_INDEX_UNIT;
            case 6:return TagFieldIndex.TAG_INDEX_ARCHIVE;
            case 7:return TagFieldIndex.TAG_INDEX_DIGITS;
            case 8:return TagFieldIndex.TAG_INDEX_SHUTDOWN;

            case 9:return TagFieldIndex.TAG_INDEX_LOWLIMIT;
            case 10:return TagFieldIndex.TAG_INDEX_HIGHLIMIT;
            case 11:return TagFieldIndex.TAG_INDEX_STEP;
            case 12:return TagFieldIndex.TAG_INDEX_TYPICAL;
            case 13:return TagFieldIndex.TAG_INDEX_COMPRESS;

            case 14:return TagFieldIndex.TAG_INDEX_COMPDEV;
            case 15:return TagFieldIndex.TAG_INDEX_COMPDEVPERCENT;
            case 16:return TagFieldIndex.TAG_INDEX_COMPTIMEMAX;
            case 17:return TagFieldIndex.TAG_INDEX_COMPTIMEMIN;
            case 18:return TagFieldIndex.TAG_INDEX_EXCDEV;

            case 19:return TagFieldIndex.TAG_INDEX_EXCDEVPERCENT;
            case 20:return TagFieldIndex.TAG_INDEX_EXCTIMEMAX;
            case 21:return TagFieldIndex.TAG_INDEX_EXCTIMEMIN;
            case 22:return TagFieldIndex.TAG_INDEX_CLASSOF;

            case 23:return TagFieldIndex.TAG_INDEX_CHANGEDATE;
            case 24:return TagFieldIndex.TAG_INDEX_CHANGER;
            case 25:return TagFieldIndex.TAG_INDEX_CREATEDATE;
            case 26:return TagFieldIndex.TAG_INDEX_CREATOR;
            case 27:return TagFieldIndex.TAG_INDEX_MIRROR;

            case 28:return TagFieldIndex.TAG_INDEX_MS;
            case 29:return TagFieldIndex.TAG_INDEX_FULLNAME;
            case 30:return TagFieldIndex.TAG_INDEX_BASE_LAST;
            // As with code 0, 4096 resolves to the scan marker rather than TAG_INDEX_SOURCE.
            // Likewise 8192 and 12288 below return the calc and snapshot markers rather than
            // TAG_INDEX_EQUATION and TAG_INDEX_TIMESTAMP.
            case 4096:return TagFieldIndex.TAG_INDEX_SCAN_FIRST;
            case 4097:return TagFieldIndex.TAG_INDEX_SCAN;

            case 4098:return TagFieldIndex.TAG_INDEX_INSTRUMENT;
            case 4099:return TagFieldIndex.TAG_INDEX_LOCATION1;
            case 4100:return TagFieldIndex.TAG_INDEX_LOCATION2;
            case 4101:return TagFieldIndex.TAG_INDEX_LOCATION3;
            case 4102:return TagFieldIndex.TAG_INDEX_LOCATION4;

            case 4103:return TagFieldIndex.TAG_INDEX_LOCATION5;
            case 4104:return TagFieldIndex.TAG_INDEX_USERINT1;
            case 4105:return TagFieldIndex.TAG_INDEX_USERINT2;
            case 4106:return TagFieldIndex.TAG_INDEX_USERREAL1;

            case 4107:return TagFieldIndex.TAG_INDEX_USERREAL2;
            case 4108:return TagFieldIndex.TAG_INDEX_SCAN_LAST;
            case 8192:return TagFieldIndex.TAG_INDEX_CALC_FIRST;
            case 8193:return TagFieldIndex.TAG_INDEX_TRIGGER;
            case 8194:return TagFieldIndex.TAG_INDEX_TIMECOPY;
            case 8195:return TagFieldIndex.TAG_INDEX_PERIOD;

            case 8196:return TagFieldIndex.TAG_INDEX_CALC_LAST;
            case 12288:return TagFieldIndex.TAG_INDEX_SNAPSHOT_FIRST;
            case 12289:return TagFieldIndex.TAG_INDEX_VALUE;
            case 12290:return TagFieldIndex.TAG_INDEX_QUALITY;
            case 12291:return TagFieldIndex.TAG_INDEX_SNAPSHOT_LAST;

            default:return null;
        }
    }
}
