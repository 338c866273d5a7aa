/*
 * Draws and hit-tests one end of a text selection: a vertical bar at x running from top to bottom,
 * capped by an anchor bitmap or a small circle. Positions are kept in logical content coordinates.
 * Drawing maps them to client coordinates through a PageView and falls back to the raw values when
 * there is no converter or no converted point, while hit testing uses the stored values directly,
 * widened by a fixed margin. clear() sets every coordinate to -1 and isValid() reports whether all
 * three are set again. The front handle puts its anchor above the selection and the tail handle
 * puts it below.
 */
package com.galvovex.apabi.reader.view.readingdatacmndef;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;

/*******************************************************************************
 * <b>Description:</b> <br>
 * 表示选中文本句柄的类。
 * 
 ******************************************************************************
 */
public class SelectionHandle 
{
    /** 锚点顶点（front:left;back:right）的延伸距离。该延伸距离用于在绘制锚点时避免锚点之间及锚点与文字之间的粘连。*/
    protected final int EXPANDED_LENGTH_FOR_ANCHOR_POINT = 15;
    
    /** 锚点点横纵半径。 */
    protected final int ANCHOR_POINT_RADIUS = 3;
    
    /** 锚点碰撞检测时水平方向扩展区间长度。 */
    protected final int HORIZONTAL_EXPANSION_FOR_HIT_TEST = 60;
    
    /** 锚点碰撞检测时垂直方向扩展区间长度。 */
    protected final int VERTICALAL_EXPANSION_FOR_HIT_TEST = 60;
    
    /** 锚点碰撞检测时距离句柄顶部的垂直扩展区间长度。 */
    protected final int VERTICALAL_EXPANSION_TOP = 100;
    
    /** 锚点碰撞检测时距离句柄底部的垂直扩展区间长度。 */
    protected final int VERTICALAL_EXPANSION_BOTTOM = 100;
    
    /** 锚点正常绘制颜色。 */
    protected final int ANCHOR_POINT_COLOR = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;
    
    /** 锚点激活状态绘制颜色。 */
    protected final int ACTIVATED_COLOR = GraphicDefaults.DEFAULT_ACTIVATED_COLOR;
    
    /**
     * 返回文本选区句柄的水平坐标。
     * @return
     */
    public int getX() {
        return x;
    }
    
    /**
     * 获取选区句柄竖直方向中心线坐标。
     * @return
     */
    public int getVerticalCenter() {
        // Shift binds looser than +, so this is (top + bottom) / 2 rounded down; top 100 and
        // bottom 140 give 120.
        return top + bottom >> 1;
    }
    
    /**
     * 返回选区句柄对应的选区的第一行的起始位置
     * @return
     */
    public int getTop() {
        return top;
    }
    
    /**
     * 返回选区句柄对应的选区的最后一行的结束位置
     * @return
     */
    public int getBottom() {
        return bottom;
    }
    
    /**
     * 清除本选区句柄并使之不可用。
     */
    public void clear() {
        top = -1;
        bottom = -1;
        x = -1;
    }
    
    /**
     * 表示本句柄是否存在。
     * @return
     */
    public boolean isValid() {
        // A single coordinate left at -1 makes the handle invalid, so all three must be assigned
        // before the handle counts as present.
        return top != -1 && bottom != -1 && x != -1;    
    }
    
    /**
     * 判断给定点是否命中本句柄。
     * @param pt
     * @return
     */
    public boolean hit(Point pt) {
    	return getBoundingBox().contains(pt.x, pt.y);
    }
    
    /**
     * 判断给定点是否命中本句柄。
     * @param x
     * @param y
     * @return
     */
    public boolean hit(int x, int y) {
        return getBoundingBox().contains(x, y);
    }
    
    /**
     * 判断给定点是否命中本句柄。
     * @param pt
     * @return
     */
    public boolean hit(FloatPoint pt)
    {
        // Float coordinates are truncated toward zero before the integer rectangle test, so 59.9
        // tests as 59.
        return getBoundingBox().contains((int)pt.x, (int)pt.y);
    }
    
    /**
     * 判断给定点是否命中本句柄。
     * @param x
     * @param y
     * @return
     */
    public boolean hit(float x, float y)
    {
        return getBoundingBox().contains((int)x, (int)y);
    }
    
    /**
     * Getter method. Return the bounding box.
     * @return
     */
    public Rect getBoundingBox() {
        // The box uses the same logical coordinates as x, top and bottom, with no client
        // conversion, so hit points must be given in those coordinates. For x 200, top 100 and
        // bottom 140 it is left 140, right 260, top 40, bottom 200; Rect.contains includes the
        // left and top edges but excludes right and bottom.
        Rect ret = new Rect();
        
        ret.left = x - HORIZONTAL_EXPANSION_FOR_HIT_TEST;
        ret.right = x + HORIZONTAL_EXPANSION_FOR_HIT_TEST;
        ret.top = top - VERTICALAL_EXPANSION_FOR_HIT_TEST;
        ret.bottom = bottom + VERTICALAL_EXPANSION_FOR_HIT_TEST;
        
        return ret;
    }

    /**
     * Get the Y center of the front anchor.
     * @return
     */
    protected int getFrontAnchorCenterY(PageView coordConverter) {
        // The anchor centre sits EXPANDED_LENGTH_FOR_ANCHOR_POINT pixels above the converted top,
        // in client coordinates, which is where drawFrontHandle places it.
        int clientTop = logicToClientY(coordConverter, top);
        int expandedTop = clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT;
        return expandedTop;
    }
    
