/*
 * Finds TrueType font files on the device and in the reader's custom font folder, picks default
 * Chinese (GB) and English (ANSI) fonts from them, and stores the lists as XML in the reader
 * cache. One lazily created instance holds shared state: a list of files from the system fonts
 * folder, a list from a recursive scan of the whole system root, two existence flags and two
 * default entries. getSysEnableFont drives the lookup by using cached lists, or else calling
 * getEnableFontFileList and then readStoredFontInfo. saveFontInfo writes the lists through
 * writeFontsInfo, and readStoredFontInfo reads back the same element and attribute names. Font
 * names come from the TTF data through FontNameGetter, or from the file name as a fallback.
 */
package com.galvovex.apabi.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Xml;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.FindFile;
import com.galvovex.apabi.util.FontNameGetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * FontInfo 字体信息
 */
public class FontInfo {
	/**
	 * getInstance sets this on its first call and returns the same object on every later call.
	 */
	public static FontInfo mInstance = null;
	
	/**
	 * Passed without a dot as the extension argument to every FindFile filter in this class.
	 */
	public static final String FONT_FILE_EXTENTION = "ttf";
	public static final String FONT_FILE_EXTENTION_WITH_DOT = ".ttf";
	public static final String NO_NAME_FONT_FILE_NAME = "NoNameFont.ttf";
	// 系统默认字体名称(内置asset目录)
	private static final String DROID_FONT_CHN_NAME_STRING = "DroidSansFallback";
	/**
	 * isGBFontFile and isAnsiFontFile match these names case-insensitively against a whole path,
	 * while findSysGB_AnsiFontFile and findSysGBFontFile match them case-sensitively against the
	 * bare file name.
	 */
	private static final String DROID_FONT_ENG_NAME_STRING = "DroidSerif-Regular";
	// 系统默认字体名称(扩展SD目录)
	private static final String DROID_FONT_SUB_CHN_NAME_STRING = "fallback";
	/**
	 * These shorter names are given only to the FindFile filters, and the matching loops test only
	 * the full names above. The exception is findSysAnsiFontFile, which takes the first filtered
	 * file whatever its name.
	 */
	private static final String DROID_FONT_SUB_ENG_NAME_STRING = "regular";
	
	/**
	 * Filled from the system fonts folder without recursion, from the stored XML, and by
	 * addWebFontIntoFileList. It is created lazily and is null until one of those runs.
	 */
	private ArrayList<SingleFontInfo> mSysFontFilePathList = null;
	/**
	 * Rebuilt from scratch by findSysOtherFontFile on each call, which clears it first.
	 */
	private ArrayList<SingleFontInfo> mOtherSysFontFilePathList = null;

	/**
	 * findSysFontFile sets this as soon as the fonts folder is readable, even if no default font
	 * is found there. writeFontsInfo writes system entries only when it is true.
	 */
	private boolean mIsSysFontExist = false;
	/**
	 * Only ever set to true in the code shown. A later scan that finds nothing leaves it set.
	 */
	private boolean mIsOtherSysFontExist = false;

	/**
	 * Everywhere in this class, a null entry or an entry whose path is empty counts as no default.
	 */
	private SingleFontInfo mDefaultGBFontFilePath = null;
	private SingleFontInfo mDefaultAnsiFontFilePath = null;
	
	/**
	 * Package-private, so code outside this package gets the object through getInstance.
	 */
	FontInfo(){}
	
	public static FontInfo getInstance() {
		if (mInstance == null) {
			mInstance = new FontInfo();
		}
		
		return mInstance;
	}
	/**
	 * Appends to the caller's list. If null is passed, the results go into a local list that the
	 * caller never sees.
	 */
	public void getCustomFontFileList(ArrayList<SingleFontInfo> CustomFontFilePathList){
		 
		if(CustomFontFilePathList == null){
			CustomFontFilePathList = new ArrayList<SingleFontInfo>();
		}

		// A missing folder is created and the method returns, since a new folder holds no fonts.
		File userDefinationFontPath = new File(ReaderDataEntry.getInstance().getCustomFontResDir());
		if(!userDefinationFontPath.exists()){
			userDefinationFontPath.mkdirs();
			return;
		}
		else{
			File[] fontList = userDefinationFontPath.listFiles(new FindFile("ttf"));
			if (fontList == null || fontList.length == 0) {
				return;
			}
					
			for (File fontFile : fontList) {
				SingleFontInfo singleFontInfo = new SingleFontInfo();
				// Only regular files are added. Each entry's name is taken from the TTF data where
				// FontNameGetter yields one.
				if(fontFile.isFile()){
					singleFontInfo.setFontFullPath(fontFile.getAbsolutePath());
					String strFontName = readFileContent(singleFontInfo.getFontFullPath());
					// readFileContent returns null when no name can be read, so the file name
					// without its path is used instead.
					if(strFontName == null){
						// 取文件名称作为字体名称
						strFontName = FileUtil.getFileNameByShortPath(fontFile.getName());
					}
					singleFontInfo.setFontName(strFontName);
					CustomFontFilePathList.add(singleFontInfo);
				}
			}
		}
	}
	
