package com.galvovex.txtkit;

import com.galvovex.epubkit.EbARGBColor;

public class TPKFont {
	public String fontfaceName;
	public EbARGBColor objFontColor;

	public void setObjFontColor(EbARGBColor objFontColor) {
		this.objFontColor = objFontColor;
	}
}
