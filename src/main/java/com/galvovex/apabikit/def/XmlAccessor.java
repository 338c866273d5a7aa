package com.galvovex.apabikit.def;

/**
 * A node that loads and saves itself. getType gives its XML tag name, and children are reached by
 * index.
 */
public interface XmlAccessor extends XmlLoader, XmlSaver{
	public int getSubNodeCount();
	public XmlAccessor getSubNodeAccessor(int index);
	public String getType();
}
