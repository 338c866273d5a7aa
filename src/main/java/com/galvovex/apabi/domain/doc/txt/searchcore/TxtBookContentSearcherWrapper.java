/*
 * Runs a keyword search over a TXT file in two passes around a middle offset and keeps the hits
 * for paging. initialize opens a TXTFileReader and points a TxtContentSearcher at [middle, file
 * size), and setInitalOffset can move that middle. Each searchOneBlock call advances the searcher
 * by at most one match and appends it to mResultList. Once the latter pass is complete, it swaps
 * in a TXTFileRangedReader for [file start, middle), so the list holds two ascending runs split at
 * mMiddleIndex. getResultOfRange and getAllResultsAfter hand out the next unread slice and record
 * it as a HistoryNode, which go2Previous, go2Next and getCurrentHistoryRecords replay; the other
 * methods rely on the reader and lists that initialize creates.
 */
package com.galvovex.apabi.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.CommonTXTFileReader;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher.TxtSearchResult;
import com.galvovex.apabi.util.BinFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 封装TxtContentSearcher类， 
 * 向外界提供易用的接口方法，外界只需要创建本类对象并进行初始化
 * 后就可以向本类对象读取查找结果。
 *
 */
public class TxtBookContentSearcherWrapper {

    static final String tag = "TxtBookContentSearcherWrapper";
    
    /**
     * @brief 搜索结果的历史记录
     * 
     */
    private ArrayList<HistoryNode> mHistoryList = null;
    /**
     * Index into mHistoryList of the slice now shown; add2History moves it to the tail and
     * go2Previous/go2Next step it by one.
     */
    private int mCurHistoryIndex = 0;
    
    /**
     * @brief 记录已经查找到的搜索结果
     */
    private ArrayList<TxtSearchResult> mResultList = null;
    
    /**
     * One shared empty list returned on every failure path, so anything a caller adds to it would
     * show up in later failure returns.
     */
    private ArrayList<TxtSearchResult> mEmptyResult = new ArrayList<TxtSearchResult>();
    
    /**
     * Has isValid false; getNewResult returns it when no unread result exists.
     */
    private TxtSearchResult mInvalidResult = new TxtSearchResult();
    
    /**
     * @brief 包装的文件路径
     * 
     */
    private String mFilePath = null;
    /**
     * @brief 包装的实际查找工具类的对象
     * 
     */
    private TxtContentSearcher mSearcher = null;
    /**
     * @brief 包装的文件读取类，后半部分查找使用TXTFileReader，前半部分查找使用TXTFileRangedReader。
     */
    private CommonTXTFileReader mFileReader = null;
    private TxtContentSearcher.SearchSettings mSearchSettings = null;
    
    /**
     * @brief 当前是否已经查找完毕
     */
    private boolean mIsSearchEnd = false;
    /**
     * Byte length of the key as the reader computes it; used to extend the front pass past the
     * middle and to shift range ends in findIndexOfResultRightBefore.
     */
    private int mKeyLen = 0;
    
    /**
     * @brief 中间偏移位置
     */
    private long mMiddleOffset = 0;
    /**
     * Set when opening, searcher init or range setup fails; getFileLength and getFileStartOffset
     * then return -1 and searchOneBlock refuses to run.
     */
    private boolean mFailedToCreate = false;
    
    /**
     * @brief 转入前半部分查找时结果列表中最后一个结果的索引，-1表示未设置
     * 
     */
    private int mMiddleIndex = -1;
    
    /**
     * @brief 当前查找模式是否为后半部分查找 
     * 
     */
    private boolean mIsSearchingLatterPart = true;
    
