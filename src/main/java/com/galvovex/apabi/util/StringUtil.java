/*
 * Static string helpers: replacing a character's first occurrence, joining strings while skipping
 * nulls, doubling backslashes in book metadata ids, and splitting a path-like URL at its last
 * separator into a base and a final segment.
 */
package com.galvovex.apabi.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Replaces only the first occurrence; returns null, not the input, when motherStr is null or
	 * lacks the character.
	 */
	public static String replace(String motherStr, char replaced, String substitute) {
		if (motherStr == null) {
			return null;
		}

		int index = motherStr.indexOf(replaced);
		if (index == -1) {
			return null;
		}

		char[] tmp = { replaced };
		String expr = new String(tmp);
		// the character is matched literally, not as a regular expression
		return motherStr.replaceFirst(Pattern.quote(expr), Matcher.quoteReplacement(substitute));
	}
	
	/**
	 * 使用StringBuffer拼接String，忽略null
	 * @param strs
	 * @return
	 */
	public static String appendBuffer(String... strs) {
		
		// Example: appendBuffer("a", null, "b") yields "ab"; with no arguments the result is "".
		StringBuffer buffer = new StringBuffer();
		for (String str : strs) {
			if (str != null) {
				buffer.append(str);
			}
		}
		return buffer.toString();
		
	}
	
	/**
	 * 使用StringBuilder拼接String，忽略null
	 *        StringBuilder不是线程安全的，所以不需要考虑synchronized的开销  
	 * @param strs     
	 * @return
	 */
	public static String appendBuild(String... strs) {
		
		StringBuilder builder = new StringBuilder();
		for (String str : strs) {
			if (str != null) {
				builder.append(str);
			}
		}
		return builder.toString();
		
	}
	/**
	 * 修改书的metaId的书不规范问题
	 */
	public static String correctMetaId(String str)
	{
		// A null id comes back as null; otherwise every backslash is doubled, so a\b becomes a\\b.
		if(str==null)
			return str;
		//若metadataId为\则替换成\\
		return str.replace("\\", "\\\\");
	}
	
	
	
	public static String[] separatorOrgUrl(String orgUrl)
	{
		if(orgUrl==null || orgUrl.length()==0)
			return null;
		// File.separator is "/" on Android; example: "x/y/org" splits into ["x/y", "org"].
		int separatorIndex = orgUrl.lastIndexOf(File.separator);
		if(separatorIndex<0)
			return null;
		if(separatorIndex>=orgUrl.length())
			return null;
		
		String baseUrl = orgUrl.substring(0, separatorIndex);
		String orgnazition = orgUrl.substring(separatorIndex+1);
		
		// A separator at index 0 leaves an empty base and one at the end leaves an empty segment;
		// both yield null.
		if(baseUrl==null || baseUrl.length() ==0 || orgnazition == null || orgnazition.length() ==0)
			return null;
		
		String []results = new String[2];
		results[0] = baseUrl;
		results[1] = orgnazition;
		return results;
	}
}
