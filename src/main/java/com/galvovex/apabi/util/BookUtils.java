/*
 * Scans storage for book files the reader can open, and keeps the recent-files list in an XML
 * file. getLocalFileList walks a folder tree recursively through a LocalFileFilter that skips the
 * resource and cache dirs, and stops once its ScanningParam is stopped or a file or folder bound
 * is passed. getDownloadFileList walks the cache root through a DownloadFileFilter. Both scans
 * fill a list field shared with their recursive helpers, return a copy, and then null the list and
 * filter, so scans on one instance should not overlap. The correctGroupId methods use those scans
 * to tag each FileInfo as local or download.
 */
package com.galvovex.apabi.util;

import android.util.Xml;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.FilePathMgr;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class BookUtils {
	private static String tag = "BookUtils"; // for debug

	/**
	 * Directories are entered only when JusCenter.isOfDownloaded accepts their path, and files are
	 * kept when their name is a supported type; anything that is neither is rejected.
	 */
	static class DownloadFileFilter extends SupportedFileFilter {
		@Override
		public boolean accept(File arg0) {
			if (arg0.isDirectory()) {
				return JusCenter.isOfDownloaded(arg0.getPath());
			} else if (arg0.isFile()) {
				return isSupportedFile(arg0.getName());
			}
			return false;
		}
	}

	static class LocalFileFilter extends SupportedFileFilter {
		private ArrayList<String> mExcludedDirs = null;

		/**
		 * a directory is allowed to meet the file filter only if its path does
		 * not start with excluded dirs
		 * 
		 * @param excludedDirs
		 */
		public void setExcludedDirs(ArrayList<String> excludedDirs) {
			// The list is held by reference, and null means nothing is excluded.
			mExcludedDirs = excludedDirs;
		}

		public boolean accept(File file) {
			if (file.isDirectory()) {
				return !isExcludedDir(file.getPath());
			} else if (file.isFile()) {
				return isSupportedFile(file.getName());
			}

			return false;
		}

		/**
		 * Matching is a plain string prefix test, so excluding /sd/cache also excludes /sd/cache2
		 * and everything under either.
		 */
		private boolean isExcludedDir(String path) {
			if (mExcludedDirs == null) {
				return false;
			}
			for (String excluded : mExcludedDirs) {
				if (path.startsWith(excluded)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Bounds and a stop flag for a local scan. A negative bound means unlimited and is stored as
	 * Integer.MAX_VALUE, which the have...Constraint methods treat as no limit.
	 */
	public static class ScanningParam {

		private boolean stopped = false;

		private int boundOfFiles = Integer.MAX_VALUE;
		private int boundOfFolders = Integer.MAX_VALUE;

		public ScanningParam() {
		}

		public ScanningParam(int qtyOfMaxFiles, int qtyOfMaxFolders) {
			setFilesBound(qtyOfMaxFiles);
			setFoldersBound(qtyOfMaxFolders);

		}

		public void setFilesBound(int quantity) {
			this.boundOfFiles = quantity < 0 ? Integer.MAX_VALUE : quantity;
		}

		public void setFoldersBound(int quantity) {
			this.boundOfFolders = quantity < 0 ? Integer.MAX_VALUE : quantity;
		}

		public boolean haveFilesConstraint() {
			return boundOfFiles == Integer.MAX_VALUE ? false : true;
		}

		public boolean haveFoldersConstraint() {
			return boundOfFolders == Integer.MAX_VALUE ? false : true;
		}

		/**
		 * Bounds are inclusive and checked after each addition, so with a files bound of 100 the
		 * scan stops right after the 101st path is added.
		 */
		public boolean isFilesNumInBound(int quantity) {
			return quantity <= boundOfFiles;
		}

		public boolean isFoldersNumInBound(int quantity) {
			return quantity <= boundOfFolders;
		}

		public boolean isInBound(int qtyOfFiles, int qtyOfFolders) {
			boolean ret;
			ret = isFilesNumInBound(qtyOfFiles)
					&& isFoldersNumInBound(qtyOfFolders);
			return ret;
		}

		/**
		 * Synchronized so a stop set from another thread is seen by the scanning thread polling
		 * isStopped.
		 */
		public synchronized void setStop() {
			stopped = true;
		}

		public synchronized boolean isStopped() {
			return stopped;
		}

	}

	private List<String> localList;
	private List<String> downloadList;
	private List<FileInfo> recentList;
	private FileFilter localFileDirFilter = null;
	private FileFilter downloadFileDirFilter = null;
	private ScanningParam scanningFlag = null;

	/**
	 * 当前扫描过的文件夹的个数
	 */
	private int quantityOfFoldersParsed = 0;

	/**
	 * 获取所有本地文件书籍信息列表
	 * 
	 * @param fileStorePath
	 * @return
	 */
	public List<String> getLocalFileList(String fileStorePath,
			ScanningParam obj) {
		// The result list lives in a field because parseLocalFileList and shouldStopParsing read
		// it during recursion.
		localList = new ArrayList<String>();

		File currentDir = new File(fileStorePath);

		// 过滤掉不相关的子文件夹
		localFileDirFilter = new LocalFileFilter();
		// The resource and cache directories are excluded from local scans; with no path manager,
		// no directory is excluded.
		FilePathMgr pathManager = ReaderDataEntry.getInstance()
				.getFilePathMgr();
		if (pathManager != null) {
			ArrayList<String> excludedDirs = new ArrayList<String>();

			String tmpDir = pathManager.getResourDir();
			if (tmpDir != null) {
				excludedDirs.add(tmpDir);
			}
			tmpDir = pathManager.getApabiReaderCacheRoot();
			if (tmpDir != null) {
				excludedDirs.add(tmpDir);
			}

			((LocalFileFilter) localFileDirFilter).setExcludedDirs(excludedDirs);
		}

		// The param must be set and the folder count reset before parsing, since shouldStopParsing
		// reads both.
		scanningFlag = obj;
		quantityOfFoldersParsed = 0;
		parseLocalFileList(currentDir);

		// 返回列表的一个拷贝。
		List<String> copy = cloneStringList(localList);
		// 去除ApabiReader目录下的log.txt文件。
		for (Iterator<String> it = copy.iterator(); it.hasNext();) {
			// Only the first match is removed, because the loop breaks after it.
			if (it.next().endsWith("/ApabiReader/log.txt")) {
				it.remove();
				break;
			}
		}
		// With the working list and filter dropped, any later parse call returns at once until the
		// next scan sets them again.
		localList = null;
		localFileDirFilter = null;
		return copy;
	}

	/**
	 * 获取下载文件夹所有书籍文件信息列表
	 * 
	 * @return
	 */
	public List<String> getDownloadFileList() {
		downloadList = new ArrayList<String>();

		// 从ApabiReader缓存根目录开始扫描
		File currentDir = new File(ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot());
		downloadFileDirFilter = new DownloadFileFilter();

		parseDownloadFileList(currentDir);

		// 返回列表的一个拷贝。
		List<String> ret = cloneStringList(downloadList);

		downloadList = null;
		downloadFileDirFilter = null;
		return ret;
	}

	/**
	 * 检查文件是否属于下载路径
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isUnderDownloadFolder(String filePath) {
		return JusCenter.isOfDownloaded(filePath);
	}

	/**
	 * Depth-first: each subfolder is recursed into as soon as it is met, so paths come out in
	 * listFiles order at each level. The stop check runs on entry, after each file is added and
	 * after each folder is counted.
	 */
	private void parseLocalFileList(File path) {
		if (localFileDirFilter == null) {
			return;
		}

		if (localList == null) {
			return;
		}

		if (shouldStopParsing()) {
			ReaderLog.p(tag, "file parse stopped");
			return;
		}

		File[] files = path.listFiles(localFileDirFilter);
		// listFiles returns null for a path that is not a readable directory, which ends this
		// branch quietly.
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				String strFilePath = f.getAbsolutePath();
				if (strFilePath == null) {
					ReaderLog.e("parseLocalFileList", "null path");
					continue;
				}
				localList.add(strFilePath);

				if (shouldStopParsing()) {
					ReaderLog.p(tag, "file parse stopped");
					return;
				}
			} else { // is folder
				quantityOfFoldersParsed++;
				if (shouldStopParsing()) {
					ReaderLog.p(tag, "file parse stopped");
					return;
				}
				parseLocalFileList(f);
			}
		}
	}

	/**
	 * 解析文件的时候,需要检测当前相关的条件是否还在进行
	 * 
	 * @return true if not in parameter bounds, or is aborted, otherwise false.
	 */
	private boolean shouldStopParsing() {
		// A missing param is logged on every call and never stops the scan.
		if (scanningFlag == null) {
			ReaderLog.e(tag, "null scanning param!");
			return false;
		}

		if (scanningFlag.isStopped()) {
			return true;
		}

		if (localList == null) {
			return true;
		}

		// Stops when a count passes its bound; for example, with a folders bound of 2, it stops
		// when the third folder is counted, before it is listed.
		return !scanningFlag.isInBound(localList.size(),
				quantityOfFoldersParsed);
	}

	/**
	 * 递归获取书籍文件路径信息
	 * 
	 * @param path
	 */
	private void parseDownloadFileList(File path) {
		// Unlike the local scan, this walk has no bounds or stop flag, so it visits the whole
		// accepted tree. It records f.toString(), the path built from the cache root, rather than
		// an absolute path.
		if (downloadFileDirFilter == null) {
			return;
		}

		if (downloadList == null) {
			return;
		}

		File[] fileLst = path.listFiles(downloadFileDirFilter);
		if (fileLst == null) {
			return;
		}

		for (int i = 0; i < fileLst.length; i++) {
			File f = fileLst[i];
			if (f.isFile()) {
				downloadList.add(f.toString());
			} else {
				parseDownloadFileList(f);
			}
		}
	}

	/**
	 * Same test as SupportedFileFilter, but it builds a new FileTypeRecognizer on each call.
	 */
	public boolean isSupportedFile(String fileName) {
		FileTypeRecognizer fileTypeRecognizer = new FileTypeRecognizer();
		int fileType = fileTypeRecognizer.getFileType(fileName);
		return fileType != FileTypeRecognizer.TYPE_UNSUPPORTED;
	}

	/**
	 * 解析最近打开文件的文件信息
	 * 
	 * @return
	 */
	public List<FileInfo> loadRecentFilesData(String metaDataFilePath) {
		// Expects each File element to have Name, Path, Author and CoverPath children; an empty
		// child leaves that field unset. The result list is an instance field, and after a parse
		// or I/O error the entries read so far are still returned.
		File book = new File(metaDataFilePath);
		FileInfo recentInfo = null;
		recentList = new ArrayList<FileInfo>();
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持时忽略
			try {
				builderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(book);
			Element root = document.getDocumentElement();
			NodeList allBookInfo = root.getElementsByTagName("File");
			for (int i = 0, length = allBookInfo.getLength(); i < length; i++) {
				Element fileNode = (Element) allBookInfo.item(i);
				recentInfo = new FileInfo();
				NodeList nodeList = fileNode.getElementsByTagName("Name");
				if (nodeList.item(0).getFirstChild() != null)
					recentInfo.setTitle(nodeList.item(0).getFirstChild()
							.getNodeValue());
				nodeList = fileNode.getElementsByTagName("Path");
				if (nodeList.item(0).getFirstChild() != null)
					recentInfo.setFilePath(nodeList.item(0).getFirstChild()
							.getNodeValue());
				nodeList = fileNode.getElementsByTagName("Author");
				if (nodeList.item(0).getFirstChild() != null)
					recentInfo.setAuthor(nodeList.item(0).getFirstChild()
							.getNodeValue());
				nodeList = fileNode.getElementsByTagName("CoverPath");
				if (nodeList.item(0).getFirstChild() != null)
					recentInfo.setCoverPath(nodeList.item(0).getFirstChild()
							.getNodeValue());

				// Entries whose file no longer exists on disk are dropped.
				File file = new File(recentInfo.getFilePath());
				if (file.exists()) {
					recentList.add(recentInfo);
				}
			}
		} catch (IOException e) {
			ReaderLog.e(tag, "I/O" + e.toString());
		} catch (SAXException e) {
			ReaderLog.e(tag, "I/O" + e.toString());
		} catch (ParserConfigurationException e) {
			ReaderLog.e(tag, "I/O" + e.toString());
		}
		return recentList;
	}

	/**
	 * 保存最近打开文件的文件恢复信息
	 */
	public static void saveRecentFilesData(List<FileInfo> bookList,
			String metaDataFilePath) {
		// A null path or list writes nothing; an empty list writes a RecentFiles element with no
		// File children.
		if (null == metaDataFilePath || null == bookList) {
			return;
		}

		File book = new File(metaDataFilePath);
		// The XML is built fully in memory first; on a serializer error nothing is written.
		String xmlStr = writeRecentFilesContent(bookList);
		if (xmlStr == null) {
			return;
		}
		try {
			if (!book.exists()) {
				book.createNewFile();
			}
			// FileOutputStream truncates the file, so the old list is fully replaced. Closing the
			// writer flushes its buffered text, and the finally closes the stream even if the
			// write throws.
			FileOutputStream fileOutputStream = new FileOutputStream(book);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fileOutputStream);
			try {
				outputStreamWriter.write(xmlStr);
				outputStreamWriter.close();
			} finally {
				fileOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			ReaderLog.e(tag, "I/O" + e.toString());
		} catch (IOException e) {
			ReaderLog.e(tag, "I/O" + e.toString());
		}
	}

	/**
	 * 往最近打开书籍恢复信息文件写入数据
	 * 
	 * @return
	 */
	private static String writeRecentFilesContent(List<FileInfo> recentBookList) {
		// Element names and their order match what loadRecentFilesData reads back. Any serializer
		// exception is logged and yields null.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "RecentFiles");
			serializer.attribute("", "Version", "1");
			for (int i = 0; i < recentBookList.size(); i++) {
				serializer.startTag("", "File");
				serializer.startTag("", "Name");
				serializer.text(recentBookList.get(i).getTitle());
				serializer.endTag("", "Name");
				serializer.startTag("", "Path");
				serializer.text(recentBookList.get(i).getFilePath());
				serializer.endTag("", "Path");
				serializer.startTag("", "Author");
				serializer.text(recentBookList.get(i).getAuthor());
				serializer.endTag("", "Author");
				serializer.startTag("", "CoverPath");
				serializer.text(recentBookList.get(i).getCoverPath());
				serializer.endTag("", "CoverPath");
				serializer.endTag("", "File");
			}
			serializer.endTag("", "RecentFiles");
			serializer.endDocument();
		} catch (Exception e) {
			ReaderLog.e(tag, e.toString());
			return null;
		}
		return writer.toString();
	}

	/**
	 * 根据SD卡客户端文件夹更改文件属于本地还是下载处
	 * 
	 * @param fileInfoList
	 *            需要修正的这组文件
	 * @param scanningFlag
	 *            该参数用来设定解析的界限
	 */
	public void correctGroupId_basedOnObservedFolder(
			List<FileInfo> fileInfoList, ScanningParam scanningFlag) {
		// Files found under the store path by a bounded local scan are local, and every other
		// entry is download. Matching is exact string equality against absolute paths, so a
		// relative path in a FileInfo counts as download. A null store path leaves all group ids
		// unchanged, and an empty scan marks all as download.
		long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
		long downloadGroupId = ConstantHolder.getInstance()
				.getDownloadGroupId();

		SettingsInfo settings = SettingsInfo.getInstance();
		String localPath = settings.getFileStorePath();
		if (localPath == null) {
			return;
		}

		List<String> localFileList = getLocalFileList(localPath, scanningFlag);
		if (localFileList == null || localFileList.isEmpty()) {
			setGroupId(fileInfoList, downloadGroupId);
			return;
		}

		for (FileInfo e : fileInfoList) {
			e.setGroupId(localFileList.contains(e.getFilePath()) ? localGroupId
					: downloadGroupId);
		}
	}

	/**
	 * 根据下载文件夹修正文件属于本地还是下载处
	 * 
	 * @param fileInfoList
	 */
	public void correctGroupId_basedOnDownload(List<FileInfo> fileInfoList) {
		// The inverse: entries whose path equals a download scan result, compared as the string
		// f.toString() produced, become download and the rest local; an empty scan marks all as
		// local.
		if (fileInfoList == null) {
			return;
		}

		long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
		long downloadGroupId = ConstantHolder.getInstance()
				.getDownloadGroupId();

		List<String> downloadFileList = getDownloadFileList();
		if (downloadFileList == null || downloadFileList.isEmpty()) {
			setGroupId(fileInfoList, localGroupId);
			return;
		}

		for (FileInfo e : fileInfoList) {
			e.setGroupId(downloadFileList.contains(e.getFilePath()) ? downloadGroupId
					: localGroupId);
		}
	}

	private static void setGroupId(List<FileInfo> allFileInfo, long groupId) {
		for (FileInfo e : allFileInfo) {
			e.setGroupId(groupId);
		}
	}

	/**
	 * Shallow copy: the strings are shared but the list is new, so callers keep it after the
	 * working field is nulled.
	 */
	private static List<String> cloneStringList(List<String> input) {
		if (input == null) {
			return null;
		}
		List<String> results = new ArrayList<String>();
		for (String str : input) {
			results.add(str);
		}
		return results;
	}

	/**
	 * Base for the scan filters. Its accept rejects everything, so subclasses override it. One
	 * FileTypeRecognizer is reused for each filter instance.
	 */
	static abstract class SupportedFileFilter implements FileFilter {
		private FileTypeRecognizer typeRecognizer = new FileTypeRecognizer();

		protected boolean isSupportedFile(String fileName) {
			int fileType = typeRecognizer.getFileType(fileName);
			return fileType != FileTypeRecognizer.TYPE_UNSUPPORTED;
		}

		@Override
		public boolean accept(File pathname) {
			return false;
		}
	}
}
