/*
 * Draws search-hit rectangles over a TXT page view. Call setFilePath before initialize or
 * onConfigChanged, which open two readers on the file and build a TXTViewSpotsGetter from the
 * view's font size, margins and size. highlight then reads the page's bytes, turns the byte
 * offsets of the results into character ranges, and gets rectangles from the getter. It stores
 * them in mSpots and moves the page data to the first hit, and draw paints whatever mSpots holds.
 * restorePosition returns to the start offset saved by initialize, and close releases both
 * readers.
 */
package com.galvovex.apabi.reader.view.txt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher.TxtSearchResult;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.txt.TXTViewSpotsGetter.KeyRange;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索高亮信息的处理器。
 */
public class TXTViewSearchHighlighter implements ViewExtraDrawer {

	static final String tag = "TXTViewSearchHighlighter";
	
	private TXTPageViewParent mTxtPageView = null;
	private PageDatasDeal mPageDatas = null;
	
	/**
	 * Holds one list of rectangles per search result, in result order. When null, draw paints
	 * nothing. When cleared by removeSpots, it stays non-null but empty.
	 */
	private ArrayList<ArrayList<Rect>> mSpots = null;
	private long mStartOffset = 0;
	private int mFontSize = 12;
	private boolean mBackuped = false;  // 是否备份过“翻页”等信息
	private TXTViewSpotsGetter mRectCalculator = null;
	private String mFilePath = null;
	/**
	 * This reader serves character-length counting and the rectangle calculator. mFileReaderNew
	 * only fills mBytes.
	 */
	private TXTFileReader mAssistReader = null;
	private TXTFileReader mFileReaderNew = null;  // 局部文件文本读取的专门的 reader
	/**
	 * This buffer is reused across highlights and reallocated only when a page range is larger
	 * than it. mValidBytes tells how much of it the last read filled.
	 */
	private byte[] mBytes = null;
	private int mValidBytes = 0;
	
	public TXTViewSearchHighlighter(PageDatasDeal pageDatas, TXTPageViewParent pageView) {
		mPageDatas = pageDatas;
		mTxtPageView = pageView;
	}

	public TXTViewSearchHighlighter(TXTPageViewParent pageView) {
		mTxtPageView = pageView;
	}
	
	public void setFilePath(String path) {
		mFilePath = path;
	}
	
	/**
	 * 数据初始化处理
	 */
	public boolean initialize() {
		if(mTxtPageView == null) {
			mBackuped = false;
			return false;
		}
		mStartOffset = mTxtPageView.getStartOffset();
		mFontSize = mTxtPageView.getFontSize();
		
		mAssistReader = new TXTFileReader();
		mFileReaderNew = new TXTFileReader();
		// On failure, mBackuped keeps its earlier value and any previous rectangle calculator is
		// left in place.
		if(!mAssistReader.openFile(mFilePath)) {
			return false;
		}
		
		if(!mFileReaderNew.openFile(mFilePath)) {
			return false;
		}
		
		mRectCalculator = new TXTViewSpotsGetter(mAssistReader, 
				mTxtPageView.getTextRenderWrapper(), 
				mTxtPageView.getProcessorWrapper(),
				mFontSize);
		mRectCalculator.setMargins(mTxtPageView.getLeftMargin(), mTxtPageView.getTopMargin(),
				mTxtPageView.getRightMargin(), mTxtPageView.getBottomMargin());
		mRectCalculator.updateViewBox(mTxtPageView.getViewWidth(), mTxtPageView.getViewHeight());
		
		// mBackuped is set only after every step succeeds, and restorePosition needs it set.
		mBackuped = true;
		
		return true;
	}
	
	/**
	 * 恢复到高亮处理之前的位置信息
	 */
	public void restorePosition() {
		// This also needs mPageDatas, which only the two-argument constructor or onConfigChanged
		// sets.
		if(!mBackuped || mTxtPageView == null) {
			Log.w(tag, "not ready to restore!");
			return;
		}
		mPageDatas.gotoPosition(mStartOffset);
	}
	
	public long getmStartOffset() {
		return mStartOffset;
	}

