/*
 * Renders reflowable CEBX text into the page bitmap and tracks the flow positions where the shown
 * page starts and ends, so the next render can continue from either edge. gotoPage maps a fixed
 * page number to a flow position through the structure document. drawCurPage renders from the
 * start position aligned to top, or from the end position aligned to bottom. It then stores the
 * new start, end and row count from the render result. Reading data is drawn onto the bitmap under
 * a flag that makes logicToClient skip the margins. Zoom steps move the reflow scale to the
 * neighbouring entry of the scale array.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderOption;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class CEBXReflowView4Animation extends CEBXReflowViewParent implements ReflowRender {

    public CEBXReflowView4Animation(Context ctx, CEBXDocWrapper docwrap, long pageCount,
            VolumeView volumeView,
            int width, int height) {
        super(ctx, docwrap, pageCount, width, height);
        mVolumeView = volumeView;
    }

    @Override
    public void gotoPage(long pageNum) {
        // Page numbers outside 1..mPageCount are ignored, and state is left unchanged.
        if ((pageNum < 1) || (pageNum > mPageCount))
            return;

        ReaderLog.e("PageTaskInfo-reflow-render", "isGonging2");
        mIsGoingToPage = true;

        CEBXStructureDocWrapper cebxDocWrapper = mDocWrapper.GetStructureDoc();
        if (cebxDocWrapper == null) {
            return;
        }
        ReaderLog.e("PageTaskInfo-reflow-render", "isGonging3");
        CxFlowPosition flowpos = new CxFlowPosition();
        CxFixedPosition fixedPos = new CxFixedPosition();
        // Maps the top-left corner of the fixed page; if no flow position is found, the jump falls
        // back to the first paragraph and element.
        fixedPos.pagenum = pageNum;
        fixedPos.xpos = 0;
        fixedPos.ypos = 0;
        if (!cebxDocWrapper.GetFlowPosition(fixedPos, flowpos)) {
            flowpos.paraIndex = 0;
            flowpos.elemIndex = 0;
        }

        // Start and end collapse to one position and base Y resets, so whichever edge drawCurPage
        // uses, it renders from this spot.
        mStartParaIndex = mEndParaIndex = flowpos.paraIndex;
        mStartElemIndex = mEndElemIndex = flowpos.elemIndex;
        mBasePosY = 0;

        mIsGoingToPage = false;
    }

    public boolean drawCurPage(boolean bMeasure, boolean bSaveToDB, boolean prompt) {

        CEBXStructureDocWrapper cebxDocWrapper = mDocWrapper.GetStructureDoc();

        // init render option
        CxFlowRenderOption renderOp = new CxFlowRenderOption();
        // The theme background is switched only for a real render, not for a measure pass.
        if (!bMeasure) {
            switchThemeBackground();
        }
        renderOp.measureonly = bMeasure;
        renderOp.dpi = ReadingViewActivity.densityDpi;
        renderOp.dispbox.left = 0;
        renderOp.dispbox.right = mPageBoxWidth;
        renderOp.dispbox.top = 0;
        renderOp.dispbox.bottom = mPageBoxHeight;
        // align 1 is top, 2 is bottom
        if (mPrePage) {
            renderOp.topalign = 1;
            renderOp.posbase.paraIndex = mStartParaIndex;
            renderOp.posbase.elemIndex = mStartElemIndex;
        } else {
            renderOp.topalign = 2;
            renderOp.posbase.paraIndex = mEndParaIndex;
            renderOp.posbase.elemIndex = mEndElemIndex;
        }
        renderOp.baseypos = mBasePosY;
        renderOp.scale = mReflowScale;
        renderOp.smoothtag = getSmoothParamBasedOnPendingState();
        CommonBitmapInfoDev opBitmapInfo = new CommonBitmapInfoDev();
        opBitmapInfo.biWidth = mPageBoxWidth;
        opBitmapInfo.biHeight = mPageBoxHeight;
        opBitmapInfo.biPixelFormat = 2;
        opBitmapInfo.biStride = mPageBoxWidth * 4;
        opBitmapInfo.biDPI = ReadingViewActivity.densityDpi;

        Bitmap tmpBitmap = mPageData;
        // A measure pass renders into a throwaway 1x1 bitmap, so mPageData is left as it was while
        // positions and row count are still computed.
        if (bMeasure)
            tmpBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        try {
            if (!cebxDocWrapper.RenderOnBitmap(tmpBitmap, renderOp, mRenderResult)) {
                if (prompt) {
                    ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
                }
                return false;
            }
            // Positions from the result replace the stored ones. Base Y resets and mPrePage
            // becomes true, so the next render starts at the new start position aligned to top
            // unless mPrePage is changed first.
            mStartParaIndex = mRenderResult.posstart.paraIndex;
            mStartElemIndex = mRenderResult.posstart.elemIndex;
            mEndParaIndex = mRenderResult.posend.paraIndex;
            mEndElemIndex = mRenderResult.posend.elemIndex;
            mRowCount = mRenderResult.rowcount;

            mBasePosY = 0;
            mPrePage = true;
            RenderInfo.getInstance().updateRenderInfo(mRenderResult);//última renderização
            drawReadingData();
            if (!bMeasure) {
                fixPageData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), e.toString());
            return false;
        } catch (Error e) {
            Log.e(getClass().getName(), e.toString());
            return false;
        }

        return true;
    }

    private boolean mIsBitmapDraw;

    @Override
    public void drawReadingData() {
        // mIsBitmapDraw is true only while the manager draws onto the page bitmap, which makes
        // logicToClient skip the margin offsets during that draw.
        mIsBitmapDraw = true;
        Canvas canvas = new Canvas(getPageBitmapData());
        if (mReadingDataUIMgr != null) {
            mReadingDataUIMgr.draw(canvas, this);
        }
        mIsBitmapDraw = false;
    }

    @Override
    public void drawSelectContent(Canvas canvas) {
        if (mReadingDataUIMgr != null) {
            mReadingDataUIMgr.drawSelectContent(canvas, this);
        }
    }

    // misc
    @Override
    public boolean isDocEnd() {
        // The begin and end flags come from the most recent render result.
        return mRenderResult.docend;
    }

    @Override
    public boolean isDocBegin() {
        return mRenderResult.docbegin;
    }

    public void setMargin(int left, int right, int top, int bottom) {
        super.setMargin(left, right, top, bottom);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void postTranslate(Matrix matrix) {
        // Shifts the drawing matrix by the left and top page margins taken from settings rather
        // than from the view's margin fields.
        matrix.postTranslate(SettingsInfo.getInstance().getPageMarginSettings().getLeft(),
                SettingsInfo.getInstance().getPageMarginSettings().getTop());
    }

    @Override
    public Rect logicToClient(CommonRect docRect) {
        Rect rt = new Rect();

        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer, e.g.
        // 10.6 gives 11. Outside bitmap drawing, the left and top margins shift the rect into
        // client space, e.g. left 10.6 with margin 20 gives 31.
        if (mIsBitmapDraw) {
            rt.left = (int) (docRect.left + 0.5f);
            rt.top = (int) (docRect.top + 0.5f);
            rt.right = (int) (docRect.right + 0.5f);
            rt.bottom = (int) (docRect.bottom + 0.5f);
        } else {
            rt.left = (int) (docRect.left + mLeftMargin + 0.5f);
            rt.top = (int) (docRect.top + mTopMargin + 0.5f);
            rt.right = (int) (docRect.right + mLeftMargin + 0.5f);
            rt.bottom = (int) (docRect.bottom + mTopMargin + 0.5f);
        }

        return rt;
    }

    public CxFlowRenderResult getRenderResult() {
        CxFlowRenderResult result = new CxFlowRenderResult();
        mRenderResult.getData(result, true);
        return result;
    }

    public void onPageZoomOut() {
        // A scale within 0.001 of the first array entry counts as the minimum; the user is told,
        // and mIsCanZoom becomes false.
        if (Math.abs(mReflowScale - mScaleArray[0]) < 0.001f) {
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
            mIsCanZoom = false;
            return;
        }
        mIsCanZoom = true;
        float newScale = mReflowScale;
        // Scans from the end for the first entry below the current scale, e.g. with {1.0, 1.5,
        // 2.0} and scale 1.5 it picks 1.0; if no entry is smaller, the scale stays.
        for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
            if (mScaleArray[nScale] < newScale) {
                newScale = mScaleArray[nScale];
                break;
            }
        }

        mReflowScale = newScale;
    }

    public void onPageZoomIn() {
        // A scale within 0.001 of the last array entry counts as the maximum, and zooming in is
        // refused.
        if (Math.abs(mReflowScale - mScaleArray[mScaleArray.length - 1]) < 0.001f) {
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
            mIsCanZoom = false;
            return;
        }
        mIsCanZoom = true;

        float newScale = mReflowScale;
        // Scans from the start for the first entry above the current scale, e.g. with {1.0, 1.5,
        // 2.0} and scale 1.5 it picks 2.0; the new scale is used by the next drawCurPage.
        for (int nScale = 0; nScale < mScaleArray.length; nScale++) {

            if (mScaleArray[nScale] > newScale) {
                newScale = mScaleArray[nScale];
                break;

            }
        }
        mReflowScale = newScale;

    }
}
