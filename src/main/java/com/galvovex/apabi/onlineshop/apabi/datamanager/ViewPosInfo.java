/*
 * Holds paging counters for a listing; reset restores the starting values, page 1, total 0, and -1
 * for the counts.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

public class ViewPosInfo {
    public int totalCount = 0;
    public int curPage  = 1;
    public int totalPage = -1;
    public int startPos = -1;
    /**
     * 每页显示图书的个数。
     */
    public int itemCount = -1;
    
    public void reset() {
    	totalCount = 0;
    	curPage  = 1;
    	totalPage = -1;
    	startPos = -1;
    	itemCount = -1;
    }
}
