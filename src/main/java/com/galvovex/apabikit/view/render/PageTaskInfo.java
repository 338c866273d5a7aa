/*
 * Describes one page render job for the render thread and carries it out on a page view. The task
 * type chooses the path in render. Flowing layouts turn pages by cloning the cached render result
 * of the neighbouring page from RenderPagesTask before moving the view, or else redraw the current
 * page. Fixed layouts may scroll by an offset stored earlier through movePage, optionally switch
 * to a fit-whole-page scale, and then jump to the page number. Settings such as the offset,
 * restore flag and page-number repair must be applied before the thread calls render, and results
 * such as the page rectangles are read back afterwards.
 */
package com.galvovex.apabikit.view.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.io.Serializable;

/*
 * 页面的渲染任务类
 */

public class PageTaskInfo implements Serializable {

	/**
	 * Task type codes read by RenderPagesTask; STOP and CLEAR empty its queue and caches when
	 * added, and CAL_MAX_PAGE_RECT is handled without rendering.
	 */
	public static final int STOP = 0;
	public static final int CLEAR = 1;
	public static final int TURN_PAGE_PRE = 2;
	public static final int TURN_PAGE_NEXT = 3;
	public static final int TURN_PAGE_CUR = 4;
	public static final int RESTORE_REFLOW_POSION = 5;
	public static final int DRAW_ALL_CONTENT = 6;
	public static final int MOVE_PAGE = 7;
	public static final int CAL_MAX_PAGE_RECT = 8;
	private static final long serialVersionUID = 1L;
	private PageView mPageView = null;
	private CxFlowRenderResult mPreTaskRenderResult = null;
	private long mPageNum = 0;
	private int mTaskType;
	/**
	 * Set only for flowing-layout tasks; when the render queue trims a backlog it drops tasks that
	 * are not valid and keeps a valid one, marking it to restore the kernel position.
	 */
	private boolean mIsValid = false; // 是否有效
	private boolean isReflowType;// 是否是流式
	boolean mRstoreKernelPosition = false; // 流式渲染之后是否还原kernel位置

	private Rect maxPageRect = new Rect();
	private Rect pageRect = new Rect();

	private int mDx;
	private int mDy;
	/**
	 * Shared by every task: when set, each fixed-layout render takes the fit-whole-page path just
	 * as a draw-all-content task does.
	 */
	public static boolean isMinScale = false;

	private float minScalFitPage = 1.0f;
	private boolean repairPageNum;

	public PageTaskInfo(PageView pv, long pageNum, int taskType, boolean isReflowType) {
		mPageView = pv;
		mPageNum = pageNum;
		mTaskType = taskType;
		this.isReflowType = isReflowType;
		if (this.isReflowType) {
			mIsValid = true;
		}
	}

	public void render(Bitmap renderBitmap, CxFlowRenderResult reflowPosition) {
		// The bitmap is handed to the view before any branch, so every task type draws into it.
		mPageView.setPageData(renderBitmap);
		
		if (isReflowType){
			boolean isPositionRender = false;
			if (mTaskType == RESTORE_REFLOW_POSION) {//重新获取位置，并更新数据
				isPositionRender = true;
			} else {
				// Set before the turn, though a previous-page turn overrides it with the following
				// page number when repairPageNum is set.
				mPageView.setPageNum(mPageNum);
				if (mTaskType == TURN_PAGE_PRE){//前一页
					// Page turns return here, skipping drawCurPage.
					doPreRender(reflowPosition);					
					return;
				} else if (mTaskType == TURN_PAGE_NEXT) {//下一页
					doNextRender(reflowPosition);		
					return;			
				}
			}
			mPageView.drawCurPage(isPositionRender, true,false);
		} else {//pdf
			if (mTaskType ==  MOVE_PAGE) {//当前页面滑动
				// Uses the offset stored by movePage, which must be called before this task is
				// rendered.
				mPageView.movePage(mDx,mDy);
			}
			// Zoom type and scales are set before gotoPage so the page is laid out at its minimum
			// fit scale, which is kept in minScalFitPage.
			if(getTaskType() == DRAW_ALL_CONTENT || isMinScale){
				mPageView.setIsMinPage(true);
				mPageView.setZoomType(2);
				mPageView.updateScales();
				minScalFitPage = mPageView.getMinScale();
				mPageView.setScale(minScalFitPage);
			}
			
			mPageView.clearPendingState();
			mPageView.gotoPage(getPageNum());
			// After the jump the min-page flag is cleared and the view's size becomes the right
			// and bottom of pageRect, whose left and top stay 0.
			if(getTaskType() == DRAW_ALL_CONTENT || isMinScale){
				mPageView.setIsMinPage(false);
				pageRect.right = mPageView.getPageViewWidth(); 
				pageRect.bottom = mPageView.getPageViewHeight(); 
			}
	        mPageView.drawVideoImage(); // 为了更新video中的图像等
		}
	}
	
