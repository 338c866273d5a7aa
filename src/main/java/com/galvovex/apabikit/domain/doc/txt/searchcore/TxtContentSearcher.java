package com.galvovex.apabikit.domain.doc.txt.searchcore;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.CommonTXTFileReader;

/**
 * Searches a key in a TXT file block by block through a CommonTXTFileReader.
 */
public class TxtContentSearcher {
	private CommonTXTFileReader mReader = null;
	private SearchSettings mSearchSettings = null;
	private String mKey = null;
	private TxtSearchResult mResult = null;
	private TxtSearchResult mSharedInvalidResult = new TxtSearchResult();

	private String mCurrentBlock = "";
	private String mRawBlock = ""; //current block before case folding
	private long mBlockHeadOffset = 0;
	private int mStartInBlock = 0; //in current block
	private long mEndOffset;
	private boolean mNeedCheckBeforeAndAfter;
	private static final String tag = "TxtSearchResult";

	public static class SearchSettings {
		public boolean caseSensitive = true;
		// match whole words only; ignored if the key contains special characters
		public boolean wholeWordMatch = false;
	}

	public static class TxtSearchResult {
		public long offset;
		public boolean isValid = false;

		public TxtSearchResult() {
			isValid = false;
		}

		public TxtSearchResult(long offset) {
			this.offset = offset;
			isValid = true;
		}

		public long getTailPosition(int keyLen) {
			return offset + keyLen;
		}
	}


	public boolean init(SearchSettings settings, String key) {
		if (key == null || key.length() == 0)
			return false;
		mSearchSettings = settings != null ? settings : new SearchSettings();
		mKey = key;
		if (!mSearchSettings.caseSensitive)
			mKey = toLowerPerChar(mKey);
		// Whole-word matching applies only when the key has no special char. A key like "a b"
		// falls back to plain substring search.
		mNeedCheckBeforeAndAfter = (mSearchSettings.wholeWordMatch && !containsSpecialChar(mKey));
		return true;
	}

    /**
     * if you wants to reuse the searcher, the search engine would search [startOffset, endOffset)
     * @param reader
     * @param startOffset
     * @param endOffset
     * @return if params are all legal
     */
	public boolean setFileReaderAndReadingRange(CommonTXTFileReader reader, long startOffset, long endOffset) {
		mReader = reader;
		// mReader is assigned first so checkReady sees it. init must have succeeded, since
		// checkReady also needs the key. Equal offsets are accepted, and isComplete is then true
		// at once.
		if (!checkReady() || startOffset > endOffset)
			return false;
		mReader.setCurrentOffset(startOffset);

		mEndOffset = endOffset;
		mCurrentBlock = "";
		mBlockHeadOffset = startOffset;
		mStartInBlock = 0;

		return true;
	}

    /**
     * just to find the first element
     * @return if a new match has been found.
     */
	public boolean search() {
		// Reset first, so getResult never returns a stale match after a false return.
		mResult = mSharedInvalidResult;
		if (!checkReady())
			return false;
		if (isComplete())
			return false;
		int matchBeginIndex = -1;
		if (mStartInBlock < mCurrentBlock.length()) {
			matchBeginIndex = match();
			if (matchBeginIndex != -1) {
				// Resumes after the match, so matches never overlap: "aa" in "aaaa" is found at 0
				// and 2.
				mStartInBlock = matchBeginIndex + mKey.length();
				// Characters are converted through the reader so the result uses the same unit as
				// block offsets.
				long bytesOfBefore = mReader.computeLenOfString(mRawBlock.substring(0, matchBeginIndex));
				mResult = new TxtSearchResult(mBlockHeadOffset + bytesOfBefore);
				return true;
			}
		}
		// A false return does not mean the search is finished; callers should check isComplete.
		if (mReader.isFileEndReached()) {
			mStartInBlock = mCurrentBlock.length();
			return false;
		}
		String block = "";
		do {
            // Taken before the read, so it is the start offset of the block about to be read.
            mBlockHeadOffset = mReader.getCurrentOffset();
            if (mBlockHeadOffset >= mEndOffset) {
                mCurrentBlock = "";
                mStartInBlock = 0;
                return false;
            }
            block = mReader.readNextBlockData();
            if (block != null && block.length() > 0)
                break;
            if (mReader.isFileEndReached()) {
                mCurrentBlock = "";
                mStartInBlock = 0;
                return false;
            }
            System.out.print("null block read!");
		} while (true);

		mCurrentBlock = block;
		mRawBlock = block;
		// The key was lowercased in init, so the block must match that case.
		if (!mSearchSettings.caseSensitive)
			mCurrentBlock = toLowerPerChar(mCurrentBlock);
		mStartInBlock = 0;
		matchBeginIndex = match();
		if (matchBeginIndex != -1) {
			if (matchBeginIndex == 0)
				mResult = new TxtSearchResult(mBlockHeadOffset);
			else {
				long bytesOfBefore = mReader.computeLenOfString(mRawBlock.substring(0, matchBeginIndex));
				mResult = new TxtSearchResult(mBlockHeadOffset + bytesOfBefore);
			}
			mStartInBlock = matchBeginIndex + mKey.length();
			return true;
		} else {
			// Marks the block consumed so the next call reads a new block.
			mStartInBlock = mCurrentBlock.length();
			return false;
		}
	}

