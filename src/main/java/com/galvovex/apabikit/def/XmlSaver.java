/*
 * Declares the save side of the XML format: save writes a whole element recursively, while
 * saveAttributes and saveText write only its attributes and its text.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface XmlSaver {
	
	/** 保存（递归）。 */
	/***
	<type attribute1="" attribute2="">
	文本内容
	<子节点></子节点>
	</type>
	***/
	void save(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;
	
	/** 保存属性 */
	void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;
	
	/** 保存文本 */
	void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;
}
