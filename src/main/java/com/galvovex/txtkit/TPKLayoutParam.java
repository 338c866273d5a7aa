package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * Text layout in pixels. screenDirection 0 uses rcBoxV and marginV, 1 uses rcBoxH and marginH.
 */
public class TPKLayoutParam {
	public int DPI;
	public int tabStop;
	public int alignType;
	public float lineGap;
	public float paraSpace;
	public int blankLineStategy;
	public int screenDirection;
	public CommonBox rcBoxV;
	public CommonBox rcBoxH;
	public CommonMargin marginV;
	public CommonMargin marginH;
}
