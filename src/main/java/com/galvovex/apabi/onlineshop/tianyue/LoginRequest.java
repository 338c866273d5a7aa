/*
 * Builds the sign-in GET URL from an Account's uid and already-transformed pwd plus the fixed
 * domain from Request, each URL-encoded as UTF-8.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequest extends Request {
	private String uid;
	private String pwd;
	
	public LoginRequest(String baseUrl, Account account) {
		super(baseUrl);
		// A null account leaves uid and pwd null, which appear as the text "null" in the URL.
		if(account != null) {
			this.uid = account.uid;
			this.pwd = account.pwd;
		}
	}
	
	@Override
	public String getUrl() {
		return BASEURL + "?api=signin&uid=" + encode(uid) + "&pwd=" + encode(pwd) + "&domain=" + encode(DOMAIN);
	}
	
	private static String encode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
