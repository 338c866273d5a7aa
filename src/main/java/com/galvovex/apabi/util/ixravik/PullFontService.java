/*
 * Converts between the font list and the set_fonts.xml format. The file has a fonts root holding
 * font elements, each with a state attribute and fontFileName and fontName children. getFonts
 * streams the document with a pull parser and rebuilds full paths by putting the font directory in
 * front of each stored file name. writeXML and writeXMLOnDestory produce the same document and
 * store only the part of each path after the last '/'. A path written and read back therefore
 * comes out under the font directory.
 */
package com.galvovex.apabi.util.ixravik;

import android.util.Xml;

import com.galvovex.apabi.domain.FontInfo;
import com.ixravik.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 采用Pull解析方式实现字体XML文件的创建和解析。
 */
public class PullFontService {

	/** 字体文件在SD卡中的路径 */
	private static final String FONTDIR = "Fstore";

	/** 字体文件xml在SD卡中的路径 */
	private static final String FILEDIR = "ixravik";

	/**
	 * 解析指定流
	 * 
	 * @param inputStream
	 */
	public static List<FontInfo.SingleFontInfo> getFonts(InputStream inputStream) {
		// Created on the START_DOCUMENT event; a parse or I/O error returns whatever was collected
		// so far.
		List<FontInfo.SingleFontInfo> fontsList = null;
		FontInfo.SingleFontInfo font = null;

		// 获取XmlPullParser的实例
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(inputStream, "UTF-8");

			// 获取事件类型
			int eventYype = parser.getEventType();
			while (eventYype != XmlPullParser.END_DOCUMENT) {

				switch (eventYype) {
				case XmlPullParser.START_TAG:
					String fontFilePath = Tools.sdcardFontPath;
					String name = parser.getName();

					// 判断是否为字体节点
					if ("font".equals(name)) {
						font = new FontInfo.SingleFontInfo();
						// The first attribute of font is taken as its state, so state must be the
						// first attribute, as writeXML writes it.
						font.setState(new Integer(parser.getAttributeValue(0)));
					}

					// Child elements outside a font element are ignored.
					if (font != null) {
						if ("fontFileName".equals(name)) {
							// e.g. stored text 'a.ttf' becomes sdcardFontPath + 'a.ttf'.
							font.setFontFullPath(fontFilePath
									+ parser.nextText());
						}
						if ("fontName".equals(name)) {
							font.setFontName(parser.nextText());
						}
						if ("state".equals(name)) {
							// A state child element, if present, overrides the attribute value.
							font.setState(Integer.parseInt(parser.nextText()));
						}
					}
					break;

				case XmlPullParser.END_TAG:

					if ("font".equals(parser.getName())) {
						// A font is added only when its closing tag is reached, then cleared so
						// stray children after it are ignored.
						fontsList.add(font);
						font = null;
					}

					break;

				case XmlPullParser.START_DOCUMENT:
					fontsList = new ArrayList<FontInfo.SingleFontInfo>();

					break;
				default:
					break;
				}

				eventYype = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fontsList;
	}
	
	/**
	 * 将列表转换成XML
	 * 
	 * @param fonts
	 * @param writer
	 * @return
	 */
	public static String writeXML(List<FontInfo.SingleFontInfo> fonts, Writer writer) {
		XmlSerializer serializer = Xml.newSerializer();
		try{
			serializer.setOutput(writer);

			// <?xml version='1.0' encoding='UTF-8' standalone='yes'?>
			serializer.startDocument("UTF-8", true);
			// Elements use an empty namespace, and their names match what getFonts looks for.
			serializer.startTag("", "fonts");

			for (FontInfo.SingleFontInfo font : fonts) {
				serializer.startTag("", "font");

				// 写属性
				serializer.attribute("", "state", new Integer(font.getState()).toString());

				// 写fontfilename子节点
				serializer.startTag("", "fontFileName");
				// 获取文件名
				String filePath = font.getFontFullPath();
				// Keeps only the file name, e.g. '/sdcard/fonts/a.ttf' gives 'a.ttf'; a path
				// without '/' is kept whole, since lastIndexOf returns -1.
				serializer.text(filePath.substring(filePath.lastIndexOf("/") + 1));
				serializer.endTag("", "fontFileName");

				// 写name子节点
				serializer.startTag("", "fontName");
				serializer.text(font.getFontName());
				serializer.endTag("", "fontName");

				serializer.endTag("", "font");
			}

			serializer.endTag("", "fonts");
			serializer.endDocument();

			// Returns writer.toString(); the XML text itself goes into the writer, which the
			// caller flushes and closes.
			return writer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 将列表转换成XML
	 * 
	 * @param fonts
	 * @param writer
	 * @return
	 */
	public static String writeXMLOnDestory(List<FontInfo.SingleFontInfo> fonts, Writer writer) {
		// Produces the same document as writeXML, step for step.
		XmlSerializer serializer = Xml.newSerializer();
		try{
			serializer.setOutput(writer);

			// <?xml version='1.0' encoding='UTF-8' standalone='yes'?>
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "fonts");

			for (FontInfo.SingleFontInfo font : fonts) {
				serializer.startTag("", "font");

				// 写属性
				serializer.attribute("", "state", new Integer(font.getState()).toString());

				// 写fontfilename子节点
				serializer.startTag("", "fontFileName");
				// 获取文件名
				String filePath = font.getFontFullPath();
				serializer.text(filePath.substring(filePath.lastIndexOf("/") + 1));
				serializer.endTag("", "fontFileName");

				// 写name子节点
				serializer.startTag("", "fontName");
				serializer.text(font.getFontName());
				serializer.endTag("", "fontName");

				serializer.endTag("", "font");
			}

			serializer.endTag("", "fonts");
			serializer.endDocument();

			return writer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null on any serializer or writer error, which is printed.
		return null;
	}

}
