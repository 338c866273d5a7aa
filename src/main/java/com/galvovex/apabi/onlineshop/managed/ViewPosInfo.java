/*
 * Holds paging counters for a list view. init() resets them to the constructor's values (page 1,
 * count 0, the rest -1) so one instance can be reused.
 */
package com.galvovex.apabi.onlineshop.managed;

public class ViewPosInfo {
	public int totalCount;
	public int curPage;
	public int totalPage;
	public int startPos;
	public int itemCount;
	
	public ViewPosInfo() {
		totalCount = 0;
		curPage = 1;
		totalPage = -1;
		startPos = -1;
		itemCount = -1;
	}
	
	public void init() {
		totalCount = 0;
		curPage = 1;
		totalPage = -1;
		startPos = -1;
		itemCount = -1;
	}
}
