/*
 * Base for reading-data overlays, recording the page number, scale and reflow range they were last
 * prepared for. Subclasses can compare a new state with the recorded one before doing work again.
 */
package com.galvovex.apabikit.readingdata;

import android.graphics.Canvas;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CxFlowRenderResult;

public abstract class ReadingDataUI {
    /**
     * Scales closer than this count as equal. For example, 1.0 and 1.0005 differ by 0.0005, which
     * is less than 0.001.
     */
    public static float MINIMUM_SCALE_INTERVAL = 0.001f;
	private int mPageNo = -1;
	/**
	 * The initial page -1 and scale 0.0 mean no state has been recorded yet.
	 */
	protected float mScale = 0.0f;
	private CxFlowRenderResult mReflowPos = null;
	
	public boolean isEqualPageState(int pageNo, float scale) {
		return (mPageNo == pageNo && 
				Math.abs(mScale - scale) < MINIMUM_SCALE_INTERVAL);
	}
	
	public boolean isEqualReflowRange(CxFlowRenderResult reflowPos) {
        // With no range recorded the result is false, even when the argument is null too.
        if (mReflowPos == null) {
            return false;
        }
        
    	// The same object matches at once; otherwise the result comes from equals.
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
	
	public abstract void draw(Canvas canvas, PageView coordConverter);
}
