package com.lorrilio.api.impl;
import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.exception.UnexpectedMethodException;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.util.BytesConvertUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IBase point-property queries. Each call does one request and reply exchange on the
 * shared server connection and returns one value per requested id.
 */
public class GoldenBaseImpl extends Golden implements IBase {
	private IServerable goldenServer;

	
	/**
	 * Returns one excmax per id in request order, or null when the server reports no results.
	 */
	@Override
	public int[] getExcmaxs(int[] ids)
		throws Exception{
		// Null or empty ids are rejected before the connection lock is taken.
		if (ids == null || ids.length == 0) {
			throw new InvalidParameterException();
		}
		
		List<GoldenField> fields;
		int count = ids.length;
		// Every call locks on the shared connection so a request and its reply are never
		// interleaved with another thread's exchange on it.
		synchronized(goldenServer.getConnection()) {
			// A failed precondition check is reported as InvalidParameterException, the same type
			// used for bad input.
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetExcmaxsProp，发送请求 */
			fields = new ArrayList<>();
			DatagramBaseLoad.datagram_get_excmaxs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_excmaxs_prpperty.newBuilder();
			List<Integer> listIds = new ArrayList<>();
			// The generated builder takes boxed Integers, so the ints are copied one by one.
			for(int id:ids){
				listIds.add(id);
			}
			builder.addAllIds(listIds);
			DatagramBaseLoad.datagram_get_excmaxs_prpperty request = builder.build();
			byte[] requestBytes = request.toByteArray();
			// The header carries the id count as well as the encoded request length.
			List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					0, 0,  count, 1, requestBytes.length);
			fields.addAll(headerFields);
			msgAddBytes(fields, requestBytes, "len", "buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().sendPacket(fields, false);
			
			/* msgGetExcmaxsProp，接收结果 */
			int[] errors = new int[count];
			fields = new ArrayList<>();
			// The reply is pre-encoded with an empty excmaxs list and count zero errors, so the
			// field list handed to receivePacket already has the header, length and buffer slots
			// the reply is read into.
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp.newBuilder();
			List<Integer> listPeriod = new ArrayList<>();
			builderresp.addAllExcmaxs(listPeriod);
			List<Integer> listErrors = new ArrayList<>();
			for(int error:errors){
				listErrors.add(error);
			}
			builderresp.addAllErrors(listErrors);
			DatagramBaseLoad.datagram_get_excmaxs_prpperty_resp response = builderresp.build();
			byte[] responseBytes = response.toByteArray();

			fields.addAll(getMsgHeader2(GoldenMsgID.MSG_GET_EXCMAXS_PROP,
					0, 0, count, 1, responseBytes.length));

			msgAddBytes(fields, responseBytes, "len", "buf_data");
			fields.add(getMsgTail());
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			// Field 6 of the received list carries the server's result count. Zero or a negative
			// value makes the method return null, not an empty array.
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			
			/* msgGetExcmaxsProp，解析返回值 */
			int[] excmaxs = new int[count];

			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			// Parses only the middle of the received buffer, dropping 4 bytes at each end. A
			// 20-byte buffer yields a message read from bytes 4 to 15. The builder still holds the
			// zeroed errors from the template, and merging appends to repeated fields, so only the
			// excmaxs list is read back.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> excmaxslist = builderresp.getExcmaxsList();
			// Loops over the returned list rather than over count, so entries the server did not
			// send stay 0.
			for(int i = 0; i < excmaxslist.size(); i++){
				excmaxs[i] = excmaxslist.get(i);
			}
			
			return excmaxs;
		}
	}

	
	/**
	 * Returns one excmin per id in request order, or null when the server reports no results.
	 */
	@Override
	public int[] getExcMins(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_EXCMINS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetExcminsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetExcminsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetExcminsProp，接收结果 */
			int[] excmins = new int[count];
			int[] errors = new int[count];
			// excmins and errors only shape the receive template. Per-id errors are never returned
			// to the caller.
			fields = BaseProtocol.getInstance().msgGetExcminsPropRespFields(0, count, 0, excmins, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}

			/* msgGetExcminsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excmins_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excmins_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			// Same 4-byte trim at each end of the buffer as in getExcmaxs.
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> excminslist = builderresp.getExcminsList();
			// Indexes the list up to count, so a reply with fewer than count entries throws
			// IndexOutOfBoundsException.
			for(int i = 0; i < excmins.length; i++){
				excmins[i] = excminslist.get(i);
			}

			return excmins;
		}
	}

	/**
	 * Returns one class byte per id, or null when the server reports no results.
	 */
	@Override
	public byte[] getClassofs(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_CLASSOFS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetClassofsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetClassofsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetClassofsProp，接收结果 */
			byte[] classofs = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetClassofsPropRespFields(0, count, 0, classofs, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}

			/* msgGetClassofsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_classofs_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_classofs_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> classofslist = builderresp.getClassofsList();
			for(int i = 0; i < classofs.length; i++){
				// byteValue keeps only the low 8 bits, so 300 becomes 44.
				classofs[i] = classofslist.get(i).byteValue();
			}

			return classofs;
		}
	}

	
	/**
	 * Returns one table id per point id, or null when the server reports no results.
	 */
	@Override
	public short[] getTablesIds(int[] ids) throws UnsupportedEncodingException, IOException, ParseException, UnexpectedMethodException, Exception {
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_TABLES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetTablesProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetTablesPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetTablesProp，接收结果 */
			short[] tablesIds = new short[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetTablesPropRespFields(0, count, 0, tablesIds, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			
			/* msgGetTablesProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_tables_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_tables_prpperty_resp.newBuilder();
			
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> tablesIdslist = builderresp.getTablesList();
			for(int i = 0; i < tablesIds.length; i++){
				// The cast keeps only the low 16 bits, so 70000 becomes 4464.
				tablesIds[i] = (short)(int)tablesIdslist.get(i);
			}

			return tablesIds;
		}
	}

	
	/**
	 * Returns one flag per id, converted from bytes, or null when the server reports no results.
	 */
	@Override
	public Boolean[] getSummarys(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_SUMMARYS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetSummarysProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetSummarysPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetSummarysProp，接收结果 */
			byte[] summarys = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetSummaysPropRespFields(0, count, 0, summarys, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			// Sized by the server's result count, while summarys is always ids.length long. Both
			// arrays go to bytesToBoolean as they are.
			Boolean[] bools = new Boolean[result];
			/* msgGetSummarysProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_summarys_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_summarys_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> summaryslist = builderresp.getSummarysList();
			// Indexes the reply list up to ids.length, so a shorter list throws
			// IndexOutOfBoundsException.
			for(int i = 0; i < summarys.length; i++){
				summarys[i] = summaryslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(summarys, bools);
			return bools;
		}

	}

	
	/**
	 * Returns one mirror flag per id, or null when the server reports no results.
	 */
	@Override
	public Boolean[] getMirrors(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_STEPS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetMirrorsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetMirrorsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetMirrorsProp，接收结果 */
			byte[] mirrors = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetMirrorsPropRespFields(0, count, 0, mirrors, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			// Sized by the server's result count, not by ids.length.
			Boolean[] bools = new Boolean[result];
			/* msgGetMirrorsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_mirrors_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_mirrors_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> mirrorslist = builderresp.getMirrorsList();
			for(int i = 0; i < mirrors.length; i++){
				mirrors[i] = mirrorslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(mirrors, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one step flag per id, or null when the server reports no results.
	 */
	@Override
	public Boolean[] getSteps(int[] ids) throws UnsupportedEncodingException, IOException, ParseException,
	UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_STEPS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetStepsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetStepsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetStepsProp，接收结果 */
			byte[] steps = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetStepsPropRespFields(0, count, 0, steps, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			// Sized by the server's result count, not by ids.length.
			Boolean[] bools = new Boolean[result];
			/* msgGetStepsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_steps_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_steps_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> stepslist = builderresp.getStepsList();
			for(int i = 0; i < steps.length; i++){
				steps[i] = stepslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(steps, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one shutdown flag per id, or null when the server reports no results.
	 */
	@Override
	public Boolean[] getShutDowns(int[] ids) throws IOException, UnexpectedMethodException, Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_SHUTDOWNS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetShutDownsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetShutDownsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetShutDownsProp，接收结果 */
			byte[] shutdowns = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetShutDownsPropRespFields(0, count, 0, shutdowns, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			// Sized by the server's result count, not by ids.length.
			Boolean[] bools = new Boolean[result];
			/* msgGetShutDownsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_shutdowns_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_shutdowns_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> shutdownslist = builderresp.getShutdownsList();
			for(int i = 0; i < shutdowns.length; i++){
				shutdowns[i] = shutdownslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(shutdowns, bools);
			return bools;
		}
	}

	
	/**
	 * Returns one archive flag per id, or null when the server reports no results.
	 */
	@Override
	public Boolean[] getArchives(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_ARCHIVES_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}
			
			/* msgGetArchivesProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetArchivesPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetArchivesProp，接收结果 */
			byte[] archives = new byte[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetArchivesPropRespFields(0, count, 0, archives, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			// Sized by the server's result count, not by ids.length.
			Boolean[] bools = new Boolean[result];
			/* msgGetArchivesProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_archives_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_archives_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Integer> archiveslist = builderresp.getArchivesList();
			for(int i = 0; i < archives.length; i++){
				archives[i] = archiveslist.get(i).byteValue();
			}
			BytesConvertUtil.bytesToBoolean(archives, bools);
			return bools;
		}
	}
	
	/**
	 * Returns one low limit per id in request order, or null when the server reports no results.
	 */
	@Override
	public float[] getLowLimits(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_LOWLIMITS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}

			/* msgGetLowLimitsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetLowLimitsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetLowLimitsProp，接收结果 */
			float[] lowlimits = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLowLimitsPropRespFields(0, count, 0, lowlimits, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			/* msgGetLowLimitsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_lowlimits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_lowlimits_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> lowlimitslist = builderresp.getLowlimitsList();
			// Requires at least ids.length entries in the reply list, otherwise get throws
			// IndexOutOfBoundsException.
			for(int i = 0; i < lowlimits.length; i++){
				lowlimits[i] = lowlimitslist.get(i).floatValue();
			}

			return lowlimits;
		}
	}

	/**
	 * Returns one high limit per id in request order, or null when the server reports no results.
	 */
	@Override
	public float[] getHighLimits(int[] ids) throws Exception {
		if (ids == null || ids.length <= 0) {
			throw new InvalidParameterException();
		}
		List<GoldenField> fields;
		synchronized(goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(),
					GoldenMsgID.MSG_GET_HIGHLIMITS_PROP,
					goldenServer.getConnection().getLogin())) {
				throw  new InvalidParameterException();
			}

			/* msgGetHighlimitsProp，发送请求 */
			int count = ids.length;
			fields = BaseProtocol.getInstance().msgGetHighlimitsPropLimits(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);

			/* msgGetHighlimitsProp，接收结果 */
			float[] highlimits = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetHighLimitsRespFields(0, count, 0, highlimits, errors);
			goldenServer.getConnection().receivePacket(fields, true);

			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			final int FIELD_CNT = 6;
			int result = (int)fields.get(FIELD_CNT).getIvalue();
			if (result <= 0){
				return null;
			}
			/* msgGetHighlimitsProp，解析返回值 */
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_highlimits_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_highlimits_prpperty_resp.newBuilder();
			GoldenField resultField = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[])resultField.getData();
			builderresp.mergeFrom(buf, 4, buf.length - 8);
			List<Float> highlimitslist = builderresp.getHighlimitsList();
			// Requires at least ids.length entries in the reply list, otherwise get throws
			// IndexOutOfBoundsException.
			for(int i = 0; i < highlimits.length; i++){
				highlimits[i] = highlimitslist.get(i).floatValue();
			}

			return highlimits;
		}
	}


	
}
