/*
 * Base for the zoom strategies. It holds the reading view handler, set by constructor or
 * setPageViews, and declares the two callbacks the touch responders drive: onScale for each pinch
 * step and onMultiTouchZoomingOver at gesture end.
 */
package com.galvovex.apabi.reader.view.touchprocessing;

import android.graphics.PointF;

import com.galvovex.apabi.reader.view.ReadingViewHandler;

public abstract class PageViewZoomOperator
{
	protected ReadingViewHandler mHandler = null;// 必须是偶然性不会为空，否则应该异常

	public PageViewZoomOperator()
	{
	}

	public PageViewZoomOperator( ReadingViewHandler readingViewHandler )
	{
		mHandler = readingViewHandler;
	}

	public void setPageViews( ReadingViewHandler readingViewHandler )
	{
		mHandler = readingViewHandler;
	}

	abstract void onMultiTouchZoomingOver();

	abstract void onScale( MultiMotionParam param,PointF midPoint );

	/**
	 * 存放点与点的气筒的相关参数
	 */

	static class MultiMotionParam
	{
		public int downLen = -1;// 第一次时的距离
		public int lastLen = -1;// 上次的距离
		public int currentLen = -1;// 本次时的距离

		public float getLastRatio()
		{
			// Example: 120 / 100 gives 1.2; the defaults of -1 and -1 give 1.
			return ((float) currentLen / lastLen);
		}
	}

}
