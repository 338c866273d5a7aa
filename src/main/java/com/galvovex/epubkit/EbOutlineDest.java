package com.galvovex.epubkit;

import java.io.UnsupportedEncodingException;

/**
 * Target of an outline element
 */
public class EbOutlineDest {
	/**
	 * Chapter Number
	 */
	public int chapterNo;
	/**
	 * Tag
	 */
	public String tag;
	/**
	 * Constructs
	 */
	public EbOutlineDest(){
		chapterNo = 0;
		tag = null;
	}
	// Called from native code with the tag as UTF-16LE bytes.
	private void createTag(byte[] pTag) {
		try {
			// UTF-16LE is always supported. If decoding failed, tag would keep its earlier value.
			tag = new String(pTag,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
