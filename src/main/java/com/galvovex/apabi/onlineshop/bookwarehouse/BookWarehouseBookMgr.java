package com.galvovex.apabi.onlineshop.bookwarehouse;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;

import java.util.ArrayList;

/**
 * Manage books datas.
 */
public class BookWarehouseBookMgr {
	/**
	 * Page arithmetic uses this size: page p starts at item (p - 1) * 24.
	 */
	public final int PER_PAGE_SIZE = 24;
	
	/**
	 * Feed page info ,orig data is feed's attribute.
	 * It saves a node:
	 * StartIndex
	 * PerPageItems
	 */
	private class BooksPageInfoNode{
		public String mStartIndex = null;
		public String mPerPageItems = null;
		public BooksPageInfoNode(){
			mStartIndex = null;
			mPerPageItems = null;
		}
		
		public void init(){
			mStartIndex= "";
			mPerPageItems = "";
		}
	}

	/**
	 * FeedBooks is list of books feed data.
	 */
	private ArrayList<BookInfo> mFeedBooks = null;
	
	/**
	 * Feed page info node.
	 */
	private BooksPageInfoNode mBooksPageInfoNode = null;
	
	/**
	 * BookCout is count(total) of all the books, as given by the feed.
	 */
	private String mBooksCount = null;

	/**
	 * The feed has total page number.
	 */
	private int mPagesCount = 0;

	/**
	 * The first page is 1 not 0.
	 * The feed curr page number.
	 */
	private int mCurPage = 1;

	/**
	 * Store option links/urls
	 * In order to save: PreviousUrl / NextUrl urls.
	 */
	private LinkInfo mPreviousUrl = null;
	private LinkInfo mNextUrl = null;

	/**
	 * When the constructor finishes, the page info and total are "", there are zero pages, the
	 * current page is 1 and there are no links.
	 */
	BookWarehouseBookMgr(){
		mFeedBooks = null;
		mBooksPageInfoNode = null;
		mBooksCount = null;
		mPagesCount = 0;
		mCurPage = 1;
		mPreviousUrl = null;
		mNextUrl = null;
		
		if(mBooksPageInfoNode==null){
			mBooksPageInfoNode = new BooksPageInfoNode();
		}
		mBooksPageInfoNode.init();
		mBooksCount = "";
		mPagesCount = 0;
		mCurPage = 1;
		mPreviousUrl = null;
		mNextUrl = null;
	}
	
	/**
	 * set books total count.
	 */
	public void setTotal(String total){
		// The page count is recomputed at once, so total must parse as an int. A null or "" total
		// throws NumberFormatException here.
		mBooksCount = total;
		setTotalPage();
	}
	
	/**
	 * Get books total count.
	 */
	public String getTotalBooks(){
		return mBooksCount;
	}
	
	/**
	 * Set per page size.
	 * 
	 */
	public void setPerPageItems(String perpageItems){
		if(mBooksPageInfoNode==null){
			mBooksPageInfoNode = new BooksPageInfoNode();
		}
		mBooksPageInfoNode.mPerPageItems = perpageItems;
	}
	/**
	 * Get per page size.
	 * 
	 */
	public String getPerPageItems(){
		if(mBooksPageInfoNode==null){
			mBooksPageInfoNode = new BooksPageInfoNode();
			mBooksPageInfoNode.init();
		}
		return mBooksPageInfoNode.mPerPageItems;
	}
	
	/**
	 * Set start position.
	 * 
	 */
	public void setStartIndex(String startIndex){
		if(mBooksPageInfoNode==null){
			mBooksPageInfoNode = new BooksPageInfoNode();
		}
		/**
		 * A start index that is one past a page boundary is moved back by one:
		 * 0---0
		 * 1---0
		 * 23---23
		 * 24---24
		 * 25---24
		 */
		int nStart = Integer.valueOf(startIndex);
		// Worked examples: 25 % 24 == 1 gives 24, 49 gives 48 and 1 gives 0. A startIndex that is
		// not a number throws NumberFormatException.
		if(1==nStart%PER_PAGE_SIZE){
			nStart += -1;
		}
		mBooksPageInfoNode.mStartIndex = String.valueOf(nStart);
	}
	/**
	 * Get start position.
	 * 
	 */
	public String getStartIndex(){
		if(mBooksPageInfoNode==null){
			mBooksPageInfoNode = new BooksPageInfoNode();
			mBooksPageInfoNode.init();
		}
		return mBooksPageInfoNode.mStartIndex;
	}

	/**
	 * Set previous link/url.
	 */
	public void setPreviousUrl(LinkInfo previousUrl){
		if(mPreviousUrl!=null){
			mPreviousUrl = null;
		}
		// A new LinkInfo is stored rather than the caller's object, and its contents come from
		// copyLink().
		mPreviousUrl = new LinkInfo();
		mPreviousUrl.copyLink(previousUrl);
	}
	/**
	 * Get previous link/url.
	 */
	public LinkInfo getPreviousUrl(){
		return mPreviousUrl;
	}
	
