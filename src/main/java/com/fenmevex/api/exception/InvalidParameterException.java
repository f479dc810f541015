/*
 * Checked exception carrying a fixed error code that getMessage prints in hex.
 */
package com.fenmevex.api.exception;

public class InvalidParameterException extends Exception{

	private static final long serialVersionUID = -2829211880594977203L;

	private long errcode = 0xFFFF0028L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// The result is the label, then (ffff0028), then the detail.
		return "无效的参数(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
