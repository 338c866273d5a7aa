/*
 * Keeps two spare page views, one rendered ahead for forward flips and one for backward flips, and
 * hands a spare's drawing to the visible page when a flip lands on the position it holds.
 * drawNextPage and drawPrevPage either copy a ready spare into the target or draw the target on
 * the calling thread. Either way they then reposition the spare and start a background render on
 * it. Each spare carries a busy flag that is set before its task starts and cleared in
 * onPostExecute, and init must run before either draw method.
 */
package com.galvovex.apabi.reader.view;

import com.galvovex.apabi.reader.view.common.PagePosInfo;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;
import com.galvovex.apabi.util.ReaderLog;

public class ViewAyncDrawer {
    
    /**
     * Spare view for forward flips, with its busy flag; its stored start position is compared with
     * the requested start.
     */
    private PageInfo mCachedNextPage = null;
    /**
     * Spare view for backward flips; it is matched by end position rather than start.
     */
    private PageInfo mCachedPrevPage = null; 
    private final String TAG = "TXTViewAyncDrawer";
    
    /**
     * Must be called before drawNextPage or drawPrevPage, which read the holders' fields directly.
     * The second view becomes the forward spare and the first the backward spare.
     */
    public void init(PageViewWrapper cachedPageView1, PageViewWrapper cachedPageView2){
        mCachedNextPage = new PageInfo();
        mCachedNextPage.cachedPage = cachedPageView2;
        
        mCachedPrevPage = new PageInfo();
        mCachedPrevPage.cachedPage = cachedPageView1;
    }
    
    public void refresh(){
    }
    
    /**
     * Fills target with the page starting at curStartPos. An idle, matching spare is copied in; a
     * busy spare makes the call return with target untouched; otherwise target is drawn directly.
     * Both drawing paths end by repositioning the spare and rendering it in the background.
     */
    public void drawNextPage(PagePosInfo curStartPos, PageViewWrapper target){
        // The spare must be a different view from target, because its result is copied into target
        // and it is then re-rendered.
        if(mCachedNextPage.cachedPage == target){
            ReaderLog.e(TAG, "Illegal state error.");
            return;
        }
        boolean isRunning = mCachedNextPage.isInRunning;
        boolean isDataRight = false; 
        if(mCachedNextPage.cachedPage != null){
            
        }
        
        // The spare is used only when its stored start equals the requested start; a null spare
        // view never matches.
        isDataRight = 
            (mCachedNextPage.cachedPage == null) ? 
            	false : curStartPos.isEqualStart(mCachedNextPage.cachedPage.getStartPosInfo());
        if(!isRunning && isDataRight && (drawFuturePageWhenReady(mCachedNextPage, target))){
            // The spare's own start, which target now also shows, is the base for the next
            // background render.
            PagePosInfo curOffset = mCachedNextPage.cachedPage.getStartPosInfo();
            mCachedNextPage.cachedPage.setPosForFlipNext(curOffset);
            prepareNextPage(mCachedNextPage);
            
            return;
        }
        
        // A busy spare blocks both paths: target is not drawn and no second task is queued on the
        // same view.
        if(isRunning){
            ReaderLog.t(TAG, "drawNextPage", "bad luck, the next page is being rendered!");
            return ;
        }
        
        // Reached when the spare is idle but holds another position or could not be copied: target
        // is drawn directly and its resulting start seeds the spare.
        drawNextPageSyncly(curStartPos, target);
        PagePosInfo currentOffset = target.getStartPosInfo();
        mCachedNextPage.cachedPage.setPosForFlipNext(currentOffset);
        prepareNextPage(mCachedNextPage);
        
        ReaderLog.t(TAG, "drawNextPage", "draw the current page syncly, and prepare the next page.");
    }
    
    /**
     * Mirror of drawNextPage for backward flips: the spare is matched by end position, and the
     * flip base is passed as a whole view rather than a position.
     */
    public void drawPrevPage(PagePosInfo curEndPos, PageViewWrapper target){
        if(mCachedPrevPage.cachedPage == target){
            ReaderLog.e(TAG, "Illegal state error.");
            return;
        }
        
        boolean isRunning = mCachedPrevPage.isInRunning;
        boolean isDataRight = false;
        if(mCachedPrevPage.cachedPage != null){
            isDataRight = curEndPos.isEqualEnd(mCachedPrevPage.cachedPage.getEndPosInfo());
        }
        
        if(!isRunning && isDataRight && drawFuturePageWhenReady(mCachedPrevPage, target)){
            mCachedPrevPage.cachedPage.setPosForFlipPrev(mCachedPrevPage.cachedPage);
            preparePrevPage(mCachedPrevPage);
            return;
        }
        
        if(isRunning){
            ReaderLog.t(TAG, "drawPrevPage", "bad luck, the previous page is being rendered!");
            return ;
        }
        
        drawPrevPageSyncly(curEndPos, target);
        mCachedPrevPage.cachedPage.setPosForFlipPrev(target);
        preparePrevPage(mCachedPrevPage);
        
        ReaderLog.t(TAG, "drawPrevPage", "draw the current page syncly, and prepare the previous page.");
    }
    
