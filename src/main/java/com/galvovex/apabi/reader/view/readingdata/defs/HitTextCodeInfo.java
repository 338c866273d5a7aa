/*
 * A hit on text: a text code paired with a character index into its text. The index is -1 while
 * unset, and validity only requires the text code.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import com.galvovex.cebxkit.CxTextCodeInfo;

public class HitTextCodeInfo {
	/** text code tree获取到的code */
	public CxTextCodeInfo textCode;
	
	/** 字符索引 */
	public int charIndex;
	
	public HitTextCodeInfo() {
		textCode = null;
		charIndex = -1;
	}
	
	public char getPreviousChar() {
		// There is no bounds check: charIndex must be at least 1 here, and below the text's last
		// index for getPostChar.
		return textCode.text.charAt(charIndex - 1);
	}
	public char getChar() {
		return textCode.text.charAt(charIndex);
	}
	public char getPostChar() {
		return textCode.text.charAt(charIndex + 1);
	}
	
	public boolean isValid() {
		return textCode != null;
	}
	
	public boolean isCharIndexAvailable() {
		return isValid() && this.charIndex != -1;
	}
}
