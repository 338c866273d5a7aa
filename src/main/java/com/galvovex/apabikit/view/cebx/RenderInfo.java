/*
 * Process-wide singleton holding a copy of the latest flow render result. updateRenderInfo copies
 * a result in, isRendered compares a view's start and end positions against it, and getRenderInfo
 * copies it out into a caller's object. Before the first update, every query reports false.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class RenderInfo {
	private static RenderInfo mInstance = null;
	private CxFlowRenderResult mResult = null;
	
	private RenderInfo() {};
	
	public static RenderInfo getInstance()
	{
		if(mInstance == null)
			mInstance = new RenderInfo();
		return mInstance;
	}
	
	public void updateRenderInfo(CxFlowRenderResult result) {
		if(result == null) {
			ReaderLog.e("RenderInfo", "input error");
			return;
		}
		if (mResult == null) {
			// Allocated on the first update and reused afterwards, so later updates overwrite it
			// in place.
			mResult = new CxFlowRenderResult();
		}
		result.getData(mResult, true);
	}
	
	public boolean isRendered(CxFlowRenderResult result) {
		if (result == null || mResult == null)
			return false;
		
		// A match compares only the start and end positions.
		if(result.posstart.equals(mResult.posstart)
				&& result.posend.equals(mResult.posend)) {
			return true;
		}
		
		return false;
	}
	
	public boolean getRenderInfo(CxFlowRenderResult dest) {
		if(mResult == null)
			return false;
		mResult.getData(dest, true);
		return true;
	}
	
	public boolean isRendered() {
		return (mResult != null);
	}
}
