/*
 * Loads and saves an XML element tree through a pull parser and serializer, with subclasses
 * supplying the tag name, attribute and text handling, and the list of child nodes. load reads
 * attributes and leading text via the callbacks, then passes each child start tag to the sub-node
 * of matching type and skips the rest. save writes the start tag, attributes, text, every non-null
 * sub-node in index order, then the end tag.
 */
package com.galvovex.apabi.domain.readingdata.access;

import android.util.Log;

import com.galvovex.apabi.domain.readingdata.spec.Converter;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlAccessLogic implements XmlAccessor{
	
	/**
	 * The parser must be on this element's START_TAG, since attributes come from the current
	 * event; only when parserNextAtEnd is true and the closing tag matches getType is the parser
	 * moved past the END_TAG.
	 */
	public final void load(XmlPullParser parser, boolean parserNextAtEnd)throws XmlPullParserException, IOException{
		AttributeTempStore attGetter = new AttributeTempStore();
		attGetter.parseAttributes(parser, false);

		onAttributesLoaded(attGetter);
		
		//next(), to get the text
		int xpp = parser.next();
		//load text
		if(xpp == XmlPullParser.TEXT){
			String text = parser.getText();
			onTextLoaded(text);
		}
		while(true){
			xpp = parser.getEventType();
			String name = parser.getName();
			// Any END_TAG ends the loop, matching or not; a null getType never matches, so the
			// parser is then left on the END_TAG.
			if(xpp == XmlPullParser.END_TAG){
				//finished, break out
				if( isEqualTag(getType(), name)){
					if(parserNextAtEnd)
						parser.next();
				}
				return;
			}
			else  if(xpp == XmlPullParser.START_TAG){
				//find element correspond to the START_TAG 
				XmlLoader accessor = getSubNodeAccessor(name);
				if(accessor != null ){
					// Children load with false, so each stops on its own END_TAG and the next()
					// below steps past it. For <A>hi<B/></A>: TEXT "hi", then START_TAG B, B stops
					// on </B>, next gives </A>, return.
					accessor.load(parser, false);	
				}
				else {
					skipElement(parser);
				}
			}
			parser.next();
		}
		
	}
	
	// Leaves the parser on the END_TAG that closes the current element.
	private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		int depth = 1;
		while(depth > 0){
			int ev = parser.next();
			if(ev == XmlPullParser.START_TAG) depth++;
			else if(ev == XmlPullParser.END_TAG) depth--;
			else if(ev == XmlPullParser.END_DOCUMENT) return;
		}
	}

	//\brief 只比较节点名称
	private boolean isEqualTag(String s1, String s2){
		if(s1 ==null || s2 ==null )return false;
		// Treats "SegmentRefence" as matching, but only when the first argument is
		// "SegmentReference".
		if( s1.equals("SegmentReference")){
			if(s2.equals("SegmentReference") || s2.equals("SegmentRefence"))
				return true;
			else 
				return false;
		}
		else
			return s1.equals(s2);
		
	}
	
	public final void save(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		String nodeTag = getType();
		if(nodeTag==null)Log.e("tag", "null---------------");
		//\notice 这里的第一个参数为null
		serializer.startTag(null,nodeTag);
		// Attributes must be written before text or child tags, as XmlSerializer rejects
		// attribute() once content has started.
		saveAttributes(serializer);
		saveText(serializer);
		final int N=getSubNodeCount();
		for(int i=0;i<N;i++){
			XmlAccessor accessor= getSubNodeAccessor(i);
			if(accessor != null){
				accessor.save(serializer);
			}
		}
		serializer.endTag(null,nodeTag);
		
	}

	protected final XmlAccessor getSubNodeAccessor(String nodeName){
		final int N=getSubNodeCount();
		for(int i=0;i<N;i++) {
			XmlAccessor accessor=null;
			accessor=getSubNodeAccessor(i);

			// Returns the first sub-node whose type matches, so with duplicate types later ones
			// are never chosen by load.
			if(isEqualTag(accessor.getType(), nodeName)){
				return accessor;
			}
		}
		return null;
	}
	protected final void saveAttribute(XmlSerializer serializer, String attributeName, String attributeValue)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		if(attributeValue==null)return ;
		serializer.attribute(null, attributeName, attributeValue );
	}
	protected final void saveIntAttribute(XmlSerializer serializer, String attributeName, int attributeValue)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.attribute(null, attributeName, String.valueOf(attributeValue) );
	}
	protected final void saveFloatAttribute(XmlSerializer serializer, String attributeName, float attributeValue)
	throws IllegalArgumentException, IllegalStateException,
	IOException {
		serializer.attribute(null, attributeName, String.valueOf(attributeValue) );
	}

	protected final void saveColorAttribute(XmlSerializer serializer, String attributeName, int attributeValue)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.attribute(null, attributeName, Converter.colorToString(attributeValue) );
	}

	protected final void saveTimeAttribute(XmlSerializer serializer, String attributeName, Date attributeValue)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.attribute(null, attributeName, Converter.dateToString(attributeValue));
	}

}
