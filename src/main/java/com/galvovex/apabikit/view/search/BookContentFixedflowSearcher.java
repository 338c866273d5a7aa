package com.galvovex.apabikit.view.search;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * searcher for fixedflow
 */
public class BookContentFixedflowSearcher {
    private final static String TAG = "FixedflowSearcher";
    
    private CommonSearchOption         mSearchOption = null;
    /**
     * The history holds one entry per searched page with results, in search order.
     * mCurIndexInHistory and mIndexInOnePage point at the current result inside it. Entries are
     * only appended, so earlier positions stay valid until clearHistory.
     */
    private ArrayList<SearchResultOfOnePage> mSearchResultHistory = new ArrayList<SearchResultOfOnePage>();
    private int mCurIndexInHistory = 0;         // index in the searched PageRect
    private int mIndexInOnePage = 0;            // index in CommonPageRect.kernelResult
    private PageTextSearcher mSearcher = null;
    private boolean mAllSearched = false;
    private PageForwardIterator mNextCounter = null;
    
    private boolean mTestShowIndexInfo = false;
    private boolean mFirstGot = false; // has fetched first result after the search option is set ?
    
    public BookContentFixedflowSearcher(PageTextSearcher aSearcher)
    {
        mSearcher = aSearcher;
    }
    
    /**
     * The iterator starts at startPage and takes endPage as its page count. It wraps from the last
     * page back to page 1 and stops when it returns to startPage. All position state is reset and
     * the history cleared, so results of an earlier search are never mixed in.
     */
    public void intialize(int startPage, int endPage, CommonSearchOption aSearchOption)
    {
        mNextCounter = new PageForwardIterator(startPage, endPage);
        mCurIndexInHistory = 0;
        mIndexInOnePage = 0;
        mAllSearched = false;
        mSearchOption = aSearchOption;
        mFirstGot = false;
        if (mSearcher != null)
        {
            mSearcher.clearSearchResult();
        }
        clearHistory();
    }
    
    /**
     * Clear temporary data. been called automatically when an important data re-set 
     */
    public void clearHistory()
    {
        if (mSearchResultHistory != null)
        {
            mSearchResultHistory.clear();
        }
    }
    
    /**
     * Release all the unnecessary resources stored inside.
     * It's recommended to call it explicitly when the searcher is no longer needed.
     */
    public void releaseResourceAfterUsing()
    {
        clearHistory();
        if (mSearcher != null)
        {
            mSearcher.clearSearchResult();
        }
    }
    
    /**
     * Search the current page of the iterator and add its results to the history.
     * The iterator is advanced in any case.
     * @return false if all pages have been searched or the page gave no result.
     * when the return value is false, you still can use mSearchResultHistory.
     */
    public boolean searchOnePage()
    {
        // searching ?
        if (mNextCounter.isEndReached())
        {
            mAllSearched = true;
            return false;
        }
        int searchingPage = mNextCounter.getCurPage();
        
        // search in the page and get rects
        ArrayList<CommonSearchResult> currentPageResult = null;
        currentPageResult = mSearcher.findTextInPage(searchingPage, mSearchOption);
        // Advanced before the result is checked, so the next call never searches a page with no
        // result again.
        mNextCounter.advance(); 
        if (currentPageResult == null)
        {
            // give up if null is returned by the kernel.
            return false;
        }
        // Empty lists are not stored, so every entry added here has at least one result.
        if (currentPageResult.isEmpty())
        {
            ReaderLog.e(TAG, "empty list returned by kernel!");
            return false; // needn't add to history
        }
        if (mTestShowIndexInfo)
        {
            ReaderLog.t(TAG, "Num of result", currentPageResult.size());
            checkRepeat(currentPageResult);
            showRects(currentPageResult);
        }
        // The list is copied before clearSearchResult, so the history does not keep the list held
        // by the searcher. The result objects themselves are shared.
        SearchResultOfOnePage aSearchResultSample = new SearchResultOfOnePage(searchingPage, copyList(currentPageResult));
        mSearcher.clearSearchResult(); // @IMPORTANT ! dangerous for multithread
        mSearchResultHistory.add(aSearchResultSample);
        
        return true;
    }
    
