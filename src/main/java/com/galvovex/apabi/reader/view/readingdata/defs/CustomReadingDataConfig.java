/*
 * Lazily created single instance holding the colour values for highlight, crossout and underline.
 * The fields are public and can be changed after getInstance creates the object.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Color;

public class CustomReadingDataConfig {
	public int colorOfHighlight;
	public int colorOfCrossout;
	public int colorOfUnderline;
	
	// single instance
	static CustomReadingDataConfig mInstance = null;
	private CustomReadingDataConfig() {
		colorOfCrossout = Color.RED;
		colorOfUnderline = Color.RED;
		
		colorOfHighlight = 0xFFFFEF71;
	}
	public static CustomReadingDataConfig getInstance() {
		if(null != mInstance) {
			return mInstance;
		}
		mInstance = new CustomReadingDataConfig();
		return mInstance;
	}
}
