/*
 * Shows one page of a plain-text book and keeps the offsets of that page's first and one-past-last
 * positions. Each page move does the same steps under the shared static TXT_REDER_LOCK: it asks
 * the native document wrapper for a page, stores the page's offsets and wrapper in pageObj, and
 * renders through renderPage. The page is found by page number when TXTReadingViewHandler reports
 * a successful page split, and otherwise by position or relative to the current pageObj.
 * renderPage then draws into the page memory, rebuilds the content selector and refreshes the
 * bookmark snippet. Zooming steps through a fixed scale table, and parseToFlow pushes the chosen
 * scale to the native wrapper.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

public class TXTPageViewParent extends PageView {
	private static final int DEFAULT_FONTSIZE = 16;

	/**
	 * Mutable and shared by all instances; each new view copies it into mFontSize when its fields
	 * are initialized.
	 */
	public static int defultTxtFontSize = DEFAULT_FONTSIZE;

	protected static final String TAG = "TXTPageView";
	/**
	 * Shared by every view instance and by TXTViewSearchHighlighter, so calls into the native
	 * document wrapper never overlap across threads.
	 */
	protected static final Object TXT_REDER_LOCK = new Object();
	/**
	 * mStartOffset is where the shown page begins; mCurrentOffset is set to that start plus the
	 * page's data size, so it points just past the page.
	 */
	protected long mStartOffset;
	protected long mCurrentOffset;
	protected String mBookMarkContent;
	public String mName = "";
	protected int mFontSize = defultTxtFontSize;

	public static void initDefaultFountSize(Context ctx) {
	}

	protected ContentSelector mContentSelector = null;

	private TXTDocWrapper mDocWrapper = null;

	private String tag = "TXTPageViewParent";
	protected boolean mUseSmoothFlag = true;
	protected float mScale = 2.0f;
	/**
	 * Ascending scale steps: zoom in and zoom out move to the neighbouring entry, and setInitScale
	 * clamps to the first and last entries.
	 */
	protected float[] mScaleArray = new float[] { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f, 1.75f, 1.95f };
	/**
	 * Tolerance for comparing float scales, so a value within 0.001 of a table entry counts as
	 * equal to it.
	 */
	protected static final float DELTA_SCALE = 0.001f;
	protected TPKFont mFont;
	public TPKDocInfo mDocInfo;
	protected TXTPageWrapper pageObj;
	/**
	 * Evaluated during construction; field initializers run in declaration order, so
	 * mUseSmoothFlag already holds its initial true here.
	 */
	long smoothTag = getSmoothParamBasedOnPendingState();

	public TXTPageViewParent(Context context) {
		super(context);
	}

	public TXTPageViewParent(Context context, TXTDocWrapper docWrapper, TPKDocInfo docInfo, TPKFont font, int width,
			int height) {
		super(context, 100L, width, height);
		mDocWrapper = docWrapper;
		mDocInfo = docInfo;
		mFont = font;
		pageObj = new TXTPageWrapper();
		// The page box is the view size minus the margins the base class holds at construction
		// time; setViewBox recomputes it later.
		mPageBoxWidth = width - (mLeftMargin + mRightMargin);
		mPageBoxHeight = height - (mTopMargin + mBottomMargin);
	}

	public void initialize(TXTPageViewInitParam param) {
		super.initialize(param);
		mFontSize = param.fontSize;
	}

	@Override
	public TXTPageViewInitParam getInitParam() {

		TXTPageViewInitParam param = new TXTPageViewInitParam();
		getInitParam(param);
		return param;
	}

	public void getInitParam(TXTPageViewInitParam param) {
		param.fontSize = mFontSize;
		super.getInitParam(param);
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Offsets are taken from dr before the memory checks, so they change even when the method then
	 * returns false. The copy stops at the shorter of the two arrays: with a 1000-int holder and
	 * an 800-int dr.pageData, only the first 800 ints are overwritten.
	 */
	public boolean setDrawingResult(DrawingResult dr) {
		if (mMemHolder == null) {
			ReaderLog.e(TAG, "Illegal state: no memory holder.");
			return false;
		}

		mStartOffset = dr.startOffset;
		mCurrentOffset = dr.currentOffset;

		int[] pageData = mMemHolder.getMemory();
		if (pageData == null || dr == null || dr.pageData == null) {
			ReaderLog.e(TAG, "Illegal status : mPageData");
			return false;
		}

		int length = Math.min(pageData.length, dr.pageData.length);
		System.arraycopy(dr.pageData, 0, pageData, 0, length);
		mContentSelector = dr.contextSelector;
		return true;
	}

	public void flushContentSelector() {
		mContentSelector = null;
	}

	public DrawingResult getDrawingResult() {
		DrawingResult ret = new DrawingResult();
		getDrawingResult(ret);
		return ret;
	}

	/**
	 * Stores the array returned by getMemory directly into dr, with no copy made here, together
	 * with the current offsets and selector.
	 */
	public boolean getDrawingResult(DrawingResult dr) {
		if (mMemHolder == null) {
			ReaderLog.e(TAG, "Illegal state: no memory holder.");
			return false;
		}

		int[] pageData = mMemHolder.getMemory();
		if (pageData == null) {
			ReaderLog.e(TAG, "getDrawingResult : Null memory");
			return false;
		} else {
			dr.currentOffset = mCurrentOffset;
			dr.startOffset = mStartOffset;
			dr.pageData = pageData;
			dr.contextSelector = mContentSelector;
			return true;
		}

	}

	@Override
	public ContentSelector getContentSelector() {
		return mContentSelector;
	}

	protected int getViewWidth() {
		return mViewWidth;
	}

	protected int getViewHeight() {
		return mViewHeight;
	}

	/**
	 * Unlike the constructor, this uses the base class's blank lengths rather than adding up the
	 * four margins here.
	 */
	public void setViewBox(final int width, final int height) {
		mViewWidth = width;
		mViewHeight = height;
		mPageBoxWidth = width - getHorizontalBlankLength();
		mPageBoxHeight = height - getVerticalBlankLength();
	}

	@Override
	public CommonRect clientToLogic(final Rect rc) {
		return null;
	}

	@Override
	public FloatPoint clientToLogic(final Point pt) {
		return null;
	}

	@Override
	public Rect logicToClient(final CommonRect rc) {
		return null;
	}

	@Override
	public Point logicToClient(final FloatPoint pt) {
		return null;
	}

	public void zeroOffsets() {

	}

	/**
	 * Returns "" when nothing is set; otherwise it trims through beautfyTitle, which also
	 * overwrites the stored content with the trimmed text.
	 */
	public String getBookmarkContent() {
		return mBookMarkContent == null ? "" : beautfyTitle(mBookMarkContent);
	}

	public void setBookMarkContent(String bookMarkContent) {
		mBookMarkContent = bookMarkContent;
	}

	public long getStartOffset() {
		return mStartOffset;
	}

	public void setStartOffset(long mStartOffset) {
		this.mStartOffset = mStartOffset;
	}

	public long getCurrentOffset() {
		return mCurrentOffset;
	}

	public void setCurrentOffset(long mEndOffset) {
		this.mCurrentOffset = mEndOffset;
	}

	@Override
	public int getFontSize() {
		return mFontSize;
	}

	/**
	 * Skips leading whitespace, then cuts at the first '\r' if there is one; otherwise it trims
	 * trailing whitespace. Example: " \tChapter 1\r\nText" gives start 2 and '\r' at 11, so the
	 * result is "Chapter 1". A lone '\n' inside the text does not cut it. An all-whitespace title
	 * leaves start at the length, and the result is "".
	 */
	private String beautfyTitle(String title) {
		if (title == null || title.length() == 0) {
			return title;
		}

		int start = title.length();
		int end = title.length();
		char c;
		for (int i = 0; i < end; i++) {
			c = title.charAt(i);
			if (!isUselessChar(c)) {
				start = i;
				break;
			}
		}

		int lineBreakIndex = -1;
		for (int i = start; i < end; i++) {
			if (title.charAt(i) == '\r') {
				lineBreakIndex = i;
				break;
			}
		}

		if (lineBreakIndex != -1) {
			if (start < lineBreakIndex) {
				setBookMarkContent(title.substring(start, lineBreakIndex));
				return mBookMarkContent;
			} else {
				setBookMarkContent("");
				return mBookMarkContent;
			}
		}

		int tail = end - 1;
		for (int i = tail; i >= start; i--) {
			c = title.charAt(i);
			if (!isUselessChar(c)) {
				tail = i;
				break;
			}
		}

		if (start <= tail) {
			setBookMarkContent(title.substring(start, tail + 1));
		} else {
			setBookMarkContent("");
		}

		return mBookMarkContent;
	}

	/**
	 * Matches the character codes from tab through carriage return (9 to 13) and the space.
	 */
	boolean isUselessChar(char ch) {
		return (ch >= '\t' && ch <= '\r') || (ch == ' ') || (ch == '\t');
	}

	@Override
	public float getScale() {
		return mScale;
	}

	@Override
	public boolean setScale(float scale) {
		return setInitScale(scale);
	}

	/**
	 * A scale within DELTA_SCALE of the current one is accepted with no change. A scale outside
	 * the table is clamped and false is returned, so 2.5 becomes 1.95 and returns false. A scale
	 * inside the range is stored as given, even if it is not a table entry.
	 */
	public boolean setInitScale(float scale) {
		if (Math.abs(scale - mScale) < DELTA_SCALE) {
			return true;
		}

		boolean bAtBound = false;
		if (scale < mScaleArray[0]) {
			mScale = mScaleArray[0];
			bAtBound = true;
		} else if (scale > mScaleArray[mScaleArray.length - 1]) {
			mScale = mScaleArray[mScaleArray.length - 1];
			bAtBound = true;
		} else {
			mScale = scale;
		}
		return !bAtBound;
	}

	/**
	 * Only hands the scale to the native wrapper; no page is re-rendered here.
	 */
	public void parseToFlow() {
		synchronized (TXT_REDER_LOCK) {
			mDocWrapper.nativeSetScaler(mScale);
		}
	};

	/**
	 * At the minimum it shows a toast and clears mIsCanZoom. Otherwise it scans the table from the
	 * top for the largest entry below mScale, so 1.1 becomes 1.0.
	 */
	@Override
	public void onPageZoomOut() {
		if (Math.abs(mScale - mScaleArray[0]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
			mIsCanZoom = false;
			return;
		}
		mIsCanZoom = true;

		float nNextScale = mScale;
		for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
			if (mScaleArray[nScale] < mScale) {
				nNextScale = mScaleArray[nScale];
				break;
			}
		}
		mScale = nNextScale;

		parseToFlow();
	}

	/**
	 * The mirror of zoom out: it scans from the bottom for the smallest entry above mScale, so 1.1
	 * becomes 1.25.
	 */
	@Override
	public void onPageZoomIn() {
		if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
			mIsCanZoom = false;
			return;
		}
		mIsCanZoom = true;

		float nNextScale = mScale;
		for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
			if (mScaleArray[nScale] > mScale) {
				nNextScale = mScaleArray[nScale];
				break;
			}
		}
		mScale = nNextScale;

		parseToFlow();
	}

	@Override
	public boolean isBeginReached() {
		return mStartOffset == 0;
	}

	@Override
	public boolean isEndReached() {
		// After a successful page split the end is judged by page number against the total.
		// Otherwise it is judged by the end offset reaching docSize - 1.
		boolean isDivide = TXTReadingViewHandler.isDivideSuccess;
		if (isDivide) {
			if (mPageNum >= TXTReadingViewHandler.totalNum) {
				return true;
			}
		} else {
			if (mCurrentOffset >= mDocInfo.docSize - 1) {
				return true;
			}
		}
		return false;
	}

	public void setCurPage(long l) {
		mPageNum = l;
	}

	/**
	 * In split mode the page comes from mPageNum, so the caller sets it first through setCurPage;
	 * otherwise the page comes from the native previous-page call relative to pageObj. A page
	 * value of 0 means the fetch failed, and the method returns with offsets and pageObj
	 * unchanged.
	 */
	@Override
	public void prevPage(boolean rstoreKernelPosition) {
		synchronized (TXT_REDER_LOCK) {
			TXTPageWrapper page = new TXTPageWrapper();
			if (TXTReadingViewHandler.isDivideSuccess)
				mDocWrapper.getPage(page, mPageNum);
			else
				mDocWrapper.nativeGetPrevPage(page, pageObj);
			if (page.page == 0) {
				ReaderLog.e(tag, "Get page faild ! page.page = " + page.page);
				return;
			}

			mStartOffset = page.nativeGetStartPos();
			mCurrentOffset = mStartOffset + page.nativeGetDataSize();
			// pageObj is replaced before rendering because initSelection builds the new selector
			// from pageObj.
			pageObj = page;

			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, page);
		}
	}

	/**
	 * Same flow as prevPage, but the unsplit case asks for the page after pageObj.
	 */
	@Override
	public void nextPage(boolean rstoreKernelPosition) {
		synchronized (TXT_REDER_LOCK) {
			TXTPageWrapper page = new TXTPageWrapper();
			if (TXTReadingViewHandler.isDivideSuccess)
				mDocWrapper.getPage(page, mPageNum);
			else
				mDocWrapper.nativeGetNextPage(page, pageObj);
			if (page.page == 0) {
				ReaderLog.e(tag, "Get page faild ! page.page = " + page.page);
				return;
			}

			mStartOffset = page.nativeGetStartPos();
			mCurrentOffset = mStartOffset + page.nativeGetDataSize();
			pageObj = page;

			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, page);
		}
	}

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) {
		super.drawCurPage(bHistory, bInvalidate, bPrompt);
		synchronized (TXT_REDER_LOCK) {

			mDocWrapper.nativeGetPageByPos(pageObj, (int) mStartOffset);
			if (pageObj.page == 0) {
				ReaderLog.e(tag, "Get page faild ! pageObj.page = " + pageObj.page);
				return false;
			}

			mStartOffset = pageObj.nativeGetStartPos();
			mCurrentOffset = mStartOffset + pageObj.nativeGetDataSize();

			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, pageObj);
		}
		// Wakes a highlighter blocked in highlight() on myLock, telling it the page has been
		// rendered.
		synchronized (TXTViewSearchHighlighter.myLock) {
			TXTViewSearchHighlighter.myLock.notify();
		}
		return true;
	}

	/**
	 * Filled fresh for every render, so a change to mUseSmoothFlag takes effect on the next page
	 * drawn.
	 */
	void setRenderInfo(TPKRenderInfo renderInfo) {
		renderInfo.dpi = getDensityDpi();
		renderInfo.smoothTag = getSmoothParamBasedOnPendingState();
	}

	@Override
	public boolean getGotoPageState() {

		return false;
	}

	/**
	 * Returns the non-zero smoothing value when smoothing is on, otherwise 0.
	 */
	protected int getSmoothParamBasedOnPendingState() {
		// render smoothing flags when smoothing is enabled
		return mUseSmoothFlag ? 14 : 0x00;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}


	/**
	 * Moves to the page that contains pos and sets the offsets from that page's own start, which
	 * may be before pos.
	 */
	public boolean drawPageByPos(long pos) {
		ReaderLog.e("TXT_JAVA", "drawPageByPos pos:" + pos);
		synchronized (TXT_REDER_LOCK) {
			TXTPageWrapper page = new TXTPageWrapper();
			mDocWrapper.nativeGetPageByPos(page, (int) pos);

			mStartOffset = page.nativeGetStartPos();
			mCurrentOffset = mStartOffset + page.nativeGetDataSize();

			pageObj = page;

			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, page);
		}

		return true;
	}

	/**
	 * The negative clamp applies only when mDocInfo is set. Both offsets become pos, and a later
	 * drawCurPage fetches the page containing it.
	 */
	public void setGotoPos(long pos) {

		if (mDocInfo != null)
			if (pos < 0)
				pos = 0;
		mStartOffset = pos;
		mCurrentOffset = pos;
	}

	/**
	 * Sets only the start offset; mCurrentOffset is set at the next render.
	 */
	public void setGotoPosByPageNum(long pageNum) {
		synchronized (TXT_REDER_LOCK) {
			mStartOffset = mDocWrapper.getPosByPageNum(pageNum);
		}
	}

	public int getPosByPageNum(long pageNum) {
		synchronized (TXT_REDER_LOCK) {
			return mDocWrapper.getPosByPageNum(pageNum);
		}
	}

	/**
	 * Callers update mStartOffset before this call, because the bookmark snippet is the text from
	 * mStartOffset to mStartOffset + 20. The theme background is switched before the native render
	 * writes into mPageData. The method returns false in every case.
	 */
	protected boolean renderPage(final TPKRenderInfo renderInfo, final TXTPageWrapper page) {
		final int nBookMarkCount = 20;
		switchThemeBackground();
		mDocWrapper.nativeRenderPage(renderInfo, mPageData, page);

		initSelection(new Size(mPageBoxWidth, mPageBoxHeight));

		CommonString text = new CommonString();
		mDocWrapper.nativeGetText(mStartOffset, mStartOffset + nBookMarkCount, text);
		setBookMarkContent(text.result);

		return false;
	}

	/**
	 * Replaces any earlier selector with one bound to the current pageObj, and starts it with
	 * nothing selected.
	 */
	public boolean initSelection(Size pageBox) {
		mContentSelector = null;
		mContentSelector = new ContentSelector(pageBox, mTopMargin, mLeftMargin, pageObj, mDocWrapper);
		mContentSelector.unSelect();

		return true;
	}

	@Override
	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public float getMinScale() {
		return mScaleArray[0];
	}

	@Override
	public boolean haveSameCoordsSystems() {
		return true;
	}

	/**
	 * Client and image coordinates differ only by the left and top margins.
	 */
	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
		return true;
	}
}
