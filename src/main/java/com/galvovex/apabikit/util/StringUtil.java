/*
 * Static string helpers that keep no state and, for most inputs, answer a null or empty value with
 * null or false instead of throwing.
 */
package com.galvovex.apabikit.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串辅助工具类。
 *
 */
public class StringUtil {
	
	/**
	 * 替换字符串中第一次出现的字符为字符串。
	 * @param motherStr 母体字符串。
	 * @param replaced 需要替换的字符。
	 * @param substitute 作为替代的字符串。
	 * @return 结果。母体字符串为null或不含需要替换的字符时，返回null。
	 */
	public static String replace(String motherStr, char replaced, String substitute){
		
		if(motherStr == null)return null;
		// A string without the character gives null, not the unchanged string, so callers must
		// check for null before using the result.
		if(motherStr.indexOf(replaced) == -1)return null;

		// Quoting both sides makes the replacement literal: replacing '.' in "a.b" with "$1" gives
		// "a$1b" and not a regex match or a group reference.
		char[] replacedChars = new char[]{replaced};
		String replacedStr = new String(replacedChars);
		// 按字面替换，避免字符或替代串被当作正则表达式解释。
		return motherStr.replaceFirst(Pattern.quote(replacedStr),
				substitute == null ? null : Matcher.quoteReplacement(substitute));
	}
	
	/**
	 * This method and appendBuild differ only in using StringBuffer or StringBuilder; null parts
	 * are dropped, so ("a", null, "b") gives "ab".
	 */
	public static String appendBuffer(String ...args){
		StringBuffer sb = new StringBuffer();
		for(String e : args){
			if(e != null)sb.append(e);
		}
		
		return sb.toString();
	}
	
	public static String appendBuild(String ...args){
		StringBuilder sb = new StringBuilder();
		for(String e : args){
			if(e != null)sb.append(e);
		}
		
		return sb.toString();
	}
	
	/**
	 * 转换原有ID为正确ID。
	 * 反斜杠分隔符替换为双反斜杠。
	 * @param src 原有ID。
	 * @return 正确ID。
	 */
	public static String correctMetaId(String src){
		if(src == null)return null;
		
		// Each single backslash becomes two, so a\b becomes a\\b.
		return src.replace("\\", "\\\\");
	}
	
	/**
	 * 分割Aba目录中的路径，查出目录名称和对应的组织关键字。
	 * @param orgUrl 原始的Aba目录。
	 * @return 数组0：Aba的基础路径；数组1：组织关键字。
	 */
	public static String[] separatorOrgUrl(String orgUrl){
		
		if(orgUrl == null || orgUrl.length() == 0)return null;
		
		int lastFileSeparator = orgUrl.lastIndexOf(File.separator);
		if(lastFileSeparator < 0 || lastFileSeparator >= orgUrl.length())return null;
		
		// A separator at the very start or end leaves one side empty, and the check below then
		// returns null. With / as the separator, "books/org" gives {"books", "org"}, while "/org"
		// and "books/" give null.
		String baseUrl = orgUrl.substring(0, lastFileSeparator);
		String orgnazition = orgUrl.substring(lastFileSeparator + 1);
		
		if(baseUrl == null || baseUrl.length() == 0 || 
				orgnazition == null || orgnazition.length() == 0)return null;
		
		return new String[]{baseUrl, orgnazition};
	}
	
	/**
	 * 简单的判断字符串值是否有效：非null且不为空符串。
	 * @param str 被检测的字符串。
	 * @return true有效。
	 */
	public static boolean isValid(String str){
		return (str != null && str.length() != 0);
	}
}
