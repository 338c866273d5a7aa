/*
 * Wraps a TxtContentSearcher and a TXT file reader, and collects the TPKSearchResult lists passed
 * to addResults into pages of history. initialize opens the reader, prepares the searcher with the
 * key and settings, and sets the reading range from the file start to the file size;
 * setInitalOffset can then move that start, the "middle offset". Offsets at or past the middle
 * offset belong to the latter part, and the range checks compare offsets with it and with the
 * searcher's current block head. addResults appends results and records a history node of indices.
 * go2Previous and go2Next move the current node, and getCurrentResultsFromHistorylist returns that
 * node's results. The result and history lists exist only after initialize succeeds.
 */
package com.galvovex.apabikit.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the search results of a TXT book and a history of result pages.
 */
public class TxtBookContentSearcherWrapper {
	final static String tag = "TxtBookContentSearcherWrapper";
	/**
	 * Each node covers an inclusive index range of mResultList, and mCurHistoryIndex selects the
	 * node treated as the current page.
	 */
	private ArrayList<HistoryNode> mHistoryList = null;
	private int mCurHistoryIndex = 0;

	private ArrayList<TPKSearchResult> mResultList = null;
	/**
	 * A shared, always-empty list returned when there is no valid current page, so every caller
	 * gets the same instance.
	 */
	private ArrayList<TPKSearchResult> mEmptyResult = new ArrayList<TPKSearchResult>();
	private TPKSearchResult mInvalidResult = new TPKSearchResult();
	private String mFilePath = null;
	private TxtContentSearcher mSearcher = null;
	private CommonTXTFileReader mFileReader = null;
	private TxtContentSearcher.SearchSettings mSearchSettings = null;
	private boolean mIsSearchEnd = false;
	private int mKeyLen = 0;

	/**
	 * The offset where reading starts; it splits offsets into the latter part (at or past it) and
	 * the front part (before it).
	 */
	private long mMiddleOffset = 0;
	private boolean mFailedToCreate = false;
	private int mMiddleIndex = -1;
	/**
	 * Selects which test isResultReady4Range applies; initialize sets it to true.
	 */
	private boolean mIsSearchingLatterPart = true;

	public boolean initialize(String filePath
			, TxtContentSearcher.SearchSettings setting, String key) {
		mFilePath = filePath;
		mSearchSettings = setting;
		mSearcher = new TxtContentSearcher();

		mFileReader = new TXTFileReader();
		if(!mFileReader.openFile(mFilePath, "")){
			mFailedToCreate = true;
			return false;
		}
		// The searcher is set up only after the file opened, and each failure marks the wrapper as
		// not ready so the offset getters return -1.
		if(!mSearcher.init(mSearchSettings, key)){
			mFailedToCreate = true;
			return false;
		}

		mMiddleOffset = mFileReader.getFileStartPos();
		if(!mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset, mFileReader.getFileSize())){
			mFailedToCreate = true;
			return false;
		}

		// Measured by the reader, in the same units the searcher uses to turn block text into
		// result offsets.
		mKeyLen = (int) mFileReader.computeLenOfString(key);
		mIsSearchEnd = false;
		mCurHistoryIndex = 0;
		mMiddleIndex = -1;
		mResultList = new ArrayList<TPKSearchResult>();
		mHistoryList = new ArrayList<HistoryNode>();

