package com.galvovex.apabikit.domain.readingdata;

import android.util.Xml;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FreeLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.util.PerformanceAnalyzer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxExtensionPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Loads and saves annotation data as XML stored in a CEBX extension part; the XML and the part
 * layout are shared by save and load, so both must change together.
 */
public class ReadingDataManager {

	private static final String tag = "ReadingDataManager";
	
	private static String ENCODING = "UTF-8";

	/**
	 * used for save
	 */
	private static final String COMPANY = "Founder";
	
	/**
	 * used for save
	 */
	private static final String AUTHOR = "Founder";
	
	/**
	 * used for save
	 */
	private static final String NAME = "ReadingData";
	
	/**
	 * used for save
	 */
	private static final String PART_ID = "A3F7E980EFD1445995D60F2DCB1C8CB6";
	
	/**
	 * used for save
	 */
	private static final String VERSION = "1";
	
	/**
	 * root tag of the reading data xml.
	 */
	private static final String READINGDATA_ROOT = "ReadingData";
	
	/**
	 * value of attribute Version.
	 */
	private static final String READING_DATA_VERSION_VALUE = "1.0";
	
	/**
	 * Save user annotation data to local
	 * 
	 * @param pDocWrapper
	 *            instance of CEBXDocWrapper, cannot be null
	 * @param readingDataSerializer
	 *            instance of ReadingDataSerializer for saving user annotation data, cannot be null
	 * @return true for user annotation data are saved successfully, otherwise return false
	 * 
	 * @see com.galvovex.cebxkit.CEBXDocWrapper
	 * @see ReadingDataSerializer
	 */
	public boolean save(CEBXDocWrapper pDocWrapper, ReadingDataSerializer readingDataSerializer) {
		if (pDocWrapper == null || readingDataSerializer == null) {
			return false;
		}
		// notify the ReadingDataSerializer instance the start of saving
		readingDataSerializer.onStartSaving();
		
		CxExtensionPart expPart = new CxExtensionPart();
		expPart.author = AUTHOR;
		expPart.company = COMPANY;
		expPart.name = NAME;
		expPart.partID = PART_ID;
		expPart.version = VERSION;
		// Builds the whole XML first; the serializer's per-type preparation callbacks fire here,
		// before the document itself is written.
		String readingDataFileData = getReadingDataString4Save(readingDataSerializer);
		if (readingDataFileData == null) {
			// notify the ReadingDataSerializer instance that saving not OK
			readingDataSerializer.onSaveFinished(false);
			return false;
		}
		// Encodes with the platform default charset; load decodes with the same default, so the
		// two stay symmetric only on one platform setting.
		byte[] dataBytes = readingDataFileData.getBytes();
		final int dataSize = dataBytes.length;
		expPart.NewData(dataSize);
		expPart.filedataBuf = dataBytes;
		// A failed SetExtensionPart is only logged: the document is still saved, and the result
		// depends only on Save.
		if (!pDocWrapper.SetExtensionPart(expPart)) {
			ReaderLog.e(tag, "setExpPart failed");
		}

		PerformanceAnalyzer.getInstance().start();
		// onSaveFinished is reported exactly once, with the result of this call.
		boolean boFlag = pDocWrapper.Save(true);
		if (!boFlag) {
			// notify the ReadingDataSerializer instance that saving not OK
			readingDataSerializer.onSaveFinished(false);
			
			ReaderLog.e(tag, "save failed");
			PerformanceAnalyzer.getInstance().endAndOutput("saveDoc failed");
			
			return false;
		}
		// notify the ReadingDataSerializer instance that saving is OK
		readingDataSerializer.onSaveFinished(true);
		PerformanceAnalyzer.getInstance().endAndOutput("saveDoc");
		return true;
	}
	
	/**
	 * Load user annotation data from cebx file.
	 * 
	 * @param pDocWrapper
	 *            instance of CEBXDocWrapper, cannot be null
	 * @param readingDataSerializer
	 *            instance of ReadingDataSerializer for loading user annotation data, cannot be null
	 * @return true for user annotation data are loaded successfully, else return false
	 * 
	 * @see com.galvovex.cebxkit.CEBXDocWrapper
	 * @see ReadingDataSerializer
	 */
	public boolean load(CEBXDocWrapper pDocWrapper, ReadingDataSerializer readingDataSerializer) {
		if (pDocWrapper == null || readingDataSerializer == null) {
			return false;
		}
		// Only partID is filled in, because GetExtensionPart finds the part by id.
		CxExtensionPart expPart = new CxExtensionPart();
		expPart.partID = PART_ID;
		// With no part or no data buffer, load returns true without calling any serializer
		// callback, not even onLoadFinished.
		if (!pDocWrapper.GetExtensionPart(expPart)) {
			// user annotation data not exists in the CEBX document
			return true;
		}else{
			if (null == expPart.filedataBuf) {
				return true;
			}
			final String xmlContent = new String(expPart.filedataBuf);
			// Any exception from parsing or from a loaded callback leads to onLoadFinished(false)
			// and false; elements reported before the failure stay delivered.
			try {
				// parse the xml content of user annotation data
				parseReadingData(xmlContent, readingDataSerializer);
				// notify the ReadingDataSerializer instance that loading is OK
				readingDataSerializer.onLoadFinished(true);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// notify the ReadingDataSerializer instance that loading not OK
				readingDataSerializer.onLoadFinished(false);
				return false;
			}
		}
	}

