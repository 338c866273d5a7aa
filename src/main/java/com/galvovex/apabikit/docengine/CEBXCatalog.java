/*
 * Builds a catalog tree from a CEBX outline. expandRoot runs through getCatalog on an empty root
 * and walks the outline's top-level children by index. Each non-null element becomes a CatalogData
 * linked to its parent and filled by expandInfo. expandNodes then recurses depth-first into
 * elements that have children, so sibling order in the tree follows child index order.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CEBXCatalog extends CatalogEngine{

	private CEBXOutlineWrapper outline;
	public CEBXCatalog(CEBXOutlineWrapper outline){
		this.outline = outline;
	}
	
	@Override
	protected boolean expandRoot(CatalogData catalogData) {
		// With no outline, getCatalog gets false and returns null instead of an empty root.
		if(outline == null){
			return false;
		}
		for(int i = 0; i<outline.GetChildCount(); i++)
		{
			CEBXOutlineElemWrapper elem = outline.GetChildByIndex(i);
			if(elem == null)
				continue;
			
			CatalogData data = new CatalogData();
			data.setParent(catalogData);
			expandInfo(elem,data);
			catalogData.add(data);
			

			if(elem.GetChildCount() > 0)
			{
				expandNodes(elem, data);
			}
		}
		return true;
	}
	
	/***
	 * expand all elements
	 * @param elem parent outline element
	 * @param catalogData catalog node receiving the children
	 * @return false if an argument is null
	 **/
	 
	public boolean expandNodes(CEBXOutlineElemWrapper elem, CatalogData catalogData){
		if(elem == null || catalogData  == null){
			return false;
		}
		
		for(int i = 0; i<elem.GetChildCount(); i++)
		{
			CEBXOutlineElemWrapper childElem = elem.GetChildByIndex(i);
			if(childElem == null)
				continue;
			
			CatalogData data = new CatalogData();
			data.setParent(catalogData);
			expandInfo(childElem,data);
			catalogData.add(data);
			
			if(childElem.GetChildCount() > 0)
				expandNodes(childElem, data);
		}
		
		return true;
	}
	
	private void expandInfo(CEBXOutlineElemWrapper elem,CatalogData catalogData){
		catalogData.setTitle(elem.GetTitle());
		// GetGotoDest fills the passed object, and only its index becomes the position, with a
		// null tag and the flag false.
		CommonGotoDest gotoDest = new CommonGotoDest();
		elem.GetGotoDest(gotoDest);	
		catalogData.setPosition(gotoDest.index, 0, 0, null, false);
	}
		
}
