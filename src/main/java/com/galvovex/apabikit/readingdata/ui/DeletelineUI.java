/*
 * Draws delete lines as filled bars across the vertical middle of each screen rectangle that the
 * rect getter returns for each item. Each item's color is made fully opaque, and its logical width
 * is converted to a clamped pixel width before drawing.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class DeletelineUI extends AnnotationUI
{
    private ArrayList<DeleteLine> mDeletelights = new ArrayList<DeleteLine>();    
    
    public void setDeletelines( ArrayList<DeleteLine> deletelines )
    {
        mDeletelights = deletelines;
    }
    
    public void draw( Canvas canvas, PageView converter )
    {
        // Nothing is drawn until both the item list and the rect getter are set.
        if( mDeletelights == null || mDeletelights.isEmpty() || mRectsGetter == null ) return;
        
        Paint deletelinePaint = new Paint();
        
        for( DeleteLine e : mDeletelights )
        {
            ArrayList<Rect> rects = mRectsGetter.getRects( e, converter );
            // Items for which the getter returns null are skipped.
            if( rects == null ) continue;
            
            // The alpha of the item color is discarded.
            deletelinePaint.setColor( super.removeBlendPart( e.color ) );
            drawMiddleLines( canvas, rects, deletelinePaint, super.getClientWidth( e.lineWidth ) );
        }
    }
    
    /**
     * 删除线画在每行矩形的垂直中线处，线宽超过行高时截为行高。
     * @param canvas
     * @param reflowDisplayedRGBRects
     * @param paint
     * @param lineWidth
     */
    private void drawMiddleLines( Canvas canvas, ArrayList<Rect> reflowDisplayedRGBRects, Paint paint, int lineWidth )
    {
        int halfLineWidth = lineWidth >> 1;
        boolean isOddLineWidth = isOdd( lineWidth );
        
        for( Rect rect : reflowDisplayedRGBRects )
        {
            int rowHeight = rect.height();
            // Rows with zero or negative height get no bar.
            if( rowHeight <= 0 ) continue;
            
            int rowLineWidth = lineWidth;
            if( rowLineWidth > rowHeight )
            {
                rowLineWidth = rowHeight;
            }
            // The width is recomputed per row because it may be capped by this row's height.
            halfLineWidth = rowLineWidth >> 1;
            isOddLineWidth = isOdd( rowLineWidth );
            
            Rect rowRect = new Rect();
            rowRect.left = rect.left;
            rowRect.right = rect.right;
        
            // For example, width 3 on a rect from 100 to 120 has centerY 110 and half 1, giving
            // 109 to 111; the odd-width step then makes the bottom 112, a 3-pixel bar.
            rowRect.top = rect.centerY() - halfLineWidth;
            rowRect.bottom = rect.centerY() + halfLineWidth;
            
            if( isOddLineWidth ) rowRect.bottom++; // 奇数线宽时补足被右移舍去的一像素
            canvas.drawRect( rowRect, paint );
        }
    }
}
