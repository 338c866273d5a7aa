package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.cebxkit.CEBXOutlineWrapper;

/**
 * The implement to get CatalogTreeNode from cebx.
 * 
 * For cebx. 
 */
public final class CatalogTreeNodeGetter
{
	private CEBXCatalogOperator mCatalogOperator = null;
	
	/**
	 * Constructor.
	 * @param outline the cebx outline object.
	 */
	public CatalogTreeNodeGetter(CEBXOutlineWrapper outline)
	{
		mCatalogOperator = new CEBXCatalogOperator(outline);
	}
	
	/**
	 * Returns the leaf node associated with specified page no.
	 * @param pageNo specifies the page no.
	 * @return the leaf node object.
	 */
	public CatalogTreeNode getCatalogTreeNode(long pageNo)
	{
		DocPositionInfo posInfo = new DocPositionInfo();
		// The page number is used directly as the position index. Values beyond the int range wrap
		// when narrowed.
		posInfo.index = (int)pageNo;
		return mCatalogOperator.getLeafNode(posInfo);
	}
}
