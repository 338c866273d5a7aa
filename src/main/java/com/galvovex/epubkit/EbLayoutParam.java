package com.galvovex.epubkit;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;

/**
 * Default layout of the reflowed pages. Boxes, margins and font sizes are in millimetres.
 */
public class EbLayoutParam {
	public int dpi;
	public EbFontCharsets fontCharsets;
	public CommonBox boxVertical;
	public CommonBox boxHorizontal;
	public CommonMargin marginVertical;
	public CommonMargin marginHorizontal;
	public float fontSize;
	public float maxFontSize;
	public int marginOption;
	public int screenDirection;
	public float zoom;
	public int language;
}
