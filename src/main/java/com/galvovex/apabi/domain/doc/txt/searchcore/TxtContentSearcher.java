/*
 * Finds successive occurrences of a key in a byte range of a TXT file, reading it block by block
 * through a CommonTXTFileReader. init fixes the key and options, setFileReaderAndReadingRange
 * positions the reader and resets block state, and each search call then yields at most one hit
 * via getResult. search resumes after the previous match in the current block, or else reads at
 * most one new non-empty block. Hit offsets are byte offsets: the block start plus the byte length
 * of the unfolded text before the match; isComplete and getMinOffsetReached report how far the
 * scan has got.
 */
package com.galvovex.apabi.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.CommonTXTFileReader;

/**
 *查找TXT文件中的关键字内容。
 *
 */
public class TxtContentSearcher {

    private static final String tag = "TxtSearchResult";
    
    /**
     * A result built with an offset is valid; the no-argument form is invalid and serves as the
     * shared "no result" value.
     */
    public static class TxtSearchResult {   
        /**
         * The offset in bytes of the search result.
         */
        public long offset;
        public boolean isValid = false;    
        public TxtSearchResult(long offset) {
            this.offset = offset;
            isValid = true;
        }
        
        public TxtSearchResult() {
            isValid = false;
        } 
        
       /**
        * @param keyLen the length of String for which we need to check the TxtResult.
        * @return the (re-)computed offset of the tail data position. 
        */
        public long getTailPosition(int keyLen) {
            // Example: offset 100 with key length 6 gives 106.
            return offset + keyLen;
        }
    }
    
    public static class SearchSettings {
        
        public boolean caseSensitive = true;
        /**
         * Enforced only when the key has no separator characters; see init.
         */
        public boolean wholeWordMatch = false;
    }
   
    /**
     * File wrapped
     */
    private CommonTXTFileReader mReader = null;
    
    /**
     * Just for reference
     */
    private SearchSettings mSearchSettings = null;
    
    /**
     * key to be searched
     */
    private String mKey = null;
    
    /**
     * Reset to the shared invalid result at the start of every search.
     */
    private TxtSearchResult mResult = null;
    private TxtSearchResult mSharedInvalidResult = new TxtSearchResult();
    
    /**
     * input text block read in a batch mode.
     */
    private String mCurrentBlock = "";
    /**
     * Byte counts are taken on this text so offsets stay true to the file even when the block was
     * lowercased.
     */
    private String mRawBlock = ""; //current block before case folding
    
    /**
     * the offset in bytes of current block in the whole text data.
     */
    private long mBlockHeadOffset = 0;
    
    /**
     * No new block is read once the block head reaches this offset; a block that starts before it
     * may still extend past it.
     */
    private long mEndOffset;
    
    /**
     * Index just right behind the char of last search result in current block.
     * 当在当前文本块中找到一个搜索结果时，这个数值应是刚好位于这个搜索结果后面
     * 用来联系后续搜索。
     */
    private int mStartInBlock = 0;
    
    /**
     * 指明是否要向前向后若干个位置确定是否分隔符
     */
    private boolean mNeedCheckBeforeAndAfter;
    
    public TxtContentSearcher() {
      
    }
 
    public boolean init(SearchSettings settings, String key) {
        if (key == null || key.length() == 0)
            return false;
        
        mSearchSettings = settings == null ? new SearchSettings() : settings;
        mKey = key;
        if (!mSearchSettings.caseSensitive) {
            mKey = toLowerPerChar(mKey);
        }
        
        // Example: the key "two words" contains a space, so whole-word checks are dropped for it.
        this.mNeedCheckBeforeAndAfter = (mSearchSettings.wholeWordMatch && !containsSpecialChar(mKey));
        
        return true;
    }
    
    public boolean setFileReaderAndReadingRange(CommonTXTFileReader reader, long startOffset, long endOffset) {
        this.mReader = reader;
        // mReader is kept even when this returns false, and start > end is rejected.
        if ( checkReady() && startOffset <= endOffset) {
            mReader.setCurrentOffset(startOffset);
            mEndOffset = endOffset;
            mCurrentBlock = "";
            mBlockHeadOffset = startOffset;
            mStartInBlock = 0;
            return true;
        }
        return false;
    }
    
