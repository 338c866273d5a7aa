/*
 * Signs users in, up and out against the same bookstore endpoint. signin and signup POST form
 * parameters through HttpUtils.getDatasPost, sending the password Base64-encoded. Each stores the
 * token parsed from the reply in the static mToken before returning it, so every instance shares
 * the latest token. signout sends a GET with the token, returns the boolean from
 * XMLParse.signoutMess and leaves mToken unchanged.
 */
package com.galvovex.apabi.onlineshop.managed.api.impl;

import android.content.Context;

import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.managed.api.LoggerApi;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.onlineshop.managed.defs.EmailExistedException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalUserNameOrPassException;
import com.galvovex.apabi.onlineshop.managed.defs.UserNameExistedException;
import com.galvovex.apabi.onlineshop.managed.utils.HttpUtils;
import com.galvovex.apabi.onlineshop.managed.utils.XMLParse;
import com.galvovex.apabi.util.Base64;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoggerImpl implements LoggerApi{

	/**
	 * Empty until the first signin or signup completes; because it is public and static, every
	 * successful call replaces it for all readers.
	 */
	public static String mToken = "";
	private String BASEURL = ManagedShopActivity.mBooksMgr.getBaseUrl() + "/bookstore/api.do?";
	private String ENC = "UTF-8";
	
	@Override
	public String signin(Context context, String userName,
			String password) throws IllegalUserNameOrPassException, Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api", "signin"));
		params.add(new BasicNameValuePair("username", userName));
		// The password is sent as Base64 of password.getBytes(), which uses the platform default
		// charset; for example, "abc" becomes "YWJj".
		params.add(new BasicNameValuePair("password", Base64.encodeBytes(password.getBytes())));
		// The api name and fields go in the parameter list rather than the URL, so BASEURL is
		// passed unchanged.
		InputStream content = HttpUtils.getDatasPost(BASEURL, params);
		// If parsing throws, the assignment never runs and the previous token stays in place.
		mToken = XMLParse.getToken(content);
		return mToken;
	}

	@Override
	public boolean signout(Context context, String token)
			throws IllegalTokenException, Exception {
		String urlContent = "api=signout&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		
		// The result comes straight from the parser; the shared token is not reset here.
		return XMLParse.signoutMess(content);
	}

	@Override
	public String signup(Context context, UserInfo userInfo)
			throws UserNameExistedException, EmailExistedException, Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("api", "signup"));
		params.add(new BasicNameValuePair("username", userInfo.getUserName()));
		// Same encoding as signin; userInfo and its password must be non-null, or getBytes throws.
		params.add(new BasicNameValuePair("password", Base64.encodeBytes(userInfo.getPassword().getBytes())));
		params.add(new BasicNameValuePair("email", userInfo.getEmail()));
		params.add(new BasicNameValuePair("name", userInfo.getName()));
		InputStream content = HttpUtils.getDatasPost(BASEURL, params);
		// A successful signup signs the user in as well, replacing the shared token just as signin
		// does.
		mToken = XMLParse.getToken(content);
		return mToken;
	}

}
