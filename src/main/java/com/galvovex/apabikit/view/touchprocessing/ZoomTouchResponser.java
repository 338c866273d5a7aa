/*
 * Pinch-zooms an ImageView with a Matrix, and does nothing while content is selected or the pager
 * or volume view is being dragged. The target is the volume view under volume page animation,
 * given the current page bitmap in reflow mode, or else the pager's current object. A second
 * finger more than 5 px away saves the start distance and midpoint. Moves scale a copy of the
 * saved matrix by current over start distance about that midpoint, and a lift hands the matrix to
 * page data and starts a new one. The matrix is put on the view only in reflow mode while zooming.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

public class ZoomTouchResponser {
    private static final int NONE = 0; // 初始状态
    private static final int DRAG = 1; // 拖动
    private static final int ZOOM = 2; // 缩放
    /**
     * Zoom is entered only when startDist exceeds this, so the division on move never sees zero.
     */
    private static final float MIN_DISTANCE = 5f;

    // 拖动变量
    private PointF startPoint = new PointF();
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken at each down; moves rebuild matrix from it, so scaling is not compounded per
     * event.
     */
    private Matrix currentMatrix = new Matrix();
    private int type = 0;

    // 缩放变量
    private float startDist;
    private PointF midPoint;

    /**
     * Shared flags: mIsZooming lasts from a pinch start until a finger lifts, and mZoomDealing
     * until the last finger lifts or a cancel.
     */
    public static boolean mIsZooming = false;
    public static boolean mZoomDealing = false;

    public boolean onTouchEvent(MotionEvent event) {
        if (ReadingViewGestureListener.mSelectContent || ViewPagerScroll.mIsBeingDragged
                || VolumeView.mIsBeingDragged) { // 如果选中标注、或正在横向滑动、拖动卷轴，禁用自定义缩放
            return true;
        }
        ImageView mscrollView;
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME) {
            mscrollView = ReadingViewHandler.getPageDatas().mVolume;
            if (ReadingViewHandler.getPageDatas().isReflow()) {
                if (mscrollView == null || ReadingViewHandler.getPageDatas().mCurPageData == null)
                    return true;
                mscrollView.setImageBitmap(ReadingViewHandler.getPageDatas().mCurPageData); // 仅修编模式生效
            }
        } else
            mscrollView = ReadingViewHandler.getPageDatas().mViewPager
                    .getCurObject();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 第一根手指按下
                currentMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                type = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 第二根手指按下
                startDist = distance(event);
                // Fingers 5 px apart or closer leave type unchanged and midPoint not updated.
                if (startDist > MIN_DISTANCE) {
                    currentMatrix.set(matrix);
                    type = ZOOM;
                    mIsZooming = true;
                    mZoomDealing = true;
                    midPoint = midPoint(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 第二根手指离开
                type = NONE;
                // Page data keeps this very object, so a new Matrix follows and later gestures
                // cannot alter the one handed over.
                ReadingViewHandler.getPageDatas().mMatrix = matrix;
                ReadingViewHandler.getPageDatas().mDisplay_OriginalDrawing = true;
                matrix = new Matrix();
                if (mIsZooming)
                    mIsZooming = false;
                break;
            case MotionEvent.ACTION_UP: // 最后一根手指离开
                // After a pinch, POINTER_UP has already set NONE, so a two-finger gesture is not
                // stored twice.
                if (type != NONE) {
                    ReadingViewHandler.getPageDatas().mMatrix = matrix;
                    ReadingViewHandler.getPageDatas().mDisplay_OriginalDrawing = true;
                }
                matrix = new Matrix();
                if (mIsZooming)
                    mIsZooming = false;
                if (mZoomDealing)
                    mZoomDealing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                type = NONE;
                mIsZooming = false;
                mZoomDealing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (type == DRAG) { // 拖动
                } else if (type == ZOOM) {
                    float tempDist = distance(event);
                    if (tempDist > MIN_DISTANCE) {
                        matrix.set(currentMatrix);
                        // E.g. start 200, now 300: scale 1.5 about the midpoint.
                        float deltaScale = tempDist / startDist;
                        matrix.postScale(deltaScale, deltaScale, midPoint.x,
                                midPoint.y);
                    }
                }
                break;
        }
        if (type != DRAG) {
            if (ReadingViewHandler.getPageDatas().isReflow()) {
                if (mIsZooming) {
                    // Only reflow mode with a pinch in progress shows the matrix live.
                    mscrollView.setImageMatrix(matrix);
                }
            }
        }
        return true;
    }

    // 多点触控
    private float distance(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs two pointers down.
        float x = getX(event, 1) - getX(event, 0);
        float y = getY(event, 1) - getY(event, 0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private PointF midPoint(MotionEvent event) {
        float x = (this.getX(event, 1) + this.getX(event, 0)) / 2;
        float y = (this.getY(event, 1) + this.getY(event, 0)) / 2;
        return new PointF(x, y);
    }

    private float getX(MotionEvent event, int index) {
        return MultiTouchApiInvoker.getInstance().getX(event, index);
    }

    private float getY(MotionEvent event, int index) {
        return MultiTouchApiInvoker.getInstance().getY(event, index);
    }

}
