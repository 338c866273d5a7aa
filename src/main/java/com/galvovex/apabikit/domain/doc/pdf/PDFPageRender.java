/*
 * Loads one page at a time from a native PDF document and answers page-box, coordinate-conversion
 * and render requests for it. turnToPage releases the page it already holds before fetching the
 * new one, so mPage always belongs to the current page number. getPageBox fills the caller's
 * rectangle with box type 1 clipped to box type 0, and caches the unclipped box with its page
 * number. The two coordinate conversions flip y against the height of that cached box. Box lookups
 * run under the render lock that the text searcher also takes.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

public class PDFPageRender implements PageRender {

    private PDFDocWrapper mPDFDoc = null;

    private int mPageNo = -1;
    private PDFPageWrapper mPage = null;
    /**
     * Native handle of the loaded page, or -1 when none is held; turnToPage releases it before
     * loading another page.
     */
    private long mLastPageAddr = -1;
    private int mPageCount = -1;

    public PDFPageRender(PDFDocWrapper pdfDoc) {
        mPDFDoc = pdfDoc;
        mPageCount = mPDFDoc.GetPageCount();
        mCachedPageInfo.type = 0;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public boolean turnToPage(int pageNo) {

        // Asking for the same page again keeps the loaded handle instead of releasing it and
        // fetching it again.
        if (pageNo == this.mPageNo) {
            return true;
        }
        // Pages are 1-based: with 10 pages, only 1 through 10 are accepted.
        if (pageNo < 1 || pageNo > this.mPageCount) {
            return false;
        }
        boolean releaseBufFixed = true;

        if (releaseBufFixed && mLastPageAddr != -1) {
            ReaderLog.t("PDFPageRender", "release page", mLastPageAddr);
            mPDFDoc.ReleasePage(mLastPageAddr, false);
            mPage = null;
            mLastPageAddr = -1;
        }
        mPageNo = pageNo;
        mLastPageAddr = pageNo;
        long pageAddress = mPDFDoc.GetPage(pageNo);
        mPage = new PDFPageWrapper(pageAddress);
        mLastPageAddr = pageAddress;
        return true;
    }

    /**
     * Convert from poundsize to millimeter.
     */
    @Override
    public float getMmsPerDocUnit() {
        // mPage is null until turnToPage has loaded a page, so that call has to come first.
        return LengthConverter.poundsToMillimeters(mPage.GetPageUserUnit());
    }

    @Override
    public boolean getPageBox(long pageno, int boxtype, CommonRect pageRect) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            int nPageNo = (int) pageno;
            // Loads the requested page first, which may release the page held before.
            if (!turnToPage(nPageNo)) {
                return false;
            }

            if (boxtype != 0) {
                return false;
            }

            ReaderLog.t("PDFPageRender", "GetPageBox", "call");

            // box type 1 is read into pageRect, then clipped to box type 0
            if (!mPage.GetPageBox(1, pageRect)) {
                return false;
            }
            // The cache keeps the box before clipping, so later coordinate flips use its height
            // and not the clipped height.
            copyRect(pageRect, mCachedPageInfo.rect);
            mCachedPageInfo.pageNo = nPageNo;
            CommonRect mediaBox = new CommonRect();
            // If the media box can't be read, the unclipped box is still reported as success.
            if (!mPage.GetPageBox(0, mediaBox)) {
                return true;
            }

            ReaderLog.t("PDFPageRender", "GetPageBox", "return");
            intersectRect(pageRect, mediaBox);
            return true;
        }
    }

    /**
     * Works in math coordinates, where top lies above bottom: left and bottom take the larger
     * value, right and top the smaller. For example, a box (left 0, top 800, right 600, bottom 0)
     * clipped by (0, 792, 612, 0) becomes (0, 792, 600, 0).
     */
    private void intersectRect(CommonRect inout, CommonRect src) {
        if (src.left > inout.left) {
            inout.left = src.left;
        }
        if (src.right < inout.right) {
            inout.right = src.right;
        }
        if (src.top < inout.top) {
            inout.top = src.top;
        }
        if (src.bottom > inout.bottom) {
            inout.bottom = src.bottom;
        }
    }

    private void copyRect(CommonRect src, CommonRect dst) {
        dst.left = src.left;
        dst.top = src.top;
        dst.right = src.right;
        dst.bottom = src.bottom;
    }

    @Override
    public long getSmoothParamForRender(boolean fixedType) {
        long smoothParam = 0;
        if (fixedType) {
            smoothParam = 14;
        }
        return smoothParam;
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev dev, int[] bitmap, int pageNo, int dpi, CommonRect rcPage,
                              float ratioX, float ratioY, float rot, long smoothParam) {
        boolean renderResult = false;
        ReaderLog.t("PDFPageRender", "RenderPage", "call");

        // Any Exception or Error from the native call is printed, and the method then returns
        // false.
        try {
            renderResult = mPDFDoc.RenderPage(dev, bitmap, pageNo, dpi, rcPage,
                    ratioX, ratioY, rot, smoothParam);
            ReaderLog.t("PDFPageRender", "RenderPage", "return");
        } catch (Exception ex) {
            ex.printStackTrace();

        } catch (Error err) {
            err.printStackTrace();
        }

        return renderResult;
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev dev, Bitmap bitmap, int pageNo, int dpi, CommonRect rcPage,
                              float xratio, float yratio, float rot, long smoothParam) {

        // Unlike the int[] overload, this one catches no failures, so they reach the caller.
        return mPDFDoc.RenderPageOnBitmap(
                bitmap, pageNo, dpi, rcPage, xratio, yratio, rot, smoothParam);

    }

    @Override
    public void setTextColor(int nTextColor) {

    }

    @Override
    public boolean isMathCoordsSystem() {
        return true;
    }

    @Override
    public boolean convertToScreenCoords(CommonRect rect, int pageNo) {
        if (pageNo <= 0)
            return false;
        // A page other than the cached one is loaded through getPageBox to refresh the cache. If
        // that fails, or the cache type is not 0, nothing is converted.
        if ((pageNo != mCachedPageInfo.pageNo && !getPageBox(pageNo, 0, new CommonRect())) || mCachedPageInfo.type != 0)
            return false;
        // Flips y against the box height: with a height of 792, a rect with top 700 and bottom 600
        // becomes top 92 and bottom 192.
        float height = mCachedPageInfo.getHeightOfRect();
        float newTop = height - rect.bottom;
        float newBtm = height - rect.top;
        rect.top = newTop;
        rect.bottom = newBtm;

        return true;
    }

    @Override
    public boolean convertToMathCoords(CommonRect rect, int pageNo) {
        if (pageNo <= 0)
            return false;
        // Unlike convertToScreenCoords, this never loads the page box, so getPageBox or
        // convertToScreenCoords must already have cached this page.
        if (pageNo != mCachedPageInfo.pageNo)
            return false;
        if (mCachedPageInfo.type != 0)
            return false;
        float height = mCachedPageInfo.getHeightOfRect();
        // Inverse flip: with a height of 792, top 92 and bottom 192 go back to top 700 and bottom
        // 600.
        float newTop = height - rect.top;
        float newBtm = height - rect.bottom;
        rect.top = newTop;
        rect.bottom = newBtm;
        return true;
    }

    /**
     * 对PDFPageRender.getPageBox()所获得的矩形数据进行缓存
     */
    private static class CachedPageRect {
        public CommonRect rect = new CommonRect();
        public int pageNo = -1;
        /**
         * The PDFPageRender constructor sets this to 0, and both conversions accept only type 0.
         */
        public int type;

        public float getHeightOfRect() {
            // abs keeps the height positive whichever of top and bottom is larger.
            return Math.abs(rect.top - rect.bottom);
        }
    }

    private CachedPageRect mCachedPageInfo = new CachedPageRect();

}
