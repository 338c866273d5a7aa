/*
 * Shared key names for the tianyue shop code: the shop name, response fields and stored fields;
 * Token saves under token and endTime.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class TianyueTag {
    //shopName
    public static final String name         = "tianyue";
    
	public static final String Return       = "Return";
	public static final String Code         = "Code";
	public static final String Message      = "Message";
	
    public static final String uid          = "uid";
    public static final String pwd          = "pwd";
    public static final String token        = "token";
    public static final String endTime      = "endTime";
}
