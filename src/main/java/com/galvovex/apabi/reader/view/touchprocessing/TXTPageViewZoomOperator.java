/*
 * Pinch zoom for text pages changes an integer font size instead of a scale factor. Each step
 * rounds the old size times the ratio to the nearest int and applies it only if it changed and
 * lies within the page's font range. The current page is redrawn only when ZoomTouchResponser is
 * not zooming. At gesture end the size is clamped, stored as lastReflowScale in the activity's
 * history record, and pages are re-rendered.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;
import com.galvovex.apabi.reader.view.txt.TXTReadingViewHandler;
import com.galvovex.apabi.util.ReaderLog;

public class TXTPageViewZoomOperator extends PageViewZoomOperator
{

	public TXTPageViewZoomOperator()
	{
		super();
	}

	public TXTPageViewZoomOperator( TXTReadingViewHandler readingViewHandler )
	{
		super( readingViewHandler );
	}

	@Override
	void onScale(PageViewZoomOperator.MultiMotionParam param, PointF midPoint)
	{
		final float lastRatio = param.getLastRatio();

		if( !onDistanceScaled( lastRatio ) )
			return;

		if( ZoomTouchResponser.mIsZooming )
		{
			ReaderLog.t( "TXTPageView","extra","zooming" );
			return;
		}

		ReaderLog.t( "TXTPageView","extra","nozooming" );
		refreshExtraDrawings();
	}

	protected boolean onDistanceScaled( float ratio )
	{// 根据比例放大缩小获取int值，不与之前值相等就缩放
		PageView pageView = mHandler.getPageViewShowing();
		// A null page also fails the instanceof test and returns false.
		if( !(pageView instanceof TXTPageViewParent) )
			return false;

		TXTPageViewParent txtPageView = (TXTPageViewParent) pageView;

		final int oldSize = txtPageView.getFontSize();

		// Example: 20 * 1.03 + 0.5 = 21.1 gives 21, but 20 * 1.02 + 0.5 = 20.9 gives 20, equal to
		// the old size. Steps that move less than half a point are therefore skipped.
		int newSize = (int) (oldSize * ratio + 0.5);
		if( oldSize == newSize )
			return false;

		if( newSize < txtPageView.getMinFontSize() )
		{
			return false;
		}

		if( newSize > txtPageView.getMaxFontSize() )
		{
			return false;
		}

		txtPageView.setFontSize( newSize );

		if( !ZoomTouchResponser.mIsZooming )
			txtPageView.drawCurPage( true,true,false );

		((TXTPageViewParent) mHandler.getPageViewShowing()).setFontSize( newSize );

		return true;

	}

	@Override
	public String toString() {
		return "TXTPageViewZoomOperator";
	}

	@Override
	void onMultiTouchZoomingOver() {
		TXTPageViewParent pageView = (TXTPageViewParent) mHandler.getPageViewShowing();
		final int curSize = pageView.getFontSize();
		final int minSize = pageView.getMinFontSize();
		final int maxSize = pageView.getMaxFontSize();
		int newSize = curSize;
		if( curSize < minSize )
			newSize = minSize;
		else if( curSize > maxSize )
			newSize = maxSize;

		pageView.setFontSize( newSize );
		// The size is recorded even when clamping left it unchanged.
		mHandler.getReaderViewActivity().getHistoryRecord().lastReflowScale = newSize;

		mHandler.getPageDatas().refreshPagesOnZoom();

	}

	private void refreshExtraDrawings()
	{
		if( mHandler.isSearchShowing() )
		{
			mHandler.refreshView();
		}
	}
}
