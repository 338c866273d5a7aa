/*
 * Contract for a reflowed-text renderer such as CEBXReflowViewParent: render on demand, query
 * render state and row count, and read the scale and structure document.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

public interface ReflowRender {

	//渲染当前页
    boolean render();

    //直接获取渲染信息，没有时返回false
    boolean getBriefResultOfRender(CxFlowRenderResult result);

    //获取当前缩放率
    float getCurScale();

    //获取当前显示的文档内容
    CEBXStructureDocWrapper getStructureDocWrapper();
    
    boolean isRendered();
    
    int getRowCount();
}
