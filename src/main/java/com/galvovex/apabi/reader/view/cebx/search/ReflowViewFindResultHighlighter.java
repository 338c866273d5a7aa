/*
 * Shows a search hit in the reflow view. It can remember the render result currently shown, move
 * the page data to a hit and refresh the pages, and keep a list of rectangles that draw paints
 * over the page. prepareForHighlight moves and refreshes, highlight hands in the rectangles and
 * requests a redraw, and removeSpots or cancelHighlight take them away. restorePosition returns to
 * the start of the remembered render result.
 */
package com.galvovex.apabi.reader.view.cebx.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReflowViewFindResultHighlighter implements ViewExtraDrawer {
    private static final String TAG = "ReflowViewFindResultHighlighter";
    private CEBXReflowViewParent mReflowView = null;
    private PageDatasDeal mPageDatas = null;
    private CxFlowRenderResult mOldResult = null;
    private ArrayList<CommonRect> mSpots = null;
    private boolean mBackuped = false;
    
    /**
     * The view's context must be a ReadingViewActivity, because the page data is taken from it by
     * a cast.
     */
    public ReflowViewFindResultHighlighter(CEBXReflowViewParent reflowView) {
        mReflowView = reflowView;
        mPageDatas = ((ReadingViewActivity) reflowView.getContext()).getPageDatas();
    }
    public ReflowViewFindResultHighlighter(PageDatasDeal pageDatas, CEBXReflowViewParent reflowView) {
        mReflowView = reflowView;
        mPageDatas = pageDatas;
    }
    /**
     * With no view, the flag stays false and restorePosition does nothing.
     */
    public void backupPosition() {
        if (mReflowView == null) {
            mBackuped = false;
            return;
        }
        mBackuped = true;
        mOldResult = mReflowView.getRenderResult();
        
    }
    public void setmOldResult(CxFlowRenderResult mOldResult) {
        this.mOldResult = mOldResult;
    }
    public CxFlowRenderResult getmOldResult() {
        return mOldResult;
    }
    public void setmBackuped(boolean mBackuped) {
        this.mBackuped = mBackuped;
    }
    /**
     * Needs backupPosition to have run first, or setmBackuped(true) together with setmOldResult.
     */
    public void restorePosition() {
        if( mBackuped == false || mReflowView == null ) {
            ReaderLog.p(TAG,"not ready to restore!");
            return;
        }
        mPageDatas.gotoPostion(mOldResult.posstart);
    }
    
    /**
     * Moves to the hit's start position, drops pending page tasks and refreshes the pages. The
     * second overload does the same but passes the searcher on to refreshPages.
     */
    public boolean prepareForHighlight(CxFlowSearchResult flowSearchResult) {
        if (mReflowView == null) {
            return false;
        }
        gotoPos(flowSearchResult);
        mPageDatas.clearTasks();
        mPageDatas.refreshPages();
        
        return true;
    }
    public boolean prepareForHighlight(CxFlowSearchResult flowSearchResult, BookContentReflowSearcher mSearcher) {
        if (mReflowView == null) {
            return false;
        }
        gotoPos(flowSearchResult);
        mPageDatas.clearTasks();
        mPageDatas.refreshPages(mSearcher);
        
        return true;
    }
    /**
     * Keeps the list itself, not a copy, and asks the animation view to redraw; postInvalidate may
     * be called from any thread. A null list means draw paints nothing.
     */
    public void highlight(ArrayList<CommonRect> spots) {
        mSpots = spots;
        mPageDatas.getAnimationView().postInvalidate();
        if(mSpots == null) {
            ReaderLog.p(TAG,"null pointer ,no rects to draw!");
        }
    }
    
    /**
     * Empties the stored list in place, which also empties the list the caller gave to highlight.
     */
    public void removeSpots() {
        if (mSpots != null) {
            mSpots.clear();
        }
        if ( mReflowView != null) {
            mPageDatas.clearTasks();
            mPageDatas.refreshPages();
        }
    }
    
    /**
     * Drops the rectangles and detaches any extra drawer from the view before refreshing the
     * pages.
     */
    public void cancelHighlight() {
        mSpots = null;
        if (this.mReflowView == null) {
            ReaderLog.p(TAG,"no view to cancel!");
        }
        else {
            this.mReflowView.setExtraDrawer(null);
            mPageDatas.clearTasks();
            mPageDatas.refreshPages();
        }
    }
    
    private void gotoPos(CxFlowSearchResult flowSearchResult) {
        if (mReflowView== null) {
            return ;
        }
        mPageDatas.gotoPostion4Hightlight(flowSearchResult.posstart);
    }
    
    /**
     * Rectangles are kept in the view's logical coordinates and converted with logicToClient on
     * every draw, each filled with the selected text color.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mSpots == null) {
            return;
        }
        
        Paint paint = new Paint();
        paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
        
        int n = mSpots.size();
        for (int i =0; i < n; ++i) {
            Rect rect = mReflowView.logicToClient(mSpots.get(i));
            canvas.drawRect(rect, paint);
        }
    }

}
