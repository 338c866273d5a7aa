/*
 * Implements a generic XML round trip on top of a few subclass hooks. save writes a start tag
 * named by getType, then the attributes, the text and every non-null child in index order, then
 * the end tag. load mirrors it: it passes the attributes and the first text to the hooks, hands
 * each child element to the sub-node whose type matches its tag, and skips children that match
 * none.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlAccessLogic implements XmlAccessor
{
	private final static String tag = XmlAccessLogic.class.getName();
	
	/** 读取固定格式。修改时务必小心！ */
	@Override
	public final void load(XmlPullParser parser, boolean callParserNextAtEnd) throws XmlPullParserException, IOException
	{
		// 读取各属性
		AttributeTempStore attGetter = new AttributeTempStore();
		// Expects the parser on this element's START_TAG, where its attributes are readable.
		attGetter.parseAttributes(parser, false);
		onAttributesLoaded(attGetter);
		
		// 读取内容(包括子节点)
		if (parser.next() == XmlPullParser.TEXT)
		{
			// Only text directly after the start tag reaches onTextLoaded. If the next event is
			// anything else it stays current for the loop below, and later text events are passed
			// over by the loop's parser.next().
			String text = parser.getText();
			onTextLoaded(text);
		}
		
		while (true)
		{
			int type = parser.getEventType();
			String name = parser.getName();
			// Children are loaded with callParserNextAtEnd false, so each returns sitting on its
			// own END_TAG, which the parser.next() at the end of the loop steps over. The first
			// END_TAG seen here is therefore this element's own. The parser moves past it only
			// when the caller asked for that and the name matches getType.
			if (type == XmlPullParser.END_TAG)
			{
				// 读取到该节点的结尾，就退出
				if (isEqualTag(getType(), name) && callParserNextAtEnd)
				{
					parser.next();
				}
				break;
			}
			else if (type == XmlPullParser.START_TAG)
			{
				// 读取子节点的子节点
				XmlLoader loader = getSubNodeAccessor(name);
				if (loader != null) loader.load(parser, false);
				else skipElement(parser);
			}
			parser.next();
		}

	}
	
	/** Leaves the parser on the END_TAG that closes the current element. */
	private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Starts at depth 1 because the parser is on the skipped element's START_TAG. For
		// <a><b/></a> the depths go 2, 1, 0, and the loop stops on a's END_TAG.
		int depth = 1;
		while (depth > 0)
		{
			int type = parser.next();
			if (type == XmlPullParser.START_TAG) depth++;
			else if (type == XmlPullParser.END_TAG) depth--;
			else if (type == XmlPullParser.END_DOCUMENT) return;
		}
	}
	
	private boolean isEqualTag(String correctType,String inType){
		if(correctType == null || inType == null){
			return false;
		}
		
		// For SegmentReference, the spelling SegmentRefence is accepted as well when loading; save
		// always writes the name that getType returns.
		if(correctType.equals("SegmentReference")){
			//特殊处理：错别字
			return inType.equals("SegmentReference") || inType.equals("SegmentRefence");
		}
		
		return correctType.equals(inType);
	}
	
	/** 保存固定格式。修改时务必小心！ */
	@Override
	public final void save(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		/**
		 * <type @attributes > <<node><node><node> </type>
		 * */
		
		String nodeTag = getType();
		if(nodeTag == null){
			Log.e(tag,"null---------------");
		}

		serializer.startTag(null, nodeTag);
		saveAttributes(serializer);
		saveText(serializer);
		int n = getSubNodeCount();
		for (int i =0; i < n; i++)
		{
			XmlAccessor accessor = getSubNodeAccessor(i);
			if(accessor != null){
				accessor.save(serializer);
			}
		}
		serializer.endTag(null, nodeTag);
	}
	
	/** 寻找对应节点 */
	protected final XmlAccessor getSubNodeAccessor(String name)
	{
		int n = getSubNodeCount();
		for (int i = 0; i < n; i++)
		{
			// Every index below getSubNodeCount must return a non-null accessor, since its type is
			// read without a check.
			XmlAccessor accessor = getSubNodeAccessor(i);
			if (isEqualTag(accessor.getType(), name))
			{
				return accessor;
			}
		}
		return null;
	}
	
	
	/** 帮助类 */
	protected final void saveAttribute(XmlSerializer serializer,String key,String value) throws IllegalArgumentException, IllegalStateException, IOException{
		// A null value leaves the attribute out entirely; the typed helpers below always write
		// one.
		if(value == null){
			return;
		}
		
		serializer.attribute(null, key, value);
	}
	/** 帮助类 */
	protected final void saveIntAttribute(XmlSerializer serializer,String key,int value) throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.attribute(null, key, String.valueOf(value));
	}
	/** 帮助类 */
	protected final void saveFloatAttribute(XmlSerializer serializer,String key,float value) throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.attribute(null, key, String.valueOf(value));
	}
	/** 帮助类 */
	protected final void saveColorAttribute(XmlSerializer serializer,String key,int value) throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.attribute(null, key, Converter.colorToString(value));
	}
	/** 帮助类 */
	protected final void saveTimeAttribute(XmlSerializer serializer,String key,Date value) throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.attribute(null, key, Converter.dateToString(value));
	}

}
