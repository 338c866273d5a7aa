/*
 * Common base for the two selection handles. Subclasses decide how to place themselves from the
 * selection rects and how to draw, and updateColor switches the inherited colour between
 * ACTIVATED_COLOR and ANCHOR_POINT_COLOR.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.readingdatacmndef.SelectionHandle;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public abstract class Handle extends SelectionHandle {
	public abstract void updatePos(ArrayList<CommonRect> rectsOfSelected /*文档坐标*/);
	
	public void updateColor(boolean activated) {
		this.color = activated ? ACTIVATED_COLOR : ANCHOR_POINT_COLOR;
	}

	public abstract void draw(Canvas canvas, PageView docPresenter,
			Rect screenBound /* not need */);
}
