/*
 * Contract for catalog recognizers, which are configured with source and output paths and a line
 * matcher, run by recognize from a start offset, and read through getResult.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;

import java.util.ArrayList;

public interface TxtCatalogRecognizer {
	
	public static final int MAXCATALOG = 10000;
	
	boolean initialize(String sourcePath, String outputPath);
	
	boolean recognize(long start);
	
	boolean isCompleted();
	
	void setRegExpMatcher(TxtCatalogRegExpMatcher matcher);
	
	ArrayList<TxtCatalogElement> getResult();
	
	long getApproximateNumOfProcessed();
	
	//for test
	void printResults();
	
	void printCountOfCatalogElement();
	
	void testTimeOfRecognition();
}
