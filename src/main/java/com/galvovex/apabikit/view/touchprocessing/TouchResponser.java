/*
 * Base for touch responders: keeps the handler and gesture listener and builds a gesture detector
 * from the listener on construction. Subclasses define what counts as up or down, and
 * processActionUp sends an up to the handler only when it reports unfinished work.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabi.reader.view.ReaderViewGestureDetector;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;

public abstract class TouchResponser
{
    public TouchResponser(ReadingViewGestureListener gl, ReadingViewHandler readerHandler)
    {
        mReaderHandler = null;
        mGestureListener = null;
        mGestureDetector = null;

        setGestureListener(gl);
        setReaderViewHandler(readerHandler);
    }

    public boolean isReady()
    {
        // Only the detector is checked, not the listener or handler.
        return mGestureDetector != null;
    }

    public abstract boolean onTouchEvent(MotionEvent e);

    private void setReaderViewHandler(ReadingViewHandler readerHandler)
    {
        mReaderHandler = readerHandler;
    }

    private void setGestureListener(ReadingViewGestureListener mGestureListener)
    {
        this.mGestureListener = mGestureListener;
        mGestureDetector = new ReaderViewGestureDetector(null, this.mGestureListener, null);
    }



    protected boolean processActionUp(MotionEvent e)
    {
        if (!isActionUp(e))
            return false;
        // Returns false for non-up events or when nothing is unfinished, otherwise whatever
        // onMotionUp returns; the handler must be set for up events.
        if (!mReaderHandler.haveUnfinishedOperation()) {
            return false;
        }
        return mReaderHandler.onMotionUp(e);    //抬起操作
    }

    protected ReaderViewGestureDetector mGestureDetector = null; // 手势监听及分发器
    protected ReadingViewHandler mReaderHandler = null;    //统一处理操作的句柄
    protected ReadingViewGestureListener mGestureListener = null; // 手势监听器

    protected boolean isActionUp(MotionEvent e)
    {
        // Exact match on the whole action, so only single-pointer up and cancel count.
        return e != null && (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP);
    }

    protected boolean isActionDown(MotionEvent e)
    {
        return e != null && e.getAction() == MotionEvent.ACTION_DOWN;
    }
}
