package com.galvovex.apabi.domain;

public final class ApabiUserInfo {
	public String organization;  //user organization
	public String user; //user name
	/**
	 * Both fields start as empty strings, never null.
	 */
	public ApabiUserInfo(){
		organization = "";
		user = "";
	}
}
