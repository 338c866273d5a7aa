/*
 * Searches the reflowed text of a structured document one paragraph at a time, starting from a
 * given position, through the wrapper's FindText, and lets callers step through the hits.
 * initialize must run first. searchOneParagraph moves a paragraph cursor forward. When the wrapper
 * reports the end of the document, the cursor wraps to paragraph 0 and the search stops after
 * passing the start paragraph again, trimming hits the first pass already covered. getNext,
 * getPrevious and getCurrent move an index over the latest hit list and search further on demand.
 * releaseResourceAfterUsing empties that list and the wrapper's stored search data.
 */
package com.galvovex.apabi.reader.view.cebx.search;

import android.util.Log;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

public class BookContentReflowSearcher {
    
    /**
     * Outcome of the latest searchOneParagraph call, read back through
     * getLastErrorOfSearchOnePara. FOUND is the only success value.
     */
    public enum ErrorCodeForSearchOnePara {
        NOTREADYFORSEARCH,
        NORESULT,
        UNEXPECTEDVALUE,
        SEARCHOVER,
        INCONSISTANTDATASTATUS,
        OTHERS,
        FOUND
    }
    
    static final String ERROR_TAG = "BookContentReflowSearcherError";
    /**
     * Latest list returned by the wrapper's FindText. It replaces the previous list rather than
     * being added to, so a growth in its size is what marks a new hit.
     */
    private ArrayList<CxFlowSearchResult> mResultList = null;
    private int mCurResultIndex = 0;
    private CEBXStructureDocWrapper mStructureDoc = null;
    private boolean mIsSearchEnd = false;
    private CxFlowPosition mInitSearchPos = null;
    private CommonSearchOption mSearchOption = null;
    /**
     * Set once getNext has returned the first hit. After that, getNext increments mCurResultIndex
     * instead of returning index 0.
     */
    private boolean mFirstResultTakenOut = false;
    private boolean mFirstPosNotSearched = true;
    /**
     * Set when the wrapper reports the end of the document. From then on the search runs from
     * paragraph 0 and ends once it passes the start paragraph.
     */
    private boolean mEndReturnedByKernel = false;
    /**
     * Paragraph cursor for every search after the first. It is copied from the start position, so
     * the first increment lands on the following paragraph.
     */
    private CxFlowPosition mNextSearchPos = new CxFlowPosition();
    private boolean mShowTestInfo = false;
    private ErrorCodeForSearchOnePara mLastErrorOfSearch = ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
    
    public BookContentReflowSearcher(CEBXStructureDocWrapper doc) {
        mStructureDoc = doc;
    }
    /**
     * Resets the cursor and flags for a new search from flowPos, which must not be null, and
     * clears the wrapper's stored results and element rects. It returns false when no document was
     * given. mResultList is not reset here, so a list left over from an earlier search is logged
     * unless releaseResourceAfterUsing ran first.
     */
    public boolean initialize(CxFlowPosition flowPos, CommonSearchOption option) {
        mInitSearchPos = flowPos;
        mNextSearchPos.elemIndex = mInitSearchPos.elemIndex;
        mNextSearchPos.paraIndex = mInitSearchPos.paraIndex;
        mSearchOption = option;
        mIsSearchEnd = false;
        mFirstResultTakenOut = false;
        mCurResultIndex = 0;
        mFirstPosNotSearched = true;
        mEndReturnedByKernel = false;
        if (mStructureDoc != null) {
            mStructureDoc.ClearSearchResult();
            mStructureDoc.ClearElemRect();
            warningIfNotNullOrEmpty(mResultList);
            return true;
        }
        else {
            warningIfNotNullOrEmpty(mResultList);
            return false;
        }
    }
    
    /**
     * Empties the hit list in place and clears the wrapper's data. The index and flags keep their
     * values until the next initialize.
     */
    public void releaseResourceAfterUsing() {
        if (mResultList != null) {
            mResultList.clear();
        }
        if ( mStructureDoc != null ) {
            mStructureDoc.ClearSearchResult();
            mStructureDoc.ClearElemRect();
            warningIfNotNullOrEmpty(mResultList);
        }
    }
    
