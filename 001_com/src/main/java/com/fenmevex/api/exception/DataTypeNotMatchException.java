package com.fenmevex.api.exception;

public class DataTypeNotMatchException extends Exception {
	private static final long serialVersionUID = -2596989561246495571L;
	// int literal, sign-extended to a negative long
	private long errcode = 0xFFFF001C;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// Prints ffffffffffff001c, sixteen hex digits where the other codes print eight, and
		// getErrcode returns a negative number.
		return "数据类型不匹配(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
