/*
 * Error type that reports code "-1001" through getErrorType, like its sibling exceptions.
 */
package com.galvovex.apabi.onlineshop.managed.defs;

public class IllegalAPIException extends DownloadApiExeption{
	private static final long serialVersionUID = 1L;

	@Override
	public String getErrorType() {
		return "-1001";
	}


}
