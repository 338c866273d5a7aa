package com.galvovex.apabikit.def;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * On entry the parser must be on the node's START_TAG. On return it is on the matching END_TAG, or
 * past it when callParserNextAtEnd is true and the tag matches.
 */
public interface XmlLoader {
	
	/** 载入（递归）。*/
	/***
	<?xml version="1.0" encoding="UTF-8" ?>
	<version info="">
	<node1 attribute1="" attribute2="">text<node2>sub text info</node2> text text text<node3></node3></node1>
	<node1 attribute1="" attribute2="">text text text <node3></node3> end of text</node1>
	<node1 attribute1="" attribute2="">text</node1>
	</version>

	当被第1次调用时，XmlPullParser 的状态应该为 : 当前节点为：version，当前事件类型为 START_TAG (可以用 XmlPullParser.getEventType() 查看)。
	该函数在读完 version 节点后，当前事件类型应该为 END_TAG (类似非法标签和空标签不管)。
	(后面第一次调用 XmlSaver 也应如此；对于每一个调用者来说，如果开始的状态为 START_TAG，结束的状态都应该是 END_TAG)
	***/
	void load(XmlPullParser parser, boolean callParserNextAtEnd) throws XmlPullParserException, IOException;
	
	/** 读取到属性 */
	void onAttributesLoaded(AttributeTempStore attGetter);
	
	
	/** 
	 * 读取到文本,仅在遇到第一段连续文字时调用一次，其它的跳过。 
	 * 只是在for XmlLoader
	 * */
	void onTextLoaded(String text);

}
