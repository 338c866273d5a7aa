/*
 * Carries the code, message and end time of a token check; success() in Response reads the code.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class ChecktokenResponse extends Response {

	public ChecktokenResponse(int code, String message, String endTime){
		this.code = code;
		this.message = message;
		this.endTime = endTime;
	}
	
	public String getEndTime() {
		return endTime;
	}

}
