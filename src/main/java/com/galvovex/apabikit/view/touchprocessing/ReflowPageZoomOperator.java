package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;

/**
 * Pinch zoom of reflowed pages in the kit, as the reader app's ReflowPageZoomOperator: each step
 * scales the page shown, and the pages are rendered again when the pinch ends.
 */
public class ReflowPageZoomOperator extends PageViewZoomOperator
{
    /**
     * Steps that change the scale by less than 0.01 are dropped.
     */
    private static final float THRESHOLD_FOR_ZOOM = 0.01f;

    public ReflowPageZoomOperator(ReadingViewHandler reflowReaderViewHandler)
    {
        super(reflowReaderViewHandler);
    }

    @Override
    void onScale(MultiMotionParam param, PointF midPoint)
    {
        if (!onDistanceScaled(param.getLastRatio()))
            return;

        // Extra drawings are refreshed only when no matrix preview pinch is running.
        if (ZoomTouchResponser.mIsZooming)
            return;

        refreshExtraDrawings();
    }

    protected boolean onDistanceScaled(float lastRatio)
    {
        PageView pageView = mHandler.getPageViewShowing();
        if (pageView == null)
            return false;

        final float oldScale = pageView.getScale();
        float newScale = lastRatio * oldScale;
        if (Math.abs(oldScale - newScale) < THRESHOLD_FOR_ZOOM)
            return false;

        if (!pageView.setScale(newScale))
            return false;

        pageView.setPendingState();

        // During a preview pinch the image matrix shows the change, and pages are rendered again
        // when the pinch ends.
        if (!ZoomTouchResponser.mIsZooming)
            ReadingViewHandler.getPageDatas().refreshPages();

        return true;
    }

    @Override
    void onMultiTouchZoomingOver()
    {
        PageView pageView = mHandler.getPageViewShowing();
        if (pageView != null)
            pageView.clearPendingState();
        ReadingViewHandler.getPageDatas().refreshPagesOnZoom();
        refreshExtraDrawings();
    }

    private void refreshExtraDrawings()
    {
        if (mHandler.isSearchShowing())
            mHandler.refreshView();
    }
}
