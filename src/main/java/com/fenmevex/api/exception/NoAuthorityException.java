/*
 * Checked exception whose getMessage puts a fixed label and the hex error code before the detail.
 */
package com.fenmevex.api.exception;

public class NoAuthorityException extends Exception {

	private static final long serialVersionUID = 6083242552824749266L;
	private long errcode = 0xFFFF2008L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		return "当前用户无权限操作(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
