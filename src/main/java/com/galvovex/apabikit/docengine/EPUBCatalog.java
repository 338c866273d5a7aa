/*
 * Builds a catalog tree from an EPUB outline by walking children as a linked list: GetFirstChild
 * starts each level and GetNextChild steps on until it returns null. expandRoot handles the top
 * level, and expandNodes recurses depth-first into any element with a first child. expandInfo
 * copies the title and destination into each new node, which is linked to its parent and appended
 * in reading order.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbOutlineDest;

public class EPUBCatalog extends CatalogEngine{

	private EPUBOutlineWrapper outline;
	public EPUBCatalog(EPUBOutlineWrapper outline){
		this.outline = outline;
	}
		
	@Override
	protected boolean expandRoot(CatalogData catalogData) {
		if(outline == null){
			return false;
		}
		for(EPUBOutlineElemWrapper elem = outline.GetFirstChild();elem != null; 
				elem = outline.GetNextChild(elem))
		{
			CatalogData data = new CatalogData();
			data.setParent(catalogData);
			expandInfo(elem,data);
			catalogData.add(data);
			

			if(elem.GetFirstChild() != null)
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
	 */
	public boolean expandNodes(EPUBOutlineElemWrapper elem, CatalogData catalogData){
		if(elem == null || catalogData  == null){
			return false;
		}
		
		for(EPUBOutlineElemWrapper childElem = elem.GetFirstChild();childElem != null; 
				childElem = elem.GetNextChild(childElem))
		{
			CatalogData data = new CatalogData();
			data.setParent(catalogData);
			expandInfo(childElem,data);
			catalogData.add(data);
			
			if(childElem.GetFirstChild() != null)
				expandNodes(childElem, data);
		}
		
		return true;
	}
	
	private void expandInfo(EPUBOutlineElemWrapper elem,CatalogData catalogData){
		catalogData.setTitle(elem.GetTitle());
		// An element without a destination keeps only its title; otherwise the chapter number and
		// tag are stored with the flag true, unlike the CEBX and PDF engines.
		EbOutlineDest dest = elem.GetDest();
		if(dest!=null)
			catalogData.setPosition(dest.chapterNo, 0, 0, dest.tag, true);
	}
}
