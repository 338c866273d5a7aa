/*
 * Stores a book's reading annotations (bookmarks, underlines, notes, delete-lines and highlights)
 * as an XML extension part inside a CEBX document, and reads them back. save asks a
 * ReadingDataSerializer for each list of annotations and writes them into one XML string under a
 * ReadingData root. It attaches that string's bytes as an extension part with a fixed part ID and
 * then saves the document. load fetches the part by the same ID, parses it with a pull parser and
 * hands each recognized element back through the serializer's callbacks. The static save overloads
 * instead write any BaseData list to a file or stream.
 */
package com.galvovex.apabi.domain.readingdata;

import android.util.Xml;

import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.util.PerformanceAnalyzer;
import com.galvovex.apabi.util.ReaderLog;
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ReadingDataManager {
	private static final String tag = "ReadingDataManager";
	private static final String NAME = "ReadingData";
	private static final String AUTHOR = "Founder";
	private static final String COMPANY = "Founder";
	/**
	 * load finds the part by this ID, so it must match the ID that save wrote; changing it makes
	 * previously saved reading data unreachable.
	 */
	private static final String PART_ID = "A3F7E980EFD1445995D60F2DCB1C8CB6";
	private static final String VERSION = "1";
	private static final String READINGDATA_ROOT = "ReadingData";
	private static final String READING_DATA_VERSION_VALUE = "1.0";
	/**
	 * Used both as the output encoding for streams and as the input encoding when parsing from a
	 * stream.
	 */
	private static String ENCODING = "UTF-8";

	public ReadingDataManager() {
	}

	/**
	 * Returns false with no callback if either argument is null. Otherwise onStartSaving runs
	 * first and onSaveFinished runs exactly once, with false on any failure and true on success,
	 * before the method returns the same value.
	 */
	public boolean save(CEBXDocWrapper docWrapper,
			ReadingDataSerializer dataSrc) {
		if (docWrapper == null || dataSrc == null) {
			return false;
		}

		dataSrc.onStartSaving();

		CxExtensionPart extPart = new CxExtensionPart();
		extPart.author = AUTHOR;
		extPart.company = COMPANY;
		extPart.name = NAME;
		extPart.partID = PART_ID;
		extPart.version = VERSION;

		// Null means building the XML threw, so the document is not touched and the failure is
		// reported at once.
		String xmlContent = getReadingDataString4Save(dataSrc);
		if (xmlContent == null) {
			dataSrc.onSaveFinished(false);
			return false;
		}
		byte fileData[] = xmlContent.getBytes();

		extPart.NewData(fileData.length);
		extPart.filedataBuf = fileData;

		// A failure to attach the part is only logged; the document save below still runs.
		if (!docWrapper.SetExtensionPart(extPart)) {
			ReaderLog.e(tag, "setExpPart failed");
		}

		// The timing covers only the document save, not the XML building.
		PerformanceAnalyzer.getInstance().start();

		if (!docWrapper.Save(true)) {
			dataSrc.onSaveFinished(false);

			ReaderLog.e(tag, "save failed");
			PerformanceAnalyzer.getInstance().endAndOutput("saveDoc failed");

			return false;
		}
		else {
			dataSrc.onSaveFinished(true);
			PerformanceAnalyzer.getInstance().endAndOutput("saveDoc");

			return true;
		}
	}

	/**
	 * If there is no part or the part has no data, this counts as nothing to load: it returns true
	 * without calling onStartLoading or onLoadFinished. Any exception while parsing is caught,
	 * reported as onLoadFinished(false) and returned as false. Elements delivered before the
	 * exception have already reached the receiver.
	 */
	public boolean load(CEBXDocWrapper docWrapper,
			ReadingDataSerializer receiver) {
		if (docWrapper == null || receiver == null) {
			return false;
		}

		CxExtensionPart extPart = new CxExtensionPart();
		extPart.partID = PART_ID;

		if (!docWrapper.GetExtensionPart(extPart)) {
			return true;
		}

		if (extPart.filedataBuf == null) {
			return true;
		}

		String xmlContent = new String(extPart.filedataBuf);
		try {
			parseReadingData(xmlContent, receiver);
			receiver.onLoadFinished(true);

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			receiver.onLoadFinished(false);

			return false;
		}
	}

	/**
	 * Stream input is decoded with ENCODING; the String overload below reads characters directly,
	 * so no encoding applies there.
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
	 * Analyze and save data for reading
	 * 
	 * @param parser
	 *            parser positioned on the reading data
	 * @param readingDataRetriever
	 *            receiver of the loaded elements
	 * @return count of recognized elements
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static int parseReadingData(XmlPullParser parser,
			ReadingDataSerializer readingDataRetriever)
			throws XmlPullParserException, IOException {
		// Counts only elements whose tag createType recognizes; the root and unknown tags are not
		// counted.
		int count = 0;

		// A freshly set-input parser reports START_DOCUMENT first, so onStartLoading fires once
		// before any element callback. Each loop pass handles the current event and then advances
		// to the next one, until END_DOCUMENT.
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				readingDataRetriever.onStartLoading();

				break;

			case XmlPullParser.START_TAG:
				String tmpName = parser.getName();
				// The ReadingData root and any unknown tag yield null and are stepped over, so
				// their child tags are still visited.
				BaseData readingDataNode = createType(tmpName);
				if (readingDataNode != null) {
					// Each recognized object reads its own content from the parser before it is
					// dispatched.
					readingDataNode.load(parser, false);
					saveReadingDataElement(tmpName, readingDataNode,
							readingDataRetriever);
					count++;
				}
				break;
			}
			parser.next();
			event = parser.getEventType();
		}

		return count;
	}

	/**
	 * create data for reading
	 * 
	 * @param typeName
	 *            type of data for reading
	 * @return java model object for save
	 */
	private static BaseData createType(String typeName) {
		// Names are matched case-sensitively; for example "underline" is not recognized.
		// Creator-built objects take a fresh id from the shared counter but get no creation time
		// and no configured creation color.
		if (typeName.equals("Bookmark")) {
			return new Bookmark();
		}
		else if (typeName.equals("UnderLine")) {
			return ReadingDataObjectCreator.getInstance().createUnderline(true,
					false, false);
		}
		else if (typeName.equals("Note")) {
			return ReadingDataObjectCreator.getInstance().createNote(true,
					false);
		}
		else if (typeName.equals("DeleteLine")) {
			return ReadingDataObjectCreator.getInstance()
					.createDeleteline(true, false, false);
		}
		else if (typeName.equals("Highlight")) {
			return ReadingDataObjectCreator.getInstance().createHighlight(true,
					false, false);
		}
		else if (typeName.equals("FreeHand")) {
			return new FreeLine();
		}
		return null;
	}

	/**
	 * classify data for reading by its type and pass them to the receiver,
	 * include bookmark, underline, note, deleteline, highlight.
	 * 
	 * @param typeName
	 *            type of data for reading
	 * @param baseData
	 *            java model object to save
	 * @param readingDataRetriever
	 *            java model for saving
	 */
	private static void saveReadingDataElement(String typeName,
			BaseData baseData, ReadingDataSerializer readingDataRetriever) {
		// The names must stay in step with createType, because each cast relies on the type that
		// createType built for that name.
		if (typeName.equals("Bookmark")) {
			readingDataRetriever.onBookmarkLoaded((Bookmark) baseData);
		}
		else if (typeName.equals("UnderLine")) {
			readingDataRetriever.onUnderlineLoaded((UnderLine) baseData);
		}
		else if (typeName.equals("Note")) {
			readingDataRetriever.onNoteLoaded((Note) baseData);
		}
		else if (typeName.equals("DeleteLine")) {
			readingDataRetriever.onDeletelineLoaded((DeleteLine) baseData);
		}
		else if (typeName.equals("Highlight")) {
			readingDataRetriever.onHighlightLoaded((Highlight) baseData);
		}
	}

	/**
	 * Save data for reading into file
	 * 
	 * @param list
	 *            data to save
	 * @param path
	 *            file to save
	 * @return result of the serializer
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected static String save(List<BaseData> list, String path)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Any existing file is deleted and recreated. A failure to create or open the file returns
		// null instead of throwing.
		File file = new File(path);
		file.delete();
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		try {
			return save(list, os);
		} finally {
			os.close();
		}
	}

	/**
	 * Save data for reading into a stream, which is closed afterwards
	 * 
	 * @param list
	 *            data to save
	 * @param os
	 *            stream to save into
	 * @return result of the serializer
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected static String save(List<BaseData> list, OutputStream os)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Writes a standalone XML declaration, then the ReadingData root with Version 1.0, then
		// each item's own output in list order; an empty list yields just the root element.
		String ret;
		XmlSerializer serializer = Xml.newSerializer();

		serializer.setOutput(os, ENCODING);
		serializer.startDocument(ENCODING, true);
		serializer.startTag(null, READINGDATA_ROOT);
		serializer.attribute(null, "Version", READING_DATA_VERSION_VALUE);

		for (BaseData data : list) {
			data.save(serializer);
		}
		serializer.endTag(null, READINGDATA_ROOT);
		serializer.endDocument();
		ret = serializer.toString();

		os.flush();
		// Closes the caller's stream, so the stream cannot be reused after this call.
		os.close();

		return ret;
	}

	/**
	 * Writes the five kinds in a fixed order: highlights, delete-lines, underlines, bookmarks,
	 * notes. After each kind, its onSavePreparationOK4 callback fires even when the list was null
	 * or empty, so the source receives all five notifications whenever no exception is thrown.
	 */
	protected static String readingDataElementsToXmlStr(
			ReadingDataSerializer dataSrc, StringWriter stringWriter)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String ret;
		XmlSerializer serializer = Xml.newSerializer();

		serializer.setOutput(stringWriter);
		serializer.startDocument(ENCODING, true);
		serializer.startTag(null, READINGDATA_ROOT);

		// each type is written, then its preparation callback is notified
		ArrayList<Highlight> highs = dataSrc.getAllHighlights();
		if (highs != null && !highs.isEmpty()) {
			for (Highlight e : highs) {
				e.save(serializer);
			}
		}
		dataSrc.onSavePreparationOK4Highlights();

		ArrayList<DeleteLine> dels = dataSrc.getAllDeletelines();
		if (dels != null && !dels.isEmpty()) {
			for (DeleteLine e : dels) {
				e.save(serializer);
			}
		}
		dataSrc.onSavePreparationOK4DeleteLines();

		ArrayList<UnderLine> underlines = dataSrc.getAllUnderlines();
		if (underlines != null && !underlines.isEmpty()) {
			for (UnderLine e : underlines) {
				e.save(serializer);
			}
		}
		dataSrc.onSavePreparationOK4UnderLines();

		ArrayList<Bookmark> bookmarks = dataSrc.getAllBookmarks();
		if (bookmarks != null && !bookmarks.isEmpty()) {
			for (Bookmark e : bookmarks) {
				e.save(serializer);
			}
		}
		dataSrc.onSavePreparationOK4Bookmarks();

		ArrayList<Note> notes = dataSrc.getAllNotes();
		if (notes != null && !notes.isEmpty()) {
			for (Note e : notes) {
				e.save(serializer);
			}
		}
		dataSrc.onSavePreparationOK4Notes();

		serializer.endTag(null, READINGDATA_ROOT);
		serializer.endDocument();
		// The XML string is read from the writer once the document has been ended.
		ret = stringWriter.toString();

		stringWriter.flush();
		stringWriter.close();

		return ret;
	}

	/**
	 * Collapses serializer exceptions to null, which save treats as a failure.
	 */
	protected String getReadingDataString4Save(ReadingDataSerializer src) {
		try {
			StringWriter strWriter = new StringWriter();
			return readingDataElementsToXmlStr(src, strWriter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
