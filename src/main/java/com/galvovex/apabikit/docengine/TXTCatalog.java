/*
 * Builds a flat, one-level catalog for a text document. expandRoot has the native layer extract
 * the catalog with the callback handler, then reads the document info into a TPKDocInfo.
 * expandInfo turns each non-null TPKCatalog entry into a direct child of the root, with leading
 * whitespace stripped from its title.
 */
package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

public class TXTCatalog extends CatalogEngine{
	private TXTCatalogCallbackHandler handler = null;
	private TXTDocWrapper doc = null;
	
	public TXTCatalog(TXTDocWrapper doc,TXTCatalogCallbackHandler handler){
		this.doc = doc;
		this.handler = handler;
	}
	
	@Override
	protected boolean expandRoot(CatalogData catalogData) {
		if(doc == null){
			return false;
		}
		doc.nativeExtractCatalog(true, handler);
		TPKDocInfo docInfo = new TPKDocInfo();
		doc.nativeGetDocInfo(docInfo);
		expandInfo(docInfo,catalogData);
		return true;
	}
	
	public void expandInfo(TPKDocInfo docInfo,CatalogData catalogData){
		// With no catalogs the root stays empty, but expandRoot still returns true, so getCatalog
		// returns an empty root rather than null.
		if (docInfo.catalogs == null)
		{
			return;
		}
		for(TPKCatalog elem : docInfo.catalogs)
		{
			if (elem == null)
			{
				continue;
			}
			//set title
			CatalogData data = new CatalogData();
			data.setParent(catalogData);
			data.setTitle(getRemovedHeadBlanks(elem.title));
			// elem.pos is a text offset, so the index is marked as fixed; the cast narrows it to int.
			data.setPosition((int)elem.pos, 0, 0, null, true); 
			catalogData.add(data);
		}
	}
	
	private String getRemovedHeadBlanks(String title){
		// Null or empty titles become null. If every character is blank, start stays 0 and the
		// title comes back unchanged; for "\t  Intro" start is 3, giving "Intro".
		if(title==null||title.length()==0){
			return null;
		}
		int start = 0;
		int l = title.length();
		char c;
		for (int j = 0; j < l; j++)
		{
			c = title.charAt(j);
			if (!isBlank(c))
			{
				start = j;
				break;
			}
		}
		if (start < l)
			return title.substring(start);
		else
			return title;
	}
	
	private boolean isBlank(char ch)
	{
		// Matches a space or any character from tab through carriage return, codes 9 to 13.
		return ch == ' ' || (ch >= '\t' && ch <= '\r');
	}
	
}