	/**
	 * 判断字体文件名是否为GB字体文件
	 * 
	 * @param fontPath
	 *            字体文件名
	 * @return 是否字体文件
	 */
	private boolean isGBFontFile(String fontPath) {

		// Null or empty input gives false before the string calls below.
		if((fontPath == null) || (fontPath.length() == 0))
		{
			return false;
		}
		
		// The substring test covers the equality test. For example,
		// "/system/fonts/DroidSansFallback.ttf" contains "droidsansfallback" once lowercased, so
		// it returns true.
		if ((fontPath.equalsIgnoreCase(DROID_FONT_CHN_NAME_STRING))
				|| (fontPath.toLowerCase().contains(DROID_FONT_CHN_NAME_STRING.toLowerCase()))) {
			return true;
		}

		return false;
	}

	/**
	 * 判断字体文件名是否为ANSI字体文件
	 * 
	 * @param fontPath
	 *            字体文件名
	 * @return 是否字体文件
	 */
	private boolean isAnsiFontFile(String fontPath) {

		if((fontPath == null) || (fontPath.length() == 0))
		{
			return false;
		}
		
		// For example, "/system/fonts/DroidSerif-Regular.ttf" returns true and
		// "DroidSerif-Bold.ttf" returns false, because the whole name "droidserif-regular" must
		// appear.
		if ((fontPath.equalsIgnoreCase(DROID_FONT_ENG_NAME_STRING))
				|| (fontPath.toLowerCase().contains(
						DROID_FONT_ENG_NAME_STRING.toLowerCase()))) {
			return true;
		}

		return false;
	}

	/**
	 * getEnableFontFileList:获取可用字体列表
	 * 
	 * @return true/false
	 */
	public final boolean getEnableFontFileList() {
		// Returns true when the fonts folder is readable and at least one default font is found
		// there.
		if (findSysFontFile()) {
			return true;
		}

		// findSysFontFile has already set this flag for any readable fonts folder, so such a
		// folder returns true here even if it holds no default font.
		if (mIsSysFontExist == true) {
			return true;
		}

		// The system list is built only when neither default has a path. The result of
		// getSysFontFileList is not checked, so the return value of this method depends only on
		// the full-root scan below.
		if (((mDefaultGBFontFilePath == null) || (mDefaultGBFontFilePath.getFontFullPath().length() == 0))
				&& ((mDefaultAnsiFontFilePath == null) || (mDefaultAnsiFontFilePath
						.getFontFullPath().length() == 0))) {
			getSysFontFileList();
		}

		// Walks the entire system root recursively and names each font from its TTF data.
		getOtherSysFontFileList();

		if (mIsOtherSysFontExist) {
			return true;
		}

		return false;
	}

	public SingleFontInfo getApabiReaderDefaultFontFile(Context context) {

		// Only locales exactly equal to ENGLISH ("en" with no country), UK or US select the
		// English font. For example, en_AU and zh_CN both take the GB branch.
		Configuration cfg = context.getResources().getConfiguration();

		Locale l = cfg.locale;

		if ((Locale.ENGLISH.equals(l)) || (Locale.UK.equals(l))
				|| (Locale.US.equals(l))) {
			return getApabiReaderAnsiFontFile();
		} else {
			return getApabiReaderGBFontFile();
		}
	}

	// 获取Apabi阅读器中默认的英文字体文件
	public SingleFontInfo getApabiReaderAnsiFontFile() {
		// The path comes from ReaderDataEntry, and the name is a fixed label rather than one read
		// from the file.
		String readerAnsiFontPath = ReaderDataEntry.getInstance().getApabiAnsiFontPath();
		
		SingleFontInfo readerAnsiFontInfo = new SingleFontInfo();
		readerAnsiFontInfo.setFontFullPath(readerAnsiFontPath);
		readerAnsiFontInfo.setFontName("DefaultAnsiFontName");

		return readerAnsiFontInfo;
	}

	// 获取Apabi阅读器中默认的中文字体文件
	public SingleFontInfo getApabiReaderGBFontFile() {
		// Same construction as the ANSI variant, using the GB path and its own fixed label.
		String readerGBFontPath = ReaderDataEntry.getInstance().getApabiGBFontPath();
		
		SingleFontInfo readerGBFontInfo = new SingleFontInfo();
		readerGBFontInfo.setFontFullPath(readerGBFontPath);
		readerGBFontInfo.setFontName("DefaultGBFontName");

		return readerGBFontInfo;
	}