    /**
     * Returns false when the spare view is missing or target rejects its result, which sends the
     * caller to the direct-draw path. flushForRender is called on the spare only after a
     * successful copy.
     */
    private boolean drawFuturePageWhenReady(PageInfo futurePageInfo, PageViewWrapper target){
        ReaderLog.t(TAG, "drawFuturePage", "Future page is ready, terrific!");
        if(futurePageInfo.cachedPage == null){
            ReaderLog.e(TAG, "program error");
            return false;
        }
        PageViewWrapper cachedPage = futurePageInfo.cachedPage;
        if(!target.setDrawingResult(cachedPage.getDrawingResult())){
            return false;
        }
        
        cachedPage.flushForRender();
        return true;
    }
    
    /**
     * Sets the flip base from pageView itself and renders the preceding page in place; returns
     * false without rendering when the view reports it is at the beginning.
     */
    private boolean drawPrevPageSyncly(PagePosInfo targetCurrentOffset, PageViewWrapper pageView){
        pageView.setPosForFlipPrev(pageView);
        if(pageView.isBegin()){
            return false;
        }
        pageView.preparePrevPageData();
        
        return true;
    }

    /**
     * The flip base is set before isEnd is checked, so the end test sees the new position; at the
     * end nothing is rendered and false is returned.
     */
    private boolean drawNextPageSyncly(PagePosInfo startPosInfo, PageViewWrapper pageView) {
        pageView.setPosForFlipNext(startPosInfo);
        if(pageView.isEnd()){
            return false;
        }
        pageView.prepareNextPageData();
        
        return true;
    }
    
    /**
     * The busy flag is set before execute, so a draw call that arrives while the task runs sees
     * it; onPostExecute clears it whatever the result. The task yields 0 on success and -1 when
     * the view is gone or preparing failed.
     */
    private void prepareNextPage(PageInfo futurePageInfo){
        final PageInfo pageInfo = futurePageInfo;
        final PageViewWrapper futurePage = futurePageInfo.cachedPage;
        if(futurePage == null){
            ReaderLog.e(TAG, "input error");
            return;
        }
        
        BackgroundTask backgroundTask = new BackgroundTask();
        OnBackGroundTask onBackgroundTask = new OnBackGroundTask() {
			
			@Override
			public Integer onBackgroundRunning() {
				// The view is read through the holder at run time rather than from the captured
				// futurePage.
				if(pageInfo.cachedPage == null){
                    return -1;
                }
                return pageInfo.cachedPage.prepareNextPageData() ? 0 : -1;
			}
			
			@Override
			public void onPostExecute(Integer result) {				
				pageInfo.isInRunning = false;
			}
		};
		
		futurePageInfo.isInRunning = true;		
        backgroundTask.init(onBackgroundTask);
        backgroundTask.execute();
    }
    
    /**
     * Backward counterpart of prepareNextPage, running preparePrevPageData with the same busy-flag
     * handling.
     */
    private void preparePrevPage(PageInfo futurePageInfo){
    	final PageInfo pageInfo = futurePageInfo;
        final PageViewWrapper futurePage = futurePageInfo.cachedPage;
        if(futurePage == null){
            ReaderLog.e(TAG, "input error");
            return;
        }
        
        BackgroundTask backgroundTask = new BackgroundTask();
        OnBackGroundTask onBackgroundTask = new OnBackGroundTask() {
			
			@Override
			public Integer onBackgroundRunning() {
				if(pageInfo.cachedPage == null){
                    return -1;
                }
                return pageInfo.cachedPage.preparePrevPageData() ? 0 : -1;
			}
			
			@Override
			public void onPostExecute(Integer result) {
				pageInfo.isInRunning = false;
			}
		};
		futurePageInfo.isInRunning = true;
        backgroundTask.init(onBackgroundTask);
        backgroundTask.execute();
    }
    
    /**
     * Pairs a spare view with its busy flag; the background callbacks share the same instance.
     */
    private static class PageInfo{
        PageInfo(){
            cachedPage = null;
            isInRunning = false;
        }
                
        PageViewWrapper cachedPage = null;
        boolean isInRunning = false;
    }
}