	public void render(CxFlowPosition reflowPosition) {

	}

	private void doPreRender(CxFlowRenderResult reflowPosition) {
		if (this.isRepairPageNum()) {
			mPageView.setPageNum(mPageNum + 1);
		}
		
		// Going back to page N clones the result cached for page N+1, the page being left; a
		// next-page turn clones N-1 the same way, and a missing entry passes null to cloneContent.
		mPreTaskRenderResult = RenderPagesTask.mRenderResultMap.get(mPageNum+1);
		mPageView.cloneContent(mPreTaskRenderResult);

		mPageView.prevPage(mRstoreKernelPosition);
	}

	private void doNextRender(CxFlowRenderResult reflowPosition) {
		mPreTaskRenderResult = RenderPagesTask.mRenderResultMap.get(mPageNum-1);
		mPageView.cloneContent(mPreTaskRenderResult);
		mPageView.nextPage(mRstoreKernelPosition);
	}

	public long getPageNum() {
		return mPageNum;
	}

	public void destoryPageData() {

	}

	public CxFlowRenderResult getRenderResult() {
		return mPageView.getRenderResult();
	}

	public boolean isDocBegin() {
		return false;
	}

	public boolean isDocEnd() {
		return false;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public boolean getTaskIsValid() {
		return mIsValid;
	}

	public ContentSelector getContentSelector() {
		return mPageView.getContentSelector();
	}

	public String getBookMarkContent() {
		// The cast assumes a text page view; isTxtTask tells callers whether that holds.
		return ((TXTPageViewParent) mPageView).getBookmarkContent();
	}

	public boolean isTxtTask() {
		return (mPageView instanceof TXTPageViewParent);
	}

	public void movePage(int dx, int dy) {
		mDx = dx;
		mDy = dy;
	}
	/*
	 * 设置任务恢复kernel位置接口
	 */
	public void setIsRestoreTask(boolean isResotreKernelPostion) {
		mRstoreKernelPosition = isResotreKernelPostion ;
	}
	
	/**
	 * Fills maxPageRect from the view; the render thread runs this for CAL_MAX_PAGE_RECT tasks,
	 * and the result is read through getMaxPageRect.
	 */
	public void getMaxPageReact() {
		mPageView.getMaxPageRect(maxPageRect);
	} 

	public Rect getMaxPageRect (){
		return maxPageRect;
	}

	public Rect getPageRect() {
		return pageRect;
	}

	public float getMinScalFitPage() {
		return minScalFitPage;
	}

	public void setMinScalFitPage(float minScalFitPage) {
		this.minScalFitPage = minScalFitPage;
	}

	public boolean isRepairPageNum() {
		return repairPageNum;
	}

	public void setRepairPageNum(boolean repairPageNum) {
		this.repairPageNum = repairPageNum;
	}
	
	
}