    public boolean isReadyForSearch() {
        return (mInitSearchPos != null && mSearchOption != null && mStructureDoc != null);
    }
    
    /**
     * Returns false only when the searcher is not ready or the search has ended. haveNext relies
     * on this to know that no more hits can come.
     */
    public boolean searchUntilOneResultIsGot() {
        if( !isReadyForSearch() ) {
            Log.e(ERROR_TAG, "not ready to search!");
            return false;
        }
        
        if (isSearchOver()) {
            return false;
        }
        
        while(!isSearchOver()) {
            if (searchOneParagraph() == true) {
                return true;
            }
        }
        return false;
    }
    public ErrorCodeForSearchOnePara getLastErrorOfSearchOnePara() {
        return mLastErrorOfSearch;
    }
    /**
     * Returns true only when the wrapper's list grew. A false return with NORESULT means the
     * caller should keep going; the search is over only once mIsSearchEnd is set.
     */
    public boolean searchOneParagraph() {
        if( !isReadyForSearch() ) {
            Log.e(ERROR_TAG, "not ready to search!");
            mLastErrorOfSearch = ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
            return false;
        }
        if ( isSearchOver()) {
            return false;
        }
        
        CxFlowPosition pos = getNextSearchPos();
        // After the wrap-around, passing the start paragraph means every paragraph has been
        // searched. Example: with a start at paragraph 4, once the end is reported the cursor
        // visits 0 to 4, and the call that would search 5 ends the search.
        if (mEndReturnedByKernel == true && pos.paraIndex > mInitSearchPos.paraIndex) {
            mIsSearchEnd = true;
            mLastErrorOfSearch = ErrorCodeForSearchOnePara.SEARCHOVER;
            return false;
        }
        int nLenBeforeSearch;
        if (mResultList != null) {
            nLenBeforeSearch = mResultList.size();
        }
        else {
            nLenBeforeSearch = 0;
        }
        
        ArrayList<CxFlowSearchResult> aResult = mStructureDoc.FindText(pos, mSearchOption);
        // The kind of outcome comes from this separate call after FindText, not from the list it
        // returned.
        int retCode = mStructureDoc.GetLastFindRetcode();
        switch ( retCode ) {
            case CEBXStructureDocWrapper.XEK_FLOWSEARCH_SUCCESS:
                    return onSuccess(pos, nLenBeforeSearch, aResult);
            case CEBXStructureDocWrapper.XEK_FLOWSEARCH_NOMATCH:
                    mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
                    return false;
            case CEBXStructureDocWrapper.XEK_FLOWSEARCH_END:
                    mEndReturnedByKernel = true;
                    // Set to -1 so that the next getNextSearchPos increment moves to paragraph 0.
                    mNextSearchPos.paraIndex = -1;
                    mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
                    return false;
            case CEBXStructureDocWrapper.XEK_FLOWSEARCH_ERROR:
                {
                    Log.e(ERROR_TAG, "Search Error in Kernel.");
                    mLastErrorOfSearch = ErrorCodeForSearchOnePara.OTHERS;
                    return false;
                }
            default:
                Log.e(ERROR_TAG, "expected value returned by kernel search API!");
                mLastErrorOfSearch = ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
                return false;
        }
    }
    
