/*
 * Holds one selection handle's position, an x plus a top and bottom, in logical coordinates,
 * hit-tests points against an enlarged box around it, and draws it as a vertical line with an
 * anchor at one end. The front handle's anchor sits above the text and the tail handle's below it.
 * Positions start at -1, which isValid reads as unset. Drawing converts each coordinate through
 * the PageView, falling back to the raw value when no conversion is available, and draws a bitmap
 * anchor if one was set, otherwise a small circle.
 */
package com.galvovex.apabikit.readingdatacmndef;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.GraphicDefaults;

/**
 * 进行选择操作的手柄 
 * 
 */

public class SelectionHandle {
	// 绘制锚点时使用
	protected final int EXPANDED_LENGTH_FOR_ANCHOR_POINT = 15;
	protected final int ANCHOR_POINT_RADIUS = 3;
	
	/*
	 * 命中测试用的horizontal和Vertical探出的部分
	 *
	 * ex:
	 *           horizontal探出的部分←│→horizontal探出的部分
	 *          VERTICALs上探出的部分 ↑  AAAAA
	 *                               ↓  AAAAA  
	 *                                  
	 */
	protected final int HORIZONTAL_EXPANSION_FOR_HIT_TEST = 60; // 两侧搞得大一些，容易拿起
	protected final int VERTICALAL_EXPANSION_FOR_HIT_TEST = 60;
	
	protected final int VERTICALAL_EXPANSION_TOP = 100;
	protected final int VERTICALAL_EXPANSION_BOTTOM = 100;
	
	protected final int ANCHOR_POINT_COLOR = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;
	protected final int ACTIVATED_COLOR = GraphicDefaults.DEFAULT_ACTIVATED_COLOR;
		
	// 排版用的
	protected int top = -1;
	protected int bottom = -1;
	protected int x = -1;
	
	// anchor bmp
	private Bitmap mAnchor = null;

	// 当前颜色
	protected int color = ANCHOR_POINT_COLOR;
		
	public SelectionHandle() {}
	
	public int getX() { return x; }
	public int getVerticalCenter() { return ((top+bottom) >> 1); }
	public int getTop() { return top; }
	public int getBottom() { return bottom; }

	/** 清除数据 */
	public void clear() {
		top = -1;
		bottom = -1;
		x = -1;
	}
	
	public boolean isValid() {
		return top != -1 && bottom != -1 && x != -1;
	}
	
	public boolean hit(Point pt) {
		return getBoundingBox().contains(pt.x, pt.y);
	}
	public boolean hit(int x, int y) {
		return getBoundingBox().contains(x, y);
	}
	public boolean hit(FloatPoint pt) {
		return getBoundingBox().contains((int)pt.x, (int)pt.y);
	}
	public boolean hit(float x, float y) {
		return getBoundingBox().contains((int)x, (int)y);
	}
	
	/** 这个处理，就当作是具体接触点来做了命中测试 */
	public Rect getBoundingBox() {
		// The box reaches 60 pixels past the handle on every side: x 200, top 50, bottom 80 give
		// left 140, right 260, top -10, bottom 140. Hit tests compare the raw fields, so points
		// must be in the handle's own coordinates.
		Rect ret = new Rect();
		
		ret.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
		ret.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST; // 稍微向上
		ret.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST; // 稍微向下		
		return ret;
	}
	
	/**
	 * Matches where drawFrontHandle centres its anchor: 15 pixels above the converted top.
	 */
	protected int getFrontAnchorCenterY(PageView coordConverter) {
		int clientTop = logicToClientY(coordConverter, top);

		return (clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT);
	}
	
	protected int getTailAnchorCenterY(PageView coordConverter) {
		int clientBtm = logicToClientY(coordConverter, bottom);
		
		return (clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT);
	}
	
