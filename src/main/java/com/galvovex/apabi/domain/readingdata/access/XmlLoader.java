/*
 * Declares loading from a pull parser plus the two callbacks XmlAccessLogic.load fires, attributes
 * first, then any leading text.
 */
package com.galvovex.apabi.domain.readingdata.access;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XmlLoader {
	public void load(XmlPullParser reader, boolean parseNextAtEnd )throws XmlPullParserException, IOException;
	public void onAttributesLoaded(AttributeTempStore attGetter);
	public void onTextLoaded(String text);
	
}