	public void setmStartOffset(long mStartOffset) {
		this.mStartOffset = mStartOffset;
	}

	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}

	/**
	 * 处理得到从指定位置开始的页的结束位置
	 */
	public long prepareHighlightDataAndGetPageEnd(long startOffset) {
		// Holds the shared TXT render lock so that page-end measurement does not interleave with
		// other code that locks on it.
		synchronized (TXTPageViewParent.TXT_REDER_LOCK) {
			long endPos = mRectCalculator.getEndPosWhenStartedWith(startOffset);
			ReaderLog.p(tag, endPos);
			// Turns an inclusive last position into an exclusive end. For example, a page whose
			// last byte is 4095 yields 4096.
			return endPos + 1;
		}
	}
	
	/**
	 * 将指定位置之间的内容高亮，并迁移到指定位置
	 */
	public void highlight(List<TxtSearchResult> resultList, int keyLengthInChars, long startOffsetOfPage, long endOffsetOfPage) {
		// This check must come first, because resultList.get(0) is used further down.
		if(resultList.isEmpty()) {  // 空数据处理
			return;
		} 
		
		if(!checkReady()) {
			Log.e(tag, "data not ready");
			return; 
		}
		
		// A failed read is logged and the highlight is not computed.
		if(!prepareBytes(startOffsetOfPage, endOffsetOfPage)) {
			Log.e(tag, "bytes read error 1.");
			return;
		}
		ArrayList<KeyRange> list = fromBytePosToCharPos(resultList, keyLengthInChars);
		if(list == null) {
			return;
		}
		mSpots = mRectCalculator.getHighlightRects(list);
		ReaderLog.e(tag + "-highlight", "resultList.get(0).offset" + resultList.get(0).offset);
		mPageDatas.gotoPosition(resultList.get(0).offset);
	}

	boolean checkReady() {
		return true;
	}
	
	/**
	 * 坐标转换
	 */
	private ArrayList<KeyRange> fromBytePosToCharPos(List<TxtSearchResult> byteOffsets, int keyLengthInChars) {
		ArrayList<KeyRange> ret = new ArrayList<KeyRange>();
		
		int totalChars = 0;
		KeyRange range = new KeyRange();
		range.start = 0;
		range.end = range.start + keyLengthInChars;
		ret.add(range);
		
		long startOffset = byteOffsets.get(0).offset;
		int n = byteOffsets.size();
		for(int i = 1; i < n; i++) {
			// Byte distances are relative to the first hit and are narrowed to int.
			int from = (int) (byteOffsets.get(i-1).offset - startOffset);
			int to = (int) (byteOffsets.get(i).offset - startOffset);
			int chars = mAssistReader.computeLenOfBytes(mBytes, from, to);
			totalChars += chars;
			KeyRange newRange = new KeyRange();
			newRange.start = totalChars;
			newRange.end = newRange.start + keyLengthInChars;
			ret.add(newRange);
		}
		
		return ret;
	}
	
	/**
	 * 数据准备
	 */
	private boolean prepareBytes(long start, long end) {
		// An empty or reversed range is rejected before any allocation.
		if(end <= start) {
			return false;
		}
		if(mBytes == null || mBytes.length < end - start) {
			mBytes = new byte[(int) (end - start)];
		}
		mValidBytes = mFileReaderNew.getBytes(mBytes, start, (int)(end - start));
		// getBytes returns the count read, and a count below one counts as failure.
		return (mValidBytes >= 1);
	}
	
	/**
	 * 清理高亮内容
	 */
	public void removeSpots() {
		if(mSpots != null) {
			mSpots.clear();
		}
	}
	
	/**
	 * 高亮处理取消
	 */
	public void cancelHighlight() {
		// Unlike removeSpots, this drops the list and passes null to the view's setExtraDrawer.
		mSpots = null;
		if(mTxtPageView == null) {
			Log.w(tag, "no view to cancel!");
			return;
		}
		mTxtPageView.setExtraDrawer(null);
	}

	@Override
	public void draw(Canvas canvas) {
		if(mSpots == null) return;
		// A new Paint in the selected-text color is made on each draw, and it fills every stored
		// rectangle.
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int n = mSpots.size();
		for(int i = 0; i < n; i ++) {
			ArrayList<Rect> rects4OneResult = mSpots.get(i);
			// A result with no rectangles is skipped with a warning, so the other results still
			// draw.
			if(rects4OneResult == null) {
				Log.w(tag, "no rects for result");
				continue;
			}
			for(int j = 0; j < rects4OneResult.size(); j ++) {
				Rect rect = rects4OneResult.get(j);
				canvas.drawRect(rect, paint);
			}
		}
	}

	public void close() {
		if(mAssistReader != null) {
			mAssistReader.closeFile();
		}
		if(mFileReaderNew != null) {
			mFileReaderNew.closeFile();
		}
	}

	public void setViewBox(int viewWidth, int viewHeight) {
		// Before initialize or onConfigChanged has built a calculator, the new size is ignored.
		if(mRectCalculator == null) {
			return;
		}
		mRectCalculator.updateViewBox(viewWidth, viewHeight);
	}

	public void refreshPageView() {
		mPageDatas.refreshPages();
	}

	/**
	 * Rebuilds the readers and the calculator for a new view and page data. Unlike initialize, it
	 * neither captures the start offset nor sets mBackuped true. The path parameter is used only
	 * for opening the readers, and the field keeps its old value.
	 */
	public boolean onConfigChanged(PageDatasDeal pageDatas, TXTPageViewParent pageViewShowing, String mFilePath) {
		if(pageViewShowing == null) {
			mBackuped = false;
			return false;
		}
		
		mPageDatas = pageDatas;
		mTxtPageView = pageViewShowing;
		mFontSize = pageViewShowing.getFontSize();
		
		mAssistReader = new TXTFileReader();
		mFileReaderNew = new TXTFileReader();
		if(!mAssistReader.openFile(mFilePath)) {
			return false;
		}
		
		if(!mFileReaderNew.openFile(mFilePath)) {
			return false;
		}
		
		mRectCalculator = new TXTViewSpotsGetter(mAssistReader, 
				pageViewShowing.getTextRenderWrapper(), 
				pageViewShowing.getProcessorWrapper(),
				mFontSize);
		mRectCalculator.setMargins(pageViewShowing.getLeftMargin(), pageViewShowing.getTopMargin(),
				pageViewShowing.getRightMargin(), pageViewShowing.getBottomMargin());
		mRectCalculator.updateViewBox(pageViewShowing.getViewWidth(), pageViewShowing.getViewHeight());
		
		return true;
	}
}
