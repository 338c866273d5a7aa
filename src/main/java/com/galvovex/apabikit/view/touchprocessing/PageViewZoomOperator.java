/*
 * Base for zoom operators: onScale receives previous and current finger distances with the pinch
 * midpoint, and onMultiTouchZoomingOver runs when a finger lifts; the handler comes from the
 * constructor or setPageViews.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.view.ReadingViewHandler;

public abstract class PageViewZoomOperator
{
    public PageViewZoomOperator(){}

    public PageViewZoomOperator(ReadingViewHandler readerHandler)
    {
        mHandler = readerHandler;
    }

    abstract void onMultiTouchZoomingOver();
    abstract void onScale(MultiMotionParam zoomParam, PointF fPointF);

    static class MultiMotionParam// 多点触控参数
    {
        public int downLen = -1;
        public int lastLen = -1; // 上次执行时的两点距离
        public int currentLen = -1; //当前的两点距离

        public float getLastRatio() { //距离上次的缩放大小
            // Cast first, so 110 / 100 gives 1.1, not 1.
            return (float)currentLen / lastLen;
        }
    }

    public void setPageViews(ReadingViewHandler readerHandler)
    {
        mHandler = readerHandler;
    }

    protected ReadingViewHandler mHandler = null;
}
