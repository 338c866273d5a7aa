/*
 * Base for selecting text on a page: it keeps the front and tail handles, the hit state and the
 * selected text with its rects, while subclasses supply select-all, word hits, readiness and how
 * the selection changes when a handle moves. hitHandle records which handle is active; moveHandle
 * then drives that handle, rejects targets that would cross the other one, and updateHandlesPos
 * puts both handles back on the new selection rects.
 */
package com.galvovex.apabikit.readingdata;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.defs.FrontHandle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdata.defs.TailHandle;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.commondef.CommonRect;

public abstract class TextSelector {	
	 
	protected FrontHandle mFrontHandle = new FrontHandle();
	protected TailHandle mTailHandle = new TailHandle();
	protected HitStatus mHitState = HitStatus.eNothing;
	protected SelectedInfo mSelectionInfo = new SelectedInfo();
	
	public void setSelectionAnchor(Bitmap bmp){		
		mFrontHandle.setAnchorBmp(bmp);
		mTailHandle.setAnchorBmp(bmp);
	}
	
	/**
	 * Both handles get the same bitmap in setSelectionAnchor, so checking the front one is enough.
	 */
	public boolean isAnchorBmpSet(){
		return mFrontHandle.isAnchorBmpSet();
	}
	
	/**
	 * Handles are placed only when selection succeeded and showHandlesIfCan is set; otherwise
	 * their data is cleared. The hit state is reset either way, so no handle stays active.
	 */
	public boolean selectAll(boolean showHandlesIfCan){
		boolean ret = doSelectAllContent();
		if (ret && showHandlesIfCan){
			updateHandlesPos();
		}
		else {
			clearHandleData();
		}
		
		mHitState = HitStatus.eNothing;
		
		return ret;
	}
	
	public String getCurSelectedText(){
		if ( !haveSelected() )
			return null;
		else
			return mSelectionInfo.text;
	}
	
	public boolean haveSelected(){
		return (mSelectionInfo != null && mSelectionInfo.isValid());
	}
	
	/**
	 * A front or tail hit is always stored and returned. Any other result replaces the stored
	 * state only when doNotUpdateHandleWhenHitLost is false, so with it true a drag keeps its
	 * active handle after the point leaves it; colours follow the stored state.
	 */
	public HitStatus hitHandle(FloatPoint pt, boolean doNotUpdateHandleWhenHitLost) {
		HitStatus result = hitTest(pt);
		if (result.isSideHit()){
			mHitState = result;		
			updateHandleColor(result);	
			return mHitState;
		}
		if (!doNotUpdateHandleWhenHitLost){
			mHitState = result;
		}
		updateHandleColor(mHitState);	
		return mHitState;
	}
	
	

	
	/**
	 * Order is front handle, tail handle, selected content; the first match wins where they
	 * overlap.
	 */
	public HitStatus hitTest(FloatPoint pt){		
		FloatPoint pos = clonePoint(pt);

		if (mFrontHandle.hit(pos) )
			return HitStatus.eFrontHandle;
		else if (mTailHandle.hit(pos) )
			return HitStatus.eTailHandle;
		else if (hitSelectedTest(pos))
			return HitStatus.eContent;
		else
			return HitStatus.eNothing;
	}		
	
	public boolean hitSelectedTest(FloatPoint pt){
		if (pt == null)
			return false;
		
		if (!haveSelected())
			return false;
		
		return mSelectionInfo.contains(pt.x, pt.y);
	}
	
	public void clearSelected(){	
		clearHandleData();		
		mHitState = HitStatus.eNothing;
		if (mSelectionInfo != null)
			mSelectionInfo.clear();
	}
	
	public void clearHandleData(){
		mFrontHandle.clear();
		mTailHandle.clear();
	}	
	
	public abstract boolean doSelectAllContent();
	
	public abstract boolean hitWords(FloatPoint pt, boolean doNotUpdateHandleWhenHitLost);
	
	public abstract boolean isReadyForSelection();
	
	public abstract HitStatus getHitState();
	