	/**
	 * Set next link/url.
	 */
	public void setNextUrl(LinkInfo nextUrl){
		if(mNextUrl!=null){
			mNextUrl = null;
		}
		mNextUrl = new LinkInfo();
		mNextUrl.copyLink(nextUrl);
	}
	/**
	 * Get next link/url.
	 */
	public LinkInfo getNextUrl(){
		return mNextUrl;
	}

	/**
	 * Delete all books data and reset the page counters.
	 */
	public void clearAll() {
		clearFeedBooks();
		// After clearAll the manager reports one page, with the current page set to 1.
		mPagesCount = 1;
		mCurPage = 1;
	}

	/**
	 * Get whole books.
	 */
	public ArrayList<BookInfo> getFeedBooks() {
		return mFeedBooks;
	}

	/**
	 * Get BookInfo from wholebooks list.
	 */
	public BookInfo getFeedBookItem(int position) {
		if(mFeedBooks==null){
			return null;
		}
		return mFeedBooks.get(position);
	}

	/**
	 * Add a new book to list.
	 */
	public void addFeedBooks(BookInfo feedBook) {
		if(feedBook==null){
			return;
		}
		if(mFeedBooks==null){
			mFeedBooks = new ArrayList<BookInfo>();
		}
		mFeedBooks.add(feedBook);
	}

	/**
	 * Delete whole books from list.
	 */
	public void clearFeedBooks() {
		if(mFeedBooks == null){
			return;
		}
		
		// A list that was never filled or is already empty returns here, so the page info and
		// total are reset only when there were books to clear.
		if(mFeedBooks.isEmpty()){
			return;
		}
		
		mFeedBooks.clear();
		
		if(mBooksPageInfoNode!=null){
			mBooksPageInfoNode.init();
		}
		mBooksCount = "";
	}

	// //////////books page processing//////////
	/**
	 * Get a page books first position number.
	 */
	public int getPageStartPos(int page) {
		if (page < 1) {
			return -1;
		}
		// Page 1 gives 0 and page 3 gives 48. Pages below 1 give -1.
		return (page - 1) * PER_PAGE_SIZE;//PER_PAGE_SIZE=24.
	}

	/**
	 * Get book list curr page number.
	 */
	public int getCurPageNum() {
		return mCurPage;
	}

	/**
	 * Add book list curr page number.
	 */
	public void addCurPageNum() {
		// There is no bound against the total page count. The caller keeps mCurPage within
		// 1..getTotalPage().
		mCurPage++;
	}

	/**
	 * Minus book list curr page number.
	 */
	public void minusCurPageNum() {
		mCurPage--;
	}

	/**
	 * Set books total page.
	 */
	public void setTotalPage() {
		// Worked examples: 50 books give 3 pages, 48 give 2, and any count up to 24, including 0,
		// gives 1.
		int count = Integer.valueOf(mBooksCount);
		if (count > PER_PAGE_SIZE) {
			if (count % PER_PAGE_SIZE == 0)
				mPagesCount = count / PER_PAGE_SIZE;
			else
				mPagesCount = count / PER_PAGE_SIZE + 1;
		} else
			mPagesCount = 1;
	}

	/**
	 * Get books total page number.
	 */
	public int getTotalPage() {
		return mPagesCount;
	}

	/**
	 * Get books total count number.
	 */
	public int getTotalCount() {
		// Returns 0 for both a null and an empty total.
		if(mBooksCount!=null && mBooksCount.length()!=0){
			return Integer.valueOf(mBooksCount);
		}
		return 0;
	}

	/**
	 * Get books curr multi items count number.
	 */
	public int getCurViewCount() {
		// Used -1 for identify some errors.
		if(mBooksPageInfoNode==null){
			return -1;
		}
		// The count is the feed's per-page items value, not the list size. After init() it is "",
		// and parsing it throws NumberFormatException.
		return Integer.valueOf(mBooksPageInfoNode.mPerPageItems);
	}

	/**
	 * Get books multi items
	 */
	public ArrayList<BookInfo> getCurViewlist() {
		// Returns null both when no list exists and when the list is empty.
		if (mFeedBooks == null) {
			return null;
		}
		if (mFeedBooks.isEmpty()) {
			return null;
		}
		return mFeedBooks;
	}

	/**
	 * Get single book item from Feed books list.
	 */
	public BookInfo getPageItem(int position) {
		if (mFeedBooks == null) {
			return null;
		}
		if (mFeedBooks.size() == 0) {
			return null;
		}
		return mFeedBooks.get(position);
	}

	/**
	 * Re-init the page info, counts and links.
	 */
	public void reInitBooksInfo(){
		// Unlike clearFeedBooks, this keeps the loaded books and the current page number.
		if(mBooksPageInfoNode!=null){
			mBooksPageInfoNode.init();
		}
		mBooksCount = "";
		mPagesCount = 0;
		
		mPreviousUrl = null;
		mNextUrl = null;
	}
	
	public int getPerPageSize(){
		return PER_PAGE_SIZE;
	}
}
