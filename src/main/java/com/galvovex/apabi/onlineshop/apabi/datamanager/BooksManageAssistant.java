/*
 * Keeps book records, a view window whose startPos offsets positional reads, and a status flag;
 * clear resets both the window and the list.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import com.galvovex.apabi.onlineshop.apabi.ApabiBookRecord;

import java.util.ArrayList;

public abstract class BooksManageAssistant {
	protected ArrayList<ApabiBookRecord> mRecordList = new ArrayList<ApabiBookRecord>();
	protected ViewPosInfo mViewPosInfo = new ViewPosInfo();
	protected boolean mIsOK = false;

	public ArrayList<ApabiBookRecord> getBookRecords() {
		return mRecordList;
	}

	public int getCountOfBooks() {
		return mRecordList.size();
	}

	public void addBookRecord(ApabiBookRecord rec) {
		mRecordList.add(rec);
	}

	/**
	 * Reads index startPos + position, e.g. startPos 20 and position 3 gives 23, and returns null
	 * instead of throwing when that sum is negative or past the end.
	 */
	public ApabiBookRecord getBookRecord(int position) {
		if (mViewPosInfo.startPos + position < 0
				|| mViewPosInfo.startPos + position >= mRecordList.size()) {
			return null;
		}

		return mRecordList.get(mViewPosInfo.startPos + position);
	}

	public ViewPosInfo getViewPosInfo() {
		return mViewPosInfo;
	}

	public boolean isOK() {
		return mIsOK;
	}

	/**
	 * Returns the previous flag, so callers can detect a change.
	 */
	public boolean setStatus(boolean isOK) {
		boolean old = mIsOK;
		mIsOK = isOK;
		return old;
	}

	public void clear() {
		mViewPosInfo.reset();
		mRecordList.clear();
	}

}
