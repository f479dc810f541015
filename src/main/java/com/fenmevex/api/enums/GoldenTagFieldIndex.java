package com.fenmevex.api.enums;

/**
 * Tag field indexes are grouped by high nibble: base 0x0000, scan 0x1000, calc 0x2000 and snapshot
 * 0x3000. Each FIRST marker equals the group's first real index. Each LAST marker is one past the
 * group's last index, for example SUMMARY 0x001E and BASE_LAST 0x001F.
 */
public enum GoldenTagFieldIndex { 
	GOLDEN_TAG_INDEX_BASE_FIRST(0x0000),
	/**
	 * Each group's first field reads its FIRST marker, so it must stay declared after that marker,
	 * or the enum will not compile.
	 */
	GOLDEN_TAG_INDEX_TAG(GOLDEN_TAG_INDEX_BASE_FIRST.getNum()),
	GOLDEN_TAG_INDEX_ID(0x0001), // ID
	GOLDEN_TAG_INDEX_TYPE(0x0002), // dataType
	GOLDEN_TAG_INDEX_TABLE(0x0003), // tableName
	GOLDEN_TAG_INDEX_DESC(0x0004), // description
	GOLDEN_TAG_INDEX_UNIT(0x0005), // engineering units
	GOLDEN_TAG_INDEX_ARCHIVE(0x0006), // archiving
	GOLDEN_TAG_INDEX_DIGITS(0x0007), // display digits (REAL)
	GOLDEN_TAG_INDEX_SHUTDOWN(0x0008),
	GOLDEN_TAG_INDEX_LOWLIMIT(0x0009), // zero-scale value
	GOLDEN_TAG_INDEX_HIGHLIMIT(0x000A), // full-scale value
	GOLDEN_TAG_INDEX_STEP(0x000B), // use step
	GOLDEN_TAG_INDEX_TYPICAL(0x000C), // typical value
	GOLDEN_TAG_INDEX_COMPRESS(0x000D), // use compressing
	GOLDEN_TAG_INDEX_COMPDEV(0x000E), // compressing deviation
	GOLDEN_TAG_INDEX_COMPDEVPERCENT(0x000F), // compDev as % of whole span
	GOLDEN_TAG_INDEX_COMPTIMEMAX(0x0010), // maximum compressing interval
	GOLDEN_TAG_INDEX_COMPTIMEMIN(0x0011), // minimum compressing interval
	GOLDEN_TAG_INDEX_EXCDEV(0x0012), // exceptioning deviation
	GOLDEN_TAG_INDEX_EXCDEVPERCENT(0x0013), // excDev as % of whole span
	GOLDEN_TAG_INDEX_EXCTIMEMAX(0x0014), // maximum exceptioning interval
	GOLDEN_TAG_INDEX_EXCTIMEMIN(0x0015), // minimum exceptioning interval
	GOLDEN_TAG_INDEX_CLASSOF(0x0016), // class Base/Scan/Calc
	GOLDEN_TAG_INDEX_CHANGEDATE(0x0017), // last change date and time
	GOLDEN_TAG_INDEX_CHANGER(0x0018), // who made the last change
	GOLDEN_TAG_INDEX_CREATEDATE(0x0019), // creation date and time
	GOLDEN_TAG_INDEX_CREATOR(0x001A), // who created the tag
	GOLDEN_TAG_INDEX_MIRROR(0x001B), // mirror tag
	GOLDEN_TAG_INDEX_MS(0x001C), // milliseconds
	GOLDEN_TAG_INDEX_FULLNAME(0x001D), // tagname
	GOLDEN_TAG_INDEX_SUMMARY(0x001E), // summary

	GOLDEN_TAG_INDEX_BASE_LAST(0x001F),

	GOLDEN_TAG_INDEX_SCAN_FIRST(0x1000),
	GOLDEN_TAG_INDEX_SOURCE(GOLDEN_TAG_INDEX_SCAN_FIRST.getNum()),
	GOLDEN_TAG_INDEX_SCAN(0x1001),
	GOLDEN_TAG_INDEX_INSTRUMENT(0x1002),
	GOLDEN_TAG_INDEX_LOCATION1(0x1003),
	GOLDEN_TAG_INDEX_LOCATION2(0x1004),
	GOLDEN_TAG_INDEX_LOCATION3(0x1005),
	GOLDEN_TAG_INDEX_LOCATION4(0x1006),
	GOLDEN_TAG_INDEX_LOCATION5(0x1007),
	GOLDEN_TAG_INDEX_USERINT1(0x1008),
	GOLDEN_TAG_INDEX_USERINT2(0x1009),
	GOLDEN_TAG_INDEX_USERREAL1(0x100A),
	GOLDEN_TAG_INDEX_USERREAL2(0x100B),

	GOLDEN_TAG_INDEX_SCAN_LAST(0x100C),

	GOLDEN_TAG_INDEX_CALC_FIRST(0x2000),
	GOLDEN_TAG_INDEX_EQUATION(GOLDEN_TAG_INDEX_CALC_FIRST.getNum()),
	GOLDEN_TAG_INDEX_TRIGGER(0x2001),
	GOLDEN_TAG_INDEX_TIMECOPY(0x2002),
	GOLDEN_TAG_INDEX_PERIOD(0x2003),
	GOLDEN_TAG_INDEX_CALC_LAST(0x2004),

	GOLDEN_TAG_INDEX_SNAPSHOT_FIRST(0x3000),
	GOLDEN_TAG_INDEX_TIMESTAMP(GOLDEN_TAG_INDEX_SNAPSHOT_FIRST.getNum()),
	GOLDEN_TAG_INDEX_VALUE(0x3001),
	GOLDEN_TAG_INDEX_QUALITY(0x3002),
	GOLDEN_TAG_INDEX_SNAPSHOT_LAST(0x3003);

	private int num;
	private GoldenTagFieldIndex(int num) {
		this.num = num;
	}
	public int getNum() {
		return this.num;
	}
	
	
}
