/*
 * Builds a catalog tree from an EPUB outline. expandRoot creates a root node and adds one level-1
 * node for each top-level outline entry; every entry that has children expands its whole subtree
 * at once through the nodes' recursive expandNodes. Position and destination lookups are delegated
 * to the nodes, with null passed as the kernel object.
 */
package com.galvovex.apabi.domain.doc.epub;

import com.galvovex.apabi.domain.doc.CatalogOperator;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;

import java.util.ArrayList;

public class EPUBCatalogOperator extends CatalogOperator {
	
	private EPUBOutlineWrapper mOutline = null;
	private EPUBDocWrapper mDocWrapper = null;
	public EPUBCatalogOperator(EPUBOutlineWrapper outline,EPUBDocWrapper docWrapper)
	{
		mOutline = outline;
		mDocWrapper = docWrapper;
	}
	
	@Override
	protected Object getKernelOutlineObject() {
		return null;
	}

	@Override
	protected boolean expandRoot() {
		if (mOutline == null)
			return false;
		try {
			mRoot = new EPUBCatalogTreeNode(null);
		} catch (Exception e) {
		}
		mRoot.initialize();

		EPUBOutlineElemWrapper nextElemWrapper = mOutline.GetFirstChild();
		EPUBCatalogTreeNode nodeElem = null;

		while (nextElemWrapper != null) {
			// construct the doc tree, expanding the current element
			nodeElem = new EPUBCatalogTreeNode(nextElemWrapper, 1, mDocWrapper);
			mRoot.addChild(nodeElem);

			// Only entries whose outline element has a first child are expanded; leaves stay
			// unexpanded.
			if (nextElemWrapper.GetFirstChild() != null)
				nodeElem.expandNodes(null);
			nextElemWrapper = mOutline.GetNextChild(nextElemWrapper);

		}
		return true;
	}

	@Override
	protected void expandNode(CatalogTreeNode node) {
		// Expands a node that was never initialized, and also an initialized node that still has
		// zero children.
		if (!node.isInitialized()) {
			node.expandNodes(null);
		} else if (node.getCurCountOfChildren() <= 0){
			node.expandNodes(null);
		} 
	}

	@Override
	public boolean canBeExpanded(CatalogTreeNode node) {
		return node.canBeExpanded(node);
	}

	@Override
	public int getCatalogIndex(ArrayList<CatalogTreeNode> catalogs,DocPositionInfo dpi) {
		return CatalogTreeNode.getIndexByPosInfo(null, catalogs, dpi);
	}

	@Override
	public DocPositionInfo getCatalogDocPosInfo(CatalogTreeNode ctn) {
		return ctn.getCatalogPosInfo(null);
	}

	@Override
	public boolean calCatalogDest(CatalogTreeNode ctn) {
		// The destination is kept in mCatalogDest for later use, and a null result is reported as
		// false.
		mCatalogDest = ctn.calCatalogDest(null);
		if(mCatalogDest == null)
			return false;
		return true;
	}


}
