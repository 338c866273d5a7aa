/*
 * Builds the CEBX page renderer and text searcher over the one document wrapper given to the
 * constructor. Each call returns a new object, but all of them work on that same document.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.doc.DocInstanceCreator;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * The concrete implement of doc instance creator.
 * 
 * For cebx.
 */
public class CEBXDocInstanceCreator implements DocInstanceCreator
{
	private CEBXDocWrapper mDoc = null;
	
	public CEBXDocInstanceCreator(CEBXDocWrapper doc)
	{
		mDoc = doc;
	}
	
	@Override
	public PageRender createPageRender()
	{
		return new CEBXPageRender(mDoc);
	}
	
	@Override
	public PageTextSearcher createPageTextSearcher()
	{
		return new CEBXPageTextSearcher(mDoc);
	}
}
