/*
 * Checked exception with a fixed error code that its overridden message reports.
 */
package com.fenmevex.api.exception;

public class InvalidTimeFormatException extends Exception{

	private static final long serialVersionUID = 6544377828046021802L;
	private long errcode = 0xFFFF1031L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// A missing detail message shows as null.
		return "无效的时间格式字符串(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
