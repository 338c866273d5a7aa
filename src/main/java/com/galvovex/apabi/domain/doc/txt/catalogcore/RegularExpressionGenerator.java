package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.util.CharConverter;

/**
 * Builds regular expression parts for the catalog matchers.
 */
public class RegularExpressionGenerator {

	/**
	 * A group matching any one Chinese char of chars, each written as a \\u escape: "章回" gives
	 * "(?:\\u7ae0|\\u56de)".
	 */
	public static String getOrExpression(String chars) {
		StringBuilder expression = new StringBuilder("(?:");
		for (int i = 0; i < chars.length(); ++i) {
			if (i > 0) {
				expression.append('|');
			}
			expression.append("\\u").append(CharConverter.chinChar2UnicodeStr(chars.charAt(i)));
		}
		return expression.append(')').toString();
	}
}
