/*
 * Holds a list of book records with a view window, a status flag and a user token. Subclasses
 * fetch pages through getBooks, records are appended with addBookRecord, and lookups add the
 * window's startPos to the caller's position.
 */
package com.galvovex.apabi.onlineshop.managed;

import com.galvovex.apabi.onlineshop.apabi.datamanager.ViewPosInfo;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;

import java.util.ArrayList;

public abstract class BooksManageAssistant {

	protected ArrayList<FanshuBookRecord> mRecordList;
	protected ViewPosInfo mViewPosInfo;
	protected boolean mIsOK;
	protected String mToken;

	public BooksManageAssistant() {
		mRecordList = new ArrayList<FanshuBookRecord>();
		mViewPosInfo = new ViewPosInfo();
		mIsOK = false;
		mToken = "";
	}

	public ArrayList<FanshuBookRecord> getRecordList() {
		return mRecordList;
	}

	public ViewPosInfo getViewPosInfo() {
		return mViewPosInfo;
	}

	public boolean isIsOK() {
		return mIsOK;
	}

	public abstract PageBooksInfo getBooks(int pageIndex, int pageSize, String token) throws Exception;

	public void addBookRecord(FanshuBookRecord rec) {
		mRecordList.add(rec);
	}

	public FanshuBookRecord getBookRecord(int position) {
		// Positions are relative to startPos: with startPos 20, position 3 reads index 23, and
		// out-of-range positions return null instead of throwing.
		if (mViewPosInfo.startPos + position >= 0
				&& mViewPosInfo.startPos + position < mRecordList.size())
			return mRecordList.get(mViewPosInfo.startPos + position);
		return null;
	}

	public boolean setStatus(boolean isOK) {
		// Returns the previous status so a caller can tell whether it changed.
		boolean old = mIsOK;
		mIsOK = isOK;
		return old;
	}

	public void clear() {
		mViewPosInfo.reset();
		// Each cover bitmap is recycled and nulled before the records are dropped; views still
		// holding those bitmaps must not draw them afterwards.
		for (int i = 0; i < mRecordList.size(); ++i) {
			if (mRecordList.get(i).getmCoverBmp() != null) {
				mRecordList.get(i).getmCoverBmp().recycle();
				mRecordList.get(i).setmCoverBmp(null);
			}
		}
		mRecordList.clear();
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}
}
