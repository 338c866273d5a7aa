/*
 * Tracks a text selection on a fixed-layout page as a list of rectangles in logical page
 * coordinates, plus the text they cover. A FixedCalculator built from the current CEBXPageWrapper
 * supplies the page's text rectangles and turns points into RefPos positions. Those calls need a
 * page, given through the constructor or setPageWrapper. Dragging the start or end handle edits
 * only the first or last rectangle, and the start and end RefPos are read back from points just
 * inside those same rectangles. Drawing draws both handles first, then maps each rectangle through
 * the PageView and fills it.
 */
package com.galvovex.apabi.reader.view.pdf.readingdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.FixedflowRender;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.readingdata.FixedCalculator;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class PDFTextSelector extends TextSelector {
    /** 选区区域高亮背景色 */
	private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;
    
    /**
     * Null until a page wrapper is given; isReadyForSelection and checkPageObject report false
     * while it is null, and the RefPos and select-all methods use it directly.
     */
    private FixedCalculator mCalculator = null;

    public PDFTextSelector() {  	
    }

	public PDFTextSelector(CEBXPageWrapper curPage) {
		mCalculator = new FixedCalculator(curPage);
	}
	
	/**
	 * Builds a new calculator on every call, so after a page change this must run before RefPos
	 * lookups reflect the new page.
	 */
	public void setPageWrapper(CEBXPageWrapper curPage) {
		mCalculator = new FixedCalculator(curPage);
	}
	
	/**
	 * 检查计算器所用的页对象是否为渲染器当前页的页对象。
	 */
	public boolean checkPageObject(FixedflowRender render) {
		// Held on the same lock as AnnotationListAdapter.initialize, which also reads a page from
		// a document wrapper. The comparison is by reference: true only when the render's page
		// object for its current page number is the very object the calculator holds.
		synchronized(FixedTypePageView4Animation.RENDER_LOCK) {
			if (null == mCalculator) {
				return false;
			}
			
			return render.getDocWrapper().GetPage(render.getCurPageNo()) == mCalculator.getPageObj();
		}
	}
	
	@Override
	public boolean isReadyForSelection() {
		return (null != mCalculator)? true : false;
	}
    
    /**
     * 得到当前选择状态
     */
    @Override
    public HitStatus getHitState() {
    	return mHitState;
    }
    
    @Override
    public SelectedInfo getSelectedInfo() {
		return mSelectionInfo;
	}
    
    
    /**
     * 得到选择的所有选区中最上面一行的矩形.
     * @param rect 输出的最上面一行的文本区域
     * @return 没有选区时返回false
     */
    public boolean getTopRowBound(CommonRect rect) {
    	if (!haveSelected()) {
    		return false;
    	}
    	
    	// Scans for the smallest top; on equal tops the earlier rectangle wins, so for tops 120,
    	// 80, 80 the second one is written into the caller's rect through copyTo.
    	CommonRect tempRect = mSelectionInfo.rects.get(0);
    	for (CommonRect oneRect: mSelectionInfo.rects) {
    		if (oneRect.top < tempRect.top) {
    			tempRect = oneRect;
    		}
    	}
    	
    	tempRect.copyTo(rect);
    	return true;
    }
    
	/**
	 * 命中时生成选区对象，替换以前的SelectionInfo。
	 * 
	 * @param pt
	 * @param keepOldIfMiss
	 */
    @Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss) {
    	// Builds one rectangle anchored at the touch point, 200 wide and 80 tall: a touch at (10,
    	// 20) yields left 10, top 20, right 210, bottom 100. It replaces the previous selection,
    	// and the result comes from updateHandlesPos.
    	SelectedInfo selectedInfo = new SelectedInfo();
		ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
		CommonRect rect = new CommonRect();
		rect.bottom = pt.y + 80;
		rect.top = pt.y;
		rect.right = pt.x + 200;
		rect.left = pt.x;
		rects.add(rect);
		selectedInfo.rects = rects;
		selectedInfo.text = "我是一个好人，测试epub选取中";
		mSelectionInfo = selectedInfo;
         
         return updateHandlesPos();
         
	}
    
    /**
     * 清除previous selector信息
     */
    private void clearOldSelectionInfo() {
        mSelectionInfo = null;
        mHitState = HitStatus.eNothing;
    }
    
    /**
     * 更新 start 点位置后，更新选择区域信息。
     */
    @Override
    protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
        // Only the first rectangle's top-left corner follows the head; the other rectangles and
        // the text are left as they were.
        CommonRect firstRect = mSelectionInfo.rects.get(0);        
        firstRect.top = newStartPos.y;
        firstRect.left = newStartPos.x;
    }
    
    /**
     * 更新 end 点位置后，更新选择区域信息。
     */
    @Override
    protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
        // Mirror of the head update: only the last rectangle's bottom-right corner follows the end
        // handle.
        CommonRect lastRect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
        lastRect.bottom = newEndPos.y;
        lastRect.right = newEndPos.x;
    }
    
    /**
     * 现在阅读器只能取到start索引所在一行的中间点作为pdf内核接口的一端。
     */
    private FloatPoint getHeadPos4CallKernel() {
        // Steps 1 unit inside the left edge at the vertical middle, so the point falls inside the
        // first line rather than on its border; left 100, top 40, bottom 60 gives (101, 50).
        CommonRect firstRect = mSelectionInfo.rects.get(0);
        return new FloatPoint(firstRect.left + 1, (firstRect.top + firstRect.bottom)/2);
    }
    
    private FloatPoint getTailPos4CallKernel() {
        // Same idea 1 unit inside the right edge: right 300, top 40, bottom 60 gives (299, 50).
        CommonRect lastRect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
        return new FloatPoint(lastRect.right - 1, (lastRect.top + lastRect.bottom)/2);
    }
    
    public boolean getStartRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos) {
        // The calculator fills refPos and gRefElemPos in place; the boolean is its success flag.
        FloatPoint pos = getHeadPos4CallKernel();
        return mCalculator.getRefPos(pos.x, pos.y, refPos, curPageNo, gRefElemPos);
    }
    
    public boolean getEndRefPos(int curPageNo, RefPos refPos, CxGRefElemPos gRefElemPos) {
        FloatPoint pos = getTailPos4CallKernel();
        return mCalculator.getRefPos(pos.x, pos.y, refPos, curPageNo, gRefElemPos);
    }
    
    @Override
    public boolean doSelectAllContent() {
    	// Reuses the existing list when present so the rectangles are replaced rather than
    	// appended; mSelectionInfo itself must already be set.
    	if (null == mSelectionInfo.rects) {
    		mSelectionInfo.rects = new ArrayList<CommonRect>();
    	} else {
    		mSelectionInfo.rects.clear();
    	}
    	
        // The calculator fills the list with the page's text rectangles and returns their text;
        // whether the result counts as a selection is left to SelectedInfo.isValid.
        mSelectionInfo.text = mCalculator.getTextRectsOfAllPage(mSelectionInfo.rects);
        
        return mSelectionInfo.isValid();
    }
    
	/**
	 * 绘制选择矩形框
	 * 
	 * @param canvas
	 * @param coordConverter
	 */
	public void draw(Canvas canvas, PageView coordConverter) {
		//绘制选择起始手柄
		if (mFrontHandle != null) {
			mFrontHandle.draw(canvas, coordConverter, null);
		}
		
		//绘制选择尾手柄
		if (mTailHandle != null) {
			mTailHandle.draw(canvas, coordConverter, null);
		}
		
		//绘制锚点区域
		drawSelected(canvas, coordConverter);
	}
	
	/**
	 * 绘制锚点区域
	 * @param canvas
	 * @param coordConverter
	 */
    protected void drawSelected(Canvas canvas, PageView coordConverter) {
    	if (!haveSelected()) {
    		return;
    	}
    	
    	ArrayList<CommonRect> commonRects = getSelectedInfo().rects;
    	if (commonRects == null) return;
    	
    	// A fresh Paint per call, colored with rectColor, fills every mapped rectangle.
    	Paint rectPaint = new Paint();
    	rectPaint.setColor(rectColor);
    	
    	Rect rect;
    	for (CommonRect curCommRect : commonRects) {
    		rect = logicToClient(coordConverter, curCommRect);
    		// Rectangles the view cannot map are skipped one by one so the rest still draw.
    		if (rect == null) {
    			continue;
    		}
    		
    		canvas.drawRect(rect, rectPaint);
    	}
    }
    
	/**
	 * Maps the logic rect through the page view, so the page's scale and scroll are applied; null
	 * when the view cannot map it.
	 */
	private Rect logicToClient(PageView coordConverter, CommonRect curCommRect) {
		return coordConverter.logicToClient(curCommRect);
	}

}
