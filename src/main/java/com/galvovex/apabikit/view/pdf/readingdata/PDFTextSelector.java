/*
 * Provides text selection on a fixed-layout page. A FixedCalculator built from the current page
 * wrapper maps logic-coordinate points to text positions, while the inherited selection info holds
 * the selected rectangles and text. A tap creates a selection box, and moving the front or tail
 * handle reshapes the first or last rectangle. The kernel positions of the selection ends are
 * taken from points just inside those rectangles. Drawing paints the two handles, then fills each
 * selected rectangle after converting it to client coordinates through the page view; a page
 * wrapper must be set before the calculator-based methods are called.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class PDFTextSelector extends TextSelector {
	private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;
	/**
	 * Null until a page wrapper is given; isReadyForSelection and checkPageObject report false
	 * while it is null, and the ref-position and select-all methods need it set.
	 */
	private FixedCalculator mCalculator = null; // 当前计算器

	public PDFTextSelector() {
		super();
	}

	public PDFTextSelector(CEBXPageWrapper curPage) {
		super();
		mCalculator = new FixedCalculator(curPage);
	}

	/**
	 * Replaces the calculator with a new one for the given page, so later ref-position and
	 * select-all calls work against that page.
	 */
	public void setPageWrapper(CEBXPageWrapper curPage) {
		mCalculator = new FixedCalculator(curPage);
	}

	/**
	 * 存在计算器，且计算器用的页面跟curpageview相同
	 * 
	 * @param curFixedPageView
	 */
	public boolean checkPageObject(FixedflowRender curFixedPageView) {
		// Page objects are compared by identity, so a calculator built for another page of the
		// same document fails the check; the lock keeps the page lookup from overlapping work that
		// holds the same lock.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			if (mCalculator == null)
				return false;
			return curFixedPageView.getDocWrapper().GetPage(
					curFixedPageView.getCurPageNo()) == mCalculator
					.getPageObj();
		}
	}

	@Override
	public boolean isReadyForSelection() {
		return mCalculator != null;
	}

	@Override
	public HitStatus getHitState() {
		return mHitState;
	}

	// ---------------------属性-----------------------------------------
	@Override
	public SelectedInfo getSelectedInfo() {
		return mSelectionInfo;
	}

	// ---------------------对外接口-----------------------------------------
	// 取最上的行框
	public boolean getTopRowBound(CommonRect rect) {
		if (!this.haveSelected())
			return false;
		CommonRect top = mSelectionInfo.rects.get(0);

		// Picks the rectangle with the smallest top, and on equal tops the earlier one is kept;
		// the result is copied into the caller's rect rather than returned.
		for (CommonRect e : mSelectionInfo.rects) {
			if (e.top < top.top) {
				top = e;
			}
		}
		top.copyTo(rect);

		return true;
	}

	@Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss) {
		// 临时代码：以点击位置生成固定大小的选取框和测试文本
		SelectedInfo dest = new SelectedInfo();
		dest.rects = new ArrayList<CommonRect>();
		CommonRect rect = new CommonRect();
		// Tapping at (50, 100) gives a box from left 50, top 100 to right 250, bottom 180;
		// keepOldIfMiss is not consulted and the previous selection is always replaced.
		rect.bottom = pt.y + 80;
		rect.top = pt.y;
		rect.right = pt.x + 200;
		rect.left = pt.x;
		dest.rects.add(rect);
		dest.text = "我是一个好人，测试epub选取中";
		mSelectionInfo = dest;
		// The handles are repositioned from the new rectangle, and that call's result is what the
		// hit reports.
		return updateHandlesPos();
	}

	private void clearOldSelectionInfo() {
		// 只涉及 mSelectionInfo 的清理，与handles 无关
		mSelectionInfo = null;
		mHitState = HitStatus.eNothing;
	}

	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
		// 更新选取信息
		CommonRect rect = mSelectionInfo.rects.get(0);

		// The front handle edits the first rectangle's top-left corner in place and the tail
		// handle edits the last one's bottom-right, so with a single rectangle both act on the
		// same box.
		rect.top = newStartPos.y;
		rect.left = newStartPos.x;
	}

	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
		CommonRect rect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);

		rect.bottom = newEndPos.y;
		rect.right = newEndPos.x;
	}

	/**
	 * For a rect with left 10, top 20, bottom 40 the head point is (11, 30): just inside the left
	 * edge at the vertical middle, as the kernel lookup requires.
	 */
	private FloatPoint getHeadPos4CallKernel() {
		// 根据当前selectedinfo中，rects里第一个框的范围得到
		CommonRect rect = mSelectionInfo.rects.get(0);
		// 根据这个rect得到要求传给kernel的点位置
		// 要求：点落到rect的左边正中间，且离这里较近
		return new FloatPoint(rect.left + 1, (rect.top + rect.bottom) / 2);
	}

	private FloatPoint getTailPos4CallKernel() {
		// 要求：点落到rect的右边正中间，且离这里较近
		CommonRect rect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
		return new FloatPoint(rect.right - 1, (rect.top + rect.bottom) / 2);
	}

	/**
	 * 返回开始位置
	 */
	public boolean getStartRefPos(int curPageNo, RefPos refPos,
			CxGRefElemPos gRefElemPos) {
		FloatPoint startPos;

		startPos = getHeadPos4CallKernel();
		// Needs a calculator and at least one selected rectangle; the calculator fills refPos and
		// gRefElemPos for that point and its boolean result is passed back.
		return mCalculator.getRefPos(startPos.x, startPos.y, refPos, curPageNo, gRefElemPos);

	}

	/**
	 * 返回 结束位置
	 */
	public boolean getEndRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos) {
		FloatPoint endPos;

		endPos = getTailPos4CallKernel();
		return mCalculator.getRefPos(endPos.x, endPos.y, refPos, curPageNo, gRefElemPos);
	}

	@Override
	public boolean doSelectAllContent() {
		// mSelectionInfo must already exist; its rectangle list is reused when present, the
		// calculator fills it and returns the text, and success depends on the resulting info
		// being valid.
		if (mSelectionInfo.rects == null) {
			mSelectionInfo.rects = new ArrayList<CommonRect>();
		} else
			mSelectionInfo.rects.clear();
		mSelectionInfo.text = mCalculator
				.getTextRectsOfAllPage(mSelectionInfo.rects);
		return mSelectionInfo.isValid();
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		// Handles are drawn before the selection rectangles, so the fills are painted over them
		// where they overlap.
		if (mFrontHandle != null)
			mFrontHandle.draw(canvas, coordConverter, null);
		if (mTailHandle != null)
			mTailHandle.draw(canvas, coordConverter, null);

		// 选取用的蓝条绘制
		drawSelected(canvas, coordConverter);
	}

	protected void drawSelected(Canvas canvas, PageView coordConverter) {
		if (!haveSelected())
			return;
		ArrayList<CommonRect> rect = getSelectedInfo().rects;
		// 转换为client , 然后进行绘制
		if (rect == null)
			return;
		// A fresh paint in the selector's colour is made on each draw; rectangles the page view
		// cannot map are skipped rather than ending the loop.
		Paint paint = new Paint();
		paint.setColor(rectColor);
		Rect r;
		for (CommonRect e : rect) {
			r = logicToClient(coordConverter, e);
			if (r == null)
				continue;
			// 传入到外面去的是client坐标;
			// 而程序内部则使用的是logic坐标(只有Hit和绘制才转换坐标)

			canvas.drawRect(r, paint); // 注意，用rect必须限定小框架的大小，否则真的会覆盖掉太多内容
		}
	}

	/**
	 * Maps the logic rect through the page view, so the page's scale and scroll are applied; null
	 * when the view cannot map it.
	 */
	private Rect logicToClient(PageView coordConverter, CommonRect e) {
		// 逻辑坐标到client坐标的转换
		return coordConverter.logicToClient(e);
	}

}
