/*
 * Rebuilds per-book reading-history records from XML files kept in a History folder under the
 * reader cache root, and pairs them with FileInfo rows. getHistoryRecords walks the rows and, for
 * each one, asks loadHistoryRecord to locate the matching XML (through getHistoryFilePath and the
 * storing-path helpers) and parse it into a FileHistoryInfo. Books whose XML is absent or fails to
 * parse are dropped. Progress is taken from the FileInfo for non-ePub formats and from the XML for
 * ePub. The other public methods read the recent-files data and test for or delete the History
 * folder.
 */
package com.galvovex.apabi.reader.database.upgrade;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HistoryXMLParser {

	/**
	 * Returns null for a null list and an empty list for an empty one. Otherwise the result keeps
	 * the input order but can be shorter, because rows without a loadable history file are
	 * skipped.
	 */
	public static List<FileHistoryInfo> getHistoryRecords(
			List<FileInfo> records) {
		if (records == null)
			return null;

		List<FileHistoryInfo> fileHistoryInfos = new ArrayList<FileHistoryInfo>();
		FileHistoryInfo fileHistoryInfo = null;
		for (FileInfo fileInfo : records) {
			// A new object is made for each row because every successful one is added to the list;
			// reusing a single instance would make all entries alias the last book.
			fileHistoryInfo = new FileHistoryInfo();
			if (!loadHistoryRecord(fileHistoryInfo, fileInfo.filePath))
				continue;

			// reading process
			if ("cebx".equals(FileUtil.getFileExt(fileInfo.filePath))) {
				// For cebx files, progress is readProgress divided by totalPageCount. For other
				// fixed-page formats it is a percentage, so a readProgress of 45 becomes 0.45.
				// ePub is left alone here so that the value loadHistoryRecord set from CurPage
				// survives.
				fileHistoryInfo.lastReadingProcess = fileInfo.readProgress
						/ fileInfo.totalPageCount;
			} else if (!"epub".equals(FileUtil.getFileExt(fileInfo.filePath))) { // Apabi
																					// fixed
																					// page
																					// document.
				fileHistoryInfo.lastReadingProcess = fileInfo.readProgress / 100f;
			} // For ePub, lastReadingProcess is retrieved from history XML

			// The row's id and path are copied so that each history entry can be matched back to
			// its FileInfo row.
			fileHistoryInfo.fieldID = fileInfo.fieldID;
			fileHistoryInfo.filePath = fileInfo.filePath;

			fileHistoryInfos.add(fileHistoryInfo);
		}

		return fileHistoryInfos;
	}

	/**
	 * 获取最近阅读
	 */
	public static List<FileInfo> loadRecentReadingData() {
		// Read the recent reading data
		List<FileInfo> recentFileList = new ArrayList<FileInfo>();
		// When the recent-data file does not exist, the empty list created above is returned
		// instead of null.
		String recentFilesDataFilePath = ReaderDataEntry.getInstance()
				.getFilePathMgr().getRecentDatasFilePath();
		File file = new File(recentFilesDataFilePath);
		if (file.exists()) {
			recentFileList = new BookUtils()
					.loadRecentFilesData(recentFilesDataFilePath);
		}
		return recentFileList;
	}

	/**
	 * 根据文件地址加载阅读历史记录
	 */
	private static boolean loadHistoryRecord(FileHistoryInfo history,
			String filePath) {
		// Obtain the file path of the History xml file
		String historyFilePath = getHistoryFilePath(filePath);
		// An empty path is how getHistoryFilePath reports that the History folder itself is
		// missing.
		if ((historyFilePath == null) || (historyFilePath.length() == 0)) {
			return false;
		}

		File file = new File(historyFilePath);
		if (!file.exists())
			return false;
		// Any exception, including a NumberFormatException from getInt or parseInt on non-numeric
		// text, returns false. The caller then discards the half-filled object and skips the book.
		try {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();

			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();

			// Only a Version attribute of exactly "1" keeps the pre-1.5 flag; any other value
			// clears it.
			boolean before1_5 = true;
			String version = root.getAttribute("Version");
			if (version != null && !version.equals("1")) {
				before1_5 = false; // The version is later than 1.5
			}

			// Get current page number
			NodeList curPageNodes = root.getElementsByTagName("CurPage");
			// getInt turns an absent or empty CurPage into 1. For ePub the number is read as a
			// percentage, so a CurPage of 37 gives a lastReadingProcess of 0.37.
			history.lastPageNumber = getInt(getNodeValue(curPageNodes));
			// Get current reading process
			if ("epub".equals(FileUtil.getFileExt(filePath))) { // Only for ePub
																// book
				history.lastReadingProcess = (float) (history.lastPageNumber) * 0.01f;
			} // For Apabi fixed page document, lastReadingProcess is retrieved
				// from apabi fileInfoTable

			// Get current chapter number
			NodeList curChapterNodes = root.getElementsByTagName("CurChapter");
			history.lastChapterNumber = getInt(getNodeValue(curChapterNodes));

			// Get latest paragraph index
			NodeList paraIndexNodes = root.getElementsByTagName("ParaIndex");
			history.lastParaIndex = getInt(getNodeValue(paraIndexNodes));

			// Get current element index
			NodeList elemIndexNodes = root.getElementsByTagName("ElemIndex");
			history.lastElemIndex = getInt(getNodeValue(elemIndexNodes));

			// Get current reflow scale
			NodeList reflowScaleNodes = root.getElementsByTagName("ReflowScale");
			// An absent ReflowScale yields 1.0 through getDouble.
			history.lastReflowScale = (float) getDouble(getNodeValue(reflowScaleNodes));

			// Get current text size for TXT file format.
			if ("txt".equals(FileUtil.getFileExt(filePath))) {
				// For txt files, a non-empty TXTFontSize replaces the reflow scale just read, so
				// "18" stores 18.0.
				String txtFontSize = getNodeValue(root, "TXTFontSize");
				if ((txtFontSize != null) && (txtFontSize.length() > 0)) {
					history.lastReflowScale = Integer.parseInt(txtFontSize);
				}
			}

			// Get input X offset
			NodeList offsetXNodes = root.getElementsByTagName("OffsetX");
			// The offset is assigned only when the tag has text; otherwise the field keeps
			// whatever value FileHistoryInfo gave it initially.
			String offXNodeValue = getNodeValue(offsetXNodes);
			if (offXNodeValue != null) {
				if (before1_5) { // Before version 1.5
					history.lastFixedPageOffsetX = getInt(offXNodeValue);
				} else { // After version 1.5
					history.lastFixedPageOffsetX = getInt(offXNodeValue);
				}
			}
			// Get input Y offset
			NodeList offsetYNodes = root.getElementsByTagName("OffsetY");
			String offYNodeValue = getNodeValue(offsetYNodes);
			if (offYNodeValue != null) {
				if (before1_5) { // Before version 1.5
					history.lastFixedPageOffsetY = getInt(offYNodeValue);
				} else { // After version 1.5
					history.lastFixedPageOffsetY = getInt(offYNodeValue);
				}
			}

			// Get FixedPage scale
			NodeList fixedScaleNodes = root.getElementsByTagName("FixedScale");
			String fixedScaleValue = getNodeValue(fixedScaleNodes);
			// An absent FixedScale yields 1.0.
			history.lastFixedScale = (float) getDouble(fixedScaleValue);

			// Get CropType in FixedPage zoom
			NodeList zoomTypeNodes = root.getElementsByTagName("ZoomType");
			// An absent ZoomType yields 1.
			history.lastFixedPageCropType = getInt(getNodeValue(zoomTypeNodes));

			// Get current reading mode
			history.lastReadingMode = XmlDomUtil.getNodeValueAsInt(root,
					"OutputType", 0);

			// Boolean.parseBoolean is true only for "true", ignoring case. Any other non-empty
			// text maps to 3, and an absent tag leaves the field untouched.
			String screenOrientation = getNodeValue(root, "ScreenOrientation");
			if ((screenOrientation != null) && (screenOrientation.length() > 0)) {
				boolean isLandscape = Boolean.parseBoolean(screenOrientation);
				if (isLandscape) {
					history.lastFixedScreenOrientation = 2;
				} else { // Default is portrait.
					history.lastFixedScreenOrientation = 3;
				}
			}
		} catch (IOException e) {
			// fatal io error
			return false;
		} catch (SAXException e) {
			// SAX parser error;
			return false;
		} catch (ParserConfigurationException e) {
			// Configuration error
			return false;
		} catch (Exception e) {
			// Other error
			return false;
		}

		return true;

	}

	/**
	 * Missing or empty text maps to 1, not 0. Non-numeric text throws, and loadHistoryRecord's
	 * catch handles that.
	 */
	private static int getInt(String value) {
		if ((value == null) || (value.length() == 0)) {
			return 1;
		} else {
			return Integer.parseInt(value);
		}
	}

	private static double getDouble(String value) {
		if ((value == null) || (value.length() == 0)) {
			return 1;
		} else {
			return Double.parseDouble(value);
		}
	}

	/**
	 * Reads only the first matching element, and returns text only when that element's first child
	 * is a text node. If the first child is an element, the DOM gives a null node value.
	 */
	private static String getNodeValue(NodeList nodeList) {
		Node item = nodeList.item(0);
		if (item == null) {
			return null;
		}
		Node firstChild = item.getFirstChild();
		if (firstChild == null) {
			return null;
		}
		return firstChild.getNodeValue();
	}

	/*
	 * get node value
	 */
	private static String getNodeValue(Element root, String tagName) {
		// getElementsByTagName searches all descendants of root, not only its direct children.
		NodeList nodeList = root.getElementsByTagName(tagName);
		if (nodeList == null) {
			return null;
		}

		Node item = nodeList.item(0);
		if (item == null) {
			return null;
		}

		Node firstChild = item.getFirstChild();
		if (firstChild == null) {
			return null;
		}

		return firstChild.getNodeValue();
	}

	/**
	 * 获取文件路径
	 */
	private static String getHistoryFilePath(String path) {

		// The folder path is rebuilt from the cache root on every call, so it follows any change
		// to ReaderDataEntry's root.
		String historyRecordFolder = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot()
				+ File.separator
				+ "History";

		File cacheRootPath = new File(historyRecordFolder);
		// Returns an empty string rather than null when the History folder is missing.
		if (!cacheRootPath.exists()) {
			return "";
		}

		// First, using file path to obtain History xml path
		String storingPath = getStoringPathBasedOnFilePath(path);
		String historyFullPath = null;
		// First tries the name derived from the path as given. If no such file exists, it falls
		// back to the name derived from FileUtil.getAbsolutePath. The fallback path is returned
		// without an existence check, and loadHistoryRecord checks it.
		if (!FileUtil.isFileExist(storingPath)) {
			String absPath = FileUtil.getAbsolutePath(path, path);
			historyFullPath = getStoringFilePath(historyRecordFolder,
					FileUtil.getUniqueFileName(absPath));
		} else {
			historyFullPath = storingPath;
		}
		return historyFullPath;
	}

	/**
	 * Get the storing file path based on the file path.
	 */
	private static String getStoringPathBasedOnFilePath(String path) {
		String historyRecordFolder = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot()
				+ File.separator
				+ "History";
		String fileName = FileUtil.getUniqueFileName(path);
		return getStoringFilePath(historyRecordFolder, fileName);
	}

	private static String getStoringFilePath(String historyRecordFolder,
			String fileName) {
		// Applies getUniqueFileName again to the name it receives. A name from
		// getStoringPathBasedOnFilePath therefore passes through it twice, and any other producer
		// of these files must match that. The folder joint is "/" rather than File.separator.
		return historyRecordFolder + "/" + FileUtil.getUniqueFileName(fileName)
				+ ".xml";
	}

	/**
	 * 判断history（阅读历史记录）是否存在
	 */
	public static boolean historyExixts() {
		// True whenever the History folder exists, even if it holds no files.
		String historyRecordFolder = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot()
				+ File.separator
				+ "History";

		File cacheRootPath = new File(historyRecordFolder);
		if (!cacheRootPath.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 删除阅读历史记录（history）
	 */
	public static void delHistory() {
		// Returns quietly when there is no History folder to remove.
		String historyRecordFolder = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot()
				+ File.separator
				+ "History";

		File cacheRootPath = new File(historyRecordFolder);
		if (!cacheRootPath.exists()) {
			return;
		} else {
			// 删除文件夹下文件
			FileUtil.delAllFile(historyRecordFolder);
			// The contents are removed first because File.delete cannot remove a non-empty
			// directory.
			cacheRootPath.delete();

		}
	}

}