	protected void updateHandleColor(HitStatus hitState){
		if (hitState == HitStatus.eFrontHandle){
			mFrontHandle.updateColor(true);
			mTailHandle.updateColor(false);
		}
		else if (hitState == HitStatus.eTailHandle){
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(true);			
		}
		else {
			mFrontHandle.updateColor(false);
			mTailHandle.updateColor(false);
		}
	}
	
	
	public SelectedInfo getSelectedInfo(){
		return mSelectionInfo;
	}
	
	public FrontHandle getFrontHandle(){
		return mFrontHandle;
	}
	
	public TailHandle getTailHandle(){
		return mTailHandle;
	}
	
	/**
	 * Also sets the static ReadingViewGestureListener.mSelectContent to whether a handle is
	 * active. Returns false when not ready, when no handle is active, or when the target would
	 * cross the other handle.
	 */
	public boolean moveHandle(FloatPoint target) {
		if ( !isReadyForSelection() )
			return false;
		
		if (!hasActivatedSide()) {
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		} else {
			ReadingViewGestureListener.mSelectContent = true;
		}
		
		FloatPoint dest = clonePoint(target);
		
		if (isHeadActivated()) {
			if ( isPointAfterTailHandle(dest) )
				return false;
			
			updateSelectionInfoWhenHeadMovedTo(dest);
		} else {
			if ( isPointBeforeFrontHandle(dest) )
				return false;
			
			updateSelectionInfoWhenEndMovedTo(dest);			
		}
		
		return updateHandlesPos();
	}
	
	/**
	 * Writes only top and bottom of rect: from the front handle's top to the tail handle's bottom
	 * when both are valid, else the selection's bounding box, converted to client coordinates.
	 */
	public boolean getBoundingBoxOfSelected(Rect rect, PageView coordConverter) {
		if ( !haveSelected() )
			return false;
		
		CommonRect docRect = new CommonRect();
		if ( mFrontHandle.isValid() && mTailHandle.isValid() ){
			docRect.top = mFrontHandle.getTop();
			docRect.bottom = mTailHandle.getBottom();
		}
		else if (!mSelectionInfo.getBoundingBox(docRect)){
			return false;
		}
		Rect clientRect = coordConverter.logicToClient(docRect);
		if (clientRect == null)
			return false;
		
		rect.top = clientRect.top;
		rect.bottom = clientRect.bottom;
		return true;
	}
	
	protected boolean updateHandlesPos(){
		if ( !haveSelected() ){
			return false;
		}
		mFrontHandle.updatePos(mSelectionInfo.rects);
		mTailHandle.updatePos(mSelectionInfo.rects);
		return true;
	}
	
	protected abstract void updateSelectionInfoWhenHeadMovedTo(FloatPoint pos);
	
	protected abstract void updateSelectionInfoWhenEndMovedTo(FloatPoint pos);
	
	protected boolean isHeadActivated() {
		return (mHitState == HitStatus.eFrontHandle);
	}
	
	protected boolean isTailActivated() {
		return (mHitState == HitStatus.eTailHandle);
	}
	
	protected boolean hasActivatedSide() {
		return isHeadActivated() || isTailActivated();
	}
	
	protected FloatPoint clonePoint(FloatPoint pt){
		return new FloatPoint(pt.x, pt.y);
	}
	
	/**
	 * Before means above the handle's top, or within its vertical band at or left of its x.
	 */
	protected boolean isPointBeforeFrontHandle(FloatPoint pt) {
		if (pt.y < mFrontHandle.getTop())
			return true;
		else if ((pt.y >= mFrontHandle.getTop()) && (pt.y <= mFrontHandle.getBottom()) && (pt.x <= mFrontHandle.getX()))
			return true;
		return false;
	}

	/**
	 * After means at or below the handle's bottom, or within its vertical band at or right of its
	 * x.
	 */
	protected boolean isPointAfterTailHandle(FloatPoint pt) {
		if (pt.y >= mTailHandle.getBottom())
			return true;
		else if ((pt.y >= mTailHandle.getTop())	&& (pt.y <= mTailHandle.getBottom()) && (pt.x >= mTailHandle.getX()))
			return true;
		return false;
	}
}
