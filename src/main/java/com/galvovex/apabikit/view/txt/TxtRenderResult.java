/*
 * A flow render result that also carries the page's start and end offsets and its page wrapper.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TXTPageWrapper;

public class TxtRenderResult extends CxFlowRenderResult {
	public long mStartOffset = 0;
	public long mCurrentOffset = 0;
	TXTPageWrapper page = null;
}
