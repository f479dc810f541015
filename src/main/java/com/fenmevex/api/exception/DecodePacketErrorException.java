/*
 * Checked exception whose message joins a fixed label, its error code and the detail.
 */
package com.fenmevex.api.exception;

public class DecodePacketErrorException extends Exception {
	private static final long serialVersionUID = -9109095195076522406L;
	private long errcode = 0xFFFF2033L;
	public long getErrcode(){
		return errcode;
	}
	@Override
	public String getMessage()
	{
		// A null detail message appears as null in the text.
		return "解包错误(" + Long.toHexString(errcode) + ") "+ super.getMessage();
	}
}
