/*
 * Checked exception with a fixed error code that getMessage shows in hex before the detail
 * message.
 */
package com.fenmevex.api.exception;

public class DataTypeNotMatchException extends Exception {
	private static final long serialVersionUID = -2596989561246495571L;
	private long errcode = 0xFFFF001CL;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// The code prints as ffff001c: lowercase, with no 0x prefix.
		return "数据类型不匹配(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
