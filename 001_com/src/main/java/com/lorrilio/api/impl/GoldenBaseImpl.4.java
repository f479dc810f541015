package com.lorrilio.api.impl;

import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.google.protobuf.ByteString;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.enums.Location;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import com.fenmevex.api.util.BytesConvertUtil;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * This class reads per-tag properties from the server. Each getter sends one request and reads one
 * response on the shared connection while holding that connection's monitor.
 */
public class GoldenBaseImpl extends Golden implements IBase {
	
	/**
	 * Every request in this class synchronizes on goldenServer.getConnection() and sends and
	 * receives through it.
	 */
	private IServerable goldenServer;	//服务器

	private static int[] $SWITCH_TABLE$com$rtdb$api$enums$Location;

	/**
	 * 获取timecopys属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public byte[] getTimecopysProperties(int[] ids) throws Exception {
		if (ids != null && ids.length > 0) {
			// Holding the connection's monitor across send and receive stops another thread's
			// request from interleaving. This way the response read here belongs to this request.
			synchronized (goldenServer.getConnection()) {
				// A false result from apiPre is thrown as InvalidParameterException before any
				// packet is sent.
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_TIMECOPYS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetTimecopysPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] timeCopys = new byte[count];
				int[] errors = new int[count];
				// The response field list is built over fresh arrays sized to the request count.
				// After receivePacket, getRet reads the status from that list, and any status
				// other than GoE_OK is thrown as an Exception carrying its message.
				fields = BaseProtocol.getInstance().msgGetTimecopysPropRespFields(0, count, 0, timeCopys, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;						//6,获取field_cnt位置
				// Field index 6 holds the count the server reports, and it replaces the request
				// count here. The copy loop below still runs over timeCopys.length, which is the
				// number of ids requested.
				count = (int) fields.get(FIELD_CNT).getIvalue();
				// A count of zero or less returns null, not an empty array, so callers must check
				// for null.
				if (count <= 0) {								
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_timecopys_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_timecopys_prpperty_resp
						.newBuilder();
				GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();


				// The protobuf message is decoded from the bytes between a 4-byte prefix and a
				// 4-byte suffix of the FIELD_NEXT payload. A 30-byte buffer yields bytes 4 through
				// 25, which is 22 bytes.
				builderresp.mergeFrom(buf, 4, (buf.length - 8));	
				List<Integer> timeCopyslist = builderresp.getTimecopysList();
				// The decoded list must hold at least one entry per requested id, or get(i) throws
				// IndexOutOfBoundsException. Each int is narrowed to its low byte, so 300 becomes
				// 44.
				for (int i = 0; i < timeCopys.length; i++) {
					timeCopys[i] = timeCopyslist.get(i).byteValue();
				}
				return timeCopys;
			}
		}
		// This is reached only when ids is null or empty, and nothing is sent in that case.
		throw new InvalidParameterException();					//参数不足
	}

	/**
	 * 获取location1属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation1sProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {

			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION1S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			// ids is not checked in this method. A null array throws NullPointerException here,
			// after apiPre has already run, and an empty array sends a request with count 0.
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation1sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location1s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation1sPropRespFields(0, count, 0, location1s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location1s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location1s_prpperty_resp
					.newBuilder();

			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			
			byte[] buf = (byte[]) p.getData();

			// The protobuf message sits between a 4-byte prefix and a 4-byte suffix, as in the
			// other getters.
			builderresp.mergeFrom(buf, 4, (buf.length - 8));		
			
			List<Integer> location1slist = builderresp.getLocation1SList();
			for (int i = 0; i < location1s.length; i++) {
				// The decoded list must hold one entry per requested id, or get(i) throws
				// IndexOutOfBoundsException.
				location1s[i] = location1slist.get(i).intValue();
			}
			return location1s;
		}
	}

	/**
	 * 获取location2属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation2sProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION2S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation2sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location2s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation2sPropRespFields(0, count, 0, location2s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location2s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location2s_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location2slist = builderresp.getLocation2SList();
			for (int i = 0; i < location2s.length; i++) {
				location2s[i] = location2slist.get(i).intValue();
			}
			return location2s;
		}
	}

	/**
	 * 获取location3属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation3sProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION3S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation3sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location3s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation3sPropRespFields(0, count, 0, location3s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location3s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location3s_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location3slist = builderresp.getLocation3SList();
			for (int i = 0; i < location3s.length; i++) {
				location3s[i] = location3slist.get(i).intValue();
			}
			return location3s;
		}
	}

	/**
	 * 获取location4属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation4sProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION4S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation4sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location4s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation4sPropRespFields(0, count, 0, location4s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location4s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location4s_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location4slist = builderresp.getLocation4SList();
			for (int i = 0; i < location4s.length; i++) {
				location4s[i] = location4slist.get(i).intValue();
			}
			return location4s;
		}
	}

	/**
	 * 获取location5属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public int[] getLocation5sProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_LOCATION5S_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetLocation5sPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			int[] location5s = new int[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetLocation5sPropRespFields(0, count, 0, location5s, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_location5s_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_location5s_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Integer> location5slist = builderresp.getLocation5SList();
			for (int i = 0; i < location5s.length; i++) {
				location5s[i] = location5slist.get(i).intValue();
			}
			return location5s;
		}
	}

	/**
	 * 获取location属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @param location
	 *            要获取的location属性
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override
	public int[] getLocationsProperties(int[] ids, Location location) throws Exception {
		if (ids != null && ids.length > 0) {
			// This array is returned only when the switch reaches default; each matched case
			// replaces it with the per-location result.
			int[] locations = new int[ids.length];

			// The table maps location.ordinal() to a case number, and cases 1 to 5 call the
			// matching getLocationNsProperties. Any other number falls to default and returns the
			// zero-filled array of ids.length. A null location throws NullPointerException at
			// ordinal().
			switch ($SWITCH_TABLE$com$rtdb$api$enums$Location()[location.ordinal()]) {
			case 1:
				locations = getLocation1sProperties(ids);
				break;
			case 2:
				locations = getLocation2sProperties(ids);
				break;
			case 3:
				locations = getLocation3sProperties(ids);
				break;
			case 4:
				locations = getLocation4sProperties(ids);
				break;
			case 5:
				locations = getLocation5sProperties(ids);
				break;
			default:
				break;
			}
			return locations;
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取excdevpercents属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public float[] getExcdevpercentsProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EXCDEVPERCENTS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			// As in the location getters, a null ids throws NullPointerException here, and an
			// empty one sends a count of 0.
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetExcdevpercentsFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			float[] excdevPercents = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetExcdevpercentsRespFields(0, count, 0, excdevPercents, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_excdevpercents_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_excdevpercents_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<Float> excdevPercentslist = builderresp.getExcdevpercentsList();
			for (int i = 0; i < excdevPercents.length; i++) {
				// The decoded list must hold one entry per requested id, or get(i) throws
				// IndexOutOfBoundsException.
				excdevPercents[i] = excdevPercentslist.get(i).floatValue();
			}
			return excdevPercents;
		}
	}

	/**
	 * 获取equations属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getEquationsProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_EQUATIONS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetEquationsPropFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			String[] equations = new String[count];
			int[] errors = new int[count];
			// The lens array is passed only to the response field list, and the strings come from
			// the decoded protobuf below.
			short[] lens = new short[count];
			fields = BaseProtocol.getInstance().msgGetEquationsPropRespFields(0, count, 0, lens, equations, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_equations_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_equations_prpperty_resp
					.newBuilder();
			GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
			byte[] buf = (byte[]) p.getData();

			builderresp.mergeFrom(buf, 4, (buf.length - 8));
			List<ByteString> eqlist = builderresp.getEquationsList();
			// The loop runs to the decoded equation count, not the id count. If the server returns
			// fewer equations, the remaining slots stay null.
			for (int i = 0; i < builderresp.getEquationsCount(); i++) {
				equations[i] = eqlist.get(i).toStringUtf8();
			}
			List<Integer> erlist = builderresp.getErrorsList();
			// Per-id error codes go into the local errors array; the caller receives only
			// equations.
			for (int i = 0; i < builderresp.getErrorsCount(); i++) {
				errors[i] = erlist.get(i).intValue();
			}
			return equations;
		}
	}

	/**
	 * 获取triggers属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public byte[] getTriggersProperties(int[] ids) throws Exception {
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_TRIGGERS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetTriggersPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] triggers = new byte[count];
				int[] errors = new int[count];
				fields = BaseProtocol.getInstance().msgGetTriggersPropRespFields(0, count, 0, triggers, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int field_id = 6;
				// Field 6 holds the count the server reports. Zero or less returns null even
				// though the status was GoE_OK.
				int successCount = (int) fields.get(field_id).getIvalue();
				if (successCount <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_triggers_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_triggers_prpperty_resp
						.newBuilder();
				GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();
				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<Integer> triggerslist = builderresp.getTriggersList();
				for (int i = 0; i < triggers.length; i++) {
					// Each int is narrowed to a byte, and the list must cover every requested id.
					triggers[i] = triggerslist.get(i).byteValue();
				}
				return triggers;
			}
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取IsScans属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public Boolean[] getIsScans(int[] ids) throws Exception {
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SCANS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetScansPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				byte[] scans = new byte[count];
				int[] errors = new int[count];
				fields = BaseProtocol.getInstance().msgGetScansPropRespFields(0, count, 0, scans, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				// Field 6 holds the count the server reports, and zero or less returns null before
				// any decoding.
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				if (result <= 0) {
					return null;
				}
				Boolean[] bools = new Boolean[count];
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_scans_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_scans_prpperty_resp
						.newBuilder();
				GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();
				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<Integer> scanslist = builderresp.getScansList();
				for (int i = 0; i < scans.length; i++) {
					scans[i] = scanslist.get(i).byteValue();
				}
				// The returned bools is whatever it holds after bytesToBoolean has been given both
				// arrays. It has one slot per requested id.
				BytesConvertUtil.bytesToBoolean(scans, bools);
				return bools;
			}
		}
		throw new InvalidParameterException();
	}

	/**
	 * 获取instruments属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getInstrumentsProperties(int[] ids) throws Exception {
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_INSTRUMENTS_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetInstrumentsPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				String[] instruments = new String[count];
				int[] errors = new int[count];
				short[] lens = new short[count];
				fields = BaseProtocol.getInstance().msgGetInstrumentsPropRespFields(0, count, 0, lens, instruments, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				// Field 6 holds the count the server reports, and zero or less returns null.
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				if (result <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_instruments_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_instruments_prpperty_resp
						.newBuilder();
				GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();

				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<ByteString> instrumentslist = builderresp.getInstrumentsList();
				for (int i = 0; i < instruments.length; i++) {
					// Each entry is decoded as UTF-8, and the list must cover every requested id.
					instruments[i] = instrumentslist.get(i).toStringUtf8();
				}
				return instruments;
			}
		}
		throw new InvalidParameterException();
	}


	/**
	 * 获取的compdevpercents属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	public float[] getCompdevpercentsProperties(int[] ids) throws Exception {
		synchronized (goldenServer.getConnection()) {
			if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPDEVPERCENTS_PROP, goldenServer.getConnection().getLogin())) {
				throw new InvalidParameterException();
			}
			int count = ids.length;
			List<GoldenField> fields = BaseProtocol.getInstance().msgGetCompdevPercentsFields(count, ids);
			goldenServer.getConnection().sendPacket(fields, false);
			float[] compdevPercents = new float[count];
			int[] errors = new int[count];
			fields = BaseProtocol.getInstance().msgGetCompdevPercentsPropRespFields(0, count, 0, compdevPercents, errors);
			goldenServer.getConnection().receivePacket(fields, true);
			GoldenError ret = getRet(fields);						//确保返回正确
			if (ret != GoldenError.GoE_OK) {
				throw new Exception(ret.getErrmsg());
			}
			int FIELD_CNT = 6;										//field_cnt位置为6
			int result = (int) fields.get(FIELD_CNT).getIvalue();
			if (result <= 0) {
				return null;
			}
			// Unlike the other getters, nothing is decoded from the FIELD_NEXT payload here. The
			// returned array is the one handed to msgGetCompdevPercentsPropRespFields, so its
			// contents are whatever receivePacket writes through that field list.
			return compdevPercents;
		}
	}


	/**
	 * 获取sources属性
	 * 
	 * @param ids
	 *            要获取属性的标签ID
	 * @return 获取的属性
	 * @throws Exception
	 */
	@Override

