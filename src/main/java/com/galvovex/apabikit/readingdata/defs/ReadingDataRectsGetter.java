/*
 * Interface through which the annotation UI asks for the rectangles covering highlight and
 * underline or delete-line items. Each can be returned as screen Rects converted through a
 * PageView, or as document-coordinate CommonRects. The interface also supplies the current scale
 * and a range intersection test.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public interface ReadingDataRectsGetter
{
    /**
     * 返回一个标注项的包围矩形集，该包围矩形集即是UI层供收容该标注项的矩形集
     * @param reflowHighlight
     */
    ArrayList<Rect> getRects( Highlight reflowHighlight, PageView converter );
    
    /**
     * 返回一个下划线项或删除线项的包围矩形集，该包围矩形集即是UI层供收容该标注项的矩形集
     * @param reflowUnderlineDeleteline
     */
    ArrayList<Rect> getRects( CommonBaseForUnderLineAndDeleteLine reflowUnderlineDeleteline, PageView converter );
    
    /**
     * 返回一个标注项的包围矩形集（内部使用，故是PositionInDocumentCoord型矩形集，而非UI层要求的UI型矩形集)
     * @param reflowHighlight
     */
    ArrayList<CommonRect> getRects( Highlight reflowHighlight, boolean isRowNeedExtended );
    
    /**
     * 返回一个下划线项或删除线项的包围矩形集
     * @param reflowUnderlineDeleteline
     */
    ArrayList<CommonRect> getRects( CommonBaseForUnderLineAndDeleteLine reflowUnderlineDeleteline, boolean isHeight24HorizontalSimple );
    
    /**
     * 获取一些ReadingData类对象需要了解的缩放比
     */
    float getScale();
    
    /**
     * Reports whether the span between the two reference positions intersects; the exact test
     * belongs to the implementation.
     */
    boolean intersects( RefPos startPos, RefPos endPos );
}
