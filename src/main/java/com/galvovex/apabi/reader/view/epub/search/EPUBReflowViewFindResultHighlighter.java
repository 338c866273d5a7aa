/*
 * Draws search-result highlights over an EPUB reflow page view and moves the view to the page that
 * holds the result. Each constructor registers the object as the view's extra drawer, so the view
 * calls draw on it. highlight converts the result's logical rectangles into client rectangles and
 * keeps them in mRects, which draw paints. It then asks the page data either to refresh the same
 * chapter or to jump to another one. backupPosition and restorePosition save and later return to
 * the view's render position around a search.
 */
package com.galvovex.apabi.reader.view.epub.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.epub.EPUBPageViewParent;
import com.galvovex.apabi.reader.view.epub.EPUBRenderResult;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * 重绘版式视图中查找结果的高亮器.
 * 
 * 这个类的实例连接一个重绘视图并高亮出查找结果.
 */
public class EPUBReflowViewFindResultHighlighter implements ViewExtraDrawer {
	/** log标识 */
	private static final String TAG = "EPUBReflowViewFindResultHighlighter";

	/** 重绘版式视图父类 */
	private EPUBPageViewParent mReflowView = null;

	/** 单页数据管理类 */
	private PageDatasDeal mPageDatas = null;

	/** 高亮矩形(客户端坐标)的集合. */
	private ArrayList<Rect> mRects = null;

	/** 当前页号. */
	private int mCurPageNo = 0;

	/** 当前章节号. */
	private int mCurChapterNo = 0;

	/** 备份标志. */
	private boolean mBackuped = false;

	/** 原始页位置. */
	private EPUBRenderResult mOldResult = null;

	/**
	 * 构造函数，传入重绘视图.
	 * 
	 * @param reflowView
	 *            重绘视图
	 */
	public EPUBReflowViewFindResultHighlighter(EPUBPageViewParent reflowView) {
		mReflowView = reflowView;

		if (mReflowView == null) {
			ReaderLog.e(TAG,
					"no fixed view to decorate, null pointer!");
		}
		// Registering here makes the view call draw; the page data then comes from the view's
		// context, so that context must be a ReadingViewActivity or the cast fails.
		mReflowView.setExtraDrawer(this);
		mPageDatas = ((ReadingViewActivity) mReflowView.getContext()).getPageDatas();
	}

	/**
	 * Same registration as the other constructor, but the page data is passed in rather than read
	 * from the view's context.
	 */
	public EPUBReflowViewFindResultHighlighter(PageDatasDeal pageDatas,
			EPUBPageViewParent reflowView) {
		mReflowView = reflowView;
		mPageDatas = pageDatas;
		if (mReflowView == null) {
			ReaderLog.e(TAG,
					"no fixed view to decorate, null pointer!");
		}
		mReflowView.setExtraDrawer(this);
	}

	/**
	 * 备份当前位置.
	 */
	public void backupPosition() {
		// The flag is cleared first, so when the view is null restorePosition refuses to act
		// instead of using a stale mOldResult.
		mBackuped = false;
		if (mReflowView == null) {
			return;
		}
		mBackuped = true;
		mOldResult = (EPUBRenderResult) mReflowView.getRenderResult();
	}

	/**
	 * 还原当前位置.
	 */
	public void restorePosition() {
		if (mBackuped && mReflowView != null) {
			// The page number is passed as a string tag, e.g. chapter 3, page 12 gives
			// gotoChapterTag(3, "12").
			mPageDatas.gotoChapterTag(mOldResult.mCurChapterNo,
					Integer.toString(mOldResult.mCurPageNo));
		} else {
			ReaderLog.p(TAG, "not ready to restore !");
		}
	}

	/**
	 * 设置原始页位置.
	 * 
	 * @param mOldResult
	 *            原始页位置pageno
	 */
	public void setmOldResult(EPUBRenderResult mOldResult) {
		this.mOldResult = mOldResult;
	}

	/**
	 * 获取原始页位置.
	 * 
	 * @return mOldResult
	 */
	public EPUBRenderResult getmOldResult() {
		return mOldResult;
	}

