/*
 * Handles single-pointer input. An up or cancel that finishes a pending operation is consumed by
 * processActionUp, and every other event goes to the gesture detector, which is rebuilt from the
 * listener if absent.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabi.reader.view.ReaderViewGestureDetector;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.util.ReaderLog;

public class SinglePointTouchResponser extends TouchResponser
{
	public SinglePointTouchResponser( ReadingViewGestureListener gestureListener, ReadingViewHandler handler )
	{
		super( gestureListener, handler );
	}

	@Override
	public boolean onTouchEvent( MotionEvent e )
	{
		if( processActionUp( e ) )
		{
			return true;// 抬起
		}

		if( mGestureDetector == null )
		{
			if( mGestureListener == null )
			{
				ReaderLog.e( "SinglePointTouchResponser","not ready" );
				// Returns true so the event counts as consumed even though nothing can handle it.
				return true;
			}
			mGestureDetector = new ReaderViewGestureDetector( null,mGestureListener, null );
		}
		return mGestureDetector.onTouchEvent( e );// 其它情况
	}
}
