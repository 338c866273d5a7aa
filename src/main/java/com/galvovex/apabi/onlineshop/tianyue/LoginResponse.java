/*
 * Sign-in result carrying code, message, token and end time; tokenValid() checks only for a
 * non-empty token, separately from success().
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class LoginResponse extends Response {

	public LoginResponse(int code, String message, String token, String endTime){
		this.code = code;
		this.token = token;
		this.message = message;
		this.endTime = endTime;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public boolean tokenValid() {
		if(token != null && token.length() > 0)
			return true;
		else
			return false;
	}
}
