/*
 * Searches text on one PDF page at a time. findTextInPage fetches the page from the document by
 * number, wraps it, and returns that page's matches. The fetch and search run under the same
 * render lock that PDFPageRender.getPageBox takes, so they don't interleave with page box reads.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

import java.util.ArrayList;

public class PDFPageTextSearcher implements PageTextSearcher {

    private PDFDocWrapper mDoc;
    private PDFPageWrapper mPage;

    public PDFPageTextSearcher(PDFDocWrapper doc){
        mDoc = null;
        mPage = null;
        mDoc = doc;
    }

    @Override
    public void clearSearchResult() {
    }

    @Override
    public ArrayList<CommonSearchResult> findTextInPage(int pageNo, CommonSearchOption opt) {
        synchronized(FixedTypePageView4Animation.RENDER_LOCK){
        long pagePoint = mDoc.GetPage(pageNo);
        mPage = new PDFPageWrapper(pagePoint);
        return mPage.FindTextInPage(opt);
        }
    }

    @Override
    public int getPageCount() {
        return mDoc.GetPageCount();
    }
}