	/**
	 * 设置备份标志.
	 * @param mBackuped 备份标志
	 * 
	 */
	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}

	/**
	 * 高亮显示.
	 * 
	 * @param chapterNo
	 *            章节号
	 * @param pageNo
	 *            页号
	 * @param searchResult
	 *            查找结果
	 */
	public void highlight(int chapterNo, int pageNo,
			CommonSearchResult searchResult) {
		// 初始化矩形
		if (mRects == null) {
			mRects = new ArrayList<Rect>();
		} else {
			// The old rectangles are dropped before any early return, so an empty result also
			// leaves draw with nothing to paint.
			mRects.clear();
		}

		if (searchResult.rects.isEmpty() || mReflowView == null) {
			ReaderLog
					.e(TAG,
							"null or empty rects, or view not set!");
			return;
		}
		// The offset is computed before mCurChapterNo is overwritten, e.g. previous chapter 2 and
		// new chapter 5 give 3, which selects a chapter jump; 0 means only a refresh of the
		// current chapter.
		int chapterOffset = chapterNo - mCurChapterNo;

		// 保存章，页号
		mCurChapterNo = chapterNo;
		mCurPageNo = pageNo;

		mReflowView.setCurChapterNo(mCurChapterNo);
		mReflowView.setCurPageNo(mCurPageNo);

		mReflowView.setParseOption(1);

		// 求客户端坐标
		ArrayList<CommonRect> searchResultRects = copyListDeeply(searchResult.rects);
		for (CommonRect e : searchResultRects) {
			Rect rc = mReflowView.logicToClient(e);
			mRects.add(rc);
		}

		// Pending page tasks are cleared before the refresh or jump that shows the new highlight.
		mPageDatas.clearTasks();

		if (chapterOffset == 0) {
			mPageDatas.refreshPages();
		}

		if (chapterOffset != 0) {
			mPageDatas.gotoChapterPage(chapterNo, mCurPageNo);
		}

	}

	/**
	 * 跳转.
	 * 
	 * @param oldResult
	 *            待跳转位置
	 */
	public void gotoChapterPage(EPUBRenderResult oldResult) {
		if (oldResult == null) {
			return;
		}
		// Only positive chapter and page numbers cause a jump; a zero or negative value is
		// ignored.
		if (oldResult.mCurChapterNo > 0 && oldResult.mCurPageNo > 0) {
			mPageDatas.gotoChapterPage(oldResult.mCurChapterNo,
					oldResult.mCurPageNo);
		}
	}

	/**
	 * 复制.
	 * 
	 * @param list
	 *            待复制列表
	 * @return ArrayList<CommonRect> 复制后列表
	 */
	private ArrayList<CommonRect> copyListDeeply(ArrayList<CommonRect> list) {
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		CommonRect rect;
		for (CommonRect e : list) {
			// Each element goes through the CommonRect copy constructor; an empty list gives an
			// empty list.
			rect = new CommonRect(e);
			ret.add(rect);
		}
		return ret;
	}

	/**
	 * 清除高亮显示.
	 */
	public void removeSpots() {
		// The drawer stays registered; the refresh only redraws the page without highlight
		// rectangles.
		if (mRects != null) {
			mRects.clear();
		}
		if (mReflowView != null) {
			mPageDatas.refreshPages();
		}
	}

	/**
	 * 取消高亮显示.
	 * @param returnToOldPos 回到原页位置
	 * 
	 */
	public void cancelHighlight(boolean returnToOldPos) {
		if (mReflowView == null) {
			warningOfNullPointer();
			return;
		}
		// Detaching the drawer stops draw from being called, and the refresh then repaints the
		// page without highlights.
		mReflowView.setExtraDrawer(null);
		mPageDatas.refreshPages();

	}

	/**
	 * 空指针警告.
	 */
	private void warningOfNullPointer() {
		ReaderLog.e(TAG, "Null Pointer !!!");
	}

	/**
	 * 重写draw函数.
	 * 
	 * @param canvas
	 *            画布
	 */
	@Override
	public void draw(Canvas canvas) {
		if (mRects != null && !mRects.isEmpty()) {
			// Each rectangle is filled with the selected-text color; a new Paint is created on
			// every draw call.
			Paint paint = new Paint();
			paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
			for (Rect e : mRects) {
				canvas.drawRect(e, paint);
			}
		}
	}

}