    /**
     * @return true表示查找到搜素结果，否则false无法继续查找。
     */
    public boolean search() {
        mResult = mSharedInvalidResult;
        
        if (!checkReady())
            return false;
        
        if (isComplete())
            return false;
        
        int matchBeginIndex = -1;
        
        // The unsearched rest of the current block is tried before any new block is read.
        if (mStartInBlock < mCurrentBlock.length()) {
            matchBeginIndex = match();
            
            if (matchBeginIndex != -1) {
                // Resuming after the whole match means overlapping hits are skipped; e.g. "aa" in
                // "aaa" is reported only at index 0.
                mStartInBlock = matchBeginIndex + mKey.length();
                
                //求匹配位置之前的字符所占的字节数
                long bytesOfBefore = mReader.computeLenOfString((mRawBlock.substring(0, matchBeginIndex)));
                // Lowercasing keeps indices, so the match index is valid in mRawBlock too.
                mResult =  new TxtSearchResult(mBlockHeadOffset + bytesOfBefore);
                return true;
            }
        }
        
        // End of file with the block's rest already searched: nothing more can be found.
        if (mReader.isFileEndReached()) {
            mStartInBlock = mCurrentBlock.length();
            return false;
        }
        
        while (true) {
            mBlockHeadOffset = mReader.getCurrentOffset();
            // The next block would start at or beyond the range end, so the range is done.
            if (mBlockHeadOffset >= mEndOffset) {
                mCurrentBlock = "";
                mStartInBlock = 0;
                return false;
            }
            mCurrentBlock = mReader.readNextBlockData();
            // An empty block before end of file is skipped and reading retried.
            if (mCurrentBlock == null || mCurrentBlock.length() <= 0) {
                if (mReader.isFileEndReached()) {
                    mCurrentBlock = "";
                    mStartInBlock = 0;
                    return false;
                }
                else {
                    System.out.print("null block read!");
                    continue;
                }
            }
            
            mRawBlock = mCurrentBlock;
            if (!mSearchSettings.caseSensitive)
                mCurrentBlock = toLowerPerChar(mCurrentBlock);
            
            mStartInBlock = 0;
            matchBeginIndex = match();
            if (matchBeginIndex != -1) {
                //when match at begining
                if (matchBeginIndex == 0) {
                    // A match at index 0 needs no byte count.
                    mResult = new TxtSearchResult(mBlockHeadOffset);
                }
                else {
                    long bytesOfBefore = mReader.computeLenOfString((mRawBlock.substring(0, matchBeginIndex)));        
                    mResult = new TxtSearchResult(mBlockHeadOffset + bytesOfBefore);
                }
                mStartInBlock = matchBeginIndex + mKey.length(); 
                return true;
            }
            
            //未能匹配
            if (matchBeginIndex == -1) {
                /**
                 * should move to next block to search
                 */
                mStartInBlock = mCurrentBlock.length();
                // Returns false although more blocks may follow; isComplete then stays false and
                // the caller calls again.
                break;
            } 
        }
        
        return false;
    }
    
    public TxtSearchResult getResult() {
        return this.mResult;
    }
    
    /**
     * 
     * @return true 表示到达Buffer尾部并且已搜索完数据，false表示指定范围内可能仍有待搜索文件数据。
     */
    public boolean isComplete() {
        // Also true once the block head reaches mEndOffset, even if the file end is not reached.
        boolean bExpected = mReader.isFileEndReached() && mStartInBlock>= (mCurrentBlock.length());
        // The search also counts as complete once the block head reaches mEndOffset.
        return bExpected || mBlockHeadOffset >= mEndOffset;
    }
    
    public long getMinOffsetReached() {
        // Start offset of the current block; the range before it has been read.
        return mBlockHeadOffset;
    }
    
    //检查是否可以开始搜索
    private boolean checkReady() {
        return mReader!=null && mSearchSettings != null && mKey != null && mKey.length() != 0;
    }
    
    
    /**
     * Perform a match.
     * @return the index in current block where the search result was found. -1 indicates no match.
     */
    private int match() {
      // Example, whole-word key "cat" in "concat cat": the hit at 3 follows 'n' and is skipped,
      // the search resumes at 6, and the hit at 7 follows a space and ends the block, so 7 is
      // returned.
      while (true) {
        int matchBegin = mCurrentBlock.indexOf(mKey, mStartInBlock);
        if (matchBegin != -1) {
            //match found
            if (mNeedCheckBeforeAndAfter) {
                //be sure this match should be preceded with wordSeparator!
                char before = ' ';
                // Block edges skip the check on that side, so they count as separators.
                char after = ' ';
                
                boolean separator = false;
                //check before
                if (matchBegin - 1 >= 0) {
                    before = mCurrentBlock.charAt( matchBegin - 1);
                    separator = isSpecialChar(before);
                    if (!separator) {
                        mStartInBlock = matchBegin + mKey.length();
                        if (mStartInBlock >= mCurrentBlock.length())
                            return -1;
                        else 
                            continue;
                    }                    
                }
                
                //check after
                if ((matchBegin + mKey.length()) < mCurrentBlock.length()) {
                    after = mCurrentBlock.charAt(matchBegin + mKey.length());
                    separator = isSpecialChar(after);
                    if (!separator) {
                        mStartInBlock = matchBegin + mKey.length();
                        if (mStartInBlock >= mCurrentBlock.length())
                            return -1;
                        else 
                            continue;
                    }
                }
                
                if (matchBegin == -1)
                    Log.e(tag, "program error.");
                
            }
        }
        
        return matchBegin;
      }
    }
    
    //我们将无法显示的字符也认为是特殊字符，搜索也跳过。
    private boolean isSpecialChar(char ch) {
        int intChar = ch;
        
        // Everything except ASCII letters, ASCII digits and chars whose code lies in 19968–40869
        // counts as a separator.
        return !(('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')
                || (19968 <= intChar && intChar <= 40869) || ('0' <= ch && ch <= '9'));
    }
    
    private boolean containsSpecialChar(String str) {
        int nSize = str.length();
        for (int i = 0; i < nSize; ++i) {
            if (isSpecialChar(str.charAt(i)))
                return true;
        }
        return false;
    }

    // Lowercases char by char, so indices stay the same as in the original text.
    private static String toLowerPerChar(String str) {
        char[] chars = str.toCharArray();
        // Character.toLowerCase maps one char to one char, whereas String.toLowerCase can change
        // the length for some characters.
        for (int i = 0; i < chars.length; ++i)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
