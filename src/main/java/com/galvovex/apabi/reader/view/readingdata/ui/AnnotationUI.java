package com.galvovex.apabi.reader.view.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.readingdata.ReadingDataUI;
import com.galvovex.apabi.reader.view.readingdata.defs.ReadingDataRectsGetter;

import java.util.ArrayList;

/**
 * {@link #mRectsGetter} must be set before draw.
 * @see #setReadingDataRectsGetter
 * Warning!By default, annotations will be invalist if 
 * {@link #mRectsGetter} is null.
 */
public abstract class AnnotationUI extends ReadingDataUI {
	
	/**
	 * Bounds, in client pixels, for the line widths that getClientWidth returns.
	 */
	protected static final int MAX_WIDTH = 5;   // client
	protected static final int MIN_WIDTH = 1;   // client
	
	protected ReadingDataRectsGetter mRectsGetter = null;

	
	/**
	 * do not forget to call this function before you draw
	 * this annotation.
	 */
	public void setReadingDataRectsGetter(ReadingDataRectsGetter rectsGetter) {
		mRectsGetter = rectsGetter;
	}
	
	
	/*************************************
	 * Common utilities for drawing.
	 *************************************/
	
	
	protected void drawRects(Canvas canvas, ArrayList<Rect> rects, Paint paint) {
		for (Rect r : rects) {
			canvas.drawRect(r, paint);
		}
	}

	protected void drawRects(Canvas canvas, ArrayList<Rect> rects, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		drawRects(canvas, rects, paint);
	}
	
	protected void drawRect(Canvas canvas, Rect r, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(r, paint);
	}

	//Draw a horizontal line which lies along the x.
	protected void drawHorLine(int y, int x1, int x2, Canvas canvas, Paint paint) {
		canvas.drawLine(x1, y, x2, y, paint);
	}
	
	protected int getBlendedColor(int alpha, int color) {
		return Color.argb(alpha, Color.red(color), Color.green(color), 
				                 Color.blue(color));
	}
	
	/**
	 * Forces full opacity, so line annotations are drawn solid whatever alpha the stored colour
	 * carries.
	 */
	protected int removeBlendPart(int color) {
		return Color.argb(0xff, Color.red(color), Color.green(color), 
                                Color.blue(color));
	}
	
	/**
	 * Needs mRectsGetter to be set. Rounds half up and clamps to 1..5, e.g. 2.0 * 1.6 = 3.2 gives
	 * 3, and 4.0 * 1.5 = 6 gives 5.
	 */
	protected int getClientWidth(float modelWidth) {
		float scale = mRectsGetter.getScale();
		int clientWidth = (int)(modelWidth * scale + 0.5);
		if (clientWidth > MAX_WIDTH) return MAX_WIDTH;
		if (clientWidth < MIN_WIDTH) return MIN_WIDTH;
		return clientWidth;
	}
	
	/**
	 * Masks the low bit, so negative odd numbers also count as odd.
	 */
	protected boolean isOdd(int num) {
		return (num&1) == 1;
	}
	
}
