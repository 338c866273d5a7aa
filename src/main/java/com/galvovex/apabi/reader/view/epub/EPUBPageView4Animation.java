/*
 * Shows an EPUB page, renders it into the view's bitmap and handles zoom and navigation for the
 * reading view. The navigation methods only record a target chapter and a render option in the
 * shared `result` object. The next `drawCurPage` call reads that option, asks the chapter for the
 * matching page and renders it under `EPUB_REDER_LOCK`. After a page is found, the view's chapter,
 * page, paragraph and element fields follow `result`, and `getRenderResult` and `cloneContent`
 * carry those fields between views.
 */
package com.galvovex.apabi.reader.view.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

public class EPUBPageView4Animation extends EPUBPageViewParent
{
    /**
     * Draws the selection over the page in `drawSelectContent`; it is given by the constructor and
     * is not created here.
     */
    private EPUBTextSelector textSelector = null;
    
    public EPUBPageView4Animation(Context context, EPUBDocWrapper docWrapper, int maxCanvasScale, VolumeView bookView,
            EPUBTextSelector textSelector, int initWidth, int initHeight)
    {
        super(context, docWrapper, maxCanvasScale, initWidth, initHeight);
        this.textSelector = textSelector;
        mVolumeView = bookView;
    }
    
    @Override
    public boolean drawCurPage(boolean historyFirst, boolean noFormat, boolean showErrorMsg)
    {
        // Rendering and the reads of `result` and position fields happen under this lock, so
        // navigation and rendering on other threads don't see a half-updated page.
        synchronized (EPUB_REDER_LOCK)
        {
            // Without a target bitmap there is nothing to render into, so the method stops before
            // doing any work.
            if (mPageData == null)
            {
                return false;
            }
            super.drawCurPage(historyFirst, noFormat, showErrorMsg);
            EPUBChapterWrapper chapter = getChapterWrapper(mCurChapterNo);
            // On a missing chapter or page the view is invalidated only when `noFormat` is set, so
            // the old content is redrawn; the method still reports failure.
            if (chapter == null)
            {
                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing chapterWrapper == null" + mCurChapterNo);
                if (noFormat)
                {
                    invalidate();
                }
                return false;
            }
            EPUBPageWrapper page = null;
            // `result` is created lazily here, so the first draw without any prior navigation uses
            // the render option of a fresh `EbParseLayoutResult`.
            if (result == null)
                result = new EbParseLayoutResult();
            
            // render option: 1 page number, 2 paragraph/element position, 3 percent, 4 destination tag
            switch (result.getRenderOption())
            {
                // Any option other than 1 to 4 leaves `page` null. For example, option 0 skips
                // every case, logs "pageWrapper == null" and returns false.
                case 1:
                    page = chapter.GetPage(result.pageNo, result);
                    break;
                case 2:
                    page = chapter.GetPage(result.paraIndex, result.elemIndex, result);
                    break;
                case 3:
                    page = chapter.GetPage(result.percent, result);
                    break;
                case 4:
                    page = chapter.GetPage(result.tag, result);
                    break;
            }
            
            if (page == null)
            {
                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing pageWrapper == null");
                if (noFormat)
                {
                    invalidate();
                }
                return false;
            }
            // `result` was passed into `GetPage`, and its page, paragraph and element values
            // become the view's current position from here on.
            mCurPageNo = result.pageNo;
            mParaIndex = result.paraIndex;
            mElemIndex = result.elemIndex;
            int dpi = ReadingViewActivity.densityDpi;
            CommonRect rcPage = getBox(page);
            long smoothTag = getSmoothParamBasedOnPendingState();

            CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
            infodev.biWidth = mViewWidth;
            infodev.biHeight = mViewHeight;
            infodev.biPixelFormat = 2;
            infodev.biStride = mViewWidth * 4;
            infodev.biDPI = ReadingViewActivity.densityDpi;
            try
            {
                // Clearing to transparent and then applying the theme background means nothing
                // from the previous page shows through the newly rendered one.
                mPageData.eraseColor(Color.TRANSPARENT);
                switchThemeBackground();
                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing");

                if (page.RenderPageOnBitmap(mPageData, mCurPageNo,  dpi, rcPage, 1.0f, 1.0f, 0.0f, smoothTag))
                {
                    // `mPrePage` is set only after a successful render.
                    mPrePage=true;
                    return true;
                }
                else
                {
                    if (showErrorMsg)
                    {
                        ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
                    }
                    return false;
                }
            }
            catch (OutOfMemoryError e1)
            {
                if (showErrorMsg)
                {
                    ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
                }
                return false;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return false;
    }
    
    @Override
    public void drawSelectContent(Canvas canvas)
    {
        // The extra drawer paints first, so selection handles and rectangles are drawn over it.
        if (mExtraDrawer != null)
        {
            mExtraDrawer.draw(canvas);
        }
        textSelector.draw(canvas, this);
    }
    
    @Override
    public void gotoPosition(float postionPercent)
    {
        // `mIsGoingToPage` is true only while the percent info is parsed and the percent position
        // is applied.
        mIsGoingToPage = true;
        parseChapterPercentInfo();
        parseToPercent(postionPercent);
        mIsGoingToPage = false;
    }
    
    @Override
    public void setMargin(int left, int top, int right, int bottom)
    {
        super.setMargin(left, top, right, bottom);
        // The scale type is switched after the parent has applied the new margins.
        setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    @Override
    public void destroy()
    {
        super.destroy();
    }
    
    @Override
    public void cloneContent(CxFlowRenderResult copy)
    {
        // Only an `EPUBRenderResult` is accepted; any other result is ignored. Only the four
        // position fields are copied; scale and percent are not.
        if (!(copy instanceof EPUBRenderResult))
            return;
        EPUBRenderResult src = (EPUBRenderResult) copy;
        mCurChapterNo = src.mCurChapterNo;
        mCurPageNo = src.mCurPageNo;
        mParaIndex = src.mParaIndex;
        mElemIndex = src.mElemIndex;
    }
    
    @Override
    public CxFlowRenderResult getRenderResult()
    {
        // Takes a snapshot of the current position. The percent is 0 when no page has been drawn
        // yet, because `result` is still null then.
        EPUBRenderResult result = new EPUBRenderResult();
        if (this.result == null)
            result.percentInChapter = 0.0f;
        else
            result.percentInChapter = this.result.percent;
        result.mScale = getScale();
        result.mCurChapterNo = getCurChapterNo();
        result.mCurPageNo = getCurPageNo();
        result.mElemIndex = getElemIndex();
        result.mParaIndex = getParaIndex();
        return result;
    }
    
    @Override
    public void onPageZoomOut()
    {
        // Treats index 0 as the smallest scale. At that scale (within 0.001), zooming out is
        // refused with a toast and `mIsCanZoom` is cleared.
        if (Math.abs(mScale - mScaleArray[0]) < 0.001f)
        {
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
            mIsCanZoom = false;
            return;
        }
        mIsCanZoom = true;
        int nScale = mScaleArray.length - 1;
        float newScale = mScale;
        // Scans from the largest entry down to the first scale below the current one. For example,
        // with {1.0, 1.5, 2.0} and scale 1.5, 2.0 and 1.5 are skipped and 1.0 is chosen. If none
        // is below, the scale is unchanged but the flow is still re-parsed.
        for (; nScale >= 0; --nScale)
        {
            if (mScaleArray[nScale] < mScale)
            {
                newScale = mScaleArray[nScale];
                break;
            }
        }
        mScale = newScale;
        parseToFlow();
    }
    
    @Override
    public void onPageZoomIn()
    {
        // Mirrors zoom out. At the last (largest) entry, zooming in is refused. Otherwise the
        // first entry above the current scale is chosen, so with {1.0, 1.5, 2.0} and scale 1.2 the
        // new scale is 1.5.
        if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < 0.001f)
        {
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
            mIsCanZoom = false;
            return;
        }
        mIsCanZoom = true;
        int nScale = 0;
        float newScale = mScale;
        for (; nScale < mScaleArray.length; ++nScale)
        {
            if (mScaleArray[nScale] > mScale)
            {
                newScale = mScaleArray[nScale];
                break;
            }
        }
        mScale = newScale;
        parseToFlow();
        ReaderLog.e("EPUBPageView4Volume-onPageZoomIn", "click zoomin");
    }
    
    @Override
    public void gotoPos(int chapter, CommonReflowPosition tempPos)
    {
        // Nothing is rendered here. Option 2 makes the next `drawCurPage` look the page up by
        // paragraph and element index.
        mCurChapterNo = chapter;
        result.paraIndex = tempPos.paraIndex;
        result.elemIndex = tempPos.elemIndex;
        result.setRenderOption(2);
    }
    
    @Override
    public void gotoChapterPage(int chapter, int pageNo)
    {
        // Option 1 makes the next `drawCurPage` look the page up by page number.
        mCurChapterNo = chapter;
        result.pageNo = pageNo;
        result.setRenderOption(1);
    }
    
    private void gotoChapterDest(int chapter, String dest)
    {
        // Option 4 makes the next `drawCurPage` look the page up by destination tag.
        mCurChapterNo = chapter;
        result.tag = dest;
        result.setRenderOption(4);
    }
    
    @Override
    public void gotoChapterTag(int chapterNum, String tag)
    {
        // The previous chapter is cleaned only when moving to a different one. A null tag goes to
        // page 1 of the target chapter.
        if (chapterNum != mCurChapterNo)
        {
            clean(mCurChapterNo);
        }
        if (tag == null)
        {
            gotoChapterPage(chapterNum, 1);
        }
        else
        {
            gotoChapterDest(chapterNum, tag);
        }
    }
}
