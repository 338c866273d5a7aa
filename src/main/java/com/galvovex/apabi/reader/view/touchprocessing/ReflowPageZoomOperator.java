/*
 * Zooms reflowable pages by multiplying the page scale by the pinch ratio and marking the page
 * pending. While ZoomTouchResponser reports an active zoom, it skips the page refresh and search
 * redraw, leaving the visible zoom to that class's matrix. At gesture end it clears the pending
 * state and re-renders through refreshPagesOnZoom.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewHandler;

public class ReflowPageZoomOperator extends PageViewZoomOperator
{
	private static final float THRESHOLD_FOR_ZOOM = 0.01f;

	public ReflowPageZoomOperator( ReadingViewHandler reflowReaderViewHandler )
	{
		super( reflowReaderViewHandler );
	}

	@Override
	void onScale( PageViewZoomOperator.MultiMotionParam param,PointF midPoint )
	{
		final float lastRatio = param.getLastRatio();

		if( !onDistanceScaled( lastRatio ) )
			return;

		if( ZoomTouchResponser.mIsZooming )
			return;

		refreshExtraDrawings();
	}

	protected boolean onDistanceScaled( float lastRatio )
	{
		PageView pageView = mHandler.getPageViewShowing();
		if( pageView == null )
		{
			return false;
		}

		final float oldScale = pageView.getScale();


		float newScale = lastRatio * oldScale;

		// Example: scale 1.0 and ratio 1.005 differ by 0.005, so the step is dropped. The
		// responder still moves its baseline, so tiny steps are discarded rather than accumulated.
		if( Math.abs( oldScale - newScale ) < THRESHOLD_FOR_ZOOM )
		{
			return false;
		}

		if( !pageView.setScale( newScale) )
		{
			return false;
		}

		pageView.setPendingState();// 跳转或更新视图后不保留原来的缩放比例参数

		// Re-renders only outside a live matrix zoom, when the change can be shown directly.
		if( !ZoomTouchResponser.mIsZooming )
			mHandler.getPageDatas().refreshPages();

		return true;
	}


	@Override
	public String toString() {
		return "CEBXReflowPageZoomOperator";
	}

	@Override
	void onMultiTouchZoomingOver() {
		restoreRenderParams( true );// 进行页面重新渲染
		refreshExtraDrawings();
	}

	private void refreshExtraDrawings()
	{
		if( mHandler.isSearchShowing() )
		{
			mHandler.refreshView();
		}
	}

	private void restoreRenderParams( boolean reDraw )
	{
		PageView pageView = mHandler.getPageViewShowing();

		pageView.clearPendingState();

		if( !reDraw )
			return;

		mHandler.getPageDatas().refreshPagesOnZoom();
	}
}
