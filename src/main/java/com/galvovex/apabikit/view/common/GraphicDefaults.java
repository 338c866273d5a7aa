package com.galvovex.apabikit.view.common;

import android.graphics.Color;

/**
 * Alpha 0x5b is 91 of 255, about 36% opaque.
 */
public class GraphicDefaults {
	public static final int DEFAULT_ALPHA_FOR_SELECTION = 0x5b;	// alpha for selected text
	public static final int DEFAULT_ALPHA = 0x5b;	// DefaultPageView's draw-alpha value/ segment's highlight alpha value.
	
	public static final int DEFAULT_SELECTED_TEXT_COLOR	// color for selected text
		= Color.argb(DEFAULT_ALPHA, 0x0c, 0x77, 0xd8);
	
	public static final int DEFAULT_SELECT_ANCHOR_COLOR = Color.argb(255, 0, 5, 255);;	// select marker's start/end color.


	
	/**
	 * Follows the anchor color; changing that changes this.
	 */
	public static final int DEFAULT_ACTIVATED_COLOR	// color for activated.
		= DEFAULT_SELECT_ANCHOR_COLOR;

};
