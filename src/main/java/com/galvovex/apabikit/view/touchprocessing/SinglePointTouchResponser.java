/*
 * Sends each event to processActionUp first and stops if the handler consumed an up. Otherwise the
 * gesture detector handles it, rebuilt from the listener if missing; with neither present, the
 * event is logged and consumed.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.view.MotionEvent;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabi.reader.view.ReaderViewGestureDetector;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;

public class SinglePointTouchResponser extends TouchResponser {
    public SinglePointTouchResponser(ReadingViewGestureListener gl, ReadingViewHandler readerHandler)
    {
        super(gl, readerHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if(processActionUp(e))
            return true;
        if (mGestureDetector == null) {
            if (mGestureListener == null) {
                ReaderLog.e("SinglePointTouchResponser", "not ready");
                return true;
            }
            // Rebuilt with the same listener and null other arguments as the base constructor
            // uses.
            mGestureDetector = new ReaderViewGestureDetector(null, mGestureListener, null);
        }
        return mGestureDetector.onTouchEvent(e);
    }
}