		mFailedToCreate = false;
		mIsSearchingLatterPart = true;
		return true;
	}

	/**
	 * 设置查找的起始位置，反向查询将要设置
	 * @param initalOffset 整个TXT文档的绝对偏移
	 * @return 设置是否成功
	 */
	public boolean setInitalOffset(long initalOffset){
		long fileStartOffset = mFileReader.getFileStartPos();
		long fileEndOffset = mFileReader.getFileSize();
		// Clamps the offset into [file start, file size]. Example: with start 3 and size 1000, 0
		// becomes 3 and 2000 becomes 1000.
		mMiddleOffset = initalOffset >= fileStartOffset ? initalOffset : fileStartOffset;
		if(mMiddleOffset > fileEndOffset)
			mMiddleOffset = fileEndOffset;
		// The searcher then reads [middle offset, file size); a rejected range marks the wrapper
		// not ready.
		mFailedToCreate =
				!(mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset, mFileReader.getFileSize()));
		return !mFailedToCreate;
	}

	public CommonTXTFileReader getFileReader() {
		return mFileReader;
	}

	public long getFileLength() {
		if(mFailedToCreate)
			return -1;
		return mFileReader.getFileSize();
	}

	public int getKeyLength() {
		return mKeyLen;
	}

	public long getFileStartOffset() {
		if(mFailedToCreate)
			return -1;
		return mFileReader.getFileStartPos();
	}

	public long getInitalOffset() {
		return mMiddleOffset;
	}

	private void releaseResourceAfterUsing() {
		// The lists are created only by a successful initialize, so a null result list means there
		// is nothing to clear.
		if (mResultList != null) {
			mResultList.clear();
			mHistoryList.clear();
			mCurHistoryIndex = 0;
		}
	}

	public boolean isReadyForSearch() {
		return !mFailedToCreate;
	}

	public boolean isAllResultsFound() {
		return mIsSearchEnd;
	}

	public boolean isEmptyResultSoFar() {
		return mResultList.isEmpty();
	}

	/**
	 * is result covered range [-1,offset]
	 *
	 * @param offset
	 * @return
	 */
	public boolean isResultReady4Range(long offset) {
		if (isAllResultsFound())
			return true;
		if (mIsSearchingLatterPart) {
			if (!isFetchingLatterPart(offset))
				log("oops , you wants too early.");
		}
		// In the latter part, readiness means the searcher's block head has reached the offset.
		// Example: with head 800, offset 700 is ready and 900 is not. Otherwise, latter-part
		// offsets always count as ready, and front offsets count as ready when they are no higher
		// than the head.
		return (mIsSearchingLatterPart ? mSearcher.getMinOffsetReached() >= offset
						: (isFetchingLatterPart(offset) || offset <= mSearcher.getMinOffsetReached()));
	}

	public long getMinOffsetReached() {
		return mSearcher.getMinOffsetReached();
	}

	/**
	 * @param in
	 *            one of element of mResultList?
	 * @return
	 */
	public boolean isLastResultOfCurrentResultList(TxtContentSearcher.TxtSearchResult in) {
		if (mResultList.isEmpty())
			return false;
		return in.equals( mResultList.get(mResultList.size()-1));
	}

	public boolean isBelong2TheLatterPart(long offset) {
		return offset >= mMiddleOffset;
	}

	public boolean havePreviousHistoryResults() {
		if (mHistoryList.isEmpty())
			return false;
		if (!isHistoryIndexValid())
			log("data inconsistence of history index");
		// An out-of-range index is only logged here; the answer is still based on the raw index.
		return mCurHistoryIndex > 0;
	}

	public boolean go2Previous() {
		if (!havePreviousHistoryResults())
			return false;
		--mCurHistoryIndex;
		if (!isHistoryIndexValid()) {
			log("program check error, in go2Previous");
			return false;
		}
		return true;
	}

	public boolean haveNextHistoryRecords() {
		if (mHistoryList.isEmpty())
			return false;
		if (!isHistoryIndexValid())
			log("data inconsistence of history index");

		return mCurHistoryIndex < mHistoryList.size() - 1;
	}

	public boolean go2Next() {
		if (!haveNextHistoryRecords())
			return false;
		++mCurHistoryIndex;
		if (!isHistoryIndexValid()) {
			log("program check error, in go2Previous");
			return false;
		}

		return true;
	}

	//don't modify
	private ArrayList<TPKSearchResult> cloneSubResultList(int startIndex, int toIndex) {
		ArrayList<TPKSearchResult> ret = new ArrayList<TPKSearchResult>();
		for (int i = startIndex; i < toIndex; ++i) ret.add(mResultList.get(i));
		return ret;
	}

	public boolean isInvalidRange(long startOffset, long endOffset) {
		boolean bStartState = isFetchingLatterPart(startOffset);
		boolean bEndState = isFetchingLatterPart(endOffset);
		// True when the two offsets lie on different sides of the middle offset. Example: with
		// middle 500, (400, 600) is true and (600, 700) is false.
		return bStartState ^ bEndState;
	}

	public long getCorrectedRangeEnd(long startOffset, long endOffset) {
		if (!isInvalidRange(startOffset, endOffset))
			return endOffset;
		Log.e(tag, "returned end if not -1 : "+Long.toString(mMiddleOffset-1));
		// A range that crosses the middle is cut to end just before the middle when it starts in
		// the front part. Example: with middle 500, (400, 600) gives 499 and (600, 400) gives -1.
		return isFetchingLatterPart(startOffset) ? -1
				: (startOffset <= mMiddleOffset - 1 ? mMiddleOffset - 1 : -1);
	}


	private boolean isFetchingLatterPart(long startOffset) {
		return startOffset >= mMiddleOffset;
	}

	public void close() {
		if(mFileReader == null)
			return;
		mFileReader.closeFile();
		releaseResourceAfterUsing();
	}

	public long getSearchingPosition(){
		if(mFileReader == null)
			return -1;
		return mFileReader.getCurrentOffset();
	}

	public long getSearchedLengthSofar() {
		if(mFileReader == null)
			return 0;
		// When the reader is not past the middle offset, adds the file size. Example: with size
		// 1000 and middle 600, offset 800 gives 200 and offset 300 gives 700.
		long len = mFileReader.getCurrentOffset()-mMiddleOffset;
		if(len > 0)
			return len;
		else
			return len + mFileReader.getFileSize();
	}

	public boolean haveNextRecords() {
		// Without a valid current page, any stored result counts as a next record; otherwise there
		// must be results after the page's last index.
		int tailIndex = getIndexInResultListOfHistoryTail();
		if(tailIndex == -1)
			return !mResultList.isEmpty(); // if haven't search to bottom
		return (mResultList.size()-1  > tailIndex);
	}

	private int getIndexInResultListOfHistoryTail() {
		if(!isHistoryIndexValid())
			return -1;
		return mHistoryList.isEmpty() ? -1 : mHistoryList.get(mCurHistoryIndex).toIndex;
	}

	public void addResults(TPKSearchResultManager resultManager) {
		// All new results are appended before addToHistory, which builds one page from the results
		// past the last recorded page.
		for (TPKSearchResult rs : resultManager.resultList)
			mResultList.add(rs);
		addToHistory();
	}

	public void addToHistory() {
		TPKSearchResult result = getLastResult();
		// The new page starts one past the last page's final index. Example: if the last page ends
		// at 9 and there are now 15 results, the page covers 10..14. If nothing was added, first
		// equals the size, so the call logs and adds no node.
		int first = mResultList.indexOf(result);
		++first;
		if(first < 0 || first >= mResultList.size()){
			log("index out of bound, program error");
			return;
		}

		add2History(mResultList.get(first).textPos, first, mResultList.size() - 1);
	}

	public TPKSearchResult getLastResult(){
		// Uses the last node in the list, not the current one, and returns mInvalidResult when
		// there is no history or the index is out of range.
		int rc = (mHistoryList.isEmpty()? -1 : mHistoryList.get(mHistoryList.size()-1).toIndex);
		return (rc >=0 && rc < mResultList.size())? mResultList.get(rc) : mInvalidResult;
	}

	/**
	 * Appends a history node for the results [rangeStartIndex, rangeToIndex]
	 * unless a node with the same start index already exists.
	 */
	private void add2History(long startOffset, int rangeStartIndex, int rangeToIndex) {
		HistoryNode historyIndex = new HistoryNode(startOffset, rangeStartIndex, rangeToIndex);
		// Nodes compare and are equal only by fromIndex, so a page that starts at the same index
		// as the node found here is not added twice.
		int index = Collections.binarySearch(mHistoryList, historyIndex);
		if (index >= 0 && index < mHistoryList.size() && mHistoryList.get(index).equals(historyIndex))
			return;
		mHistoryList.add(historyIndex);
		if (mCurHistoryIndex != 0 && mCurHistoryIndex != mHistoryList.size() - 2)
			log("warning : history index value not expected");
		// Adding a page always moves the view to the newest page.
		mCurHistoryIndex = mHistoryList.size() - 1;
	}

	private void log(String tag, String msg) {
		Log.e(tag, msg);
	}

	private void log(String msg) {
		Log.e(tag, msg);
	}

	private void warningIfNullOrEmpty(List<?> array) {
		if (array == null || array.isEmpty())
			log(tag, "program error!warningIfNullOrEmpty");
	}

	private boolean isHistoryIndexValid() {
		return (mCurHistoryIndex < 0 || mCurHistoryIndex >= mHistoryList.size()) ? false : true;
	}

	private boolean isResultIndexValid(int index) {
		if (mResultList.isEmpty()) return true;
		return (index < 0 || index >= mResultList.size()) ? false : true;
	}

	public ArrayList<TPKSearchResult> getCurrentResultsFromHistorylist() {
		if (!isHistoryIndexValid()) {
			log("check failed in getCurrentHistoryRecords, empty result list will be returned");

			return mEmptyResult;
		}
		HistoryNode hisNode = mHistoryList.get(mCurHistoryIndex);
		if (!hisNode.isValid()) {
			log("check failed in getCurrentHistoryRecords, history node invalid,empty result list will be returned");
			return mEmptyResult;
		}

		// toIndex is inclusive in a node, but the copy's end bound is exclusive, hence the +1.
		return cloneSubResultList(hisNode.fromIndex, hisNode.toIndex + 1);
	}

	private void toFrontPart() {

	}

	/**
	 * One page of results: an inclusive index range in mResultList, plus the text offset of its
	 * first result. Equality and hashCode use fromIndex alone.
	 */
	private static class HistoryNode implements Comparable<HistoryNode> {
		private long startOffset;
		int fromIndex;
		int toIndex;

		public HistoryNode(long startOffset, int startIndex, int toIndex) {
			this.startOffset = startOffset;
			fromIndex = startIndex;
			this.toIndex = toIndex;
		}

		public boolean isValid() {
			return fromIndex <= toIndex;
		}

		@Override
		public int compareTo(HistoryNode o) {
			// A larger fromIndex sorts first. Example: this 5 against o 3 gives -1.
			if (o.fromIndex < fromIndex) return -1;
			return o.fromIndex == fromIndex ? 0 : 1;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof HistoryNode)) return false;
			HistoryNode other = (HistoryNode) o;
			return other.fromIndex == fromIndex;
		}

		@Override
		public int hashCode() {
			return fromIndex;
		}
	}

	private static class Range {
		/**
		 * A single shared instance; -1 in both fields marks it as empty.
		 */
		static Range mInstance = new Range();
		int fromIndex;
		int toIndex;

		private Range() {
			clear();
		}

		static Range getInstance() {
			return mInstance;
		}

		void clear() {
			fromIndex = -1;
			toIndex = -1;
		}

		boolean isValid() {
			return fromIndex >= 0 && toIndex >= 0;
		}
	}
}
