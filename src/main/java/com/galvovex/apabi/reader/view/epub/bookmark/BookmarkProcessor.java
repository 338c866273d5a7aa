/*
 * Builds EPUB bookmark records from the position shown by a page view. It reads the chapter,
 * paragraph and element from an `EPUBPageViewParent`, looks up the catalog node for that position
 * through the document outline, and uses the node's title as the bookmark text. `getBookmarkText`
 * separately shortens any title to the fixed length limit.
 */
package com.galvovex.apabi.reader.view.epub.bookmark;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.epub.EPUBBookmarkRecord;
import com.galvovex.apabi.domain.doc.epub.EPUBCatalogNodeGetter;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.epub.EPUBPageViewParent;
import com.galvovex.apabi.util.TextCutter;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;

public class BookmarkProcessor
{

    // 限制书签中章节标题的长度
    private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20;

    public BookmarkProcessor()
    { 
    }
    
    public BookmarkRecord createBookmark(EPUBDocWrapper doc, PageView pageViewShowing)
    {
        // A null document or page view yields no bookmark. Any view that is not an
        // `EPUBPageViewParent` fails the cast below with a `ClassCastException`.
        if (null == doc || null == pageViewShowing)
		{
			return null;
		}
        EPUBPageViewParent rePageView = (EPUBPageViewParent)pageViewShowing;

        // The variable `paraIndex` holds the chapter number. It fills `posInfo.index` and the
        // record's first argument, while `x` and `y` carry the paragraph and element index.
        int paraIndex = rePageView.getCurChapterNo();
        int x = rePageView.getParaIndex();
        int y = rePageView.getElemIndex();
        
        DocPositionInfo posInfo = new DocPositionInfo();
        posInfo.index = paraIndex;
        posInfo.paraIndex = x;
        posInfo.elemIndex = y;
        String bookmarkTitle = getReflowBookmarkText(doc, posInfo, pageViewShowing);
        return new EPUBBookmarkRecord(paraIndex, x, y, bookmarkTitle);
    }
   
    public static String getBookmarkText(String bmText)
    {   
    	// Cuts the text to `LIMIT_LENGTH_FOR_BOOKMARK_TEXT` (20) through `TextCutter`.
    	return new TextCutter().getTextAfterCut(bmText, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
    }
   
    private String getReflowBookmarkText(EPUBDocWrapper docWrapper, DocPositionInfo posInfo, PageView pageViewShowing)
    {

    	// The title stays null when no catalog node matches the position, so the record is created
    	// without a title.
    	String bookmarkTitle = null;
    	CatalogTreeNode outline = getCatalog(docWrapper, posInfo);
    	if (null != outline)
    	{
    		bookmarkTitle = outline.getTitle();
    	}
        return bookmarkTitle;
    }

    private CatalogTreeNode getCatalog(EPUBDocWrapper doc, DocPositionInfo posInfo)
    {
        CatalogTreeNode outline = null;
        if (null == doc)
        {
            return outline;
        }         
        EPUBOutlineWrapper outlineWrapper = doc.GetOutline();
        // A new outline getter is built for each lookup. Any exception from it is printed and
        // turned into a null node.
        EPUBCatalogNodeGetter outlineGetter  = new EPUBCatalogNodeGetter(outlineWrapper, doc);
        try
        {
            outline = outlineGetter.getCatalogTreeNode(posInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }      
        
        return outline;
    }
    
}
