/*
 * Contract for anything that paints extra content onto a supplied Android Canvas.
 */
package com.galvovex.apabi.reader.view;

import android.graphics.Canvas;

public interface ViewExtraDrawer {
    public void draw(Canvas canvas);
}
