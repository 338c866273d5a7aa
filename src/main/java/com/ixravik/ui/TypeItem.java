package com.ixravik.ui;

/**
 * Value holder for one font row. isfree is an int flag, while isnewfont is kept as the raw string.
 */
public class TypeItem {
	private int fontId;
	private String isnewfont;
	

	private int isfree;
	public TypeItem(int fontId,int isfree,String isnewfont){
		this.fontId = fontId;
		this.isfree = isfree;
		this.isnewfont = isnewfont;
	}
	
	public int getFontId() {
		return fontId;
	}

	public void setFontId(int fontId) {
		this.fontId = fontId;
	}

	public int getIsfree() {
		return isfree;
	}

	public void setIsfree(int isfree) {
		this.isfree = isfree;
	}

	public String getIsnewfont() {
		return isnewfont;
	}

	public void setIsnewfont(String isnewfont) {
		this.isnewfont = isnewfont;
	}
	
}
