/*
 * Draws search-hit rectangles over the current text page. highlight first moves to the page that
 * holds the first result, then waits on myLock until TXTPageViewParent.drawCurPage signals that
 * rendering is done. It then turns each hit inside the given page's range into rectangles, shifts
 * them by the view margins, and publishes them by replacing mSpots, which draw paints. initialize
 * records the view's start offset so restorePosition can return there later, by page number in
 * split mode or by position otherwise.
 */
package com.galvovex.apabikit.view.txt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtContentSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonBox;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.List;

public class TXTViewSearchHighlighter implements ViewExtraDrawer {

	static final String tag = "TXTViewSearchHighlighter";
	private TXTPageViewParent mTxtPageView = null;
	private PageDatasDeal mPageDatas = null;
	/**
	 * One inner list per search hit. highlight replaces the whole list at once, so draw never sees
	 * a half-built one; null means the highlight was cancelled.
	 */
	private volatile ArrayList<ArrayList<Rect>> mSpots = new ArrayList<ArrayList<Rect>>();
	private long mStartOffset = 0;
	/**
	 * Holds the view's scale, read through getScale.
	 */
	private float mFontSize = 12;
	private boolean mBackuped = false;
	private String mFilePath = null;

	private TXTFileReader mAssistReader = null;
	private TXTFileReader mFileReaderNew = null;
	private byte[] mBytes = null;

	private int mValidBytes = 0;

	/**
	 * Monitor shared with TXTPageViewParent.drawCurPage, which calls notify on it after each
	 * render.
	 */
	public static Object myLock = new Object();
	public TXTDocWrapper mDocWrapper = null;

	public TXTViewSearchHighlighter(PageDatasDeal pData, TXTPageViewParent textView, TXTDocWrapper docWrapper) {
		mPageDatas = pData;
		mTxtPageView = textView;
		mDocWrapper = docWrapper;
	}

	public TXTViewSearchHighlighter(TXTPageViewParent textView) {
		mTxtPageView = textView;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	/**
	 * Takes a snapshot of the current position; mBackuped is what lets restorePosition act on it
	 * later.
	 */
	public boolean initialize() {
		if (mTxtPageView == null) {
			mBackuped = false;
			return false;
		}
		mStartOffset = mTxtPageView.getStartOffset();
		mFontSize = mTxtPageView.getScale();
		mBackuped = true;
		
		return true;
	}

	/**
	 * Both branches use mPageDatas, and the split-mode branch also uses mDocWrapper, so only an
	 * instance built with the three-argument constructor can restore.
	 */
	public void restorePosition() {
		if (!mBackuped || mTxtPageView == null) {
			Log.w(tag, "not ready to restore!");
			return;
		}
		if (TXTReadingViewHandler.isDivideSuccess) {
			int pageNum = mDocWrapper.getPageNumByPos(mStartOffset);
			mPageDatas.gotoPageTxt(pageNum);
		} else
			mPageDatas.gotoPosition(mStartOffset);
	};

	public long getmStartOffset() {
		return mStartOffset;
	}

	public void setmStartOffset(long mStartOffset) {
		this.mStartOffset = mStartOffset;
	}

	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}

	public long prepareHighlightDataAndGetPageEnd(long startOffset) {
		synchronized (TXTPageViewParent.TXT_REDER_LOCK) {
		}
		return 0;
	}

