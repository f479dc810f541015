/*
 * Checked exception with a fixed error code and a message built from it.
 */
package com.fenmevex.api.exception;

public class InvalidHeaderException extends Exception {
	
	private static final long serialVersionUID = 1111387165071164857L;
	private long errcode = 0xFFFF000AL;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// Long.toHexString gives ffff000a here, in lowercase.
		return "数据文件头信息错误(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
