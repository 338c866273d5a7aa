/*
 * Tests whether a line contains a body catalog entry. The pattern needs a word boundary, then
 * bodyKeyHead, then later the expression built from patternTail, and find lets the match sit
 * anywhere in the line. prepare must compile the pattern before isBodyCatalogElement is called.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.util.CharConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtCatalogLooseRegExpMatcher implements TxtCatalogRegExpMatcher {

	private Pattern mPattern;
	
	public TxtCatalogLooseRegExpMatcher() {
		mPattern = null;
	}
	
	private String createPatternOfBodyCatalog() {
		String possiblesBeforeBodyCatalog = "\\b";
		String patternOfBodyCatalog = possiblesBeforeBodyCatalog;
		patternOfBodyCatalog += "[\\u" + CharConverter.chinChar2UnicodeStr(bodyKeyHead) + "]";
		patternOfBodyCatalog += ".*";
		patternOfBodyCatalog += RegularExpressionGenerator.getOrExpression(patternTail);
		// The lazy group may match nothing, so it adds no condition.
		patternOfBodyCatalog += "(.*?)";
		return patternOfBodyCatalog;
	}

	@Override
	public boolean isBodyCatalogElement(String line) {
		return this.findBodyCatalogElement(line);
	}

	@Override
	public void prepare() {
		mPattern = Pattern.compile(this.createPatternOfBodyCatalog());
	}
	
	private boolean findBodyCatalogElement(String line) {
		Matcher matcher = mPattern.matcher(line);
		return matcher.find();
	}

}
