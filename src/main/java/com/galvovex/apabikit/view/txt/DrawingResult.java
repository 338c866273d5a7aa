/*
 * Holds a page's rendered data, its start and current offsets, and a content selector. All fields
 * start null or zero.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.txt.selection.ContentSelector;

public class DrawingResult {
	public int[] pageData = null;
	public long startOffset = 0;
	public long currentOffset = 0;
	public ContentSelector contextSelector = null;
}
