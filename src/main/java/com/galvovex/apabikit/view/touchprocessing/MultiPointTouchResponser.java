/*
 * Routes touch events for pinch zoom: a second finger down records the two-finger midpoint, and a
 * multi-touch up lets the handler finish pending work. When more than one pointer is reported and
 * neither the page pager nor the volume view is being dragged, pointer moves become zoom steps for
 * the handler's operator. Each step passes the previous and current finger distance, and the
 * previous one lives in mLastDist across events. Every event also reaches the gesture detector.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

public class MultiPointTouchResponser extends TouchResponser {
    /**
     * Static flag readable elsewhere; it is reset at the start of every event and set only on the
     * multi-pointer zoom path.
     */
    public static boolean mOnZoom = false; // 如果是在缩放操作则置为true,完成操作置为false

    /**
     * Set only on pointer down, so all moves of one pinch scale about where the second finger
     * landed.
     */
    private PointF midPoint; //缩放的中点
    private PageViewZoomOperator.MultiMotionParam mZoomParam;

    private final String tag = "MultiPointTouchResponser";
    private Object          mZoomingLock = new Object();

    private static final int THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME = 200; // 连续多点操作阈值的单位是ms
    private long mLastTimeMulTouch; //最后一次多点触屏操作的时间
    /**
     * Zero means no baseline distance yet; the next move only records one.
     */
    private int  mLastDist = 0;

    public MultiPointTouchResponser(ReadingViewGestureListener gl, ReadingViewHandler readerHandler)
    {
        super(gl, readerHandler);
        mZoomParam = new PageViewZoomOperator.MultiMotionParam();
        midPoint = new PointF();
        mLastTimeMulTouch = 0;
    }

    /**
     * An operator is requested on every zoom event, so the distance baseline is kept in this
     * class.
     */
    protected PageViewZoomOperator getZoomOperator()
    {
        if(mReaderHandler == null)
            return null;
        return mReaderHandler.createZoomOperator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        mOnZoom = false;
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
            midPoint = getMidPoint(e);
        }
        // Runs before processActionUp so the listener's operation state is restored even when the
        // handler consumes the up.
        clearMultiTouchStateIfUp(e);    //如果有一个手指抬起则开始处理滑动
        if (processActionUp(e)){    //处理抬起的操作
            mGestureDetector.onTouchEvent(e);
            return true;
        }
        int pointCount = MultiTouchApiInvoker.getInstance().getPointerCount(e);
        if (pointCount == 1) { //一指
            long currentTimeSingleTouch = Calendar.getInstance().getTimeInMillis();
            long delta = currentTimeSingleTouch - mLastTimeMulTouch;
            // E.g. one finger 150 ms after the last pinch keeps mLastDist, so putting the second
            // finger back continues from that distance; at 200 ms or more the baseline is dropped.
            if (delta >= THRESHOLD_MULTI_TO_SINGLE_SWITCH_TIME) {
                mLastDist = 0;
            }
            if (!ViewPagerScroll.mIsBeingDragged && !VolumeView.mIsBeingDragged) { // 没有多指操作，啥都不做
            }
        } else if(!ViewPagerScroll.mIsBeingDragged && !VolumeView.mIsBeingDragged) { //多指操作时进行缩放
            mOnZoom = true;
            // Marks the listener busy when a multi-touch down arrives; clearMultiTouchStateIfUp
            // resets it.
            setMultiTouchStateIfDown(e);
            zoomByMultiTouch(e, midPoint);
        }
        mGestureDetector.onTouchEvent(e);

        return true;
    }

    private void zoomByMultiTouch(MotionEvent e, PointF fMiddlePoint)
    {
        PageViewZoomOperator zoomOperator = getZoomOperator();
        if(zoomOperator == null)
            return;
        if(ReadingViewGestureListener.mSelectContent)  // 正在标注，不要多点
            return;
        // Stamped before the up check, so the 200 ms window also counts from the finger lift.
        mLastTimeMulTouch = Calendar.getInstance().getTimeInMillis();
        final MultiTouchApiInvoker mtai = MultiTouchApiInvoker.getInstance();
        int action = mtai.getAction(e);
        if (mtai.isMultiTouchUp(action)) { //由两手到一手
            onMultiTouchZoomingOver(zoomOperator);
            return;
        }

        if(!mtai.isActionMove(action))
            return;
        synchronized (mZoomingLock) {
            zoomOnPointsMoving(e, mtai, zoomOperator, fMiddlePoint);
        }
    }

    //针对正在缩放的情况
    private void zoomOnPointsMoving(MotionEvent e, MultiTouchApiInvoker mtai, PageViewZoomOperator zoomOperator, PointF fMiddlePoint)
    {
        Point[] pointers = {null, null};

        for (int idx=0; idx<2; idx++) {
            int id = mtai.getPointerId(e, idx);
            // Index and id differ when pointers lifted out of order; this is only logged, and
            // positions are still read by index.
            if (idx != id) {
                ReaderLog.t(tag, "proved", "ptrIdx != ptrID");
            }

            pointers[idx] = new Point(mtai.getX(e, idx), mtai.getY(e, idx));
        }

        final int dist = getDistance(pointers[0], pointers[1]);
        if(dist == 0)
            return;
        if(mLastDist == 0){
            mLastDist = dist;
            return;
        }

        // With baseline 100 and a new distance 110 the operator gets ratio 1.1, and the baseline
        // then becomes 110.
        mZoomParam.currentLen = dist;
        mZoomParam.lastLen = mLastDist;
        mLastDist = dist;
        zoomOperator.onScale(mZoomParam, fMiddlePoint);
    }

    private PointF getMidPoint(MotionEvent event ) { //获取两指的中点坐标
        float x = this.getX(event, 1) + this.getX(event, 0);
        float y = this.getY(event, 1) + this.getY(event, 0);
        return new PointF(x/2, y/2);
    }
    private float getX(MotionEvent event, int index){
        return MultiTouchApiInvoker.getInstance().getX(event, index);
    }
    private float getY(MotionEvent event, int index){
        return MultiTouchApiInvoker.getInstance().getY(event, index);
    }

    protected void onMultiTouchZoomingOver(PageViewZoomOperator zoomOperator)
    {
        if(zoomOperator == null)
            return;
        zoomOperator.onMultiTouchZoomingOver();
    }

    static int getDistance(Point point1, Point point2)
    { // 求两点之间的距离
        final int dx = point1.x - point2.x;
        final int dy = point1.y - point2.y;

        // Truncated to int: points (0,0) and (30,40) give 50.
        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    protected boolean setMultiTouchStateIfDown(MotionEvent e)
    {
        if(!isActionDown(e))
            return false;
        mGestureListener.setOperationState(false);
        return true;
    }

    private void clearMultiTouchStateIfUp(MotionEvent e)
    {
        if(!isStrictMultiTouchUp(e))
            return;
        mGestureListener.setOperationState(true);
    }

    @Override
    protected boolean isActionUp(MotionEvent e)
    {
        // Overrides the base so a multi-touch up also counts, letting processActionUp reach the
        // handler when a finger lifts.
        return e != null && MultiTouchApiInvoker.getInstance().isMultiTouchUp(e.getAction());
    }

    private boolean isStrictMultiTouchUp(MotionEvent e)
    {
        return e != null && MultiTouchApiInvoker.getInstance().isStrictMultiTouchUp(e.getAction());
    }

    @Override
    protected boolean isActionDown(MotionEvent e)
    {
        return e != null && MultiTouchApiInvoker.getInstance().isMultiTouchDown(e.getAction());
    }
}
