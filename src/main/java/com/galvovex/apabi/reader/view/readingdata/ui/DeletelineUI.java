/*
 * Draws strike-through lines for a list of DeleteLine items. draw gets each item's client rects
 * from the inherited rects getter and skips items that have none. It paints a bar, centred
 * vertically in each rect, in an opaque copy of the item's colour. Nothing is drawn without a list
 * or a getter.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.reader.view.PageView;

import java.util.ArrayList;

public class DeletelineUI extends AnnotationUI {
	private ArrayList<DeleteLine> mDeletelights = new ArrayList<DeleteLine>();


	public void setDeletelines(ArrayList<DeleteLine> dls) {
		this.mDeletelights = dls;
	}


	@Override
	public void draw(Canvas canvas, PageView converter) {
        if (mDeletelights == null || 
        		mDeletelights.isEmpty() || 
        		mRectsGetter == null) {
        	return;
        }
        
        Paint paint = new Paint();
        for (DeleteLine dl : mDeletelights) {
        	ArrayList<Rect> rects = mRectsGetter.getRects(dl, converter);
        	if (rects == null) continue;
            paint.setColor(removeBlendPart(dl.color));
            // The model width is scaled and rounded, e.g. 2 at scale 1.6 gives 3.7, truncated to
            // 3, then clamped to 1 to 5 pixels.
            drawMiddleLines(canvas, rects, paint, getClientWidth(dl.lineWidth));
        }
	}

	
	/**
	 * Each bar spans the rect's full width; e.g. width 3 at centerY 50 gives top 49, bottom 52
	 * (three rows), while width 2 gives top 49, bottom 51 (two rows).
	 */
	private void drawMiddleLines(Canvas canvas, ArrayList<Rect> middleRects, Paint paint, int width) {
		int halfWidth = width>>1;
		boolean isOddLineWidth = super.isOdd(width);

		for (Rect r : middleRects) {
			if (r.height() <= 0) continue;
			// The width shrinks to fit a short rect, for that rect only.
			int rowWidth = width > r.height() ? r.height() : width;
			halfWidth = rowWidth>>1;
			isOddLineWidth = isOdd(rowWidth);
			Rect rFinal = new Rect();
			rFinal.left = r.left;
			rFinal.right = r.right;
			rFinal.top = r.centerY() - halfWidth;
			rFinal.bottom = r.centerY() + halfWidth;
			if (isOddLineWidth) ++rFinal.bottom;
			canvas.drawRect(rFinal, paint);
		}
	}

}
