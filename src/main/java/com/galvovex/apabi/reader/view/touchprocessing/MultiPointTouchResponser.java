/*
 * Turns raw touch events into two-finger zoom steps for a zoom operator supplied by the reading
 * view handler, and forwards events to the gesture detector. A strict multi-touch up re-enables
 * the listener's operation state, and processActionUp may consume an up event outright. With more
 * than one pointer and no page or volume drag in progress, the event goes to zoomByMultiTouch.
 * There the distance between the first two pointers is compared move by move, and the ratio
 * reaches the operator's onScale; mLastDist carries the previous distance between events.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator.MultiMotionParam;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;

import java.util.Calendar;

public class MultiPointTouchResponser extends TouchResponser
{
	private final String tag = "MultiPointTouchResponser";
	/**
	 * A single-pointer event within 200 ms of the last multi-touch event keeps mLastDist, so a
	 * finger lifting briefly does not restart the baseline; after that the baseline resets.
	 */
	private static final int THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME = 200;// 200ms is 1/5s
	public static boolean mOnZoom = false;

	private PointF midPoint = new PointF();
	private Object mZoomingLock = new Object();// 防止第二次之后的重复缩放,是否第一个绘制没结束点就被抬起?
	/**
	 * 0 means there is no baseline yet, so the next move only records its distance.
	 */
	private int mLastDist = 0;// mark last distance between touch points.
	private MultiMotionParam mZoomParam = new MultiMotionParam();

	private long mLastTimeMulTouch = 0;

	public MultiPointTouchResponser( ReadingViewGestureListener gestureListener, ReadingViewHandler handler ) {
		super( gestureListener, handler );
	}

	/**
	 * Asks the handler for an operator on each zoom event; returns null when there is no handler.
	 */
	protected PageViewZoomOperator getZoomOperator()
	{
		if( mReaderHandler == null )
			return null;

		return mReaderHandler.createZoomOperator();
	}

	@Override
	public boolean onTouchEvent( final MotionEvent e )
	{
		// Reset on every event; set true only while a multi-pointer event is being handled as
		// zoom.
		mOnZoom = false;


		if( (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN )
		{
			// Captured once when the second finger lands and reused for every move, so the pivot
			// stays where the two fingers were at that moment.
			midPoint = getMidPoint( e );
		}

		// Runs before processActionUp so probing is re-enabled even when the up is consumed below.
		clearMultiTouchStateIfUp( e );

		// A consumed up still reaches the detector, but it skips all zoom handling.
		if( processActionUp( e ) )
		{
			mGestureDetector.onTouchEvent( e );// 单点抬起
			return true;
		}

		int pointerCount = MultiTouchApiInvoker.getInstance().getPointerCount( e );
		if( pointerCount == 1 )
		{


			long now = Calendar.getInstance().getTimeInMillis();
			if( (now - mLastTimeMulTouch) >= THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME )
			{
				mLastDist = 0;
			}

			if( ViewPagerScroll.mIsBeingDragged || VolumeView.mIsBeingDragged )
			{

			}
			else
			{

			}
		}
		else
		{
			if( ViewPagerScroll.mIsBeingDragged || VolumeView.mIsBeingDragged ) // 防止缩放后滑动页面
			{

			}
			else
			{
				// Set even if zoomByMultiTouch later returns early, for example while content is
				// selected.
				mOnZoom = true;
				setMultiTouchStateIfDown( e );
				zoomByMultiTouch( e,midPoint );
			}
		}

		mGestureDetector.onTouchEvent( e );

		return true;
	}

	/**
	 * The timestamp is taken before the action checks, so up and other non-move events also count
	 * toward the 200 ms window. A multi-touch up ends the zoom through the operator; only move
	 * events scale.
	 */
	private void zoomByMultiTouch( MotionEvent e,PointF midPoint )
	{

		PageViewZoomOperator widener = getZoomOperator();
		if( widener == null || ReadingViewGestureListener.mSelectContent )
			return;

		mLastTimeMulTouch = Calendar.getInstance().getTimeInMillis();

		final MultiTouchApiInvoker apiInvoker = MultiTouchApiInvoker.getInstance();
		final int action = apiInvoker.getAction( e );
		final boolean mtUp = apiInvoker.isMultiTouchUp( action );
		if( mtUp )
		{
			onMultiTouchZoomingOver( widener );
			return;
		}

		if( !apiInvoker.isActionMove( action ) )
		{
			return;// 下面的点移动的情况
		}

		synchronized( mZoomingLock )
		{// 拖动情况
			zoomOnPointsMoving( e,apiInvoker,widener,midPoint );
		}
	}


	/**
	 * Reads pointer indexes 0 and 1 only. Example: last distance 100 and current 120 store lastLen
	 * 100 and currentLen 120, so onScale sees a ratio of 1.2.
	 */
	private void zoomOnPointsMoving( MotionEvent e,MultiTouchApiInvoker apiInvoker,
			PageViewZoomOperator widener,PointF midPoint )
	{
		final int pointCoun = 2;
		final Point[] pt = new Point[ pointCoun ];
		for( int i = 0; i < pt.length; ++i )
		{
			pt[ i ] = null;
		}

		// 更新两指触摸
		for( int i = 0; i < pointCoun; ++i )
		{
			int ptrIdx = i;
			final int ptrID = apiInvoker.getPointerId( e,ptrIdx );
			// Only logs the mismatch; coordinates are still read by index.
			if( ptrIdx != ptrID )
			{
				ReaderLog.t( "MultiPointTouchResponser","proved","ptrIdx != ptrID" );
			}
			pt[ ptrIdx ] = new Point( apiInvoker.getX( e,ptrIdx ),apiInvoker.getY( e,ptrIdx ) );
		}

		final int curDist = getDistance( pt[ 0 ],pt[ 1 ] );
		// Because mLastDist is only ever given a nonzero distance, lastLen is never 0 and
		// getLastRatio cannot divide by zero.
		if( curDist == 0 )
		{
			return;
		}

		if( mLastDist == 0 )
		{
			mLastDist = curDist;
			return;
		}

		mZoomParam.currentLen = curDist;
		mZoomParam.lastLen = mLastDist;
		mLastDist = curDist;
		widener.onScale( mZoomParam,midPoint );
	}

	private PointF getMidPoint( MotionEvent event )
	{
		// Averages pointers 0 and 1; the event must carry at least two pointers.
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

	protected void onMultiTouchZoomingOver( PageViewZoomOperator widener )
	{
		if( widener == null )
			return;

		widener.onMultiTouchZoomingOver();
	}

	/**
	 * 计算两点间距离
	 */
	static int getDistance( Point pt1,Point pt2 )
	{
		int dX = pt1.x - pt2.x;
		int dY = pt1.y - pt2.y;
		// The result is truncated: (3, 4) gives 5, and (1, 1) gives 1.
		return (int) Math.sqrt( dX * dX + dY * dY );
	}

	/**
	 * On a multi-touch down, probing is turned off for the rest of the gesture.
	 */
	protected boolean setMultiTouchStateIfDown( MotionEvent e )
	{
		if( !isActionDown( e ) )
			return false;

		mGestureListener.setOperationState( false );// Unable to probe.
		return true;
	}

	private void clearMultiTouchStateIfUp( MotionEvent e )
	{
		if( !isStrictMultiTouchUp( e ) )
			return;

		mGestureListener.setOperationState( true );// Able to probe.
	}

	@Override
	protected boolean isActionUp( MotionEvent e )
	{
		// Replaces the base up/cancel test with the invoker's multi-touch up test, which
		// processActionUp then uses.
		return (e != null)&&MultiTouchApiInvoker.getInstance().isMultiTouchUp( e.getAction() );
	}

	private boolean isStrictMultiTouchUp( MotionEvent e )
	{
		return (e != null)&&MultiTouchApiInvoker.getInstance().isStrictMultiTouchUp( e.getAction() );
	}

	@Override
	protected boolean isActionDown( MotionEvent e )
	{
		return (e != null)&&MultiTouchApiInvoker.getInstance().isMultiTouchDown( e.getAction() );
	}
}
