package com.galvovex.apabi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingUtil {
	
	public static String getUrlEncode(String content){
		
		// 转义XML特殊字符后再进行URL编码
		if(content.contains("&")){
			// Escaping & first keeps the & of the later &lt; and &gt; from being escaped twice.
			content = content.replaceAll("&", "&amp;");
		}
		if(content.contains("<")){
			content = content.replaceAll("<", "&lt;");
		}
		if(content.contains(">")){
			content = content.replaceAll(">", "&gt;");
		}
		try {
			// For example, "a<b" ends up as "a%26lt%3Bb".
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return content;
	}
	
}
