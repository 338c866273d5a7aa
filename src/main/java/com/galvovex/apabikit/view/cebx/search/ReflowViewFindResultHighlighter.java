/*
 * Draws the rectangles of a reflow search hit over the reading view and moves the view to that
 * hit. prepareForHighlight jumps to the hit's start through PageDatasDeal and refreshes the pages.
 * highlight then stores the rectangles and posts an invalidate on the animation view, after which
 * draw fills each one converted by logicToClient. backupPosition saves the view's render result so
 * restorePosition can jump back to its start; removeSpots and cancelHighlight drop the rectangles
 * and refresh.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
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
	/**
	 * Guards restorePosition: mOldResult is read only once this is true.
	 */
	private boolean mBackuped = false;
	
	public ReflowViewFindResultHighlighter(CEBXReflowViewParent reflowView) {
		mReflowView = reflowView;
		// Takes the page data from ReadingViewHandler's static getter; the second constructor
		// takes it as a parameter instead.
		mPageDatas = ReadingViewHandler.getPageDatas();
	}
	public ReflowViewFindResultHighlighter(PageDatasDeal pageDatas, CEBXReflowViewParent reflowView) {
		mReflowView = reflowView;
		mPageDatas = pageDatas;
	}
	
	public void backupPosition() {
		if (null == mReflowView) {
			mBackuped = false;
			return;			
		}		
		mBackuped = true;
		mOldResult = mReflowView.getRenderResult();//保存当前的渲染结果，供之后恢复位置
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
	 * Needs backupPosition, or setmOldResult with setmBackuped(true), first.
	 */
	public void restorePosition() {
		if (mBackuped && null != mReflowView) {//如果恢复标识位为TRUE的话
			// Jumps to the start of the saved render result, not to the position of the last
			// search hit.
			mPageDatas.gotoPostion(mOldResult.posstart);
			//跳转回备份时的起始位置
		} else {
			ReaderLog.p(TAG, "not ready to restore!");			
		}
	}
	
	public boolean prepareForHighlight(CxFlowSearchResult flowSearchResult) {
		if (null == mReflowView) {
			return false;
		}
		
		gotoPos(flowSearchResult);
		
		// Clears queued page tasks before refreshing; the overload below also passes the searcher
		// to refreshPages.
		mPageDatas.clearTasks();
		mPageDatas.refreshPages();
		return true;
	}
	//刷新页面时传入searcher，供页面刷新时使用查找信息
	public boolean prepareForHighlight(CxFlowSearchResult flowSearchResult, BookContentReflowSearcher mSearcher) {
		if (null == mReflowView) {
			return false;
		}
		
		gotoPos(flowSearchResult);//将找到的结果跳转到高亮显示的页面		
		mPageDatas.clearTasks();
		mPageDatas.refreshPages(mSearcher);
		return true;
	}
	//给定mSpots，让绘制时知道真正要画什么东西
	public void highlight(ArrayList<CommonRect> spots) {
		// The list is kept by reference, so removeSpots later clears the caller's list too.
		mSpots = spots;
		mPageDatas.getAnimationView().postInvalidate();//刷新动画视图以绘制高亮
		if (null == mSpots) {
			ReaderLog.p(TAG, "null pointer ,no rects to draw!");
		}
	}
	
	public void removeSpots() {
		if (mSpots != null) {
			mSpots.clear();
		}
		if (null != mReflowView) {
			mPageDatas.clearTasks();
			mPageDatas.refreshPages();
		}
	}
	
	public void cancelHighlight() {
		mSpots = null;
		if (null == mReflowView) {
			ReaderLog.p(TAG, "no view to cancel!");
			return;
		}
		
		// Unlike removeSpots, this also calls setExtraDrawer(null) on the view, and mSpots is
		// already null, so draw returns early.
		mReflowView.setExtraDrawer(null);
		mPageDatas.clearTasks();
		mPageDatas.refreshPages();
	}
	
	private void gotoPos(CxFlowSearchResult flowSearchResult) {
		if (null == mReflowView) {
			return;
		}
		//装载到要高亮的地方,高亮的页面就是要被找到的页面(第一页)
		mPageDatas.gotoPostion4Hightlight(flowSearchResult.posstart);//高亮显示(第一个参数为起始页的流信息)
	}

	@Override
	public void draw(Canvas canvas) {
		if (null == mSpots) {
			return ;
		}
		
		// Rectangles are converted on every draw, so each frame uses the view's current mapping; a
		// new Paint with the default fill style is made per call.
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int n = mSpots.size();
		for (int i = 0; i != n; ++i) {
			Rect rect = mReflowView.logicToClient( mSpots.get(i) );//及時轉換座標
			canvas.drawRect(rect, paint);
		}
	}
}
