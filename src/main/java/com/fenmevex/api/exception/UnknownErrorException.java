/*
 * Checked exception with a fixed error code, shown in its message.
 */
package com.fenmevex.api.exception;

public class UnknownErrorException extends Exception {
	private static final long serialVersionUID = -186766282959575221L;
	/**
	 * All 32 low bits are set, so toHexString prints ffffffff.
	 */
	private long errcode = 0xffffffffL;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		return "未知错误(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