	/**
	 * resultList must be non-null, since isEmpty is called on it first. Results must be in
	 * ascending textPos order, because the first one at or past the page end stops the loop.
	 * Example: a page starting at 1000 with size 500 has end 1500, so a hit at 1200 for key "abc"
	 * gets rects covering 1200 to 1202.
	 */
	public void highlight(List<TPKSearchResult> resultList, TXTPageWrapper mPageWrapper, String key) {
		if (resultList.isEmpty())
			return;
		if (!checkReady()) {
			Log.e(tag, "data not ready");
			return;
		}

		if (resultList != null && resultList.size() > 0) {
			ReaderLog.i(tag, "resultList.get(0).offset" + resultList.get(0).textPos);
			boolean isDivide = TXTReadingViewHandler.isDivideSuccess;
			// The lock is taken before the page is asked for, so drawCurPage's notify cannot come
			// before the wait.
			synchronized (myLock) {
				if (isDivide) {
					int pageNum = mDocWrapper.getPageNumByPos(resultList.get(0).textPos);
					mPageDatas.gotoPageTxt(pageNum);
				} else
					mPageDatas.gotoPosition(resultList.get(0).textPos);
				try {
					// Blocks this thread until a drawCurPage calls notify, or until it is
					// interrupted.
					myLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ArrayList<ArrayList<Rect>> spots = new ArrayList<ArrayList<Rect>>();
			// The page range comes from the wrapper passed in, not from the view's own pageObj.
			long start = mPageWrapper.nativeGetStartPos();
			long end = start + mPageWrapper.nativeGetDataSize();

			for (TPKSearchResult searchResult : resultList) {
				if (searchResult.textPos < start) {
					continue;
				}
				if (searchResult.textPos >= end) {
					break;
				}
				TPKTextRect textRect = new TPKTextRect();
				mPageWrapper.nativeGetTextRects(searchResult.textPos, searchResult.textPos + key.length() - 1L, textRect);

				ArrayList<Rect> resultRect = new ArrayList<Rect>();

				for (CommonBox commonBox : textRect.rects) {
					// Native float box edges are cut to ints, then shifted from page-box space
					// into view space.
					Rect rect = new Rect();
					rect.top = (int) commonBox.top;
					rect.bottom = (int) commonBox.bottom;
					rect.left = (int) commonBox.left;
					rect.right = (int) commonBox.right;

					resultRect.add(rect);
				}
				moveRects(resultRect);
				spots.add(resultRect);
			}
			mSpots = spots;
			return;
		}
		ReaderLog.e("serch", "Have no serach result!");
	}

	private void moveRects(List<Rect> rects) {
		for (Rect e : rects) {
			addMargins(e);
		}
	}

	private void addMargins(Rect rc) {
		rc.left += mTxtPageView.getLeftMargin();
		rc.right += mTxtPageView.getLeftMargin();
		rc.top += mTxtPageView.getTopMargin();
		rc.bottom += mTxtPageView.getTopMargin();
	}

	boolean checkReady() {
		return true;
	}

	/**
	 * The first range starts at 0. Each later start adds the character count of the bytes between
	 * consecutive hits, measured from the first hit's offset within mBytes. Example: if the 10
	 * bytes between hits at 100 and 110 hold 6 characters and the key is 3 characters long, the
	 * second range is 6 to 9. byteOffsets must not be empty.
	 */
	private ArrayList<KeyRange> fromBytePosToCharPos(List<TxtContentSearcher.TxtSearchResult> byteOffsets,
			int keyLengthInChars) {
		ArrayList<KeyRange> ret = new ArrayList<KeyRange>();

		final int ZERO_POS = 0;

		int ac = 0;
		KeyRange range = new KeyRange();
		range.start = ZERO_POS;
		range.end = range.start + keyLengthInChars;
		ret.add(range);

		long fstPos = byteOffsets.get(0).offset;
		int n = byteOffsets.size();
		for (int i = 1; i < n; ++i) {
			int from = (int) (byteOffsets.get(i - 1).offset - fstPos);
			int to = (int) (byteOffsets.get(i).offset - fstPos);

			int chars = mAssistReader.computeLenOfBytes(mBytes, from, to);

			ac += chars;

			KeyRange newRange = new KeyRange();
			newRange.start = ac;
			newRange.end = newRange.start + keyLengthInChars;
			ret.add(newRange);
		}

		return ret;
	}

	/**
	 * Keeps the buffer if it is large enough and grows it otherwise; start 100 and end 164 need 64
	 * bytes. Returns true only if at least one byte was read.
	 */
	private boolean prepareBytes(long start, long end) {
		if (end <= start)
			return false;

		if (mBytes == null || mBytes.length < end - start)
			mBytes = new byte[(int) (end - start)];

		mValidBytes = mFileReaderNew.getBytes(mBytes, start, (int) (end - start));

		return mValidBytes < 1 ? false : true;
	}

	/**
	 * Clears hits in place and keeps drawing attached; cancelHighlight instead drops the list and
	 * detaches the drawer.
	 */
	public void removeSpots() {
		if (mSpots == null)
			return;
		mSpots.clear();
	}

	public void cancelHighlight() {
		mSpots = null;
		if (mTxtPageView == null) {
			Log.w(tag, "no view to cancel!");
			return;
		}

		mTxtPageView.setExtraDrawer(null);
	}

	public void draw(Canvas canvas) {
		// Reads the volatile field once, so a concurrent replacement or cancel cannot switch lists
		// during this draw.
		final ArrayList<ArrayList<Rect>> spots = mSpots;
		if (spots == null)
			return;

		Paint rp = new Paint();
		rp.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		final int n = spots.size();
		for (int i = 0; i < n; ++i) {
			ArrayList<Rect> rects4OneResult = spots.get(i);
			if (rects4OneResult == null) {
				Log.w(tag, "no rects for result");
				continue;
			}

			for (int j = 0; j < rects4OneResult.size(); ++j) {
				Rect rc = rects4OneResult.get(j);
				canvas.drawRect(rc, rp);
			}
		}
	}

	public void close() {
		if (mAssistReader != null) {
			mAssistReader.closeFile();
		}

		if (mFileReaderNew != null) {
			mFileReaderNew.closeFile();
		}
	}

	public void setViewBox(final int width, final int height) {
	}

	public void refreshPageView() {
		mPageDatas.refreshPages();
	}

	/**
	 * Rebinds to the new view and page data while keeping the saved offset and the mBackuped
	 * state.
	 */
	public boolean onConfigChanged(PageDatasDeal pData, TXTPageViewParent textView, String filePath)
    {
		if (textView == null)
        {
			mBackuped = false;
			return false;
		}

		mPageDatas = pData;
		mTxtPageView = textView;
		mFontSize = mTxtPageView.getScale();
		return true;
	}

}
