package com.lorrilio.api.impl;
import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.util.DateUtil;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础api接口
 */
public class  GoldenBaseImpl extends Golden implements IBase
{
	/**
	 * Every call locks on this server's connection and talks through it.
	 */
	private IServerable goldenServer;
	
	/**
	 * Fetches one float per id. The send and the receive run under one lock so that another thread
	 * cannot interleave its own request on this connection. The lock only holds if getConnection
	 * returns the same object on every call.
	 */
	@Override
	public float[] getTypicals(int[] ids) throws UnexpectedMethodException, Exception 
	{
		// A null or empty id array is rejected before the lock is taken, so nothing is sent.
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TYPICALS_PROP, goldenServer.getConnection().getLogin()))
			{
				// A failed apiPre is reported with the same InvalidParameterException as bad ids.
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTypicalsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			float[] typicals = new float[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetTypicalsPropRespFields(0, count, 0, typicals, errors);
			// receivePacket fills the template built just above, so its field order must match the
			// reply. The return code read by getRet and the result count at index 6 both depend on
			// that order.
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			// The return code is checked before anything in the body is parsed. On failure the
			// thrown message comes from the GoldenError.
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			// Field 6 holds the result count. Zero or a negative value returns null rather than an
			// empty array, so callers must check for null.
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			DatagramBaseLoad.datagram_get_typicals_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_typicals_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			// The buffer holds 4 bytes before and 4 bytes after the protobuf body, so only the
			// middle is parsed. For a 40-byte buffer that is offset 4 and length 32.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> typicalslist = builderresp.getTypicalsList();
			// Reads one value per requested id. get(i) throws IndexOutOfBoundsException if the
			// reply holds fewer entries than there are ids.
			for (int i = 0; i < typicals.length; i++) {
				typicals[i] =  typicalslist.get(i);
			}
			return typicals;
		}
	}
	
	/**
	 * Returns change dates as strings, one per id, or null when the reply reports no results.
	 */
	@Override
	public String[] getChangeDates(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CHANGEDATES_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetChangeDatesPropFields(count,ids);
	        goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			int[] dateTimes = new int[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetChangeDatesPropRespFields(0, count, 0, dateTimes, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			// dates is sized by the reply's result count, while dateTimes is sized by the number
			// of ids.
			String[] dates = new String[result];
			DatagramBaseLoad.datagram_get_changedates_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_changedates_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> dateslist = builderresp.getChangedatesList();
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] =  dateslist.get(i);
			}
			// Both arrays are handed over, and dates is the array returned.
			DateUtil.getDate(dates, dateTimes);
			return dates;
		}
	}
	
	/**
	 * Returns creation dates as strings, one per id, or null when the reply reports no results.
	 */
	@Override
	public String[] getCreateDates(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CREATEDATES_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCreatedatesPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			int[] dateTimes = new int[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetCreateDatesPropRespFields(0, count, 0, dateTimes, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			String[] dates = new String[result];
			DatagramBaseLoad.datagram_get_createdates_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_createdates_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> dateslist = builderresp.getCreatedatesList();
			for (int i = 0; i < dateTimes.length; i++) {
				dateTimes[i] =  dateslist.get(i);
			}
			// Both arrays are handed over, and dates is the array returned.
			DateUtil.getDate(dates, dateTimes);
			return dates;
		}
	}
	
	/**
	 * Returns one digits value per id, narrowed to short.
	 */
	@Override
	public short[] getDigits(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_DIGITS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetDigitsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			short[] digits = new short[count];
			int[] errors = new int[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetDigitsPropRespFields(0, count, 0, digits, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_digits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_digits_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> digitslist = builderresp.getDigitsList();
			for (int i = 0; i < digits.length; i++) {
				// shortValue keeps only the low 16 bits, so a value of 70000 would come back as
				// 4464.
				digits[i] = digitslist.get(i).shortValue();
			}
			return digits;
		}
	}
	
	/**
	 * Returns one table tag name per id, decoded as GBK.
	 */
	@Override
	public String[] getTableTagNames(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TABLE_DOT_TAGS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetTableDotTagsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] tableTagNames = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetTableDotTagsPropRespFields(0, count, 0, lens, tableTagNames, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_dot_tags_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_dot_tags_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> tableTagNameslist = builderresp.getDotTagsList();
			for (int i = 0; i < tableTagNames.length; i++) {
				// Tag names are decoded as GBK and then trimmed, which strips leading and trailing
				// spaces and control characters.
				tableTagNames[i] = tableTagNameslist.get(i).toString("gbk").trim();
			}
			return tableTagNames;
		}
	}
	
	/**
	 * Returns one description per id. Each entry is decoded as GBK without its final byte.
	 */
	@Override
	public String[] getDescs(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_DESCS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetDescsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] descs = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetDescsPropRespFields(0, count, 0, lens, descs, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_descs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_descs_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> descslist = builderresp.getDescsList();
			for (int i = 0; i < descs.length; i++) {
				ByteString by = descslist.get(i);
				byte[] bs = by.toByteArray();
				// The last byte of each entry is dropped before GBK decoding, so a 5-byte entry
				// gives 4 decoded bytes. An empty entry gives length -1, which makes the String
				// constructor throw.
				descs[i] = new String(bs, 0, bs.length - 1, "gbk");
			}
			return descs;
		}
	}

	/**
	 * Returns one unit string per id, decoded as UTF-8.
	 */
	@Override
	public String[] getUnits(int[] ids) throws Exception
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_UNITS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetUnitsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] units = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];

			//获取包头
			fields = BaseProtocol.getInstance().msgGetUnitsPropRespFields(0, count, 0, lens, units, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}


			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}


			DatagramBaseLoad.datagram_get_units_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_units_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> unitslist = builderresp.getUnitsList();
			for (int i = 0; i < units.length; i++) {
				// Units are decoded as UTF-8, unlike table tag names and descriptions, which are
				// decoded as GBK.
				units[i] = unitslist.get(i).toStringUtf8();
			}
			return units;
		}
	}
	/**
	 * Returns one changer string per id, decoded as UTF-8.
	 */
	@Override
	public String[] getChangers(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CHANGERS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;

			List<GoldenField> fields = BaseProtocol.getInstance().msgGetChangersPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] changers = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetChangersPropRespFields(0, count, 0, lens, changers, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_changers_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_changers_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> changerslist = builderresp.getChangersList();
			for (int i = 0; i < changers.length; i++) {
				changers[i] = changerslist.get(i).toStringUtf8();
			}
			return changers;
		}
	}
	
	/**
	 * Returns one creator string per id, decoded as UTF-8.
	 */
	@Override
	public String[] getCreators(int[] ids) throws Exception 
	{
		if (ids == null || ids.length <= 0)
		{
			throw new InvalidParameterException();
		}
		// 加锁
		synchronized (goldenServer.getConnection())
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_CREATORS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			int count = ids.length;


			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCreatorsPropFields(count,ids);
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] creators = new String[count];
			int[] errors = new int[count];
			short[] lens = new short[count];
			
			//获取包头
			fields = BaseProtocol.getInstance().msgGetCreatorsPropRespFields(0, count, 0, lens, creators, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			
			//获取包尾
			GoldenError ret = getRet(fields);
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			
			
			// 解析数据包正文: datagram_bytes + header_resp_bytes + len(datagram_base_load)+byte[](datagram_base_load) +field_ret 			// 3-1、获取返回结果实体类
			int FIELD_CNT = 6;
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			DatagramBaseLoad.datagram_get_creators_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_creators_prpperty_resp.newBuilder();
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> creatorslist = builderresp.getCreatorsList();
			for (int i = 0; i < creators.length; i++) {
				creators[i] = creatorslist.get(i).toStringUtf8();
			}
			return creators;
		}
	}
	
	/**
	 * Unlike the other getters, this one builds both the request and the reply template here
	 * rather than through BaseProtocol. It still returns null when the reply reports no results.
	 */
	@Override
	public String[] getTags(int[] ids) throws Exception 
	{
		if (ids == null || ids.length == 0) 
		{
			throw new InvalidParameterException();
		}
		int count = ids.length;

		// 加锁
		synchronized (goldenServer.getConnection()) 
		{
			// 数据访问前预处理
			if (!apiPre(goldenServer.getConnection(),GoldenMsgID.MSG_GET_TAGS_PROP, goldenServer.getConnection().getLogin()))
			{
				throw new InvalidParameterException();
			}

			// 2、发送属性数据（设点、清点、设值等）
			List<GoldenField> fields = new ArrayList<GoldenField>();
			//整理请求协议
			
			//获取自定义协议中的请求属性的部分
			//包体：
			DatagramBaseLoad.datagram_get_tags_prpperty.Builder builder = DatagramBaseLoad.datagram_get_tags_prpperty.newBuilder();
			// The protobuf builder takes boxed integers, so the ids are copied into a list first.
			List<Integer> listIds = new ArrayList<Integer>();
			for (int id : ids) {
				listIds.add(id);
			}
			builder.addAllIds(listIds);
			DatagramBaseLoad.datagram_get_tags_prpperty packet = builder.build();
			byte[] bts = packet.toByteArray();//转化为二进制保存
			
			//包的其他头部各种：
			
			List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TAGS_PROP,0, 0,count, 1,bts.length);
			fields.addAll(headerFields);
			msgAddBytes(fields, bts,"len","buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().sendPacket(fields, false);

			//  3、接收返回数据，判断是否操作成功（设点、清点、设值等）,如有返回值，根据不同的属性接收结果集
			// 3、接收返回数据
			String[] tags = new String[count];
			int[] errors = new int[count];
			fields = new ArrayList<GoldenField>();
			
		      //响应协议包体解析
			//包体：
			DatagramBaseLoad.datagram_get_tags_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_tags_prpperty_resp.newBuilder();
		    List<ByteString> listtags = new ArrayList<ByteString>();
		    // tags was just allocated, so every entry is null and this loop adds nothing. The
		    // template body carries only the count zeroed error codes.
		    for (String b : tags) {
		    	if (b!=null&&b.length()>0) {
		    		listtags.add(ByteString.copyFrom(b,"GBK"));
				}
			}
		   
		    builderresp.addAllTags(listtags);

		    List<Integer> listErrors = new ArrayList<Integer>();
		    for (int  e: errors) {
		    	listErrors.add(e);
			}
		    builderresp.addAllErrors(listErrors);
		    DatagramBaseLoad.datagram_get_tags_prpperty_resp responsePacket = builderresp.build();
		    byte[] btss = responsePacket.toByteArray();//转化为二进制保存

		    //其余的包头：，
			fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_TAGS_PROP,0, 0,count, 1,btss.length));
			msgAddBytes(fields, btss,"len","buf_data");
			fields.add(getMsgTail());

			goldenServer.getConnection().receivePacket(fields, true);
			
			
			//包尾
			// 3-1、获取返回结果实体类
			GoldenError ret = getRet(fields);//直接从自定义协议中取出来
			if(ret != GoldenError.GoE_OK){
				throw new Exception(ret.getErrmsg());
			}
			int FIELD_CNT = 6;
			// 为什么是这个，其中包括了： msg_header_bytes，datagram_bytes,header_resp_bytes,len(datagram_base_load),byte[]buf_data,filed_ret
			// 3-2、解析net_values
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) // 无结果返回
			{
				return null;
			}
			
			
			
			GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();
			// mergeFrom appends to repeated fields, so the errors list ends up as the count zeros
			// added above followed by the reply's errors. Tags started empty, so getTagsList holds
			// only the reply's tags.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<ByteString> taglist = builderresp.getTagsList();//取出其中的内容
			
			// The loop runs to the number of tags in the reply, not to count. A shorter reply
			// leaves the trailing entries null, and a longer one throws
			// ArrayIndexOutOfBoundsException on tags.
			for (int i = 0; i < builderresp.getTagsCount(); i++) {
				tags[i] = taglist.get(i).toStringUtf8();
			}
			
			return tags;
		}
	}
}
