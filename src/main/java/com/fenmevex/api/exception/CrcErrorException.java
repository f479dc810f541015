/*
 * Checked exception with a fixed error code that its message reports.
 */
package com.fenmevex.api.exception;

public class CrcErrorException extends Exception{
	private static final long serialVersionUID = -3211811870870028076L;
	private long errcode = 0xFFFF2009L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// The hex form, e.g. ffff2009, has no 0x prefix.
		return "报文CRC校验错误(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
