/*
 * Draws underlines for a list of UnderLine items, placing a bar on the bottom edge of each client
 * rect from the inherited rects getter. Colours are made opaque, and model line widths become
 * client widths clamped to 1 to 5 pixels through the inherited helpers. Without a list or a rects
 * getter nothing is drawn.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.reader.view.PageView;

import java.util.ArrayList;

public class UnderlineUI extends AnnotationUI {

	/**
	 * Starts null, unlike the other annotation lists; draw treats null like an empty list.
	 */
	private ArrayList<UnderLine> mUnderlines = null;


	public void setUnderlines(ArrayList<UnderLine> urls) {
		this.mUnderlines = urls;
	}


	@Override
	public void draw(Canvas canvas, PageView converter) {
        if (mUnderlines == null ||
        		mUnderlines.isEmpty() ||
        		mRectsGetter == null) {
        	return;
        }
        
        Paint paint = new Paint();
        for (UnderLine ul : mUnderlines) {
        	ArrayList<Rect> rects = mRectsGetter.getRects(ul, converter);
        	if (rects == null) continue;

            paint.setColor(removeBlendPart(ul.color));
            drawBottomLines(canvas, rects, paint, getClientWidth(ul.lineWidth));
        }
	}
	
	
	// draws a line centred on the bottom edge of each rect.
	private void drawBottomLines(Canvas canvas, ArrayList<Rect> bottomRects, Paint paint, int width) {
		
		int halfWidth = width>>1;
		boolean isOddLineWidth = super.isOdd(width);

		for (Rect r : bottomRects) {
			if (r.height() <= 0) continue;
			// The width shrinks to fit a short rect, for that rect only.
			int rowWidth = width > r.height() ? r.height() : width;
			halfWidth = rowWidth>>1;
			isOddLineWidth = isOdd(rowWidth);
			Rect rFinal = new Rect();
			rFinal.left = r.left;
			rFinal.right = r.right;
			// The bar is centred on r.bottom; e.g. bottom 100 with width 3 gives top 99, bottom
			// 102, and width 2 gives top 99, bottom 101.
			rFinal.top = r.bottom - halfWidth;
			rFinal.bottom = r.bottom + halfWidth;
			if (isOddLineWidth) ++rFinal.bottom;
			canvas.drawRect(rFinal, paint);
		}
	}

}
