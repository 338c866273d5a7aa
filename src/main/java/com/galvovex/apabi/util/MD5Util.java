/*
 * Hashes passwords to lowercase hex MD5, either directly or after interleaving the input with ten
 * fixed single-letter tokens.
 */
package com.galvovex.apabi.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * Token i goes before input char i; with tokens t0..t9, the input "123" hashes t0 1 t1 2 t2 3.
	 * At exactly ten chars, the last token precedes the final char, and longer input appends its
	 * remaining chars. Empty input yields null, and userpwd must be non-null.
	 */
	public static String createPWDforTianyue(String userpwd){
		String pwdRl = "a-b-c-d-e-f-g-h-q-w";
		String[] pwdRl1 = pwdRl.split("-");
		String pwd = "";
		String trueList = "";
		if(pwdRl1.length == userpwd.length()){
			for(int i=0; i<pwdRl1.length-1; i++){
				trueList += pwdRl1[i] + userpwd.substring(i,i+1);
			}
			trueList += pwdRl1[pwdRl1.length-1] + userpwd.substring(pwdRl1.length-1);
		}else if(pwdRl1.length<userpwd.length()){
			for(int i=0; i<pwdRl1.length; i++){
				trueList += pwdRl1[i] + userpwd.substring(i,i+1);
			}
			trueList += userpwd.substring(pwdRl1.length,userpwd.length());
		}else if(pwdRl1.length>userpwd.length()){
			for(int i=0; i<userpwd.length(); i++){
				trueList += pwdRl1[i] + userpwd.substring(i,i+1);
			}
		}
		pwd = MD5Util.MD5Encrypt(trueList);
		return pwd;
	}

	public static String createPWDforShuyuan(String userpwd){
		String pwd = "";
		pwd = MD5Util.MD5Encrypt(userpwd);
		return pwd;
	}

	public static String MD5Encrypt(String toEncrypt) {
		String result = "";		
		MessageDigest digest = null;
		// Null or empty input returns null, while an unavailable MD5 algorithm returns an empty
		// string.
		if (toEncrypt == null || toEncrypt.length() == 0)
			return null;
	
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}

		char[] charArray = toEncrypt.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is cast to one byte rather than encoded with a charset.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = digest.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		// Each byte is masked to 0..255 and zero-padded to two hex digits, e.g. 0x0A becomes "0a",
		// so the 16-byte digest gives 32 characters.
		for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
            hexValue.append(Integer.toHexString(val));
		}
		result = hexValue.toString();
		return result;
	}
}
