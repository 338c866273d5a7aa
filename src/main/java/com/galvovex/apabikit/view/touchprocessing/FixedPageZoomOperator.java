/*
 * Turns pinch steps into zoom on the shown page: each step multiplies the page scale by the ratio
 * of current to previous finger distance, post-scales the clear and fuzzy matrices about the pinch
 * midpoint, and shifts offsets and resizes the page view by the same ratio before invalidating the
 * animation view. When the fingers part, the pending flag is cleared, a scale under the minimum is
 * restored to it and pages are refreshed.
 */
package com.galvovex.apabikit.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;

public class FixedPageZoomOperator extends PageViewZoomOperator 
{
    public FixedPageZoomOperator(ReadingViewHandler handler)
    {
        super(handler);
    }

    @Override
    void onScale(MultiMotionParam zoomParam, PointF fPointF)
    {
        if(!onDistanceScaled(zoomParam.getLastRatio(), fPointF)) // 不更新
            return;
    }

    //缩放操作，主要包括改变缩放系数、移动图片、刷新界面、矩阵计算以改变显示效果，p为中点坐标
    protected boolean onDistanceScaled(float fRatio, PointF fPoint)
    {
        // Returns true even when canScale or setScale rejects the new scale; false only when no
        // page is shown, or the page is at its minimum and the ratio is below 1.
        ReaderLog.e("CEBXFixedPageZoomOperator", " onDistanceScaled zoom drawing");

        PageView pageView = mHandler.getPageViewShowing();
        if (pageView == null) {
            ReaderLog.e("CEBXFixedPageZoomOperator", "pageView == null" );
            return false;
        }
        final float nOldScale = pageView.getScale();

        // The exact float match stops shrinking only at the minimum itself; a scale just above it
        // goes on, and canScale then clamps it.
        if (nOldScale == mHandler.getPageDatas().mCurPage.getMinScale() && fRatio < 1.0f) {
            return false;
        }
        float nNewScale = nOldScale * fRatio;    //最终的缩放系数
        if (!canScale(nNewScale))   //检验新缩放比例的合理性
            return true;
        if(!pageView.setScale(nNewScale))
            return true;

        final float p_x = fPoint.x;
        final float p_y = fPoint.y;

        // Scaling about the midpoint keeps the content under the fingers in place.
        mHandler.getPageDatas().mClearMatrix.postScale (fRatio, fRatio, p_x, p_y);
        mHandler.getPageDatas().mFuzzyMatrix.postScale (fRatio, fRatio, p_x, p_y);

        pageView.setZoomType(4);
        pageView.setPendingState();

        refreshOffset(fRatio, p_x, p_y);
        refreshPageViewWH(fRatio);

        mHandler.getPageDatas().getAnimationView().postInvalidate();
        return true;
    }

    private void refreshOffset(float fRatio, float pX, float pY)
    {
        PageView pageView = mHandler.getPageDatas().mCurPage;
        // Keeps the content point under p fixed: offset 100, p 200, ratio 1.5 gives 300 * 1.5 -
        // 200 = 250.
        float offsetX_afterZoom = (pageView.getOffsetX() + pX) * fRatio - pX;
        float offsetY_afterZoom = (pageView.getOffsetY() + pY) * fRatio - pY;

        // Without fill, the stored value is only the change, because the old offset is still set
        // at this point: 250 - 100 = 150.
        if (!mHandler.getPageDatas().isFillWidth()) {
            offsetX_afterZoom = offsetX_afterZoom - mHandler.getPageDatas().mCurPage.getOffsetX();
        }
        if (!mHandler.getPageDatas().isFillHeight()) {
            offsetY_afterZoom = offsetY_afterZoom - mHandler.getPageDatas().mCurPage.getOffsetY();
        }

        pageView.setOffsetX(offsetX_afterZoom);
        pageView.setOffsetY(offsetY_afterZoom);
    }

    private void refreshPageViewWH(float fRatio)
    {
        PageView pageView = mHandler.getPageDatas().mCurPage;
        // The int cast truncates each step (999 * 1.1 stores 1098), and the loss adds up over many
        // moves.
        pageView.setPageViewHeight((int) (pageView.getPageViewHeight() * fRatio));  //更新PageView的显示区域
        pageView.setPageViewWidth((int) (pageView.getPageViewWidth() * fRatio));
    }

    private boolean canScale(float newScale)
    {
        float mixScale = mHandler.getPageDatas().mCurPage.getMinScale();
        // At or below the minimum the shown page is set to the current page's minimum, yet false
        // leaves matrices and offsets untouched; reaching the maximum is rejected without
        // clamping.
        if (newScale <= mixScale)  {
            mHandler.getPageViewShowing().setScale(mixScale);
            return false;
        }
        if (newScale >= mHandler.getPageDatas().mCurPage.getMaxScale()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return "CEBXFixedPageZoomOperator";
    }

    @Override
    void onMultiTouchZoomingOver()
    {
        // Passing false only clears the pending flag; restoreBoundScale refreshes pages in both of
        // its branches.
        restoreRenderParams(false);
        restoreBoundScale();
        refreshExtraDrawings();
    }

    private void refreshExtraDrawings()
    {
        if (mHandler.isSearchShowing())
            mHandler.refreshView();
    }

    //缩放比例越界时还原到最小比例
    protected void restoreBoundScale()
    {
        PageView pageView = mHandler.getPageViewShowing();
        if (pageView == null) {
            return;
        }

        final float mixScale = pageView.getMinScale();
        final float curScale = pageView.getScale();
        if (curScale < mixScale) {
            pageView.setScale(mixScale);
            pageView.correctZoomType(null);

            int zt = pageView.getZoomType();
            if (zt != 2 && zt != 1) {
                ReaderLog.e("CEBXFixedPageZoomOperator", "program error.");
            }
            mHandler.getPageDatas().refreshPages();
        } else {
            mHandler.getPageDatas().refreshPages();
        }
    }

    private void restoreRenderParams(boolean nForceRefresh)
    {
        PageView pageView = mHandler.getPageViewShowing();
        if (pageView == null || !pageView.isPendingState())
            return;
        pageView.clearPendingState();

        if (!nForceRefresh)
            return;
        mHandler.getPageDatas().refreshPages();
    }
}
