/*
 * Abstract base for selecting content on a page: it holds the current selection (its rects and
 * text) and two drag handles, one at the top-most rect and one at the bottom-most rect. Subclasses
 * find the content (select all, hit words, and reshape the selection when a handle moves to a
 * point), while the base class runs hit testing, keeps the drag state in mHitState and repositions
 * the handles from the selection rects after each change. The expected order is hitHandle to
 * activate a side, then repeated moveHandle calls. moveHandle only works while a handle is the hit
 * state, and it also writes the static flag ReadingViewGestureListener.mSelectContent.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.readingdata.defs.FrontHandle;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.reader.view.readingdata.defs.TailHandle;
import com.galvovex.commondef.CommonRect;

/**
 * 选中处理基类。
 * 该类被所有选中流程共用
 */
public abstract class TextSelector {
	/** 选择内容左侧手柄 */
	protected FrontHandle mFrontHandle = new FrontHandle();
	/** 选择内容右侧手柄 */
	protected TailHandle mTailHandle = new TailHandle();
	
	/** 触击状态 */
	protected HitStatus mHitState = HitStatus.eNothing;
	
	/** 选取矩形 */
	protected SelectedInfo mSelectionInfo = new SelectedInfo();
	
	public void setSelectionAnchor(Bitmap bmp) {
		// Both handles get the same bitmap, which is why isAnchorBmpSet can check only the front
		// handle.
		mFrontHandle.setAnchorBmp(bmp);
		mTailHandle.setAnchorBmp(bmp);
	}
	
	public boolean isAnchorBmpSet() {
		return mFrontHandle.isAnchorBmpSet();
	}
	
	/**
	 * 选择全部内容
	 * @param showHandlesIfCan 尝试显示控制手柄
	 * @return 是否完成任务
	 */
	public boolean selectAll(boolean showHandlesIfCan) {
		// do select all data
		boolean ret = doSelectAllContent();
		// do show handles if can
		if(ret && showHandlesIfCan) {
			// Handles are placed only on a successful select-all. Otherwise their old positions
			// are cleared, so handles from an earlier selection are not left on screen.
			updateHandlesPos();
		} else { // clear data
			clearHandleData();
		}
		// do reset states
		mHitState = HitStatus.eNothing;
		// The hit state is reset in both branches, so a drag that was active before select-all
		// does not carry over.
		return ret;
	}
	
	/**
	 * 得到选中的文字
	 * @return 选中的文字
	 */
	public String getCurSelectedText() {
		// Returns null when either the rects or the text is missing, because haveSelected needs
		// both.
		if(!haveSelected()) {
			return null;
		}
		return mSelectionInfo.text;
	}
	
	/**
	 * 是否有选中的内容矩形
	 * @return 是否有选中的内容矩形
	 */
	public boolean haveSelected() {
		return mSelectionInfo != null && mSelectionInfo.isValid();
	}
	
	/**
	 * 击中处理
	 * 
	 * @param pt 屏幕坐标
	 * @param doNotUpdateHandleWhenHitLost 未击中手柄时，是否保持mHitState不变
	 * @return 击中状态
	 */
	public HitStatus hitHandle(FloatPoint pt, boolean doNotUpdateHandleWhenHitLost) {
		// Hit order is front handle, then tail handle, then selected content, then nothing.
		HitStatus result = hitTest(pt);
		//1、击中手柄
		if(result.isSideHit()) {
			// A handle hit always replaces the state and recolours that handle.
			mHitState = result;
			updateHandleColor(result); // 图标变色
			return mHitState;
		} 
		//2、未击中手柄
		if(!doNotUpdateHandleWhenHitLost) {
			// When doNotUpdateHandleWhenHitLost is true, a miss keeps the earlier state, so an
			// active handle stays active after the point slips off it.
			mHitState = result;
		}
		// Colours follow whichever state now stands, which may be the kept state rather than the
		// state just hit.
		updateHandleColor(mHitState);
		return mHitState;
	}
	