	public String[] getSources(int[] ids) throws Exception {
		if (ids != null && ids.length > 0) {
			synchronized (goldenServer.getConnection()) {
				if (!apiPre(goldenServer.getConnection(), GoldenMsgID.MSG_GET_SOURCES_PROP, goldenServer.getConnection().getLogin())) {
					throw new InvalidParameterException();
				}
				int count = ids.length;
				List<GoldenField> fields = BaseProtocol.getInstance().msgGetSourcesPropFields(count, ids);
				goldenServer.getConnection().sendPacket(fields, false);
				String[] sources = new String[count];
				int[] errors = new int[count];
				short[] lens = new short[count];
				fields = BaseProtocol.getInstance().msgGetSourcesPropRespFields(0, count, 0, lens, sources, errors);
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if (ret != GoldenError.GoE_OK) {
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				// Field 6 holds the count the server reports, and zero or less returns null.
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				if (result <= 0) {
					return null;
				}
				com.lorrilio.api.protocol.DatagramBaseLoad.datagram_get_sources_prpperty_resp.Builder builderresp = DatagramBaseLoad.datagram_get_sources_prpperty_resp
						.newBuilder();
				GoldenField p = (GoldenField) fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();

				builderresp.mergeFrom(buf, 4, (buf.length - 8));
				List<ByteString> sourceslist = builderresp.getSourcesList();
				for (int i = 0; i < sources.length; i++) {
					// Each entry is decoded as UTF-8, and the list must cover every requested id.
					sources[i] = sourceslist.get(i).toStringUtf8();
				}
				return sources;
			}
		}
		throw new InvalidParameterException();
	}
}
