/*
 * Finds the outline title for a page. The document form fetches the native outline handle and
 * wraps it, and the outline form builds a catalog operator whose position index is the page
 * number.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

public class PDFBookmarkTitleGetter {
	public static String getTitle(PDFDocWrapper doc, int pageNo, boolean detailed){
		
		if(doc == null)
			return null;
		
		long objAddr = doc.GetOutline();

		// A handle of zero or less means there is no usable outline, so null is returned before
		// any wrapper is built.
		if(objAddr <= 0)
			return null;
				
		PDFOutlineWrapper outline = new PDFOutlineWrapper(objAddr);
		
		return getTitle(outline, pageNo, detailed);
	}
	
	public static String getTitle(PDFOutlineWrapper outlineWrapper, int pageNo, boolean detailed) {
        PDFCatalogOperator catalogOperator = new PDFCatalogOperator(
                outlineWrapper);
        DocPositionInfo info = new DocPositionInfo();
        info.index = pageNo;
        return catalogOperator.getTitle(info, detailed);
    }

}
