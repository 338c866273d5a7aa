/*
 * Adapts a TXT page view to the generic PageViewWrapper contract by forwarding rendering and
 * page-preparation calls to the wrapped view. Page position is passed around as a TXTPagePosInfo
 * that holds the view's start and current offsets. Flipping forward moves both view offsets to the
 * current offset of the page being left. Flipping backward moves both offsets to that page's start
 * offset.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.reader.view.PageViewWrapper;
import com.galvovex.apabi.reader.view.common.PagePosInfo;

/**
 * 包装 TXT 可视页面的状态
 */
public class TXTPageViewWrapper implements PageViewWrapper {

	private TXTPageViewParent mPageView = null;
	
	public TXTPageViewWrapper(TXTPageViewParent txtPageView) {
		mPageView = txtPageView;
	}
	
	@Override
	public void flushForRender() {
		mPageView.flushContentSelector();
	}

	@Override
	public DrawingResult getDrawingResult() {
		return mPageView.getDrawingResult();
	}

	@Override
	public TXTPagePosInfo getEndPosInfo() {
		return getPosInfo();
	}

	@Override
	public TXTPagePosInfo getStartPosInfo() {
		return getPosInfo();
	}

	/**
	 * Start and end info both come from this one snapshot, so they always hold the same pair, and
	 * a new object is built on every call.
	 */
	private TXTPagePosInfo getPosInfo() {
		TXTPagePosInfo ret = new TXTPagePosInfo();
		ret.startOffset = mPageView.getStartOffset();
		ret.currentOffset = mPageView.getCurrentOffset();
		return ret;
	}

	@Override
	public boolean isBegin() {
		return mPageView.isBeginReached();
	}

	@Override
	public boolean isEnd() {
		return mPageView.isEndReached();
	}

	@Override
	public boolean prepareNextPageData() {
		return mPageView.prepareNextPageData();
	}

	@Override
	public boolean preparePrevPageData() {
		return mPageView.preparePrevPageData();
	}

	@Override
	public boolean setDrawingResult(DrawingResult drawingResult) {
		return mPageView.setDrawingResult(drawingResult);
	}

	@Override
	public void setPosForFlipNext(PagePosInfo pos) {
		// The cast throws ClassCastException for any other PagePosInfo type. Both offsets are set
		// equal, so the next page begins exactly at the given page's current offset.
		TXTPagePosInfo txtPosInfo = (TXTPagePosInfo) pos;
		mPageView.setStartOffset(txtPosInfo.currentOffset);
		mPageView.setCurrentOffset(txtPosInfo.currentOffset);
	}

	@Override
	public void setPosForFlipNext(PageViewWrapper curStateHolder) {
		TXTPagePosInfo txtPosInfo = (TXTPagePosInfo) curStateHolder.getEndPosInfo();
		mPageView.setStartOffset(txtPosInfo.currentOffset);
		mPageView.setCurrentOffset(txtPosInfo.currentOffset);
	}

	@Override
	public void setPosForFlipPrev(PagePosInfo pos) {
		TXTPagePosInfo txtPosInfo = (TXTPagePosInfo) pos;
		mPageView.setStartOffset(txtPosInfo.startOffset);
		mPageView.setCurrentOffset(txtPosInfo.startOffset);
	}

	@Override
	public void setPosForFlipPrev(PageViewWrapper curStateHolder) {
		TXTPagePosInfo txtPosInfo = (TXTPagePosInfo) curStateHolder.getStartPosInfo();
		mPageView.setStartOffset(txtPosInfo.startOffset);
		mPageView.setCurrentOffset(txtPosInfo.startOffset);
	}
}
