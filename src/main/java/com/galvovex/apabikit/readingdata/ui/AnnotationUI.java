/*
 * Base for the annotation painters. It stores the rect getter that subclasses query for screen
 * rectangles and scale, and supplies fill, line and color helpers. getClientWidth reads the scale
 * from that getter, so setReadingDataRectsGetter must be called before it is used.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.readingdata.ReadingDataUI;
import com.galvovex.apabikit.readingdata.defs.ReadingDataRectsGetter;

import java.util.ArrayList;

public abstract class AnnotationUI extends ReadingDataUI
{
    protected final static int MIN_WIDTH = 1;
    protected final static int MAX_WIDTH = 5;
    
    /**
     * The highlight and delete-line painters draw nothing while this is null.
     */
    protected ReadingDataRectsGetter mRectsGetter = null;
    
    public void setReadingDataRectsGetter( ReadingDataRectsGetter rectsGetter )
    {
        mRectsGetter = rectsGetter;
    }
    
    protected void drawRects( Canvas canvas, ArrayList<Rect> rects, Paint paint )
    {
        for( Rect e : rects )
            canvas.drawRect( e, paint );
    }
    
    protected void drawRects( Canvas canvas, ArrayList<Rect> rects, int color )
    {
        // A new Paint is made on each call, and its default fill style gives solid rectangles.
        Paint paint = new Paint();
        paint.setColor( color );
        drawRects( canvas, rects, paint );
    }
    
    protected void drawRect( Canvas canvas, Rect rect, int color )
    {
        Paint paint = new Paint();
        paint.setColor( color );
        canvas.drawRect( rect, paint );
    }
    
    protected void drawHorLine( int y, int left, int right, Canvas canvas, Paint paint )
    {
        // The line thickness comes from the paint's stroke width.
        canvas.drawLine( left, y, right, y, paint );
    }
    
    protected int getBlendedColor( int alpha, int color )
    {
        // Keeps the RGB of color and replaces its alpha; for example alpha 128 on 0xffff0000 gives
        // 0x80ff0000.
        return Color.argb( alpha, Color.red( color ), Color.green( color ), Color.blue( color ) );
    }
    
    protected int removeBlendPart( int color )
    {
        // Forces full opacity; for example 0x80ff0000 becomes 0xffff0000.
        return Color.argb( 255, Color.red( color ), Color.green( color ), Color.blue( color ) );
    }
    
    // 标注项的逻辑线宽按缩放比换算为客户区线宽，并限制在 MIN_WIDTH 与 MAX_WIDTH 之间
    protected int getClientWidth( float logicWidth )
    {
        float scale = mRectsGetter.getScale();
        // Adding 0.5 before truncating rounds positive values to nearest. Width 2 at scale 1.3
        // gives 3.1, so 3. Width 2 at scale 4 gives 8, capped to 5. Width 1 at scale 0.2 gives 0,
        // raised to 1.
        int clientWidth = (int)( logicWidth * scale + 0.5 );
        if( clientWidth > MAX_WIDTH ) return MAX_WIDTH;
        if( clientWidth < MIN_WIDTH ) return MIN_WIDTH;
        return clientWidth;
    }
    
    protected boolean isOdd( int value )
    {
        // Tests the lowest bit, which in two's complement is also 1 for negative odd values such
        // as -3.
        return ( value & 0x01 ) == 1;
    }
}
