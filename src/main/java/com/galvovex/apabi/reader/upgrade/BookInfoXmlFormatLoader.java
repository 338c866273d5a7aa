/*
 * Reads a saved book list from BookInfoList.xml in a BookInfo folder under the reader's cache root
 * and turns each Book element into a FileInfo keyed by its file path. The constructor fixes the
 * folder and file path and creates the folder when it is absent. As a result, haveData, deleteData
 * and loadBookInfo all act on the same file, and each one returns at once, or reports false, when
 * that file does not exist.
 */
package com.galvovex.apabi.reader.upgrade;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BookInfoXmlFormatLoader {

	private String mBookInfoFolder;
	private String mBookInfoFileName;
	/**
	 * Parsed books keyed by the text of their Path element; a later Book with the same path
	 * replaces the earlier entry.
	 */
	private HashMap<String, FileInfo> mBookInfoMap;

	@SuppressWarnings("unused")
	public BookInfoXmlFormatLoader(Context context) {
		this.mBookInfoMap = new HashMap<String, FileInfo>();

		mBookInfoFolder = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot() + File.separator + "BookInfo";
		File f = new File(mBookInfoFolder);
		// mkdir makes only the last path level and its boolean result is ignored; only a
		// SecurityException is caught and printed.
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (SecurityException se) {
				se.printStackTrace();
			}
		}
		mBookInfoFileName = mBookInfoFolder + File.separator + "BookInfoList.xml";
	}

	@SuppressWarnings("unused")
	public boolean haveData() {
		File f = new File(mBookInfoFileName);
		if (!f.exists()) {
			return false;
		} else {
			return true;
		}
	}

	public void deleteData() {
		File f = new File(mBookInfoFileName);
		if (!f.exists()) {
			return;
		} else {
			f.delete();
		}
	}

	@SuppressWarnings("unused")
	public void loadBookInfo() {
		File f = new File(mBookInfoFileName);
		if (!f.exists()) {
			return;
		} else {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// reject DOCTYPE declarations where the parser supports it
				try {
					docBuilderFactory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document doc = docBuilder.parse(f);

				// getElementsByTagName searches all descendants of the root, so Book elements at
				// any depth are read, in document order.
				NodeList bookList = doc.getDocumentElement()
						.getElementsByTagName("Book");
				int bookNumbers = bookList.getLength();

				for (int i = 0; i < bookNumbers; i++) {
					Element oneBook = (Element) bookList.item(i);
					FileInfo oneBookInfo = new FileInfo();

					// Each field takes the text of the first matching element; an element with no
					// child node, such as an empty Name, leaves that FileInfo field unset.
					NodeList tempNodeList = oneBook
							.getElementsByTagName("Name");
					if (tempNodeList.item(0).getFirstChild() != null) {
						oneBookInfo.setTitle(tempNodeList.item(0)
								.getFirstChild().getNodeValue());
					}

					tempNodeList = oneBook.getElementsByTagName("Path");
					if (tempNodeList.item(0).getFirstChild() != null) {
						oneBookInfo.setFilePath(tempNodeList.item(0)
								.getFirstChild().getNodeValue());
					}

					tempNodeList = oneBook.getElementsByTagName("Author");
					if (tempNodeList.item(0).getFirstChild() != null) {
						oneBookInfo.setAuthor(tempNodeList.item(0)
								.getFirstChild().getNodeValue());
					}

					tempNodeList = oneBook.getElementsByTagName("CoverPath");
					if (tempNodeList.item(0).getFirstChild() != null) {
						oneBookInfo.setCoverPath(tempNodeList.item(0)
								.getFirstChild().getNodeValue());
					}

					// The PageCount text is parsed as a decimal int before it is stored.
					tempNodeList = oneBook.getElementsByTagName("PageCount");
					if (tempNodeList.item(0).getFirstChild() != null) {
						oneBookInfo
								.setTotolPageCount(Integer.parseInt(tempNodeList
										.item(0).getFirstChild().getNodeValue()));
					}

					mBookInfoMap.put(oneBookInfo.getFilePath(), oneBookInfo);
				}
			} catch (IOException e) {
				// Each of these failures comes from building the parser or parsing the file,
				// before the loop starts, so nothing is added to the map.
				Log.e("I/O", e.toString());
			} catch (SAXException e) {
				Log.e("I/O", e.toString());
			} catch (ParserConfigurationException e) {
				Log.e("I/O", e.toString());
			}
		}
	}
}
