/*
 * Compares TXT page positions by character offset: the starts are equal when the startOffset
 * values match, and the ends when the currentOffset values match. Any other PagePosInfo subtype
 * compares as unequal.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.common.PagePosInfo;

public class TXTPagePosInfo extends PagePosInfo {
	public long startOffset;
	public long currentOffset;

	@Override
	public boolean isEqualStart(PagePosInfo pagePosInfo) {
		if (pagePosInfo instanceof TXTPagePosInfo) {
			return ((TXTPagePosInfo) pagePosInfo).startOffset == this.startOffset;

		}

		return false;
	}

	@Override
	public boolean isEqualEnd(PagePosInfo pagePosInfo) {
		if (pagePosInfo instanceof TXTPagePosInfo) {
			return ((TXTPagePosInfo) pagePosInfo).currentOffset == this.currentOffset;

		}

		return false;
	}

}
