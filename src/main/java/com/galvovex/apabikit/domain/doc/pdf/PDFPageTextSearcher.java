/*
 * Searches the text of one page of a native PDF document at a time. Each findTextInPage call
 * fetches the page by number and wraps it anew. It holds the same render lock as
 * PDFPageRender.getPageBox, so a search never overlaps a box lookup. The page count comes straight
 * from the document.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

import java.util.ArrayList;

public class PDFPageTextSearcher implements PageTextSearcher {

    private PDFDocWrapper mDoc = null;
    private PDFPageWrapper mPage = null;

    public PDFPageTextSearcher(PDFDocWrapper doc) {
        this.mDoc = doc;
    }

    @Override
    public void clearSearchResult() {

    }

    @Override
    public ArrayList<CommonSearchResult> findTextInPage(int pageno,
                                                        CommonSearchOption option) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            long pageAddr = mDoc.GetPage(pageno);
            mPage = new PDFPageWrapper(pageAddr);
            return mPage.FindTextInPage(option);
        }

    }

    @Override
    public int getPageCount() {
        return mDoc.GetPageCount();
    }

}