    /**
     * Takes the non-empty list as the new hit list and trims repeats when the wrap-around pass is
     * back on the start paragraph. It then compares sizes: fewer hits than before gives
     * UNEXPECTEDVALUE, the same number gives NORESULT, and more gives FOUND. Example: 3 hits
     * before and 5 after trimming returns true. A success code with a null or empty list counts as
     * INCONSISTANTDATASTATUS.
     */
    private boolean onSuccess(CxFlowPosition pos, int nLenBeforeSearch, ArrayList<CxFlowSearchResult> aResult) {
        if ( aResult != null && !aResult.isEmpty())
        {
            Log.i("count of reflow search result", Integer.toString(aResult.size()));
            mResultList = aResult;
            if(mEndReturnedByKernel == true) {
                if (pos.paraIndex == mInitSearchPos.paraIndex) {
                    removeRepeatedResults();
                }
            }
            Log.i("count of reflow search result after repeate removed", Integer.toString(aResult.size()));
            if (mResultList.isEmpty()) {
                Log.e(ERROR_TAG, "program error in removeRepeatedResults!");
            }
            int nLenAfterSearchAndRemoved = mResultList.size();
            if( nLenAfterSearchAndRemoved < nLenBeforeSearch) {
                //logical error!
                mLastErrorOfSearch = ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
                Log.e(ERROR_TAG, "logical error or kernel data error!");
                return false;
            }
            else if ( nLenAfterSearchAndRemoved == nLenBeforeSearch) {
                mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
                return false;
            }
            else{
                mLastErrorOfSearch = ErrorCodeForSearchOnePara.FOUND;
                return true;
            }
        }
        else {
            warningIfNullOrEmpty(aResult);
            mLastErrorOfSearch = ErrorCodeForSearchOnePara.INCONSISTANTDATASTATUS;
            return false;
        }
    }
    
    
    /**
     * Returns false at once when hits exist. With none, it searches until the first hit or the end
     * before answering, which may take many paragraph searches.
     */
    public boolean isNothingCanFound() {
        if ( isSearchOver() && isEmptyResultSoFar()) {
            return true;
        }
        else if (!isEmptyResultSoFar()){
            return false;
        }
        else{
            boolean somethingFound = searchUntilOneResultIsGot();
            if ( somethingFound == isEmptyResultSoFar()) {
                Log.e(ERROR_TAG,"logical error 5!");
            }
            return isEmptyResultSoFar();
        }
    }
    public boolean isEmptyResultSoFar() {
        return (mResultList == null || mResultList.isEmpty());
    }
    
    /**
     * Checks the hits found so far, without searching. Before getNext has run, any hit counts
     * because the first one has not been handed out; after that, the index must be below the last
     * position.
     */
    public boolean haveNextSofar() {
        if (isEmptyResultSoFar()) {
            return false;
        }
        
        if (isValidIndex() == false) {
            Log.e(ERROR_TAG,"invalid index, in haveNextSofar");
            return false;
        }
        
        if ( mFirstResultTakenOut == false) {
            return !(mResultList.isEmpty());
        }
        else {
            return (mCurResultIndex >= 0 && mCurResultIndex < mResultList.size() - 1);
        }
    }
    /**
     * Keeps searching until a hit beyond the current index appears or the search ends. The loop
     * terminates because searchUntilOneResultIsGot returns false only when the search is over or
     * not ready, and the checks on the next pass return in both cases.
     */
    public boolean haveNext() {
        while (true) {
            if (isValidIndex() == false) {
                Log.e(ERROR_TAG,"invalid index , error in haveNext!");
                return false;
            }
            
            if (!isEmptyResultSoFar() && mCurResultIndex < (mResultList.size() - 1))
            {
                return true;
            }
            if (isSearchOver()) {
                return (!isEmptyResultSoFar() && (!mFirstResultTakenOut || mCurResultIndex < (mResultList.size()-1)));
            }
            else if (!searchUntilOneResultIsGot() && !isReadyForSearch()) {
                return false;
            }
        }
    }
    public boolean havePrevious() {
        return (!isEmptyResultSoFar() && mCurResultIndex != 0 && mResultList.size() > 1);
    }
    /**
     * The first call returns the hit at index 0, searching for it if needed, or null when nothing
     * can be found. Later calls move the index forward by one, using haveNext to search further
     * when the list is used up.
     */
    public CxFlowSearchResult getNext() {
        if ( mFirstResultTakenOut == false) {
            if (isEmptyResultSoFar()) {
                searchUntilOneResultIsGot();
            }
            mFirstResultTakenOut = true;
            return getFirst();
        }
        else {
            if (haveNext() == false) {
                return null;
            }
            
            if ( mCurResultIndex >= 0 && mCurResultIndex < (mResultList.size() - 1) ) {
                mCurResultIndex++;
                return mResultList.get(mCurResultIndex);
            }
            else {
                return null;
            }
        }
    }
    