    /**
     * Bound to mResultList itself in initialize, so it sees results appended later without being
     * rebound.
     */
    private BinFinder mBinFinder = null;
    /**
     * 
     * @param filePath 文件路径
     * @param settings 查找选项
     * @param key 要查找的关键字
     * @return 成功返回true，否则返回false
     */
    public boolean initialize(String filePath, TxtContentSearcher.SearchSettings settings, String key) {
        mFilePath = filePath;
        mSearchSettings = settings;        
        
        mSearcher = new TxtContentSearcher();
        mFileReader = new TXTFileReader();
        // On any early return the result and history lists keep their previous state, which is
        // null after a first failed call.
        if (!mFileReader.openFile(mFilePath)) {
            mFailedToCreate = true;
            return false;
        }
        
        if (!mSearcher.init(mSearchSettings, key)) {
            mFailedToCreate = true;
            return false;
        }
        
        // The default middle is the file start, so the latter pass covers the whole file and the
        // front pass is empty unless setInitalOffset moves it.
        mMiddleOffset = mFileReader.getFileStartPos();
        if (!mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset,
                mFileReader.getFileSize())) {
            mFailedToCreate = true;
            return false;
        }
        
        mKeyLen = (int)mFileReader.computeLenOfString(key);
        mIsSearchEnd = false;
        mCurHistoryIndex = 0;
        mMiddleIndex = -1;
        mResultList = new ArrayList<TxtSearchResult>();
        
        mBinFinder = new BinFinder();
        mBinFinder.initialize(mResultList);
        mHistoryList = new ArrayList<HistoryNode>();
        mFailedToCreate = false;
        mIsSearchingLatterPart = true;
       
