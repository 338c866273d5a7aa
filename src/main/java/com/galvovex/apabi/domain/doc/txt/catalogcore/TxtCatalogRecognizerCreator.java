/*
 * Factory whose create always returns a TxtCatalogSkipBlockRecognizer; setMatcher then attaches
 * the loose (0), strict (1) or default (2) matcher.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

public class TxtCatalogRecognizerCreator {
	// create different catalog recognizer
	
	public static final int STRICT_MATCHER = 1;
	
	public static final int LOOSE_MATACHER = 0;
	
	public static final int DEFAULT_MATCHER = 2;
	
	public static TxtCatalogRecognizer create() {
		return new TxtCatalogSkipBlockRecognizer();
	}
	
	public static boolean setMatcher(TxtCatalogRecognizer creator, int matcher) {
		switch (matcher) {
		case LOOSE_MATACHER:
			creator.setRegExpMatcher(new TxtCatalogLooseRegExpMatcher());
			break;
		case STRICT_MATCHER:
			creator.setRegExpMatcher(new TxtCatalogStrictRegExpMatcher());
			break;
		case DEFAULT_MATCHER:
			creator.setRegExpMatcher(new TxtCatalogDefaultRegExpMatcher());
			break;
		// Unknown values leave the recognizer unchanged and return false.
		default:
			return false;
		}
		return true;
	}
}
