/*
 * Collects a document's catalog list, catalog count, encoding code and size. isEmpty checks only
 * the list and treats null like empty, and addCatalog stores a copy, so later changes to the
 * argument do not reach the list.
 */
package com.galvovex.txtkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @class TPKDocInfo
 * @brief 文档信息结构
 */
public class TPKDocInfo implements Serializable {

	private static final long serialVersionUID = 4810260815213045663L;
	public ArrayList<TPKCatalog> catalogs;
	public int catalogCount;
	public int textEncoding;
	public long docSize;
	
	public TPKDocInfo(){
		catalogCount = 0;
		// The encoding codes match TXTTextConverter's table, where code 0 (ASCII) is decoded as
		// GBK.
		textEncoding = TEXT_ENCODING_ASCII;
		docSize = 0;
		catalogs = new ArrayList<TPKCatalog>();
	}
	
	/**
	 * 获取目录列表.
	 * @return 目录列表
	 */
	public List<TPKCatalog> getElements() {
		return catalogs;
	}
	
	/**
	 * 判断目录列表是否为空.
	 * @return boolean
	 */
	public boolean isEmpty() {
		if( catalogs == null || catalogs.isEmpty()) {
			return true;
		}
		else{
			return false;
		}
	}

	// Native code to set this class's field value.
	//增加单个目录
	private void addCatalog(TPKCatalog value){
		catalogs.add(new TPKCatalog(value));
	}
		
	public static final int TEXT_ENCODING_ASCII = 0;
	public static final int TEXT_ENCODING_UTF16LE = 1;
	public static final int TEXT_ENCODING_UTF16BE = 2;
	public static final int TEXT_ENCODING_UTF8 = 3;
	public static final int TEXT_ENCODING_UTF8_NOBOM = 4;
	public static final int TEXT_ENCODING_BIG5 = 5;

}
