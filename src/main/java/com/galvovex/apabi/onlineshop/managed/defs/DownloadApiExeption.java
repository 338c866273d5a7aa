/*
 * Checked base whose subclasses each report one fixed error-code string.
 */
package com.galvovex.apabi.onlineshop.managed.defs;

public abstract class DownloadApiExeption extends Exception{
	private static final long serialVersionUID = 1L;

	public abstract String getErrorType();
}
