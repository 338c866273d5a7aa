/*
 * Builds the GET URL that asks the service at baseUrl to check a token.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChecktokenRequest extends Request {
	private String token;
	
	public ChecktokenRequest(String baseUrl, String token) {
		super(baseUrl);
		this.token = token;
	}

	@Override
	public String getUrl() {
		return BASEURL + "?api=checktoken&token=" + encode(token);
	}

	/**
	 * The token is URL-encoded as UTF-8; a null token is concatenated as the text "null", and if
	 * UTF-8 were unsupported the raw value is used.
	 */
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
