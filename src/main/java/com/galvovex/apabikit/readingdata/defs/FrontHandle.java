/*
 * Places the front selection handle at the left edge of the topmost selected rectangle and draws
 * it through the base class. Its touch box reaches further above the text than below it.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FrontHandle extends Handle
{
    public void updatePos( ArrayList<CommonRect> rectsOfSelected )
    {
        CommonRect topMostRect = getTopMostRect( rectsOfSelected );
        // A null or empty list leaves the previous position unchanged.
        if( topMostRect == null ) return;

        x = (int)topMostRect.left;
        top = (int)topMostRect.top;
        bottom = (int)topMostRect.bottom;
    }
    
    public void draw( Canvas canvas, PageView converter, Rect pageScreenBound )
    {
        if( ! isValid() ) return;
        
        super.drawFrontHandle( canvas, converter, pageScreenBound );
    }
    
    public Rect getBoundingBox()
    {
        Rect ret = new Rect();
        ret.left = x - 60;
        ret.right = x + 60;
        // An extra 100 is added above the 60 margin; for example x=200, top=300, bottom=330 gives
        // left 140, right 260, top 140, bottom 390.
        ret.top = top - 60 - 100;
        ret.bottom = bottom + 60;
        return ret;
    }
    
    private CommonRect getTopMostRect( ArrayList<CommonRect> rects )
    {
        if( rects == null || rects.isEmpty() )
            return null;
        
        CommonRect ret = rects.get( 0 );
        // Only a strictly smaller top replaces the current pick, so on a tie the earliest
        // rectangle wins.
        for( CommonRect e : rects )
            if( e.top < ret.top )
                ret = e;
        return ret;
    }

}
