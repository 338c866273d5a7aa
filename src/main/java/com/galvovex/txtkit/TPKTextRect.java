/*
 * A set of boxes for a text span on one page; pageNum defaults to -1, and addRect appends the
 * given box without copying it or updating rectCount.
 */
package com.galvovex.txtkit;

import com.galvovex.commondef.CommonBox;

import java.util.ArrayList;

/**
 * @class TPKTextRect
 * @brief 文档定位矩阵结构
 */
public class TPKTextRect{
	public ArrayList<CommonBox> rects;
	public int rectCount;
	public int pageNum;
	
	public TPKTextRect(){
		rects = new ArrayList<CommonBox>();
		rectCount = 0;
		pageNum = -1;
	}
	
	//用来包装CommonBox至list
	private void addRect(CommonBox box){
		rects.add(box);
	}

}
