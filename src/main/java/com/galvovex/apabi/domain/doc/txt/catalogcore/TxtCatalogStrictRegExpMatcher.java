package com.galvovex.apabi.domain.doc.txt.catalogcore;

import java.util.regex.Pattern;

/**
 * Like the default matcher, but the heading must stand alone on its line or be parted from its
 * title by blanks: "第十二章 归来" matches, "第十二章说到" does not.
 */
public class TxtCatalogStrictRegExpMatcher implements TxtCatalogRegExpMatcher {

	private Pattern mPattern;

	public TxtCatalogStrictRegExpMatcher() {
		mPattern = null;
	}

	@Override
	public boolean isBodyCatalogElement(String line) {
		return mPattern.matcher(line).matches();
	}

	/**
	 * Must run before isBodyCatalogElement, which uses mPattern.
	 */
	@Override
	public void prepare() {
		mPattern = Pattern.compile("[\\s\u3000]*" + bodyKeyHead + "["
				+ TxtCatalogDefaultRegExpMatcher.NUMBER_CHARS + "]+"
				+ RegularExpressionGenerator.getOrExpression(patternTail) + "([\\s\u3000]+\\S.*)?[\\s\u3000]*");
	}
}
