package com.galvovex.apabikit.view.volume;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;

/**
 * The reader app's page-turn view bound to the kit's page data. The handler gets the touches,
 * since the kit has no activity of its own.
 */
public class VolumeView extends com.galvovex.apabi.reader.view.volume.VolumeView {

	private ReadingViewHandler mHandler = null;
	private PageDatasDeal mPageDatas = null;

	public VolumeView(Context context, ReadingViewHandler handler, int width, int height, int mode) {
		super(context, width, height, mode);
		mHandler = handler;
	}

	public void setPageDatasDeal(PageDatasDeal pageDatas) {
		mPageDatas = pageDatas;
	}

	@Override
	protected boolean hasData() {
		return mPageDatas != null;
	}

	@Override
	protected Bitmap getPageData(int what) {
		return hasData() ? pageData(what, mPageDatas.mPrePageData, mPageDatas.mCurPageData,
				mPageDatas.mNextPageData, mPageDatas.mFuzzyBitmap) : null;
	}

	@Override
	protected Matrix getPageMatrix(boolean fuzzy) {
		return fuzzy ? mPageDatas.mFuzzyMatrix : mPageDatas.mClearMatrix;
	}

	@Override
	protected boolean isEdge(boolean next) {
		return next ? mPageDatas.isLastPage() : mPageDatas.isFirstPage();
	}

	@Override
	protected void turnData(boolean next) {
		if (next) {
			mPageDatas.clickToNextPage(null);
		} else {
			mPageDatas.clickToPrePage(null);
		}
	}

	@Override
	protected boolean canDrag() {
		return mPageDatas.canScrollPage() && !ReadingViewGestureListener.mSelectContent
				&& !ZoomTouchResponser.mZoomDealing;
	}

	@Override
	protected void forwardTouch(MotionEvent ev) {
		if (mHandler != null) {
			mHandler.onTouchEvent(ev);
		}
	}
}
