/*
 * Draws each underline as a filled bar centred on the bottom edge of every client rectangle its
 * text covers, in the underline's color; nothing is drawn without underlines or a rects getter.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

/**
 * 
 * 负责绘制涉及划线的
 * 
 */
public class UnderlineUI extends AnnotationUI {
	private ArrayList<UnderLine> mUnderlines = null;

	public void setUnderlines(ArrayList<UnderLine> underlines) {
		mUnderlines = underlines;
	}

	@Override
	public void draw(Canvas canvas, PageView coordConverter) {
		if (mUnderlines == null || mUnderlines.isEmpty()
				|| mRectsGetter == null) {
			return;
		}
		
		Paint paint = new Paint();
		ArrayList<Rect> clientRects;
		
		for (UnderLine eul : mUnderlines) {
			clientRects = mRectsGetter.getRects(eul, coordConverter);
			if (clientRects == null) {continue;}
			
			paint.setColor(super.removeBlendPart(eul.color));
			// 考虑奇数线宽等
			drawBottomLines(canvas,
						clientRects,
						paint,
						getClientWidth(eul.lineWidth));
		}
	}
	
	// 本方法会修整一下线宽度（大于高的时候）
	private void drawBottomLines(Canvas canvas, ArrayList<Rect> clientRects,
			Paint paint, int lineWidth) {
		int half = (lineWidth >> 1);
		boolean isOdd = isOdd(lineWidth);
		
		for (Rect er : clientRects) {
			// Rectangles with no height get no bar.
			if (er.height() <= 0) {continue;}
			
			//为了不让划线宽度比字符的height大
			if (lineWidth > er.height()) {
				// The bar is capped at the rectangle's height: width 5 on a rect 3 pixels high
				// gives half 1 plus one odd pixel, 3 pixels tall.
				half = (er.height() >> 1);
				isOdd = isOdd(er.height());
			} else {
				half = (lineWidth >> 1);
				isOdd = isOdd(lineWidth);
			}
			
			Rect r = new Rect();
			r.left = er.left;
			r.right = er.right;
			r.top = er.bottom - half;
			r.bottom = er.bottom + half;
			// Odd widths need the extra pixel because 2*half drops one: width 4 spans bottom-2 to
			// bottom+2, width 5 the same plus one.
			if (isOdd) {
				r.bottom += 1;
			}
			canvas.drawRect(r, paint);
		}
	}
}