        return true;        
    }
    
    /**
     * Clamps the middle into [file start, file size]; e.g. start 3 and size 1000 turn 0 into 3 and
     * 5000 into 1000, and the searcher restarts there. Results already in mResultList are kept.
     */
    public boolean setInitalOffset(long initalOffset) {

        long fileStartOffset = mFileReader.getFileStartPos();
        long fileEndOffset = mFileReader.getFileSize();
        mMiddleOffset = initalOffset >= fileStartOffset?initalOffset:fileStartOffset;
        if ( mMiddleOffset > fileEndOffset)
            mMiddleOffset = fileEndOffset;
        //not whole range,but just those after mIniatialOffset
        if (!mSearcher.setFileReaderAndReadingRange(mFileReader, mMiddleOffset,
                mFileReader.getFileSize())) {
            mFailedToCreate = true;
            
            return false;
        }
        
        mFailedToCreate = false;
        return true;
    }
    
    public CommonTXTFileReader getFileReader() {
        return mFileReader;
    }
    
    public long  getFileLength() {
        if ( mFailedToCreate)
            return -1;
        return mFileReader.getFileSize();        
    }
    
    public int getKeyLength() {
        return mKeyLen;
    }
    
    public long getFileStartOffset() {
        if (mFailedToCreate)
            return -1;
        return mFileReader.getFileStartPos();
    }
    
    public long getInitalOffset() {
        return mMiddleOffset;
    }
    
    /**
     * Guarded on mResultList because both lists exist only after initialize got past all of its
     * failure points.
     */
    private void releaseResourceAfterUsing() {
        if (mResultList != null) {
            mResultList.clear();
            mHistoryList.clear();
            mCurHistoryIndex = 0;
        }
    }
    
    public boolean isReadyForSearch() {
        return !mFailedToCreate;
    }
    
    /**
     * @brief 从当前位置起搜索下一个可查找到的offset位置
     * @return true表示成功查找到下一个位置，否则表示无法查找到位置
     */
    public boolean searchOneBlock() {
        boolean searchResult = false;
        
        if (!isReadyForSearch()) {
           log(tag, "not ready to search!");
            return false;
        }
        
        if (mIsSearchEnd) {
            return false;
        }
        
        //去读文件前半部分
        if (mSearcher.isComplete() && mIsSearchingLatterPart) {
            // Runs once, because toFrontPart clears mIsSearchingLatterPart; the search below then
            // already works on the front range in this same call.
            toFrontPart();
        }
        // A false return while the searcher is not complete only means one block was scanned
        // without a hit, so callers keep calling until isAllResultsFound.
        if ((searchResult = mSearcher.search())) {
            mResultList.add(mSearcher.getResult());
        }
        else if (mSearcher.isComplete() && !mIsSearchingLatterPart) {
            // The search ends only when the front pass is complete, since the latter pass is
            // always followed by the front one.
            mIsSearchEnd = true;
        }
        
        return searchResult;
    }
    
    /**
     * @brief 判断是否已经全部查找完毕
     * @return true表示查找完毕，否则false
     */
    public boolean isAllResultsFound() {
        return mIsSearchEnd;
    }
    
    /**
     * @brief 判断当前查找到结果列表是否为空。
     * @return 
     */
    public boolean isEmptyResultSoFar() {
       return mResultList.isEmpty();
    }
    
    /**
     * @brief 获取整个查找结果链表中的第一个新结果， 也就是自前一个查找结果之后
     *          的第一条查找结果
     * @return 当前查找结果中自前一个查找结果之后的第一条查找结果
     */
    public TxtSearchResult getNewResult() {
        // The next unread result follows the last recorded slice; e.g. a last node with toIndex 4
        // gives index 5, which is invalid while the list has 5 entries.
        int rc = -1;
        if (mHistoryList.isEmpty()) {
            rc = mResultList.isEmpty() ? -1 : 0;
        }
        else {
            rc = mHistoryList.get(mHistoryList.size() - 1).toIndex + 1;
        }
        
        return (rc == -1 || rc >= mResultList.size()) ? mInvalidResult
                : mResultList.get(rc);
    }
    
    /**
     * @brief 判断结果范围在file offset表示下是否已经查找完毕，为了获取由offset
     *        表示的 一定范围的查找结果
     * @param offset 范围的结束位置，用来确定是否已经搜索到该位置，并据
     *          mMiddleOffset判断属于后半部分查找还是前半部分查找
     * @return true已查找完毕, 否则false还没有进一步到offset表示的位置处的查找
     *        结果
     */
    public boolean isResultReady4Range(final long offset) {
        if (isAllResultsFound())
            return true;        
        
        if (mIsSearchingLatterPart) {
            //对于后半部分查找，输入offset的位置总应当是beyond mMiddleOffset,即
            //后半部分区域  
            if (!isFetchingLatterPart(offset)) {
                log("oops , you wants too early.");
            }
        }       
        // Example with middle 5000: in the latter pass at block head 7000, offset 6500 is ready
        // and 8000 is not; in the front pass at block head 2000, 6000 is ready (latter part done),
        // as is 1500, but 3000 is not.
        boolean ready = mIsSearchingLatterPart ? mSearcher.getMinOffsetReached() >= offset    
            : (isFetchingLatterPart(offset) || offset <= mSearcher.getMinOffsetReached());
        
        return ready;
    }
    
    public long getMinOffsetReached() {
        return mSearcher.getMinOffsetReached();
    }
    
    /**
     * @brief 判断传入的查找结果是否为当前结果链中的最后一个查找结果
     * @param res
     * @return 是返回true，否则返回false
     */
    public boolean isLastResultOfCurrentResultList(TxtSearchResult res) {
        if (mResultList.isEmpty())
            return false;
       
        // TxtSearchResult does not override equals, so this is an identity check against the
        // stored object.
        return res.equals(mResultList.get(mResultList.size() - 1));
    }
    
    /**
     * @brief 判断某次给定偏移地址是否落在后半部分查找所对应的地址范围内
     * @param offset 点定位置偏移
     */
    public boolean isBelong2TheLatterPart(long offset) {
        return offset >= mMiddleOffset;
    }
    
    /**
     * @brief 判断当前查找到的最后一个结果是否包含在给定的位置范围内，
     *        结果为空时返回true。
     * @param toOffset 范围的结束位置
     * @return true或false
     */
    public boolean isLastResultContainedIn(long toOffset) {
        if (isEmptyResultSoFar()) {
            log("warning,empty result in isLastResultContainedIn");
            return true;
        }
        // Example: the last hit at 100 with key length 6 ends at 106, so toOffset 106 gives true
        // and 105 gives false.
        return mResultList.get(mResultList.size() - 1).offset + mKeyLen <= toOffset;
    }
    
    /**
     * @return 返回一个ArrayList对象，里边保存着到给定offset位置处
     *         为止的查找结果
     */
    public ArrayList<TxtSearchResult> getResultOfRange(long to) {
        if (!isResultReady4Range(to)) {
            Log.e(tag, "result not ready for range " + Long.toString(to));
            return mEmptyResult;
        }
        
        // Fills the shared Range instance, which must be read before any other updateResultRange
        // call refills it.
        updateResultRange(to);
        final Range range = Range.getInstance();
        if (!range.isValid()) {
            log("logical error. in getResultOfRange");
            return mEmptyResult;
        }
      
        //Clone a new one again.
        final ArrayList<TxtSearchResult> ret = cloneSubResultList(range.fromIndex, range.toIndex + 1);    
        
        if (!isResultIndexValid(range.fromIndex)) {
            log("logic error , index out of bound. in getResultOfRange");
            return mEmptyResult;
        }
        
        // Recording the slice makes the next getNewResult and updateResultRange start after
        // range.toIndex.
        add2History(mResultList.get(range.fromIndex).offset, range.fromIndex, range.toIndex);
        
        warningIfNullOrEmpty(ret);
        return ret;
    }
        

    public  ArrayList<TxtSearchResult> getAllResultsAfter() {
        final TxtSearchResult res = getNewResult();
        if (!res.isValid) {
            return mEmptyResult;
        }
        
        // indexOf matches by identity, the same object getNewResult took from the list.
        int first = mResultList.indexOf(res);
        if (first >= 0 && first < mResultList.size()) {
            // Takes every remaining result across both runs and records it as one slice.
            add2History(mResultList.get(first).offset, first, mResultList.size() - 1);
            return cloneSubResultList(first, mResultList.size());
        }
        else {
            log("index out of bound, program error");
            return mEmptyResult;
        }
    }
 
    /**
     * @brief 查看当前历史查找结果列表中是否有前一次显示过的查找结果
     * @return 
     */
    public boolean havePreviousHistoryResults() {
        if (mHistoryList.isEmpty())
            return false;
        
        if (!isHistoryIndexValid()) {
            log("data inconsistence of history index");
        }
        
        // The history index can only be 0 or above, so a previous slice exists whenever it is past
        // the head.
        return mCurHistoryIndex > 0;
    }
    
    /**
     * @brief 设置历史查找结果列表的索引位置，使得历史结果列表指向前一个
     *        查找结果
     */
    public boolean go2Previous() {
        if (!havePreviousHistoryResults())
            return false;
        
        --mCurHistoryIndex;
        if (!isHistoryIndexValid()) {
            log("program check error, in go2Previous");
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * @brief 查看当前历史查找结果列表中是否有后续查找结果
     * @return 
     */
    public boolean haveNextHistoryRecords() {
        if (mHistoryList.isEmpty())
            return false;
        
        if (!isHistoryIndexValid()) {
            log("data inconsistence of history index");
        }
        
        // A following slice exists only when the history index is before the tail.
        return mCurHistoryIndex < mHistoryList.size() - 1;
    }
    
    /**
     * @brief 设置历史查找结果列表的索引位置，使得历史结果列表指向后一个
     *        查找结果       
     */
    public boolean go2Next() { 
        
        if (!haveNextHistoryRecords()) {
            return false;
        }
        
        ++mCurHistoryIndex;
        if (!isHistoryIndexValid()) {
            log("program check error, in go2Previous");
            return false;
        }
        else {
            return true;
        }   
    }
    
    public  ArrayList<TxtSearchResult> getCurrentHistoryRecords() {
        
        if (!isHistoryIndexValid()) {
            log("check failed in getCurrentHistoryRecords, empty result list will be returned");
            return mEmptyResult;
        }
        
        // Replays a recorded slice; it is returned only if fromIndex <= toIndex and the result at
        // fromIndex still has the node's startOffset.
        final HistoryNode his  = mHistoryList.get(mCurHistoryIndex);
        if (his.isValid() ) {
            if ( his.isValid(mResultList))
                return cloneSubResultList(his.fromIndex, his.toIndex + 1);
        }
        
        log("check failed in getCurrentHistoryRecords, history node invalid," +
                "empty result list will be returned");
        return mEmptyResult;
    }
    
    /**
     * @brief 复制结果列表中[startIndex, toIndex)范围内的查找结果
     */
    private ArrayList<TxtSearchResult> cloneSubResultList(int startIndex, int toIndex) {
        // The new list holds the same TxtSearchResult objects, not copies.
        ArrayList<TxtSearchResult> ret = new ArrayList<TxtSearchResult>();
        for (int i = startIndex; i < toIndex; i++) {
            ret.add(mResultList.get(i));
        }
        return ret;
    }
    
    /**
     * @brief 把当前就有的一个位置区间的查找结果索引信息保存为一个历史节点 
     * @param startOffset
     * @param rangeStartIndex
     * @param rangeToIndex
     */
    private void add2History(long startOffset, int rangeStartIndex, int rangeToIndex) {
        // equals and compareTo look only at fromIndex; a node is appended only when binarySearch
        // does not land on one with the same fromIndex, and the current index then jumps to the
        // new tail, logging when it was neither 0 nor the old tail.
        HistoryNode node = new HistoryNode(startOffset, rangeStartIndex, rangeToIndex);
        int index = Collections.binarySearch(mHistoryList, node);
        if (index < 0 || index >= mHistoryList.size() || !mHistoryList.get(index).equals(node)) {
            mHistoryList.add(node);
            if (mCurHistoryIndex != 0 && mCurHistoryIndex != mHistoryList.size() - 2) {
                log("warning : history index value not expected");
            }
            mCurHistoryIndex = mHistoryList.size() - 1;
        }
    }
    
    /**
     * @brief 获取位于给定偏移location左边的最接近location的查找结果
     * @param fromIndex
     * @param toIndex
     * @param location
     * @return 如果存在返回其索引值，否则返回 - 1表示不存在
     */
    private int findIndexOfResultRightBefore(int fromIndex, int toIndex, long location) {
        
        // Callers pass list sizes as the end, so the search is held to one ascending run of the
        // two-run list.
        mBinFinder.setSearchRange(fromIndex, toIndex);
        
        //减keylen是因为如果location表示的偏移位置落在结果区域内，需要调用
        //方端保证location是lowerBound,要不就不知道是否要包含一个查找结果
        long destOffset = location  - mKeyLen;
        
        // Example: location 1000 with key length 6 looks up 994.
        return mBinFinder.findLastLessThan(destOffset);
    }
    
    private void log(String tag, String msg) {
        Log.e(tag,  msg);
    }
    
    private void log(final String msg) {
        Log.e(tag, msg);
    }
    
    private void warningIfNullOrEmpty(final List<?> array) {
        if (array == null || array.isEmpty())
            log(tag, "program error!warningIfNullOrEmpty");
    }
    
    private boolean isHistoryIndexValid() {
         return mCurHistoryIndex >= 0 && mCurHistoryIndex < mHistoryList.size();
    }
    
    /**
     * An empty list counts as valid, so the callers' bound checks pass before any result exists.
     */
    private boolean isResultIndexValid(int index) {
        if (mResultList.isEmpty())
            return true;
        
        return  (index < 0 || index >= mResultList.size()) ? false : true;
    }
    
    /**
     * @brief 读取文件前半部分的搜索结果
     */
    private void toFrontPart() {
         // Closes the latter-pass reader; the ranged reader below replaces it for the rest of the
         // search and for close().
         mFileReader.closeFile();
            
         //front part对应于 [FileStartOffset, mMiddleOffset) 范围。 
         TXTFileRangedReader reader = new TXTFileRangedReader();
        
         mFileReader = reader;
         if (!mFileReader.openFile(mFilePath)) {
            mFailedToCreate = true;
            log("program error , in toFrontPart");
            return ;
         }
         // Lets a match that starts before the middle be read in full; e.g. middle 5000 and key
         // length 6 give 5005, so a hit at 4999 ending at 5004 fits.
         long stopPos = mMiddleOffset + mKeyLen - 1;
         reader.setHighOffsetBound(stopPos);
         
         // A failure here is only logged; the mode still switches below.
         if (!mSearcher.setFileReaderAndReadingRange(mFileReader, getFileStartOffset(), mMiddleOffset)) {
             log("program error , in toFrontPart");
         }
           
        // From here on, results at mMiddleIndex+1 onward belong to the front run; when the latter
        // pass found nothing, mMiddleIndex stays -1 and the front run starts at 0.
        mIsSearchingLatterPart = false;
        //设置front part查找结果的右侧边界
        if (!mResultList.isEmpty())
            mMiddleIndex = mResultList.size() - 1;
    }
    
    public boolean isInvalidRange(long  start, long end) {
        boolean bStartState = isFetchingLatterPart(start);
        boolean bEndState = isFetchingLatterPart(end); 
        // True when start and end fall on different sides of mMiddleOffset.
        return bStartState ^ bEndState;
    }
    
    public ArrayList<TxtSearchResult> getResultListSofar() {
        // Returns the live list that searchOneBlock keeps appending to.
        return mResultList;
    }
    
    /**
     * @brief 仅当给定区域为非法区域时有用，尝试求出合理的返回
     * @param start
     * @param end
     * @return 修正后的范围结束位置，无法修正时返回-1
     */
    public long getCorrectedRangeEnd(long start, long end) {
        if (!isInvalidRange(start, end))
            return end;
        
        //[*,middleOffset - 1]
        Log.e(tag, "returned end if not -1 : " + Long.toString(mMiddleOffset  - 1));
        // Example with middle 5000: start 4000 and end 6000 become 4999; start 6000 and end 4000
        // give -1.
        return !isFetchingLatterPart(start) && start <= mMiddleOffset - 1 ? 
                mMiddleOffset -  1 : -1;
    }
    
    /**
     * @brief 用来更新给定offset范围内在已经查找到的查找结果列表中的对应位置
     * @param offset
     */
    private void updateResultRange(long offset) {
        final Range range = Range.getInstance();
        // Cleared first, so every early return leaves the Range invalid for getResultOfRange.
        range.clear();
     
        
        if (isEmptyResultSoFar()) {
            return ;
        }
        
        //如果历史列表为空，就先查找所有结果，因为get new result返回的
        //不一定只会有一条结果，因为一个搜索索引位置可以有很多搜索结果
        int tmpFromIndex = 0;
        if (mHistoryList.isEmpty()) {
            tmpFromIndex = 0;
        }
        else {
            // The slice starts right after the last recorded slice, whatever the current history
            // index is.
            tmpFromIndex = mHistoryList.get(mHistoryList.size() - 1).toIndex + 1;
        }
        
        if (tmpFromIndex >= mResultList.size())
            return;
       
        range.fromIndex = tmpFromIndex;

        if (!isResultIndexValid(range.fromIndex)) {
            log("warning , start index out of result list bound.");
            return;
        }
        
        // Nothing is returned when the first unread result already lies past the requested end.
        if (mResultList.get(range.fromIndex).offset > offset) {
            log("warning , input range end not big enough");
            return;
        }
              
        boolean bStartState = isFetchingLatterPart(mResultList.get(range.fromIndex).offset);
        boolean bEndState = isFetchingLatterPart(offset); 
        // Both ends must be on the same side of the middle, because each side's results form their
        // own ascending run.
        if (bStartState ^ bEndState) {
            log("input error, in updateResultRange");
            return;
        }
        
        //如果是前半部分查找，那么范围不要限定为
        //[new fromIndex , mMiddleIndex],而应是   
        //[0, mMiddleIndex]，不然有些得到查到找的
        //诸如后半部分的结果会被忽略。
        
        
        //更新一下toIndex
        int rangeToIndex = 0;
        // Latter-part results run from 0 up to mMiddleIndex, or to the list end while the front
        // pass has added nothing; front-part results follow mMiddleIndex.
        if (bStartState) {
            rangeToIndex = findIndexOfResultRightBefore(
                    0, mMiddleIndex != -1 ?  
                    mMiddleIndex + 1 : mResultList.size(),
                    offset);
        }
        else {
            rangeToIndex = findIndexOfResultRightBefore(mMiddleIndex + 1, 
                    mResultList.size(), offset);
        }
        // toIndex is set only when a result was found, otherwise it stays -1 and the range is
        // invalid.
        if (range.fromIndex != -1 && rangeToIndex != -1)
            range.toIndex = rangeToIndex;
        if (range.fromIndex != -1 && range.toIndex == -1)
            log("debug");
    }
    
    private boolean isFetchingLatterPart(long offset) {
        return offset >= mMiddleOffset;
    }
    
    /**
     * A single static instance shared by all wrapper objects; updateResultRange fills it and
     * getResultOfRange reads it right after.
     */
    private static class Range {
        private Range() {
            clear();
        }
        static Range getInstance() {
            return mInstance;
        }
        static Range mInstance = new Range();
        
        void clear() {
            fromIndex = -1;
            toIndex = -1;
        }
        
        boolean isValid() {
            return fromIndex >= 0 && toIndex >= 0;
        }
        int fromIndex;   //inclusive
        int toIndex;    //inclusive
    }
    
    /**
     * @brief 记录某个查找结果区间在结果列表中的起始和结束索引位置。
     *       
     */
    private static class HistoryNode implements Comparable<HistoryNode>{
        /**
         * Offset of the slice's first result, kept to check that the indices still point at the
         * same results.
         */
        private long startOffset;
        int fromIndex;
        int toIndex;
        public HistoryNode(long startOffset, int startIndex, int toIndex) {
            this.startOffset = startOffset;
            this.fromIndex = startIndex;
            this.toIndex = toIndex;
        }
        
        public boolean isValid() {
            return fromIndex <= toIndex;
        }
        
        public boolean isValid(List<TxtSearchResult> list) {
            // Only the result at fromIndex is compared with startOffset.
            if ((list == null) || list.size() < toIndex)
                return false;
            
            return list.get(fromIndex).isValid && list.get(fromIndex).offset == startOffset;
        }
        
        @Override
        public int compareTo(HistoryNode another) {

            // Orders nodes by descending fromIndex.
            if (another.fromIndex < fromIndex)
                return -1;
            else if (another.fromIndex == fromIndex)
                return 0;
            else
                return 1;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof HistoryNode))
                return false;
            
            HistoryNode o = (HistoryNode) obj;
            // Equality by fromIndex alone, matching hashCode below.
            return o.fromIndex ==  fromIndex ? true : false;
        }
        
         @Override
        public int hashCode() {
            return fromIndex;
        }
    }
    
    /**
     * Closes whichever reader is active, front or latter, and clears results and history.
     */
    public void close() {
        if (mFileReader == null) {
            return ;
        }
        
        mFileReader.closeFile();
        releaseResourceAfterUsing();
    }
    
    /**
     * @brief 获取当前文件搜索位置，也是文件读取位置。
     * @return
     */
    public long getSearchingPosition() {
        // Returns -1 before initialize has created a reader.
        if (mFileReader == null)
            return -1;
        
        return mFileReader.getCurrentOffset();
    }
   
    /**
     * @brief 返回当前为止一直界定为的待搜索文件部分长度，
     *          也是当前已经读取文件部分的字节长度
     * @return 返回长度默认不为负数值
     */    
    public long getSearchedLengthSofar() {
        
        if (mFileReader == null)
            return 0;
        
        //后半部分待查找文件的长度
        long  len = mFileReader.getCurrentOffset() - mMiddleOffset;
        // In the front pass the offset falls below the middle, so the file size is added; e.g.
        // middle 5000, size 10000 and reader at 2000 give -3000 + 10000 = 7000.
        return len > 0 || mIsSearchingLatterPart ? len :  (len + mFileReader.getFileSize());
    }
    
    public boolean haveNextRecords() {
        
        int tailIndex = getIndexInResultListOfHistoryTail();
        // With no valid history any result counts as next; otherwise only results after the
        // current slice's toIndex do.
        return tailIndex == -1 ? !mResultList.isEmpty() : 
            mResultList.size() - 1 > tailIndex;
    }
    
    //返回mResultList中对应的历史节点的终点索引
    private int getIndexInResultListOfHistoryTail() {
        // Returns -1 when the history is empty or its index is out of range.
        return !isHistoryIndexValid() ? -1 
                : ((!mHistoryList.isEmpty()) ? 
                mHistoryList.get(mCurHistoryIndex).toIndex  
                : -1);
    }
}
