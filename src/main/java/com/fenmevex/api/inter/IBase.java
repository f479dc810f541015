package com.fenmevex.api.inter;

import com.fenmevex.api.callbackInter.RBTagsChange;
import com.fenmevex.api.callbackInter.RBTagsChangeEx;
import com.fenmevex.api.enums.GoldenSearchSort;
import com.fenmevex.api.enums.GoldenTagFieldIndex;
import com.fenmevex.api.enums.Location;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.enums.UserIntValue;
import com.fenmevex.api.enums.UserRealValue;
import com.fenmevex.api.exception.EncodePacketErrorException;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;
import com.fenmevex.api.model.NamedTypeNameToFieldsCount;
import com.fenmevex.api.model.NamedTypeNameToFieldsCountBase;
import com.fenmevex.api.model.NamedTypePoint;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbCalcPoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.api.model.RtdbTable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.List;

//Java的Base接口
public interface IBase {

	//点表操作————添加表
	RtdbTable appendTable(RtdbTable tableProperty) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点表操作————获取表格数量
	int getTablesCount() throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;	
	
	//点表操作————获取表ID数组
	int getTables(int[] tableIdsArray) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;	
	
	//点表操作————根据表ID获取表格大小
	int getTableSizeById(int tableId) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;	
	//点表操作————根据表名获取表格大小
	int getTableSizeByName(String tableName) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;	
	//点表操作————根据表ID获取表属性
	RtdbTable getTablePropertyById(int tableId) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception; ;	
	//点表操作————根据表名获取表属性
	RtdbTable getTablePropertyByName(String tableName) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception; ;	
	
	
	//点操作————添加点
	void insertPoint(RtdbBasePoint basePoint, RtdbScanPoint scanPoint, RtdbCalcPoint calcPoint) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//点操作————添加Base点
	int insertBasePoint(String pointName, RtdbType type, int tableId, boolean useMs) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//点操作————根据点ID移除点
	void removePointById(int pointId) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//点操作————根据点名移除点
	void removePointByName(String tableDotTag) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点操作————根据点ID获取点属性
	int getPointsProperty(int count, RtdbBasePoint[] bases, RtdbScanPoint[] scans, RtdbCalcPoint[] calcs, int[] errors) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	//点操作————Search法
	int search(String tagmask, String tablemask, String source, String unit, String desc, String instrument, GoldenSearchSort mode, int[] ids, int count ) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	
	//点操作————SearchInBatches法
	int searchInBatches(int start, String tagmask, String tablemask, String source, String unit, String desc, String instrument, GoldenSearchSort mode, int[] ids, int count ) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//数据操作————删除表
	void removeTableById(int tableId) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//数据操作————删除表
	void removeTableByName(String tableName) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//点操作————根据点ID更新点属性
	void updatePointProperty(RtdbBasePoint basePoint, RtdbScanPoint scanPoint, RtdbCalcPoint calcPoint) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	
	//点操作————查找点ID
	int findPoints(int count, String[] tableDotTags, int[] ids, RtdbType types[],  RTDBClass classof[], boolean useMs[]) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	
	//点操作————排序
	int sortPoints(int count,int[] ids,GoldenTagFieldIndex index,int flag ) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点表操作————【根据表ID】修改表名
	void updateTableName(int tableId, String targetTableName) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点表操作————【根据表ID】更新表描述
	void updateTableDescById(int tableId, String description) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点表操作————【根据表NAME】更新表描述
	void updateTableDescByName(String tableName, String description) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;

	//点回收操作————恢复删除的点
	void recoverPoint(int tableId, int pointId)throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————删除回收点
	void purgePoint(int pointId) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————获得已删除的点的数量
	int getRecycledPointsCount() throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————获得已删除的点的ID
	int getRecycledPoints(int[] pointIdBuf,int bufCount) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————搜索已删除的点
	int searchRecycledPoints(String tagmask, String tablemask,String source, String unit,String desc, String instrument,GoldenSearchSort mode, int[] ids, int count)throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————分批次搜索已删除的点
	int searchRecycledPointsInBatches(int start, String tagmask, String tablemask,String source, String unit,String desc, String instrument,
			GoldenSearchSort mode, int[] ids, int count) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————获取回收点Property
	void getRecycledPointProperty(RtdbBasePoint tagBase, RtdbScanPoint tagScan, RtdbCalcPoint tagCalc) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//点回收操作————清空删除的点
	void clearRecycler() throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//订阅独立点
	void subscribeTags(RBTagsChange callback) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//订阅独立点
	void subscribeTagsEx(Object param, RBTagsChangeEx callback) throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, Exception;
	
	//取消订阅独立点
	void cancelSubscribeTags() throws UnsupportedEncodingException, NoAuthorityException, IOException, EncodePacketErrorException, InterruptedException, Exception;
	
	//用户自定义类型---point类型数量获取
	int getNamedTypesCount() throws Exception;
	
	//////////////////////////批量点属性获取//////////////////////////
	//周期
	int[] getPeriodsProperties(int[] pointIds ) throws Exception;
	
	//时间压缩
	byte[] getTimecopysProperties(int[] pointIds ) throws Exception;
	
	//触发器
	byte[] getTriggersProperties(int[] pointIds ) throws Exception;
	
	//计算公式
	String[] getEquationsProperties(int[] pointIds ) throws Exception;
	
	//偏差百分比
	float[] getExcdevpercentsProperties(int[] pointIds ) throws Exception;
	
	//用户自定义浮点属性
	float[] getUserRealProperties(int[] pointIds, UserRealValue userRealNo ) throws Exception;
	
	//用户自定义整形属性
	int[] getUserInts(int[] pointIds, UserIntValue userIntNo ) throws Exception;
	
