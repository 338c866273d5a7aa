package com.galvovex.apabikit.view.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * Draw all the searched rects in fixedflow.
 * Will tell PageView what to draw and when to redraw
 * 
 */
public class FixedflowSearchResultHighlighter implements ViewExtraDrawer {
    private final static String TAG = "FixedflowSearchResultHighlighter";

    private PageView mFixedflowView = null;
    private PageDatasDeal mPageDatas = null;
    
    private ArrayList<Rect> mRects = null;
    
    // for backup 
    private float mFixedScale = 0.0f;
    private long mCurPageNum = 0;
    private int mZoomType = 0;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private boolean mBackuped = false;
    
    public FixedflowSearchResultHighlighter(PageDatasDeal aPageDatas, PageView fixedflowView)
    {
        mPageDatas = aPageDatas;
        mFixedflowView = fixedflowView;
        
        if (mFixedflowView == null)
        {
            ReaderLog.e(TAG, "no fixed view to decorate, null pointer!");
        }
        // the default value of view extra drawer is null, so this operation
        // will not cause later refreshing. (this is the prerequisite when you know how
        // FixedflowSearchResultHighlighter works)
        mFixedflowView.setExtraDrawer(this);
    }
    
    /**
     * 
    * Reason for backup and sign to restore:
    *    * When the result is locally, the view position is not visible. So 
    *      backup current position first and then restore.
    * 
     */
    public void backupPosition()
    {
        // Cleared first, so restorePosition does nothing unless this backup ran to the end.
        mBackuped = false;
        if (mFixedflowView == null)
        {
            return;
        }
        mCurPageNum = mFixedflowView.getCurPage();
        mFixedScale = mFixedflowView.getScale();
        mZoomType = mFixedflowView.getZoomType();
        // Offsets are kept as int, so fractions are dropped on restore.
        mOffsetX = (int)mFixedflowView.getOffsetX();
        mOffsetY = (int)mFixedflowView.getOffsetY();
        
        // correct zoom type to USERDEFINED, or it will be hindered when it's FITPAGE or so.
        mFixedflowView.correctZoomType(null);
        mBackuped = true;
        
    }
    
    public void restorePosition()
    { 
        // mBackuped is not cleared here, so the same backup can be restored more than once.
        if (!mBackuped || mFixedflowView == null)
        {
            ReaderLog.p(TAG, "not ready to restore !");
            return;
        }
        mPageDatas.gotoPage(mCurPageNum);
        mFixedflowView.setScale(mFixedScale);
         //you must set first the ZOOMTYPE_USERDEFINED (in backup section) and then the two offsets.
        mFixedflowView.setZoomType(mZoomType);
        mFixedflowView.setOffsetX(mOffsetX);
        mFixedflowView.setOffsetY(mOffsetY);
    }

    public void setmBackuped(boolean mBackuped) {
        this.mBackuped = mBackuped;
    }

    public long getmCurPageNum() {
        return mCurPageNum;
    }

    public void setmCurPageNum(long mCurPageNum) {
        this.mCurPageNum = mCurPageNum;
    }

    /**
     * Draw esp. rect
     * 
     */
    public void highlight(int autoPageNum, CommonSearchResult searchResult)
    {
        // Previous rects are dropped before the input is checked. After an early return, nothing
        // from the last highlight is drawn at the next redraw.
        if (mRects == null)
        {
            mRects = new ArrayList<Rect>();
        }
        else
        {
            mRects.clear(); 
        }
        if (searchResult.rects.isEmpty() || mFixedflowView == null)
        {
            ReaderLog.e(TAG, "null or empty rects, or view not set!");
            return;
        }
        
        // 1.get necessary info
        // goto the page
        mPageDatas.gotoPage(autoPageNum);
        // The conversion below works on copies, so the rects in searchResult keep their original
        // coordinates.
        ArrayList<CommonRect> searchResultRects = copyListDeeply(searchResult.rects);
        PageRender pageRender = mFixedflowView.getPageRender();
        if (pageRender != null)
        {
            // Converted only when the page render uses math coordinates. Otherwise the rects are
            // used as they are.
            if (pageRender.isMathCoordsSystem())
            {
                for (CommonRect anElement : searchResultRects)
                {
                    pageRender.convertToScreenCoords(anElement, autoPageNum);
                }
            }
        }
        // get current rectangle's logic pos
        CommonRect firstRectInLogic = searchResultRects.get(0);
        FloatPoint leftTopInLogic = new FloatPoint(firstRectInLogic.left, firstRectInLogic.top); 
        Point leftTopInPage = mFixedflowView.logicToPage(leftTopInLogic);
        
        // 3. update view and center the view as the left top
        //    NOTE:you MUST refresh pages first to let the page view to know where is the new page.
        //         or the following updateOffsetWhenCenteredAs will not function
        mPageDatas.refreshPages();
        mFixedflowView.updateOffsetWhenCenteredAs(leftTopInPage, false); //@TIP this has relayout but to do again to let spot draw
        
        // 4. update spots
        for (CommonRect anElement : searchResultRects)
        {
            // Client rects are taken after centering because they depend on the offset just set.
            // They are not recomputed if the view moves later.
            Rect rc = mFixedflowView.logicToClient(anElement); // the new client point
            mRects.add(rc);
        }
        
        // 5. refresh pages agian and draw spots
        mPageDatas.refreshPages();
    }
    
    /**
     * Copy every rect, so converting the coordinates leaves the search result untouched.
     * @param list
     * @return
     */
    private ArrayList<CommonRect> copyListDeeply(ArrayList<CommonRect> list)
    {
        ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
        for (CommonRect anElement : list)
        {
            CommonRect rect = new CommonRect(anElement);
            ret.add(rect);
        }
        return ret;
    }
    
    public void removeSpots()
    {
        if (mRects != null)
        {
            mRects.clear();
        }
        
        if (mFixedflowView != null)
        {
            mPageDatas.refreshPages();
        }
    }
    
    public void cancelHighlight(boolean restorePosition)
    {
        if (mFixedflowView == null)
        {
            warningOfNullPointer();
            return;
        }
        // Detaching the drawer stops draw from being called. mRects is kept.
        mFixedflowView.setExtraDrawer(null);
        mPageDatas.refreshPages();
    }
    
    private void warningOfNullPointer()
    {
        ReaderLog.e(TAG, "Null Pointer !!!");
    }
    
// ViewExtraDrawer Implementation    

    @Override
    public void draw(Canvas canvas) {
        // Fills each stored client rect with the selected-text colour. A new Paint is made on
        // every draw.
        if (mRects != null && !mRects.isEmpty())
        {
            // draw the rects
            Paint paint = new Paint();
            paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
            for (Rect anElement : mRects)
            {
                canvas.drawRect(anElement, paint);
            }
        }
    }
    
}
