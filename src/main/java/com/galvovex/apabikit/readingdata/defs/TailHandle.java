/*
 * Places the tail selection handle at the right edge of the bottommost selected rectangle and
 * draws it through the base class. Its touch box reaches further below the text than above it,
 * mirroring the front handle.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TailHandle extends Handle
{
    public void updatePos( ArrayList<CommonRect> rectsOfSelected )
    {
        CommonRect bottomMostRect = getBottomMostRect( rectsOfSelected );
        // A null or empty list leaves the previous position unchanged.
        if( bottomMostRect == null ) return;
        
        x = (int)bottomMostRect.right;
        top = (int)bottomMostRect.top;
        bottom = (int)bottomMostRect.bottom;
    }
    
    public void draw( Canvas canvas, PageView converter, Rect pageScreenBound )
    {
        if( ! isValid() ) return;
        
        super.drawTailHandle( canvas, converter, pageScreenBound );
    }
    
    public Rect getBoundingBox()
    {
        Rect ret = new Rect();
        ret.left = x - 60;
        ret.right = x + 60;
        ret.top = top - 60;
        // An extra 100 is added below the 60 margin; for example x=400, top=500, bottom=530 gives
        // left 340, right 460, top 440, bottom 690.
        ret.bottom = bottom + 60 + 100;
        return ret;
    }
    
    private CommonRect getBottomMostRect( ArrayList<CommonRect> rects )
    {
        if( rects == null || rects.isEmpty() )
            return null;
        
        CommonRect ret = rects.get( 0 );
        // Only a strictly larger bottom replaces the current pick, so on a tie the earliest
        // rectangle wins.
        for( CommonRect e : rects )
            if( e.bottom > ret.bottom )
                ret = e;
        return ret;
    }
}