	/**
	 * Walks strPath recursively and adds every regular file, whatever its extension, named after
	 * its file name. mSysFontFilePathList must already exist, otherwise the add below throws
	 * NullPointerException.
	 */
	public void addWebFontIntoFileList(String strPath){
	    File dir = new File(strPath);  
	    File[] files = dir.listFiles();  
	    // listFiles returns null for a missing path or a path that is not a folder, which ends
	    // this branch of the recursion.
	    if(files==null){
	        return ;  
	    }  
	    for(int i=0;i<files.length;i++){  
	        if(files[i].isDirectory()){  
	            addWebFontIntoFileList(files[i].getAbsolutePath());  
	        }else{  
	            // The lowercased path is used only in the printout.
	            String strFileName = files[i].getAbsolutePath().toLowerCase();  
	            System.out.println("---"+strFileName);  
				// The loop runs exactly once, over the current file.
				for (File fontFile : new File[] { files[i] }) {
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.setFontFullPath(fontFile.getAbsolutePath());
					singleFontInfo.setFontName(FileUtil.getFileNameByPath(singleFontInfo.getFontFullPath()));
					mSysFontFilePathList.add(singleFontInfo);
				}//end for
	        }  
	    }//end for  
	} 
	
	/**
	 * getSysFontFileList:获取设备上的所有字体文件列表
	 */
	private ArrayList<SingleFontInfo> getSysFontFileList() {
		// The folder is scanned at most once. findSysFontFileList creates the list before it
		// checks for files, so after a scan that finds none, later calls return that empty list
		// without scanning again.
		if (mSysFontFilePathList == null) {
			if ((findSysFontFileList())) {
				mIsSysFontExist = true;
			}
			else{
				return null;
			}
		}
		return mSysFontFilePathList;
	}

	/**
	 * getOtherSysFontFileList:获取设备上的所有字体文件列表
	 */
	private ArrayList<SingleFontInfo> getOtherSysFontFileList() {
		// Every call rescans the system root and refills mOtherSysFontFilePathList, replacing
		// entries from earlier calls.
		if (!(findSysOtherFontFile())) {
			return null;
		}

		// Names are read from the TTF data, falling back to file names for the whole list if any
		// read fails.
		getFontFileNameByTTF(mOtherSysFontFilePathList);

		return mOtherSysFontFilePathList;
	}

	/**
	 * getSysGBFontFile:获取中文字体文件
	 * 
	 * @return SingleFontInfo
	 */
	public SingleFontInfo getSysGBFontFile() {

		// A stored GB path is reused, and the folder is searched only when no path is stored.
		if ((mDefaultGBFontFilePath == null)
				|| (mDefaultGBFontFilePath.getFontFullPath().length() == 0)) {
			if (!(findSysGBFontFile())) {
				return null;
			}
		}

		return mDefaultGBFontFilePath;
	}

	/**
	 * getSysAnsiFontFile:获取英文字体文件
	 * 
	 * @return SingleFontInfo
	 */
	public SingleFontInfo getSysAnsiFontFile() {
		// A stored ANSI path is reused, and the folder is searched only when no path is stored.
		if ((mDefaultAnsiFontFilePath == null)
				|| (mDefaultAnsiFontFilePath.getFontFullPath().length() == 0)) {
			if (!(findSysAnsiFontFile())) {
				return null;
			}
		}

		return mDefaultAnsiFontFilePath;
	}

	/**
	 * getSysEnableFont:检测当前设置字体是否可用
	 * 
	 * @return boolean
	 */
	public boolean getSysEnableFont() {
		// The system-folder list takes priority over the full-root list when both flags are set.
		ArrayList<SingleFontInfo> tempSysFontsList = null;

		if (mIsSysFontExist) {
			tempSysFontsList = mSysFontFilePathList;
		} else if (mIsOtherSysFontExist) {
			tempSysFontsList = mOtherSysFontFilePathList;
		}

		// tempSysFontsList is not reassigned after these calls. On this path the result depends on
		// the defaults that the lookups stored directly.
		if (tempSysFontsList == null) {
			if (!getEnableFontFileList()) {
				if (!readStoredFontInfo()) {
					return false;
				}
			}
		}

		// Each default takes the first matching path in list order, and a default that already has
		// a path is never replaced. Only the path is set, and the name is left as it was.
		if (tempSysFontsList != null) {
			for (SingleFontInfo singleFontInfo : tempSysFontsList) {
				if (isGBFontFile(singleFontInfo.getFontFullPath())) {
					if (mDefaultGBFontFilePath == null) {
						mDefaultGBFontFilePath = new SingleFontInfo();
					}
					if ((mDefaultGBFontFilePath.getFontFullPath() == null) || (mDefaultGBFontFilePath.getFontFullPath().length() == 0)) {
						mDefaultGBFontFilePath.setFontFullPath(singleFontInfo.getFontFullPath());
					}
				}
				if (isAnsiFontFile(singleFontInfo.getFontFullPath())) {
					if (mDefaultAnsiFontFilePath == null) {
						mDefaultAnsiFontFilePath = new SingleFontInfo();
					}
					if ((mDefaultAnsiFontFilePath.getFontFullPath() == null) || (mDefaultAnsiFontFilePath.getFontFullPath().length() == 0)) {
						mDefaultAnsiFontFilePath.setFontFullPath(singleFontInfo.getFontFullPath());
					}
				}
			}
		}

		// True only when both a GB and an ANSI default have a non-empty path.
		if ((mDefaultAnsiFontFilePath != null)
				&& (mDefaultAnsiFontFilePath.getFontFullPath().length() != 0)
				&& (mDefaultGBFontFilePath != null)
				&& (mDefaultGBFontFilePath.getFontFullPath().length() != 0)) {
			return true;
		}

		return false;
	}

