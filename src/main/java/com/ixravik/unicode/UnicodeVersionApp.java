package com.ixravik.unicode;

import android.content.Context;

import com.ixravik.data.Const;
import com.ixravik.data.FontLifeTimeDAO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析本机的字体配置文件（assets/PEIZHI），标签与 MoreFontApp 相同。
 * 每个 newfont 记入 allData 和 Const.font，数据库中没有的字体写入数据库。
 * allData 在构造时建立，解析前取得的列表在解析中被填充。
 */
public class UnicodeVersionApp extends DefaultHandler {
	List<UnicodeVersionInfo> allData = new ArrayList<UnicodeVersionInfo>();
	UnicodeVersionInfo unicodeInfo = new UnicodeVersionInfo();
	StringBuffer buffer = new StringBuffer();
	FontLifeTimeDAO dao;

	public UnicodeVersionApp(Context context) {
		dao = new FontLifeTimeDAO(context);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("newfont".equals(qName)) {
			unicodeInfo = new UnicodeVersionInfo();
		}
		buffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String text = buffer.toString().trim();
		if ("newfontId".equals(qName)) {
			unicodeInfo.setF_ID(Integer.parseInt(text));
		} else if ("block".equals(qName)) {
			unicodeInfo.setF_BLOCK(text);
		} else if ("isfree".equals(qName)) {
			unicodeInfo.setF_ISFREE(text);
		} else if ("install".equals(qName)) {
			unicodeInfo.setF_INSTALLSTATE(text);
		} else if ("cpid".equals(qName)) {
			unicodeInfo.setF_CPID(text);
		} else if ("isnewfont".equals(qName)) {
			unicodeInfo.setF_ISNEWFONT(text);
		} else if ("path".equals(qName)) {
			unicodeInfo.setF_PATH(text);
		} else if ("fontset".equals(qName)) {
			unicodeInfo.setF_FONTSET(text);
		} else if ("newfont".equals(qName)) {
			int index = allData.size();
			allData.add(unicodeInfo);
			Const.font[index][Const.FONT_ID] = String.valueOf(unicodeInfo.getF_ID());
			Const.font[index][1] = unicodeInfo.getF_PATH();
			Const.font[index][Const.FONT_NAME] = unicodeInfo.getF_FONTSET();
			if (dao.queryFontExists(unicodeInfo.getF_ID()) != unicodeInfo.getF_ID()) {
				dao.init(unicodeInfo.getF_ID(), unicodeInfo.getF_BLOCK(),
						unicodeInfo.getF_ISFREE(), unicodeInfo.getF_INSTALLSTATE(),
						unicodeInfo.getF_LIFETIME(), unicodeInfo.getF_CPID(),
						unicodeInfo.getF_ISNEWFONT(), unicodeInfo.getF_PATH(),
						unicodeInfo.getF_FONTSET());
			}
		}
		buffer.setLength(0);
	}

	public List<UnicodeVersionInfo> getAllData() {
		return allData;
	}
}
