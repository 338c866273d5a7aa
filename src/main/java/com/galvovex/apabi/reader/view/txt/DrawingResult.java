/*
 * Plain holder of a page's int data, its start and current offsets and a content selector, with
 * public fields and no logic.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;

public class DrawingResult {
	public int[] pageData = null;
	public long startOffset = 0;
	public long currentOffset = 0;
	public ContentSelector contextSelector = null;
}
