/*
 * Highlights search hits on a fixed-layout page view and can return the view to where the reader
 * was before searching. The constructor registers the object as the view's extra drawer, so the
 * view later calls draw, which fills each rectangle held in mRects. highlight goes to the hit's
 * page and converts copies of the hit rectangles to screen coordinates when the page uses a math
 * coordinate system. It then centres the view on the first rectangle, maps every rectangle to
 * client coordinates and refreshes. backupPosition must run before restorePosition, which
 * otherwise only logs; removeSpots clears the rectangles and cancelHighlight detaches the drawer.
 */
package com.galvovex.apabi.reader.view.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

// 用户搜索结果显示的类。在版式文件中用于显示。
public class FixedflowSearchResultHighlighter implements ViewExtraDrawer {
	private static final String TAG = "FixedflowSearchResultHighlighter";
	
	private PageView mFixedflowView = null;
	private PageDatasDeal mPageDatas = null;
	/**
	 * Client-space rectangles painted by draw; created lazily by highlight, and emptied by
	 * highlight and removeSpots.
	 */
	private ArrayList<Rect> mRects = null;
	
	// 记录各种回到当前页当前位置所需要的信息
	private float mFixedScale = 0.0f;
	private long mCurPageNum = 0;
	private int mZoomType = 0;
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private boolean mBackuped = false; // 记录位置是否被记录了。
	
	public FixedflowSearchResultHighlighter(PageDatasDeal pageDatas, PageView fixedView) {
		mPageDatas = pageDatas;
		mFixedflowView = fixedView; // 交给本View的用户，应确保不为null。
		
		if(mFixedflowView == null)
			ReaderLog.e(TAG, "no fixed view to decorate, null pointer!");
		
		mFixedflowView.setExtraDrawer(this);
	}
	
	/**
	 * mBackuped is cleared first, so a null view leaves it false. The offsets are truncated to
	 * int, and the zoom type is read before correctZoomType(null) runs, so the saved value is the
	 * one before that correction.
	 */
	public void backupPosition() { // 记录当前位置，以便回到当前位置用。
		mBackuped = false;
		
		if (mFixedflowView == null)
			return;
		
		mCurPageNum = mFixedflowView.getCurPage();
		mFixedScale = mFixedflowView.getScale();
		mZoomType = mFixedflowView.getZoomType();
		mOffsetX = (int)mFixedflowView.getOffsetX();
		mOffsetY = (int)mFixedflowView.getOffsetY();
		mFixedflowView.correctZoomType(null);
		mBackuped = true;
	}
	
	public void restorePosition() {
		if (!mBackuped || mFixedflowView == null) {
			ReaderLog.p(TAG, "not ready to restore !"); // 还没保存好可供恢复的位置
			return;
		}
		
		// The saved page is opened first, then scale, zoom type and offsets are reapplied in that
		// order.
		mPageDatas.gotoPage(mCurPageNum);
		mFixedflowView.setScale(mFixedScale);
		mFixedflowView.setZoomType(mZoomType);
		mFixedflowView.setOffsetX(mOffsetX);
		mFixedflowView.setOffsetY(mOffsetY);
	}

	/**
	 * Lets callers mark the saved position as valid or invalid without calling backupPosition.
	 */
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
	 * The list is reset before the early return, so an empty result or a missing view also wipes
	 * earlier highlights.
	 */
	public void highlight(int pageNo, CommonSearchResult searchResult) {
		if (mRects == null)
			mRects = new ArrayList<Rect>();
		else
			mRects.clear();

		if (searchResult.rects.isEmpty() || mFixedflowView == null) {
			ReaderLog.e(TAG, "null or empty rects, or view not set!");
			return;
		}
		
		mPageDatas.gotoPage(pageNo);
		
		ArrayList<CommonRect> searchResultRects = copyListDeeply(searchResult.rects); // 复制rects数组，以免本函数对入口参数中的内容产生影响

		PageRender pageRender = mFixedflowView.getPageRender();

		// 如果页面坐标系数学化，需要转为屏幕坐标系
		if (pageRender != null && pageRender.isMathCoordsSystem()) {
			for (CommonRect e : searchResultRects) {
				pageRender.convertToScreenCoords(e, pageNo);
			}
		}

		// 使页面在横向与竖向居中对齐跳转标记。
		CommonRect firstRectInLogic = searchResultRects.get(0);
		// Only the first rectangle decides the centring; get(0) cannot fail because the empty case
		// has already returned.
		FloatPoint leftTopInLogic = new FloatPoint(firstRectInLogic.left,
				firstRectInLogic.top);
		Point leftTopInPage = mFixedflowView.logicToPage(leftTopInLogic); // 该标记第一个矩形在页面坐标系下的点坐标
		
		mPageDatas.refreshPages(); // 先刷新页面，再设置偏移值。
		
		mFixedflowView.updateOffsetWhenCenteredAs(leftTopInPage, false); // 使第一个矩形的左上角居中

		// logicToClient depends on the offset just set by the centring call, so each rectangle is
		// mapped after it and appended in result order.
		for (CommonRect e : searchResultRects) {
			Rect rc = mFixedflowView.logicToClient(e); // 这个要在上行代码之后
			mRects.add(rc);
		}
		
		mPageDatas.refreshPages(); // mRects填充后再刷新一次页面，以显示高亮点。
	}

	/**
	 * Copies each element through the CommonRect copy constructor; an empty input gives an empty
	 * list.
	 */
	private ArrayList<CommonRect> copyListDeeply(
			ArrayList<CommonRect> list) {
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		
		for(CommonRect e : list) {
			CommonRect rect = new CommonRect(e);
			
			ret.add(rect);
		}
		
		return ret; 
	}

	public void removeSpots() {
		if(mRects != null)
			mRects.clear();
		
		// The page is refreshed only when a view exists.
		if (mFixedflowView != null)
			mPageDatas.refreshPages();
	}
	
	/**
	 * Detaches this drawer and refreshes so the highlights stop being drawn; mRects itself is left
	 * unchanged.
	 */
	public void cancelHighlight(boolean returnToOldPos) { // 设置extradrawer为null，则原来的extradrawer将自然被销毁
		if (mFixedflowView == null) {
			warningOfNullPointer();
			return;
		}
		
		mFixedflowView.setExtraDrawer(null);
		
		mPageDatas.refreshPages();
	}
	
	private void warningOfNullPointer() {
		ReaderLog.e(TAG, "Null Pointer !!!");
	}

	@Override
	public void draw(Canvas canvas) { // 在canvas上画上所有当前可显示的高亮矩形
		if (mRects == null || mRects.isEmpty()) // 在这里检查null与empty，能省去一个调用逻辑。
			return;
		
		// A fresh Paint has the default fill style, so each rectangle is painted solid in the
		// selected-text colour.
		Paint paint = new Paint();
		
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		
		for (Rect e : mRects) {
			canvas.drawRect(e, paint);
		}
	}
}
