/*
 * Page position held as a start and a current offset. Starts and ends are compared only with other
 * TXTPagePosInfo objects; any other PagePosInfo is never equal.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.reader.view.common.PagePosInfo;

public class TXTPagePosInfo extends PagePosInfo {
	
	public long startOffset;
	public long currentOffset;
	
	@Override
	public boolean isEqualStart(PagePosInfo posInfo) {
		if(!(posInfo instanceof TXTPagePosInfo)) {
			return false;
		}
		return ((TXTPagePosInfo) posInfo).startOffset == this.startOffset;
	}

	@Override
	public boolean isEqualEnd(PagePosInfo posInfo) {
		if(!(posInfo instanceof TXTPagePosInfo)) {
			return false;
		}
		return ((TXTPagePosInfo) posInfo).currentOffset == this.currentOffset;
	}

}
