/*
 * Navigates a document's table of contents, leaving format-specific loading to subclasses through
 * abstract hooks. getFirstLevel builds the root lazily via expandRoot. getRelatedNodes then
 * descends from the root: at each level it asks getCatalogIndex which entry covers the reading
 * position and expands that entry, and getTitle and getLeafNode read the resulting top-to-deepest
 * chain. For level-by-level browsing, getChildrenLevel pushes each opened parent onto a stack and
 * getUpLevel pops back toward the first level.
 */
package com.galvovex.apabi.domain.doc;

import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.Stack;

public abstract class CatalogOperator {
	
	protected static final String TAG = "CatalogOperator";
	
	/**
	 * This stays null until expandRoot succeeds; getFirstLevel depends on a true return from
	 * expandRoot having set it.
	 */
	protected CatalogTreeNode mRoot = null;
	
	
	/**
	 * Holds the parents the user has opened, with the oldest at the bottom; an empty stack means
	 * the first level is showing.
	 */
	private Stack<CatalogTreeNode> mStack = null;
	
	protected GotoDestination mCatalogDest = null;
	
	protected abstract void expandNode(CatalogTreeNode parentNode);
	protected abstract boolean expandRoot();
	
	protected abstract Object getKernelOutlineObject();
	public abstract int getCatalogIndex( ArrayList<CatalogTreeNode> catalogNodeList, DocPositionInfo currentInfo);
	public abstract DocPositionInfo getCatalogDocPosInfo( CatalogTreeNode catalogNode);
	public abstract boolean calCatalogDest(CatalogTreeNode node);
	public abstract boolean canBeExpanded( CatalogTreeNode target);
	
	public String getTitle(DocPositionInfo currentInfo, boolean asDetailedAsPossibleType) {
		ArrayList<CatalogTreeNode> nodes = getRelatedNodes(currentInfo);
		if(nodes == null || nodes.isEmpty())
		{
			return null;
		}
		else
		{
			if(asDetailedAsPossibleType)
			{
			
				StringBuilder ret = new StringBuilder(80);
				for (CatalogTreeNode e : nodes) {
					// Each title is prefixed by a space, so a chain of "Part 1" then "Ch 2" yields
					// " Part 1 Ch 2", with a leading space.
					ret.append(' ');
					ret.append(e.getTitle());
				}
				
				return ret.toString();
			}
			else
			{
				return nodes.get(nodes.size() -1 ).getTitle();
			}
		}
	}
	
	public CatalogTreeNode getLeafNode(DocPositionInfo currentInfo) {
		ArrayList<CatalogTreeNode> nodes = getRelatedNodes(currentInfo);
		if(nodes == null || nodes.isEmpty())
		{
			return null;
		}
		else
		{
			int count = nodes.size();
			return nodes.get(count - 1 );
		}
	}
	
	public ArrayList<CatalogTreeNode> getRelatedNodes(DocPositionInfo currentInfo) {
		ArrayList<CatalogTreeNode> anodes = getFirstLevel();
		if( anodes != null && !anodes.isEmpty() ){
		} else {
			return null;
		}
		
		ArrayList<CatalogTreeNode> relatedNodes = new ArrayList<CatalogTreeNode>();
		
		for(ArrayList<CatalogTreeNode> nodes = anodes;
				nodes != null && !nodes.isEmpty();){
			
			int elemIndex = getCatalogIndex(nodes, currentInfo);
			
			if (elemIndex != -1 && elemIndex >= 0 && elemIndex < nodes.size() )
			{
			
			} else {
				break;
			}
			
			CatalogTreeNode elem = nodes.get(elemIndex);
			if(elem == null){
				break;
			}
			
			relatedNodes.add(elem);
			
			// Children are loaded on demand, so each step expands the chosen entry before checking
			// whether a deeper level exists to search.
			elem.expandNodes(getKernelOutlineObject());// adds sub-level nodes to elem
			
			if(elem.getCurCountOfChildren() >0){
				
			}else{
				break;
			}
			
			nodes = elem.getChildren();// get the sub-level nodes within which we search
		}
		
		return relatedNodes;
	}
	
	public CatalogOperator(){
		mStack = new Stack<CatalogTreeNode>();
	}
	
	public GotoDestination getCatalogDest(){
		return mCatalogDest;
	}

	public final ArrayList<CatalogTreeNode> getFirstLevel() {
		if (mRoot == null) {
			if (expandRoot()) {
			} else {
				ReaderLog.e(TAG, "failed to get direct level nodes");
				return null;
			}
		}
		
		return mRoot.getChildren();
	}
	
	public final ArrayList<CatalogTreeNode> getChildrenLevel(CatalogTreeNode parent){
		return getChildrenLevel(parent, true);
	}
	
	protected final ArrayList<CatalogTreeNode> getChildrenLevel(CatalogTreeNode parent, boolean bAddStep){
		
		if(parent == null){
			ReaderLog.e(TAG, "input error in CatalogOperator.getChildrenLevel");
			return null;
		}
		
		expandNode(parent);// adds sub-level nodes to parent
		
		if(bAddStep)
		{
			mStack.add(parent);// when uses hit the nodes having sub-levels. we make it a level deeper on "stack"
		}
		
		return parent.getChildren();// and return its sub-level nodes
	}
	
	public static class TitleWrapper {
		public String parentTitle;
	}
	
	public final ArrayList<CatalogTreeNode> getUpLevel(TitleWrapper parentTitle){
		
		if(isUpmostLevel())
		{
			return null;
		}
		else
		{
			CatalogTreeNode parent = popNode();// when uses click "UP", we go up one level on "stack"
			
			if( parent != null ){
				parentTitle.parentTitle = parent.getTitle(); 
				// Passing false here matters because the restored parent is already on the stack
				// and must not be pushed a second time.
				return getChildrenLevel(parent, false);
			}else{
				// popNode returns null when the pop emptied the stack, which means we are back at
				// the top; parentTitle is left unchanged in that case.
				return getFirstLevel();
			}
		}
	}
	
	private boolean isUpmostLevel(){
		return mStack.isEmpty();
	}
	
	private CatalogTreeNode popNode()
	{
		if(isUpmostLevel())
		{
			return null;
		}
		
		// The top entry is the level currently shown, so removing it and peeking gives the parent
		// one level up. For example, with stack [A, B] showing B's children, the pop leaves A, and
		// A's children are shown.
		mStack.pop();
		
		if(isUpmostLevel())
		{
			return null;
		}
		
		return mStack.peek();
	}
}
