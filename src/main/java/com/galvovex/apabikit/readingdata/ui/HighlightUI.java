/*
 * Fills each highlight's screen rectangles with its own color, using DARKEN blending against what
 * is already drawn.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class HighlightUI extends AnnotationUI
{
    private ArrayList<Highlight> mHighlights = new ArrayList<Highlight>();
    
    public void setHighlights( ArrayList<Highlight> highlights )
    {
        mHighlights = highlights;
    }
    
    public void draw( Canvas canvas, PageView converter )
    {
        if( mHighlights == null || mHighlights.isEmpty() || mRectsGetter == null  ) return;
        
        Paint paint = new Paint();
        // DARKEN keeps the darker of source and destination in each channel, so dark glyphs and
        // overlapping highlights stay visible.
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.DARKEN ) );
        for( Highlight e : mHighlights )
        {
            ArrayList<Rect> rectsOfHighlight = mRectsGetter.getRects( e, converter );
            if( rectsOfHighlight == null ) continue;
            
            // Unlike delete lines, the highlight color keeps its own alpha.
            paint.setColor( e.color );
            super.drawRects( canvas, rectsOfHighlight, paint );
        }
    }
}
