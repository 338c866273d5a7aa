package com.ixravik.unicode;

import android.util.Log;

import com.ixravik.data.Const;
import com.ixravik.data.FontLifeTimeDAO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the font list XML. Each newfont element becomes one UnicodeVersionInfo, which is
 * appended to allData and stored in the database if it is not there yet.
 */
public class MoreFontApp extends DefaultHandler{
	private static final String TAG = "SecondLevelHandler";
	static int count = 0 ;
	List<UnicodeVersionInfo> allData;
	String version;
	String Id = null;
	String block = null;
	String name = null;
	String suoId = null;
	String isfree = null;
	String newfontUrl = null;
	String cpid = null;
	StringBuffer sb = new StringBuffer();
	
	UnicodeVersionInfo unicodeInfo = new UnicodeVersionInfo();
	
	private boolean isReload = false;
	
	String[] fields = null;
	final String[] lines = null;
	
	UnicodeVersionInfo versionInfo = new UnicodeVersionInfo();
	
	FontLifeTimeDAO dao;
	
	public MoreFontApp(FontLifeTimeDAO dao) {
		this.dao = dao;
		buffer = new StringBuffer();
	}
	StringBuffer buffer;
	public boolean isReload() {
		return isReload;
	}

	public void setReload(boolean isReload) {
		this.isReload = isReload;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		super.characters(ch, start, length);
		// Text can arrive in several chunks per element, so it is appended here and read only at
		// the end tag.
		buffer.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Tags are matched on localName, which SAX fills only when the parser is namespace aware.
		if ("newfontId".equals(localName)) {
			System.out.println("id_buffer =" +buffer.toString().trim());
			// newfontId must be an integer, or parseInt throws and parsing stops.
			unicodeInfo.setF_ID(Integer.parseInt(buffer.toString().trim()));
		}
		else if( "install".equals(localName))
		{
			if(unicodeInfo!=null){
				unicodeInfo.setF_INSTALLSTATE(buffer.toString().trim());
			}
		}
		
		else if( "isfree".equals(localName))
		{
			if(unicodeInfo!=null){
				unicodeInfo.setF_ISFREE(buffer.toString().trim());
			}
		}
		else if( "cpid".equals(localName))
		{
			unicodeInfo.setF_CPID(buffer.toString().trim());
		}
		else if( "isnewfont".equals(localName))
		{
			unicodeInfo.setF_ISNEWFONT(buffer.toString().trim());
			System.out.println("isnewfont------>"+buffer.toString().trim());
		}
		else if( "path".equals(localName))
		{
			if(unicodeInfo!=null){
				unicodeInfo.setF_PATH(buffer.toString().trim());
			}
		}
		else if( "fontset".equals(localName))
		{
			if(unicodeInfo!=null){
				unicodeInfo.setF_FONTSET(buffer.toString().trim());
			}
		}
		else if( "newfontUrl".equals(localName))
		{
			// the url is not stored
		}
		else if( "suoId".equals(localName))
		{
			Log.d("123", buffer.toString().trim());
			// suoId is kept in a field, not in the record. It is read when the enclosing newfont
			// ends.
			suoId = buffer.toString().trim();
		}
		else if( "block".equals(localName))
		{
			unicodeInfo.setF_BLOCK(buffer.toString().trim());
			
			block = buffer.toString().trim();
		}
		else if( "fontset".equals(localName))
		{
			unicodeInfo.setF_FONTSET(buffer.toString().trim());
		}
		else if( "name".equals(localName))
		{
			name = buffer.toString().trim();
		}
		else if( "newfonts".equals(localName)){
			// Set once the whole newfonts list has been read.
			isReload = true;
		}
		
		else if( "newfont".equals(localName))
		{
			allData.add(unicodeInfo);
			// suoId is a 1-based index into Const.font: "3" reads Const.font[2]. It must be
			// present and in range.
			System.out.println("font 0 ="+Const.font[Integer.parseInt(suoId)-1][0]);
			System.out.println("font 1 ="+Const.font[Integer.parseInt(suoId)-1][1]);
			System.out.println("font 2 ="+Const.font[Integer.parseInt(suoId)-1][2]);
			System.out.println("id="+unicodeInfo.getF_ID()+"isfree="+unicodeInfo.getF_ISFREE()+" ,install"
					+unicodeInfo.getF_INSTALLSTATE()+"lifetime-->"+unicodeInfo.getF_LIFETIME()+"cpid-->"+unicodeInfo.getF_CPID()+
					"isnewfont-->"+unicodeInfo.getF_ISNEWFONT()+"path-->"+unicodeInfo.getF_PATH());
			dao.open();
			
			// store the font only if it is not in the database yet
			int storedId = dao.queryFontExists(unicodeInfo.getF_ID());
			// The font is inserted only when queryFontExists returns something other than this
			// font's id.
			if(storedId!=unicodeInfo.getF_ID()){
				Log.d("123", "init block = " + unicodeInfo.getF_BLOCK());
				
				// No tag sets lifetime, so it is passed as null.
				dao.init(unicodeInfo.getF_ID(), unicodeInfo.getF_BLOCK(),
						unicodeInfo.getF_ISFREE(),
						unicodeInfo.getF_INSTALLSTATE(),
						unicodeInfo.getF_LIFETIME(),
						unicodeInfo.getF_CPID(),
						unicodeInfo.getF_ISNEWFONT(),
						unicodeInfo.getF_PATH(),
						unicodeInfo.getF_FONTSET());
			}
			dao.close();
		}
		// The text is cleared after every end tag, so each field sees only its own text.
		buffer.setLength(0);

	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// allData is rebuilt on every parse, so getAllData returns null before the first parse
		// unless setAllData was called.
		allData = new ArrayList<UnicodeVersionInfo>();
		Log.d(TAG + "startDocument", "");
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		Log.d(TAG + "startElement", localName + qName);
		if ("newfont".equals(localName)) {
			// Each entry gets a fresh record so values from the previous entry do not carry over.
			unicodeInfo = new UnicodeVersionInfo();
		}
		Log.d("xml startElement", localName + " " + qName + " "
				+ attributes.getValue("type"));

	}
	
	public List<UnicodeVersionInfo> getAllData() {
		return allData;
	}

	public void setAllData(List<UnicodeVersionInfo> allData) {
		this.allData = allData;
	}
}
