/*
 * Defines one entry of a lazily loaded table-of-contents tree. Subclasses supply the title,
 * position, destination and child loading from a format-specific outline object. The child list
 * stays null until initialize is called, and addChild refuses nodes before then. getIndexByPosInfo
 * finds the entry that covers a reading position among siblings ordered by start position.
 */
package com.galvovex.apabi.domain.doc;

import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;

public abstract class CatalogTreeNode {
	
	protected static final String TAG = "CatalogTreeNode";
	
	private ArrayList<CatalogTreeNode> mChildren = null;
	public CatalogTreeNode mParent = null;
	
	// --------------------------------------functions--------------------------------------------
	
	public void initialize() {
		mChildren = new ArrayList<CatalogTreeNode>();
	}
	
	public boolean isInitialized() {
		return mChildren != null;
	}
	
	public int getCurCountOfChildren() {
		return (mChildren == null) ? 0 : mChildren.size();
	}
	
	public static int getIndexByPosInfo(Object kernelObj, 
			ArrayList<CatalogTreeNode> elems, DocPositionInfo info) {
		if(elems == null || elems.isEmpty() || info == null){
			ReaderLog.e(TAG, "input invalid!");
			return -1;
		}
		int n = elems.size();
		
		// A position past the last sibling's start belongs to the last sibling, with no scan
		// needed.
		DocPositionInfo endPosInfo = elems.get(n -1).getCatalogPosInfo(kernelObj);
		
		if(info.isBiggerThan(endPosInfo)){
			return n - 1;
		}
		
		for (int i = 0; i< n ; ++i) {
			CatalogTreeNode elem = elems.get(i);
			DocPositionInfo startPosition = elem.getCatalogPosInfo(kernelObj);
			
			if(startPosition == null) {
				ReaderLog.e(TAG,
						"position no of an startPosition is non-positive!");
				return -1;
			}
			if(startPosition.index < 0){
				ReaderLog.e(TAG,"startPosition.index of an element is negative!");
				return -1;
			}
			// The first sibling that starts after the position marks the boundary, so the sibling
			// before it covers the position. For example, starts 0, 10 and 20 with position 15
			// give index 1, while a position before the first start gives -1.
			if(info.isSmallerThan(startPosition)){
				return i - 1;
			}
		}
		
		return n - 1;
	}
	
	protected DocPositionInfo getTagPosInfo() {
		return null;
	}
	
 	public boolean addChild(CatalogTreeNode node) {
		if ( !isInitialized() ) {
			return false;
		}
		
		mChildren.add(node);
		
		return true;
	}
	
	public ArrayList<CatalogTreeNode> getChildren() {
		return mChildren;
	}
	
	public boolean canBeExpanded(Object kernelOutline) { 
		return ( (mChildren != null && !mChildren.isEmpty() )
				|| haveChildren(kernelOutline) );
	}
	
	// ---------------------------------------pure virtual  --------------------------------------------

	public abstract String getTitle();
	
	public abstract DocPositionInfo getCatalogPosInfo(Object kernelObj);
	
	public abstract GotoDestination calCatalogDest(Object kernelOutline);
	
	public abstract void expandNodes(Object kernelOutline);
	
	protected abstract boolean haveChildren(Object kernelOutline);
}
