package com.galvovex.apabikit.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 封装一些获取DOM节点相关的辅助工具函数。
 *
 */
public class XmlDomUtil {

	/**
	 * 获取节点包含的文本值。
	 * @param elem 被获取值的节点。
	 * @param tagName 标签名称。
	 * @return 节点包含的文本值或null，无此标签，或无文本节点作为第一级子结点。
	 */
	public static String getNodeValue(Element elem, String tagName){
		
		// Searches all descendants in document order and takes the first match. elem must not be
		// null here, unlike in the attribute getters.
		NodeList nodeList = elem.getElementsByTagName(tagName);
		if(nodeList == null)return null;
		
		Node item = nodeList.item(0);
		if(item == null)return null;
		// Only the first child is read. <a>12<b/></a> gives "12"; <a><b/>12</a> gives null, since
		// an element's node value is null.
		Node firstChild = item.getFirstChild();
		
		if(firstChild == null)return null;
		
		return firstChild.getNodeValue();
	}

	/**
	 * 获取确定值节点的整数值形式。
	 * @param elem 被获取值的节点。
	 * @param tagName 标签名称。
	 * @param retIfFailed 当数值不存在或转化失败时，函数返回此数值。
	 * @return 整数值形式。
	 */
	public static int getNodeValueAsInt(Element elem, String tagName, int retIfFailed){
		
		String intValue = getNodeValue(elem, tagName);
		if(intValue == null)return retIfFailed;
		
		try {
			// Integer.parseInt allows no surrounding whitespace, so " 12 " gives retIfFailed.
			return Integer.parseInt(intValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return retIfFailed;
		}
	}

	/**
	 * 获取确定值节点的浮点数值形式。
	 * @param elem 被获取值的节点。
	 * @param tagName 标签名称。
	 * @param retIfFailed 当数值不存在或转化失败时，函数返回此数值。
	 * @return 浮点数值形式。
	 */
	public static float getNodeValueAsFloat(Element elem, String tagName, float retIfFailed){

		String floatValue = getNodeValue(elem, tagName);
		if(floatValue == null)return retIfFailed;

		try {
			// Float.parseFloat trims whitespace, so " 1.5 " parses.
			return Float.parseFloat(floatValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return retIfFailed;
		}
	}
	
	/**
	 * 获取节点的整数型属性值。
	 * @param elem 属性节点。
	 * @param attribute 属性名称。
	 * @param retIfFailed 失败时函数将返回该值。
	 * @return 属性的整数值。
	 */
	public static int getNodeIntAttribute(Element elem, String attribute, int retIfFailed){
		if(attribute == null || attribute.length() == 0)return retIfFailed;
		
		if(elem == null)return retIfFailed;
		
		// A missing attribute yields "", which fails parsing and returns retIfFailed.
		String value = elem.getAttribute(attribute);
		if(value == null)return retIfFailed;
		
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return retIfFailed;
		}
	}
	
	/**
	 * 获取节点的长整数型属性值。
	 * @param elem 属性节点。
	 * @param attribute 属性名称。
	 * @param retIfFailed 失败时函数将返回该值。
	 * @return 属性的长整数值。
	 */
	public static long getNodeLongAttribute(Element elem, String attribute, long retIfFailed){
		if(attribute == null || attribute.length() == 0)return retIfFailed;
		
		if(elem == null)return retIfFailed;
		
		String value = elem.getAttribute(attribute);
		if(value == null)return retIfFailed;
		
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return retIfFailed;
		}
	}
}