    public CxFlowSearchResult getPrevious() {
        if (havePrevious() == false) {
            return null;
        }
        mCurResultIndex--;
        return mResultList.get(mCurResultIndex);
                
    }
    public CxFlowSearchResult getCurrent() {
        if (isEmptyResultSoFar() ||!isValidIndex() ) {
            return null;
        }
        
        return mResultList.get(mCurResultIndex);
    }
    
    /**
     * Asks the wrapper for the rectangles spanning the current hit from its start to its end
     * position. It returns them in a new list, or null when there is no document, no current hit
     * or no rectangle.
     */
    public ArrayList<CommonRect> getSearchResultRect() {
        if (mStructureDoc == null) {
            warningIfNull(mStructureDoc);
            return null;
        }
        CxFlowSearchResult searchResult = getCurrent();
        if (searchResult == null) {
            Log.e(ERROR_TAG,"probably my fault! getCurrent");
            return null;
        }
        ArrayList<CommonRect>allRects = mStructureDoc.GetElemRects(searchResult.posstart, searchResult.posend,-1);
        int countOfLatestRects =  (allRects == null)?(0):(allRects.size());
        if (countOfLatestRects <= 0) {
            Log.e(ERROR_TAG,"no rects !");
            return null;
        }
        else if (allRects == null){
            warningIfNull(allRects);
            return null;
        }
        else {
            // The count was taken from this same list, so the offset is 0 and the loop copies
            // every rectangle in order.
            int more = allRects.size() - countOfLatestRects;
            if (more < 0 ) {
                Log.e(ERROR_TAG,"rect num not right! do I clear the rects ? ");
                return null;
            }
            ArrayList<CommonRect>latest = new ArrayList<CommonRect>();
            for (int i = 0; i < countOfLatestRects ; i++) {
                CommonRect cxRect = allRects.get(i + more);
                warningIfNull(cxRect);
                latest.add(cxRect);
                if ( mShowTestInfo&&countOfLatestRects == 2) {
                    String debugInfo = String.format("left %f , top %f ", cxRect.left, cxRect.top);
                    Log.i("CxRect",debugInfo);
                }
            }
            warningIfNullOrEmpty(latest);
            return latest;
        }
    }
    
    private void warningIfNullOrEmpty(ArrayList<?>array) {
        if( array == null || array.isEmpty()) {
            Log.e(ERROR_TAG,"program error!warningIfNullOrEmpty");
        }
    }
    
    private void warningIfNotNullOrEmpty(ArrayList<?>array) {
        if( array != null && !array.isEmpty()) {
            Log.e(ERROR_TAG,"program error!warningIfNotNullOrEmpty");
        }
    }

    private void warningIfNull(Object obj) {
        if( obj == null) {
            Log.e(ERROR_TAG,"null pointer!warningIfNull");
        }
    }
    
    private boolean isSearchOver() {
        return mIsSearchEnd;
    }
    
    /**
     * isNothingCanFound may search first. A null return means the search finished with no hit.
     */
    private CxFlowSearchResult getFirst() {
        if ( isNothingCanFound() ) {
            return null;
        }
        
        return mResultList.get(0);
    }
    
    /**
     * The first call returns the caller's start position object, so that paragraph is searched
     * from its start element. Each later call moves the shared cursor to element 0 of the next
     * paragraph. Example: a start of (paragraph 4, element 9) gives (4, 9), then (5, 0), (6, 0)
     * and so on.
     */
    private CxFlowPosition getNextSearchPos() {
        if ( mFirstPosNotSearched == true) {
            mFirstPosNotSearched= false;
            return mInitSearchPos;
        }
        else {
            if (mNextSearchPos.elemIndex != 0) {
                mNextSearchPos.elemIndex = 0;
            }
            mNextSearchPos.paraIndex++;
            return mNextSearchPos;
        }
    }
    
