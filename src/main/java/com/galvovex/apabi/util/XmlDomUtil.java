/*
 * Reads typed values from W3C DOM elements: child-element text through getNodeValue, which the int
 * and float readers then parse, and attributes parsed as int or long, each reader falling back to
 * a caller-given default when the value is absent or malformed.
 */
package com.galvovex.apabi.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDomUtil {
	
	
	public static String getNodeValue( Element elem, String nodeName){
		// Searches all descendants, not only direct children, so a same-named nested element can
		// match.
		NodeList elements = elem.getElementsByTagName(nodeName);
		if(elements == null){
			return null;
		}
		// Takes the first match in document order; item returns null when nothing matched.
		Node node = elements.item(0);
		if(node == null){
			return null;
		}
		// Reads only the first child, so an empty element gives null and text split by a comment
		// or nested element is not joined.
		Node textNode = node.getFirstChild();
		if(textNode == null){
			return null;
		}
		return textNode.getNodeValue();
	}
	
	public static int getNodeValueAsInt( Element element, String nodeName, int failedRet){
		String nodeValue = getNodeValue(element, nodeName);
		if(nodeValue == null){
			return failedRet;
		}
		try{
			// parseInt does not trim, so " 5" falls back to failedRet.
			return  Integer.parseInt(nodeValue)  ;
		}catch(NumberFormatException e){
			e.printStackTrace();
			return failedRet;
		}
	}
	
	public static float getNodeValueAsFloat( Element element, String nodeName, float failedRet){
		String nodeValue = getNodeValue(element, nodeName);
		if(nodeValue == null){
			return failedRet;
		}
		try{
			return  Float.parseFloat(nodeValue)  ;
		}catch(NumberFormatException e){
			e.printStackTrace();
			return failedRet;
		}
	}
	
	public static int getNodeIntAttribute(Element element, String attributeName, int ret){
		if(attributeName == null || attributeName.length() ==0){
			return ret;
		}
		if(element == null){
			return ret;
		}
		
		// DOM returns "" for a missing attribute, which fails parsing and yields ret.
		String value = element.getAttribute( attributeName);
		if(value == null)
			return ret;
		
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException e){
			return ret;
		}
	}
	
	public static long getNodeLongAttribute(Element element, String attributeName,  long ret){
		if(attributeName == null || attributeName.length() ==0){
			return ret;
		}
		if(element == null){
			return ret;
		}
		
		String value = element.getAttribute( attributeName);
		if(value == null)
			return ret;
		
		try{
			// Values beyond the long range also throw NumberFormatException and yield ret.
			return Long.parseLong(value);
		}catch(NumberFormatException e){
			return ret;
		}
	}
}
