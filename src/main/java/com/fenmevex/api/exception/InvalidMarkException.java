/*
 * Checked exception whose message puts a label and its fixed code before the detail.
 */
package com.fenmevex.api.exception;

public class InvalidMarkException extends Exception {
	private static final long serialVersionUID = 8894604108433139582L;
	/**
	 * The code is fixed per class, and this class has no setter for it.
	 */
	private long errcode = 0xFFFF2030L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		return "无法识别的报文头标记(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
