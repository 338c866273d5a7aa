package com.galvovex.apabi.domain.doc.txt.catalogcore;

import java.util.regex.Pattern;

/**
 * A heading opens the line: blanks, then 第, a number in Chinese or Arabic digits and one of
 * patternTail, e.g. "第十二章 归来" or "第3回". Whatever follows is the title.
 */
public class TxtCatalogDefaultRegExpMatcher implements TxtCatalogRegExpMatcher {

	static final String NUMBER_CHARS = "0-9\uff10-\uff19零〇一二三四五六七八九十百千万两";

	private Pattern mPattern;

	public TxtCatalogDefaultRegExpMatcher() {
		mPattern = null;
	}

	@Override
	public boolean isBodyCatalogElement(String line) {
		return mPattern.matcher(line).find();
	}

	/**
	 * Must run before isBodyCatalogElement, which uses mPattern.
	 */
	@Override
	public void prepare() {
		mPattern = Pattern.compile("^[\\s\u3000]*" + bodyKeyHead + "[" + NUMBER_CHARS + "]+"
				+ RegularExpressionGenerator.getOrExpression(patternTail));
	}
}
