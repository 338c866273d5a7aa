/*
 * Text selection on a fixed-layout page, with hit tests, text extraction and position lookups
 * handed to a FixedCalculator built for one page. The calculator must be set, through the
 * constructor or setPageWrapper, before selecting. The selection lives in mSelectionInfo, whose
 * rects run from first to last. Head and tail points are taken from the first and last rect and
 * passed back to the calculator when a handle moves or a ref position is needed.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TextSelectorForFixedflow extends TextSelector
{
	/**
	 * Null until a page is given; isReadyForSelection reports whether it is set.
	 */
	private FixedCalculator mCalculator = null;

	public TextSelectorForFixedflow()
	{

	}

	public TextSelectorForFixedflow(CEBXPageWrapper curPage)
	{
		mCalculator = new FixedCalculator(curPage);
	}

	/**
	 * Replaces the calculator only; the current selection info is left untouched.
	 */
	public void setPageWrapper(CEBXPageWrapper curPage)
	{
		mCalculator = new FixedCalculator(curPage);
	}

	public boolean checkPageObject(FixedflowRender fixedflowRender)
	{
		// Inside RENDER_LOCK, it compares by reference the page object the calculator was built
		// for with the page the render returns for its current page number.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK)
		{
			if (mCalculator == null)
				return false;

			return fixedflowRender.getDocWrapper().GetPage(fixedflowRender.getCurPageNo()) == mCalculator.getPageObj();
		}
	}

	@Override
	public boolean isReadyForSelection()
	{
		return mCalculator != null;
	}

	@Override
	public HitStatus getHitState()
	{
		return mHitState;
	}

	@Override
	public SelectedInfo getSelectedInfo()
	{
		return mSelectionInfo;
	}

	/**
	 * 得到所占用的行中，处于最上方的行的边界。
	 * 
	 * @param rect
	 *            用于存放结果的对象
	 * @return true if all done; false if any error happened.
	 */
	public boolean getTopRowBound(CommonRect rect)
	{
		if (!haveSelected())
			return false;

		// Starts from the first rect and keeps whichever has the smallest top; on ties the earlier
		// rect wins. The winner is copied into the caller's rect.
		CommonRect top = mSelectionInfo.rects.get(0);
		for (CommonRect e : mSelectionInfo.rects)
		{
			if (e.top < top.top)
				top = e;
		}

		top.copyTo(rect);
		return true;
	}

	@Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss)
	{
		// On a valid hit the selection is replaced and handle positions are recomputed. On a miss
		// the old selection stays or is cleared, depending on keepOldIfMiss.
		SelectedInfo selectInfoResult = mCalculator.hitWord(pt, true);
		if (selectInfoResult != null && selectInfoResult.isValid())
		{
			mSelectionInfo = selectInfoResult;
			return updateHandlesPos();
		}

		if (!keepOldIfMiss)
			clearOldSelectionInfo();

		return false;
	}

	private void clearOldSelectionInfo()
	{
		mSelectionInfo = null;
		mHitState = HitStatus.eNothing;
	}

	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos)
	{
		mSelectionInfo = mCalculator.getTextContent(newStartPos, getTailPos4CallKernel());
	}

	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos)
	{
		mSelectionInfo = mCalculator.getTextContent(getHeadPos4CallKernel(), newEndPos);
	}

	/**
	 * One unit inside the first rect's left edge, at its vertical centre; for example left 10, top
	 * 20, bottom 40 gives (11, 30). getTailPos4CallKernel does the same one unit inside the last
	 * rect's right edge.
	 */
	private FloatPoint getHeadPos4CallKernel()
	{
		CommonRect rect = mSelectionInfo.rects.get(0);
		return new FloatPoint(rect.left + 1, (rect.top + rect.bottom) / 2.0f);
	}

	private FloatPoint getTailPos4CallKernel()
	{
		CommonRect rect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
		return new FloatPoint(rect.right - 1, (rect.top + rect.bottom) / 2.0f);
	}

	/**
	 * Start and end refs are looked up at the head and tail points derived from the selection
	 * rects.
	 */
	public boolean getStartRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos)
	{
		FloatPoint startPos = getHeadPos4CallKernel();
		return mCalculator.getRefPos(startPos.x, startPos.y, refPos, curPageNo, gRefElemPos);
	}

	public boolean getEndRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos)
	{
		FloatPoint endPos = getTailPos4CallKernel();
		return mCalculator.getRefPos(endPos.x, endPos.y, refPos, curPageNo, gRefElemPos);
	}

	@Override
	public boolean doSelectAllContent()
	{
		// The rect list is reused, or created if absent, and then filled by the calculator with
		// the rects of the whole page. The returned text is stored alongside, and the result is
		// whatever isValid reports.
		if (mSelectionInfo.rects == null)
			mSelectionInfo.rects = new ArrayList<CommonRect>();
		else
			mSelectionInfo.rects.clear();

		mSelectionInfo.text = mCalculator.getTextRectsOfAllPage(mSelectionInfo.rects);	
		return mSelectionInfo.isValid();
	}
}
