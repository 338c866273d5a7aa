/*
 * Highlights search hits on an EPUB reflow view by registering itself as the view's extra drawer,
 * converting each hit's logical rectangles into client coordinates, and filling those rectangles
 * when draw is called. highlight puts the target chapter and page on the view. It then either
 * refreshes the pages already shown or jumps to the new chapter through the page-data object.
 * backupPosition saves the view's render result so that restorePosition can later jump back to
 * that chapter and page. cancelHighlight unregisters the drawer and removeSpots empties the
 * rectangle list, and each of them then refreshes the pages.
 */
package com.galvovex.apabikit.view.epub.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

// 搜索结果高亮器，包括按逻辑页号高亮、按结果rects向量高亮（注解）、消除高亮
public class EPUBReflowViewFindResultHighlighter implements ViewExtraDrawer{
	
	private static final String TAG = "EPUBReflowViewFindResultHighlighter";
	
	// 要进行搜索高亮的视图
	private EPUBPageViewParent mReflowView = null;
	/**
	 * Carries out page refreshes and chapter/page jumps; it comes from ReadingViewHandler or is
	 * passed to the second constructor.
	 */
	private PageDatasDeal mPageDatas = null;
	
	// 要绘制到视图上的镂空色块列表
	private ArrayList<Rect> mRects = null;
	
	// ----------------搜索状态备份与恢复----------------
	// 视图中所处位置：章节号+页号
	private int mCurPageNo = 0;
	/**
	 * Chapter of the last highlight, starting at 0; highlight compares the new chapter with it to
	 * choose between a refresh and a jump.
	 */
	private int mCurChapterNo = 0;
	
	private boolean mBackuped = false;	// 是否成功备分位置

	/**
	 * Render result saved by backupPosition; restorePosition reads its chapter and page numbers.
	 */
	private EPUBRenderResult mOldResult= null;
	
	// --------------------------------------------------
	public EPUBReflowViewFindResultHighlighter(EPUBPageViewParent reflowView){
		mReflowView = reflowView;
		mPageDatas = ReadingViewHandler.getPageDatas();
		// With a null view the page data is still stored but nothing is registered; the later
		// methods check mReflowView before they use it.
		if(mReflowView == null){
			ReaderLog.e(TAG, "no fixed view to decorate, null pointer!");
			return;
		}
	
		// 设置绘制者
		mReflowView.setExtraDrawer(this);
	}

	public EPUBReflowViewFindResultHighlighter(PageDatasDeal pageDatas, EPUBPageViewParent reflowView){
		mReflowView = reflowView;
		mPageDatas = pageDatas;
		if(mReflowView == null){
			ReaderLog.e(TAG, "no fixed view to decorate, null pointer!");
			return;
		}
	
		// 设置绘制者
		mReflowView.setExtraDrawer(this);
	}
	
	// 备份当前页数
	public  void backupPosition(){
		// Cleared first, so a call with no view leaves restorePosition refusing to run.
		mBackuped = false;
		
		if(mReflowView == null){
			return;
		}
		
		mBackuped = true;
		mOldResult =(EPUBRenderResult) mReflowView.getRenderResult();
	}
	
	// 恢复页数
	public void restorePosition(){
		if(!mBackuped || mReflowView == null){
			ReaderLog.p(TAG, "not ready to restore !");
			return;
		}
		
		// The page number is passed as its decimal text, so page 12 becomes the tag "12".
		mPageDatas.gotoChapterTag(mOldResult.mCurChapterNo, Integer.toString(mOldResult.mCurPageNo));
	}
	
	public void setmOldResult(EPUBRenderResult mOldResult) {
		this.mOldResult = mOldResult;
	}
	
	public EPUBRenderResult getmOldResult() {
		return mOldResult;
	}
	
	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}
	
	// 高亮搜索结果
	public void highlight(int chapterNo, int pageNo, CommonSearchResult searchResult){
		// The old rectangles are cleared before the validity check, so an empty result also
		// removes the previous highlight from the next draw.
		if(mRects==null)
		{
			mRects=new ArrayList<>();
		}
		else
		{
			mRects.clear();
		}
		if(searchResult.rects.isEmpty()||mReflowView==null){
			ReaderLog.e(TAG, "null or empty rects, or view not set!");
			return;
		}
		// Registered again because cancelHighlight may have removed this drawer.
		mReflowView.setExtraDrawer(this);
		
		// Computed before mCurChapterNo is overwritten: going from chapter 3 to chapter 5 gives 2
		// and causes a jump, while staying in chapter 3 gives 0 and only refreshes.
		int chapterStep = (chapterNo - mCurChapterNo);
		mCurChapterNo = chapterNo;
		mCurPageNo = pageNo;
		
		mReflowView.setCurChapterNo(mCurChapterNo);
		mReflowView.setCurPageNo(mCurPageNo);
		
		mReflowView.setParseOption(EbParseLayoutResult.Option_Render_UsePageNo);
		
		// 将结果rects区区域转换为镂空色块坐标
		ArrayList<CommonRect> searchResultRects = copyListDeeply(searchResult.rects);
		// Each rectangle is converted from a copy made by copyListDeeply, so the list inside the
		// search result is left as it was given.
		for(CommonRect e : searchResultRects) {
			Rect rc = mReflowView.logicToClient(e);
			mRects.add(rc);
		}
		
		// Pending page tasks are dropped before the refresh or the jump is queued.
		mPageDatas.clearTasks();
		if(chapterStep==0){
			mPageDatas.refreshPages();
		}
		
		if(chapterStep!=0){
			mPageDatas.gotoChapterPage(chapterNo, mCurPageNo);
		}
	}
	
	public void gotoChapterPage(EPUBRenderResult  oldResult) {
		if(oldResult==null){
			return;
		}
		// A jump happens only when both the chapter and the page are positive; a chapter or page
		// of 0 is ignored.
		if(0 < oldResult.mCurChapterNo && oldResult.mCurPageNo > 0) {
			mPageDatas.gotoChapterPage(oldResult.mCurChapterNo, oldResult.mCurPageNo);
		}
	}
	
	/**
	 * Builds a new list with one CommonRect copy-constructed from each element.
	 */
	private ArrayList<CommonRect> copyListDeeply(ArrayList<CommonRect> list) {
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		for(CommonRect e : list) {
			CommonRect rect = new CommonRect(e);
			ret.add(rect);
		}
		
		return ret;
	}
	
	// 清除所有镂空色块
	public void removeSpots(){
		// The drawer stays registered; only the list is emptied, so draw paints nothing until the
		// next highlight.
		if(mRects != null){
			mRects.clear();
		}
		if(mReflowView!=null){
			// 重绘
			mPageDatas.refreshPages();
		}
	}
	
	// 消除搜索结果高亮
	public void cancelHighlight(boolean returnToOldPos){
		if(mReflowView == null){
			warningOfNullPointer();
			return;
		}
		// Unregistering stops draw from being called, but mRects keeps its contents until
		// highlight clears them.
		mReflowView.setExtraDrawer(null);
		mPageDatas.refreshPages();
	}

	private void warningOfNullPointer(){
		ReaderLog.e("EPUBReflowViewFindResultHighlighter", "Null Pointer !!!");
	}
	
	@Override
	public void draw(Canvas canvas) {
		// 绘制高亮色块到View
		if(mRects == null ||mRects.isEmpty())
		{
			return;
		}
		// Every rectangle is filled with the default selected-text colour, using Paint's default
		// fill style.
		Paint paint=new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);

		for(Rect e : mRects) {
			canvas.drawRect(e, paint);
		}
	}
}
