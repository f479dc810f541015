/*
 * Checked exception exposing a fixed error code, which its message also shows in hex.
 */
package com.fenmevex.api.exception;

public class EncodePacketErrorException extends Exception{
	private long errcode = 0xFFFF2034L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		return "编包错误(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
