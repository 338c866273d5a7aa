package com.galvovex.apabi.reader.exception;

/**
 * An error answered by the Renren service for a request.
 */
public class RenrenError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RenrenError(String message) {
		super(message);
	}
}
