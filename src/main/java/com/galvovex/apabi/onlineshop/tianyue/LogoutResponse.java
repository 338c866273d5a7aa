/*
 * Sign-out result holding only a code and message; success() means code 0.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class LogoutResponse extends Response {

	public LogoutResponse(int code, String message){
		this.code = code;
		this.message = message;
	}
}
