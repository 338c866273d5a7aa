/*
 * Contract that CEBXReflowViewParent implements for reflow rendering: start a render, then read
 * back the row count, the scale, the structure document and a brief copy of the render result, or
 * ask whether rendering has taken place.
 */
package com.galvovex.apabi.reader.view.cebx;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

public interface ReflowRender
{
    /*
     * 渲染当前页
     * @return 是否渲染成功
     */
    public boolean render();
    
    public int getRowCount();
	
    /*
     * 获得渲染结果的关键信息
     */
    public boolean getBriefResultOfRender(CxFlowRenderResult renderResult);
    
    /*
     * 是否已渲染
     */
    public boolean isRendered();
    
    public float getCurScale();
    
    public CEBXStructureDocWrapper getStructureDocWrapper();
}
