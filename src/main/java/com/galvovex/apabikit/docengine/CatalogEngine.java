package com.galvovex.apabikit.docengine;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;
import com.galvovex.txtkit.TXTDocWrapper;

/**
 * Base for per-format catalog builders; subclasses fill a root CatalogData through expandRoot.
 */
public abstract class CatalogEngine {

	/**
	 * create a CatalogEngine
	 * @param cebxOutline, CEBX outline
	 * @param epubOutline, EPUB outline
	 * @param pdfOutline, PDF outline
	 * @param txtDoc, TXT document
	 * @param callbackHandler, TXT catalog callback handler
	 * @return the engine for the first non-null source, or null
	 */
	 public static CatalogEngine create(CEBXOutlineWrapper cebxOutline,
			 EPUBOutlineWrapper epubOutline, PDFOutlineWrapper pdfOutline,
			 TXTDocWrapper txtDoc,TXTCatalogCallbackHandler callbackHandler){
		// Checks run in this order, so CEBX wins over EPUB, EPUB over PDF, and PDF over TXT; TXT
		// needs both the document and the handler.
		if(cebxOutline != null){
			return new CEBXCatalog(cebxOutline);
		}else if(epubOutline != null){
			return new EPUBCatalog(epubOutline);
		}else if(pdfOutline != null){
			return new PDFCatalog(pdfOutline);
		}else if(txtDoc != null && callbackHandler != null){
			return new TXTCatalog(txtDoc,callbackHandler);
		}
		
		return null;
	}
	
	 public CatalogData getCatalog(){
		 // Returns null, not an empty root, when expandRoot reports false.
		 CatalogData data = new CatalogData();
		 if(expandRoot(data))
			 return data;
		 
		 return null;
	 }
	 
	 protected abstract boolean expandRoot(CatalogData catalogData);
	
}
