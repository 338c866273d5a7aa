/*
 * Holds search hits in a list; addResult appends the given object itself, not a copy, so later
 * edits to it show in the list.
 */
package com.galvovex.txtkit;

import java.util.ArrayList;

/**
 * @class TPKSearchResultManager
 * @brief 文档搜索结果列表管理器
 */
public class TPKSearchResultManager {
	
	public ArrayList<TPKSearchResult> resultList;
	public TPKSearchResultManager(){
		resultList = new ArrayList<TPKSearchResult>();
	}
	
	//包装TPKSearchResult至list
	private void addResult(TPKSearchResult result){
		resultList.add(result);
	}
}
