/*
 * Sends login, logout and token-check requests through the inherited doGet and turns each XML
 * reply into a typed response. Each public method returns null when doGet yields no bytes;
 * otherwise it passes the bytes to one shared parse routine, along with a type constant that picks
 * the response class. The parser scans the whole document once. It collects the Code and Message
 * attributes of the Return element and the text of the token and endTime elements.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TianyueInteraction extends Interaction {
	/**
	 * Selector values passed to parse to choose which response class it builds.
	 */
	private static final int Type_Login = 1;
	private static final int Type_Logoff = 2;
	private static final int Type_Checktoken = 3;
	

	public TianyueInteraction() {
	}

	/**
	 * 登录
	 */
	public LoginResponse login(LoginRequest request) {
		byte[] data = doGet(request);
		if (data == null) {
			return null;
		}
		return parseLogin(data);
	}

	/**
	 * 登出
	 */
	public LogoutResponse logout(LogoutRequest request) {
		byte[] data = doGet(request);
		if (data == null) {
			return null;
		}
		return parseLogout(data);
	}

	/**
	 * 校验token
	 */
	public ChecktokenResponse checktoken(ChecktokenRequest request) {
		byte[] data = doGet(request);
		if (data == null) {
			return null;
		}
		return parseChecktoken(data);
	}

	/**
	 * 对byte[]类型的登录接口响应内容进行解析
	 * 
	 * @param data
	 *            服务器响应内容的byte[]类型表示
	 */
	private LoginResponse parseLogin(byte[] data) {
		return (LoginResponse) parse(Type_Login, data);
	}

	/**
	 * 对byte[]类型的登出接口响应内容进行解析
	 * 
	 * @param data
	 *            服务器响应内容的byte[]类型表示
	 */
	private LogoutResponse parseLogout(byte[] data) {
		return (LogoutResponse) parse(Type_Logoff, data);
	}

	/**
	 * 对byte[]类型的校验token接口响应内容进行解析
	 * 
	 * @param data
	 *            服务器响应内容的byte[]类型表示
	 */
	private ChecktokenResponse parseChecktoken(byte[] data) {
		return (ChecktokenResponse) parse(Type_Checktoken, data);
	}

	/**
	 * 对byte[]类型的接口响应内容进行解析
	 * 
	 * @param type
	 *            接口类型
	 * @param data
	 *            服务器响应内容的byte[]类型表示
	 */
	private Response parse(int type, byte[] data) {
		// Bytes are decoded with the platform default charset, so a reply in another encoding may
		// garble non-ASCII text.
		String content = new String(data);
		// Stays 10 when no Return element has a Code attribute or parsing stops before reaching
		// it.
		int code = 10;
		String message = null;
		String token = null;
		String endTime = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			StringReader reader = new StringReader(content);
			pullParser.setInput(reader);
			int eventType = pullParser.getEventType();
			String nodeName;
			String tmp;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Return".equals(nodeName)) {
						int count = pullParser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							if ("Code".equals(pullParser.getAttributeName(i))) {
								tmp = pullParser.getAttributeValue(i);
								if (tmp != null) {
									// The Code attribute text is converted to an int, so a reply
									// with Code="0" yields code 0.
									code = new Integer(tmp);
								}
							} else if ("Message".equals(pullParser
									.getAttributeName(i))) {
								message = pullParser.getAttributeValue(i);
							}
						}
					} else if ("token".equals(nodeName)) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() call below continues after the element.
						token = pullParser.nextText();
					} else if ("endTime".equals(nodeName)) {
						endTime = pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Logout gets only code and message, check-token gets endTime but no token, and an unknown
		// type yields null.
		switch (type) {
		case Type_Login:
			return new LoginResponse(code, message, token, endTime);
		case Type_Logoff:
			return new LogoutResponse(code, message);
		case Type_Checktoken:
			return new ChecktokenResponse(code, message, endTime);
		default:
			break;
		}
		return null;
	}

}
