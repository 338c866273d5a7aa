/*
 * Common result fields filled by subclass constructors; success() treats code 0 as success and any
 * other code as failure.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class Response {

	protected int code;

	protected String message;
	
	protected String token;
	
	protected String endTime;
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean success() {
		if(code == 0)
			return true;
		else
			return false;
	}
}
