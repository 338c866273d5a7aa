/*
 * Keeps bookshelf view state: whether the shelf shows as a grid or a list, a book-list state
 * value, and the current page of the local list and of the download list.
 */
package com.galvovex.apabikit.domain.settings;

public class Bookshelf extends SettingsBaseInfo {
	
	// 书架状态: 1 网格, 2 列表
	private int mBookshelfState = 1;
	// 书籍列表的状态
	private long mBooklistState = 1L;
	
	// 记录本地列表位置
	private int mLocallistCurPage = 1;
	// 记录下载列表位置
	private int mDownloadlistCurPage = 1;
	
	public void setBookshelfState(int bookshelfState) {
		this.mBookshelfState = bookshelfState;
	}
	
	public int getBookshelfState() {
		return mBookshelfState;
	}
	
	/**
	 * The book-list state is a long and is stored as given, with no checks.
	 */
	public void setBooklistState(long booklistState) {
		this.mBooklistState = booklistState;
	}
	
	public long getBooklistState() {
		return mBooklistState;
	}
	
	public int getLocallistCurPage() {
		return mLocallistCurPage;
	}
	
	public void setLocallistCurPage(int locallistCurPage) {
		this.mLocallistCurPage = locallistCurPage;
	}
	
	public int getDownloadlistCurPage() {
		return mDownloadlistCurPage;
	}
	
	public void setDownloadlistCurPage(int downloadlistCurPage) {
		this.mDownloadlistCurPage = downloadlistCurPage;
	}
	
	/**
	 * Both view checks compare mBookshelfState with constants inherited from SettingsBaseInfo. A
	 * stored value that matches neither constant makes both checks return false.
	 */
	public boolean isBookshelfListview() {
		return (mBookshelfState == MY_BOOKSHELF_LIST_VIEW);
	}
	
	public boolean isBookshelfGridview() {
		return (mBookshelfState == MY_BOOKSHELF_GRID_VIEW);
	}
}
