package com.galvovex.apabi.reader.exception;

/**
 * A failed Renren authorization.
 */
public class RenrenAuthError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RenrenAuthError(String message) {
		super(message);
	}
}
