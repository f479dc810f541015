package com.fenmevex.api.exception;

/**
 * The server had no next archive to give: the end of the list (GoE_BATCH_END).
 */
public class ArchiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArchiveException(String message) {
		super(message);
	}

	public String getNextArchiveMessage() {
		return getMessage();
	}
}
