/*
 * Renders one reflowed EPUB page into the view's bitmap and tracks the reading position that
 * selects it. The navigation methods do not render. They write a chapter plus a page number,
 * paragraph/element pair or tag into the shared result object and set its render option.
 * drawCurPage, run under EPUB_REDER_LOCK, reads that option to look the page up and copies the
 * resolved position into the view fields. getRenderResult and cloneContent pass the position
 * between views, and the zoom methods step mScale through mScaleArray before reflowing.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

/**
 * Epub Reader page view
 *
 */
public class EPUBPageView4Animation extends EPUBPageViewParent {
  /**
   * Supplied by the creator and used by drawSelectContent without a null check, so it must be set
   * before any draw.
   */
  private EPUBTextSelector textSelector = null;

  public EPUBPageView4Animation(Context context, EPUBDocWrapper libwrapper, int source_id, VolumeView volumeView,
      EPUBTextSelector selector, int width, int height) {
    super(context, libwrapper, source_id, width, height);
    textSelector = selector;
    mVolumeView = volumeView;
  }

  /**
   * Returns true only when the page was rendered into mPageData. bInvalidate requests a repaint
   * only when the chapter or page lookup fails. bPrompt decides whether render or memory failures
   * are shown as a toast.
   */
  @Override
  public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) {
    synchronized (EPUB_REDER_LOCK) {
      if (mPageData == null) {
        return false;
      }
      // The parent's drawing runs before the chapter lookup, so it happens even when this method
      // later returns false.
      super.drawCurPage(bHistory, bInvalidate, bPrompt);

      EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);

      if (chapterWrapper == null) {
        ReaderLog.e("EPUBPageView4Volume-drawCurPage",
            "render drawing chapterWrapper == null" + mCurChapterNo);
        if (bInvalidate) {
          invalidate();
        }
        return false;
      }

      // Created lazily here, but the navigation methods below dereference result without this
      // check.
      if (null == result) {
        result = new EbParseLayoutResult();
      }

      // render option: 1 = page number, 2 = paragraph/element position, 3 = percent, 4 = tag
      EPUBPageWrapper pageWrapper = null;
      switch (result.getRenderOption()) {
        case EbParseLayoutResult.Option_Render_UsePageNo:
          pageWrapper = chapterWrapper.GetPage(result.pageNo, result);
          break;
        case EbParseLayoutResult.Option_Render_UseReflowPosition:
          pageWrapper = chapterWrapper.GetPage(result.paraIndex, result.elemIndex, result);
          break;
        case EbParseLayoutResult.Option_Render_UsePercent:
          pageWrapper = chapterWrapper.GetPage(result.percent, result);
          break;
        case EbParseLayoutResult.Option_Render_UseTag:
          pageWrapper = chapterWrapper.GetPage(result.tag, result);
          break;
        // Any other option leaves pageWrapper null, which the next check reports as a failed draw.
        default:
          break;
      }

      if (pageWrapper == null) {
        ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing pageWrapper == null");
        if (bInvalidate) {
          invalidate();
        }
        return false;
      }

      // The position is read from result after GetPage has been handed it; paragraph and element
      // are what bookmarks and getRenderResult later read.
      mCurPageNo = result.pageNo;
      mParaIndex = result.paraIndex;
      mElemIndex = result.elemIndex;

      int dpi = getDensityDpi();
      CommonRect rcPage = getBox(pageWrapper);
      long smoothTag = getSmoothParamBasedOnPendingState();
      double mRotateDegree = 0;

      double xscale = 1f;
      double yscale = 1f;

      CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
      infodev.biWidth = mViewWidth;
      infodev.biHeight = mViewHeight;
      infodev.biPixelFormat = 2;
      infodev.biStride = infodev.biWidth * 4;
      infodev.biDPI = getDensityDpi();

      try {
        // The bitmap is cleared before the theme background step and the render, so nothing from
        // the previously drawn page remains.
        mPageData.eraseColor(Color.TRANSPARENT);

        switchThemeBackground();

        ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing");
        if (pageWrapper.RenderPageOnBitmap(mPageData, mCurPageNo, dpi, rcPage, xscale, yscale, mRotateDegree,
            smoothTag)) {
          mPrePage = true;
          return true;
        } else {
          if (bPrompt) {
            ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
          }
          return false;
        }
      } catch (OutOfMemoryError e) {
        if (bPrompt) {
          ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
        }
        return false;
      } catch (Throwable e) {
        e.printStackTrace();
        return false;
      }
    }
  }

  /**
   * The extra drawer paints first, so the selection handles and highlight from textSelector land
   * on top of it.
   */
  @Override
  public void drawSelectContent(Canvas canvas) {

    if (mExtraDrawer != null) {
      mExtraDrawer.draw(canvas);
    }
    textSelector.draw(canvas, this);
    return;
  }

  /**
   * mIsGoingToPage is true only while the percent data is parsed and the view moves to
   * postionPercent.
   */
  @Override
  public void gotoPosition(float postionPercent) {
    mIsGoingToPage = true;
    parseChapterPercentInfo();
    parseToPercent(postionPercent);
    mIsGoingToPage = false;
  }

  @Override
  public void setMargin(int left, int right, int top, int bottom) {
    super.setMargin(left, right, top, bottom);

    setScaleType(ImageView.ScaleType.MATRIX);

  }

  /**
   * Destroy resources.
   */
  @Override
  public void destroy() {
    super.destroy();
  }

  @Override
  public void cloneContent(CxFlowRenderResult data) {

    // Results of another type are ignored. Only chapter, page, paragraph and element are copied,
    // so the source's scale and percentInChapter are not applied.
    if (!(data instanceof EPUBRenderResult)) {
      return;
    }
    EPUBRenderResult res = (EPUBRenderResult) data;

    mCurChapterNo = res.mCurChapterNo;
    mCurPageNo = res.mCurPageNo;
    mParaIndex = res.mParaIndex;
    mElemIndex = res.mElemIndex;

  }

  @Override
  public CxFlowRenderResult getRenderResult() {
    EPUBRenderResult res = new EPUBRenderResult();

    // percentInChapter falls back to 0 while result is still null.
    if (result == null) {
      res.percentInChapter = (float) 0.0;
    } else {
      res.percentInChapter = result.percent;
    }
    res.mScale = getScale();
    res.mCurChapterNo = getCurChapterNo();
    res.mCurPageNo = getCurPageNo();
    res.mElemIndex = getElemIndex();
    res.mParaIndex = getParaIndex();
    return res;
  }

  /**
   * Steps mScale down to the next lower entry and reflows. The first entry is treated as the
   * minimum, so the array is expected in ascending order; within 0.001 of it a toast is shown and
   * mIsCanZoom becomes false. Example: entries 1.0, 1.5, 2.0 with mScale 1.5 skip 2.0 and 1.5 and
   * stop at 1.0.
   */
  @Override
  public void onPageZoomOut() {
    if (Math.abs(mScale - mScaleArray[0]) < 0.001F) {
      ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
      mIsCanZoom = false;
      return;
    } else {
      mIsCanZoom = true;
    }

    float newScale = mScale;
    for (int nscale = mScaleArray.length - 1; nscale >= 0; nscale--) {
      if (mScaleArray[nscale] < newScale) {
        newScale = mScaleArray[nscale];
        break;
      }
    }
    mScale = newScale;
    parseToFlow();

  }

  /**
   * Mirrors zoom out from the start of the array. A scale between entries rounds up, e.g. 1.2 with
   * entries 1.0, 1.5, 2.0 becomes 1.5.
   */
  @Override
  public void onPageZoomIn() {
    if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < 0.001F) {
      ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
      mIsCanZoom = false;
      return;
    } else {
      mIsCanZoom = true;
    }

    float newScale = mScale;
    for (int nscale = 0; nscale < mScaleArray.length; nscale++) {
      if (mScaleArray[nscale] > newScale) {
        newScale = mScaleArray[nscale];
        break;
      }
    }
    mScale = newScale;
    parseToFlow();
    ReaderLog.e("EPUBPageView4Volume-onPageZoomIn", "click zoomin");

  }

  /**
   * Only records the target for the next drawCurPage; result must already exist here.
   */
  @Override
  public void gotoPos(int chapter, CommonReflowPosition position) {
    mCurChapterNo = chapter;
    result.paraIndex = position.paraIndex;
    result.elemIndex = position.elemIndex;
    result.setRenderOption(EbParseLayoutResult.Option_Render_UseReflowPosition);
  }

  @Override
  public void gotoChapterPage(int chapter, int mapedPageNo) {
    mCurChapterNo = chapter;
    result.pageNo = mapedPageNo;
    result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
  }

  private void gotoChapterDest(int chapter, String dstname) {
    mCurChapterNo = chapter;
    result.tag = dstname;
    result.setRenderOption(EbParseLayoutResult.Option_Render_UseTag);
  }

  /**
   * Leaving a chapter first calls clean on the old chapter number. A null tag opens page 1 of the
   * target chapter.
   */
  @Override
  public void gotoChapterTag(int chapterNo, String tag) {

    if (chapterNo != mCurChapterNo) {
      clean(mCurChapterNo);
    }

    if (null == tag) {
      gotoChapterPage(chapterNo, 1);
    } else {
      gotoChapterDest(chapterNo, tag);
    }
  }

}
