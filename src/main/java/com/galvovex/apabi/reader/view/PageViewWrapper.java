/*
 * Declares what a flippable page exposes: begin and end checks, a drawing result to get or set,
 * start and end positions, flip targets set from a position or a neighbouring page, preparing
 * adjacent page data, and flushing for render.
 */
package com.galvovex.apabi.reader.view;

import com.galvovex.apabi.reader.view.common.PagePosInfo;
import com.galvovex.apabi.reader.view.txt.DrawingResult;

public interface PageViewWrapper
{
    boolean isEnd();
    boolean isBegin();
    
    DrawingResult getDrawingResult();
    boolean setDrawingResult(DrawingResult drawingResult);
    
    PagePosInfo getStartPosInfo();
    PagePosInfo getEndPosInfo();
    
    void setPosForFlipNext(PagePosInfo posInfo);
    void setPosForFlipNext(PageViewWrapper pageView);
    void setPosForFlipPrev(PagePosInfo posInfo);
    void setPosForFlipPrev(PageViewWrapper pageView);
    
    boolean preparePrevPageData();
    boolean prepareNextPageData();
    void flushForRender();
}
