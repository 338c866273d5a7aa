/*
 * ARGB color constants for text selection: a blue fill at alpha 91 of 255, and an opaque blue
 * anchor that also serves as the activated color.
 */
package com.galvovex.apabi.reader.view.common;

import android.graphics.Color;

/**
 * 文本划线颜色
 */
public class GraphicDefaults {
    
    public final static int DEFAULT_ALPHA = 91;
    public final static int DEFAULT_SELECTED_TEXT_COLOR = Color.argb(DEFAULT_ALPHA, 12, 119, 216);
    public final static int DEFAULT_SELECT_ANCHOR_COLOR = Color.argb(255, 0, 5, 255);
    public final static int DEFAULT_ACTIVATED_COLOR = DEFAULT_SELECT_ANCHOR_COLOR;
    public final static int DEFAULT_ALPHA_FOR_SELECTION = 91;
    
}
