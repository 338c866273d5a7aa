/*
 * Collects font entries, each a name with a character-set code and a font class, in the order they
 * are added, and hands them out one at a time. Each Set...Font call appends one EbFont and then
 * sets fontCount to the list size. getFont copies entries out in order through a private cursor
 * that starts at zero and only moves forward.
 */
package com.galvovex.epubkit;

import java.util.ArrayList;

public class EbFontCharsets {
	
	/**
	 * english
	 */
	public static final int CHARSET_ANSI =0;
	public static final int CHARSET_BIG5 =136;
	public static final int CHARSET_GB =134;
	public static final int CHARSET_SHITJIS =128;
	public static final int CHARSET_JOHAB =130;
	
	public static final int FONTCLASS_DEFAULT = 0;
	public static final int FONTCLASS_SERIF = 1;		/**< with serifs */
	public static final int FONTCLASS_SANSSERIF = 2;		/**< Without Serifs */
	public static final int FONTCLASS_MONOSPACE = 3;	/**< equal width */
	public static final int FONTCLASS_CURSIVE = 4;	/**< handwritten */
	public static final int FONTCLASS_FANTASY = 5;	/**< Decorative font */
	
	public ArrayList<EbFont> fontCharsets;
	public int fontCount;
	private int index;
	public EbFontCharsets(){
		fontCharsets = new ArrayList<EbFont>();
		// fontCount reads 2 while the list is still empty; the first Set...Font call replaces it
		// with the real size, for example 1.
		fontCount = 2;
		index = 0;
	}
	
	public void SetChineseFont(String COM_DIR_LINUX){
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_GB);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	public void SetChineseFont(String COM_DIR_LINUX,int fontclass){

		// Unlike the one-argument overload, a null name adds nothing here, so fontCount keeps its
		// previous value.
		if(COM_DIR_LINUX == null){
			return;
		}
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_GB,fontclass);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	
	public void SetEnglishFont(String COM_DIR_LINUX){
		
		// A null name adds nothing here; the two-argument English overload has no such check and
		// appends the null name.
		if(COM_DIR_LINUX == null){
			return;
		}
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_ANSI);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	
	public void SetEnglishFont(String COM_DIR_LINUX,int fontclass){
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_ANSI,fontclass);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}

	public void SetJapanseFont(String COM_DIR_LINUX){
		
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_SHITJIS);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}

	public void SetJapanseFont(String japanse,int fontclass){
		EbFont font = new EbFont(japanse, CHARSET_SHITJIS,fontclass);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	
	public void SetKoreanFont(String COM_DIR_LINUX){
		
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_JOHAB);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	public void SetKoreanFont(String korean,int fontclass){
		EbFont font = new EbFont(korean, CHARSET_JOHAB,fontclass);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	
	public void SetTaiwanFont(String COM_DIR_LINUX){
		EbFont font = new EbFont(COM_DIR_LINUX, CHARSET_BIG5);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}
	
	public void SetTaiwanFont(String taiwan,int fontclass){
		EbFont font = new EbFont(taiwan, CHARSET_BIG5,fontclass);
		fontCharsets.add(font);
		fontCount= fontCharsets.size();
	}

	// Copies the next stored font into the given object on each call.
	public void getFont(EbFont font){
		// Once the entries run out, the call returns and leaves the caller's object untouched.
		// With two fonts, the third call sees index 2 > 1. Nothing in this class resets index, so
		// entries can be read out only once.
		if(index<0||index>fontCharsets.size()-1){
			return;
		}
		font.charset = fontCharsets.get(index).charset;
		font.fontName = fontCharsets.get(index).fontName;
		font.fontClass = fontCharsets.get(index).fontClass;
		index++;
	}
	
}
