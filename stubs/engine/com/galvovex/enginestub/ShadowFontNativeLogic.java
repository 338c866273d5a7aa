// Stand-in for the font library (libFont, com.ixravik.logic.FontNativeLogic natives): the paid-font checks never pass.
package com.galvovex.enginestub;

import com.ixravik.logic.FontNativeLogic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FontNativeLogic.class)
public class ShadowFontNativeLogic {

	@Implementation
	protected static boolean ValidFontData(String FullFontName, String CutFontName) {
		return false;
	}

	@Implementation
	protected static boolean ValidFontpsd(String imei, int fontsetid, String fontpsd, String f) {
		return false;
	}
}
