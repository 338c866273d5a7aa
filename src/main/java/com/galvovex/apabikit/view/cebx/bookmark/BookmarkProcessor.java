/*
 * Builds a BookmarkRecord for the page being shown, holding a page number, a paragraph and element
 * index, and the chapter title as its text. In fixed-layout mode the page number comes straight
 * from the view, and the flow indexes are derived through the structure document when it has
 * content. In reflow mode the flow indexes come from the view and the page number is derived from
 * them. Indexes that cannot be resolved stay -1, and a page that cannot be resolved stays 0.
 */
package com.galvovex.apabikit.view.cebx.bookmark;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.TextCutter;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

public class BookmarkProcessor {

    /**
     * Supplies the chapter title for a page; both modes use it to fill the bookmark text.
     */
    private ReadingViewHandler handler;
    
    private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20;
    
    public BookmarkProcessor(ReadingViewHandler handler) {
        this.handler = handler;
    }
    
    /**
     * Returns null when either argument is null, or in reflow mode when the document has no
     * structure document.
     */
    public BookmarkRecord createBookmark(CEBXDocWrapper docWrapper, PageView pageViewShowing, boolean isFixedFlow) {
        
        if(docWrapper == null || pageViewShowing == null) {
            return null;
        }

        CEBXStructureDocWrapper structureDoc = docWrapper.GetStructureDoc();
       
        boolean haveReflowInfo = haveReflowInfo(docWrapper);

        int pageNum = 0;
        int paraIndex = -1;
        int elemIndex = -1;
        String text = null;
        
        if(isFixedFlow){
            
            pageNum = (int) pageViewShowing.getCurPage();
            PositionData positionData = new PositionData(pageNum);
            text = handler.getChapterTitle(positionData);
            
            // Without reflow info the record keeps paraIndex and elemIndex at -1 and holds only
            // the page and title.
            if(haveReflowInfo) {
                CxFixedPosition curPos = new CxFixedPosition();
                curPos.pagenum = pageViewShowing.getCurPage();
                curPos.xpos = pageViewShowing.getOffsetX();
                curPos.ypos = pageViewShowing.getOffsetY();
                
                boolean setError = false;
                CxFlowPosition pos = new CxFlowPosition();
                // fall back to the head of the next page, then of the previous one
                if(!structureDoc.GetFlowPosition(curPos, pos)
                        && !tryToGetReflowPos(structureDoc, pageNum + 1, pos)) {
                    // Example: on page 5 the exact point is tried first, then the head of page 6,
                    // then the head of page 4. On page 1, a failure on page 2 sets setError
                    // without trying page 0.
                    setError = pageNum <= 1 || !tryToGetReflowPos(structureDoc, pageNum - 1, pos);
                }
                
                if(!setError) {
                    paraIndex = pos.paraIndex;
                    elemIndex = pos.elemIndex;
                }
            }
        }
        else{
            
            paraIndex = pageViewShowing.getParaIndex();
            elemIndex = pageViewShowing.getElemIndex();
            
            // This check comes after the view's indexes are read, so a null structure document
            // discards them and the method returns null.
            if(structureDoc == null) {
                return null;
            }
            CxFlowPosition pos = new CxFlowPosition();
            pos.paraIndex = pageViewShowing.getParaIndex();
            pos.elemIndex = pageViewShowing.getElemIndex();
            CxFixedPosition fixedPos = new CxFixedPosition();
            
            // If the conversion fails, pageNum stays 0 and text stays null, but the indexes taken
            // from the view are still stored.
            if(!structureDoc.GetFixedPosition(pos, fixedPos)) {
                ReaderLog.w("Warning", "conversion failed, from reflow info to fixed info!");
            }
            else {
                pageNum = (int) fixedPos.pagenum;
                text = getReflowBookmarkText(docWrapper, fixedPos.pagenum, pageViewShowing);
            }
        }
        return new BookmarkRecord(pageNum, paraIndex, elemIndex, text);
    }
    
    private boolean tryToGetReflowPos(CEBXStructureDocWrapper structureDoc, int pageNum, CxFlowPosition pos) {
        CxFixedPosition pageHeadPos = new CxFixedPosition(pageNum, 0f, 0f);
        return structureDoc.GetFlowPosition(pageHeadPos, pos);
    }
    
    /**
     * Hands the text to TextCutter with the limit of 20; it is static, so callers need no
     * instance.
     */
    public static String getBookmarkText(String text){
        return new TextCutter().getTextAfterCut(text, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
    }
    
    /**
     * Narrows the long page number to int and looks up its chapter title the same way fixed mode
     * does.
     */
    private String getReflowBookmarkText(CEBXDocWrapper docWrapper, long n,
            PageView pageViewShowing) {
        
        PositionData positionData = new PositionData((int) n);
        return handler.getChapterTitle(positionData);
    }
    
    /**
     * A structure document that is present but empty counts as having no reflow info.
     */
    private boolean haveReflowInfo(CEBXDocWrapper doc) {
        CEBXStructureDocWrapper reflowDoc = doc.GetStructureDoc();
        return (reflowDoc != null) && (!reflowDoc.IsEmpty());
    }
}
