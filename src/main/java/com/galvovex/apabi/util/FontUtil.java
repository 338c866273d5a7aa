/*
 * Converts pixel sizes to font point sizes from the screen density, falling back to
 * TXTPageViewParent.defultTxtFontSize when the input or the density is unusable.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;

public class FontUtil {
	/**
	 * Font Point is defined 1/72 inch
	 */
	public static final float ONE_INCH_FONT_POINTS = 72.0f;
	
	/**
	 * Offset added for rounding
	 */
	public static final float APPROXIMATE_ONE_INCH_FONT_POINTS = 0.5f;

	public static float getFontSize(Context context, int pixels) {
		if (pixels < 0) {
			return TXTPageViewParent.defultTxtFontSize; // default font size
		}
		
		final float displayDensity = getDensity(context);
		
		if (displayDensity < 0) {
			return TXTPageViewParent.defultTxtFontSize;
		}
		// Points = 72 * px / (density * 160); e.g. density 2.0 and 320 px give 72 pt. Zero pixels
		// give 0, not the default.
		return ((ONE_INCH_FONT_POINTS * pixels) / (displayDensity * DisplayMetrics.DENSITY_DEFAULT));
	}
	
	
	// 按屏幕 dpi 将像素换算为字号
		public float caculateFontSize(int pixels){
			// Uses ReadingViewActivity.densityDpi and adds 0.5 for rounding; e.g. 40 px at 320 dpi
			// gives 9 + 0.5 = 9.5.
			if(pixels <=0){
				return (ONE_INCH_FONT_POINTS*TXTPageViewParent.defultTxtFontSize)/ReadingViewActivity.densityDpi + APPROXIMATE_ONE_INCH_FONT_POINTS;
			}
			return (ONE_INCH_FONT_POINTS*pixels)/ReadingViewActivity.densityDpi + APPROXIMATE_ONE_INCH_FONT_POINTS;
		}
		
	public static float getDensity(Context context) {

		// -1 means there is no context or the density is at or near zero; getFontSize tests for
		// negatives.
		if (context == null) {
			return -1;
		}

		float density = context.getResources().getDisplayMetrics().density;
		if (density > 0.000001f) {
			return density;
		}

		return -1;
	}
}
