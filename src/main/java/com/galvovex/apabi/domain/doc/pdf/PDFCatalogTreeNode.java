/*
 * Wraps one outline item and walks the native outline by item index. A first-child query, followed
 * by next-sibling queries each started from the last index found, builds one level of children.
 * Position, destination and child checks all reuse the index held in mData, so mData must be set
 * before any of them is called.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

public class PDFCatalogTreeNode extends CatalogTreeNode {
	
	public PDFOutlineItemInfo mData = null;

	@Override
	public void expandNodes(Object kernelObj) {
		//expand one level from the node
		if(!(kernelObj instanceof PDFOutlineWrapper))
			return;
		
		PDFOutlineWrapper outline = (PDFOutlineWrapper)kernelObj;
		if(mData == null) {
			ReaderLog.e("CatalogTreeNode", "Program error in CatalogOperator.expandNodes");
			return;
		}
		
		// Expanding a node that already has children is only logged; the method still goes on to
		// call initialize() and add children.
		if(isInitialized() && getCurCountOfChildren() > 0) {
			//it requires the descendents references be updated.
			ReaderLog.p("CatalogTreeNode", "expandNodes may have been called, expand ag, this requires the nodes references updated!");
		}
		
		initialize();
		
		PDFOutlineItemInfo itemInfo = new PDFOutlineItemInfo();
		// With no first child the node ends up initialized and with zero children.
		if(!outline.GetNextItemInfo(mData.index, itemInfo, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD))
			return;
		
		PDFCatalogTreeNode node = new PDFCatalogTreeNode();
		node.mParent = this;
		node.mData = itemInfo;
		this.addChild(node);
		int pos = itemInfo.index;
		
		// Each sibling query starts from the previous item's index and the loop stops at the first
		// failed query. If the first child has index 5 and the siblings have 8 and 12, the query
		// from 12 fails and three children are added.
		while(true) {			
			
			itemInfo = new PDFOutlineItemInfo();
			if(!outline.GetNextItemInfo(pos, itemInfo, PDFOutlineWrapper.DPK_TQ_NEXTSIBLING))
				break;
			pos = itemInfo.index;
			
			node = new PDFCatalogTreeNode();
			node.mParent = this;
			node.mData = itemInfo;

			addChild(node);
		}
		
		
	}

	@Override
	public String getTitle() {
		return mData.title;
	}

	@Override
	public DocPositionInfo getCatalogPosInfo(Object kernelObj) {
		DocPositionInfo posInfo = new DocPositionInfo();
		// For a kernel object of any other type, a new DocPositionInfo with its default fields is
		// returned.
		if(!(kernelObj instanceof PDFOutlineWrapper))
			return posInfo;
		
		PDFOutlineWrapper outline = (PDFOutlineWrapper)kernelObj;		
		// The position index is the page number of the item's destination.
		posInfo.index = outline.GetOutlineDestNum(mData.index);
		
		return posInfo;
		
	}

	@Override
	protected boolean haveChildren(Object kernelObj) {
		
		if(!(kernelObj instanceof PDFOutlineWrapper))
			return false;
		
		PDFOutlineWrapper outline = (PDFOutlineWrapper)kernelObj;
		
		PDFOutlineItemInfo itemInfo = new PDFOutlineItemInfo();
		// Only checks that a first child exists; the fetched item is discarded.
		return outline.GetNextItemInfo(mData.index, itemInfo, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD);
	}

	@Override
	public GotoDestination calCatalogDest(Object kernelObj) {
		
		PDFOutlineWrapper outline = (PDFOutlineWrapper)kernelObj;
		
		CommonGotoDest dest = new CommonGotoDest();
		// Returns null when the item has no goto action data.
		if(!outline.GetOutlineItemInfo(mData.index, PDFOutlineWrapper.DK_ACTION_GOTO, dest))
			return null;
		
		return new GotoDestination(dest);
	}
}
