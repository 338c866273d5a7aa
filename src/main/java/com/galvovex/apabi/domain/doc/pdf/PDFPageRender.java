/*
 * Implements PageRender for a PDF document and keeps one loaded page at a time, moving between
 * pages through turnToPage. Page boxes and the unit size are read from the loaded page. getPageBox
 * stores the page's box in a small cache, and convertToScreenCoords and convertToMathCoords flip y
 * values by that box's height. Rendering goes to the document wrapper with a page number, so it
 * does not depend on the loaded page. getPageBox holds the shared render lock while it may switch
 * pages.
 */
package com.galvovex.apabi.domain.doc.pdf;

import android.graphics.Bitmap;

import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.util.LengthConverter;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

public class PDFPageRender implements PageRender{
    private PDFDocWrapper mPDFDoc;
    private int mPageNo;
    private PDFPageWrapper mPage;
    /**
     * Holds the native address of the loaded page, or -1 when none is loaded; turnToPage releases
     * it before loading another page.
     */
    private long mLastPageAddr;
    private int mPageCount;

    private CachedPageRect mCachedPageInfo;
    public PDFPageRender(PDFDocWrapper pDPKDoc){
        mPDFDoc = null;
        mPageNo = -1;
        mPage = null;
        mLastPageAddr = -1;
        mPageCount = -1;

        mCachedPageInfo = new CachedPageRect();

        mPDFDoc = pDPKDoc;
        mPageCount = mPDFDoc.GetPageCount();
        mCachedPageInfo.type = 0;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Page numbers run from 1 to mPageCount. Asking for the page already loaded returns true with
     * no work, and an out-of-range number leaves the current page in place.
     */
    public boolean turnToPage(int pageNumber) {
        if(pageNumber == mPageNo){
            return true;
        }
        if(pageNumber < 1 || pageNumber > mPageCount){
            return false;
        }
        boolean releaseBufFixed = true;
        if(releaseBufFixed){
            // Releases the previous page first, so only one native page is held at a time.
            if(mLastPageAddr != -1){
                ReaderLog.t("PDFPageRender", "release page", mLastPageAddr);
                mPDFDoc.ReleasePage(mLastPageAddr, false);
                mPage = null;
                mLastPageAddr = -1;
            }
        }
        mPageNo = pageNumber;
        mLastPageAddr = pageNumber;
        long pageAddress = mPDFDoc.GetPage(pageNumber);
        mPage = new PDFPageWrapper(pageAddress);
        mLastPageAddr = pageAddress;
        return true;
    }

    @Override
    public float getMmsPerDocUnit() {
        // Needs a page loaded by turnToPage, since mPage is null until then.
        return LengthConverter.poundsToMillimeters(mPage.GetPageUserUnit());
    }

    @Override
    public boolean getPageBox(long pageNo, int pageBoxType, CommonRect pageRect) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            int nPageNo = (int) pageNo;
            if(!turnToPage(nPageNo)){
                return false;
            }
            if(pageBoxType != PageRender.PAGEBOXTYPE_PHYSICALBOX) {
                return false;
            }
            ReaderLog.t("PDFPageRender", "GetPageBox", "call");
            // Box type 1 is read into the caller's rect, and a copy is cached before clipping, so
            // the cache keeps the unclipped box. If the type-0 box can't be read, the unclipped
            // box is returned as success.
            if(!mPage.GetPageBox(1, pageRect))
                return false;
            copyRect(pageRect, mCachedPageInfo.rect);
            mCachedPageInfo.pageNo = nPageNo;

            CommonRect mediaBox = new CommonRect();
            if(!mPage.GetPageBox(0, mediaBox)){
                return true;
            }
            ReaderLog.t("PDFPageRender", "GetPageBox", "return");

            intersectRect(pageRect, mediaBox);
            return true;
        }
    }
	
    /**
     * In math coordinates top is the larger y. The overlap therefore keeps the greater left, the
     * smaller right, the smaller top and the greater bottom of the two rects.
     */
    private void intersectRect(CommonRect inout, CommonRect src){
        if(src.left > inout.left)
            inout.left = src.left;
        if(src.right < inout.right)
            inout.right = src.right;
        if(src.top < inout.top)
            inout.top = src.top;
        if(src.bottom > inout.bottom)
            inout.bottom = src.bottom;
    }

    private void copyRect(CommonRect src, CommonRect dst){
        dst.left = src.left;
        dst.top = src.top;
        dst.right = src.right;
        dst.bottom = src.bottom;
    }

    @Override
    public long getSmoothParamForRender(boolean useSmooth) {
        if(useSmooth) {
             // Gives a combined flag value of 14 when smoothing is on and 0 otherwise.
             return 0x08 | 0x04 | 0x02;
        } else {
            return 0x00;
        }
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev infodev, int[] bufAddr,
            int pagenum, int type, CommonRect rcPage, float xscale, float yscale,
            float angle, long flags) {
        ReaderLog.t("PDFPageRender", "RenderPage", "call");
        boolean ret = false;
        // Any Exception or Error from the native render is printed, and the method reports false.
        try {
            ret= mPDFDoc.RenderPage(infodev, bufAddr, pagenum, type, rcPage, xscale, yscale, angle, flags);
            ReaderLog.t("PDFPageRender", "RenderPage", "return");
        } catch(Exception e) {
            e.printStackTrace();
        } catch(Error e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev infodev, Bitmap bitmap,
            int pagenum, int type, CommonRect rcPage, float xscale, float yscale,
            float angle, long flags) {
		 return mPDFDoc.RenderPageOnBitmap(bitmap, pagenum, type, rcPage, xscale, yscale, angle, flags);
    }

    @Override
    public void setTextColor(int textColor) {
    }

    @Override
    public boolean isMathCoordsSystem() {
        return true;
    }

    @Override
    public boolean convertToScreenCoords(CommonRect rect, int pageNo) {
        if(pageNo <= 0){
            return false;
        }
        // Loads the page box when this page isn't cached yet, which may change the loaded page.
        if((pageNo != mCachedPageInfo.pageNo && !getPageBox(pageNo, 0, new CommonRect())) || mCachedPageInfo.type != 0) {
            return false;
        }
        // Example with page height 800: top 100 and bottom 300 become top 500 and bottom 700.
        float height = mCachedPageInfo.getHeightOfRect();
        float newTop = height - rect.bottom;
        float newBtm = height - rect.top;
        rect.top = newTop;
        rect.bottom = newBtm;
        return true;
    }

    @Override
    public boolean convertToMathCoords(CommonRect rect, int pageNo) {
        if(pageNo <= 0){
            return false;
        }
        // Unlike convertToScreenCoords, this doesn't load the box, so it fails unless an earlier
        // getPageBox cached this page.
        if(pageNo != mCachedPageInfo.pageNo || mCachedPageInfo.type != 0) {
            return false;
        }
        // Example with page height 800: top 500 and bottom 700 become top 300 and bottom 100.
        float height = mCachedPageInfo.getHeightOfRect();
        float newTop = height - rect.top;
        float newBtm = height - rect.bottom;
        rect.top = newTop;
        rect.bottom = newBtm;
        return true;
    }

    /**
     * Holds the last box read by getPageBox and its page number. pageNo -1 means nothing is
     * cached, and both converters require type to be 0.
     */
    private static class CachedPageRect{
        public final CommonRect rect;
        public int type;
        public int pageNo;

        public CachedPageRect(){
            rect = new CommonRect();
            pageNo = -1;
        }

        public float getHeightOfRect(){
            return Math.abs(rect.top - rect.bottom);
        }
    }
}
