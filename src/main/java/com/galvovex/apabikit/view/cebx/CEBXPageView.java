/*
 * Abstract base for CEBX views that stores the document wrapper and supplies defaults for
 * subclasses to override. By default it returns no reading-data manager, reports every side as
 * reached, and performs no screen flip.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;

import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * CEBX Render.
 *
 */
public abstract class CEBXPageView extends PageView {
	protected CEBXDocWrapper mDocWrapper = null;
	
	public CEBXPageView(Context context, 
						 CEBXDocWrapper docWrapper, 
						 long  pageCount, 
						 int viewWidth, int viewHeight) 
	{
		super(context, pageCount, viewWidth, viewHeight);		
		mDocWrapper = docWrapper;
	}
	
	public ReadingDataUIMgr getReadingDataUIMgr() {
		return null;
	}
	
	public boolean isSideReached(int sideType) {
		return true;
	}
	
	/**
	 * Side codes 1 to 4 stand for left, top, right and bottom; with the default isSideReached, all
	 * four return true.
	 */
	public boolean isLeftReached() {
		return isSideReached(1);
	}
	public boolean isTopReached() {
		return isSideReached(2);
	}
	public boolean isRightReached() {
		return isSideReached(3);
	}
	public boolean isBottomReached() {
		return isSideReached(4);
	}		
	
	//仅用于流式格式CEBX的滑屏
	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
		return false;
	}
}
