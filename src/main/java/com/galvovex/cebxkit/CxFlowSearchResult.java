package com.galvovex.cebxkit;

/**
 * One reflow search hit, from posstart to posend.
 */
public class CxFlowSearchResult {
	public CxFlowPosition posstart;
	public CxFlowPosition posend;

	public CxFlowSearchResult() {
		posstart = new CxFlowPosition();
		posend = new CxFlowPosition();
	}
}
