/*
 * Searches a book page by page for a pattern and lets a caller step forward and back through every
 * hit. The search starts at a chosen page, runs to the last page, wraps to page 1 and stops on
 * returning to the start. PageForwardIterator keeps that page order, and each page that yields
 * hits is stored as one SearchResultOfOnePage in mSearchResultHistory. The pair
 * mCurIndexInHistory/mIndexInOnePage marks the current hit. Forward calls (getNext, haveNext,
 * getFirstResult) search further pages lazily once the cursor reaches the last cached hit, while
 * backward calls only walk the cache. intialize must run before any search or page query, since
 * the iterator is created there.
 */
package com.galvovex.apabi.reader.view.search;

import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public class BookContentFixedflowSearcher {
	private final static String TAG = "FixedflowSearcher";

	/**
	 * Pattern and flags passed to every findTextInPage call; set only by intialize, and
	 * isNotEmptyResult treats null as not initialized.
	 */
	private CommonSearchOption mSearchOption = null;

	/**
	 * Both search paths add only pages with at least one hit, in search order, so entries follow
	 * the wrapped page order rather than ascending page numbers.
	 */
	private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();
	/**
	 * Cursor made of an entry in the history and a hit within that entry; both are 0 when the
	 * history is empty.
	 */
	private int mCurIndexInHistory = 0;
	private int mIndexInOnePage = 0;

	private PageTextSearcher mSearcher = null;
	// 已经搜索完了
	private boolean mAllSearched = false;
	/**
	 * Created by intialize; the page it points at is the next one to search, not the one last
	 * searched.
	 */
	private PageForwardIterator mNextCounter = null;

	/**
	 * Gates diagnostic logging and checks in the search paths.
	 */
	private boolean mTestShowIndexInfo = false;

	/**
	 * Set once getFirstResult has found a hit, reset by intialize.
	 */
	private boolean mFirstGot = false;

	public BookContentFixedflowSearcher(PageTextSearcher search) {
		mSearcher = search;
	}

	/**
	 * Resets the cursor, the end flag and the history and drops the searcher's own results, so a
	 * new pattern or start page begins a fresh cycle. Example: initialPage 5 with pageCount 8
	 * searches pages 5 to 8, then 1 to 4.
	 */
	public void intialize(int initialPage, int pageCount,
			CommonSearchOption searchOp) {
		mNextCounter = new PageForwardIterator(initialPage, pageCount);
		mCurIndexInHistory = 0;
		mIndexInOnePage = 0;
		mAllSearched = false;
		mSearchOption = searchOp;

		mFirstGot = false;

		if (mSearcher != null)
			mSearcher.clearSearchResult();
		clearHistory();
	}

	public void clearHistory() {
		if (mSearchResultHistory != null) {
			mSearchResultHistory.clear();
		}
	}

	/**
	 * 搜索完之后，最好调用这个函数释放内存
	 */
	public void releaseResourceAfterUsing() {
		clearHistory();

		if (mSearcher != null) {
			mSearcher.clearSearchResult();
		}
	}

	/**
	 * one page search
	 * 
	 * @return true if results of the searched page were added, false otherwise
	 * 
	 */
	public boolean searchOnePage() {
		// 检查退出条件：如果已经在末尾，退出
		if (mNextCounter.isEndReached()) {
			mAllSearched = true;
			return false;
		}

		// Searches exactly one page, unlike searchNext, which keeps going until a page with hits.
		int curPageNo = mNextCounter.getCurPage();
		// 内核搜索
		ArrayList<CommonSearchResult> onePageList = mSearcher.findTextInPage(
				curPageNo, mSearchOption);

		// The iterator moves on before the result is checked, so a page with no hits is still
		// passed over on the next call.
		mNextCounter.advance();

		if (onePageList == null)
			return false;

		if (onePageList.isEmpty()) {
			ReaderLog.e(TAG, "empty list returned by kernel!");
			return false;
		}

		// /////////////////////// debug ///////////////////////
		if (mTestShowIndexInfo) {
			ReaderLog.t(TAG, "Num of result", onePageList.size());
			checkRepeat(onePageList);
			showRects(onePageList);
		}

		// The list is copied because clearSearchResult is called next; the copy is a new list
		// holding the same result objects.
		SearchResultOfOnePage newOne = new SearchResultOfOnePage(curPageNo,
				copyList(onePageList));
		mSearcher.clearSearchResult();
		mSearchResultHistory.add(newOne);
		return true;
	}

	public boolean isFirstGot() {
		return mFirstGot;
	}

	/**
	 * isEmptyResult may search pages until the first hit, so this call can take a while; the
	 * cursor itself is not moved.
	 */
	public SearchResultNode getFirstResult() {
		if (isEmptyResult())
			return null;

		mFirstGot = true;
		return getNodeByIndex(0, 0);
	}

	/**
	 * Returns the hit after the cursor, or null when none remains; with change false it only peeks
	 * and the cursor stays put.
	 */
	public SearchResultNode getNext(boolean change) {

		// 如果缓存中已经有结果
		// else 如果没搜完，就继续搜索当前页
		if (!haveNextSofar()) {
			// Once the cached hits run out, one updateResult call scans forward until a page with
			// hits or the end of the cycle.
			if (!mAllSearched) {
				// none is found, and have never search all, search now.
				if (!updateResult(mSearchOption)) {
					// the book have reach end when doing the last search
					mAllSearched = true;
				}
			}
		}
		if (mTestShowIndexInfo) {
			for (int i = 0; i < mSearchResultHistory.size(); i++) {
				System.out.println(Integer.toString(i) + "th num : "
						+ mSearchResultHistory.get(i).mResult.size());
			}
			ReaderLog.i(Integer.toString(mCurIndexInHistory),
					Integer.toString(mIndexInOnePage) + ", total");
		}

		// getNextResult calls haveNext, which may search once more before the cursor moves.
		return getNextResult(change);
	}

	public boolean isSearchDone() {
		return mAllSearched;
	}

	// 搜索所有结果都为空
	public boolean isEmptyResult() {
		return !isNotEmptyResult();
	}

	/**
	 * Answers from the cache alone and never searches. Example: entries holding 3 and 2 hits with
	 * the cursor at (1,1): the cursor is on the last entry and 1 < 2-1 is false, so false.
	 */
	public boolean haveNextSofar() {
		if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
			return false;

		if (!isHistoryIndexValid()) {
			ReaderLog.e(TAG, "index error haveNextSofar!");
			ReaderLog.e("Indexes", Integer.toString(mSearchResultHistory.size())
					+ " size : index " + Integer.toString(mCurIndexInHistory));
			return false;
		}

		if (mCurIndexInHistory < mSearchResultHistory.size() - 1)
			return true;

		SearchResultOfOnePage curres = mSearchResultHistory
				.get(mCurIndexInHistory);
		return (mIndexInOnePage < (curres.mResult.size() - 1));
	}

	/**
	 * Like haveNextSofar, but it also requires the hit index to be in range, and when the cursor
	 * is on the last cached hit it runs updateResult, which appends the next page with hits if
	 * any, then checks the cache again.
	 */
	public boolean haveNext() {

		// 如果缓存中还没有搜索结果
		if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
			return false;

		if (!isIndexesValid()) {
			ReaderLog.e(TAG, "index error haveNext!");
			return false;
		}

		if(mCurIndexInHistory < mSearchResultHistory.size() - 1) 
			return true;
		
		// 如果当前指向缓存中最后一个结果
		if (mCurIndexInHistory == (mSearchResultHistory.size() - 1)) {
			SearchResultOfOnePage lastres = mSearchResultHistory
					.get(mCurIndexInHistory);
			// 当前页结果没有到达末尾，返回true
			if (mIndexInOnePage < (lastres.mResult.size() - 1))
				return true;

			// 如果还没有搜索完
			// 当前缓存中最后的结果已经处理完了，需要继续搜索，这里只需要调用一次内核的搜索即可，
			// 因为假如前面是因为一次内核找到很多页的情况，不调一次内核就无法得知全部搜索完了
			updateResult(mSearchOption);

			if (mCurIndexInHistory < mSearchResultHistory.size() - 1)
				return true;

			if (mCurIndexInHistory == (mSearchResultHistory.size() - 1)) {
				SearchResultOfOnePage curres = mSearchResultHistory
						.get(mCurIndexInHistory);
				return (mIndexInOnePage < (curres.mResult.size() - 1));
			}
			ReaderLog.e(TAG, "index out of bound!");
			return false;
		}
		ReaderLog.e(TAG, "index out of bound!");

		// 这里应该是程序逻辑错误，再次布尔值收尾。
		return false;
	}

	/**
	 * Backward steps never search; they only move within the cache, so the first cached hit is
	 * where the walk back ends.
	 */
	public boolean havePrevious() {
		if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
			return false;

		if (!isIndexesValid()) {
			ReaderLog.e(TAG, "index error havePrevious!");
			return false;
		}

		if (mCurIndexInHistory > 0)
			return true;

		// 当前页前面还有结果
		if (mIndexInOnePage > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns the hit before the cursor; with change true the cursor moves to it. Example: cursor
	 * (2,0) with entry 1 holding 4 hits returns entry 1's hit 3 and sets the cursor to (1,3).
	 */
	public SearchResultNode getPrevious(boolean change) {
		if (!havePrevious())
			return null;

		SearchResultNode res = null;

		if (mIndexInOnePage > 0) {

			SearchResultOfOnePage curres = getResultOfCurPage();
			res = new SearchResultNode(curres.mResult.get(mIndexInOnePage - 1),
					curres.mPageNo);

			if (change)
				mIndexInOnePage -= 1;

		} else {

			// 上一页在缓存中
			SearchResultOfOnePage prevres = mSearchResultHistory
					.get(mCurIndexInHistory - 1);
			// Both places that add to the history skip empty lists, so a cached entry is expected
			// to hold at least one hit.
			if (prevres.mResult.size() == 0) {
				ReaderLog.e(TAG, "index not right! this will cause disaster!");
				return null;
			}

			res = new SearchResultNode(prevres.mResult.get(prevres.mResult.size() - 1), prevres.mPageNo);

			if (change) {
				mCurIndexInHistory -= 1;
				mIndexInOnePage = prevres.mResult.size() - 1;
			}
		}

		return res;
	}

	/**
	 * One hit paired with the page it was found on; a new node is built on each call, while the
	 * result object is shared with the cache.
	 */
	public static class SearchResultNode {
		public CommonSearchResult mData = null;
		public int mPageNo = 0;

		SearchResultNode() {
		}

		SearchResultNode(CommonSearchResult data, int pageNo) {
			mData = data;
			mPageNo = pageNo;
		}
	}

	/**
	 * Page the iterator will search next, not the page of the current hit; getPageCurrent gives
	 * that one.
	 */
	public int getPageReached() {
		return mNextCounter.getCurPage();
	}

	/**
	 * Page number of the hit under the cursor, or -1 when nothing is cached or the cursor is out
	 * of range.
	 */
	public int getPageCurrent() {
		if (isCurResultEmpty())
			return -1;
		
		if (!isIndexesValid())
			return -1;

		return (mSearchResultHistory.get(mCurIndexInHistory)).mPageNo;
	}

	// 所有搜索结果为空
	public boolean isEmptyResultSofar() {
		return (mSearchResultHistory == null) || mSearchResultHistory.isEmpty();
	}

	private boolean isCurResultEmpty() {
		return (mSearchResultHistory == null) || mSearchResultHistory.isEmpty();
	}
	
	/**
	 * Fraction of the cycle's pages passed, taken from the iterator. Example: start 5 of 8 pages
	 * with the iterator on page 2 gives (8-5+1+2)/8 = 0.75. Returns 1 when the page count is 0 or
	 * less, as after the iterator was built with invalid input.
	 */
	public float getSearchedPercent() {
		if (mNextCounter.getPageCount() <= 0) {
			ReaderLog.e(TAG, "page count is 0!");
			return 1;
		}

		return (float) mNextCounter.getPageVisited() / mNextCounter.getPageCount();
	}

	// ///////////////////////////////////////
	// tools
	// ///////////////////////////////////////

	private class SearchResultOfOnePage {
		public int mPageNo = 0;
		public ArrayList<CommonSearchResult> mResult = null;

		SearchResultOfOnePage(int pageNo,
				ArrayList<CommonSearchResult> result) {
			mPageNo = pageNo;
			mResult = result;
		}
	}

	private SearchResultOfOnePage getResultOfCurPage() {
		if (mSearchResultHistory == null)
			return null;
	
		if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size())
			return null;

		return mSearchResultHistory.get(mCurIndexInHistory);
	}

	// 当前索引指向的结果是否有效，无效的话程序会崩溃,无结果的时候，索引都为零
	private boolean isIndexesValid() {
		if (mSearchResultHistory == null) {
			if (mCurIndexInHistory == 0 && mIndexInOnePage == 0)
				return true;
			else
				return false;
		}

		if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) 
			return false;

		SearchResultOfOnePage curres = mSearchResultHistory.get(mCurIndexInHistory);
		if (mIndexInOnePage < 0 || mIndexInOnePage >= curres.mResult.size())
			return false;

		return true;
	}
	
	// 当前页在缓存中的索引是否有效，无结果的时候，索引为零
	private boolean isHistoryIndexValid() {
		if (mSearchResultHistory == null) {
			if (mCurIndexInHistory == 0)
				return true;
			else
				return false;
		}

		if (mCurIndexInHistory < 0
				|| mCurIndexInHistory >= mSearchResultHistory.size())
			return false;

		return true;
	}

	/**
	 * When the cursor is on an entry's last hit, the next hit is the first one of the following
	 * entry, which exists because haveNext only returns true there when the cursor is on an
	 * earlier entry.
	 */
	private SearchResultNode getNextResult(boolean change) {
		if (!haveNext())
			return null;

		SearchResultOfOnePage tmpPage = mSearchResultHistory
				.get(mCurIndexInHistory);
		int newIndexInPage = -1;
		int newIdnexInHistory = -1;

		SearchResultNode newResult = null;

		if (mIndexInOnePage < (tmpPage.mResult.size() - 1)) {
			newIndexInPage = mIndexInOnePage + 1;
			newIdnexInHistory = mCurIndexInHistory;

			if (change)
				mIndexInOnePage = newIndexInPage;

			newResult = new SearchResultNode(tmpPage.mResult.get(newIndexInPage), tmpPage.mPageNo);
			return newResult;

		} else {
			newIdnexInHistory = mCurIndexInHistory + 1;
			tmpPage = mSearchResultHistory.get(newIdnexInHistory);
			newIndexInPage = 0;

			if (change) {
				mCurIndexInHistory = newIdnexInHistory;
				mIndexInOnePage = newIndexInPage;
			}
			newResult = new SearchResultNode(tmpPage.mResult.get(newIndexInPage), tmpPage.mPageNo);

			return newResult;
		}
	}

	/**
	 * Returns false without searching when intialize has not run, and returns false with
	 * mAllSearched set when searchNext reaches the end of the cycle without a hit.
	 */
	private boolean updateResult(CommonSearchOption searchOp) {
		if (mSearcher == null || mNextCounter == null)
			return false;

		if (mTestShowIndexInfo)
			ReaderLog.e("Searching", "is searching " + searchOp.pattern);

		if (!searchNext(searchOp)) {
			// the book have searched over
			mAllSearched = true;
			return false;
		}
		return true;
	} 

	/**
	 * Shallow copy: a new list holding the same result objects.
	 */
	private ArrayList<CommonSearchResult> copyList(ArrayList<CommonSearchResult> list) {
		ArrayList<CommonSearchResult> ret = new ArrayList<CommonSearchResult>();
		int n = list.size();
		for (int i = 0; i < n; ++i) {
			ret.add(list.get(i));
		}

		return ret;
	}

	/**
	 * Visits pages from initialPage up to pageCount, then from 1 up to initialPage-1, numbered
	 * from 1, and marks the end when it would return to initialPage. With invalid input the
	 * constructor returns early and every field keeps its default.
	 */
	class PageForwardIterator {
		private int mInitialStart = 0;
		private int mPageCount = 0;
		private int mNextIterator = 0;
		private boolean mIsEndReached = false;

		public PageForwardIterator(int initialPage, int pageCount) {
			if (initialPage <= 0 || pageCount <= 0) {
				ReaderLog.e(TAG, "invalid input parameter ! the instance won't work!");
				return;
			}
			mInitialStart = initialPage;

			mNextIterator = initialPage;
			mPageCount = pageCount;
			mIsEndReached = false;
		}

		public int getCurPage() {
			return mNextIterator;
		}

		public int getPageCount() {
			return mPageCount;
		}

		public boolean isEndReached() {
			return mIsEndReached;
		}

		public boolean isAllPagesVisited() {
			return getPageVisited() >= getPageCount();
		}

		/**
		 * Counts the current page as visited. Example: start 5 of 8 gives 7-5+1 = 3 on page 7,
		 * 8-5+1+2 = 6 on page 2, and 8 after the end.
		 */
		public int getPageVisited() {
			int num = 0;
			if (mIsEndReached)
				return mPageCount;
			else if (this.mNextIterator >= mInitialStart) {
				num = this.mNextIterator - mInitialStart + 1;
			} else {
				num = this.mPageCount - this.mInitialStart + 1 + this.mNextIterator;
			}

			return num;
		}

		public void advance() {
			if (mIsEndReached) {
				ReaderLog.p(TAG, "cann't advance!");
				return;
			}

			// From the start page upward the page steps by one, the last page wraps to 1, and
			// pages below the start step up towards it.
			if (mNextIterator >= mInitialStart && mNextIterator != mPageCount) {
				if (mNextIterator > mPageCount) {
					ReaderLog.e(TAG, "logic error!");
					return;
				}
				++mNextIterator;
			} else if (mNextIterator == mPageCount) {
				mNextIterator = 1;
			} else if (mNextIterator < mInitialStart) {
				++mNextIterator;
			} else {
				ReaderLog.e(TAG, "logic error 2!");
				return;
			}

			// Reaching the start page again ends the cycle; with pageCount 1 and start 1, the
			// first advance wraps 1 to 1 and ends at once.
			if (!mIsEndReached && mNextIterator == mInitialStart)
				mIsEndReached = true;

		}

	}

	/**
	 * Counts trailing results of the new list that are the same objects, by reference, as those of
	 * the last cached entry, and logs the count only if every compared pair matches. Example:
	 * cached [a,b,c] and new [x,b,c] match c and b, then differ at a and x, so nothing is logged.
	 */
	private void checkRepeat(ArrayList<CommonSearchResult> list) {
		if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
			return;

		SearchResultOfOnePage lastEle = mSearchResultHistory
				.get(mSearchResultHistory.size() - 1);
		ArrayList<CommonSearchResult> hisLastRets = lastEle.mResult;
		int maxRepeat = (hisLastRets.size() >= list.size()) ? list.size()
				: hisLastRets.size();

		int hisSize = hisLastRets.size();
		int curSize = list.size();
		int repeatNum = 0;
		for (int j = 0; j < maxRepeat; ++j) {
			CommonSearchResult hisNode = hisLastRets.get(hisSize - 1 - j);
			CommonSearchResult curNode = list.get(curSize - 1 - j);

			if (hisNode == curNode)
				++repeatNum;
			else
				return;
		}
		ReaderLog.e(TAG, "Repeated num : " + Integer.toString(repeatNum));
	}

	/**
	 * Logs every rect of every result with its coordinates cut to int.
	 */
	private void showRects(ArrayList<CommonSearchResult> list) {
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			CommonSearchResult tmp = list.get(i);
			ArrayList<CommonRect> rctLst = tmp.rects;
			for (int j = 0; j < rctLst.size(); ++j) {

				CommonRect rct = rctLst.get(j);
				ReaderLog.p("Rect",
						Integer.toString((int) rct.left) + " "
								+ Integer.toString((int) rct.top) + " "
								+ Integer.toString((int) rct.right) + " "
								+ Integer.toString((int) rct.bottom));
			}

		}
	}

	/**
	 * Keeps searching page by page while the kernel returns null or an empty list, as
	 * searchOnePage does not store those either. Returns false only when the whole cycle ends
	 * without a hit.
	 */
	private boolean searchNext(CommonSearchOption searchOp) {
		int pageNum = mNextCounter.getCurPage();

		// 检查退出条件：如果已经在末尾，退出
		while (!mNextCounter.isEndReached()) {
			ArrayList<CommonSearchResult> onePageList = mSearcher
					.findTextInPage(pageNum, searchOp);

			if (onePageList == null || onePageList.isEmpty()) {
				mNextCounter.advance();
				pageNum = mNextCounter.getCurPage();
				continue;
			}

			// ///////////////////////// debug
			// ///////////////////////////
			if(mTestShowIndexInfo)
				ReaderLog.i("Num of result",
							Integer.toString(onePageList.size()));
			if (mTestShowIndexInfo) {
				checkRepeat(onePageList);
				showRects(onePageList);
			}
			SearchResultOfOnePage newOne = new SearchResultOfOnePage(pageNum,
					copyList(onePageList));
			mSearcher.clearSearchResult();
			// The entry keeps pageNum read before this advance, and the iterator moves past the
			// hit page so the next search starts on the following page.
			mNextCounter.advance();
			mSearchResultHistory.add(newOne);
			return true;
		}

		return false;
	}

	/**
	 * A non-empty cache answers at once; only an empty cache triggers a forward search up to the
	 * first hit.
	 */
	private boolean isNotEmptyResult() {
		// 存储结果的列表不为空，就是有结果
		if (!mSearchResultHistory.isEmpty())
			return true;

		// Returning true here makes isEmptyResult false, so getFirstResult goes on and gets null
		// from getNodeByIndex because the history is empty.
		if (mSearchOption == null) {
			ReaderLog.e(TAG, "not inited!");
			return true;
		}

		// search result is emtpy, then search next page, set mAllSearched
		// accordingly
		if (!updateResult(mSearchOption))
			mAllSearched = true;

		return !mSearchResultHistory.isEmpty();
	}

	/**
	 * Returns null for any index outside the cache instead of throwing.
	 */
	private SearchResultNode getNodeByIndex(int historyIndex, int pageIndex) {
		if (historyIndex < 0 || historyIndex >= mSearchResultHistory.size())
			return null;
		SearchResultOfOnePage page = mSearchResultHistory.get(historyIndex);

		if (pageIndex < 0 || pageIndex >= page.mResult.size())
			return null;

		return new SearchResultNode(page.mResult.get(pageIndex),
				page.mPageNo);
	}

	/**
	 * Same page as getPageReached, widened to long.
	 */
	public long getSearchingPage() {
		return mNextCounter.getCurPage();
	}
}
