/*
 * Holds the current selection as document-coordinate rectangles plus its text, with hit testing
 * and a union bounding box over the rectangles. The copy constructor, copyTo and setRects store
 * the same list reference rather than a copy, so both holders see later changes to that list.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class SelectedInfo
{
    public ArrayList<CommonRect> rects = null;
    public String text = null;
    
    public SelectedInfo(){}
    
    public SelectedInfo( SelectedInfo obj )
    {
        rects = obj.rects;
        text = obj.text;
    }
    
    public SelectedInfo( ArrayList<CommonRect> rectsOfSelectedWords, String selectedText )
    {
        rects = rectsOfSelectedWords;
        text = selectedText;
    }
    
    /**
     * 保存被命中的文本占用的所有区域矩形，并返回上一次保存的区域矩形
     * @param rectsOfSelectedWords
     */
    public ArrayList<CommonRect> setRects( ArrayList<CommonRect> rectsOfSelectedWords )
    {
        ArrayList<CommonRect> rectsOfSelectedWordsOld = rects;
        rects = rectsOfSelectedWords;
        // Returns null when nothing was stored before.
        return rectsOfSelectedWordsOld;
    }
    
    public boolean isValid()
    {
        // An empty rectangle list counts as invalid even when text is set.
        return rects != null && text != null && ! rects.isEmpty() ;
    }
    
    public void clear()
    {
        rects = null;
        text = null;
    }
    
    public boolean contains( float clientPtX, float clientPtY )
    {
        if( rects == null || rects.isEmpty() ) return false;
        
        // The point is truncated to int, as the rectangle edges are in convert, so the test works
        // on whole pixels.
        int x = (int)clientPtX;
        int y = (int)clientPtY;
        
        Rect clientRect = new Rect();
        
        for( CommonRect e : rects )
        {
            convert( e, clientRect );
            // Rect.contains includes the left and top edges but excludes the right and bottom
            // edges.
            if( clientRect.contains( x, y ) )
                return true;
        }
        
        return false;
    }
    
    public boolean getBoundingBox( CommonRect ret )
    {
        // With no rectangles, ret is left untouched and false is returned.
        if( rects == null || rects.isEmpty() ) return false;

        // Seeding from the first rectangle gives a union; for example (0,0,10,5) and (2,6,8,12)
        // give (0,0,10,12).
        CommonRect first = rects.get( 0 );
        ret.left = first.left;
        ret.top = first.top;
        ret.right = first.right;
        ret.bottom = first.bottom;
        // The loop visits the first rectangle again, and comparing it with itself changes nothing.
        for( CommonRect e : rects )
        {
            if( e.left < ret.left )
                ret.left = e.left;
            if( e.right > ret.right )
                ret.right = e.right;
            if( e.top < ret.top )
                ret.top = e.top;
            if( e.bottom > ret.bottom )
                ret.bottom = e.bottom;
        }
        return true;
    }
    
    public void copyTo( SelectedInfo si )
    {
        si.rects = rects;
        si.text = text;
    }
    
    private void convert( CommonRect cr, Rect ret )
    {
        // The casts truncate toward zero, so 3.7 becomes 3.
        ret.left = (int)cr.left;
        ret.right = (int)cr.right;
        ret.top = (int)cr.top;
        ret.bottom = (int)cr.bottom;
    }
    
}
