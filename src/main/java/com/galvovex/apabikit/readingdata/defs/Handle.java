/*
 * Extends the selection handle with a switch between activated and anchor colors, and requires
 * each subclass to reposition itself from the selected rectangles and to draw itself.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabikit.readingdatacmndef.SelectionHandle;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public abstract class Handle extends SelectionHandle
{
    public void updateColor( boolean bActivated )
    {
        // Both color constants and the color field are inherited from SelectionHandle.
        color = bActivated ? ACTIVATED_COLOR : ANCHOR_POINT_COLOR;
    }
    
    public abstract void updatePos( ArrayList<CommonRect> rectsOfSelected );
    public abstract void draw( Canvas canvas, PageView converter, Rect pageScreenBound );
}
