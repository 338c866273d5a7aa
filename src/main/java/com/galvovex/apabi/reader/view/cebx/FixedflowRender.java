/*
 * Accessors a view offers to others: its document, current scale and page number, and its top-left
 * and bottom-right points, which are written into FloatPoints the caller supplies, with a boolean
 * result.
 */
package com.galvovex.apabi.reader.view.cebx;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.cebxkit.CEBXDocWrapper;

public interface FixedflowRender
{
    public CEBXDocWrapper getDocWrapper();
    
    public float getCurScale();
    
    public int getCurPageNo();
    
    public boolean getLeftTopPoint(FloatPoint leftTopPos);
    
    public boolean getRightBottomPoint(FloatPoint rightBottomPos);
}
