/*
 * Line test for body catalog entries; the constants feed the loose matcher's pattern.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

public interface TxtCatalogRegExpMatcher {
		final String patternTail = "章回节集篇卷部";
		final char bodyKeyHead = '第';
		
		boolean isBodyCatalogElement(String line);
		
		void prepare();
		
}
