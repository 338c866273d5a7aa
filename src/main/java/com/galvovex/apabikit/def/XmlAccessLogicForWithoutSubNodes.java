/*
 * Marks a node as a leaf: save writes no children, and load skips any child element.
 */
package com.galvovex.apabikit.def;

public abstract class XmlAccessLogicForWithoutSubNodes extends XmlAccessLogic{

	@Override
	public final XmlAccessor getSubNodeAccessor(int index) {
		return null;
	}

	@Override
	public final int getSubNodeCount() {
		return 0;
	}

}
