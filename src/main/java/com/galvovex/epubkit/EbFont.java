package com.galvovex.epubkit;

/**
 * Font helper class
 */
public class EbFont {
	/**
	 * Font name
	 */
	public String fontName;
	/**
	 * Character set of the font
	 */
	public int charset;

	/**
	 * One of EbFontCharsets.FONTCLASS_xxx; 0, FONTCLASS_DEFAULT, when a shorter constructor is
	 * used.
	 */
	public int fontClass;
	/**
	 * Empty Constructor
	 */
	public EbFont(){
		this(null, 0);
	}

	/**
	 * Construction
	 * @param fontName Font name
	 * @param charset Character set of the font
	 */
	public EbFont(String fontName, int charset){
		this(fontName,charset,0);
	}

	public EbFont(String fontName, int charset,int fontclass){
		this.fontName = fontName;
		this.charset = charset;
		this.fontClass = fontclass;
	}
}
