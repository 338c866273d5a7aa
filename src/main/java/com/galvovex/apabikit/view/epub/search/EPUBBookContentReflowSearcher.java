/*
 * Runs an incremental text search over a reflowed EPUB document, starting at a given chapter and
 * page and walking forward page by page. The walk wraps from the last page back to chapter 1 page
 * 1 and stops when it returns to the start page. Each page with hits is stored as one entry in a
 * history list. A two-level cursor (history entry, hit within the entry) moves through that list.
 * getNext, haveNext and getFirstResult search further pages only when the cursor has used up the
 * known results, so intialize must be called first to set the document, iterator and options.
 */
package com.galvovex.apabikit.view.epub.search;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

/**
 * Chapters are numbered from 1 to GetChapterCount(), and the iterator numbers pages from 1 within
 * each chapter. Every history entry holds a non-empty hit list, which the cursor methods rely on
 * when they index 0 or size()-1 of an entry.
 */
public class EPUBBookContentReflowSearcher {
    private static final String TAG = "EPUBReflowSearcher";


    private EPUBDocWrapper mDocWrapper = null;
    private CommonSearchOption mSearchOption = null;

    /**
     * One entry for each page that produced hits, in the order the pages were searched, so the
     * entries run forward from the start page and wrap around.
     */
    private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();
    /**
     * Cursor position: which history entry holds the current hit.
     */
    private int mCurIndexInHistory = 0;
    /**
     * Cursor position: index of the current hit inside the entry at mCurIndexInHistory.
     */
    private int mIndexInOnePage = 0;

    /**
     * Set once the iterator has come back to the start page or a search pass found nothing more;
     * from then on getNext stops triggering new searches.
     */
    private boolean mAllSearched = false;

    /**
     * Owns the walk position; both searchOnePage and searchNext move it.
     */
    private PageForwardIterator mNextCounter = null;

    /**
     * When true, the search paths log hit counts, overlap with the previous page and hit
     * rectangles.
     */
    private boolean mTestShowIndexInfo = false;

    /**
     * Becomes true after getFirstResult returns, and intialize resets it.
     */
    private boolean mFirstGot = false;

    public EPUBBookContentReflowSearcher() {
    }

    private EPUBChapterWrapper getChapterWrapper(int chapterNo) {
        EPUBChapterWrapper chapWrapper = mDocWrapper.GetChapter(chapterNo);
        if (chapWrapper == null) {
            return null;
        }

        return chapWrapper;
    }

    /**
     * Resets all search state for a new query. The iterator starts at the given position, so that
     * page is the first one searched.
     */
    public void intialize(int curChapterNo, int curPageNo, EPUBDocWrapper docWrapper, CommonSearchOption searchOption) {
        mDocWrapper = docWrapper;
        int chapterCount = docWrapper.GetChapterCount();
        mNextCounter = new PageForwardIterator(curChapterNo, curPageNo, chapterCount);
        mCurIndexInHistory = 0;
        mIndexInOnePage = 0;
        mAllSearched = false;
        mSearchOption = searchOption;
        mFirstGot = false;
        // Drops the history and clears every chapter except the current one, so the page being
        // shown keeps its layout.
        clearHistory(curChapterNo);
    }


    /**
     * Calls Clear(false) on every loaded chapter except excludeChapterNo, then empties the result
     * history; mDocWrapper must already be set.
     */
    public void clearHistory(int excludeChapterNo) {
        releaseChapter(excludeChapterNo);

        if (mSearchResultHistory != null) {
            mSearchResultHistory.clear();
        }
    }

    private void releaseChapter(int excludeChaperNo) {
        // Chapters without a loaded wrapper (GetChapter returns null) are skipped.
        for (int i = 1; i <= mDocWrapper.GetChapterCount(); i++) {
            if (i == excludeChaperNo) {
                continue;
            }
            EPUBChapterWrapper chapWrapper = mDocWrapper.GetChapter(i);
            if (chapWrapper == null) {
                continue;
            }
            chapWrapper.Clear(false);
        }
    }

