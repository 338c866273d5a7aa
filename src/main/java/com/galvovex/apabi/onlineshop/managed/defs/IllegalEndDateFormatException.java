/*
 * Reports code "-5002" and overrides toString to return a fixed format hint instead of the
 * default.
 */
package com.galvovex.apabi.onlineshop.managed.defs;

public class IllegalEndDateFormatException extends DownloadApiExeption{
	private static final long serialVersionUID = 1L;

	@Override
	public String getErrorType() {
		return "-5002";
	}

	
	@Override
	public String toString() {
		return "Correct format : yyyyMMddHHssmm.";
	}
}
