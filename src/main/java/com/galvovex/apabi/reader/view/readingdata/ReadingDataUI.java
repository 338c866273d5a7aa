/*
 * Base class for drawable reading-data layers that remember the state they were built for: a
 * fixed-layout page number with a scale, or a reflow range. Callers compare the current state with
 * isEqualPageState or isEqualReflowRange to decide whether cached data still matches before
 * drawing.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.graphics.Canvas;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.cebxkit.CxFlowRenderResult;

public abstract class ReadingDataUI {
	/**
	 * 比例因子比较的精度。
	 */
	public static float MINIMUM_SCALE_INTERVAL = 0.001f;
	private int mPageNo = -1;
	protected float mScale = 0;

	/**
	 * 反流流的原始位置。 为可空参数。 本变量用来校验反流流是否发生移动。
	 */
	private CxFlowRenderResult mReflowPos = null;

	public ReadingDataUI() {
	}

	/**
	 * Scales count as equal when they differ by less than 0.001, so 1.0004 matches 1.0.
	 */
	public boolean isEqualPageState(int pageNo, float scale) {
		return mPageNo == pageNo
				&& Math.abs(mScale - scale) < MINIMUM_SCALE_INTERVAL;
	}

	/**
	 * False until a range has been set, even if the argument is null too; after that, the same
	 * reference or equals decides.
	 */
	public boolean isEqualReflowRange(CxFlowRenderResult reflowPos) {
		if (mReflowPos == null) {
			return false;
		}
		if (reflowPos == mReflowPos) {
			return true;
		}
		return mReflowPos.equals(reflowPos);
	}

	public void setFixedflowPageNo(int pageNo) {
		mPageNo = pageNo;
	}

	public void setReflowRange(CxFlowRenderResult reflowPos) {
		mReflowPos = reflowPos;
	}

	public void setScale(float scale) {
		mScale = scale;
	}



	/**
	 * 绘制 ReadingDataUI。
	 * @param canvas
	 * @param coordConverter
	 */
	public abstract void draw(Canvas canvas,PageView coordConverter);
}
