/*
 * Represents one catalog node over an EPUB outline element. Its level counts depth below the root,
 * and its document wrapper is used to turn a destination tag into a position in the text flow.
 * expandNodes builds child nodes depth-first, so a single call creates the entire subtree.
 * Position and destination results come from the element's outline destination, which holds a
 * chapter number and an optional tag.
 */
package com.galvovex.apabi.domain.doc.epub;

import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EbOutlineDest;
import com.galvovex.epubkit.EbParseFlowPosInfo;

public class EPUBCatalogTreeNode extends CatalogTreeNode {

	public EPUBOutlineElemWrapper mOutlineElem = null;
	private EPUBDocWrapper mDocWrapper = null;
	/**
	 * Stays 0 for nodes built with the one-argument constructor, as the operator's root is. The
	 * operator gives top-level nodes 1, and each child gets its parent's level plus 1.
	 */
	private int mLevel = 0;
	
	public EPUBCatalogTreeNode(EPUBOutlineElemWrapper outlineElemWrapper)
	{
		mOutlineElem = outlineElemWrapper;
	}
	
	public EPUBCatalogTreeNode(EPUBOutlineElemWrapper outlineElemWrapper,int level,EPUBDocWrapper docWrapper)
	{
		this(outlineElemWrapper);
		mLevel = level;
		mDocWrapper = docWrapper;
	}
	@Override
	protected boolean haveChildren(Object kbjectKernel) {
		return mOutlineElem.GetExpand();
	}

	@Override
	protected DocPositionInfo getTagPosInfo() {
		DocPositionInfo dpPos = new DocPositionInfo();
		EbOutlineDest dest = mOutlineElem.GetDest();
		if(dest == null){
			return null;
		}
		dpPos.index = dest.chapterNo;
		EPUBChapterWrapper chapterWrapper = mDocWrapper.GetChapter(dest.chapterNo);
		if(dest.tag == null){
			return dpPos;
		}
		EbParseFlowPosInfo flowPosInfo = chapterWrapper.getFlowPosInfo(dest.tag);
		dpPos.paraIndex = flowPosInfo.paraIndex;
		dpPos.elemIndex = flowPosInfo.elemIndex;
		dpPos.percent = flowPosInfo.percent;
		return dpPos;
	}

	@Override
	public String getTitle() {
		if(mOutlineElem == null)
			return ""; 
		String title = mOutlineElem.GetTitle();
		return title == null ? "" : title;
	}

	@Override
	public void expandNodes(Object kernelObj) {
		if(mOutlineElem == null){
			ReaderLog.e("CatalogTreeNode", "Program error in CatalogOperator.expandNodes");
			return;
		}
		if(isInitialized() && getCurCountOfChildren() > 0)
			ReaderLog.p("CatalogTreeNode", "expandNodes may have been called, expand ag, this requires the nodes references updated!");
		initialize();
		// Every child is one level deeper than this node, so a grandchild of a level-1 node is at
		// level 3.
		int childLevel = mLevel + 1;
		EPUBOutlineElemWrapper prevELemWrapper = mOutlineElem.GetFirstChild();
		EPUBOutlineElemWrapper nextELemWrapper = prevELemWrapper;
		EPUBCatalogTreeNode nextElem = null;
		while (nextELemWrapper != null) {
			nextElem = new EPUBCatalogTreeNode(nextELemWrapper,childLevel,mDocWrapper);
			addChild(nextElem);
			// Recursing before moving to the next sibling builds the tree depth-first.
			if(nextELemWrapper.GetFirstChild() != null)
				nextElem.expandNodes(null);
			nextELemWrapper = mOutlineElem.GetNextChild(nextELemWrapper);
		}
		
		
	}

	@Override
	public DocPositionInfo getCatalogPosInfo(Object kernelObj) {
		GotoDestination dest = calCatalogDest(kernelObj);
		DocPositionInfo dpi = new DocPositionInfo();
		// Unlike getTagPosInfo, a missing destination yields a default DocPositionInfo, not null.
		if(dest == null)
			return dpi;
		dpi.index = dest.getIndex();
		dpi.elemIndex = dest.getElemIndex();
		dpi.paraIndex = dest.getParaIndex();
		dpi.percent = dest.getPercent();
		return dpi;
	}

	@Override
	public GotoDestination calCatalogDest(Object kernelObj) {
		return getGotoDest();
	}

	public boolean isExpandRequired() {
		return mOutlineElem.GetExpand();
	}

	/**
	 * Returns null when there is no element or no destination. A destination without a tag gives a
	 * chapter-only GotoDestination; otherwise the tag is carried along with the chapter.
	 */
	public GotoDestination getGotoDest(){
		if(mOutlineElem == null){
			ReaderLog.e("GotoDestination", "mOutlineElem is NULL");
			return null;
		}
		EbOutlineDest dest = mOutlineElem.GetDest();
		if(dest == null){
			ReaderLog.e("GotoDestination", "dest is null");
			return null;
		}
		if(dest.tag == null){
			ReaderLog.i("GotoDestination", "dest.tag  is NULL");
			return new GotoDestination(dest.chapterNo);
		}
		return new GotoDestination(dest.chapterNo, dest.tag);
	}

	/**
	 * True once an outline element is attached; the operator's root is built with null and so
	 * returns false.
	 */
	public boolean isInnerDataSet() {
		return mOutlineElem != null;
	}



}
