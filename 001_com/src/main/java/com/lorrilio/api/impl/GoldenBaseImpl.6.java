package com.lorrilio.api.impl;
import com.lorrilio.api.protocol.DatagramBaseLoad;
import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.GoldenGlobalEnum;
import com.fenmevex.api.enums.GoldenMsgID;
import com.fenmevex.api.inter.IBase;
import com.fenmevex.api.inter.IServerable;
import com.fenmevex.api.model.GoldenField;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: GoldenBaseImpl 
* @Description: 实现IBase
*
 */
public class GoldenBaseImpl extends Golden implements IBase {

	/**
	 * All calls lock on the connection of goldenServer and send one request, then read one reply.
	 * Every result array is in the same order as the ids passed in.
	 */
	private IServerable goldenServer;

	/*
		 * Get milisecond values for set of point ids.
		 */
		@Override
		public byte[] getMs(int[] ids) throws Exception {
			// Null or empty ids are rejected before the connection is locked or used.
			if(ids == null || ids.length == 0){
				throw new InvalidParameterException();
			}
			
			byte[] ms;
			int[] errors;
			int count = ids.length;
			 
			 // The send and the receive stay in one block on the connection, so a request and its
			 // reply are not split by another thread using the same connection.
			 synchronized (this.goldenServer.getConnection()){
				 // An apiPre failure is reported with the same exception type as bad input.
				 if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_MS_PROP, 
					this.goldenServer.getConnection().getLogin())){
					 throw new InvalidParameterException();
				 }
				 
				 //发送
				 List<GoldenField> wFields = new ArrayList<>();
				 DatagramBaseLoad.datagram_get_ms_prpperty.Builder builder = DatagramBaseLoad.datagram_get_ms_prpperty.newBuilder();
				 List<Integer> listIds = new ArrayList<>(ids.length);
				 for (int id : ids) {
					listIds.add(id);
				}
				 builder.addAllIds(listIds);

				 DatagramBaseLoad.datagram_get_ms_prpperty _packet = builder.build();
				 byte[] bts = _packet.toByteArray();

