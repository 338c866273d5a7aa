/*
 * Builds CEBX bookmark records from the page view being shown. Each record stores a fixed page
 * number and a flow position (paragraph and element index) when the document's structure data
 * allows converting between the two. createBookmark chooses the fixed or the reflow path. Helpers
 * look up the outline's chapter title for a page, fall back to text from the view, and cut text to
 * a length limit.
 */
package com.galvovex.apabi.reader.view.cebx.bookmark;

import android.util.Log;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.cebx.CEBXBookmarkRecord;
import com.galvovex.apabi.domain.doc.cebx.CatalogTreeNodeGetter;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.TextCutter;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

/**
 * 
 * 该类作用：对cebx类型的bookmark进行处理。
 * 
 */
public class BookmarkProcessor {

	/**
	 * Maximum text length that getBookmarkText passes to TextCutter.
	 */
	private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20; 
		
	public BookmarkRecord createBookmark(CEBXDocWrapper pagerElementsProvider, PageView pageViewShowing, 
			boolean isFixed) {
		if (pagerElementsProvider == null || pageViewShowing == null) 
			return null;
		
		BookmarkRecord bookmark = null;

		CEBXStructureDocWrapper reflowProvider = pagerElementsProvider.GetStructureDoc();
		boolean hasReflowInfo = haveReflowInfo(pagerElementsProvider);
		
		// These defaults stay in the record when a lookup fails: page 0, indices -1 and null text
		// are still passed to CEBXBookmarkRecord.
		int page = 0;
		int pos_paraIndex = -1;
		int pos_elemIndex = -1;
		String bookmarkText = null;
		CatalogTreeNode catalog = null;
		if (isFixed) {
			// fill the bookmark with fixed info
			page = (int)pageViewShowing.getCurPage();
			catalog = this.getCatalog(pagerElementsProvider, page);
			bookmarkText = catalog != null?catalog.getTitle() : null;
			
			if (hasReflowInfo) {				
				CxFixedPosition curPos = new CxFixedPosition();
				curPos.pagenum = pageViewShowing.getCurPage();
				curPos.xpos = pageViewShowing.getOffsetX();
				curPos.ypos = pageViewShowing.getOffsetY();
				
				boolean failed = false;
				CxFlowPosition newPos = new CxFlowPosition();
				// If the exact offset on the current page has no flow position, the top-left of
				// the next page is tried, then the top-left of the previous page. The previous
				// page is only tried when page is above 1, so on page 1 a double failure leaves
				// both indices at -1.
				if (!reflowProvider.GetFlowPosition(curPos, newPos)) {
					if (!this.tryToGetReflowPos(reflowProvider, page + 1, newPos)) {
						failed = page <= 1 || !this.tryToGetReflowPos(reflowProvider, page - 1, newPos);
					}
				}
				if (!failed) {
					pos_paraIndex = newPos.paraIndex;
					pos_elemIndex = newPos.elemIndex;
				}
			}
		}
		else {
			// fill the bookmark with reflow info
			pos_paraIndex = pageViewShowing.getParaIndex();
			pos_elemIndex = pageViewShowing.getElemIndex();
			
			// Without structure data the reflow path returns no bookmark at all, even though the
			// indices were already read from the view.
			if (reflowProvider == null) return null;
			
			CxFlowPosition pos = new CxFlowPosition();
			pos.paraIndex = pageViewShowing.getParaIndex();
			pos.elemIndex = pageViewShowing.getElemIndex();
			
			CxFixedPosition fixedPos = new CxFixedPosition();
			// When this conversion fails, page stays 0 and the text stays null, but the bookmark
			// is still created with the flow indices.
			if (reflowProvider.GetFixedPosition(pos, fixedPos) == false) {
				ReaderLog.w("Warning", "conversion failed, from reflow info to fixed info!");
			}
			else {
				page = (int)fixedPos.pagenum;
				bookmarkText = this.getReflowBookmarkText(pagerElementsProvider, fixedPos.pagenum, pageViewShowing);
			}
		}

		bookmark = new CEBXBookmarkRecord(page, pos_paraIndex, pos_elemIndex, bookmarkText);
		
		return bookmark;
	}
	
	private boolean tryToGetReflowPos(CEBXStructureDocWrapper reflowProvider, int page, CxFlowPosition newPos) {		
		CxFixedPosition pos = new CxFixedPosition(page, 0, 0);
		return reflowProvider.GetFlowPosition(pos, newPos);
	}

	public static String getBookmarkText(String dest) {
		TextCutter cutter = new TextCutter();
		return cutter.getTextAfterCut(dest, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
	}
	
	/**
	 * Prefers the title of the chapter covering the page. Without one, a CEBXReflowViewParent
	 * supplies its own bookmark content, and any other view type yields an empty string.
	 */
	private String getReflowBookmarkText(CEBXDocWrapper pagerElementsProvider, long pageNo, PageView pageViewShowing) {
		CatalogTreeNode catalog = getCatalog(pagerElementsProvider, pageNo);
		if (catalog == null) {
			if (!(pageViewShowing instanceof CEBXReflowViewParent)) {
				Log.e("BookmarkProcessor", "view type error");
				return "";
			}
			CEBXReflowViewParent renderer = (CEBXReflowViewParent)pageViewShowing;
			return renderer.getBookmarkContent();
		}
		return catalog.getTitle();
	}
	
	private CatalogTreeNode getCatalog(CEBXDocWrapper pagerElementsProvider, long pageNo) {
		if (pagerElementsProvider == null) 
			return null;
	
		CEBXOutlineWrapper outline = pagerElementsProvider.GetOutline();
		if (outline == null)
			return null;

		// Any exception from the page-to-chapter lookup is printed and treated as no chapter.
		CatalogTreeNodeGetter page2Chapter = new CatalogTreeNodeGetter(outline);
		try {
			return page2Chapter.getCatalogTreeNode(pageNo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Structure data counts only when it is present and not empty.
	 */
	private boolean haveReflowInfo(CEBXDocWrapper pagerElementsProvider) {
		CEBXStructureDocWrapper reflowProvider = pagerElementsProvider.GetStructureDoc();
		return (reflowProvider != null && reflowProvider.IsEmpty() == false);		
	}
}
