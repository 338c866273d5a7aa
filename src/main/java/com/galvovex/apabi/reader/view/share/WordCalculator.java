package com.galvovex.apabi.reader.view.share;

/**
 * Counts a share text the way the length limit reads it: a Chinese or other wide character
 * counts 1, and two ASCII characters together count 1, rounded up.
 */
public class WordCalculator {

	public static int getStringLength(String text) {
		if (text == null) {
			return 0;
		}
		int halfWidths = 0;
		int wides = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < 128) {
				halfWidths++;
			} else {
				wides++;
			}
		}
		return wides + (halfWidths + 1) / 2;
	}
}