	public TxtSearchResult getResult() {
		return mResult;
	}

	public boolean isComplete() {
		boolean isFileEnd = mReader.isFileEndReached();
        int blockLen = mCurrentBlock.length();
		// Only block starts are compared with mEndOffset, so a block that begins before it is
		// searched to its end.
		return (isFileEnd && mStartInBlock >= blockLen)
                || mBlockHeadOffset >= mEndOffset;
	}

	public long getMinOffsetReached() {
		// Everything before the current block head has been searched.
		return mBlockHeadOffset;
	}

	private boolean checkReady() {
		return mReader != null && mSearchSettings != null && mKey != null && mKey.length() != 0;
	}

	/**
	 * match mKey in mCurrentBlock[mStartInBlock..~]
	 * @TODO， especially when wholeWordMatch is set，This method may scan many rejected candidates ,
     * @return -1 if no match has found
     */
	private int match() {
		while (true) {
			int matchBegin = mCurrentBlock.indexOf(mKey, mStartInBlock);
			if (matchBegin == -1 || !mNeedCheckBeforeAndAfter) return matchBegin;

			// A match at the edge of a block passes the check, because neighbours in other blocks are
			// not examined.
			int beforePos = matchBegin - 1;
			if (beforePos >= 0) {
				char before = mCurrentBlock.charAt(beforePos);
				if (!isSpecialChar(before)) {
					// Skips past the rejected candidate before searching again.
					mStartInBlock = matchBegin + mKey.length();
					if (mStartInBlock >= mCurrentBlock.length())
						return -1;
					continue;
				}
			}
			int afterPos = (matchBegin + mKey.length());
			if (afterPos < mCurrentBlock.length()) {
				char after = mCurrentBlock.charAt(afterPos);
				if (!isSpecialChar(after)) {
					mStartInBlock = matchBegin + mKey.length();
					if (mStartInBlock >= mCurrentBlock.length())
						return -1;
					continue;
				}
			}
			if (matchBegin == -1)
				Log.e(tag, "program error.");
			return matchBegin;
		}
	}


    /**
     * @TODO just a temporary implementation for Chinese characters and English words.
     *
     * @param ch
     * @return for future version , never rely on the logic of this function.
     */
	private boolean isSpecialChar(char ch) {
		int type = ch;
		// Word characters are ASCII letters, digits and the range 0x4E00 to 0x9FA5. Everything
		// else counts as a separator.
		return !(((ch >= 'a') && (ch <= 'z'))
				|| ((ch >= 'A') && (ch <= 'Z'))
				|| ((type >= 0x4E00) && (type <= 0x9FA5)) || ((ch >= '0') && (ch <= '9')));
	}

	private boolean containsSpecialChar(String  str){
		for(int i = 0, n = str.length(); i < n; ++i)
			if(isSpecialChar(str.charAt(i)))
				return true;
		return false;
	}

	// Lowercases char by char, so indices stay the same as in the original text.
	private static String toLowerPerChar(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; ++i)
			chars[i] = Character.toLowerCase(chars[i]);
		return new String(chars);
	}
}
