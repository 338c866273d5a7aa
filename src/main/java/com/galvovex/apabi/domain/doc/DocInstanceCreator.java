/*
 * Lets each document type supply its own page text searcher and page renderer.
 */
package com.galvovex.apabi.domain.doc;

public interface DocInstanceCreator {
	
	PageTextSearcher createPageTextSearcher();
		
	PageRender createPageRender();
}