    public boolean isFirstGot()
    {
        return mFirstGot;
    }
    
    public SearchResultNode getFirstResult()
    {
        // This may search forward page by page, through isNotEmptyResult, until one page gives a
        // result.
        if (isEmptyResult())
        {
            return null;
        }
        mFirstGot = true;
        return getNodeByIndex(0, 0);
    }
    
    public SearchResultNode getNext(boolean actualMoving)
    {
        // pre-search
        // if to the last one and the entire book is not searched
        // then try to search, and then get the new result (for highlighting).
        if (!haveNextSofar() && !mAllSearched)
        {
            // On success the new page is already in the history, so haveNext inside getNextResult
            // finds it without searching again. On failure mAllSearched stops further
            // pre-searches.
            if (!updateResult(mSearchOption))
            {
                mAllSearched = true;
            }
        }
        if (mTestShowIndexInfo)
        {
            for (int i = 0; i <  mSearchResultHistory.size(); i++)
            {
                System.out.println(Integer.toString(i)+"th num : "
                        +Integer.toString(mSearchResultHistory.get(i).mResult.size()));
            }
            ReaderLog.i(Integer.toString(mCurIndexInHistory),
                 Integer.toString(mIndexInOnePage)
                +", total");
        }
        // With actualMoving false the result is only peeked and the indexes stay where they are.
        return getNextResult(actualMoving);
    }
    
    public boolean isSearchDone()
    {
        return mAllSearched;
    }
    
    public boolean isEmptyResult()
    {
        return !isNotEmptyResult();
    }
    
    /**
     * judge if there is some next pages have been searched and are available. 
     * it will not search on.
     * @return
     */
    public boolean haveNextSofar()
    {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
        {
            return false;
        }
        // Only the page index is checked here. The index inside the page is compared against the
        // list size below.
        if (!isHistoryIndexValid())
        {
            ReaderLog.e(TAG, "index error haveNextSofar!");
            ReaderLog.e("Indexes", Integer.toString(mSearchResultHistory.size())
                    +" size : index "+Integer.toString(mCurIndexInHistory));
            return false;
        }
        // there is more than current result page
        if (mCurIndexInHistory < mSearchResultHistory.size() - 1)
        {
            return true;
        }
        
        // the current result page is the last
        SearchResultOfOnePage currentResult = mSearchResultHistory.get(mCurIndexInHistory);
        if (mIndexInOnePage < currentResult.mResult.size() - 1)
        {
            return true;
        }
        return false;
    }
    
    /**
     * judge if there are any next seatched or not searched. 
     * will cause the search of the next page, but do not set the mIndexInOnePage and mPageIndex.
     * @return
     */
    public boolean haveNext()
    {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
        {
            return false;
        }
        if (!isIndexesValid())
        {
            ReaderLog.e(TAG, "index error haveNext!");
            return false;
        }
        // there is more than current result page
        if (mCurIndexInHistory < mSearchResultHistory.size() - 1)
        {
            return true;
        }
        // the current result page is the last
        if (mCurIndexInHistory == mSearchResultHistory.size() - 1)
        {
            // This query is not read-only. When the current result is the last one known,
            // updateResult below may search on and append a page to the history. The indexes are
            // left unchanged.
            SearchResultOfOnePage currentResult = mSearchResultHistory.get(mCurIndexInHistory);
            
            // the current result page is the last and is not the last of the result page 
            // ,which means haveNext() currently
            if (mIndexInOnePage < currentResult.mResult.size() - 1)
            {
                return true;
            }
            
            // the current result page is the last and is the last of the result page 
            // ,which means need next search
            updateResult(mSearchOption);
            
            // general copy for above 
            if (mCurIndexInHistory < mSearchResultHistory.size() - 1)
            {
                return true;
            }
            // the current result page is the last
            if (mCurIndexInHistory == mSearchResultHistory.size() - 1)
            {
                SearchResultOfOnePage currentResult2 = mSearchResultHistory.get(mCurIndexInHistory);
                
                // the current result page is the last and is not the last of the result page 
                // ,which means haveNext() currently
                if (mIndexInOnePage < currentResult2.mResult.size() - 1)
                {
                    return true;
                }
                // no result in current page now and after newly search the whole book
                return false;
            }
            else    // a empty page which has no index. logic error
            {
                ReaderLog.e(TAG, "index out of bound!");
                return false;
            }
        }
        else    // a empty page which has no index. logic error
        {
            ReaderLog.e(TAG, "index out of bound!");
            return false;
        }
    }
    