	/**
	 * 绘制前端手柄
	 */
	protected void drawFrontHandle(Canvas canvas, PageView coordConverter,  Rect screenBound) {
		Paint paint = new Paint();
		paint.setColor(color);
		int cx, cy;
				
		final int clientX = logicToClientX(coordConverter, this.x);
		final int clientTop = logicToClientY(coordConverter, this.top);
		final int clientBtm = logicToClientY(coordConverter,this.bottom);
		
		// 锚点向上長点（注意，这些坐标是Client坐标，所以与LogicView的思路是反的
		final int expandedTop = (clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT);
		
		// 绘制前端锚点到末端
		canvas.drawLine(clientX, expandedTop + getAnchorRadius(1) - 1, clientX, clientBtm, paint);
		
		// 以一个点划大圆
		cx = clientX;
		// The anchor is centred 15 pixels above the client top, since y grows downward (top 100
		// gives 85); the line starts radius-1 below that centre, so with a bitmap it begins inside
		// the bitmap's lower half and with no bitmap at the centre.
		cy = expandedTop;
		drawAnchor(canvas, paint, cx, cy);
	}
	
	/**
	 * 绘制尾部手柄
	 */
	protected void drawTailHandle(Canvas canvas, PageView coordConverter,  Rect screenBound) {
		Paint paint = new Paint();
		paint.setColor(color);
		int cx, cy;
		
		final int clientX = logicToClientX(coordConverter, this.x);
		final int clientTop = logicToClientY(coordConverter, this.top);
		final int clientBtm = logicToClientY(coordConverter,this.bottom);
		
		// 锚点向下延长（注意，这些坐标是Client坐标，所以与LogicView的思路是反的
		final int expandedBtm = (clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT);
		
		// 绘制始端到尾部锚点
		canvas.drawLine(clientX,	clientTop,
				clientX,
				expandedBtm - getAnchorRadius(1) + 1, paint);
		
		// 以一个点划大圆
		cx = clientX;
		// Mirrors the front handle: the anchor is centred 15 pixels below the converted bottom and
		// the line stops radius-1 short of that centre.
		cy = expandedBtm;
		drawAnchor(canvas, paint, cx, cy);
	}
	
	// - 图像 -  ---------------------------------------------------

	public boolean isAnchorBmpSet() {return mAnchor != null;}
	
	public void setAnchorBmp(Resources res, int resourceId) {
		mAnchor = BitmapFactory.decodeResource(res, resourceId);
	}
	
	public void setAnchorBmp(Bitmap bmp) {mAnchor = bmp;}
	
	/**
	 * Half the bitmap width, or defaultValue when no bitmap is set; a 30 pixel wide bitmap gives
	 * 15.
	 */
	private int getAnchorRadius(int defaultValue) {
		if (mAnchor == null) {return defaultValue;}
		return (mAnchor.getWidth() >> 1);
	}
	
	private void drawAnchor(Canvas canvas, Paint paint, int cx, int cy) {
		if (mAnchor == null) {
			canvas.drawCircle(cx, cy, ANCHOR_POINT_RADIUS, paint);
		} else {
			Matrix matrix = new Matrix();
			
		    // The translation puts the bitmap's centre on (cx, cy): a 30 by 20 bitmap at (100, 85)
		    // is drawn from (85, 75).
		    int anchorBmpHorHalf = mAnchor.getWidth() >> 1;
		    int anchorBmpVerHalf = mAnchor.getHeight() >> 1;
		    matrix.setTranslate( cx - anchorBmpHorHalf ,
		            cy - anchorBmpVerHalf);
		    
		    canvas.drawBitmap(mAnchor, matrix, paint);
		}
	}
	
	// - 坐标变换 -  ----------------------------------------------------------
	
	private int logicToClientX(PageView coordConverter, int docX) {
		// Converts a point with y 0 and keeps only its x; with no converter or no result the
		// logical value is returned unchanged.
		if (coordConverter == null) {return docX;}

		FloatPoint pt = new FloatPoint(docX, 0);
		Point clientPt = coordConverter.logicToClient(pt);
		if (clientPt == null) {return docX;}
		
		return clientPt.x;
	}
	
	private int logicToClientY(PageView coordConverter, int docY) {
		if (coordConverter == null) {return docY;}

		FloatPoint pt = new FloatPoint(0, docY);
		Point clientPt = coordConverter.logicToClient(pt);
		if (clientPt == null) {return docY;}
		
		return clientPt.y;
	}
}
