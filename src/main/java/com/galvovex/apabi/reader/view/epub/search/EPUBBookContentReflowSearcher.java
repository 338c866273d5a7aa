/*
 * Searches an EPUB document for a pattern one page at a time, starting at the reader's current
 * chapter and page, wrapping from the end of the last chapter to chapter 1 page 1, and stopping
 * once it comes back to the start page. PageForwardIterator walks the positions. searchNext and
 * searchOnePage load each page, run FindTextInPage and append that page's matches to a history
 * list, and a two-index cursor walks the history. getNext, haveNext and isEmptyResult extend the
 * history lazily when the cursor reaches its end. intialize must run first, because it sets the
 * document, the option and the iterator that the other methods use.
 */
package com.galvovex.apabi.reader.view.epub.search;

import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class EPUBBookContentReflowSearcher {

    private static final String TAG = "EPUBReflowSearcher";

    private EPUBDocWrapper mDocWrapper = null;

    /**
     * Option passed to FindTextInPage for every page; set by intialize, and isNotEmptyResult
     * treats null as "not initialized".
     */
    private CommonSearchOption mSearchOption = null;

    /**
     * One entry per searched page that produced a result list, in visiting order: start page
     * first, then forward, wrapping to chapter 1. The two cursor indices below point into it.
     */
    private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();

    /**
     * Index of the history entry holding the current match; moved by getNextResult and getPrevious
     * only when they are asked to move.
     */
    private int mCurIndexInHistory = 0;

    /**
     * Index of the current match within that entry's result list; for the cursor to be valid it
     * must stay within 0 to size minus 1.
     */
    private int mIndexInOnePage = 0;

    /**
     * Set once the iterator has come back to the start page, or a search step found nothing more;
     * after that getNext stops asking for new pages.
     */
    private boolean mAllSearched = false;

    private PageForwardIterator mNextCounter = null;

    /**
     * Turns on diagnostic logging of result counts, repeated entries and match rectangles in both
     * search paths.
     */
    private boolean mTestShowIndexInfo = false;

    /**
     * Set by getFirstResult and cleared by intialize, so callers can tell whether the first match
     * has been handed out yet.
     */
    private boolean mFirstGot = false;

    /**
     * Returns the document's chapter for the number, or null when the wrapper gives none; every
     * caller treats null as "skip this chapter".
     */
    private EPUBChapterWrapper getChapterWrapper(int chapterNo) {
        EPUBChapterWrapper chapterWrapper = mDocWrapper.GetChapter(chapterNo);

        if (chapterWrapper == null) {
            return null;
        }
        return chapterWrapper;
    }

    /**
     * Resets the search for a new pattern or start position. mDocWrapper must be assigned before
     * clearHistory, because releaseChapter reads the chapter count from it. The iterator remembers
     * the start page, and the search stops when it returns there.
     */
    public void intialize(int curChapter, int curPage, EPUBDocWrapper docWrapper, CommonSearchOption searchOp) {
        mDocWrapper = docWrapper;
        int chapterCount = docWrapper.GetChapterCount();
        mNextCounter = new PageForwardIterator(curChapter, curPage, chapterCount);
        mCurIndexInHistory = 0;
        mIndexInOnePage = 0;
        mAllSearched = false;
        mSearchOption = searchOp;
        mFirstGot = false;
        clearHistory(curChapter);
    }

    /**
     * 退出阅读时，请先调用这个函数。
     * 
     * @param curChapter 当前阅读的章节。
     */
    public void clearHistory(int curChapter) {
        // Releases the cached data of the other chapters before the history is dropped. The cursor
        // indices are left as they are; intialize resets them itself.
        releaseChapter(curChapter);
        if (mSearchResultHistory != null) {
            mSearchResultHistory.clear();
        }
    }

    /**
     * 删除除当前以外的其他所有章节对象。 搜索之后因为大量章节对象（仅仅用来搜索）被创建，
     * 继续保存无意义，浪费大量内存。
     * 
     * @param curChapter 当前阅读的章节。
     */
    private void releaseChapter(int curChapter) {
        // Chapter numbers run from 1 to GetChapterCount inclusive, which matches the iterator
        // wrapping to chapter 1.
        for (int i = 1; i <= mDocWrapper.GetChapterCount(); i++) {
            if (i == curChapter) {
                continue;
            } else {
                EPUBChapterWrapper chapterWrapper = mDocWrapper.GetChapter(i);
                if (chapterWrapper == null) {
                    continue;
                }
                // Clear(false) is called only on chapters the wrapper can return; the chapter
                // being read keeps its pages.
                chapterWrapper.Clear(false);
            }
        }
    }

    public void releaseResourceAfterUsing(int curChapter) {
    }

    /**
     * 继续搜索一页并更新搜索结果。当翻过所有页后返回false。
     * 
     * @return boolean true，找到了一页结果；false，翻过了所有页。
     */
    public boolean searchOnePage() {

        // Once the iterator has wrapped back to the start, every call reports the search as done
        // and resets inCount, so a later pass would search the start page again.
        if (mNextCounter.isEndReached()) {
            mAllSearched = true;
            mNextCounter.resetInCount();
            return false;
        }

        EbParseLayoutResult parseResult = new EbParseLayoutResult();

        EPUBChapterWrapper chapterWrapper;
        EPUBPageWrapper pageWrapper;

        // On the first call the iterator still sits on the start page, so that page is searched
        // without advancing; inCount records that it has been visited. Every later call advances
        // first.
        if (mNextCounter.isPositionSame() && mNextCounter.isFirstIn()) {
            mNextCounter.setInCount();
            chapterWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if (chapterWrapper == null) {
                mNextCounter.advance();
                return false;
            }

            pageWrapper = chapterWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, parseResult);
            if (pageWrapper == null) {
                mNextCounter.advance();
                return false;
            }

            if (parseResult.ret != 0) {
                mNextCounter.advance();
                return false;
            }
        } else {
            // Advancing may land back on the start page, which marks the end; that check has to
            // come before any page is loaded.
            mNextCounter.advance();
            if (mNextCounter.isEndReached()) {
                mAllSearched = true;
                mNextCounter.resetInCount();
                return false;
            }

            chapterWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if (chapterWrapper == null) {
                return false;
            }

            pageWrapper = chapterWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, parseResult);
            if (pageWrapper == null) {
                return false;
            }

            if (parseResult.ret != 0) {
                return false;
            }
        }

        // Returning false here and on the failure paths above does not mean the search is over.
        // Only mAllSearched, read through isSearchDone, says that.
        ArrayList<CommonSearchResult> list = pageWrapper.FindTextInPage(mSearchOption);
        
        if (list == null) {
            return false;
        }
        // A page without matches is not stored, so each history entry added here holds at least
        // one match.
        if (list.isEmpty()) {
            ReaderLog.e(TAG, "empty list returned by kernel!");
            return false;
        }
        
        if (mTestShowIndexInfo) {
            ReaderLog.t(TAG, "Num of result", list.size());
            checkRepeat(list);
            showRects(list);
        }

        // copyList gives the entry its own ArrayList, holding the same result objects, before
        // ClearSearchResult is called on the page.
        SearchResultOfOnePage result = new SearchResultOfOnePage(mNextCounter.mNextIterator.mChapterNo,
                mNextCounter.mNextIterator.mPageNo, copyList(list));
        mSearchResultHistory.add(result);
        
        pageWrapper.ClearSearchResult();
        
        return true;
    }
    
    public boolean isFirstGot()
    {
    	return mFirstGot;
    }
    /**
     * 得到第一个搜索结果，原则上已经搜索页码是第一页。
     */
    public SearchResultNode getFirstResult() {
        // isEmptyResult runs one search step when the history is still empty, so this may search
        // pages before it returns.
        if (isEmptyResult()) {
            return null;
        }

        mFirstGot = true;
        
        // Reads entry 0, match 0 without moving the cursor; after intialize the cursor is already
        // at 0,0, so this is also the current match.
        return getNodeByIndex(0, 0);
    }

    /**
     * 得到当前搜索选项的下一个搜索结果。 当未搜索完毕时，更新结果和查找tag位置，向前无界搜索。
     */
    public SearchResultNode getNext(boolean moveNext) {
        // Searches only when the collected history has no match after the cursor and the search
        // has not finished; one updateResult call appends at most one page.
        if (haveNextSofar()) {

        } else {
            if (mAllSearched || updateResult(mSearchOption)) {

            } else {
                mAllSearched = true;
            }
        }

        if (mTestShowIndexInfo) {
            for (int i = 0; i < mSearchResultHistory.size(); i++) {
                System.out.println(Integer.toString(i) + "th num : " + mSearchResultHistory.get(i).mResult.size());
            }
            ReaderLog.i(Integer.toString(mCurIndexInHistory), Integer.toString(mIndexInOnePage) + ", total");
        }

        // moveNext false only peeks: the match is returned but the cursor stays where it is.
        // getNextResult may search another page through haveNext.
        return getNextResult(moveNext);
    }

    public boolean isSearchDone()
    {
    	return mAllSearched;
    }
    /**
     * 当前的搜索结果是否为空。当出现空时，更新结果保证后续得到正确结果。
     */
    public boolean isEmptyResult() {
        return !isNotEmptyResult();
    }

    /**
     * Looks only at results already collected and never searches. For history sizes 3 and 2:
     * cursor 0,2 gives true because entry 1 follows, cursor 1,0 gives true, and cursor 1,1 gives
     * false.
     */
    public boolean haveNextSofar() {
        if (mSearchResultHistory != null && !mSearchResultHistory.isEmpty()) {
        } else {
            return false;
        }

        if (isHistoryIndexValid()) {

        } else {
            ReaderLog.e(TAG, "index error haveNextSofar!");
            ReaderLog.e("Indexes", Integer.toString(mSearchResultHistory.size()) + " size : index "
                    + Integer.toString(mCurIndexInHistory));
            return false;
        }

        if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            return true;
        } else {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);
            if (mIndexInOnePage < pageResult.mResult.size() - 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same test as haveNextSofar, but when the cursor is on the last match of the last entry it
     * runs one more search step and checks again. It also requires the match index to be in range.
     */
    public boolean haveNext() {
        if (mSearchResultHistory != null && !mSearchResultHistory.isEmpty()) {

        } else {
            return false;
        }

        if (isIndexesValid()) {

        } else {
            ReaderLog.e(TAG, "index error haveNext!");
            return false;
        }

        if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            return true;
        } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {

            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);
            if (mIndexInOnePage < pageResult.mResult.size() - 1) {
                return true;
            } else {
                // The result is ignored on purpose here, since the size checks that follow show
                // whether an entry was appended.
                updateResult(mSearchOption);
                if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
                    return true;
                } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {

                    SearchResultOfOnePage pageResult1 = mSearchResultHistory.get(mCurIndexInHistory);
                    if (mIndexInOnePage < pageResult1.mResult.size() - 1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    ReaderLog.e(TAG, "index out of bound!");
                    return false;
                }
            }
        } else {
            ReaderLog.e(TAG, "index out of bound!");
            return false;
        }
    }

    /**
     * True unless the cursor sits on the very first match, 0,0. It never searches, because earlier
     * pages are always in the history already.
     */
    public boolean havePrevious() {
        if (mSearchResultHistory != null && !mSearchResultHistory.isEmpty()) {

        } else {
            return false;
        }

        if (isIndexesValid()) {

        } else {
            ReaderLog.e(TAG, "index error havePrevious!");
            return false;
        }

        if (mCurIndexInHistory > 0) {
            return true;
        } else {
            if (mIndexInOnePage > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Steps back within the page, or to the last match of the previous entry. For history sizes 3
     * and 2 with the cursor at 1,0, it returns entry 0 match 2, and with movePrevious it also sets
     * the cursor to 0,2.
     */
    public SearchResultNode getPrevious(boolean movePrevious) {

        if (!havePrevious()) {
            return null;
        }

        if (mIndexInOnePage > 0) {
            SearchResultOfOnePage pageResult = getResultOfCurPage();

            int dstIndexInPage = mIndexInOnePage - 1;

            if (movePrevious) {
                mIndexInOnePage = dstIndexInPage;
            }

            return new SearchResultNode(pageResult.mResult.get(dstIndexInPage), pageResult.mChapterNo,
                    pageResult.mPageNo);
        } else {
            int dstIndexInHistory = mCurIndexInHistory - 1;

            SearchResultOfOnePage pageResult = mSearchResultHistory.get(dstIndexInHistory);

            ArrayList<CommonSearchResult> list = pageResult.mResult;
            if (list.size() == 0) {
                ReaderLog.e(TAG, "index not right! this will cause disaster!");
                return null;
            }

            int indexInOnePage = list.size() - 1;
            if (movePrevious) {
                mCurIndexInHistory = dstIndexInHistory;
                mIndexInOnePage = indexInOnePage;
            }

            return new SearchResultNode(list.get(indexInOnePage), pageResult.mChapterNo, pageResult.mPageNo);
        }
    }

    /**
     * Returns the iterator's own position object, not a copy, so its fields change as the search
     * advances.
     */
    public EPUBPosition getPageReached() {
        return mNextCounter.getCurPosition();
    }

    /**
     * Position of the page holding the current match, built fresh from the history entry; null
     * when nothing is collected or the cursor is out of range.
     */
    public EPUBPosition getPositionCurrent() {
        if (isCurResultEmpty()) {
            return null;
        }

        if (isIndexesValid()) {

        } else {
            return null;
        }

        return new EPUBPosition(mSearchResultHistory.get(mCurIndexInHistory).mChapterNo, mSearchResultHistory
                .get(mCurIndexInHistory).mPageNo);
    }

    /**
     * Unlike isEmptyResult, this never starts a search; it reports only what has been collected so
     * far.
     */
    public boolean isEmptyResultSofar() {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCurResultEmpty() {
        if (mSearchResultHistory == null) {
            return true;
        } else {
            if (mSearchResultHistory.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns null rather than throwing when the history index is out of range.
     */
    private SearchResultOfOnePage getResultOfCurPage() {
        if (mSearchResultHistory == null) {
            return null;
        }

        if (mCurIndexInHistory >= 0 && mCurIndexInHistory < mSearchResultHistory.size()) {
            SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);
            return pageResult;
        }

        return null;
    }

    /**
     * Checks both indices: the entry index against the history size, and the match index against
     * that entry's list size.
     */
    private boolean isIndexesValid() {
        if (mSearchResultHistory == null) {
			if (mCurIndexInHistory == 0 && mIndexInOnePage == 0) {
				return true;
			} else {
				return false;
			}
		}

        if (mCurIndexInHistory >= 0 && mCurIndexInHistory < mSearchResultHistory.size()) {

        } else {
            return false;
        }

        SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);

        if (mIndexInOnePage < 0 || mIndexInOnePage >= pageResult.mResult.size()) {
            return false;
        }

        return true;
    }

    /**
     * Checks only the entry index. haveNextSofar uses it and compares the match index itself.
     */
    private boolean isHistoryIndexValid() {
        if (mSearchResultHistory == null) {
            if (mCurIndexInHistory == 0) {
                return true;
            } else {
                return false;
            }
        }

        if (mCurIndexInHistory >= 0 && mCurIndexInHistory < mSearchResultHistory.size()) {

        } else {
            return false;
        }

        return true;
    }

    /**
     * The caller must not change the history between haveNext and the reads below. haveNext may
     * append an entry, and that is exactly the entry read in the else branch.
     */
    private SearchResultNode getNextResult(boolean moveNext) {
        if (haveNext()) {

        } else {
            return null;
        }

        SearchResultOfOnePage pageResult = mSearchResultHistory.get(mCurIndexInHistory);

        // Example: the cursor is at 0,1 and entry 0 holds 3 matches, so match 2 of the same entry
        // is returned. At 0,2 it moves on to 1,0 instead.
        if (mIndexInOnePage < pageResult.mResult.size() - 1) {
            int smallIndex = mIndexInOnePage + 1;
            if (moveNext) {
                mIndexInOnePage = smallIndex;
            }
            return new SearchResultNode(pageResult.mResult.get(smallIndex), pageResult.mChapterNo, pageResult.mPageNo);
        } else {
            int bigIndex = mCurIndexInHistory + 1;
            int smallIndex = 0;

            pageResult = mSearchResultHistory.get(bigIndex);

            if (moveNext) {
                mCurIndexInHistory = bigIndex;
                mIndexInOnePage = smallIndex;
            }
            return new SearchResultNode(pageResult.mResult.get(smallIndex), pageResult.mChapterNo, pageResult.mPageNo);
        }
    }

    /**
     * Wraps searchNext and records a failed step as the end of the whole search.
     */
    private boolean updateResult(CommonSearchOption option) {
        if (mNextCounter == null) {
            return false;
        }

        if (mTestShowIndexInfo) {
            ReaderLog.e("Searching", "is searching " + option.pattern);
        }

        if (searchNext(option)) {

        } else {
            mAllSearched = true;
            return false;
        }

        return true;
    }

    /**
     * Builds a new list with the same element references in the same order; the result objects
     * themselves are not duplicated.
     */
    private ArrayList<CommonSearchResult> copyList(ArrayList<CommonSearchResult> list) {
        ArrayList<CommonSearchResult> ret = new ArrayList<CommonSearchResult>();

        int n = list.size();
        for (int i = 0; i < n; i++) {
            ret.add(list.get(i));
        }

        return ret;
    }

    /**
     * Diagnostic only. It compares the newest stored list with the new list from the end
     * backwards, by reference, and logs the count only when every compared pair is the same
     * object.
     */
    private void checkRepeat(ArrayList<CommonSearchResult> kernelList) {
        if (mSearchResultHistory == null) {
            return;
        }
        if (mSearchResultHistory.isEmpty()) {
            return;
        }

        SearchResultOfOnePage myLast = mSearchResultHistory.get(mSearchResultHistory.size() - 1);
        ArrayList<CommonSearchResult> myList = myLast.mResult;

        int min = 0;
        if (myList.size() < kernelList.size()) {
            min = myList.size();
        } else {
            min = kernelList.size();
        }

        int mySize = myList.size();
        int hisSize = kernelList.size();

        int repeated = 0;
        // Example: stored size 3 and new size 5 give min 3, so the pairs compared are stored 2
        // with new 4, stored 1 with new 3, and stored 0 with new 2.
        for (int i = 0; i < min; i++) {
            if (myList.get(mySize - 1 - i) == kernelList.get(hisSize - 1 - i)) {
                repeated++;
            } else {
                return;
            }
        }

        ReaderLog.e(TAG, "Repeated num : " + Integer.toString(repeated));
    }

    /**
     * Logs every rectangle of every match, with its coordinates cut to int.
     */
    private void showRects(ArrayList<CommonSearchResult> kernelList) {
        CommonRect rct;

        for (int i = 0, size = kernelList.size(); i < size; i++) {
            CommonSearchResult tmp = kernelList.get(i);
            ArrayList<CommonRect> rctLst = tmp.rects;
            for (int j = 0; j < rctLst.size(); j++) {
                rct = rctLst.get(j);
                ReaderLog.p("Rect", Integer.toString((int) rct.left) + " " + Integer.toString((int) rct.top) + " "
                        + Integer.toString((int) rct.right) + " " + Integer.toString((int) rct.bottom));
            }
        }
    }

    /**
     * Finds the next page, from the iterator's position onwards, whose FindTextInPage returns a
     * non-null list, and appends it to the history. Returns false when the iterator reaches the
     * start again.
     */
    private boolean searchNext(CommonSearchOption option) {
        // With no chapters there is nothing to walk, so the iterator is marked finished directly
        // instead of through advance.
        if (mDocWrapper.GetChapterCount() == 0) {
            mNextCounter.mIsEndReached = true;
            return false;
        }

        // If the newest entry is the page the iterator is on, that page has already been searched,
        // so the iterator steps past it first. On the first call the history is empty and the
        // start page itself is searched.
        if (!mSearchResultHistory.isEmpty()) {
            SearchResultOfOnePage last = mSearchResultHistory.get(mSearchResultHistory.size() - 1);
            if (last.mChapterNo == mNextCounter.mNextIterator.mChapterNo
                    && last.mPageNo == mNextCounter.mNextIterator.mPageNo) {
                mNextCounter.advance();
            }
        }

        while (!mNextCounter.isEndReached()) {
            EPUBChapterWrapper chapterWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if (chapterWrapper == null) {
                // The page number is zeroed before advancing. headOnPage then, as long as the
                // document end is not reached, sees the missing chapter and moves to page 1 of the
                // next one.
                mNextCounter.mNextIterator.mPageNo = 0;
                mNextCounter.advance();
                continue;
            }

            EbParseLayoutResult parseResult = new EbParseLayoutResult();
            EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, parseResult);
            if (pageWrapper == null) {
                mNextCounter.advance();
                continue;
            }

            if (parseResult.ret != 0) {
                mNextCounter.advance();
                continue;
            }

            // A null list means the page could not be searched and is skipped. Any non-null list
            // is recorded and ends this step.
            ArrayList<CommonSearchResult> list = pageWrapper.FindTextInPage(option);
            if (list == null) {
                mNextCounter.advance();
                continue;
            } else {
                if (mTestShowIndexInfo) {
                    ReaderLog.i("Num of result", Integer.toString(list.size()));
                }

                if (mTestShowIndexInfo) {
                    checkRepeat(list);
                    showRects(list);
                }

                SearchResultOfOnePage result = new SearchResultOfOnePage(mNextCounter.mNextIterator.mChapterNo,
                        mNextCounter.mNextIterator.mPageNo, copyList(list));
                mSearchResultHistory.add(result);
                
                pageWrapper.ClearSearchResult();
                
                return true;
            }
        }

        return false;
    }

    /**
     * Runs at most one search step when the history is empty. An uninitialized searcher reports
     * "not empty", so getFirstResult goes on to getNodeByIndex, which returns null for the empty
     * history.
     */
    private boolean isNotEmptyResult() {
        if (!mSearchResultHistory.isEmpty()) {
            return true;
        }

        if (mSearchOption == null) {
            ReaderLog.e(TAG, "not inited!");
            return true;
        } else
        {
            // A failed step marks the search done, but the answer comes from the history size, not
            // from this call.
            if (updateResult(mSearchOption)) {
            } else {
                mAllSearched = true;
            }

            if (!mSearchResultHistory.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing when either index is out of
     * range.
     */
    private SearchResultNode getNodeByIndex(int indexInHistory, int indexInOnePage) {
        if (indexInHistory >= 0 && indexInHistory < mSearchResultHistory.size()) {

        } else {
            return null;
        }

        SearchResultOfOnePage pageResult = mSearchResultHistory.get(indexInHistory);

        if (indexInOnePage >= 0 && indexInOnePage < pageResult.mResult.size()) {

        } else {
            return null;
        }

        return new SearchResultNode(pageResult.mResult.get(indexInOnePage), pageResult.mChapterNo, pageResult.mPageNo);
    }

    /**
     * Matches found on one page, together with the chapter and page numbers of the iterator
     * position where they were found.
     */
    private class SearchResultOfOnePage {
        public int mPageNo = 0;

        public int mChapterNo = 0;

        public ArrayList<CommonSearchResult> mResult = null;

        SearchResultOfOnePage(int chapterNo, int pageNo, ArrayList<CommonSearchResult> result) {
            mChapterNo = chapterNo;
            mPageNo = pageNo;
            mResult = result;
        }
    }

    /**
     * Walks pages forward from a start position, wrapping from the document end to chapter 1 page
     * 1. Every advance loads the following page to test that it exists, and the walk ends on
     * returning to the start.
     */
    class PageForwardIterator {
        /**
         * Fixed start page; isPositionSame and the visited counts compare the moving position
         * against it.
         */
        private EPUBPosition mInitialStart = null;
        private int mChapterCount = 0;
        private EPUBPosition mNextIterator = null;
        /**
         * Public, so searchNext can set it directly when the document has no chapters.
         */
        public boolean mIsEndReached = false;

        /**
         * Counts searchOnePage's visits to the start page; zero means that page has not been
         * searched yet in this pass.
         */
        public int inCount = 0;

        public PageForwardIterator(int curChapterNo, int curPageNo, int chapterCount) {
            if (mInitialStart == null) {
                mInitialStart = new EPUBPosition();
            }

            mInitialStart.mChapterNo = curChapterNo;
            mInitialStart.mPageNo = curPageNo;

            if (mNextIterator == null) {
                mNextIterator = new EPUBPosition();
            }
            mNextIterator.mChapterNo = curChapterNo;
            mNextIterator.mPageNo = curPageNo;

            mChapterCount = chapterCount;
            mIsEndReached = false;
        }

        public boolean isFirstIn() {
            if (inCount == 0) {
                return true;
            } else {
                return false;
            }
        }

        public void setInCount() {
            inCount++;
        }

        public void resetInCount() {
            inCount = 0;
        }

        public EPUBPosition getCurPosition() {
            return mNextIterator;
        }

        public int getChapterCount() {
            return mChapterCount;
        }

        public boolean isEndReached() {
            return mIsEndReached;
        }

        public boolean isAllVisited() {
            return isAllChaptersVisited() && isAllPagesVisited();
        }

        /**
         * True when the start page number is at most the current page plus one. For example, start
         * page 4 with current page 3 gives true.
         */
        public boolean isAllPagesVisited() {
            return mInitialStart.mPageNo <= mNextIterator.mPageNo + 1;
        }

        public boolean isAllChaptersVisited() {
            return getChapterVisited() >= getChapterCount();
        }

        /**
         * Counts chapters touched since the start, counting the wrap. With 10 chapters and start
         * chapter 5: current chapter 7 gives 3, and a wrapped current chapter 2 gives 10 minus 5
         * plus 1 plus 2, which is 8.
         */
        public int getChapterVisited() {
            if (mIsEndReached) {
                return mChapterCount;
            } else {

                if (mNextIterator.mChapterNo > mInitialStart.mChapterNo) {
                    return mNextIterator.mChapterNo - mInitialStart.mChapterNo + 1;
                } else {
                    return mChapterCount - mInitialStart.mChapterNo + 1 + mNextIterator.mChapterNo;
                }
            }
        }

        /**
         * The document ends only on the last chapter or beyond, and only when that chapter cannot
         * be loaded or its next page cannot be loaded or parsed.
         */
        private boolean isDocEnd() {
            EPUBChapterWrapper chapterWrapper = getChapterWrapper(mNextIterator.mChapterNo);
            if (mNextIterator.mChapterNo < mDocWrapper.GetChapterCount()) {
                return false;
            } else {
                if (chapterWrapper == null) {
                    return true;
                } else {
                    EbParseLayoutResult result = new EbParseLayoutResult();
                    EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(mNextIterator.mPageNo + 1, result);
                    if (pageWrapper == null) {
                        return true;
                    } else {
                        if (result.ret != 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        /**
         * Compares chapter and page with the start. advance uses it to detect a full lap, and
         * searchOnePage uses it to spot the very first call.
         */
        private boolean isPositionSame() {
            return mNextIterator.mChapterNo == mInitialStart.mChapterNo && mNextIterator.mPageNo == mInitialStart.mPageNo;
        }

        /**
         * Moves to the next page. It goes to page 1 of the next chapter when the current chapter
         * is missing, or when its next page fails to load or parse, and to 1,1 at the document
         * end.
         */
        private void headOnPage() {
            if (isDocEnd()) {
                mNextIterator.mChapterNo = 1;
                mNextIterator.mPageNo = 1;
                return;
            }

            EPUBChapterWrapper chapterWrapper = getChapterWrapper(mNextIterator.mChapterNo);
            if (chapterWrapper == null) {
                mNextIterator.mChapterNo++;
                mNextIterator.mPageNo = 1;
            } else {
                // The page number is raised before the load, so a failed load still leaves it
                // raised until the branches below replace it with the next chapter's page 1.
                mNextIterator.mPageNo++;
                EbParseLayoutResult result = new EbParseLayoutResult();
                EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(mNextIterator.mPageNo, result);
                if (pageWrapper == null) {
                    mNextIterator.mChapterNo++;
                    mNextIterator.mPageNo = 1;
                } else {
                    if (result.ret != 0) {
                        mNextIterator.mChapterNo++;
                        mNextIterator.mPageNo = 1;
                    }
                }
            }
        }

        /**
         * After stepping, landing on the start page ends the walk. For example, start 2,3 runs
         * through the rest of the book, then 1,1 onwards, until 2,3 is reached again. Calls after
         * the end only log.
         */
        public void advance() {
            if (mIsEndReached) {
                ReaderLog.p(TAG, "cann't advance!");
                return;
            }

            headOnPage();

            if (isPositionSame()) {
                mIsEndReached = true;
            }
        }
    }

    /**
     * Chapter and page pair. The iterator treats both numbers as starting at 1, as in its wrap to
     * 1,1.
     */
    class EPUBPosition {
        public int mChapterNo = 0;
        public int mPageNo = 0;

        public EPUBPosition() {
        }

        public EPUBPosition(int chapterNo, int pageNo) {
            mChapterNo = chapterNo;
            mPageNo = pageNo;
        }
    }

    /**
     * One match handed to callers, with the chapter and page it was found on.
     */
    public static class SearchResultNode {
        public CommonSearchResult mData = null;

        public int mChapterNo = 0;

        public int mPageNo = 0;

        SearchResultNode() {

        }

        SearchResultNode(CommonSearchResult data, int chapterNo, int pageNo) {
            mChapterNo = chapterNo;
            mData = data;
            mPageNo = pageNo;
        }
    }
}
