/*
 * A catalog entry pairing a title with its text offset, serializable, with a copy constructor that
 * TPKDocInfo uses when it stores entries.
 */
package com.galvovex.txtkit;

import java.io.Serializable;

/**
 * @class TPKCatalog
 * @brief 文本目录数据结构
 */
public class TPKCatalog implements Serializable {
	private static final long serialVersionUID = -6037533525496236013L;
	public String title;//目录标题
	public long pos;//对应目录得文本偏移
	
	public TPKCatalog() {
		this.title = null;
		this.pos = 0;
	}
	public TPKCatalog(TPKCatalog c) {
		this.title = c.title;
		this.pos = c.pos;
	}
	
	public void NewTitle(char str[]){
		title = new String(str);
	}
}
