/*
 * Checked exception exposing a fixed error code, which getMessage prints in hex.
 */
package com.fenmevex.api.exception;

public class UnexpectedMethodException extends Exception {

	private long errcode = 0xFFFF2031L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		return "意外的消息 ID(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
