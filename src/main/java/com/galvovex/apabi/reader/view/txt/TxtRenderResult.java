package com.galvovex.apabi.reader.view.txt;

import com.galvovex.cebxkit.CxFlowRenderResult;

/**
 * result of text flow render
 *
 */
public class TxtRenderResult extends CxFlowRenderResult{

	/** the zoom scale value for this render result */
	public float mScale = 1;
	
	/** book font size for this result */
	public int mFontSize = 0;
	
	/** whether we use preference configuration for this result */
	public boolean mPre = false;
	
	/** offset of the first char of current page */
	public long mStartOffset = 0;
	
	/** offset of the read stream, when moving back and forth. */
	public long mCurrentOffset = 0;
	
	/** Constructor */
	public TxtRenderResult(){
		
	}
	
}
