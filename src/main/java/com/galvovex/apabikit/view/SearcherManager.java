package com.galvovex.apabikit.view;

/**
 * 查询模块接口，由各种阅读器实现。
 *  
 */
public interface SearcherManager {
	/**
	 * 初始化搜索模块
	 */
	public boolean initSearcher();
	
	/**
	 * 按照指定的关键词开始搜索
	 * @param param 搜索的关键词
	 */
	public void startSearch(String param);
	
	/**
	 * 搜索下一个
	 */
	public void next();
	
	/**
	 * 搜索上一个
	 */
	public void previous();
	
	/**
	 * 取消搜索
	 */
	public void restoreOriginalPosition();
	
	/**
	 * 销毁搜索模块
	 */
	public void unInitSearcher();
}
