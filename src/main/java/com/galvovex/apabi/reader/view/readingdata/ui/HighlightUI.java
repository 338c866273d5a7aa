/*
 * Fills the client rects of each highlight with its colour, using the rects getter set on the base
 * class; an empty or unset list, or no getter, draws nothing.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.reader.view.PageView;

import java.util.ArrayList;

public class HighlightUI extends AnnotationUI {
	private ArrayList<Highlight> mHighlights = new ArrayList<Highlight>();


	public void setHighlights(ArrayList<Highlight> hls) {
		this.mHighlights = hls;
	}


	@Override
	public void draw(Canvas canvas, PageView converter) {
        if (mHighlights == null ||
                mHighlights.isEmpty() ||
                mRectsGetter == null) {
            return;
        }

        Paint paint = new Paint();
        // DARKEN keeps the darker of the highlight and what is already on the canvas, so dark text
        // under a highlight stays visible; unlike the line annotations, the highlight's own alpha
        // is kept.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        for (Highlight h : mHighlights) {
        	ArrayList<Rect> rects = mRectsGetter.getRects(h, converter);
        	if (rects == null) continue; // skip highlights without client rects.
            paint.setColor(h.color);
            drawRects(canvas, rects, paint);
        }
	}
}
