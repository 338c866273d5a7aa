/*
 * Handles text selection on reflowed pages by passing hit tests, handle drags, select-all and
 * flow-position lookups to one ReflowCalculator. The calculator reads the renderer's structure
 * document and row count, so setRenderCaller must be called first. Handle points are moved one
 * unit inward before the calculator sees them. Start and end flow positions are worked out again
 * on every getFrontReflowPos or getTailReflowPos call.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.cebx.ReflowRender;
import com.galvovex.apabi.reader.view.readingdata.ReflowCalculator;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;

/**
 * 流式版面~文字拾取算法
 * */
public class TextSelectorForReflow extends TextSelector {
	/* 日志输出 */
	final static private String tag = "TextSelectorForReflow";

	/**
	 * One calculator serves every operation; hitWords passes it the structure document on each
	 * call, while doSelectAllContent does so only when the calculator is not yet ready.
	 */
	private ReflowCalculator mCalculator = new ReflowCalculator();
	private ReflowRender mRender = null;

	public void setRenderCaller(ReflowRender p) {
		mRender = p;
	}

	@Override
	public boolean isReadyForSelection() {
		return (mRender != null);
	}

	@Override
	public HitStatus getHitState() {
		return mHitState;
	}

	@Override
	public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss) {
		SelectedInfo dest = new SelectedInfo();

		mCalculator.setStructureDoc(mRender.getStructureDocWrapper());
		// On a miss the method returns false either way; keepOldIfMiss only decides whether the
		// previous selection survives.
		if (!mCalculator.hitWord(pt, mRender.getRowCount(), dest)) {
			if (!keepOldIfMiss)
				clearSelected();
			return false;
		}

		// The selection is replaced only on a hit, and the handle positions are then rebuilt from
		// it.
		mSelectionInfo = dest;
		return updateHandlesPos();
	}

	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
		// When the tail is dragged, the front handle stays put, and the calculator rewrites
		// mSelectionInfo in place.
		mCalculator.getSelectedInfo(getFrontHandlePos(), newEndPos, mSelectionInfo, false);
	}

	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
		mCalculator.getSelectedInfo(newStartPos, getTailHandlePos(), mSelectionInfo, false);
	}

	/*
	 * 取手柄位置时，向选区内侧收缩1个单位后再传给内核函数。
	 */
	private FloatPoint getTailHandlePos() {
		final int SHRINK_WIDTH = 1;
		// Example: a tail handle at x=200 is passed as x=199 at its vertical center, so the point
		// lies inside the last selected character instead of on its edge.
		return new FloatPoint(mTailHandle.getX() - SHRINK_WIDTH, mTailHandle.getVerticalCenter());
	}

	private FloatPoint getFrontHandlePos() {
		final int SHRINK_WIDTH = 1;
		return new FloatPoint(mFrontHandle.getX() + SHRINK_WIDTH, mFrontHandle.getVerticalCenter());
	}

	/*
	 * Full selection
	 */
	@Override
	public boolean doSelectAllContent() {
		if (!isReadyForSelection()) {
			return false;
		}

		if (!mCalculator.isReady()) {
			mCalculator.setStructureDoc(mRender.getStructureDocWrapper());
		}
		return mCalculator.getAllContents(mRender.getRowCount(), mSelectionInfo, true);
	}

	public boolean getFrontReflowPos(CxFlowPosition dest) {
		// Both positions are computed again from the current handles, and the start is copied to
		// dest even when the lookup fails, so callers must check the return value.
		boolean ret = getSelectionPos();
		mSelectedStartPos.copyTo(dest);

		return ret;
	}

	private boolean getSelectionPos() {
		mSelectedStartPos = new CxFlowPosition();
		mSelectedEndPos = new CxFlowPosition();
		if (!mCalculator.getSelectionPos(getFrontHandlePos(), getTailHandlePos(), mSelectedStartPos, mSelectedEndPos)) {
			ReaderLog.e(tag, "getSelectionPos failed");
			return false;
		}
		return true;
	}

	public boolean getTailReflowPos(CxFlowPosition dest) {
		boolean ret = getSelectionPos();
		mSelectedEndPos.copyTo(dest);

		return ret;
	}

	/**
	 * Stays null until the first getSelectionPos call, which replaces it with a new object each
	 * time.
	 */
	private CxFlowPosition mSelectedStartPos = null;
	private CxFlowPosition mSelectedEndPos = null;

}
