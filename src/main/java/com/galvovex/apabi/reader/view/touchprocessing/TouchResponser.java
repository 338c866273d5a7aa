/*
 * Base for touch responders. It holds the reading view handler and gesture listener and builds a
 * ReaderViewGestureDetector from the listener at construction. It shares one up handling:
 * processActionUp passes an up to the handler's onMotionUp only when the handler reports an
 * unfinished operation. Subclasses implement onTouchEvent and may override isActionUp and
 * isActionDown.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabi.reader.view.ReaderViewGestureDetector;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ReadingViewHandler;

public abstract class TouchResponser
{

	public TouchResponser( ReadingViewGestureListener gestureListener,ReadingViewHandler readingViewHandler )
	{
		setGestureListener( gestureListener );
		setReaderViewHandler( readingViewHandler );
	}


	/**
	 * 输入事件源
	 */
	protected ReadingViewHandler mReaderHandler = null;

	/**
	 * 处理手势的模块
	 */
	protected ReadingViewGestureListener mGestureListener = null;

	/**
	 * 内部手势检测
	 */
	protected ReaderViewGestureDetector mGestureDetector = null;



	private void setReaderViewHandler( ReadingViewHandler readingViewHandler )
	{
		mReaderHandler = readingViewHandler;
	}

	/**
	 * 设置手势监听
	 */
	private void setGestureListener( ReadingViewGestureListener gestureListener )
	{
		mGestureListener = gestureListener;
		// The detector is built even for a null listener, so isReady is true right after
		// construction.
		mGestureDetector = new ReaderViewGestureDetector( null,mGestureListener, null );
	}


	/**
	 * 检测是否已经就绪可以进行手势输入
	 */
	public boolean isReady()
	{
		return mGestureDetector != null;
	}


	/**
	 * 所有手势的响应
	 */
	public abstract boolean onTouchEvent( MotionEvent e );


	/**
	 * 对Up手势的特殊处理，全局
	 */
	protected boolean processActionUp( MotionEvent e )
	{
		if( !isActionUp( e ) )// 没抬起 就不做
			return false;

		// mReaderHandler is dereferenced here, so it must be non-null whenever an up arrives.
		if( !mReaderHandler.haveUnfinishedOperation() )// 不需要处理的抬起事件就不做
			return false;

		return mReaderHandler.onMotionUp( e,mReaderHandler.getReaderViewActivity() );// true 为抬起
	}



	protected boolean isActionUp( MotionEvent e )
	{
		// Compares the whole action without masking, so only a plain ACTION_UP or ACTION_CANCEL
		// counts, never a pointer-up.
		return (e != null)&&(e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP);
	}

	protected boolean isActionDown( MotionEvent e )
	{
		return (e != null)&&(e.getAction() == MotionEvent.ACTION_DOWN);
	}

}
