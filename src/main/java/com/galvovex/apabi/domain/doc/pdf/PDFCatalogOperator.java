/*
 * Adapts a PDF outline to the generic catalog operator. The root node is built from the outline's
 * root item, and each further level is expanded one at a time when asked. Every node query
 * (expansion, child test, destination, position, index lookup) is handed the same mOutline
 * wrapper, so all of them read one outline.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.domain.doc.CatalogOperator;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import java.util.ArrayList;

public final class PDFCatalogOperator extends CatalogOperator {
	
	private PDFOutlineWrapper mOutline = null;

	public PDFCatalogOperator(PDFOutlineWrapper outline) {
		this.mOutline = outline;
	}
	
	public boolean isEmpty() {
		
		// A null wrapper or an open count of zero or less counts as an empty catalog.
		return mOutline == null || mOutline.GetOutlineOpenCount() <= 0;
		
	}

	@Override
	protected boolean expandRoot() {
		
		if(mOutline == null) {
			ReaderLog.e("CatalogOperator", "getNodeFromRoot ");
			return false;
		}
		
		mRoot = new PDFCatalogTreeNode();
		mRoot.initialize();
		
		PDFOutlineItemInfo itemInfo = new PDFOutlineItemInfo();
		// Index 0 with the root query fetches the root item. mRoot is already replaced at this
		// point, so a failure here or a childless root still leaves a fresh, unexpanded root.
		if(!mOutline.GetNextItemInfo(0, itemInfo, PDFOutlineWrapper.DPK_TQ_ROOT)) {
			ReaderLog.w("CatalogOperator", "returned outline pointer is null but cannot get root node.");
			return false;
		}
		
		((PDFCatalogTreeNode)mRoot).mData = itemInfo;
		if(!itemInfo.haschild) {
			ReaderLog.e("CatalogOperator", "root item do not have child?");
			return false;
		}
		
		mRoot.expandNodes(mOutline);
		
		return true;
	}

	@Override
	protected void expandNode(CatalogTreeNode parent) {
		// A node is expanded if it was never initialized, or if it was initialized but holds no
		// children. A node that already has children is left alone, so calling this again does not
		// rebuild it.
		if(!parent.isInitialized())
			parent.expandNodes(mOutline);
		else {
			if(parent.getCurCountOfChildren() <= 0)
				parent.expandNodes(mOutline);
		}
		
	}
	
	@Override
	public boolean canBeExpanded(CatalogTreeNode node) {
		
		return node.canBeExpanded(mOutline);
	}
	
	@Override
	public boolean calCatalogDest(CatalogTreeNode node) {
		
		// The result is kept in mCatalogDest; false means the node gave no goto destination.
		mCatalogDest = node.calCatalogDest(mOutline);
		return mCatalogDest != null;
	}
	

	@Override
	public int getCatalogIndex(ArrayList<CatalogTreeNode> elems, DocPositionInfo destPosInfo) {
		
		return CatalogTreeNode.getIndexByPosInfo(mOutline, elems, destPosInfo);
	}
	
	@Override
	public DocPositionInfo getCatalogDocPosInfo(CatalogTreeNode node) {
		
		return node.getCatalogPosInfo(mOutline);
	}
	
	@Override
	protected Object getKernelOutlineObject() {
		
		return mOutline;
	}

}
