/*
 * Factory that gives each new page renderer and page text searcher the same PDF document passed in
 * at construction.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.domain.doc.DocInstanceCreator;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFDocInstanceCreator implements DocInstanceCreator {
	
	private PDFDocWrapper mDoc = null;
	
	public PDFDocInstanceCreator(PDFDocWrapper doc) {
		this.mDoc = doc;
	}

	@Override
	public PageRender createPageRender() {
		return new PDFPageRender(mDoc);
	}

	@Override
	public PageTextSearcher createPageTextSearcher() {
		return new PDFPageTextSearcher(mDoc);
	}

}
