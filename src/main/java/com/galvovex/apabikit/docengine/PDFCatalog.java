/*
 * Builds a catalog tree from a PDF outline queried item by item: GetNextItemInfo fills a
 * PDFOutlineItemInfo relative to an item index, in root, first-child or next-sibling mode.
 * expandRoot fetches the root item and writes its title and position into the root node itself.
 * expandNodes then takes the first child and follows next-sibling links, recursing depth-first
 * wherever haschild is set, so recursion depth equals outline depth.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

public class PDFCatalog extends CatalogEngine{

	private PDFOutlineWrapper outline = null;
	
	public PDFCatalog(PDFOutlineWrapper outline){
		this.outline = outline;
	}

	@Override
	protected boolean expandRoot(CatalogData catalogData) {
		if(outline == null){
			return false;
		}
		PDFOutlineItemInfo infoElem = new PDFOutlineItemInfo();
		if(!outline.GetNextItemInfo(0, infoElem, PDFOutlineWrapper.DPK_TQ_ROOT))
		    return false;
		expandInfo(infoElem, catalogData);
		// A root with no children makes getCatalog return null, so an outline holding only the
		// root item yields no catalog.
		if (!infoElem.haschild)
		{
			return false;
		}
		expandNodes(infoElem, catalogData);
		return true;
	}
	
	/***
	 * expand all elements
	 * @param parentElem parent outline item
	 * @param parentData catalog node receiving the children
	 */
	public void expandNodes(PDFOutlineItemInfo parentElem, CatalogData parentData){
		PDFOutlineItemInfo childElem = new PDFOutlineItemInfo();
		if (outline.GetNextItemInfo(parentElem.index, childElem, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD))
		{
			CatalogData data = new CatalogData();
			data.setParent(parentData);
			expandInfo(childElem,data);
			parentData.add(data);
			
			if(childElem.haschild)
				expandNodes(childElem, data);

			// Each sibling query is relative to the previous item's index, so index advances after
			// every sibling until the query fails and the method returns.
			int index = childElem.index;
			
			while(true){
				PDFOutlineItemInfo childElem2 = new PDFOutlineItemInfo();
				if(!outline.GetNextItemInfo(index, childElem2, PDFOutlineWrapper.DPK_TQ_NEXTSIBLING))
				{
					return;
				}
				data = new CatalogData();
				data.setParent(parentData);
				expandInfo(childElem2,data);
				parentData.add(data);
				
				if(childElem2.haschild)
					expandNodes(childElem2, data);
				
				index = childElem2.index;
			}
		}
		
	}
	
	private void expandInfo(PDFOutlineItemInfo infoElem, CatalogData catalogData){
		catalogData.setTitle(infoElem.title);
		CommonGotoDest gotoDest = new CommonGotoDest();
	    gotoDest.index = outline.GetOutlineDestNum(infoElem.index);
	    // A destination number of 0 or below leaves the node with its title but no position.
	    if(gotoDest.index <= 0){
	    	return;
	    }
		catalogData.setPosition(gotoDest.index, 0, 0, null, false);
	}
	
}