				 // The header carries the id count and the byte length of the serialized request.
				 List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_MS_PROP, 0, 0, count, 1,  bts.length);
				 wFields.addAll(headerFields);
				 msgAddBytes(wFields, bts, "len", "buf_data");
				 wFields.add(getMsgTail());
				 goldenServer.getConnection().sendPacket(wFields, false);
				 
				 //解析
				 ms = new byte[count];
				 errors = new int[count];
				 // The list is rebuilt as the receive layout: header, the serialized response
				 // template and tail. receivePacket fills these fields, and the status, result and
				 // body are then read from them by index.
				 wFields = new ArrayList<>();
				 DatagramBaseLoad.datagram_get_ms_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_ms_prpperty_resp.newBuilder();
				 
				 List<Integer>  mslist = new ArrayList<>();
				 if(ms.length != 0){
					 for (int er : ms) {
						 mslist.add(er);
					 }
				 }
				 builderresp.addAllMiiliseconds(mslist);
				 List<Integer>  errorslist = new ArrayList<>();
				 if(errors.length != 0){
					 for (int er : errors) {
						 errorslist.add(er);
					 }
				 }
				 builderresp.addAllErrors(errorslist);

				 DatagramBaseLoad.datagram_get_ms_prpperty_resp _packets = builderresp.build();
				 byte[] btss = _packets.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_MS_PROP, 0, 0, count, 1, btss.length);
				wFields.addAll(headerFields);
				msgAddBytes(wFields, btss, "len", "buf_data");
				wFields.add(getMsgTail());
				
				goldenServer.getConnection().receivePacket(wFields, false);
				// On a non-OK status the server message is thrown and nothing else in the reply is
				// read.
				GoldenError ret = getRet(wFields);
				if(ret != GoldenError.GoE_OK){
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				int result = (int) wFields.get(FIELD_CNT).getIvalue();
				// A result of zero or less returns null, not an empty array, even after an OK
				// status, so callers must check for null.
				if(result <= 0){
					return null;
				}
				
				builderresp = DatagramBaseLoad.datagram_get_ms_prpperty_resp.newBuilder();
				// The reply body sits inside the field data with 4 bytes before it and 4 after it.
				// For a 20-byte buffer, mergeFrom parses bytes 4 to 15, which is 12 bytes.
				GoldenField p = wFields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();;
				// A new builder is needed here because protobuf mergeFrom appends to repeated
				// fields. Merging into the template builder would put the reply after its count
				// zero entries, so index i would read those zeros.
				builderresp.mergeFrom(buf, 4, buf.length - 8);
				
				List<Integer>  mslist1 = builderresp.getMiilisecondsList();
				for (int i = 0; i < ms.length; i++) {
					// byteValue keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
					// get(i) throws IndexOutOfBoundsException if the reply holds fewer than count
					// values.
					ms[i] = mslist1.get(i).byteValue();
				}
			 }
			return ms;
		}
		/*
		 * Get types for set of point ids.
		 */
		
		@Override
		public int[] getTypes(int[] ids) throws Exception {
			
			if(ids == null || ids.length == 0){
				throw new InvalidParameterException();
			}
			
            int[] types;
	        int count=  ids.length;
	       
			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_TYPES_PROP, 
					this.goldenServer.getConnection().getLogin())){
 					throw new InvalidParameterException();
				}
				//发送
		       List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_types_prpperty.Builder builder = DatagramBaseLoad.datagram_get_types_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_types_prpperty _packet = builder.build();
				byte[] bts = _packet.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TYPES_PROP, 0, 0, count, 1,  bts.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, bts, "len", "buf_data");
				fields.add(getMsgTail());
				goldenServer.getConnection().sendPacket(fields, false);
				//解析
				types = new int[count];  //返回值
				int[] errors = new int[count];//错误信息
				fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_types_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_types_prpperty_resp.newBuilder();
				
				List<Integer>  typeslist = new ArrayList<>();
				if(types.length != 0){
					for (int er : types) {
						typeslist.add(er);
					}
				}
				builderresp.addAllTypes(typeslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_types_prpperty_resp _packets = builderresp.build();
				byte[] btss = _packets.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_TYPES_PROP, 0, 0, count, 1, btss.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, btss, "len", "buf_data");
				fields.add(getMsgTail());
				
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
					throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				if(result <= 0){
					return null;
				}
				
				// A new builder is used for the same reason as in getMs: merged values would
				// otherwise follow the template's count zero types.
				builderresp = DatagramBaseLoad.datagram_get_types_prpperty_resp.newBuilder();
				GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();;
				builderresp.mergeFrom(buf, 4, buf.length - 8);
				
				List<Integer>  typeslist1 = builderresp.getTypesList();
				for (int i = 0; i < types.length; i++) {
					// get(i) throws IndexOutOfBoundsException if the reply holds fewer than count
					// types.
					types[i] = typeslist1.get(i);
				}
				
			}
	     	
			return types;	
		}
		
		/*
		 * Get compression deviations for set of point ids.
		 */
		@Override
		public float[] getCompdevs(int[] ids) throws Exception {
			  if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}
				
			  float[] compdevs;
		      int count=  ids.length;
		       
			  synchronized (this.goldenServer.getConnection()){
				  if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPDEVS_PROP, 
					 this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				  }
					//发送
				  List<GoldenField> fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_compdevs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compdevs_prpperty.newBuilder();
				  List<Integer> listIds = new ArrayList<>(ids.length);
				  for (int id : ids) {
						listIds.add(id);
				  }
				  builder.addAllIds(listIds);

				  DatagramBaseLoad.datagram_get_compdevs_prpperty _packet = builder.build();
				  byte[] bts = _packet.toByteArray();

				  List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPDEVS_PROP, 0, 0, count, 1,  bts.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, bts, "len", "buf_data");
				  fields.add(getMsgTail());
				  goldenServer.getConnection().sendPacket(fields, false);
				  //解析
				  compdevs = new float[count];
				  // Here the template lists are left empty, so the template length does not grow
				  // with count.
				  fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_compdevs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compdevs_prpperty_resp.newBuilder();

				  List<Float>  compdevslist = new ArrayList<>();
				  builderresp.addAllCompdevs(compdevslist);
				  List<Integer>  errorslist = new ArrayList<>();
				  builderresp.addAllErrors(errorslist);

				  DatagramBaseLoad.datagram_get_compdevs_prpperty_resp _packets = builderresp.build();
				  byte[] btss = _packets.toByteArray();

				  headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPDEVS_PROP, 0, 0, count, 1, btss.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, btss, "len", "buf_data");
				  fields.add(getMsgTail());
					
				  goldenServer.getConnection().receivePacket(fields, true);
				  GoldenError ret = getRet(fields);
				  if(ret != GoldenError.GoE_OK){
					   throw new Exception(ret.getErrmsg());
				  }
				   int FIELD_CNT = 6;
				   int result = (int) fields.get(FIELD_CNT).getIvalue();
				   if(result <= 0){
						return null;
				   }
					GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
					byte[] buf = (byte[]) p.getData();
					// The template builder is reused for the merge. Merged compdevs still start at
					// index 0 only because its compdevs list was left empty.
					builderresp.mergeFrom(buf, 4, buf.length - 8);
					
					List<Float> compdevslists = builderresp.getCompdevsList();
					for(int i = 0; i < compdevs.length; i++) {
						// get(i) throws IndexOutOfBoundsException if the reply holds fewer than
						// count values.
						compdevs[i] = compdevslists.get(i);
					}
				}
				
		        return compdevs;	
		}
		
		/*
		 * Get compression maximum values for set of point ids.
		 */
		@Override
		public int[] getCompmaxs(int[] ids) throws Exception {
			 if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}	
			int count = ids.length;
			int[] compmaxs;

			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPMAXS_PROP, 
					this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				}
					//发送
				List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmaxs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compmaxs_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_compmaxs_prpperty _packet = builder.build();
				byte[] bts = _packet.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMAXS_PROP, 0, 0, count, 1,  bts.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, bts, "len", "buf_data");
				fields.add(getMsgTail());
				goldenServer.getConnection().sendPacket(fields, false);
					
				 //解析
				int[] errors = new int[count];//错误信息
				fields = new ArrayList<>();
				// The errors template holds count zeros, but the compmaxs list starts empty.
				DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp.newBuilder();
				
				List<Integer>  compmaxslist = new ArrayList<>();
				builderresp.addAllCompmaxs(compmaxslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_compmaxs_prpperty_resp _packets = builderresp.build();
				byte[] btss = _packets.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMAXS_PROP, 0, 0, count, 1, btss.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, btss, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				}
				int FIELD_CNT = 6;
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				
				if(result <= 0){
					return null;
				}
					
				compmaxs = new int[count];
				GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();;
				// Reusing the template builder puts count zero errors ahead of the merged ones.
				// Only the compmaxs list is read, and it started empty, so indexes still match the
				// ids.
				builderresp.mergeFrom(buf, 4, buf.length - 8);
					
				List<Integer>  compmaxslist1 = builderresp.getCompmaxsList();
				for (int i = 0; i < compmaxs.length; i++) {
					// get(i) throws IndexOutOfBoundsException if the reply holds fewer than count
					// values.
					compmaxs[i] = compmaxslist1.get(i);
				}
			}
			return compmaxs;	
		}
	    /*
		 * Get compression minimum values for set of point ids.
		 */

		@Override
		public int[] getCompmins(int[] ids) throws Exception {
			 if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
			}
			int count = ids.length;
			int[] compmins; //返回值

			synchronized (this.goldenServer.getConnection()){
				if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_COMPMINS_PROP, 
					this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				}
					//发送
				List<GoldenField> fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmins_prpperty.Builder builder = DatagramBaseLoad.datagram_get_compmins_prpperty.newBuilder();
				List<Integer> listIds = new ArrayList<>(ids.length);
				for (int id : ids) {
					listIds.add(id);
				}
				builder.addAllIds(listIds);

				DatagramBaseLoad.datagram_get_compmins_prpperty _packet = builder.build();
				byte[] bts = _packet.toByteArray();

				List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMINS_PROP, 0, 0, count, 1,  bts.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, bts, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().sendPacket(fields, false);
				int[] errors = new int[count];//错误信息
				 //解析
				fields = new ArrayList<>();
				DatagramBaseLoad.datagram_get_compmins_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_compmins_prpperty_resp.newBuilder();
					
				List<Integer>  compminslist = new ArrayList<>();
				builderresp.addAllCompmins(compminslist);
				List<Integer>  errorslist = new ArrayList<>();
				if(errors.length != 0){
					for (int er : errors) {
						errorslist.add(er);
					}
				}
				builderresp.addAllErrors(errorslist);

				DatagramBaseLoad.datagram_get_compmins_prpperty_resp _packets = builderresp.build();
				byte[] btss = _packets.toByteArray();

				headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_COMPMINS_PROP, 0, 0, count, 1, btss.length);
				fields.addAll(headerFields);
				msgAddBytes(fields, btss, "len", "buf_data");
				fields.add(getMsgTail());
					
				goldenServer.getConnection().receivePacket(fields, true);
				GoldenError ret = getRet(fields);
				if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				}

				int FIELD_CNT = 6;
				int result = (int) fields.get(FIELD_CNT).getIvalue();
				if(result <= 0){
					return null;
				}
				compmins = new int[count];
				GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				byte[] buf = (byte[]) p.getData();;
				// As in getCompmaxs, the merge appends after count zero errors. Only compmins is
				// read, and it started empty.
				builderresp.mergeFrom(buf, 4, buf.length - 8);	
				
				List<Integer>  compminslist1 = builderresp.getCompminsList();
				for (int i = 0; i < compmins.length; i++) {
					// get(i) throws IndexOutOfBoundsException if the reply holds fewer than count
					// values.
					compmins[i] = compminslist1.get(i);
				}
			}
			
			return compmins;	//返回值
		}
		
		/*
		 * Get exception deviations for set of point ids.
		 */

		@Override
		public float[] getExcdevs(int[] ids) throws Exception {
			  if(ids == null || ids.length == 0){
					throw new InvalidParameterException();
				}
			float[] excdevs;

		      int count = ids.length;;
			  synchronized (this.goldenServer.getConnection()){
				  if(!this.apiPre(this.goldenServer.getConnection(), GoldenMsgID.MSG_GET_EXCDEVS_PROP, 
					 this.goldenServer.getConnection().getLogin())){
						throw new InvalidParameterException();
				  }
					//发送
				  List<GoldenField> fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_excdevs_prpperty.Builder builder = DatagramBaseLoad.datagram_get_excdevs_prpperty.newBuilder();
				  // The request carries the ids in the order given, one entry per id, so
				  // duplicates are sent as they are.
				  List<Integer> listPeriod = new ArrayList<>();
				  for (int id : ids) {
					  listPeriod.add(id);
				  }
				  builder.addAllIds(listPeriod);

				  DatagramBaseLoad.datagram_get_excdevs_prpperty _packet = builder.build();
				  byte[] bts = _packet.toByteArray();

				  List<GoldenField> headerFields = getMsgHeader2(GoldenMsgID.MSG_GET_EXCDEVS_PROP, 0, 0, count, 1,  bts.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, bts, "len", "buf_data");
				  fields.add(getMsgTail());
				  goldenServer.getConnection().sendPacket(fields, false);
				  //解析
				  int[] errors = new int[count];//错误信息

				  fields = new ArrayList<>();
				  DatagramBaseLoad.datagram_get_excdevs_prpperty_resp.Builder  builderresp = DatagramBaseLoad.datagram_get_excdevs_prpperty_resp.newBuilder();
				  
				  List<Float>  listcode = new ArrayList<>();
				  builderresp.addAllExcdevs(listcode);
		    	  List<Integer> listErrors = new ArrayList<>();
		    	  for (int error : errors) {
					listErrors.add(error);
				  }
		    	  builderresp.addAllErrors(listErrors);

				  DatagramBaseLoad.datagram_get_excdevs_prpperty_resp _packets = builderresp.build();
				  byte[] btss = _packets.toByteArray();

				  headerFields =  getMsgHeader2(GoldenMsgID.MSG_GET_EXCDEVS_PROP, 0, 0, count, 1, btss.length);
				  fields.addAll(headerFields);
				  msgAddBytes(fields, btss, "len", "buf_data");
				  fields.add(getMsgTail());
					
				  goldenServer.getConnection().receivePacket(fields, true);
				  GoldenError ret = getRet(fields);
				  if(ret != GoldenError.GoE_OK){
						throw new Exception(ret.getErrmsg());
				  }
				  int FIELD_CNT = 6;
				  int result = (int) fields.get(FIELD_CNT).getIvalue();
				  if(result <= 0){
						return null;
				  }
				 
				  excdevs = new float[count];
				  GoldenField p = fields.get(GoldenGlobalEnum.FIELD_NEXT.getNum());
				  byte[] buf = (byte[]) p.getData();
				  // As in getCompmaxs, the merged errors follow count zeros. The excdevs list
				  // started empty, so it lines up with the ids.
				  builderresp.mergeFrom(buf, 4, buf.length - 8);
				    
				  List<Float>  excdevslist = builderresp.getExcdevsList();
				  // This loop runs over the reply size, not count. More values than ids throws
				  // ArrayIndexOutOfBoundsException, and fewer leave trailing entries at 0.0f.
				  for (int i = 0; i < excdevslist.size(); i++) {
					  excdevs[i] = excdevslist.get(i);
				 }
				}
				 	
				return excdevs;
			
		}
		
}
