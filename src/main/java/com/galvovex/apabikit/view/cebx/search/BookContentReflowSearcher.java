/*
 * Searches a reflowed document one paragraph at a time and lets callers step through the hits.
 * initialize sets the start position and option and clears the document's earlier results.
 * searchOneParagraph then calls FindText on the start position, and after that on element 0 of
 * each following paragraph. It keeps the list FindText returns and counts a call as a hit only
 * when that list grew. When the kernel returns code 3 the position wraps to paragraph 0, repeats
 * in the start paragraph are trimmed, and the search ends once a paragraph past the start is
 * reached; getNext, getPrevious and getCurrent move an index over the kept list and search further
 * on demand.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.util.Log;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

public class BookContentReflowSearcher {
	static final String ERROR_TAG = "BookContentReflowSearcherError";
	/**
	 * Status of the last searchOneParagraph call, read through getLastErrorOfSearchOnePara; FOUND
	 * is set only when the kept list grew.
	 */
	public enum ErrorCodeForSearchOnePara {
		NOTREADYFORSEARCH, NORESULT, UNEXPECTEDVALUE, 
		SEARCHOVER, 
		INCONSISTANTDATASTATUS,
		OTHERS,
		FOUND
	};
	private CEBXStructureDocWrapper mStructureDoc = null;
	
	// 查找相关参数
	private CxFlowPosition mInitSearchPos = null;
	private CommonSearchOption mSearchOption = null;
	/**
	 * True until getNextSearchPos has handed out mInitSearchPos once, so the first search keeps
	 * the start element index.
	 */
	private boolean mFirstPosNotSearched = true;
	
	/**
	 * Set when FindText returns code 3; from then on the paragraph loop has wrapped and is heading
	 * back toward the start paragraph.
	 */
	private boolean mEndReturnedByKernel = false;
	/**
	 * A separate object from mInitSearchPos: initialize copies only the two indexes into it, so
	 * advancing it never moves the start position.
	 */
	private CxFlowPosition mNextSearchPos = new CxFlowPosition();
	
	// 结果分析及保存
	private ArrayList<CxFlowSearchResult> mResultList = null;
	/**
	 * Once true, searchOneParagraph and searchUntilOneResultIsGot return false at once; only
	 * initialize resets it.
	 */
	private boolean mIsSearchEnd = false;

	// 查找结果遍历
	private boolean mFirstResultTakenOut = false;//如果有结果点击下一个或前一个时会用到这个变量
	/**
	 * Stays 0 for an empty list, which isValidIndex accepts as valid.
	 */
	private int mCurResultIndex = 0;//当前读的哪一个结果(遍历)
	//临时的开关！！
	private boolean mShowTestInfo = false;
	private BookContentReflowSearcher.ErrorCodeForSearchOnePara mLastErrorOfSearch = ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
	
	public BookContentReflowSearcher(CEBXStructureDocWrapper doc) {
		mStructureDoc = doc;
	}
	//初始化查找条件(初始化查找条件就是初始化查找流信息)
	public boolean initialize(CxFlowPosition flowPos, CommonSearchOption option) {
		mInitSearchPos = flowPos;//查找的开始流信息
		mNextSearchPos.elemIndex = mInitSearchPos.elemIndex;//第几个元素
		mNextSearchPos.paraIndex = mInitSearchPos.paraIndex;//第几个段落
		
		mSearchOption = option;//查找选项
		
		mIsSearchEnd = false;
		mFirstResultTakenOut = false;
		mCurResultIndex = 0;
		mFirstPosNotSearched = true;
		
		mEndReturnedByKernel = false;
		if (null != mStructureDoc) {
			mStructureDoc.ClearSearchResult();//清空之前的查找结果
			mStructureDoc.ClearElemRect();//清空之前的查找结果的矩形集合
			// Logs an error when mResultList still holds results from an earlier search;
			// releaseResourceAfterUsing clears them, and initialize itself does not reset the
			// list.
			warningIfNotNullOrEmpty(mResultList);
			return true;
		}
		warningIfNotNullOrEmpty(mResultList);
		return false;
	}
	//释放资源(也就是清空查找结果)
	public void releaseResourceAfterUsing() {
		if (mResultList != null) {
			mResultList.clear();
		}
		if (mStructureDoc != null) {
			mStructureDoc.ClearSearchResult();
			mStructureDoc.ClearElemRect();
			warningIfNotNullOrEmpty(mResultList);
		}
	}
	//是否准备好了查找
	public boolean isReadyForSearch() {
		return mInitSearchPos != null && mSearchOption != null && mStructureDoc != null;
	}
	//直到找到了一个结果
	public boolean searchUntilOneResultIsGot() {
		if ( !isReadyForSearch()) {
			Log.e( ERROR_TAG, "not ready to search!");
			return false;
		}
		
		if ( isSearchOver() ) {
			return false;
		}
		
		// NORESULT paragraphs only move the loop on; it stops at the first call that reports a hit
		// or when the search ends.
		while (!isSearchOver()) {
			if (searchOneParagraph()) {
				return true;
			}
		}
		return false;
	}
	
	public BookContentReflowSearcher.ErrorCodeForSearchOnePara getLastErrorOfSearchOnePara() {
		return mLastErrorOfSearch;
	}
	//顺着往下查找
	public boolean searchOneParagraph() {
		if ( !isReadyForSearch()) {
			Log.e( ERROR_TAG, "not ready to search!");
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
			return false;
		}
		
		if ( isSearchOver() ) {
			//TODO searchstatus变为SEARCHOVER状态了吗？？？
			return false;
		}
		
		CxFlowPosition pos = getNextSearchPos();
		// Ends the search after the wrap: with start paragraph 5, code 3 sets the next paragraph
		// to -1, paragraphs 0 to 5 are searched again, and the call that reaches 6 stops here.
		if(mEndReturnedByKernel && pos.paraIndex > mInitSearchPos.paraIndex) {
			mIsSearchEnd = true;
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.SEARCHOVER;
			return false;
		}
		
		ArrayList<CxFlowSearchResult> aResult = null;
		
		// The size before the call lets onSuccess tell whether FindText added results; it is 0
		// when nothing has been kept yet.
		int nLenBeforeSearch = 0;
		if (mResultList != null) {
			nLenBeforeSearch = mResultList.size();
		}
		aResult = mStructureDoc.FindText(pos, mSearchOption);
		
		int retCode = mStructureDoc.GetLastFindRetcode();
		switch(retCode) {
		case 1:
			return onSuccess(pos, nLenBeforeSearch, aResult);
		case 2:
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
			return false;
		case 3:
			mEndReturnedByKernel = true;
			//有一点，访问mNextSearchPos.paraIndex还是不加判断更好
			mNextSearchPos.paraIndex = -1; 
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
			return false;
		case 4:
			Log.e(ERROR_TAG, "Search Error in Kernel.");
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.OTHERS;
			return false;
		default:
			Log.e(ERROR_TAG, "expected value returned by kernel search API!");
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
		}
		
		return false;
	}
	//当查找一段落成功时
	private boolean onSuccess(CxFlowPosition pos, int nLenBeforeSearch, ArrayList<CxFlowSearchResult> aResult) {
		// Code 1 with a null or empty list is reported as INCONSISTANTDATASTATUS, and mResultList
		// is left as it was.
		if (aResult == null || aResult.isEmpty()) {
			warningIfNullOrEmpty(aResult);
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.INCONSISTANTDATASTATUS;
			return false;
		}
		Log.i("count of reflow search result", Integer.toString(aResult.size()) );
		// aResult and mResultList are the same object from here on, so removeRepeatedResults trims
		// both.
		mResultList = aResult;
		
		//内核已返回结束、又回到起始段落时，去除重复的结果
		if (mEndReturnedByKernel) {
			if (pos.paraIndex == mInitSearchPos.paraIndex) {
				removeRepeatedResults();
			}
		}
		Log.i("count of reflow search result after repeate removed", Integer.toString(aResult.size()) );
		if (mResultList.isEmpty()) {
			//since we have not return a possible null
			Log.e(ERROR_TAG, "program error in removeRepeatedResults!");
		}
		
		int nLenAfterSearchAndRemoved = mResultList.size();
		// Only growth counts as a hit: with 3 results kept, a returned list of 3 gives NORESULT, 5
		// gives FOUND, and 2 is logged as an error.
		if (nLenAfterSearchAndRemoved < nLenBeforeSearch) {
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
			Log.e(ERROR_TAG,  "logical error or kernel data error!");
			return false;
		} else if (nLenAfterSearchAndRemoved == nLenBeforeSearch) {
			mLastErrorOfSearch = ErrorCodeForSearchOnePara.NORESULT;
			return false;
		}
		
		mLastErrorOfSearch = ErrorCodeForSearchOnePara.FOUND;
		return true;
	}
	
	//什么东西也找不到
	public boolean isNothingCanFound() {
		// With results already kept it returns false without searching. With none it runs
		// searchUntilOneResultIsGot, so the call can move the search forward, and it logs when
		// that return value disagrees with the list.
		if (isSearchOver() && isEmptyResultSoFar()) {
			return true;
		}
		
		if (!isEmptyResultSoFar()) {
			return false;
		}
		
		boolean bRet = searchUntilOneResultIsGot();
		if (bRet == isEmptyResultSoFar()) {
			Log.e(ERROR_TAG,  "logical error 5!");
		}
		return isEmptyResultSoFar();
	}
	
	public boolean isEmptyResultSoFar() {
		return mResultList == null || mResultList.isEmpty();
	}
	
	// to avoid unnessary search
	public boolean haveNextSofar() {
		// Answers only from kept results and never searches: before getNext has handed out the
		// first result any result counts, and afterwards only an index below the last one does.
		if ( isEmptyResultSoFar() ) {
			return false;
		}
		
		if (!isValidIndex()) {
			Log.e(ERROR_TAG,  "invalid index, in haveNextSofar");
			return false;
		}
		
		if (!mFirstResultTakenOut) {
			return !mResultList.isEmpty();
		}
		
		return mCurResultIndex >= 0 && mCurResultIndex < mResultList.size()-1;
	}
	
	public boolean haveNext() {
		while (true) {
			if ( !isValidIndex() ) {
				Log.e(ERROR_TAG,  "invalid index , error in haveNext!");
				return false;
			}
			
			if (isEmptyResultSoFar() || mCurResultIndex >= mResultList.size()-1) {
				if (isSearchOver()) {
					// Before the first getNext, index 0 still counts as unread, so one kept result
					// is enough for true.
					return !isEmptyResultSoFar() && (!mFirstResultTakenOut || mCurResultIndex < mResultList.size()-1);
				}
				//如果既没有查找完，也没有足够的结果找到下一个的话，那就要继续查找
				if (!searchUntilOneResultIsGot() && !isReadyForSearch()) {
					return false;
				}
				//这里没有break是有意的，因为要回到while(true)的开头，那里会做所有需要的检查
			} else {
				return true;
			}
		}
	}
	
	//find the previous result
	public boolean havePrevious() {
		// Never searches; index 0 has no previous even before the first getNext.
		return !isEmptyResultSoFar()
				&& mCurResultIndex != 0
				&& mResultList.size() > 1;
	}
	
	public CxFlowSearchResult getNext() {
		// The first call returns result 0 without moving the index and searches first if nothing
		// is kept. getFirst returns null when nothing can be found, yet the flag is set either
		// way.
		if ( !mFirstResultTakenOut) {
			if (isEmptyResultSoFar()) {
				searchUntilOneResultIsGot();
			}
			mFirstResultTakenOut = true;
			return getFirst();
		}
		
		// haveNext may search more paragraphs, which can replace mResultList with a longer list
		// before the index moves.
		if (!haveNext()) {
			return null;
		}
		
		if (mCurResultIndex >= 0 && mCurResultIndex < mResultList.size()-1) {
			++mCurResultIndex;
			return mResultList.get(mCurResultIndex);
		} else {
			return null;
		}
	}
	
	//get the previous result
	public CxFlowSearchResult getPrevious() {
		if ( !havePrevious() ) {
			return null;
		}
		--mCurResultIndex;
		return mResultList.get(mCurResultIndex);
	}
	
	public CxFlowSearchResult getCurrent() {
		if ( isEmptyResultSoFar() || !isValidIndex()) {
			return null;
		}
		return mResultList.get(mCurResultIndex);
	}
	
	
	public ArrayList<CommonRect> getSearchResultRect() {
		if (null == mStructureDoc) {
			warningIfNull(mStructureDoc);
			return null;
		}
		CxFlowSearchResult searchResult = getCurrent();
		if (null == searchResult) {
			Log.e(ERROR_TAG,  "probably my fault! getCurrent");
			return null;
		}
		ArrayList<CommonRect> rectsGottenFromDoc = mStructureDoc.GetElemRects(searchResult.posstart, searchResult.posend, -1);//得到所有的矩形
		
		int countOfLatestRects = rectsGottenFromDoc == null ? 0 : rectsGottenFromDoc.size();//最新增加了几个矩形
		if ( countOfLatestRects <= 0) {
			Log.e(ERROR_TAG,  "no rects !");
			return null;
		}
		
		if (rectsGottenFromDoc == null) {
			warningIfNull(rectsGottenFromDoc);
			return null;
		}
		// countOfLatestRects equals the list size, so n is 0 and the loop copies every rectangle,
		// in order, into a new list.
		int n = rectsGottenFromDoc.size() - countOfLatestRects;
		if (n < 0) {
			Log.e(ERROR_TAG,  "rect num not right! do I clear the rects ? ");
			return null;
		}
		
		ArrayList<CommonRect> latest = new ArrayList<CommonRect>();
		for (int i = 0; i != countOfLatestRects; ++i) {
			CommonRect cxRect = rectsGottenFromDoc.get( n + i );
			warningIfNull(cxRect);
			latest.add(cxRect); //还可以做链式插入优化
			// Logs the top-left corner only when mShowTestInfo is on and exactly two rectangles
			// came back.
			if (mShowTestInfo && 2 == countOfLatestRects) {
				String debugInfo = String.format("left %f , top %f " , cxRect.left, cxRect.top);
				Log.i("CxRect" , debugInfo );
			}
		}
		warningIfNullOrEmpty(latest);
		return latest;
	}
	
	private void warningIfNullOrEmpty( ArrayList<?> array) {
		if (array == null || array.isEmpty()) {
			Log.e( ERROR_TAG, "program error!warningIfNullOrEmpty");
		}
	}
	
	private void warningIfNotNullOrEmpty( ArrayList<?> array) {
		if (array == null || array.isEmpty()) {
			//do nothing
		} else {
			Log.e( ERROR_TAG, "program error!warningIfNotNullOrEmpty");
		}
	}
	
	private void warningIfNull( Object obj) {
		if (obj == null) {
			Log.e( ERROR_TAG, "null pointer!warningIfNull");
		}
	}
	
	private boolean isSearchOver() {
		return mIsSearchEnd;
	}
	//得到第一个查找到的结果的流信息
	private CxFlowSearchResult getFirst(){
		boolean isNothingCanFound = isNothingCanFound();//尝试寻找一个
		if (isNothingCanFound ) {
			return null;
		}
		
		return mResultList.get(0);
	}
	//得到下一个查找点的流信息
	private CxFlowPosition getNextSearchPos() {
		// Each call after the first resets elemIndex to 0 and moves one paragraph on, returning
		// the same mutable object: from paragraph 7, element 4, the next position is paragraph 8,
		// element 0.
		if (mFirstPosNotSearched) {
			mFirstPosNotSearched = false; 
			return mInitSearchPos;
		} 
		if (mNextSearchPos.elemIndex != 0) {
			mNextSearchPos.elemIndex = 0;
		}
		++mNextSearchPos.paraIndex;
		
		return mNextSearchPos;
	}
	
	//去除起始段落中已经查找过的重复结果：
	//结果前后两半完全相同时只保留前一半，否则去掉末尾位于起始位置之后的结果
	private void removeRepeatedResults() {
		if (mResultList == null || mResultList.isEmpty()) {
			return;
		}
		
		// Acts only when the last kept result lies in the start paragraph.
		if (mResultList.get(mResultList.size() -1).posstart.paraIndex != mInitSearchPos.paraIndex) {
			return;
		}
				
		// When the second half repeats the first, for example six results where entries 3 to 5
		// match 0 to 2, the list is cut to the first three.
		if ( isTheSpecialOccasion(mResultList) ) {
			int halfSize = mResultList.size() / 2;
			while(mResultList.size() > halfSize) {
				mResultList.remove( mResultList.size() -1 );
			}
			return;
		}
				
		// Walks back from the end while results lie in the start paragraph at or after the start
		// element. With start (5,3) and results (4,2),(5,1),(5,4),(5,7), i goes 3, 2, 1 and stops
		// at (5,1), and the list keeps the first two.
		int i = mResultList.size() - 1;
		CxFlowSearchResult r = mResultList.get( i );
		boolean bToRemove = false;
		while (i > 0) {
			if (r.posstart.paraIndex != mInitSearchPos.paraIndex) { 
				break;
			}
			if (r.posstart.elemIndex >= mInitSearchPos.elemIndex) {
				--i;
				r = mResultList.get( i );
				bToRemove = true;
			} else {
				break;
			}
		}
		
		if (!bToRemove) { //there is not a special occasion 
			return;
		}
		// The loop stops at index 0 without examining it; the whole list is cleared only when that
		// result too lies in the start paragraph at or after the start element.
		if ( i <= 0 && r.posstart.paraIndex == mInitSearchPos.paraIndex
				&& r.posstart.elemIndex >= mInitSearchPos.elemIndex ) {
			mResultList.clear();
		}

		while( mResultList.size() > i + 1 ) {
			mResultList.remove( mResultList.size() -1 );
		}
	}
		
	private boolean isTheSpecialOccasion(ArrayList<CxFlowSearchResult> resultList) {
		// Odd sizes cannot split into equal halves; an even list matches when start paragraph,
		// start element and end element agree pairwise.
		if (resultList.size() %2 != 0) {
			return false;
		}
		
		int halfSize = resultList.size() / 2;
		for (int i = 0; i != halfSize; ++i) {
			CxFlowSearchResult left = resultList.get(i);
			CxFlowSearchResult right = resultList.get(i + halfSize);
			if (left.posstart.paraIndex != right.posstart.paraIndex
					|| left.posstart.elemIndex != right.posstart.elemIndex
					|| left.posend.elemIndex != right.posend.elemIndex
					) {
				return false;
			}
		}
		
		return true;
	}
	
	
	// 基本数据情况：
	// 有结果且当前索引指向一个结果时，返回值true
	// 有结果，索引用的是第一个，返回值true
	// 有结果但索引用的不是某个结果，返回值false
	// 无结果，索引用的是第一个，返回值true
	// 无结果又索引用的不是第一个，返回值false
	private boolean isValidIndex() {
		// An empty list is valid only at index 0; otherwise the index must fall inside the list.
		if ( mCurResultIndex == 0 && isEmptyResultSoFar() ) {
			return true;
		} 
		return mCurResultIndex >= 0 && mCurResultIndex < mResultList.size();
	}
	
	public boolean isSearchDone() {
		return isSearchOver();
	}
	
	/**
	 * Converts the next position to be searched, not the current hit, to a fixed page number; a
	 * failed conversion is logged and thrown.
	 */
	public long getSearchingPage() throws Exception {
		if (null == mStructureDoc) {
			throw new Exception("Doc not ready");
		}
		
		if (null == mNextSearchPos) {
			throw new Exception("run time error");
		}
		
		CxFixedPosition fixedPos = new CxFixedPosition();
		if ( !mStructureDoc.GetFixedPosition(mNextSearchPos, fixedPos) ) {
			Log.w("Warning", "conversion failed, from reflow info to fixed info!");
			throw new Exception("conversion from flow pos to fixed pos failed!");
		}
		
		return fixedPos.pagenum;
	}
}
