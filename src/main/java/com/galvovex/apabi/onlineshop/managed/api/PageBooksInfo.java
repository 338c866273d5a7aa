/*
 * Holds one page of book results: the book list and a total count. Each value is set on its own
 * through a setter.
 */
package com.galvovex.apabi.onlineshop.managed.api;

import java.util.List;

/**该对象表示方书中分页对象，目前包含书籍的列表以及总记录条数
 * @param mBookItems 方书书籍结合
 * @param mTotalCount 满足查询条件的结果
 *
 */
public class PageBooksInfo {
	private List<FanshuBookRecord> mBookItems = null;
	/**
	 * Set apart from the list, so nothing here ties it to the size of mBookItems.
	 */
	private int mTotalCount;
	public List<FanshuBookRecord> getBookItems() {
		return mBookItems;
	}
	public void setBookItems(List<FanshuBookRecord> bookItems) {
		this.mBookItems = bookItems;
	}
	
	public int getTotalCount() {
		return mTotalCount;
	}
	public void setTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	
}
