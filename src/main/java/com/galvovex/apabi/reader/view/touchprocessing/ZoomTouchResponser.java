/*
 * Drives a live matrix zoom of the current page image while two fingers pinch. A second finger
 * landing more than 5 units away starts ZOOM, records the start distance and midpoint, and sets
 * the static mIsZooming and mZoomDealing flags, which the zoom operators read to defer
 * re-rendering. Each move rebuilds the matrix from the saved one, scaled by current over start
 * distance around the midpoint. On pointer-up, or on up while zooming, the matrix goes to the page
 * data as mMatrix and a fresh matrix replaces it. Events are ignored while content is selected or
 * a page or volume view is dragged.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;

public class ZoomTouchResponser
{

	private PointF midPoint;

	private float startDist;
	private PointF startPoint ;
	private Matrix matrix ;
	private Matrix currentMatrix;

	private static final int NONE = 0; // 无操作
	private static final int DRAG = 1; // 拖动
	private static final int ZOOM = 2; // 缩放

	/**
	 * Finger spacing at or below this does not start a zoom or apply a move, which keeps the start
	 * distance away from zero before dividing by it.
	 */
	private final float MIN_DISTANCE = 5;
	private int type = NONE;

	private ReadingViewActivity mContext = null;

	/**
	 * Static, so every instance and the zoom operators share one zoom state.
	 */
	public static boolean mIsZooming = false;
	public static boolean mZoomDealing = false;

	public ZoomTouchResponser( ReadingViewActivity context )
	{
		mContext = context;
		startPoint = new PointF();
		matrix = new Matrix();
		currentMatrix = new Matrix();


		// 3 为卷轴翻页方式
		if( SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME )
		{
			ImageView image = mContext.getVolumeView();
		}
		else
		{
			ImageView image = mContext.getContentViewPager().getCurObject();
		}

	}


	public boolean onTouchEvent( MotionEvent event )
	{

		if( ReadingViewGestureListener.mSelectContent || ViewPagerScroll.mIsBeingDragged || VolumeView.mIsBeingDragged )
			return true;

		ImageView image = null;
		// In volume page-animation mode the volume view is the target. For reflow pages it also
		// gets the current page bitmap on every event, and the event is dropped if the view or
		// bitmap is missing.
		if( SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME )
		{
			image = mContext.getVolumeView();
			if( mContext.getPageDatas().isReflow() )// 设置new获取到的bitmap
			{
				if( image == null || mContext.getPageDatas().mCurPageData == null )
					return true;
				image.setImageBitmap( mContext.getPageDatas().mCurPageData );
			}
		}
		else
		{
			image = mContext.getContentViewPager().getCurObject();
		}

		switch( event.getAction() & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_DOWN:
				// matrix is replaced with a new Matrix at every pointer-up and up, so this copy is
				// normally the identity.
				currentMatrix.set( matrix );
				startPoint.set( event.getX(),event.getY() );
				type = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				startDist = distance( event );
				if( startDist > MIN_DISTANCE )
				{
					currentMatrix.set( matrix );
					type = ZOOM;
					mIsZooming = true;
					mZoomDealing = true;
					midPoint = midPoint( event );
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:

				type = NONE;
				// The page data keeps this matrix object; assigning a fresh one instead of
				// resetting keeps the handed-over matrix unchanged.
				mContext.getPageDatas().mMatrix = matrix;
				mContext.getPageDatas().mDisplay_OriginalDrawing = true;
				matrix = new Matrix();
				if( mIsZooming )
					mIsZooming = false;

				break;

			case MotionEvent.ACTION_UP:

				// Only a zoom still active at the final up hands its matrix over; after a
				// pointer-up has already done so, mZoomDealing alone is cleared here.
				if( mIsZooming )
					mContext.getPageDatas().mMatrix = matrix;
				mContext.getPageDatas().mDisplay_OriginalDrawing = true;
				matrix = new Matrix();
				if( mIsZooming )
					mIsZooming = false;
				if( mZoomDealing )
					mZoomDealing = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				type = NONE;
				mIsZooming = false;
				mZoomDealing = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if( type == DRAG )
				{
				}
				else if( type == ZOOM )
				{
					float curDist = distance( event );
					if( curDist > MIN_DISTANCE )
					{
						matrix.set( currentMatrix );
						// Example: start 200 and current 300 give 1.5. The scale is measured from
						// gesture start, so the matrix is rebuilt from currentMatrix each move
						// instead of compounding.
						float scale = (curDist / startDist);// 缩放比例
						matrix.postScale( scale,scale,midPoint.x,midPoint.y );
					}
				}
				break;
		}
		if( type == DRAG ) {}
		else
		{
			// The matrix reaches the view only for reflow pages while a zoom is active.
			if( mContext.getPageDatas().isReflow() && mIsZooming )
				image.setImageMatrix( matrix );
		}
		return true;
	}


	private float distance( MotionEvent event )
	{
		// Measures between pointers 0 and 1, so the event must carry at least two pointers.
		float dx = getX( event,1 ) - getX( event,0 );
		float dy = getY( event,1 ) - getY( event,0 );
		return (float) Math.sqrt( dx * dx + dy * dy );
	}

	private PointF midPoint( MotionEvent event )
	{
		float x = getX( event,1 ) + getX( event,0 );
		x /= 2;

		float y = getY( event,1 ) + getY( event,0 );
		y /= 2;

		return new PointF( x,y );
	}

	private float getX( MotionEvent event,int i )
	{
		return MultiTouchApiInvoker.getInstance().getX( event,i );
	}

	private float getY( MotionEvent event,int i )
	{
		return MultiTouchApiInvoker.getInstance().getY( event,i );
	}

}