    /**
     * judge if there is a result before the current one in the history.
     * it will not search on.
     * @return
     */
    public boolean havePrevious()
    {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
        {
            return false;
        }
        if (!isIndexesValid())
        {
            ReaderLog.e(TAG, "index error havePrevious!");
            return false;
        }
        // not at the first result of the history
        if (mCurIndexInHistory > 0 || mIndexInOnePage > 0)
        {
            return true;
        }
        return false;
    }
    
    public SearchResultNode getPrevious(boolean realMove)
    {
        // previous needn't search, so return null and you know to notify user "no previous".
        if (!havePrevious())
        {
            return null;
        }
        
        // there are earlier results in the current page.
        if (mIndexInOnePage > 0)
        {
            SearchResultOfOnePage currentPageResult = getResultOfCurPage();
            int pre = mIndexInOnePage - 1;
            if (realMove)
            {
                mIndexInOnePage = pre;
            }
            return new SearchResultNode(currentPageResult.mResult.get(pre), currentPageResult.mPageNo);
        }
        // at the first result of the current page, go to the last result of the preceding page
        else
        {
            // mIndexInOnePage is 0 here, so havePrevious only passed because mCurIndexInHistory >
            // 0. The preceding entry therefore exists.
            int preCurIndexInHistory = mCurIndexInHistory - 1;
            SearchResultOfOnePage precedingPageResult = mSearchResultHistory.get(preCurIndexInHistory);
            
            ArrayList<CommonSearchResult> precedingResultList = precedingPageResult.mResult;
            if (precedingResultList.size() == 0)
            {
                ReaderLog.e(TAG, "index not right! this will cause disaster!");
                return null;
            }
            int precedingIndexInOnePage = precedingResultList.size() - 1;
            
            if (realMove)
            {
                mCurIndexInHistory = preCurIndexInHistory;
                mIndexInOnePage = precedingIndexInOnePage;
            }
            return new SearchResultNode(precedingResultList.get(precedingIndexInOnePage), precedingPageResult.mPageNo);
        }
    }
    
    /**
     * Return the page that will be searched next.
     */
    public int getPageReached()
    {
        // Once the iterator has wrapped round and ended, this is the start page again.
        return mNextCounter.getCurPage();
    }
    
    /**
     * Return the page with current result
     */
    public int getPageCurrent()
    {
        if (isCurResultEmpty())
        {
            return -1;
        }
        if (!isIndexesValid())
        {
            return -1;
        }
        return mSearchResultHistory.get(mCurIndexInHistory).mPageNo;
    }
    
    public boolean isEmptyResultSofar()
    {
        return (mSearchResultHistory == null || mSearchResultHistory.isEmpty());
    }
    
    private boolean isCurResultEmpty()
    {
        return (mSearchResultHistory == null || mSearchResultHistory.isEmpty());
    }
    
    /**
     * Get the fraction of pages searched so far.
     * @return
     */
    public float getSearchedPercent()
    {
        int totalPage = mNextCounter.getPageCount();
        // A page count of 0 or less reports the search as complete, which also avoids a division
        // by zero.
        if (totalPage <= 0)
        {
            ReaderLog.e(TAG, "page count is 0!");
            return 1.0f;
        }
        // Float division, e.g. 3 pages visited of 12 gives 0.25.
        return (float) mNextCounter.getPageVisited() / totalPage;
    }
    
