/*
 * One bookstore entry read from the config XML. invalid() is true when embedUrl or authentication
 * is null or empty; the other fields are not checked.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public class ShopItem {
	public String id;
	public String name;
	public String desc;
	public String icon;
	public String type;
	public String url;
	public String embedUrl;
	public String authentication;
	
	public boolean invalid() {
		if(embedUrl == null || authentication == null){
			return true;
		}else if(embedUrl.length() == 0 || authentication.length() == 0){
			return true;
		}else 
			return false;
	}
}
