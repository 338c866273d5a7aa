package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

/**
 * Options of one reflow render: the display box, the anchor position and its alignment (1 top,
 * 2 bottom), the anchor's y offset, the scale, the smoothing tag and the dpi.
 */
public class CxFlowRenderOption {
	public boolean measureonly;
	public int dpi;
	public CommonRect dispbox;
	public int topalign;
	public CxFlowPosition posbase;
	public double baseypos;
	public float scale;
	public int smoothtag;

	public CxFlowRenderOption() {
		dispbox = new CommonRect();
		posbase = new CxFlowPosition();
	}
}