    public void releaseResourceAfterUsing(int excludeChaperNo) {

    }

    /**
     * Searches exactly one page and returns true only if that page had hits, which are then
     * appended to the history. A false result means either a page with no hits or the end of the
     * walk; isSearchDone tells the two apart. The first call searches the start page itself, and
     * later calls advance first.
     */
    public boolean searchOnePage() {
        if(mNextCounter.isEndReached()){
            mAllSearched=true;
            mNextCounter.resetInCount();
            return false;
        }

        EbParseLayoutResult result=new EbParseLayoutResult();
        EPUBPageWrapper pageWrapper=null;

        // inCount is 0 only before the first call in a walk, so the start page is searched once
        // rather than being skipped by the advance in the else branch.
        if(mNextCounter.isPositionSame()&&mNextCounter.isFirstIn()){
            mNextCounter.setInCount();
            EPUBChapterWrapper chapWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if(chapWrapper==null){
                // Advances here because the else branch has not run, so the next call would
                // otherwise land on this same failing page again.
                mNextCounter.advance();
                return false;
            }

            pageWrapper = chapWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, result);
            if(pageWrapper== null||result.ret!= 0){
                mNextCounter.advance();
                return false;
            }
        }else
        {
            // Moving first means a failure below needs no extra advance; the next call moves on
            // from here.
            mNextCounter.advance();
            if(mNextCounter.isEndReached()){
                mAllSearched=true;
                mNextCounter.resetInCount();
                return false;
            }
            EPUBChapterWrapper chapWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if (chapWrapper == null) {
                return false;
            }
            pageWrapper = chapWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, result);
            if(pageWrapper== null||result.ret!= 0){
                return false;
            }
        }

        // Hits are read and recorded while the iterator still points at this page, so the stored
        // chapter and page match the hits.
        ArrayList<CommonSearchResult> curPageResult = pageWrapper.FindTextInPage(mSearchOption);
        if(curPageResult==null){
            return false;
        }
        // An empty list is treated as no hits, which keeps the rule that every history entry is
        // non-empty.
        if (curPageResult.isEmpty()) {
            ReaderLog.e(TAG, "empty list returned by kernel!");
            return false;
        }

        if (mTestShowIndexInfo) {
            ReaderLog.t(TAG, "Num of result", curPageResult.size());
            checkRepeat(curPageResult);
            showRects(curPageResult);
        }

        // Stores a separate list so the history does not share a list object with the page
        // wrapper.
        SearchResultOfOnePage  record = new SearchResultOfOnePage(  mNextCounter.mNextIterator.mChapterNo,
                                                                    mNextCounter.mNextIterator.mPageNo ,
                                                                    copyList(curPageResult));
        mSearchResultHistory.add(record);
        pageWrapper.ClearSearchResult();

        return true;
    }

    public boolean isFirstGot() {
        return mFirstGot;
    }

    /**
     * May run a search if nothing is recorded yet. It returns hit 0 of entry 0 without moving the
     * cursor, which intialize already placed there.
     */
    public SearchResultNode getFirstResult() {
        if (isEmptyResult()) {
            return null;
        }

        mFirstGot = true;

        return getNodeByIndex(0, 0);
    }

    /**
     * Returns the hit after the cursor; goNext true moves the cursor there, false only peeks. When
     * no later hit is recorded and the walk is unfinished, one more page with hits is searched
     * first.
     */
    public SearchResultNode getNext(boolean goNext) {
        if(!haveNextSofar()){
            if(!mAllSearched){

                if(!updateResult(mSearchOption)) {
                    mAllSearched=true;
                }
            }
        }

        if (mTestShowIndexInfo) {
            for (int i = 0; i < mSearchResultHistory.size(); ++i) {
                System.out.println(Integer.toString(i) + "th num : " + mSearchResultHistory.get(i).mResult.size());
            }
            ReaderLog.i(Integer.toString(mCurIndexInHistory), Integer.toString(mIndexInOnePage) + ", total");
        }


        // getNextResult goes through haveNext, which may search again if this pass added nothing.
        return getNextResult(goNext);
    }

    public boolean isSearchDone() {
        return mAllSearched;
    }

    public boolean isEmptyResult() {
        return !isNotEmptyResult();
    }

    /**
     * Checks only the hits already recorded and never searches. Example: 3 entries with the cursor
     * in entry 2 at hit 4 of 5 gives false.
     */
    public boolean haveNextSofar() {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return false;
        }

        if (!isHistoryIndexValid()) {
            ReaderLog.e(TAG, "index error haveNextSofar!");
            ReaderLog.e("Indexes", Integer.toString(mSearchResultHistory.size()) + " size : index " + Integer.toString(mCurIndexInHistory));
            return false;
        }


        // Any later entry is non-empty, so its first hit follows the current one.
        if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            return true;
        }

        SearchResultOfOnePage curPageResult = mSearchResultHistory.get(mCurIndexInHistory);
        if (mIndexInOnePage < curPageResult.mResult.size() - 1) {
            return true;
        }

        //hasn't searched yet

        return false;
    }

    /**
     * Like haveNextSofar, but when the cursor is on the last recorded hit it searches forward for
     * the next page with hits, which can grow the history and set mAllSearched.
     */
    public boolean haveNext() {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return false;
        }

        if (!isIndexesValid()) {
            ReaderLog.e(TAG, "index error haveNext!");
            return false;
        }

        if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            return true;
        } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {
            SearchResultOfOnePage curPageResult = mSearchResultHistory.get(mCurIndexInHistory);
            if (mIndexInOnePage < curPageResult.mResult.size() - 1) {
                return true;
            }
        } else {
            ReaderLog.e(TAG, "index out of bound!");
            return false;
        }


        // The return value is ignored because the recheck below sees whether an entry was
        // appended.
        updateResult(mSearchOption);

        if (mCurIndexInHistory < mSearchResultHistory.size() - 1) {
            return true;
        } else if (mCurIndexInHistory == mSearchResultHistory.size() - 1) {
            SearchResultOfOnePage curPageResult = mSearchResultHistory.get(mCurIndexInHistory);
            if (mIndexInOnePage < curPageResult.mResult.size() - 1) {
                return true;
            }
        } else {
            ReaderLog.e(TAG, "index out of bound!");
            return false;
        }

        return false;
    }

    /**
     * True unless the cursor is on hit 0 of entry 0; never searches, since the history only grows
     * forward.
     */
    public boolean havePrevious() {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return false;
        }

        if (!isIndexesValid()) {
            ReaderLog.e(TAG, "index error havePrevious!");
            return false;
        }


        if (mCurIndexInHistory > 0) {
            return true;
        }

        if (mIndexInOnePage > 0) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of getNextResult: it steps back within the entry, or to the last hit of the previous
     * entry. goPrevious false returns the node without moving the cursor.
     */
    public SearchResultNode getPrevious(boolean goPrevious) {
        if (!havePrevious()) {
            return null;
        }

        if (mIndexInOnePage > 0) {
            SearchResultOfOnePage curPageResult = getResultOfCurPage();

            int destIndexInOnePage = mIndexInOnePage - 1;

            if (goPrevious)
                mIndexInOnePage = destIndexInOnePage;

            return new SearchResultNode(curPageResult.mResult.get(destIndexInOnePage), curPageResult.mChapterNo, curPageResult.mPageNo);
        } else {
            // Example: the cursor at entry 3, hit 0, where entry 2 has 4 hits, yields entry 2, hit
            // 3.
            int destIndexInHistory = mCurIndexInHistory - 1;

            SearchResultOfOnePage preResult = mSearchResultHistory.get(destIndexInHistory);

            ArrayList<CommonSearchResult> preList = preResult.mResult;

            if (preList.size() == 0) {
                ReaderLog.e(TAG, "index not right! this will cause disaster!");
                return null;
            }

            int searchIndex = preList.size() - 1;

            if (goPrevious) {
                mCurIndexInHistory = destIndexInHistory;
                mIndexInOnePage = searchIndex;
            }

            return new SearchResultNode(preList.get(searchIndex), preResult.mChapterNo, preResult.mPageNo);
        }
    }

    /**
     * Returns the iterator's own position object, not a copy, so the caller sees it change as the
     * search advances.
     */
    public EPUBPosition getPageReached() {
        return mNextCounter.getCurPosition();
    }

    /**
     * Chapter and page of the entry under the cursor, or null when nothing is recorded or the
     * cursor is out of range.
     */
    public EPUBPosition getPositionCurrent() {
        if (isCurResultEmpty()) {
            return null;
        }

        if (!isIndexesValid()) {
            return null;
        }

        return new EPUBPosition(mSearchResultHistory.get(mCurIndexInHistory).mChapterNo, mSearchResultHistory.get(mCurIndexInHistory).mPageNo);
    }

    /**
     * Unlike isEmptyResult, this never searches and reports only the current history.
     */
    public boolean isEmptyResultSofar() {
        return !(mSearchResultHistory != null && !mSearchResultHistory.isEmpty());
    }

    private boolean isCurResultEmpty() {
        return !(mSearchResultHistory != null && !mSearchResultHistory.isEmpty());
    }

    private SearchResultOfOnePage getResultOfCurPage() {
        if (mSearchResultHistory == null) {
            return null;
        }

        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) {
            return null;
        }

        return mSearchResultHistory.get(mCurIndexInHistory);
    }


    /**
     * Both cursor indexes must fall inside the history and inside the current entry's hit list.
     */
    private boolean isIndexesValid() {
        if (mSearchResultHistory == null) {
            return mCurIndexInHistory == 0 && mIndexInOnePage == 0;
        }

        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) {
            return false;
        }

        SearchResultOfOnePage curPageResult = mSearchResultHistory.get(mCurIndexInHistory);

        if (mIndexInOnePage < 0 || mIndexInOnePage >= curPageResult.mResult.size()) {
            return false;
        }

        return true;
    }

    private boolean isHistoryIndexValid() {
        if (mSearchResultHistory == null) {
            return mCurIndexInHistory == 0;
        }

        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size()) {
            return false;
        }

        return true;
    }

    /**
     * Callers must not assume the cursor moved: with goNext false only the returned node advances.
     */
    private SearchResultNode getNextResult(boolean goNext) {
        if (!haveNext()) {
            return null;
        }

        SearchResultOfOnePage curPageResult = mSearchResultHistory.get(mCurIndexInHistory);

        if (mIndexInOnePage < curPageResult.mResult.size() - 1) {
            int destIndexInOnePage = mIndexInOnePage + 1;

            if (goNext)
                mIndexInOnePage = destIndexInOnePage;

            return new SearchResultNode(curPageResult.mResult.get(destIndexInOnePage), curPageResult.mChapterNo, curPageResult.mPageNo);

        } else {
            // haveNext returned true while the cursor is at the end of its entry, so entry
            // mCurIndexInHistory+1 exists and is non-empty.
            int destIndexInHistory = mCurIndexInHistory + 1;

            curPageResult = mSearchResultHistory.get(destIndexInHistory);

            int searchIndex = 0;

            if (goNext) {
                mCurIndexInHistory = destIndexInHistory;
                mIndexInOnePage = searchIndex;
            }

            return new SearchResultNode(curPageResult.mResult.get(searchIndex), curPageResult.mChapterNo, curPageResult.mPageNo);
        }
    }


    /**
     * Searches forward to the next page with hits; when none is found before the walk ends, it
     * marks the whole search done.
     */
    private boolean updateResult(CommonSearchOption option) {
        if (mNextCounter == null) {
            return false;
        }

        if (mTestShowIndexInfo) {
            ReaderLog.e("Searching", "is searching " + option.pattern);
        }
        if (!searchNext(option)) {
            mAllSearched = true;
            return false;
        }

        return true;
    }


    /**
     * Builds a new list holding the same result objects.
     */
    private ArrayList<CommonSearchResult> copyList(ArrayList<CommonSearchResult> origin) {
        ArrayList<CommonSearchResult> cList = new ArrayList<CommonSearchResult>();

        int siz = origin.size();
        for (int i = 0; i < siz; ++i) {
            cList.add(origin.get(i));
        }

        return cList;
    }

    /**
     * Diagnostic only. It compares the new hits with the last recorded entry by reference, from
     * the end backwards, and logs the count only if every compared pair matches. Example: last
     * [a,b,c] and new [b,c] logs 2, while new [x,b,c] stops at x and logs nothing.
     */
    private void checkRepeat(ArrayList<CommonSearchResult> kernelList) {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty()) {
            return;
        }

        SearchResultOfOnePage lastPageResult = mSearchResultHistory.get(mSearchResultHistory.size() - 1);
        ArrayList<CommonSearchResult> myList = lastPageResult.mResult;

        int sameCount = 0;
        int compareSize = 0;

        int mySize = myList.size();
        int kernelSize = kernelList.size();

        if (mySize < kernelSize) {
            compareSize = mySize;
        } else {
            compareSize = kernelSize;
        }

        for (int i = 0; i < compareSize; ++i) {
            if (myList.get(mySize - 1 - i) == kernelList.get(kernelSize - 1 - i)) {
                ++sameCount;
            } else {
                return;
            }
        }

        ReaderLog.e(TAG, "Repeated num : " + Integer.toString(sameCount));
    }

    /**
     * Logs each hit rectangle with its coordinates truncated to int.
     */
    private void showRects(ArrayList<CommonSearchResult> kernelList) {
        int siz = kernelList.size();

        for (int i = 0; i < siz; ++i) {
            CommonSearchResult result = kernelList.get(i);

            ArrayList<CommonRect> rctLst = result.rects;

            for (int j = 0; j < rctLst.size(); ++j) {
                CommonRect rct = rctLst.get(j);
                ReaderLog.p("Rect", Integer.toString((int) rct.left) + " " + Integer.toString((int) rct.top)
                        + " " + Integer.toString((int) rct.right) + " " + Integer.toString((int) rct.bottom));
            }

        }
    }

    /**
     * Searches from the iterator's current position, past a page already recorded. A page is recorded as
     * soon as FindTextInPage returns a non-empty list.
     */
    private boolean searchNext(CommonSearchOption option) {

        // With no chapters there is nothing to walk, so the iterator is marked as finished right
        // away.
        if (mDocWrapper.GetChapterCount() == 0) {
            mNextCounter.mIsEndReached = true;
            return false;
        }

        // When the iterator still sits on the page recorded last, it steps past it first so that
        // the same hits are not added twice.
        if (!mSearchResultHistory.isEmpty()) {
            SearchResultOfOnePage last = mSearchResultHistory.get(mSearchResultHistory.size() - 1);
            if (last.mChapterNo == mNextCounter.mNextIterator.mChapterNo
                    && last.mPageNo == mNextCounter.mNextIterator.mPageNo) {
                mNextCounter.advance();
            }
        }

        // Stops at the first page with hits. Pages whose chapter is missing, whose layout fails,
        // or that have no hits are passed over by the advance at the bottom.
        while (!mNextCounter.isEndReached()) {

            EPUBChapterWrapper chapWrapper = getChapterWrapper(mNextCounter.mNextIterator.mChapterNo);
            if (chapWrapper == null) {
                // The page number is set to 0 before advance moves on from the missing chapter.
                mNextCounter.mNextIterator.mPageNo = 0;
            } else {
                EbParseLayoutResult result = new EbParseLayoutResult();
                EPUBPageWrapper pageWrapper = chapWrapper.GetPage(mNextCounter.mNextIterator.mPageNo, result);

                if(pageWrapper!=null&&result.ret== 0){
                    ArrayList<CommonSearchResult> curPageList = pageWrapper.FindTextInPage(option);

                    if (curPageList != null && !curPageList.isEmpty()) {

                        if (mTestShowIndexInfo) {
                            ReaderLog.i("Num of result", Integer.toString(curPageList.size()));
                        }

                        if (mTestShowIndexInfo) {
                            checkRepeat(curPageList);
                            showRects(curPageList);
                        }

                        SearchResultOfOnePage curResultPage = new SearchResultOfOnePage(mNextCounter.mNextIterator.mChapterNo, mNextCounter.mNextIterator.mPageNo, copyList(curPageList));
                        mSearchResultHistory.add(curResultPage);
                        pageWrapper.ClearSearchResult();

                        return true;
                    }
                }

            }
            // advance sets the end flag once it returns to the start page, which ends this loop
            // after one full wrap.
            mNextCounter.advance();
        }

        return false;
    }


    /**
     * When nothing is recorded yet, tries one search so that the first call can answer. A missing
     * search option is reported as non-empty, so getFirstResult then returns null through
     * getNodeByIndex.
     */
    private boolean isNotEmptyResult() {
        if (!mSearchResultHistory.isEmpty()) {
            return true;
        }

        if (mSearchOption == null) {
            ReaderLog.e(TAG, "not inited!");
            return true;
        }

        if (!updateResult(mSearchOption)) {
            mAllSearched = true;
        }

        if (mSearchResultHistory.isEmpty()) {
            return false;
        }

        return true;
    }


    /**
     * Bounds-checked lookup that returns null instead of throwing for any out-of-range pair.
     */
    private SearchResultNode getNodeByIndex(int searchIndexInHistory, int searchIndex) {
        if (searchIndexInHistory < 0 || searchIndexInHistory >= mSearchResultHistory.size()) {
            return null;
        }

        SearchResultOfOnePage preResult = mSearchResultHistory.get(searchIndexInHistory);

        if (searchIndex < 0 || searchIndex >= preResult.mResult.size()) {
            return null;
        }

        return new SearchResultNode(preResult.mResult.get(searchIndex), preResult.mChapterNo, preResult.mPageNo);
    }


    //---------------------------------innerClass-------------------------------------
    private class SearchResultOfOnePage {
        /**
         * One searched page together with its hit list, which is never empty once it is stored in
         * the history.
         */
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
     * A single hit handed to callers, along with the chapter and page it was found on.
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

    /**
     * Mutable chapter and page pair used both as the iterator cursor and as a returned position.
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
     * Walks pages forward from a start position across chapters, wrapping from the document's end
     * to chapter 1 page 1. It flags the end when it comes back to the start.
     */
    class PageForwardIterator {
        private EPUBPosition mInitialStart = null;
        private int mChapterCount = 0;
        private EPUBPosition mNextIterator = null;

        /**
         * Public because searchNext sets it directly when the document has no chapters.
         */
        public boolean mIsEndReached = false;
        /**
         * Counts searchOnePage entries at the start position; only the 0 case is tested.
         */
        public int inCount=0;

        public PageForwardIterator(int initialChapter, int initialPage, int chapterCount) {
            if (mInitialStart == null) {
                mInitialStart = new EPUBPosition();
            }

            mInitialStart.mChapterNo = initialChapter;
            mInitialStart.mPageNo = initialPage;

            if (mNextIterator == null) {
                mNextIterator = new EPUBPosition();
            }

            mNextIterator.mChapterNo = initialChapter;
            mNextIterator.mPageNo = initialPage;

            mChapterCount = chapterCount;

            mIsEndReached = false;
        }
        public boolean isFirstIn(){
            return inCount==0;
        }

        public void setInCount(){
            inCount++;
        }

        public void resetInCount(){
            inCount=0;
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

        /**
         * Counts both chapters and pages against the start position.
         */
        public boolean isAllVisited() {
            return isAllChaptersVisited() && isAllPagesVisited();
        }

        /**
         * Example: with a start page of 4, this is true once the iterator page is 3 or more.
         */
        public boolean isAllPagesVisited() {
            return mInitialStart.mPageNo <= mNextIterator.mPageNo + 1;
        }

        public boolean isAllChaptersVisited() {
            return getChapterVisited() >= getChapterCount();
        }

        /**
         * Counts chapters spanned from the start, including the start chapter and any wrap.
         * Example: 5 chapters, start 3, iterator at 1 gives 5-3+1+1 = 4 (chapters 3, 4, 5, 1).
         */
        public int getChapterVisited() {
            if (mIsEndReached) {
                return mChapterCount;
            }

            if (mNextIterator.mChapterNo > mInitialStart.mChapterNo) {
                return mNextIterator.mChapterNo - mInitialStart.mChapterNo + 1;
            } else {
                return mChapterCount - mInitialStart.mChapterNo + 1 + mNextIterator.mChapterNo;
            }
        }

        /**
         * True only in the last chapter (or beyond) when that chapter is missing or has no page
         * after the current one.
         */
        private boolean isDocEnd() {

            EPUBChapterWrapper chapWrapper = getChapterWrapper(mNextIterator.mChapterNo);

            // Any chapter before the last has a following chapter, so the next page check is not
            // needed.
            if (mNextIterator.mChapterNo < mDocWrapper.GetChapterCount()) {
                return false;
            }


            if (chapWrapper == null) {
                return true;
            }

            EbParseLayoutResult result = new EbParseLayoutResult();
            EPUBPageWrapper pageWrapper = chapWrapper.GetPage(mNextIterator.mPageNo + 1, result);

            if (pageWrapper == null || result.ret != 0) {
                return true;
            }

            return false;
        }

        private boolean isPositionSame() {
            return mNextIterator.mChapterNo == mInitialStart.mChapterNo && mNextIterator.mPageNo == mInitialStart.mPageNo;
        }

        /**
         * Moves one page forward. From the document's end it wraps to 1/1, from a missing chapter
         * or a chapter's last page it moves to page 1 of the next chapter, and otherwise it goes
         * to the next page. Example: chapter 2 of 5, last page 7: page 8 fails, so it moves to
         * chapter 3, page 1.
         */
        private void headOnPage() {

            if (isDocEnd()) {
                mNextIterator.mChapterNo = 1;
                mNextIterator.mPageNo = 1;
                return;
            }


            EPUBChapterWrapper chapWrapper = getChapterWrapper(mNextIterator.mChapterNo);

            if (chapWrapper == null) {
                mNextIterator.mChapterNo += 1;
                mNextIterator.mPageNo = 1;
                return;
            }

            // The page number is incremented before GetPage checks it; on failure it is
            // overwritten below.
            ++mNextIterator.mPageNo;
            EbParseLayoutResult result = new EbParseLayoutResult();

            EPUBPageWrapper pageWrapper = chapWrapper.GetPage(mNextIterator.mPageNo, result);

            if (pageWrapper == null || result.ret != 0) {
                mNextIterator.mChapterNo += 1;
                mNextIterator.mPageNo = 1;
                return;
            }
        }

        /**
         * Does nothing after the end is reached, so further calls cannot start a second lap.
         */
        public void advance() {
            if (mIsEndReached) {
                ReaderLog.p(TAG, "cann't advance!");
                return;
            }
            headOnPage();

            // Landing back on the start page means every page has been visited once.
            if (isPositionSame()) {
                mIsEndReached = true;
            }
        }
    }

}
