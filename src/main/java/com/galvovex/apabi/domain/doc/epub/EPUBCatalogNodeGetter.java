/*
 * Wraps an EPUBCatalogOperator built from an outline and its document, and answers which catalog
 * leaf node matches a document position.
 */
package com.galvovex.apabi.domain.doc.epub;

import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;

public class EPUBCatalogNodeGetter
{
	private EPUBCatalogOperator mCatalogOperator = null;

	public EPUBCatalogNodeGetter(EPUBOutlineWrapper outline,
			EPUBDocWrapper docWrapper) {
		mCatalogOperator = new EPUBCatalogOperator(outline, docWrapper);
	}

	public CatalogTreeNode getCatalogTreeNode(DocPositionInfo posInfo) {
		return  mCatalogOperator.getLeafNode(posInfo);
	}

}