    /**
     * Get the Y center of the tail anchor.
     * @return
     */
    protected int getTailAnchorCenterY(PageView coordConverter) {
        // Mirror of the front case: the converted bottom is pushed down by the same expansion,
        // matching drawTailHandle.
        int clientBtm = logicToClientY(coordConverter, bottom);
        int expandedBtm = clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT;
        return expandedBtm;
    }
    
    /**
     * 根据坐标转换器将本选区句柄绘制到给定的画布上。
     * @param canvas
     * @param coordConverter
     */
    protected void drawFrontHandle(Canvas canvas, PageView coordConverter, Rect screenBound) {
        Paint paint = new Paint();
        paint.setColor(color);
        
        int clientX = logicToClientX(coordConverter, x);
        int clientTop = logicToClientY(coordConverter, top);
        int clientBtm = logicToClientY(coordConverter, bottom);
        int expandedTop = clientTop - EXPANDED_LENGTH_FOR_ANCHOR_POINT;
        
        // The bar starts at the anchor centre plus its radius less one, so it begins just inside
        // the anchor instead of crossing it; with no bitmap the default radius of 1 makes it start
        // exactly at the circle centre.
        canvas.drawLine(clientX, expandedTop + getAnchorRadius(1) - 1, 
                        clientX, clientBtm, paint);
        
        drawAnchor(canvas, paint, clientX, expandedTop);
    }
    
    /**
     * 根据坐标转换器将终止句柄绘制到给定的画布上。
     * @param canvas
     * @param coordConverter
     */
    protected void drawTailHandle(Canvas canvas, PageView coordConverter, Rect screenBound) {
        Paint paint = new Paint();
        paint.setColor(color);
        
        int clientX = logicToClientX(coordConverter, x);
        int clientTop = logicToClientY(coordConverter, top);
        int clientBtm = logicToClientY(coordConverter, bottom);
        int expandedBtm = clientBtm + EXPANDED_LENGTH_FOR_ANCHOR_POINT;
        
        // Reversed for the tail: the bar ends at the anchor centre minus the radius plus one, so
        // it just meets the anchor drawn below.
        canvas.drawLine(clientX, clientTop, 
                        clientX, expandedBtm - getAnchorRadius(1) + 1, paint);
        
        drawAnchor(canvas, paint, clientX, expandedBtm);
    }
    
    public boolean isAnchorBmpSet() {
        return mAnchor != null;
    }
    
    public void setAnchorBmp(Resources res, int resId) {
        mAnchor = BitmapFactory.decodeResource(res, resId);
    }
    
    public void setAnchorBmp(Bitmap bmp) {
        mAnchor = bmp;
    }
    
    /**
     * 如果有锚点图形，则返回其半径的值。反之，返回给定的默认值。
     * @param defaultVal
     * @return
     */
    private int getAnchorRadius(int defaultVal) {
        // Without a bitmap the caller's default is returned; both draw methods pass 1.
        if (null == mAnchor) {
            return defaultVal;
        }
        
        // Half the bitmap width, rounded down: a width of 21 gives 10.
        return mAnchor.getWidth() >> 1;
    }
    
    private void drawAnchor(Canvas canvas, Paint paint, int x, int y) {
        if (null != mAnchor) {
            Matrix matrix = new Matrix();
            int anchorBmpHorHalf = mAnchor.getWidth() >> 1;
            int anchorBmpVerHalf = mAnchor.getHeight() >> 1;
            
            // Translating by half the bitmap size centres it on (x, y), the same point the
            // fallback circle uses.
            matrix.setTranslate(x - anchorBmpHorHalf, y - anchorBmpVerHalf);
            canvas.drawBitmap(mAnchor, matrix, paint);
        } else {
            canvas.drawCircle(x, y, ANCHOR_POINT_RADIUS, paint);
        }
    }
    
    /** 左（后）句柄X坐标。 */
    protected int x = -1;
    
    /** 选区起始坐标上部边界坐标，相对于文本内容区。 */
    protected int top = -1;
    
    /** 选区终止坐标底部边界坐标，相对于文本内容区。 */
    protected int bottom = -1;
    
    /** 锚点图形。 */
    private Bitmap mAnchor = null;
    
    /** 选区句柄颜色。 */
    protected int color = ANCHOR_POINT_COLOR;
    
    /**
     * Only the x part of the converted point is used, so the y of 0 passed in does not matter; a
     * missing converter or a null result leaves the value unchanged.
     */
    private int logicToClientX(PageView coordConverter, int logicX) {
        if (null == coordConverter) {
            return logicX;
        }
        
        FloatPoint pt = new FloatPoint(logicX, 0);
        Point clientPt = coordConverter.logicToClient(pt);
        
        if (null == clientPt) {
            return logicX;
        }
        
        return clientPt.x;
    }
    
    /**
     * Same as logicToClientX, for the vertical axis.
     */
    private int logicToClientY(PageView coordConverter, int logicY) {
        if (null == coordConverter) {
            return logicY;
        }
        
        FloatPoint pt = new FloatPoint(0, logicY);
        Point clientPt = coordConverter.logicToClient(pt);
        
        if (null == clientPt) {
            return logicY;
        }
        
        return clientPt.y;
    }
}