    // After the kernel wrapped around, drops results that repeat those found from the initial position
    private void removeRepeatedResults() {
        if (mResultList == null || mResultList.isEmpty() ) {
            return;
        }
        
        if (mResultList.get(mResultList.size() - 1).posstart.paraIndex != mInitSearchPos.paraIndex ) {
            return;
        }
        
        
        // When the list is two identical halves, the second half is dropped; for six hits, the
        // last three are removed.
        if( isTheSpecialOccasion(mResultList) == true) {
            {
                int half = mResultList.size() /2;
                while (mResultList.size() > half) {
                        mResultList.remove(mResultList.size() -1);
                }
                return;
            }
        }
        
        int i = mResultList.size() - 1;
        boolean erase = false;
        CxFlowSearchResult r = mResultList.get(i);
        // i > 0 keeps the walk from checking index 0. If the walk reaches the front, the whole
        // list is cleared below only when index 0 is in the start paragraph at or after the start
        // element too.
        while( i > 0 && (r.posstart.paraIndex == mInitSearchPos.paraIndex) && r.posstart.elemIndex >= mInitSearchPos.elemIndex ) {
            erase = true;
            --i;
            r = mResultList.get(i);
        }
        if (erase == false) {
            return;
        }
        
        if (i <= 0 && (r.posstart.paraIndex == mInitSearchPos.paraIndex) && r.posstart.elemIndex >= mInitSearchPos.elemIndex) {
            mResultList.clear();
        }
        // Keeps indices 0 to i. Example: with a start at paragraph 5, element 3, and hits starting
        // at (0,1), (5,1), (5,4) and (5,7), the walk stops at i = 1 because element 1 comes before
        // 3, so (5,4) and (5,7) are removed.
        while (mResultList.size() > (i + 1)) {
            mResultList.remove(mResultList.size() - 1);
        }
    }
    
    // True when the second half of the list repeats the first half position by position
    private boolean isTheSpecialOccasion(ArrayList<CxFlowSearchResult> resultList) {
        if (resultList.size() % 2 != 0)
            return false;
        
        int half = resultList.size() /2;
        for (int i = 0; i < half; ++i) {
            CxFlowSearchResult a = resultList.get(i);
            CxFlowSearchResult b = resultList.get(i + half);
            // Hits match on start paragraph, start element and end element; the end paragraph is
            // not compared.
            if (a.posstart.paraIndex != b.posstart.paraIndex || a.posstart.elemIndex != b.posstart.elemIndex
                    || a.posend.elemIndex != b.posend.elemIndex) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * An index of 0 counts as valid with no hits, so a fresh searcher passes the check in
     * haveNext. Otherwise the index must lie inside the list.
     */
    private boolean isValidIndex() {
        if (mCurResultIndex == 0 && isEmptyResultSoFar()) {
            return true;
        }
        else {
            return !(mCurResultIndex < 0 || mCurResultIndex >= (mResultList.size()));
        }
    }
    
    public boolean isSearchDone() {
        return isSearchOver();
    }
    /**
     * Converts the paragraph cursor to a fixed-layout position and returns its page number. Before
     * the first move, the cursor holds the values copied in initialize. A failed conversion
     * throws.
     */
    public long getSearchingPage() throws Exception{
        if (this.mStructureDoc == null) {
            throw new Exception("Doc not ready");
        }
        
        if (mNextSearchPos == null) {
            throw new Exception("run time error");
        }
        
        
        CxFixedPosition fixedPos = new CxFixedPosition();
        if ( !mStructureDoc.GetFixedPosition(mNextSearchPos, fixedPos) ) {
            Log.w("Warning","conversion failed, from reflow info to fixed info!");
            throw new Exception("conversion from flow pos to fixed pos failed!");
        }
        return fixedPos.pagenum;
    }
}