	/**
	 * 击中手柄
	 * 
	 * @param pt 屏幕坐标
	 * @return 击中状态
	 */
	public HitStatus hitTest(FloatPoint pt) {
		//1、复制坐标
		FloatPoint pos = clonePoint(pt);
		
		//2、判断句柄是否被点中
		if(mFrontHandle.hit(pos)) return HitStatus.eFrontHandle;
		// The front handle is tested first, so where the two handle boxes overlap (for example on
		// a short one-line selection) the front handle wins.
		if(mTailHandle.hit(pos)) return HitStatus.eTailHandle;

		//3、判断pt是否在selectionInfo选中区域中
		if(hitSelectedTest(pos)) return HitStatus.eContent;
		
		//4、无点中
		return HitStatus.eNothing;
	}
	/** 判断pt是否点击在已经选中的区域 */
	public boolean hitSelectedTest(FloatPoint pt) {
		if(null == pt) return false;
		if(!haveSelected()) return false;
		// The point is tested against each selection rect, not against their bounding box.
		return mSelectionInfo.contains(pt.x, pt.y);
	}
	/** 清除选区 */
	public void clearSelected() {
		clearHandleData();
		mHitState = HitStatus.eNothing;
		if(mSelectionInfo != null) {
			mSelectionInfo.clear();
		}
	}
	/**
	 * Clears only the handle positions. The selection itself is kept.
	 */
	public void clearHandleData() {
		mFrontHandle.clear();
		mTailHandle.clear();
	}
	protected void updateHandleColor(HitStatus hitState) {
		//1、左触击点
		if(hitState == HitStatus.eFrontHandle) {
			// At most one handle is shown as activated, and any state other than a handle
			// deactivates both.
			mFrontHandle.updateColor(true);
			mTailHandle.updateColor(false);
		} else if(hitState == HitStatus.eTailHandle) {
			//2、右触击点
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(true);
		} else {
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(false);
		}
	}
	
	
	public SelectedInfo getSelectedInfo() {
		return mSelectionInfo;
	}
	
	public FrontHandle getFrontHandle() {
		return mFrontHandle;
	}
	
	public TailHandle getTailHandle() {
		return mTailHandle;
	}
	
	/**
	 * 移动手柄并更新选中内容矩形
	 * 
	 * @param sysPt 屏幕坐标
	 * @return 是否完成移动手柄
	 */
	public boolean moveHandle(FloatPoint sysPt) {
		//1、未准备好
		if(!isReadyForSelection()) {
			// When the selector is not ready, the shared gesture flag is left untouched.
			return false;
		}
		//2、未激活状态
		else if(!hasActivatedSide()) {
			// The static flag is shared with the gesture listener. It is false while no handle is
			// active and true once a drag proceeds.
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}
				
		ReadingViewGestureListener.mSelectContent = true;
		//3、移动
		// 3.1 复制坐标
		FloatPoint pt = clonePoint(sysPt);
		// 3.2 检查pt，不允许非法选区
		if(isHeadActivated()) {
			// 3.3.1 transfer between head & tail
			if(isPointAfterTailHandle(pt)) {
				// The front handle may not pass the tail. With the tail at top 100, bottom 120, x
				// 300, the point (310,110) or (10,130) is rejected, and (290,110) is allowed.
				return false;
			}
			updateSelectionInfoWhenHeadMovedTo(pt);
		} else {
			// 3.3.2 transfer between head & tail
			if(isPointBeforeFrontHandle(pt)) {
				// The tail handle may not pass the front handle; the same test is mirrored against
				// the front handle's top and left edge.
				return false;
			}
			updateSelectionInfoWhenEndMovedTo(pt);
		}
		// The handles are re-placed from the rects the subclass just produced. The result is false
		// if the subclass left no valid selection.
		return updateHandlesPos();
	}
	
	/**
	 * 更新手柄位置
	 * @return 是否完成更新
	 */
	protected boolean updateHandlesPos() {
		if(!haveSelected()) return false;
		mFrontHandle.updatePos(mSelectionInfo.rects);
		mTailHandle.updatePos(mSelectionInfo.rects);
		return true;
	}
	
