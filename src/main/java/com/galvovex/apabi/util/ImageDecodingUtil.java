/*
 * Picks a cover sample size: the larger of width/70 and height/100, at least 1; e.g. 1400x1500
 * gives 20.
 */
package com.galvovex.apabi.util;

public class ImageDecodingUtil {
	public static int calcBookCoverSampleSize(int oldx, int oldy) {
		int sample = 1;
		
		// 宽按 7、高按 10 缩放，再除以 10，取较大者作为采样率
		int scale = oldx / 7 / 10;
		if (scale > 0) {
			sample = scale;
		}
		
		scale = oldy / 10 / 10;
		if (scale > 0 && scale > sample) {
			sample = scale;
		}
		
		return sample;
	}

}
