/*
 * Applies pinch zoom to a fixed-layout page by multiplying the shown page's scale by the ratio
 * between successive finger distances. Each step checks the scale bounds and sets the new scale.
 * It then post-scales the page data's clear and fuzzy matrices around a pivot, shifts the page
 * offsets and resizes the page view by the same ratio, and invalidates the animation view. When
 * the gesture ends, onMultiTouchZoomingOver clears the pending state without a redraw and raises a
 * scale below the minimum back up to it. It then refreshes pages and, if search results are shown,
 * refreshes the view.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.util.ReaderLog;

public class FixedPageZoomOperator extends PageViewZoomOperator
{
	public FixedPageZoomOperator(ReadingViewHandler readingViewHandler) {
		super(readingViewHandler);
	}

	@Override
	void onScale(PageViewZoomOperator.MultiMotionParam param, PointF midPoint) {
		final float lastRatio = param.getLastRatio();
		if( !onDistanceScaled(lastRatio,midPoint) )
			return;
	}

	/**
	 * Returns false only when there is no shown page, or when the page sits at its minimum and the
	 * fingers keep closing. A step rejected by canScale or setScale still returns true. Example:
	 * old scale 1.0 and ratio 1.1 give 1.1, which is applied if it lies strictly between the
	 * minimum and maximum.
	 */
	protected boolean onDistanceScaled( float lastRatio,PointF midPoint )
	{
		ReaderLog.e( "CEBXFixedPageZoomOperator", " onDistanceScaled zoom drawing" );

		PageView pageView = mHandler.getPageViewShowing();
		if( pageView == null )
		{
			ReaderLog.e( "CEBXFixedPageZoomOperator", "pageView == null" );
			return false;
		}

		final float oldScale = pageView.getScale();
		// The exact float comparison can match because canScale stores the minimum scale itself
		// when a step falls to or below it.
		if( oldScale == mHandler.getPageDatas().mCurPage.getMinScale()&&lastRatio<1 ) // 已经缩小到最小，还继续缩小
		{
			return false;
		}

		float newScale = lastRatio * oldScale;
		if( !canScale(newScale) )//  缩放比例超出范围
		{
			return true;
		}

		if( !pageView.setScale( newScale) )
		{
			return true;
		}

		// On an axis the page does not fill, the pivot stays 0, so the zoom anchors at that edge;
		// only a filled axis pivots on the pinch midpoint.
		float scalePointX = 0,scalePointY = 0;

		if( mHandler.getPageDatas().isFillWidth() )
			scalePointX = midPoint.x;

		if( mHandler.getPageDatas().isFillHeight() )
			scalePointY = midPoint.y;

		// Both matrices get the same post-scale so the sharp and blurred drawings stay aligned.
		mHandler.getPageDatas().mClearMatrix.postScale( lastRatio,lastRatio,scalePointX,scalePointY);

		mHandler.getPageDatas().mFuzzyMatrix.postScale( lastRatio,lastRatio,scalePointX,scalePointY );



		pageView.setZoomType( ViewDefinitions.PAGEZOOM_CUSTOM );
		pageView.setPendingState();// 跳转或更新视图后不保留原来的缩放比例参数


		refreshOffset(lastRatio,scalePointX,scalePointY );

		refreshPageViewWH( lastRatio );

		mHandler.getPageDatas().getAnimationView().postInvalidate();
		return true;
	}


	/**
	 * @param lastRatio 后比前
	 * @param scalePointX 缩放中心x，视图坐标系内
	 * @param scalePointY 缩放中心y，视图坐标系内
	 *
	 * 要保证等比例缩放始终正确，只要保证屏幕上某渲染点在缩放前后始终满足offset关系：
	 * "u2=u1*lastRatio，两个点到缩放点距离的比值就是该比例值"
	 * 根据此式子，已知 u2=a+u1,u1=offset+s 就可以求出a,也就是mOffsetX ,
	 * 其中 s为相应缩放点的坐标(相对于pageWidth的坐标位置);
	 */
	private void refreshOffset( float lastRatio,float scalePointX,float scalePointY )
	{
		PageView pageView = mHandler.getPageDatas().mCurPage;

		// Example: offset 100, pivot 50 and ratio 2 give (100 + 50) * 2 - 50 = 250.
		float left = (pageView.getOffsetX() + scalePointX) * lastRatio - scalePointX;
		float top  = (pageView.getOffsetY() + scalePointY) * lastRatio - scalePointY;
		// Both reads return the offset from before this call, so with pivot 0, offset 100 and
		// ratio 2 the result is 200 - 100 = 100.
		if(!mHandler.getPageDatas().isFillWidth())// 非填满宽度，保持pageView左边x值不变
			left -= mHandler.getPageDatas().mCurPage.getOffsetX();
		if(!mHandler.getPageDatas().isFillHeight()) // 非填满高度，保持pageView上边y值不变
			top -= mHandler.getPageDatas().mCurPage.getOffsetY();
		pageView.setOffsetX( left );
		pageView.setOffsetY( top );
	}


	private void refreshPageViewWH( float lastRatio )
	{
		PageView view = mHandler.getPageDatas().mCurPage;
		// The int cast truncates: height 999 at ratio 1.1 becomes 1098, not 1099.
		view.setPageViewHeight( (int) (view.getPageViewHeight() * lastRatio) ); // 更新pageView的宽高
		view.setPageViewWidth( (int) (view.getPageViewWidth()* lastRatio) );
	}


	/**
	 * True only for a scale strictly between the minimum and the maximum. At or below the minimum
	 * it also pins the shown page to exactly the minimum; at or above the maximum nothing changes.
	 */
	private boolean canScale( float newScale )
	{
		final float mixScale = mHandler.getPageDatas().mCurPage.getMinScale();

		if( newScale <= mixScale )
		{
			mHandler.getPageViewShowing().setScale( mixScale ); // 缩放比例不能小于最小比例
			return false;
		}
		if( !(newScale < mHandler.getPageDatas().mCurPage.getMaxScale()) )
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "CEBXFixedPageZoomOperator";
	}

	@Override
	void onMultiTouchZoomingOver() {
		restoreRenderParams(false);// 不进行页面重新渲染
		restoreBoundScale();
		refreshExtraDrawings();
	}

	private void refreshExtraDrawings()
	{
		if( mHandler.isSearchShowing() )
		{
			mHandler.refreshView();
		}
	}


	/**
	 * Both branches refresh pages; only a scale below the minimum is raised to it, and
	 * correctZoomType then picks a new zoom type.
	 */
	protected void restoreBoundScale()
	{
		PageView pageView = mHandler.getPageViewShowing();
		if( pageView == null )
			return;

		float minScale = pageView.getMinScale();
		float curScale = pageView.getScale();
		if( curScale < minScale )
		{// 小于缩放边界值类型变化一下
			pageView.setScale( minScale );
			pageView.correctZoomType( null );
			int type = pageView.getZoomType();
			if( type != 2 && type != 1 )
			{// 此时只多允许宽度或者高度占满
				ReaderLog.e( "CEBXFixedPageZoomOperator", "program error." );
			}

			mHandler.getPageDatas().refreshPages();
		}
		else
		{// 仅仅需要重新渲染
			mHandler.getPageDatas().refreshPages();
		}
	}

	/**
	 * Does nothing unless the shown page is pending; with reDraw false it only clears that state.
	 */
	private void restoreRenderParams( boolean reDraw )
	{
		PageView pageView = mHandler.getPageViewShowing();
		if( pageView == null || !pageView.isPendingState() )
			return;

		pageView.clearPendingState();

		if( !reDraw )
			return;

		mHandler.getPageDatas().refreshPages();
	}
}
