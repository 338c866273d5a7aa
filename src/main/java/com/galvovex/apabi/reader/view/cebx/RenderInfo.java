/*
 * Holds one process-wide record of the last flow render result, so callers can ask whether a given
 * result covers the same span that was already rendered. getInstance creates the single instance
 * on first use, and updateRenderInfo fills the stored record. Both isRendered methods and
 * getRenderInfo report false until updateRenderInfo has been called once with a non-null result.
 */
package com.galvovex.apabi.reader.view.cebx;

import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class RenderInfo {

	private static RenderInfo mInstance = null;
	
	private CxFlowRenderResult mResult = null;

	private RenderInfo() {
	}
	
	public static RenderInfo getInstance() {
		if (mInstance == null)
			mInstance = new RenderInfo();

		return mInstance;
	}
	
	public void updateRenderInfo(CxFlowRenderResult result) {
		if (result == null) {
			ReaderLog.e("RenderInfo", "input error");
			return;
		}

		if (mResult == null)
			mResult = new CxFlowRenderResult();
		result.getData(mResult, true);
	}
	
	public boolean isRendered(CxFlowRenderResult result) {
		if (result == null || mResult == null)
			return false;
		else
			return (result.posstart.equals(mResult.posstart) && result.posend.equals(mResult.posend) )? true : false;
	}
	
	public boolean getRenderInfo(CxFlowRenderResult dest) {
		if (mResult == null)
			return false;
		
		mResult.getData(dest, true);
		return true;
	}
	
	public boolean isRendered() {
		return (mResult != null);
	}

}