	//数据位置
	int[] getLocationsProperties(int[] pointIds, Location locNo ) throws Exception;
	
	//所属仪表
	String[] getInstrumentsProperties(int[] pointIds ) throws Exception;
	
	//是否采集点
	Boolean[] getIsScans(int[] pointIds ) throws Exception;
	
	//数据来源
	String[] getSources(int[] pointIds ) throws Exception;
	
	//点精度
	short[] getDigits(int[] pointIds ) throws Exception;
	
	//创建日期
	String[] getCreateDates(int[] pointIds ) throws Exception;
	
	//最后一次修改日期
	String[] getChangeDates(int[] pointIds ) throws Exception;
	
	//典型值
	float[] getTypicals(int[] pointIds ) throws UnexpectedMethodException, Exception;
	
	//最大值
	float[] getHighLimits(int[] pointIds ) throws Exception;
	
	//最小值
	float[] getLowLimits(int[] pointIds ) throws Exception;
	
	//创建者
	String[] getCreators(int[] pointIds ) throws Exception;
	
	//最后一次修改者
	String[] getChangers(int[] pointIds ) throws Exception;
	
	//工程单位
	String[] getUnits(int[] pointIds ) throws Exception;
	
	//描述
	String[] getDescs(int[] pointIds ) throws Exception;
		
	//所属表名
	String[] getTableTagNames(int[] pointIds ) throws Exception;
	
	//是否归档
	Boolean[] getArchives(int[] pointIds ) throws Exception;
	
	//是否关机计算
	Boolean[] getShutDowns(int[] pointIds ) throws IOException, UnexpectedMethodException, Exception;
	
	//是否状态点
	Boolean[] getSteps(int[] pointIds ) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;;
	
	//是否镜像点
	Boolean[] getMirrors(int[] pointIds ) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;;
	
	//是否变化量点
	Boolean[] getSummarys(int[] pointIds ) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;;
	
	//所在表的ID
	short[] getTablesIds(int[] pointIds ) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;
	
	//点级别
	byte[] getClassofs(int[] pointIds ) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;
	
	
	//多条件搜索法search
	int[] search(String tagmask, String tablemask, String source, String unit, String desc, String instrument, String timemask, int classOfMask, int timeUnitMask, int otherMaskNum, String valuemask, GoldenSearchSort mode, int count ) throws Exception;
	
	//多条件搜索法searchpointcount
	int searchPointCount(String tagmask, String tablemask, String source, String unit, String desc, String instrument, String timemask, int classOfMask, int timeUnitMask, int otherMaskNum, String valuemask, GoldenSearchSort mode ) throws Exception;
	
	//插入自定义类型
	int insertNamedTypePoint(NamedTypePoint aTemplate ) throws NoAuthorityException, Exception;
	
	//获取所有自定义类型名称
	String[] getAllNamedTypes() throws Exception;
	
	//获取所有自定义类型名称和字段数
	List<NamedTypeNameToFieldsCountBase> getAllNamedTypesAndFieldsCount() throws NoAuthorityException, Exception;
	
	
	/////////////////////////多点属性批量获取/////////////////////////////////
	//TAG属性批量获取
	String[] getTags(int[] pointIds) throws Exception;
	
	//M属性批量获取
	byte[] getMs(int[] pointIds) throws Exception;
	
	//Type属性批量获取
	int[] getTypes(int[] pointIds) throws Exception;
	
	//压缩偏差属性批量获取
	float[] getCompdevs(int[] pointIds) throws Exception;
	
	//压缩最大间隔属性批量获取
	int[] getCompmaxs(int[] pointIds) throws Exception;
	
	//压缩最小间隔属性批量获取
	int[] getCompmins(int[] pointIds) throws Exception;
	
	//标准偏差属性批量获取
	float[] getExcdevs(int[] pointIds) throws Exception;
	
	//标准最大间隔属性批量获取
	int[] getExcmaxs(int[] pointIds) throws Exception;
	
	//标准最小时间的属性批量获取
	int[] getExcMins(int[] pointIds) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception;
	
	//根据类型名获取DataType
	NamedType getNamedType(String namedTypeName) throws NoAuthorityException, Exception;
	
	//移除指定的DataType
	boolean RemoveNamedType(String namedTypeName) throws NoAuthorityException, Exception;
	
	//获取正式表现采用或不采用内存装载
	TagLoadMemoryFlag[] QueryLoadMemory() throws NoAuthorityException, Exception;
	
	//设置正式表现采用或不采用内存装载
	int SetLoadMemory(TagLoadMemoryFlag[] flags) throws NoAuthorityException, Exception;
	
	//查询需要在内存中装载历史所需的内存大小
	long QueryNeedMemorySize(TagLoadMemoryFlag[] flags) throws NoAuthorityException, Exception;
	
	//获取自定义类型属性
	List<NamedTypeNameToFieldsCount> GetNamedTypeNamesProperty(int[] ids) throws NoAuthorityException, Exception;
	
	//获取已删除的自定义类型属性
	List<NamedTypeNameToFieldsCount> GetRecycledNamedTypeNamesProperty(int[] ids) throws NoAuthorityException, Exception;
	
	//获取某一类型标签数
	int GetNamedTypePointsCount(String namedTypeName) throws NoAuthorityException, Exception;
	
	//获取基本类型的标签数
	int GetBaseTypePointsCount(RtdbType baseType) throws NoAuthorityException, Exception;
	
	//修改自定义类型
	boolean ModifyNamedType(String oldName, String newName, String szDescribe, String[] szFields, String[] szDescribes) throws NoAuthorityException, Exception;
	
	//创建用户自定义类型
	boolean CreateNamedType(String szName, String szDescribe, NamedDataTypeField[] typeFields) throws Exception;
}
