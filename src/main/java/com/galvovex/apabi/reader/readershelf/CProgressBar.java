/*
 * Draws a circular progress indicator on a Button surface. It draws an outer ring, then an arc
 * over the ring that sweeps clockwise from twelve o'clock in proportion to progress, and finally a
 * filled inner disc. Stroke and font sizes are scaled by display density once in the constructor.
 * Circle geometry is derived from the view width on the first draw and then cached, with the
 * height forced equal to the width. setProgress stores the value, clamped below 100, and requests
 * a redraw.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.galvovex.apabi.reader.R;

public class CProgressBar extends Button{
	
	/**
	 * These are density-independent sizes. For example, at density 2.0 the ring stroke becomes 12
	 * pixels.
	 */
	private final int EXT_C_WIDTH = 6;
	private final int INNER_C_WIDTH = 1;
	private final int FONT_X = 15;
	private final int FONT_Y = 30;
	
	private int extCWidth = 5;
	private int innerCWidth = 1;
	private int fontX = 15;
	private int fontY = 30;
	
	private int progress;
	
	float density = 1.0f;
	
	int width = -1;
	int height = -1;
	
	int r = 0;
	int cx = 0;
	int cy = 0;
	
	int ovalTop = 0;
	int ovalLeft = 0;
	int ovalBottom = 0;
	int ovalRight = 0;
	
	int textSize = 0;
	int textX = 0;
	int textY = 0;
	
	private int innerCircleColor;
	private int extCircleColor;
	private int extOvalColor;
	
	public CProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics metric = new DisplayMetrics();
    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);  
    	density = metric.density;
    	
    	extCWidth = (int) (EXT_C_WIDTH * density);
    	innerCWidth = (int) (INNER_C_WIDTH * density);
    	fontX = (int) (FONT_X * density);
    	fontY = (int) (FONT_Y * density);
    	
		innerCircleColor = context.getResources().getColor(R.color.cprogress_inner_circle);
    	extCircleColor   = context.getResources().getColor(R.color.cprogress_ext_circle);
		extOvalColor 	 = context.getResources().getColor(R.color.cprogress_ext_oval);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		initParams();
		
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(extCWidth);
        paint.setAntiAlias(true);
        paint.setColor(extCircleColor);
        // The ring is centred at radius r - extCWidth. With width 100 and stroke 12, r is 50, so
        // the ring is centred at 38 and spans radii 32 to 44.
        canvas.drawCircle(cx, cy, r - extCWidth, paint);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(extCWidth);
        paint.setAntiAlias(true);
        paint.setColor(extOvalColor);
        // RectF takes left, top, right, bottom. All insets equal extCWidth, so the arc follows the
        // same radius-38 circle as the ring.
        RectF oval = new RectF(ovalTop, ovalLeft, ovalBottom, ovalRight);
        
        canvas.save();
        // An arc angle of 0 points to three o'clock; rotating by 270 degrees moves the arc start
        // to twelve o'clock.
        canvas.rotate(270.0f, cx, cy);
        // The sweep uses integer arithmetic: progress 25 gives 90 degrees and progress 99 gives
        // 356.
        canvas.drawArc(oval, 0, 360*progress/100, false, paint);
        canvas.restore();
        
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerCircleColor);
        paint.setStrokeWidth(innerCWidth);
        
        // With stroke 12, the radius is 50 - 18 = 32, so the disc fills exactly up to the ring's
        // inner edge.
        canvas.drawCircle(cx, cy, r - extCWidth*3/2, paint);
	}
	
	/**
	 * 初始化图形参数
	 */
	private void initParams()
	{
		// The width of -1 acts as the "not yet computed" mark. Later size changes are not picked
		// up after the first draw.
		if(width != -1) return;
		
		width = getWidth();
		height = width;
		r  = width / 2;
		cx = r;
		cy = r;
		
		ovalTop = extCWidth;
		ovalLeft = extCWidth;
		ovalRight = width - extCWidth;
		ovalBottom = height - extCWidth;
		
		textSize = width/4;
		textX = width/3;
		textY = r - width/5;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
		
		// Values of 100 or more are stored as 99. For example, 150 becomes 99; there is no lower
		// bound.
		if(progress >= 100)
		{
			this.progress = 99;
		}
		
		invalidate();
	}
	
	public int getProgress()
	{
		return progress;
	}
}
