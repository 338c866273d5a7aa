/*
 * Describes one queued page-render request and applies it to a PageView when RenderPagesTask's
 * worker thread calls render. A reflow task either redraws the current page or, for a page turn,
 * copies the neighbouring page's cached result from RenderPagesTask.mRenderResultMap into the view
 * and steps to the new page. A fixed-layout task may shift the view by an offset set through
 * movePage, may switch to fit-page at the minimum scale, and then goes to the page. The remaining
 * accessors expose state left in the page view or in this object after rendering, such as the
 * content selector, bookmark text and page rectangles.
 */
package com.galvovex.apabi.reader.view.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;
import com.galvovex.apabi.reader.view.txt.TxtRenderResult;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.io.Serializable;

public class PageTaskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	//线程退出
	public final static int STOP = 0;
	//清除缓存
	public final static int CLEAR = 1;
	//上一页
	public final static int TURN_PAGE_PRE = 2;
	//下一页
	public final static int TURN_PAGE_NEXT = 3;
	//在当前页加载
	public final static int TURN_PAGE_CUR = 4;
    //restore后重新载入数据
    public final static int RESTORE_REFLOW_POSION = 5;
    //绘制所有内容
    public final static int DRAW_ALL_CONTENT = 6;
    //移动页面
    public final static int MOVE_PAGE = 7;
    //计算页的最大边界
    public final static int CAL_MAX_PAGE_RECT = 8;
    //是否是最小页
    public static boolean isMinScale = false; 

	private PageView mPageView = null;

	private CxFlowRenderResult mPreTaskRenderResult = null;

	private long mPageNum = 0;
	/**
	 * Only reflow tasks are made valid in the constructor; RenderPagesTask.checkTask keeps a valid
	 * task at the head of an oversized queue and drops invalid ones.
	 */
	private boolean mIsValid = false;

	private int mTaskType;
	//是否为流版的任务
	private boolean isReflowType;
	//是否是还原之后的任务
	boolean mRstoreKernelPosition = false;
	private int mDx;
	private int mDy;
	
	private Rect maxPageRect = new Rect();
	private Rect pageRect = new Rect();
	private float minScalFitPage = 1;
	private boolean repairPageNum;

	public PageTaskInfo(PageView pageView, long pageNum, int taksType, boolean isReflowType)
	{
		mPageView = pageView;
		mPageNum = pageNum;
		mTaskType = taksType;
		this.isReflowType = isReflowType;
		if(this.isReflowType)
		{
			mIsValid = true;
		}
	}
	
	public void render(CxFlowPosition cxFlowPosition)
	{
	}

	//非流版可以直接渲染，不用等到还原
	public void render(Bitmap mRenderBitmap, CxFlowRenderResult mRenderResult)
	{
		mPageView.setPageData(mRenderBitmap);
		if(isReflowType)
		{
			boolean moveUp = false;
			// A restore task redraws the current page with moveUp true and does not set the page
			// number.
			if(mTaskType == RESTORE_REFLOW_POSION)
			{
				moveUp = true;
			}
			else
			{
				mPageView.setPageNum(mPageNum);
				// Page turns return early, so they never reach the drawCurPage call below.
				if(mTaskType == TURN_PAGE_PRE)
				{
					doPreRender(mRenderResult);
					return;
				}
				else if(mTaskType == TURN_PAGE_NEXT)
				{
					doNextRender(mRenderResult);
					return;
				}
			}
			mPageView.drawCurPage(moveUp, true, false);
		}
		else
		{
			// The offset comes from an earlier movePage call on this task; it stays 0, 0 if none
			// was made.
			if(mTaskType == MOVE_PAGE)
			{
				mPageView.movePage(mDx, mDy);
			}
			// DRAW_ALL_CONTENT, or the static isMinScale flag shared by all tasks, forces fit-page
			// zoom at the view's minimum scale before gotoPage, and the chosen scale is kept in
			// minScalFitPage.
			if(getTaskType() == DRAW_ALL_CONTENT || isMinScale)
			{
				mPageView.setIsMinPage(true);
				mPageView.setZoomType(ViewDefinitions.PAGEZOOM_FIT_PAGE);
				mPageView.updateScales();
				minScalFitPage = mPageView.getMinScale();
				mPageView.setScale(minScalFitPage);
			}
			mPageView.clearPendingState();
			mPageView.gotoPage(getPageNum());
			// After the page is drawn, min-page mode is switched off and the view size is
			// recorded; the left and top of pageRect stay 0.
			if(getTaskType() == DRAW_ALL_CONTENT || isMinScale)
			{
				mPageView.setIsMinPage(false);
				pageRect.right = mPageView.getPageViewWidth();
				pageRect.bottom = mPageView.getPageViewHeight();
			}
			mPageView.drawVideoImage();
		}
	}

	//由前后台同时渲染，本任务对象不去渲染
	//流版使用
	private void doPreRender(CxFlowRenderResult mRenderResult)
	{
		// Going back to page n reuses the cached result of page n + 1, which is the page being
		// left; mPre is set to true and the selector cleared only for TXT results.
		mPreTaskRenderResult = RenderPagesTask.mRenderResultMap
				.get(mPageNum + 1);
		if(mPreTaskRenderResult instanceof TxtRenderResult)
		{
		    ((TxtRenderResult)mPreTaskRenderResult).mPre = true;
		    mPageView.setContentSelector(null);
		}
		mPageView.cloneContent(mPreTaskRenderResult);
		// The restore flag, which checkTask may have set, is passed through to the page turn.
		mPageView.prevPage(mRstoreKernelPosition);
	}

	//由前后台同时渲染，本任务对象不去渲染
	//流版使用
	private void doNextRender(CxFlowRenderResult mRenderResult)
	{
		// Forward turn: the cached result of page n - 1 is cloned, with mPre set to false for TXT
		// results.
		mPreTaskRenderResult = RenderPagesTask.mRenderResultMap
				.get(mPageNum - 1);
		if(mPreTaskRenderResult instanceof TxtRenderResult)
		{
		    ((TxtRenderResult)mPreTaskRenderResult).mPre = false;
		    mPageView.setContentSelector(null);
		}
		mPageView.cloneContent(mPreTaskRenderResult);
		mPageView.nextPage(mRstoreKernelPosition);
	}

	public long getPageNum()
	{
		return mPageNum;
	}

	public void destoryPageData()
	{
	}

	public CxFlowRenderResult getRenderResult()
	{
		return mPageView.getRenderResult();
	}

	public boolean isDocBegin()
	{
		return false;
	}

	public boolean isDocEnd()
	{
		return false;
	}

	public int getTaskType()
	{
		return mTaskType;
	}

	public boolean getTaskIsValid()
	{
		return mIsValid;
	}

	public ContentSelector getContentSelector()
	{
		return mPageView.getContentSelector();
	}
	
	public String getBookMarkContent()
	{
	    // The cast fails for page views that are not TXTPageViewParent; RenderPagesTask calls this
	    // only after isTxtTask returns true.
	    return ((TXTPageViewParent)mPageView).getBookmarkContent();
	}
	
	public boolean isTxtTask()
	{
	    return mPageView instanceof TXTPageViewParent;
	}
	
	public void movePage(int dx, int dy)
	{
		mDx = dx;
		mDy = dy;
	}
	
	public void setIsRestoreTask(boolean mRstoreKernelPosition)
	{
		this.mRstoreKernelPosition = mRstoreKernelPosition;
	}

	/**
	 * Fills maxPageRect in place from the page view; RenderPagesTask runs this for
	 * CAL_MAX_PAGE_RECT tasks, and the result is then read through getMaxPageRect.
	 */
	public void getMaxPageReact()
	{
		mPageView.getMaxPageRect(maxPageRect);
	}

	public Rect getMaxPageRect()
	{
		return maxPageRect;
	}
	
	public Rect getPageRect()
	{
		return pageRect;
	}
	
	public float getMinScalFitPage()
	{
		return minScalFitPage;
	}
	
	public void setMinScalFitPage(float min)
	{
		this.minScalFitPage = min;
	}

	public boolean isRepairPageNum()
	{
		return repairPageNum;
	}

	public void setRepairPageNum(boolean repairPageNum)
	{
		this.repairPageNum = repairPageNum;
	}
}
