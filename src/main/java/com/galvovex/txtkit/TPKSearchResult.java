/*
 * One search hit: textPos stays -1 until a position is set, and NewText builds text from a char
 * array.
 */
package com.galvovex.txtkit;

/**
 * @class TPKSearchResult
 * @brief 文档搜索结果对象
 */
public class TPKSearchResult {
	public long textPos;
	public String text;
	public int matchBegin;
	public int matchLength;
	
	public TPKSearchResult(){
		textPos = -1;
		text = null;
		matchBegin = 0;
		matchLength = 0;
	}
	
	private void NewText(char str[]){
		text = new String(str);
	}
}