	/**
	 * findSysFontFile:检测系统字体目录中是否有默认字体
	 * 
	 * @return boolean
	 */
 	private boolean findSysFontFile() {
 		// Environment.getRootDirectory is the system partition root. The "font" folder is tried
 		// only when "fonts" does not exist.
 		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
 		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}
		// The readability check also covers the case where "fonts" exists.
		if (!rootFontFile.canRead()) {
			return false;
		}
		// The flag is set before the default fonts are searched, which getEnableFontFileList
		// relies on.
		mIsSysFontExist = true;
		if (findSysGB_AnsiFontFile(rootFontFile)) {
			return true;
		}
		return false;
	}

	/**
	 * findSysFontFileList:检测系统字体目录中是否有字体文件
	 * 
	 * @return boolean
	 */
	public boolean findSysFontFileList() {
		// Unlike the other lookups, this one does not check readability. An unreadable folder
		// makes listFiles return null, which is replaced with an empty array below.
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists()) {
				return false;
			}
		}
		mIsSysFontExist = true;
		// Entries are appended to any existing list, so a second call adds each file again.
		if (mSysFontFilePathList == null) {
			mSysFontFilePathList = new ArrayList<SingleFontInfo>();
		}

		File[] fontList = rootFontFile
				.listFiles(new FindFile(FontInfo.FONT_FILE_EXTENTION));
		if (fontList == null) {
			fontList = new File[0];
		}

		for (File fontFile : fontList) {
			SingleFontInfo singleFontInfo = new SingleFontInfo();
			singleFontInfo.setFontFullPath(fontFile.getAbsolutePath());
			singleFontInfo.setFontName(FileUtil.getFileNameByPath(singleFontInfo.getFontFullPath()));
			mSysFontFilePathList.add(singleFontInfo);
		}

		// With no ttf files, the flag set above is cleared and false is returned, and an empty
		// list remains.
		if ((mSysFontFilePathList == null)
				|| (mSysFontFilePathList.size() == 0)) {
			mIsSysFontExist = false;
			return false;
		}

		return true;
	}

	/**
	 * Both defaults are created before matching, so on failure they may exist with empty paths. If
	 * several files match one name, the last one listed wins because each match overwrites the
	 * path.
	 */
	private boolean findSysGB_AnsiFontFile(File rootFontFile) {
		File[] sysFontList = null;

		if (!rootFontFile.exists()) {
			return false;
		}

		ArrayList<String> names = new ArrayList<>();
		names.add(DROID_FONT_CHN_NAME_STRING);
		names.add(DROID_FONT_ENG_NAME_STRING);
		names.add(DROID_FONT_SUB_CHN_NAME_STRING);
		names.add(DROID_FONT_SUB_ENG_NAME_STRING);

		// FindFile receives all four base names, and the loop below recognises only the two full
		// names.
		sysFontList = rootFontFile.listFiles(new FindFile(
				FontInfo.FONT_FILE_EXTENTION, names));
		if ((sysFontList == null) || (sysFontList.length == 0)) {
			return false;
		}

		if (mDefaultGBFontFilePath == null) {
			mDefaultGBFontFilePath = new SingleFontInfo();
		}

		if (mDefaultAnsiFontFilePath == null) {
			mDefaultAnsiFontFilePath = new SingleFontInfo();
		}

		for (File file : sysFontList) {
			if ((file == null) || !(file.exists())) {
				continue;
			}

			String fileName = file.getName();
			// The match is case-sensitive on the bare file name. For example,
			// "DroidSansFallback.ttf" sets the GB default, and its name becomes the file name
			// given by FileUtil.
			if ((fileName.equals(DROID_FONT_CHN_NAME_STRING))
					|| (fileName.contains(DROID_FONT_CHN_NAME_STRING))) {
				mDefaultGBFontFilePath.setFontFullPath(file.getAbsolutePath());
				mDefaultGBFontFilePath.setFontName(getFontFileNameByPath(mDefaultGBFontFilePath.getFontFullPath()));
				continue;
			}

			if ((fileName.equals(DROID_FONT_ENG_NAME_STRING))
					|| (fileName.contains(DROID_FONT_ENG_NAME_STRING))) {
				mDefaultAnsiFontFilePath.setFontFullPath(file
						.getAbsolutePath());
				mDefaultAnsiFontFilePath.setFontName(getFontFileNameByPath(mDefaultAnsiFontFilePath.getFontFullPath()));
				continue;
			}
		}

		// True when either default has a path. findSysGBFontFile, by contrast, needs the GB one.
		if (((mDefaultGBFontFilePath != null) && (mDefaultGBFontFilePath
				.getFontFullPath().length() != 0))
				|| ((mDefaultAnsiFontFilePath != null) && (mDefaultAnsiFontFilePath
						.getFontFullPath().length() != 0))) {
			// For example, if only "DroidSerif-Regular.ttf" is found, the GB default keeps an
			// empty path, yet this returns true.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * findSysGBFontFile:检测是否有中文字体文件
	 * 
	 * @return boolean
	 */
	private boolean findSysGBFontFile() {
		// Uses the same folder selection and readability rules as findSysFontFile.
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}
		if (!rootFontFile.canRead()) {
			return false;
		}

		File[] sysFontList = null;
		ArrayList<String> names = new ArrayList<>();
		names.add(DROID_FONT_CHN_NAME_STRING);
		names.add(DROID_FONT_SUB_CHN_NAME_STRING);
		sysFontList = rootFontFile.listFiles(new FindFile(
				FontInfo.FONT_FILE_EXTENTION, names));
		if ((sysFontList == null) || (sysFontList.length == 0)) {
			return false;
		}

		if (mDefaultGBFontFilePath == null) {
			mDefaultGBFontFilePath = new SingleFontInfo();
		}

		// The GB path is overwritten for each matching file, so the last match in listing order is
		// kept. Unlike findSysGB_AnsiFontFile, no name is set.
		for (File file : sysFontList) {
			if ((file == null) || !(file.exists())) {
				continue;
			}

			if ((file.getName().equals(DROID_FONT_CHN_NAME_STRING))
					|| (file.getName().contains(DROID_FONT_CHN_NAME_STRING))) {
				mDefaultGBFontFilePath.setFontFullPath(file.getAbsolutePath());
				continue;
			}

			if ((file.getName().equals(DROID_FONT_ENG_NAME_STRING))
					|| (file.getName().contains(DROID_FONT_ENG_NAME_STRING))) {
				mDefaultAnsiFontFilePath.setFontFullPath(file
						.getAbsolutePath());
				continue;
			}
		}

		// Requires only the GB default.
		if ((mDefaultGBFontFilePath != null)
				&& (mDefaultGBFontFilePath.getFontFullPath().length() != 0)) {
			return true;
		}
		return false;
	}

	/**
	 * findSysAnsiFontFile:检测是否有英文字体文件
	 * 
	 * @return boolean
	 */
	private boolean findSysAnsiFontFile() {
		// Uses the same folder selection and readability rules as findSysFontFile.
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead()) {
				return false;
			}
		}
		if (!rootFontFile.canRead()) {
			return false;
		}

		File[] defaultAnsiFontList = null;
		ArrayList<String> names = new ArrayList<>();
		names.add(DROID_FONT_ENG_NAME_STRING);
		names.add(DROID_FONT_SUB_ENG_NAME_STRING);
		defaultAnsiFontList = rootFontFile.listFiles(new FindFile(
				FontInfo.FONT_FILE_EXTENTION, names));
		if ((defaultAnsiFontList == null) || (defaultAnsiFontList.length == 0)) {
			return false;
		}

		if (mDefaultAnsiFontFilePath == null) {
			mDefaultAnsiFontFilePath = new SingleFontInfo();
		}

		// The first file the filter returns is taken without checking its name. listFiles
		// guarantees no order, so with several matches the choice can differ between runs.
		mDefaultAnsiFontFilePath.setFontFullPath(defaultAnsiFontList[0]
				.getAbsolutePath());

		if ((mDefaultAnsiFontFilePath != null)
				&& (mDefaultAnsiFontFilePath.getFontFullPath().length() != 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * findSysOtherFontFile:检测是否存在应用程序使用的字体文件列表
	 * 
	 * @return boolean
	 */
	private boolean findSysOtherFontFile() {
		// Scans from the system root itself rather than the fonts folder, so it reaches fonts
		// stored anywhere under it.
		File rootFile = new File(Environment.getRootDirectory()
				.getAbsolutePath());

		if (!rootFile.exists()) {
			return false;
		}

		if (mOtherSysFontFilePathList == null) {
			mOtherSysFontFilePathList = new ArrayList<SingleFontInfo>();
		} else {
			mOtherSysFontFilePathList.clear();
		}

		// browseFileList appends to mOtherSysFontFilePathList, which is why the list is created
		// or emptied just above.
		browseFileList(rootFile, FontInfo.FONT_FILE_EXTENTION);

		if ((mOtherSysFontFilePathList == null)
				|| (mOtherSysFontFilePathList.size() == 0)) {
			return false;
		}

		// The flag is set only on success. A failed rescan leaves it, and the emptied list, in
		// place.
		mIsOtherSysFontExist = true;

		return true;
	}

	/**
	 * browseFileList:查找应用程序下的字体并存储到字体列表中
	 * 
	 * @param rootFile
	 * @param strExtName
	 */
	private void browseFileList(File rootFile, String strExtName) {
		// Files passed by the filter are added to the list, and every other entry is descended
		// into with the same filter.
		File[] files = rootFile.listFiles(new FindFile(strExtName));

		if (files != null) {
			for (File subFile : files) {
				if (subFile.isFile()) {
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.setFontFullPath(subFile.getAbsolutePath());
					// This file-name label is provisional, because getOtherSysFontFileList later
					// replaces it with the TTF name when every read succeeds.
					singleFontInfo.setFontName(FileUtil.getFileNameByPath(singleFontInfo.getFontFullPath()));
					// 获取文件名, 该文件名应与字体名称一致
					if (isGBFontFile(singleFontInfo.getFontFullPath())) {
					} else if (isAnsiFontFile(singleFontInfo.getFontFullPath())) {
					}

					// Appends to the shared list, so the caller must create or clear it first, as
					// findSysOtherFontFile does.
					mOtherSysFontFilePathList.add(singleFontInfo);
				} else {
					browseFileList(subFile, strExtName);
				}
			}
		}
	}

	/**
	 * getFontFileNameByPath:获取字体名称路径
	 * 
	 * @param fontFilePath
	 * @return String
	 */
	private String getFontFileNameByPath(String fontFilePath) {
		// Returns null rather than an empty string for a missing path.
		if ((fontFilePath == null) || (fontFilePath.length() == 0)) {
			return null;
		}

		return FileUtil.getFileNameByPath(fontFilePath);
	}

	/**
	 * getFontFileNameByPath:获取字体名称路径
	 * 
	 * @param fontFilePathList
	 * @return boolean
	 */
	private boolean getFontFileNameByPath(
			ArrayList<SingleFontInfo> fontFilePathList) {
		// Sets every entry with a path to its file name. Any exception during the loop yields
		// false, and earlier entries keep their new names.
		if ((fontFilePathList == null) || (fontFilePathList.size() == 0)) {
			return false;
		}

		try {
			int fontListSize = fontFilePathList.size();

			for (int i = 0; i < fontListSize; i++) {
				if ((fontFilePathList.get(i) == null)
						|| (fontFilePathList.get(i).getFontFullPath() == null)) {
					continue;
				}

				// 获取文件名, 该文件名应与字体名称一致
				fontFilePathList
						.get(i)
						.setFontName(FileUtil.getFileNameByPath(fontFilePathList.get(i).getFontFullPath()));
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * getFontFileNameByTTF:
	 * 
	 * @param fontFilePathList
	 * @return boolean
	 */
	private boolean getFontFileNameByTTF(
			ArrayList<SingleFontInfo> fontFilePathList) {
		// All or nothing: the first entry whose TTF name cannot be read stops the loop, and the
		// whole list is then renamed from file names. For example, with three files where the
		// second returns null, i stops at 1, and since 1 < 3 all three get file names.
		if ((fontFilePathList == null) || (fontFilePathList.size() == 0)) {
			return false;
		}

		int i;

		try {
			int fontListSize = fontFilePathList.size();

			for (i = 0; i < fontListSize; i++) {
				if ((fontFilePathList.get(i) == null)
						|| (fontFilePathList.get(i).getFontFullPath() == null)) {
					// Skipped entries still advance i. If the last entry is skipped, i ends equal
					// to the size and no fallback happens.
					continue;
				}

				String fontName = readFileContent(fontFilePathList.get(i).getFontFullPath());

				if (fontName == null) {
					break;
				}

				// The file is parsed again for the stored value, so each name is read twice.
				fontFilePathList
						.get(i)
						.setFontName(
								readFileContent(fontFilePathList.get(i).getFontFullPath()));
			}

			if (i < fontListSize) {
				getFontFileNameByPath(fontFilePathList);
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * readFileContent:读取ttf文件的内容
	 * 
	 * @param filePath
	 * @return String
	 */
	public String readFileContent(String filePath) {
		// Returns an empty string, not null, for a missing path. Null comes only from
		// FontNameGetter, and that is the value callers test.
		if ((filePath == null) || (filePath.length() == 0)) {
			return "";
		}
		FontNameGetter fontNameGetter = new FontNameGetter() ; 
		return fontNameGetter.getFontName(filePath);
	}

	/**
	 * readStoredFontInfo:取回已保存的Font信息
	 * 
	 * @return boolean
	 */
	private boolean readStoredFontInfo() {
		NodeList nodeList;
		Element fontsRoot;

		// This is the same file path that saveFontInfo writes.
		String fontFullPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + File.separator + "FontsInfo.xml";
		File fontsFile = new File(fontFullPath);
		if (!(fontsFile.exists())) {
			return false;
		}

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Entity references stay as reference nodes instead of being replaced by their text.
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(fontsFile);
			Element root = doc.getDocumentElement();
			int itemSysCount;
			int itemOtherSysCount;

			// getElementsByTagName finds matching elements at any depth under the root, in
			// document order.
			nodeList = root.getElementsByTagName("SysFontsInfo");
			itemSysCount = nodeList.getLength();

			// If any SysFontsInfo element exists, the method returns after reading them and
			// OtherSysFontsInfo is not read. mSysFontFilePathList is created here if it does not
			// exist yet.
			if (itemSysCount > 0) {
				if (mSysFontFilePathList == null) {
					mSysFontFilePathList = new ArrayList<SingleFontInfo>();
				}
				for (int i = 0; i < itemSysCount; i++) {
					fontsRoot = (Element) nodeList.item(i);
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					
					// DOM getAttribute returns an empty string for a missing attribute, so entries
					// can have an empty path or name.
					singleFontInfo.setFontFullPath(fontsRoot.getAttribute("SysFontFileStorePath"));
					singleFontInfo.setFontName(fontsRoot.getAttribute("SysFontFileStoreName"));
					// Entries are appended to any list already in memory, so they can duplicate
					// fonts found by an earlier scan.
					mSysFontFilePathList.add(singleFontInfo);
				}

				mIsSysFontExist = true;

				return true;
			}

			nodeList = root.getElementsByTagName("OtherSysFontsInfo");
			itemOtherSysCount = nodeList.getLength();

			if (itemOtherSysCount > 0) {
				if (mOtherSysFontFilePathList == null) {
					mOtherSysFontFilePathList = new ArrayList<SingleFontInfo>();
				}
				for (int i = 0; i < itemOtherSysCount; i++) {
					fontsRoot = (Element) nodeList.item(i);
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					
					singleFontInfo.setFontFullPath(fontsRoot.getAttribute("OtherSysFontFileStorePath"));
					singleFontInfo.setFontName(fontsRoot.getAttribute("OtherSysFontFileStoreName"));
					mOtherSysFontFilePathList.add(singleFontInfo);
					
				}
				
				mIsOtherSysFontExist = true;

				return true;
	            }
            } catch (IOException e) {
            } catch (SAXException e) {
            } catch (ParserConfigurationException e) {
            } catch (NullPointerException e) {
            } catch (NumberFormatException e) {
            } catch (Exception e1) {}

            // Also reached when the file has neither element, or when any exception is swallowed
            // above.
            return false;
        }

        /**
         * saveFontInfo:保存Font信息
         */
        final public void saveFontInfo() {
            FileOutputStream output;
            String fontFullPath;
            SettingsInfo settingsInfo = SettingsInfo.getInstance();

            // Nothing is written unless SettingsInfo.getInstance returns an object.
            if (null == settingsInfo) {
                return;
            }

            // writeFontsInfo swallows serializer errors, so this may be a partial document.
            String content = writeFontsInfo();

            try {
                File fileFolder = new File(ReaderDataEntry.getInstance().getApabiReaderCacheRoot());

				//根据路径创建相应目录
				if (!fileFolder.exists()) {
					// mkdir creates only the last folder level. If a parent is missing,
					// createNewFile below throws an IOException, which is caught, and nothing is
					// saved.
					fileFolder.mkdir();
				}

                fontFullPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + File.separator + "FontsInfo.xml";

                File file = new File(fontFullPath);

				// The old file is deleted before the new one is created, so a failure after this
				// step leaves no stored file.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				output = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(output);

				try {
					osw.write(content);
					// Closing the writer flushes it and closes the stream. The finally block still
					// closes the stream if the write throws.
					osw.close();
				} finally {
					output.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {}
	}

	/**
	 * writeFontsInfo:生成Font信息的XML内容
	 * 
	 * @return String
	 */
	private String writeFontsInfo() {
		// Builds a FontsInfo root with Version "1" and one SysFontsInfo or OtherSysFontsInfo
		// element per entry, each with a path and a name attribute. For example, one system font
		// gives <SysFontsInfo SysFontFileStorePath="/system/fonts/a.ttf"
		// SysFontFileStoreName="a"/>.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "FontsInfo");
			serializer.attribute("", "Version", "1");

			// System entries are written only when the flag is set and the list exists. Other
			// entries are written whenever that list is non-empty.
			if (mIsSysFontExist && (mSysFontFilePathList != null)) {
				int nSysFontListLen = mSysFontFilePathList.size();

				// 每个字体写成一个独立的元素
				for (int sysIndex = 0; sysIndex < nSysFontListLen; sysIndex++) {
					serializer.startTag("", "SysFontsInfo");
					serializer.attribute("", "SysFontFileStorePath", mSysFontFilePathList.get(sysIndex).getFontFullPath());
					serializer.attribute("", "SysFontFileStoreName", mSysFontFilePathList.get(sysIndex).getFontName());
					serializer.endTag("", "SysFontsInfo");
				}
			}

			// readStoredFontInfo stops after the system elements, so these entries are read back
			// only when no system entries were saved.
			if ((mOtherSysFontFilePathList != null)
					&& (mOtherSysFontFilePathList.size() != 0)) {
				int nOtherSysFontListLen = mOtherSysFontFilePathList.size();

				for (int otherSysIndex = 0; otherSysIndex < nOtherSysFontListLen; otherSysIndex++) {
					serializer.startTag("", "OtherSysFontsInfo");
					serializer.attribute("", "OtherSysFontFileStorePath", mOtherSysFontFilePathList.get(otherSysIndex).getFontFullPath());
					serializer.attribute("", "OtherSysFontFileStoreName", mOtherSysFontFilePathList.get(otherSysIndex).getFontName());
					serializer.endTag("", "OtherSysFontsInfo");
				}
			}

			serializer.endTag("", "FontsInfo");
			serializer.endDocument();
		} catch (Exception e) {}

		// After an exception, whatever was serialised so far is returned as is.
		return writer.toString();
	}

	/*
	 * Font Information class
	 */
	public static class SingleFontInfo {
		private String mFontFullPath = "";
		private String mFontName = "";
		/**
		 * Not interpreted anywhere in this class, and defaults to 0.
		 */
		private int mState;

		public SingleFontInfo() {
			mFontFullPath = "";
			mFontName = "";
			mState = 0;
		}

		public SingleFontInfo(String fontFullPath) {
			mFontFullPath = fontFullPath;
			mFontName = "";
			mState = 0;
		}

		/**
		 * A null state throws NullPointerException when it is unboxed into mState.
		 */
		public SingleFontInfo(String fontFullPath, Integer state) {
			mFontFullPath = fontFullPath;
			mFontName = "";
			mState = state;
		}

		public SingleFontInfo(String fontFullPath, String fontName,
				Integer state) {
			mFontFullPath = fontFullPath;
			mFontName = fontName;
			mState = state;
		}
		
		@Override
		public boolean equals(Object obj){
			// Two entries are equal if their trimmed paths match ignoring case, or their trimmed
			// names do. So "/a/x.ttf" named "Song" equals "/b/y.ttf" named "song". The argument is
			// cast without a type check, so a non-SingleFontInfo throws ClassCastException. Null
			// fields also throw. ArrayList contains, indexOf and remove use this test.
			return   mFontFullPath.trim().equalsIgnoreCase(((SingleFontInfo)obj).mFontFullPath.trim()) ||  mFontName.trim().equalsIgnoreCase(((SingleFontInfo)obj).mFontName.trim());	
		   
		}

		public String getFontFullPath() {
			return mFontFullPath;
		}

		public void setFontFullPath(String mFontFullPath) {
			this.mFontFullPath = mFontFullPath;
		}

		public String getFontName() {
			return mFontName;
		}

		public void setFontName(String mFontName) {
			this.mFontName = mFontName;
		}

		public int getState() {
			return mState;
		}

		public void setState(int mState) {
			this.mState = mState;
		}
		
		@Override
		public String toString() {
		    return "Font [fontFileName=" + mFontFullPath + ", fontName=" + mFontName + ", state=" + mState + "]";
		}
	}

	/**
	 * Returns a blank entry with an empty path and name and a state of 0.
	 */
	public SingleFontInfo getNewSingleFontInfo() {
		return new SingleFontInfo();
	}
}
