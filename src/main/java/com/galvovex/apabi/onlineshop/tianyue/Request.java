/*
 * Base for the service calls: subclasses build a GET URL from BASEURL, and getData() returns null
 * unless a subclass supplies a POST body.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public abstract class Request {

	String BASEURL; 
	
	String  DOMAIN = "tyread.tylib.com";
	
	public Request(String baseUrl) {
		this.BASEURL = baseUrl;
	}
	public abstract String getUrl();
	
	public byte[] getData(){
		return null;
	}
}