	/**
	 * 解析用户批注数据
	 * 
	 * @param is
	 *            输入流
	 * @param readingDataRetriever
	 *            解析结果会交给这个ReadingDataSerializer
	 * @return 解析到的用户批注条数
	 * @throws Exception
	 */
	protected static int parseReadingData(InputStream is,
			ReadingDataSerializer readingDataRetriever) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, ENCODING);
		return parseReadingData(parser, readingDataRetriever);
	}
	
	protected static int parseReadingData(String xmlContent,
			ReadingDataSerializer readingDataRetriever) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		StringReader reader = new StringReader(xmlContent);
		parser.setInput(reader);
		return parseReadingData(parser, readingDataRetriever);
	}

	/**
	 * 
	 * @param parser
	 * @param readingDataRetriever
	 * @return 解析出来的用户批注数量
	 * @throws XmlPullParserException
	 * @throws java.io.IOException
	 */
	private static int parseReadingData(XmlPullParser parser, ReadingDataSerializer readingDataRetriever)
			throws XmlPullParserException, java.io.IOException {
		int elementCount = 0;
		// 获取事件类型（开始文档、开始标签、文本、结束标签、结束文档）
		int event = parser.getEventType();
		String tmpName;

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// notify the ReadingDataSerializer instance the start of
				// loading.
				readingDataRetriever.onStartLoading();
				break;
			case XmlPullParser.START_TAG:
				tmpName = parser.getName();
				// The root ReadingData tag and unknown tags yield null and are skipped, so only
				// listed annotation names are counted.
				BaseData readingDataNode = createType(tmpName);
				if (readingDataNode != null) {
					// Where the parser stands after load decides which event the loop sees next.
					readingDataNode.load(parser, false);
					// save the data to a ReadingDataSerializer instance
					saveReadingDataElement(tmpName, readingDataNode, readingDataRetriever);
					elementCount++;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}

		return elementCount;
	}

	/**
	 * 根据对应的名字获取一个对象
	 * 
	 * @param name
	 * @return
	 */
	private static BaseData createType(String name) {
		// Names are compared case-sensitively and must match the tag names written by each type's
		// save.
		if (name.equals("Bookmark")) {
			return new Bookmark();
		} else if (name.equals("UnderLine")) {
			return ReadingDataObjectCreator.getInstance().createUnderline(true,
					false, false);
		} else if (name.equals("Note")) {
			return ReadingDataObjectCreator.getInstance()
					.createNote(true, false);
		}
		else if (name.equals("DeleteLine")) {
			return ReadingDataObjectCreator.getInstance().createDeleteline(true,
					false, false);
		}
		else if (name.equals("Highlight")) {
			return ReadingDataObjectCreator.getInstance()
					.createHighlight(true, false, false);
		}
		else if (name.equals("FreeHand")) {
			return new FreeLine();
		}
		return null;
	}
	
	/**
	 * Save a user annotation to a ReadingDataSerializer instance.
	 * 
	 * @param name
	 *            tag name of the user annotation
	 * @param baseData
	 *            originated from user annotation xml content
	 * @param readingDataRetriever
	 *            receiver of the user annotation, cannot be null
	 */
	private static void saveReadingDataElement(String name, BaseData baseData, ReadingDataSerializer readingDataRetriever) {
		// The cast must agree with the type createType built for the same name.
		if (name.equals("Bookmark")) {
			readingDataRetriever.onBookmarkLoaded((Bookmark)baseData);
		} else if (name.equals("UnderLine")) {
			readingDataRetriever.onUnderlineLoaded((UnderLine)baseData);
		} else if (name.equals("Note")) {
			readingDataRetriever.onNoteLoaded((Note)baseData);
		}
		else if (name.equals("DeleteLine")) {
			readingDataRetriever.onDeletelineLoaded((DeleteLine)baseData);
		}
		else if (name.equals("Highlight")) {
			readingDataRetriever.onHighlightLoaded((Highlight)baseData);
		}
	}


	/**
	 * 对用户批注进行保存
	 * 
	 * @param list
	 *            要保存的数据
	 * @param path
	 *            要保存到的文件的路径
	 * @return 保存的xml数据
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected static String save(List<BaseData> list, String path)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		// Any existing file at the path is deleted first; null is returned if the file cannot be
		// created or opened.
		File file = new File(path);
		String ret = null;
		file.delete();
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return ret;
		}
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ret;
		}
		return save(list, fout);
	}

	/**
	 * 对用户批注进行保存
	 * 
	 * @param list
	 * @param os
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected static String save(List<BaseData> list, OutputStream os)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Unlike the extension-part XML, this root carries a Version attribute of 1.0.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument(ENCODING, true);
		// <ReadingData>
		serializer.startTag(null, READINGDATA_ROOT);
		serializer.attribute(null, "Version", READING_DATA_VERSION_VALUE);
		for (BaseData data : list) {
			data.save(serializer);
		}
		// </ReadingData>
		serializer.endTag(null, READINGDATA_ROOT);

		serializer.endDocument();
		String ret = writer.toString();
		os.write(ret.getBytes(ENCODING));
		os.flush();
		// The caller's stream is closed here, so it cannot be written to afterwards.
		os.close();
		return ret;
	}

	/**
	 * Save all user annotation data into a string of xml content.
	 * 
	 * @param seri
	 *            instance of ReadingDataSerializer, cannot be null
	 * @param stringWriter
	 *            writer the xml content is written to
	 * @return String of xml content
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @see android.util.Xml
	 * @see org.xmlpull.v1.XmlSerializer
	 * @see java.io.Writer
	 */
	protected static String readingDataElementsToXmlStr(ReadingDataSerializer seri, StringWriter stringWriter)
			throws IllegalArgumentException, IllegalStateException,
			IOException {

		String ret = null;

		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(stringWriter);

		// The declaration says UTF-8 even though the output is a character writer; the bytes are
		// produced later by getBytes.
		serializer.startDocument(ENCODING, true);
		// <ReadingData>
		serializer.startTag(null, READINGDATA_ROOT);

		/** save all highlights into string */
		ArrayList<Highlight> highs = seri.getAllHighlights();
		if (highs != null && !highs.isEmpty()) {
			Iterator<Highlight> iterHighs = highs.iterator();
			Highlight curHighlight;
			while (iterHighs.hasNext()) {
				curHighlight = iterHighs.next();
				curHighlight.save(serializer);
			}
		}
		// notify that all highlight data are saved into xml content
		seri.onSavePreparationOK4Highlights();

		/** save all delete lines into string */
		ArrayList<DeleteLine> dels = seri.getAllDeletelines();
		if (dels != null && !dels.isEmpty()) {
			Iterator<DeleteLine> iterDels = dels.iterator();
			DeleteLine curDeletelines;
			while (iterDels.hasNext()) {
				curDeletelines = iterDels.next();
				curDeletelines.save(serializer);
			}
		}
		// notify that all userannotaion delete lines are saved into xml content
		seri.onSavePreparationOK4DeleteLines();

		/** save all underlines into string */
		ArrayList<UnderLine> underLines = seri.getAllUnderlines();
		if (underLines != null && !underLines.isEmpty()) {
			Iterator<UnderLine> iterUnderlines = underLines.iterator();
			UnderLine curUnderline;
			while (iterUnderlines.hasNext()) {
				curUnderline = iterUnderlines.next();
				curUnderline.save(serializer);
			}
		}
		// notify that all userannotaion underline data are saved into xml content
		seri.onSavePreparationOK4UnderLines();

		/** save all bookmarks into string */
		ArrayList<Bookmark> bookmarks = seri.getAllBookmarks();
		if (bookmarks != null && !bookmarks.isEmpty()) {
			Iterator<Bookmark> iterBookmarks = bookmarks.iterator();
			Bookmark curBookmark;
			while (iterBookmarks.hasNext()) {
				curBookmark = iterBookmarks.next();
				curBookmark.save(serializer);
			}
		}
		// notify that all bookmark data are saved into xml content
		seri.onSavePreparationOK4Bookmarks();

		/** save all notes into string */
		ArrayList<Note> notes = seri.getAllNotes();
		if (notes != null && !notes.isEmpty()) {
			Iterator<Note> iterNotes = notes.iterator();
			Note curNote;
			while (iterNotes.hasNext()) {
				curNote = iterNotes.next();
				curNote.save(serializer);
			}
		}
		// notify that all user annotaion note data are saved into xml content
		seri.onSavePreparationOK4Notes();

		// </ReadingData>
		serializer.endTag(null, READINGDATA_ROOT);

		serializer.endDocument();
		ret = stringWriter.toString();
		stringWriter.flush();
		stringWriter.close();
		return ret;
	}
	

	/**
	 * Get all user annotation data from a ReadingDataSerializer instance and
	 * save the content to xml text content.
	 * 
	 * @param src
	 *            user annotation data, instance of ReadingDataSerializer, cannot be null
	 * @return xml text content for user data, null for failure
	 */
	protected String getReadingDataString4Save(ReadingDataSerializer src) {
		// Stays null when serialization throws, since every exception is only printed.
		String readingDataFileData = null;
		StringWriter strWriter;
		try {
			strWriter = new StringWriter();
			readingDataFileData = readingDataElementsToXmlStr(src, strWriter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readingDataFileData;
	}

}
