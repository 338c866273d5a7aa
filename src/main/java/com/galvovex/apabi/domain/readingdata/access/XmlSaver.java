/*
 * Declares saving to an XML serializer; XmlAccessLogic.save calls saveAttributes then saveText
 * between the start and end tags it writes itself.
 */
package com.galvovex.apabi.domain.readingdata.access;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface XmlSaver{
	public void saveAttributes(XmlSerializer serializer)throws IllegalArgumentException, IllegalStateException, IOException;
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException;
	public void save(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException ;
}
