/*
 * Fixes the child count at zero, so load skips every child element and save writes none.
 */
package com.galvovex.apabi.domain.readingdata.access;

public abstract class XmlAccessLogicForWithoutSubNodes extends XmlAccessLogic{
	public final XmlAccessor getSubNodeAccessor(int index){	
		return null;
	}
	
	@Override
	public final int getSubNodeCount() {
		return 0;
	}

}
