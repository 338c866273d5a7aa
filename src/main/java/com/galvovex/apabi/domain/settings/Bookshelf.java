/*
 * Holds bookshelf view settings: whether the shelf shows a grid or a list, a list state value, and
 * the current page of the local and download lists.
 */
package com.galvovex.apabi.domain.settings;

public class Bookshelf extends SettingsBaseInfo {
	/**
	 * Defaults to the grid view, so isBookshelfGridview is true until setBookshelfState changes
	 * it.
	 */
	private int           mBookshelfState    = MY_BOOKSHELF_GRID_VIEW;
	private long          mBooklistState     = 1;
	/**
	 * Both page counters start at 1, and their setters accept any int.
	 */
	private int           mLocallistCurPage  = 1;
	private int           mDownloadlistCurPage = 1;
	
	public void setBookshelfState(int bookshelfState) {
		mBookshelfState = bookshelfState;
	}

	public int getBookshelfState() {
		return mBookshelfState;
	}

	public void setBooklistState(long booklistState) {
		mBooklistState = booklistState;
	}

	public long getBooklistState() {
		return mBooklistState;
	}
	
	public int getLocallistCurPage() {
    	return mLocallistCurPage;
    }

    public void setLocallistCurPage(int localAllBookCurPage) {
        this.mLocallistCurPage = localAllBookCurPage;
    }

    public int getDownloadlistCurPage() {
        return mDownloadlistCurPage;
    }

    public void setDownloadlistCurPage(int downloadListCurPage) {
        this.mDownloadlistCurPage = downloadListCurPage;
    }
    
    /**
     * Any state other than the two view constants makes both this check and isBookshelfGridview
     * return false.
     */
    public boolean isBookshelfListview() {
        return mBookshelfState == MY_BOOKSHELF_LIST_VIEW;
    }
    
    public boolean isBookshelfGridview() {
        return mBookshelfState == MY_BOOKSHELF_GRID_VIEW;
    }
}