    private SearchResultOfOnePage getResultOfCurPage()
    {
        if (mSearchResultHistory == null)
        {
            return null;
        }
        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size())
        {
            return null;
        }
        return mSearchResultHistory.get(mCurIndexInHistory);
    }
    
    /**
     * Look at the indexes are valid or not.
     * This function is not absolutely necessary, for some cases may ignore the 
     * rapid correctness. You can check it when you insist on it.
     * @return
     */
    private boolean isIndexesValid()
    {
        if (mSearchResultHistory == null)
        {
            // Without a history, both indexes must sit at their reset value of 0.
            return (mCurIndexInHistory == 0 && mIndexInOnePage == 0);
        }
        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size())
        {
            return false;
        }
        SearchResultOfOnePage currentResult = mSearchResultHistory.get(mCurIndexInHistory);
        if (mIndexInOnePage < 0 || mIndexInOnePage >= currentResult.mResult.size())
        {
            return false;
        }
        
        return true;
    }
    
    private boolean isHistoryIndexValid()
    {
        if (mSearchResultHistory == null)
        {
            return mCurIndexInHistory == 0;
        }
        if (mCurIndexInHistory < 0 || mCurIndexInHistory >= mSearchResultHistory.size())
        {
            return false;
        }
        return true;
    }
    
    /**
     * Core function for moving and returning next result.
     * This operation on the indexes will also affect the update routine.
     * @param actualMoving    set change the indexes or not.
     * @return
     */
    private SearchResultNode getNextResult(boolean actualMoving)
    {
        // haveNext searches the next page when the current result is the last one so far
        if (!haveNext())
        {
            return null;
        }
        SearchResultOfOnePage currentPageResult = mSearchResultHistory.get(mCurIndexInHistory);
        
        // there are other results in this page.
        if (mIndexInOnePage < currentPageResult.mResult.size() - 1)
        {
            int nextPos = mIndexInOnePage + 1;
            if (actualMoving)
            {
                mIndexInOnePage = nextPos;
            }
            return new SearchResultNode(currentPageResult.mResult.get(nextPos), currentPageResult.mPageNo);
        }
        // no other results in this search result page.
        else
        {
            // haveNext returned true while the current page has no further result. That only
            // happens when a later entry exists, so index + 1 is in range.
            int nextCurIndexInHistory = mCurIndexInHistory + 1;
            SearchResultOfOnePage nextPageResult = mSearchResultHistory.get(nextCurIndexInHistory);
            int nextIndexInOnePage = 0;
            if (actualMoving)
            {
                mCurIndexInHistory = nextCurIndexInHistory;
                mIndexInOnePage = nextIndexInOnePage;
            }
            return new SearchResultNode(nextPageResult.mResult.get(nextIndexInOnePage), nextPageResult.mPageNo);
        }
    }

    private boolean updateResult(CommonSearchOption aSearchOption)
    {
        if (mSearcher == null || mNextCounter == null)
        {
            return false;
        }
        if (mTestShowIndexInfo)
        {
            ReaderLog.e("Searching", "is searching "+aSearchOption.pattern);
        }
        // searchNext returns false only when the iterator ended and no further page gave a result.
        if (!searchNext(aSearchOption))
        {
            mAllSearched = true;
            return false;
        }
        return true;
    }
    
    private ArrayList<CommonSearchResult> copyList(ArrayList<CommonSearchResult> kernelResultList)
    {
        ArrayList<CommonSearchResult> copy = new ArrayList<CommonSearchResult>();
        int n = kernelResultList.size();
        for (int i = 0; i < n; i++)
        {
            copy.add(kernelResultList.get(i));
        }
        return copy;
    }
    
    private void checkRepeat(ArrayList<CommonSearchResult> kernelResultList)
    {
        if (mSearchResultHistory == null || mSearchResultHistory.isEmpty())
        {
            return;
        }
        SearchResultOfOnePage tmpPage = mSearchResultHistory.get(mSearchResultHistory.size()-1);
        int i = 0;
        ArrayList<CommonSearchResult> list1 = tmpPage.mResult;
        int listMax = 0;
        if (list1.size() < kernelResultList.size())
        {
            listMax = list1.size();
        }
        else
        {
            listMax = kernelResultList.size();
        }
        // Compares from the tail by reference, not by equals. The log is reached only when every
        // compared pair is the very same object as the tail of the previous page.
        for (i = 0; i < listMax; i++)
        {
            if (list1.get(list1.size() - 1 - i) != kernelResultList.get(kernelResultList.size() - 1 - i))
            {
                return;
            }
        }
        ReaderLog.e(TAG, "Repeated num : "+Integer.toString(i));
    }
    
    private void showRects(ArrayList<CommonSearchResult> kernelResultList)
    {
        int size = kernelResultList.size();
        for (int i = 0; i < size; i++)
        {
            CommonSearchResult tmp = kernelResultList.get(i);
            ArrayList<CommonRect> rctLst = tmp.rects;
            for (int j = 0; j < rctLst.size(); j++)
            {
                CommonRect rct = rctLst.get(j);
                ReaderLog.p("Rect", Integer.toString((int)rct.left)+" "+
                                  Integer.toString((int)rct.top)+" "+
                                  Integer.toString((int)rct.right)+" "+
                                  Integer.toString((int)rct.bottom));
            }
        }
    }
    
    /**
     * Search the following pages until one gives a result and add it to the history.
     * @param aSearchOption
     * @return false if all pages are visited without a result
     */
    private boolean searchNext(CommonSearchOption aSearchOption)
    {
        int pageNum = mNextCounter.getCurPage();
        // pageNum is re-read after each advance. The loop ends once the iterator wraps back to the
        // start page.
        while (!mNextCounter.isEndReached()) 
        {
            ArrayList<CommonSearchResult> kernelRet = null;
            kernelRet = mSearcher.findTextInPage(pageNum, aSearchOption);
            
            // Null or an empty list moves on to the next page, so every stored entry has at least
            // one result.
            if (kernelRet == null || kernelRet.isEmpty())
            {
                // can't find anything, continue with next page
                mNextCounter.advance();
                pageNum = mNextCounter.getCurPage();
            }
            else 
            {
                // found something
                if (mTestShowIndexInfo)    ReaderLog.i("Num of result", Integer.toString(kernelRet.size()));
                if (mTestShowIndexInfo)
                {
                    checkRepeat(kernelRet);
                    showRects(kernelRet);
                }
                // handle the result
                // We must handle the result in this loop, 
                // because we will clear the result in mSearcher after this loop 
                SearchResultOfOnePage aSearchResultSample = new SearchResultOfOnePage(pageNum, copyList(kernelRet));
                mSearcher.clearSearchResult(); // @IMPORTANT ! dangerous for multithread
                
                // update State! it's better for using copy result as soon as possible, otherwise dangerousely referring to result member
                mNextCounter.advance(); 
                mSearchResultHistory.add(aSearchResultSample);
                return true;
            }
            // no search result found in the page, and continue to search next page
        }
        return false;
    }
    
    
    /**
     * Whether raw search result in history is empty. If the history is empty,
     * this searches on until a page gives a result.
     * @return
     */
    private boolean isNotEmptyResult()
    {
        if (!mSearchResultHistory.isEmpty())
        {
            return true;
        }
        // Without a search option this reports a result although the history is empty.
        // getFirstResult then gets null from getNodeByIndex.
        if (mSearchOption == null)
        {
            ReaderLog.e(TAG, "not inited!");
            return true;
        }
        // Searches forward until one page gives a result or all pages are visited.
        if (!updateResult(mSearchOption))
        {
            mAllSearched = true;
        }
        return !mSearchResultHistory.isEmpty();
    }
    
    private SearchResultNode getNodeByIndex(int pageIndex, int indexInPage)
    {
        if (pageIndex < 0 || pageIndex >= mSearchResultHistory.size())
        {
            return null;
        }
        SearchResultOfOnePage onePageResult = mSearchResultHistory.get(pageIndex);
        if (indexInPage < 0 || indexInPage >= onePageResult.mResult.size())
        {
            return null;
        }
        return new SearchResultNode(onePageResult.mResult.get(indexInPage), onePageResult.mPageNo);
    }

    /**
     * Basic element
     */
    private class SearchResultOfOnePage
    {
        public int mPageNo = 0;
        public ArrayList<CommonSearchResult> mResult = null;
        
        /**
         * 
         * @param pageNo  --  1 based
         * @param aResult -- a reference to the list not a copy!!!
         */
        SearchResultOfOnePage(int pageNo, ArrayList<CommonSearchResult> aResult)
        {
            mPageNo = pageNo;
            mResult = aResult;
        }
    }
    
    public static class SearchResultNode
    {
        public CommonSearchResult mData = null;
        
        /**
         * 1 based.
         */
        public int mPageNo = 0;
        
        SearchResultNode()
        {
        }
        
        SearchResultNode(CommonSearchResult result, int pageNo)
        {
            mData = result;
            mPageNo = pageNo;
        }
    }

    /**
     * index starts from 1
     * used to decide which page to search next.
     *
     */
    class PageForwardIterator
    {
        private int mInitialStart = 0;
        private int mPageCount = 0;         // count of pages, not maxIndex !!!
        private int mNextIterator = 0;      // next index in range of [1 .. mPageCount]
        private boolean mIsEndReached = false;
        
        /**
         * Constructor
         * @param countOfPages            actual count of pages.
         * @param startFrom                index from 1
         */
        public PageForwardIterator(int startFrom, int countOfPages)
        {
            // On invalid input every field stays 0 and the end is not marked.
            if (startFrom <= 0 || countOfPages <= 0)
            {
                ReaderLog.e(TAG, "invalid input parameter ! the instance won't work!");
                return;
            }
            mInitialStart = startFrom;
            mNextIterator = startFrom;
            mPageCount = countOfPages;
            mIsEndReached = false;
        }
        
        /**
         * get the page it works on current, index from 1
         * @return
         */
        public int getCurPage()
        {
            return mNextIterator;
        }
        
        public int getPageCount()
        {
            return mPageCount;
        }
        
        public boolean isEndReached()
        {
            return mIsEndReached;
        }
        
        /**
         * Return true when actually all pages have been visited.
         * @return
         */
        public boolean isAllPagesVisited()
        {
            return (getPageVisited() >= getPageCount());
        }
        
        /**
         * Must be used with getPageCount. 
         * mPageVisited/mPageCount is the searched percent.
         * @return
         */
        public int getPageVisited()
        {
            if (mIsEndReached)
            {
                // Once ended, every page counts as visited, so the searched percent is exactly 1.
                return mPageCount;
            }
            if (mNextIterator >= mInitialStart)
            {
                // Counts from mInitialStart up to and including mNextIterator, e.g. start 5 and
                // next 7 give 3.
                return mNextIterator - mInitialStart + 1;
            }
            else
            {
                // After the wrap this counts the pages from start to the last page plus those from
                // 1 to mNextIterator. For example, start 5, count 8 and next 2 give 4 + 2 = 6.
                return mPageCount - mInitialStart + 1 + mNextIterator;
            }
        }
        
        /**
         * advance one item, but will not read, so when using, you must check index and endisReached
         */
        public void advance()
        {
            if (mIsEndReached)
            {
                ReaderLog.p(TAG, "cann't advance!");
                return;
            }
            // Order for start 5 and count 8: 5, 6, 7, 8, then wrap to 1, 2, 3, 4. Advancing from 4
            // reaches 5 again and marks the end, so each page comes up once. With start 1, the
            // wrap from the last page ends at once.
            if (mNextIterator < mInitialStart || mNextIterator == mPageCount)
            {
                if (mNextIterator == mPageCount)
                {
                    mNextIterator = 1;
                }
                else if (mNextIterator >= mInitialStart)
                {
                    ReaderLog.e(TAG, "logic error 2!");
                    return;
                }
                else
                {
                    mNextIterator++;
                }
            }
            else
            {
                if (mNextIterator > mPageCount)
                {
                    ReaderLog.e(TAG, "logic error!");
                    return;
                }
                mNextIterator++;
            }
            // mIsEndReached is never cleared once set. A new search needs a new iterator, which
            // intialize creates.
            if (!mIsEndReached && mNextIterator == mInitialStart)
            {
                mIsEndReached = true;
                return;
            }
        }
        
    }// end of PageForwardIterator
    
    public long getSearchingPage() {
        return mNextCounter.getCurPage();
    }
    
}
