/*
 * Keeps an in-memory list of ShopItem entries read from config.xml in the reader's resource
 * directory. getShopData returns that file's bytes or null, parse turns such bytes into items
 * appended to the list, and get finds an item by id. Parsing appends without clearing, so calling
 * parse twice leaves each entry in the list twice.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.util.Xml;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopList {
	private ArrayList<ShopItem> shoplist;
	private static final String URL_CONFIG_FILE = "config.xml";
	
	private static final String ShopTag = "bookstore";
	private static final String ShopIdTag = "id";
	private static final String ShopNameTag = "name";
	private static final String ShopDescTag = "desc";
	private static final String ShopIconTag = "icon";
	private static final String ShopTypeTag = "type";
	private static final String ShopUrlTag = "url";
	private static final String ShopEmbedUrlTag = "embedUrl";
	private static final String AuthenticationUrlTag = "authentication";
	
	public ShopList() {
		shoplist = new ArrayList<ShopItem>();
	}
	
	public void add(ShopItem item) {
		shoplist.add(item);
	}
	
	/**
	 * Linear search returning the first item whose id matches; a null or empty id returns null
	 * without searching, and later items with the same id are never returned.
	 */
	public ShopItem get(String shopId) {
		if(shopId == null || shopId.length() == 0)
			return null;
		
		for(ShopItem item : shoplist) {
			if(shopId.equals(item.id))
				return item;
		}
		return null;
	}
	
	public void parse(byte[] data) {
		// Decodes the bytes with the platform default charset.
		String content = new String(data);
		try {
			ShopItem item = null;
			XmlPullParser pullParser = Xml.newPullParser();
			StringReader reader = new StringReader(content);
			pullParser.setInput(reader);
			int event = pullParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName() is null for text events, which matches no tag constant.
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// A bookstore start tag begins a new item; nextText() reads a child's text and
					// leaves the parser on that child's end tag, which next() then steps past.
					if(ShopTag.equals(nodeName)) {
						item = new ShopItem();
					}else if(ShopIdTag.equals(nodeName)) {
						item.id = pullParser.nextText();
					}else if(ShopNameTag.equals(nodeName)) {
						item.name = pullParser.nextText();
					}else if(ShopDescTag.equals(nodeName)) {
						item.desc = pullParser.nextText();
					}else if(ShopIconTag.equals(nodeName)) {
						item.icon = pullParser.nextText();
					}else if(ShopTypeTag.equals(nodeName)) {
						item.type = pullParser.nextText();
					}else if(ShopUrlTag.equals(nodeName)) {
						item.url = pullParser.nextText();
					}else if(ShopEmbedUrlTag.equals(nodeName)) {
						item.embedUrl = pullParser.nextText();
					}else if(AuthenticationUrlTag.equals(nodeName)) {
						item.authentication = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					// An item joins the list only at its end tag, so an entry cut off by a parse
					// error is dropped while items completed earlier stay.
					if(ShopTag.equals(nodeName)) {
						shoplist.add(item);
					}
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the raw bytes of config.xml, or null when the file does not exist.
	 */
	public byte[] getShopData() {
		String root = ReaderDataEntry.getInstance().getFilePathMgr().getResourDir();
		String urlPath = root + File.separator + URL_CONFIG_FILE;
		if(!FileUtil.isFileExist(urlPath)){
			return null;
		}
		
		return FileUtil.readFile(urlPath);
	}
}
