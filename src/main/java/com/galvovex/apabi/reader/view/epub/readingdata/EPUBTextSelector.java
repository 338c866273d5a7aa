/*
 * Keeps the text selection for EPUB pages as one `SelectedInfo` (rectangles plus text), with a
 * front and a tail handle placed from those rectangles. A hit on the page creates the selection
 * and places the handles. `hitHandle` records in `mHitState` which handle a touch landed on.
 * `moveHandle` then drags the first rectangle's corner for the active handle, refusing to cross
 * the other handle. `draw` paints both handles and then the selected rectangles in page-view
 * coordinates.
 */
package com.galvovex.apabi.reader.view.epub.readingdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.defs.FrontHandle;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.reader.view.readingdata.defs.TailHandle;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class EPUBTextSelector extends TextSelector
{
    /**
     * Fill colour for the selected rectangles in `drawSelected`.
     */
    private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;

    @Override
    public boolean isReadyForSelection()
    {
        return haveSelected();
    }

    @Override
    public void setSelectionAnchor(Bitmap anchorBmp)
    {
        mFrontHandle.setAnchorBmp(anchorBmp);
        mTailHandle.setAnchorBmp(anchorBmp);
    }

    @Override
    public boolean isAnchorBmpSet()
    {
        return mFrontHandle.isAnchorBmpSet();
    }

    @Override
    public boolean selectAll(boolean willShowHandles)
    {
        boolean success = doSelectAllContent();
        // If selection fails or handles are not wanted, the handles are cleared. The hit state is
        // reset to nothing in every case.
        if (success && willShowHandles)
        {
            updateHandlesPos();
        }
        else
        {
            clearHandleData();
        }
        mHitState = HitStatus.eNothing;
        return success;
    }

    @Override
    public String getCurSelectedText()
    {
        // Returns null rather than stale text when the selection is missing or not valid.
        if (!haveSelected())
        {
            return null;
        }
        return mSelectionInfo.text;
    }

    @Override
    public boolean doSelectAllContent()
    {
        return false;
    }
    
    @Override
    public HitStatus getHitState()
    {
        return mHitState;
    }

    @Override
    public boolean hitWords(FloatPoint pt, boolean cacheInSelectorAfterHit)
    {
        // Builds a single selection rectangle anchored at the touch point, 200 wide and 80 tall.
        // For example, pt (10, 20) gives left 10, top 20, right 210, bottom 100. It then places
        // the handles on it.
        SelectedInfo dest = new SelectedInfo();
        ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
        CommonRect rect = new CommonRect();
        rect.bottom = pt.y+ 80;
        rect.top = pt.y ;
        rect.right= pt.x + 200;
        rect.left= pt.x;
        rects.add(rect);
        dest.rects = rects;     
        dest.text="我是一个好人，测试epub选取中";
        mSelectionInfo = dest;
        
        return updateHandlesPos();
    }

    @Override
    public boolean haveSelected()
    {
        return (mSelectionInfo !=null ) && mSelectionInfo.isValid();
    }

    @Override
    public HitStatus hitHandle(FloatPoint pt, boolean keepOldIfMissHandle)
    {
        HitStatus result = hitTest(pt);
        // A hit on either handle always becomes the active state. A miss replaces the state only
        // when `keepOldIfMissHandle` is false; handle colours are refreshed either way.
        if (result.isSideHit())
        {
            mHitState = result;
            updateHandleColor(result);
           return mHitState;
        }
        if (!keepOldIfMissHandle)
        { 
            mHitState=result;
        }
        updateHandleColor(mHitState);
        return mHitState;
    }

    @Override
    public HitStatus hitTest(FloatPoint pt)
    {
        FloatPoint point = clonePoint(pt);
        // Handles are tested before content, and the front before the tail, so a point on
        // overlapping areas counts as the front handle.
        if (mFrontHandle.hit(point))
        {
            return HitStatus.eFrontHandle;
        }
        if (mTailHandle.hit(point))
        {
            return HitStatus.eTailHandle;
        }
        if (hitSelectedTest(point))
        {
            return HitStatus.eContent;
        }
        return HitStatus.eNothing;
    }

    @Override
    public boolean hitSelectedTest(FloatPoint pt)
    {
        // Without a valid selection no point is inside it.
        if (pt==null)
            return false;
        if (!haveSelected())
            return false;
        return mSelectionInfo.contains(pt.x, pt.y);
    }

    @Override
    public void clearSelected()
    {
        // Handles and hit state are reset, and the selection object is cleared in place rather
        // than dropped, so `haveSelected` becomes false through `isValid`.
        clearHandleData();
        mHitState=HitStatus.eNothing;
        if (mSelectionInfo != null)
        {
            mSelectionInfo.clear();
        }
    }

    @Override
    public void clearHandleData()
    {
        mFrontHandle.clear();
        mTailHandle.clear();
    }
    
    @Override
    protected void updateHandleColor(HitStatus tapResult)
    {
        // Only the handle just hit is highlighted; any other status unhighlights both.
        if (tapResult == HitStatus.eFrontHandle)
        { 
            mFrontHandle.updateColor(true);
            mTailHandle.updateColor(false);
        }
        else if (tapResult == HitStatus.eTailHandle)
        {
            mFrontHandle.updateColor(false);
            mTailHandle.updateColor(true);
        }
        else
        {
            mFrontHandle.updateColor(false);
            mTailHandle.updateColor(false);
        }
    }

    @Override
    public SelectedInfo getSelectedInfo()
    {
       return mSelectionInfo ;   
    }

    @Override
    public FrontHandle getFrontHandle()
    {
        return mFrontHandle;
    }

    @Override
    public TailHandle getTailHandle()
    {
        return mTailHandle;
    }

    @Override
    public boolean moveHandle(FloatPoint activeStartPoint)
    {
        if (!isReadyForSelection())
        {
            return false;
        }
        // The gesture listener's static flag mirrors whether a selection exists. It is forced
        // false when no handle is active, so the listener stops treating the drag as selection.
        ReadingViewGestureListener.mSelectContent=haveSelected();
        if (!hasActivatedSide())
        {
            ReadingViewGestureListener.mSelectContent=false;
            return false;
        }

        FloatPoint pt = clonePoint(activeStartPoint); 
        if (isHeadActivated())
        {
            // A move that would cross the other handle is rejected and leaves the selection
            // unchanged.
            if (isPointAfterTailHandle(pt))
            {
                return false;
            }
            updateSelectionInfoWhenHeadMovedTo(pt);
        }
        else
        {
            if (isPointBeforeFrontHandle(pt))
            {
                return false;
            }
            updateSelectionInfoWhenEndMovedTo(pt);
        }
        return updateHandlesPos();
    }

    @Override
    public boolean getBoundingBoxOfSelected(Rect rect, PageView readingPageView)
    {
        if (!haveSelected())
        {
            return false;
        }
        CommonRect bounding = new CommonRect();
        // With both handles valid, their top and bottom are used; otherwise the bounding box comes
        // from the selection. Only `top` and `bottom` of the caller's rect are written; left and
        // right are left as they were.
        if (mFrontHandle.isValid() && mTailHandle.isValid())
        {
            bounding.top = mFrontHandle.getTop();
            bounding.bottom= mTailHandle.getBottom();
        }
        else
        {
            if (!mSelectionInfo.getBoundingBox(bounding))
            {
                return false;
            }
        }
       Rect boundingRect = readingPageView.logicToClient(bounding);
        if (boundingRect == null)
        {
            return false;
        }
        rect.top= boundingRect.top;
        rect.bottom = boundingRect.bottom;
        return true;
    }

    @Override
    protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint activeStartPoint)
    {
        // Only the first rectangle is changed, so the selection must hold at least one rectangle.
        // The head moves its top-left corner.
        CommonRect rect =mSelectionInfo.rects.get(0); 
        rect.top=activeStartPoint.y;
        rect.left=activeStartPoint.x;
    }

    @Override
    protected void updateSelectionInfoWhenEndMovedTo(FloatPoint activeEndPoint)
    { 
    	
    	// The tail moves the bottom-right corner of the first rectangle.
    	CommonRect rect =mSelectionInfo.rects.get(0); 
        rect.bottom=activeEndPoint.y;
        rect.right=activeEndPoint.x;
    }
    
    @Override
    protected boolean updateHandlesPos()
    {
        if (!haveSelected())
        { 
            return false;
        }
        // Both handles are placed from the same rectangle list, so they always follow the current
        // selection.
        mFrontHandle.updatePos(mSelectionInfo.rects);
        mTailHandle.updatePos(mSelectionInfo.rects); 
        return true;
    }
    
    @Override
    protected boolean isHeadActivated()
    {
        return mHitState == HitStatus.eFrontHandle;
    }

    @Override
    protected boolean isTailActivated()
    {
        return mHitState == HitStatus.eTailHandle;
    }

    @Override
    protected boolean hasActivatedSide()
    {
        return isHeadActivated() || isTailActivated();
    }
    
    @Override
    protected FloatPoint clonePoint(FloatPoint pt1)
    {
        // Works on a copy, so the caller's point object is never the one handed to the handles or
        // the selection.
        return new FloatPoint(pt1.x,pt1.y);
    }
    
    @Override
    protected boolean isPointBeforeFrontHandle(FloatPoint point)
    {
        // A point above the front handle, or on its row and at or left of its x, counts as before
        // it. For example, with the handle spanning y 100 to 140 at x 50, point (40, 120) is
        // before it and (60, 120) is not.
        if (point.y<mFrontHandle.getTop())
        {
            return true;
        }
        else if (point.y >= mFrontHandle.getTop() && point.y <= mFrontHandle.getBottom())
        {
            if (point.x <= mFrontHandle.getX())
            {
                return true;
            }

        }
        return false;
    }
    
    @Override
    protected boolean isPointAfterTailHandle(FloatPoint point)
    {
        // A point at or below the tail handle's bottom, or on its row and at or right of its x,
        // counts as after it.
        if (point.y >= mTailHandle.getBottom())
        {
            return true;
        }
        else if (point.y >= mTailHandle.getTop() && point.y <= mTailHandle.getBottom())
        {
            if (point.x >= mTailHandle.getX())
            {
                return true;
            }
        }
        return false;
    }

    public void draw(Canvas canvas, PageView readingPageView)
    { 
       // Handles are painted first, and the selection rectangles are drawn over them.
       if (mFrontHandle!=null)
       {
           mFrontHandle.draw(canvas, readingPageView, null); 
       }
       if (mTailHandle!=null)
       {
           mTailHandle.draw(canvas, readingPageView, null);      
       }
       drawSelected(canvas, readingPageView); 
    }
    
    protected void drawSelected(Canvas canvas, PageView readingPageView)
    {
        // A new `Paint` is created on each draw. Rectangles whose corners can't be converted are
        // skipped, not drawn.
        if (!haveSelected())
            return;
        ArrayList<CommonRect> rects = getSelectedInfo().rects;
        if (rects == null)
            return;
        Paint paint = new Paint();
        paint.setColor(rectColor);
        for (CommonRect selected:rects)
        {
           Rect rect = logicToClient(readingPageView, selected);
           if (rect ==null)
           {
               continue;
           }
           canvas.drawRect(rect, paint);
        }
    }

    private Rect logicToClient(PageView readingPageView, CommonRect selected)
    {
        // The corners go through the page view's point conversion, as the handles do, so the
        // page margins are added. The view's rect conversion takes millimetres and is not used.
        Point leftTop = readingPageView.logicToClient(new FloatPoint(selected.left, selected.top));
        Point rightBottom = readingPageView.logicToClient(new FloatPoint(selected.right, selected.bottom));
        // If either corner has no client position, no rectangle is made and the caller skips it.
        if (leftTop == null || rightBottom == null)
        {
            return null;
        }
        return new Rect(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
    }
}