	/**
	 * 复制点坐标
	 * @param pt 原始的点
	 * @return 复制出的新点
	 */
	protected FloatPoint clonePoint(FloatPoint pt) {
		// Returns a new object, so later changes made to it during hit testing or moving do not
		// reach the caller's point.
		return new FloatPoint(pt.x, pt.y);
	}
	public boolean getBoundingBoxOfSelected(/*[out]*/Rect rect, PageView PageReaderView) {
		//1、未选中
		if(!haveSelected()) return false;
		//2、计算选区矩形
		CommonRect docRect = new CommonRect();
		// Only rect.top and rect.bottom are written, so the caller's left and right are kept. When
		// both handles are valid, the span runs from the front handle's top to the tail handle's
		// bottom; otherwise it is the bounding box of all rects.
		if(mFrontHandle.isValid() && mTailHandle.isValid()) {
			// 2.1 先用手柄计算
			docRect.top = mFrontHandle.getTop();
			docRect.bottom = mTailHandle.getBottom();
		} else {
			// 2.2 用selection矩形计算
			if(!mSelectionInfo.getBoundingBox(docRect)) return false;
		}
		//3、坐标转换
		Rect clientRect = PageReaderView.logicToClient(docRect);
		if(null == clientRect) {
			// A failed conversion from document to client coordinates yields false, and rect is
			// left unchanged.
			return false;
		}
		rect.top = clientRect.top;
		rect.bottom = clientRect.bottom;
		return true;
	}
	
	// anchor handles
	//===================================================================
	/**
	 * 判断pt是否在左手柄的左上方
	 * @param pt 文档坐标点，已经转换过
	 * @return 是否在左手柄的左上方，返回true不处理，false告知可以移动了
	 */
	protected boolean isPointBeforeFrontHandle(FloatPoint pt) {
		// Before means above the front handle's top, or on its line at or left of its x. With top
		// 100, bottom 120, x 50: (40,110) returns true, (60,110) returns false, and (0,90) returns
		// true.
		if(pt.y < mFrontHandle.getTop()) {
			return true;
		} else if(pt.y >= mFrontHandle.getTop() && pt.y <= mFrontHandle.getBottom()) {
			if(pt.x <= mFrontHandle.getX()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 判断pt是否在右手柄的右下方
	 * @param pt 文档坐标点，已经转换过
	 * @return 是否在右手柄的右下方，返回true不处理，false告知可以移动了
	 */
	protected boolean isPointAfterTailHandle(FloatPoint pt) {
		// A point at or below the tail's bottom counts as after it. On the tail's line, a point
		// counts only if it is at or right of the tail's x.
		if(pt.y >= mTailHandle.getBottom()) {
			return true;
		} else if(pt.y >= mTailHandle.getTop() && pt.y <= mTailHandle.getBottom()) {
			if(pt.x >= mTailHandle.getX()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	protected boolean isHeadActivated() {
		return mHitState == HitStatus.eFrontHandle;
	}
	protected boolean isTailActivated() {
		return mHitState == HitStatus.eTailHandle;
	}
	protected boolean hasActivatedSide() {
		return isHeadActivated() || isTailActivated();
	}
	/**
	 * 是否所有选取元素之间的连同性可信。
	 * 如果可信，则左右手柄可以检测选取范围之间做交叉
	 * @return
	 */
	public abstract boolean isReadyForSelection();
	public abstract boolean doSelectAllContent();
	/**
	 * 取得触击状态
	 * @return
	 */
	public abstract HitStatus getHitState();
	/**
	 * 击中文字处理
	 * 
	 * @param pt 屏幕坐标
	 * @param showHandlesIfCan 能证显示控制手柄
	 * @return 是否处理
	 */
	public abstract boolean hitWords(FloatPoint pt, boolean showHandlesIfCan);
	/**
	 * 当左手柄移动时，更新选中的区域。一般有两种情况，一种是文字选中的情况，
	 * 即更新选中的文字字符，重新找到对应的矩形区域，显示高亮。另外一种是大图
	 * 选中的情况，对应的矩形可能是个也可能是多个。
	 * 
	 * @param pt 转换成文档坐标后的手柄当前位置
	 */
	protected abstract void updateSelectionInfoWhenHeadMovedTo(FloatPoint pt);
	/** 参考updateSelectionInfoWhenHeadMovedTo的说明 */
	protected abstract void updateSelectionInfoWhenEndMovedTo(FloatPoint pt);
}
