package com.galvovex.apabikit.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Xml;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.FindFile;
import com.galvovex.apabikit.util.FontNameGetter;
import com.galvovex.apabikit.wrap.Kit;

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

public class FontInfo {

	public static FontInfo mInstance = null;

	// Single font info storage path, name, state
	public static class SingleFontInfo {
		private String mFontFullPath; // font file path
		private String mFontName; // font name
		private int mState; // font state

		/**
		 * All fields start empty with state 0. Callers in this class fill the fields directly
		 * afterwards.
		 */
		public SingleFontInfo() {
			mFontFullPath = ""; //$NON-NLS-1$
			mFontName = ""; //$NON-NLS-1$
			mState = 0;
		}

		public SingleFontInfo(String fontFullPath) {
			this.mFontFullPath = fontFullPath;
			this.mFontName = ""; //$NON-NLS-1$
			this.mState = 0;
		}
	
		/**
		 * The Integer state is auto-unboxed, so passing null throws a NullPointerException.
		 */
		public SingleFontInfo(String fontFullPath, Integer state){
			this.mFontFullPath = fontFullPath;
			this.mFontName = ""; //$NON-NLS-1$
			this.mState = state; 
		}

		public SingleFontInfo(String fontFullPath, String fontName, Integer state) {
			this.mFontFullPath = fontFullPath;
			this.mFontName = fontName;
			this.mState = state;
		}

		@Override
		public boolean equals(Object o) {
			// Two entries are equal when their trimmed paths match ignoring case, or their trimmed
			// names do. Entries whose names are both empty therefore count as equal whatever their
			// paths.
			return mFontFullPath.trim().equalsIgnoreCase(((SingleFontInfo) o).mFontFullPath.trim()) 
				|| mFontName.trim().equalsIgnoreCase(((SingleFontInfo) o).mFontName.trim());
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

	FontInfo() {
	}

	public static FontInfo getInstance() {
		if (mInstance == null) {
			// Creates the shared instance on first call and returns the same one afterwards.
			mInstance = new FontInfo();
		}
		return mInstance;
	}
	public static final String FONT_FILE_EXTENTION = "ttf";
	/**
	 * Evaluates to ".ttf", as used by FindFile filters and file-name checks.
	 */
	public static final String FONT_FILE_EXTENTION_WITH_DOT = "."+FONT_FILE_EXTENTION;
	private static final String DROID_FONT_CHN_NAME_STRING = "DroidSansFallback";
	private static final String DROID_FONT_ENG_NAME_STRING = "DroidSerif-Regular";
	private static final String DROID_FONT_SUB_CHN_NAME_STRING = "fallback";
	private static final String DROID_FONT_SUB_ENG_NAME_STRING = "regular";
	/**
	 * Evaluates to "NoNameFont.ttf".
	 */
	public static final String NO_NAME_FONT_FILE_NAME = "NoNameFont"+FONT_FILE_EXTENTION_WITH_DOT;

	// system font list
	private ArrayList<SingleFontInfo> mSysFontFilePathList = null;
	
	// other font files found under the system root
	private ArrayList<SingleFontInfo> mOtherSysFontFilePathList = null;

	// whether system font list exists
	private boolean mIsSysFontExist = false;
	
	// whether other system font list exists
	private boolean mIsOtherSysFontExist = false;

	// default Chinese and English system fonts
	private SingleFontInfo mDefaultGBFontFilePath = null;
	private SingleFontInfo mDefaultAnsiFontFilePath = null;

	/**
	 * get user-defined font file list
	 * 
	 *@param customFontFilePathList
	 *            user-defined font list
	 */
	public void getCustomFontFileList(ArrayList<SingleFontInfo> customFontFilePathList) {
		
		if (customFontFilePathList == null)
			customFontFilePathList = new ArrayList<SingleFontInfo>();

		// A missing custom directory is created. A fresh directory has no fonts, so the method
		// returns with the list unchanged.
		File userDefinationFontPath = new File(Kit.getInstance().getCustomFontDir());
		if (!userDefinationFontPath.exists()) {
			userDefinationFontPath.mkdirs();
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read; that case and
		// an empty listing both end here.
		File[] fontList = userDefinationFontPath.listFiles(new FindFile(FONT_FILE_EXTENTION));
		if (fontList == null || fontList.length == 0)
			return;
	
		for (File fontFile : fontList) {
			SingleFontInfo singleFontInfo = new SingleFontInfo();
			if (fontFile.isFile()) {
				singleFontInfo.mFontFullPath = fontFile.getAbsolutePath();
				// The name comes from inside the font file. When it can't be read, the file name
				// is used instead.
				String strFontName = readFileContent(singleFontInfo.mFontFullPath);
				if(strFontName == null)
					strFontName = FileUtil.getFileNameByShortPath(fontFile.getName());
				singleFontInfo.mFontName = strFontName;
				customFontFilePathList.add(singleFontInfo);
			}
		}
	}
	
	/**
	 * judge whether is Chinese font, by comparing with Chinese font name
	 * 
	 *@param fontPath
	 *            font file path
	 *@return is Chinese font
	 */
	private boolean isGBFontFile(String fontPath) {
		if (fontPath == null || fontPath.length() == 0)
			return false;
		return fontPath.equalsIgnoreCase(DROID_FONT_CHN_NAME_STRING)
				|| fontPath.toLowerCase().contains(DROID_FONT_CHN_NAME_STRING.toLowerCase());
	}

	/**
	 * judge whether is English font, by comparing with English font name
	 * 
	 *@param fontPath
	 *            font file path
	 *@return is English font
	 */
	private boolean isAnsiFontFile(String fontPath) {
		if (fontPath == null || fontPath.length() == 0) {
			return false;
		}

		return fontPath.equalsIgnoreCase(DROID_FONT_ENG_NAME_STRING)
				|| fontPath.toLowerCase().contains(DROID_FONT_ENG_NAME_STRING.toLowerCase());
	}

	/**
	 * find available system font files
	 * 
	 *@return if any font found
	 */
	public final boolean getEnableFontFileList() {
		// return true if system Chinese or English font found
		if (findSysFontFile()) {
			return true;
		}
		// return true if system font list exists
		if (mIsSysFontExist) {
			// findSysFontFile sets mIsSysFontExist as soon as the fonts directory is readable,
			// even when no default font matched, so this returns true whenever that directory can
			// be read.
			return true;
		}
		// get system font list when no default Chinese or English font is known
		if ((mDefaultGBFontFilePath == null || mDefaultGBFontFilePath.mFontFullPath.length() == 0)
				&& (mDefaultAnsiFontFilePath == null || mDefaultAnsiFontFilePath.mFontFullPath.length() == 0)) {
			// get font list
			getSysFontFileList();
		}
		// get other system font list
		getOtherSysFontFileList();
		if (mIsOtherSysFontExist) {
			return true;
		}
		return false;
	}

	/**
	 * get private Chinese or English font based on language setting
	 * 
	 * @param context
	 *            AppContext
	 * @return font file info
	 */
	public SingleFontInfo getApabiReaderDefaultFontFile(Context context) {
		Configuration config = context.getResources().getConfiguration(); // get
																			// setting
		if (Locale.ENGLISH.equals(config.locale) || Locale.UK.equals(config.locale) || Locale.US.equals(config.locale)) {
			// set English display font
			return getApabiReaderAnsiFontFile();
		}
		// set Chinese display font
		return getApabiReaderGBFontFile();
	}

	/**
	 * get private English font file
	 * 
	 *@return font file info
	 */
	public SingleFontInfo getApabiReaderAnsiFontFile() {
		String readerAnsiFontPath = Kit.getInstance().getAnsiFontPath(); // get
																				// ANSI
																				// font
																				// path
		SingleFontInfo readerAnsiFontInfo = new SingleFontInfo();
		readerAnsiFontInfo.mFontFullPath = readerAnsiFontPath;
		// A fixed name, not read from the font file. The path comes from Kit.
		readerAnsiFontInfo.mFontName = "DefaultAnsiFontName";
		return readerAnsiFontInfo;
	}

	/**
	 * get private Chinese font file
	 * 
	 *@return font file info
	 */
	public SingleFontInfo getApabiReaderGBFontFile() {
		String readerGBFontPath = Kit.getInstance().getGbFontPath();
		SingleFontInfo readerGBFontInfo = new SingleFontInfo();
		readerGBFontInfo.mFontFullPath = readerGBFontPath;
		// A fixed name, not read from the font file. The path comes from Kit.
		readerGBFontInfo.mFontName = "DefaultGBFontName"; //$NON-NLS-1$
		return readerGBFontInfo;
	}

	/**
	 * get font file list in web
	 * 
	 *@param strPath
	 *            path of web font file
	 */
	public void addWebFontIntoFileList(String strPath) {
		// Recurses into every subdirectory. mSysFontFilePathList must already exist before this is
		// called, since entries are added to it directly.
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				addWebFontIntoFileList(files[i].getAbsolutePath());
			} else {
				String strFileName = files[i].getAbsolutePath().toLowerCase();
				System.out.println("---" + strFileName);
				SingleFontInfo singleFontInfo = new SingleFontInfo();
				singleFontInfo.mFontFullPath = files[i].getAbsolutePath();
				singleFontInfo.mFontName = FileUtil.getFileNameByPath(singleFontInfo.mFontFullPath);
				mSysFontFilePathList.add(singleFontInfo);
			}
		}
	}

	/******************************
	 * get system font list
	 ***********************************************/
	/**
	 * get system font file list
	 * 
	 *@return system font list
	 */
	private ArrayList<SingleFontInfo> getSysFontFileList() {

		// if system font list is not created yet, find it
		if (mSysFontFilePathList == null) {
			// The list is searched for only once. After it exists, later calls return it as is,
			// even if it is empty.
			if (findSysFontFileList()) {
				mIsSysFontExist = true;
				return mSysFontFilePathList;
			}
			// return null, if find failed
			return null;
		}
		// return known system font list
		return mSysFontFilePathList;
	}

	/**
	 * get other system font file list
	 * 
	 *@return other system font list
	 */
	private ArrayList<SingleFontInfo> getOtherSysFontFileList() {

		// search the system root for font files every time
		if (!findSysOtherFontFile()) {
			return null;
		}
		// After the scan, the names taken from file names are replaced by names read from each
		// font file where possible.
		getFontFileNameByTTF(mOtherSysFontFilePathList);
		return mOtherSysFontFilePathList;
	}

	/**
	 * get system Chinese font file
	 * 
	 *@return Chinese font file info
	 */
	public SingleFontInfo getSysGBFontFile() {
		// Returns the cached default unless its path is empty. Only then is the fonts directory
		// searched again.
		if (mDefaultGBFontFilePath != null && mDefaultGBFontFilePath.mFontFullPath.length() != 0)
			return mDefaultGBFontFilePath;
		if (!findSysGBFontFile())
			return null;
		return mDefaultGBFontFilePath;
	}

	/**
	 * get system English font file
	 * 
	 *@return English font file info
	 */
	public SingleFontInfo getSysAnsiFontFile() {
		// Same caching rule as getSysGBFontFile, for the English default.
		if (mDefaultAnsiFontFilePath != null && mDefaultAnsiFontFilePath.mFontFullPath.length() != 0)
			return mDefaultAnsiFontFilePath;
		if (!findSysAnsiFontFile())
			return null;
		return mDefaultAnsiFontFilePath;
	}

	/**
	 * get available font
	 * 
	 *@return is available font exists
	 */
	public boolean getSysEnableFont() {

		ArrayList<SingleFontInfo> fontList = null;

		// use system font list if it exists
		if (mIsSysFontExist) {
			// The system list is preferred over the other-system list when both exist.
			fontList = mSysFontFilePathList;
		}
		// use other system font list if it exists
		else if (mIsOtherSysFontExist) {
			fontList = mOtherSysFontFilePathList;
		}
		// search for fonts when no list is known
		if (fontList == null) {
			// return false when no font is found
			if (!getEnableFontFileList()) {
				//get stored font file list
				if (!readStoredFontInfo()) {
					return false;
				}
			}
			fontList = (mIsSysFontExist && mSysFontFilePathList != null) ? mSysFontFilePathList : mOtherSysFontFilePathList;
			if (fontList == null)
				fontList = new ArrayList<SingleFontInfo>();
		}
		// set Chinese or English font to defaultGBFont or defaultANSIFont by
		// judging whether is Chinese or English anyway
		for (SingleFontInfo singleFontInfo : fontList) {
			if (isGBFontFile(singleFontInfo.mFontFullPath)) {
				if (mDefaultGBFontFilePath == null)
					mDefaultGBFontFilePath = new SingleFontInfo();
				if (mDefaultGBFontFilePath.mFontFullPath == null || mDefaultGBFontFilePath.mFontFullPath.length() == 0) {
					mDefaultGBFontFilePath.mFontFullPath = singleFontInfo.mFontFullPath;
				}
			}
			if (isAnsiFontFile(singleFontInfo.mFontFullPath)) {
				if (mDefaultAnsiFontFilePath == null)
					mDefaultAnsiFontFilePath = new SingleFontInfo();
				if (mDefaultAnsiFontFilePath.mFontFullPath == null || mDefaultAnsiFontFilePath.mFontFullPath.length() == 0) {
					mDefaultAnsiFontFilePath.mFontFullPath = singleFontInfo.mFontFullPath;
				}
			}
		}
		// Succeeds only when both the English and the Chinese defaults have non-empty paths.
		return (mDefaultAnsiFontFilePath != null && mDefaultAnsiFontFilePath.mFontFullPath.length() != 0)
				&& (mDefaultGBFontFilePath != null && mDefaultGBFontFilePath.mFontFullPath.length() != 0);
	}

	/*******************************
	 * find system font
	 **************************************************/
	/**
	 * find system font file
	 * 
	 *@return if Chinese font or English font exists
	 */
	private boolean findSysFontFile() {
		// Tries <system root>/fonts first and <system root>/font second. The directory must also
		// be readable.
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead())
				return false;
		}
		if (!rootFontFile.canRead())
			return false;
		// Set once the directory is usable, before any default font is matched.
		mIsSysFontExist = true;
		// return true if get Chinese font or English font
		if (findSysGB_AnsiFontFile(rootFontFile))
			return true;
		return false;
	}

	/**
	 * find system font file list
	 * 
	 *@return true if find font
	 */
	public boolean findSysFontFileList() {
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists())
				return false;
		}
		// The flag is set before listing and cleared again below if no font file is found. Entries
		// are appended to any list already built.
		mIsSysFontExist = true;
		if (mSysFontFilePathList == null) {
			mSysFontFilePathList = new ArrayList<SingleFontInfo>();
		}
		File[] fontList = rootFontFile.listFiles(new FindFile(FONT_FILE_EXTENTION));
		for (File fontFile : fontList) {
			SingleFontInfo singleFontInfo = new SingleFontInfo();
			singleFontInfo.mFontFullPath = fontFile.getAbsolutePath();
			singleFontInfo.mFontName = FileUtil.getFileNameByPath(singleFontInfo.mFontFullPath);
			mSysFontFilePathList.add(singleFontInfo);
		}
		// return true if find font
		if (mSysFontFilePathList != null && mSysFontFilePathList.size() != 0) {
			return true;
		}
		// return false
		mIsSysFontExist = false;
		return false;
	}

	/**
	 * find system Chinese and English font file
	 * 
	 *@param rootFontFile
	 *            font directory
	 *@return is found font file
	 */
	private boolean findSysGB_AnsiFontFile(File rootFontFile) {
		if (!rootFontFile.exists())
			return false;
		ArrayList<String> names = new ArrayList<String>();
		names.add(DROID_FONT_CHN_NAME_STRING);
		names.add(DROID_FONT_ENG_NAME_STRING);
		names.add(DROID_FONT_SUB_CHN_NAME_STRING);
		names.add(DROID_FONT_SUB_ENG_NAME_STRING);
		// Only .ttf files matching one of these four name fragments are considered.
		File[] sysFontList = rootFontFile.listFiles(new FindFile(FONT_FILE_EXTENTION, names));

		// return false when font file is empty
		if (sysFontList == null || sysFontList.length == 0) {
			return false;
		}
		// Both defaults are created as empty entries once any candidate file is listed. A non-null
		// default therefore does not mean a font was found, which is why callers also test the
		// path length.
		if (mDefaultGBFontFilePath == null)
			mDefaultGBFontFilePath = new SingleFontInfo();
		if (mDefaultAnsiFontFilePath == null)
			mDefaultAnsiFontFilePath = new SingleFontInfo();
		for (File file : sysFontList) {
			// judge whether is Chinese or English font, Chinese font priority
			// is higher than English font
			if (file != null && file.exists()) {
				String fileName = file.getName();
				// The Chinese name is tested first, so a file whose name matches both goes to the
				// Chinese default. Later matches overwrite earlier ones, so the last matching file
				// in listing order wins.
				if ((fileName.equals(DROID_FONT_CHN_NAME_STRING) || fileName.contains(DROID_FONT_CHN_NAME_STRING))) {
					mDefaultGBFontFilePath.mFontFullPath = file.getAbsolutePath();
					mDefaultGBFontFilePath.mFontName = getFontFileNameByPath(mDefaultGBFontFilePath.mFontFullPath);
				} else if ((fileName.equals(DROID_FONT_ENG_NAME_STRING)
						|| fileName.contains(DROID_FONT_ENG_NAME_STRING))) {
					mDefaultAnsiFontFilePath.mFontFullPath = file.getAbsolutePath();
					mDefaultAnsiFontFilePath.mFontName = getFontFileNameByPath(mDefaultAnsiFontFilePath.mFontFullPath);
				}
			}
		}
		// return true when one of them exists
		return (mDefaultGBFontFilePath != null && mDefaultGBFontFilePath.mFontFullPath.length() != 0)
				|| (mDefaultAnsiFontFilePath != null && mDefaultAnsiFontFilePath.mFontFullPath.length() != 0);
	}

	/**
	 * find system Chinese font
	 * 
	 *@return is found
	 */
	private boolean findSysGBFontFile() {
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead())
				return false;
		}
		if (!rootFontFile.canRead())
			return false;
		ArrayList<String> names = new ArrayList<String>();
		names.add(DROID_FONT_CHN_NAME_STRING);
		names.add(DROID_FONT_SUB_CHN_NAME_STRING);
		File[] sysFontList = rootFontFile.listFiles(new FindFile(FONT_FILE_EXTENTION, names));
		// return false when font file is empty
		if (sysFontList == null || sysFontList.length == 0) {
			return false;
		}
		if (mDefaultGBFontFilePath == null)
			mDefaultGBFontFilePath = new SingleFontInfo();
		for (File file : sysFontList) {
			if (file != null && file.exists()) {
				if (file.getName().equals(DROID_FONT_CHN_NAME_STRING)
						|| file.getName().contains(DROID_FONT_CHN_NAME_STRING)) {
					mDefaultGBFontFilePath.mFontFullPath = file.getAbsolutePath();
				} else if (file.getName().equals(DROID_FONT_ENG_NAME_STRING)
						|| file.getName().contains(DROID_FONT_ENG_NAME_STRING)) {
					mDefaultAnsiFontFilePath.mFontFullPath = file.getAbsolutePath();
				}
			}
		}
		// return true when Chinese font found
		return (mDefaultGBFontFilePath != null && mDefaultGBFontFilePath.mFontFullPath.length() != 0);
	}

	/**
	 * find system English font
	 * 
	 *@return is found
	 */
	private boolean findSysAnsiFontFile() {
		File rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts");
		if (!rootFontFile.exists()) {
			rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath() + File.separator + "font");
			if (!rootFontFile.exists() || !rootFontFile.canRead())
				return false;
		}
		if (!rootFontFile.canRead())
			return false;
		ArrayList<String> names = new ArrayList<String>();
		names.add(DROID_FONT_ENG_NAME_STRING);
		names.add(DROID_FONT_SUB_ENG_NAME_STRING);
		File[] defaultAnsiFontList = rootFontFile.listFiles(new FindFile(FONT_FILE_EXTENTION, names));
		if (defaultAnsiFontList == null || defaultAnsiFontList.length == 0) {
			// return false when font file is empty
			return false;
		}
		if (mDefaultAnsiFontFilePath == null)
			mDefaultAnsiFontFilePath = new SingleFontInfo();
		// Takes the first match. File.listFiles gives no order, so which file wins when several
		// match is not fixed.
		mDefaultAnsiFontFilePath.mFontFullPath = defaultAnsiFontList[0].getAbsolutePath();
		// return true when English font found
		return ((mDefaultAnsiFontFilePath != null && mDefaultAnsiFontFilePath.mFontFullPath.length() != 0));
	}

	/**
	 * find other font files under the system root
	 * 
	 *@return is found
	 */
	private boolean findSysOtherFontFile() {
		// Walks the entire system root recursively, so this can touch many directories.
		File rootFile = new File(Environment.getRootDirectory().getAbsolutePath());
		if (!rootFile.exists()) {
			return false;
		}
		if (mOtherSysFontFilePathList == null) {
			mOtherSysFontFilePathList = new ArrayList<SingleFontInfo>();
		}
		// find font
		browseFileList(rootFile, FONT_FILE_EXTENTION);
		if (mOtherSysFontFilePathList != null && mOtherSysFontFilePathList.size() != 0) {
			mIsOtherSysFontExist = true;
			return true;
		}
		return false;
	}

	/**
	 * collect font files recursively into the other system font list
	 * 
	 *@param rootFile
	 *            document directory
	 *@param strExtName
	 *            file extention
	 */
	private void browseFileList(File rootFile, String strExtName) {
		// Anything the filter returns that is not a plain file is walked as a directory. A null
		// listing from an unreadable directory is skipped.
		File files[] = rootFile.listFiles(new FindFile(strExtName));
		if (files != null) {
			for (File subFile : files) {
				if (subFile.isFile()) {
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.mFontFullPath = subFile.getAbsolutePath();
					singleFontInfo.mFontName = FileUtil.getFileNameByPath(singleFontInfo.mFontFullPath);
					// check whether it is a Chinese or English font
					boolean bFlag = isGBFontFile(singleFontInfo.mFontFullPath);
					if (!bFlag) {
						bFlag = isAnsiFontFile(singleFontInfo.mFontFullPath);
					}
					mOtherSysFontFilePathList.add(singleFontInfo);
				} else {
					browseFileList(subFile, strExtName);
				}
			}
		}
	}

	/**
	 * get font file name from file path
	 * 
	 *@param fontFilePath
	 *            file path
	 *@return font file name
	 */
	private String getFontFileNameByPath(String fontFilePath) {
		// Returns null rather than an empty name for a null or empty path.
		if (fontFilePath == null || fontFilePath.length() == 0) {
			return null;
		}
		return FileUtil.getFileNameByPath(fontFilePath);
	}

	/**
	 * get font file name from file path
	 * 
	 *@param fontFilePathList
	 *            font path list
	 *@return is got
	 */
	private boolean getFontFileNameByPath(ArrayList<SingleFontInfo> fontFilePathList) {
		// An empty or null list returns false. Any exception while naming also returns false.
		if (fontFilePathList == null || fontFilePathList.size() == 0) {
			return false;
		}
		// assign the file name of each path to mFontName
		try {
			int fontListSize = fontFilePathList.size();
			for (int i = 0; i < fontListSize; i++) {
				if (fontFilePathList.get(i) != null && fontFilePathList.get(i).mFontFullPath != null) {
					fontFilePathList.get(i).mFontName = FileUtil.getFileNameByPath(fontFilePathList.get(i).mFontFullPath);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * get font file name
	 * 
	 *@param fontFilePathList
	 *            font file path list
	 *@return is got
	 */
	private boolean getFontFileNameByTTF(ArrayList<SingleFontInfo> fontFilePathList) {
		if (fontFilePathList == null || fontFilePathList.size() == 0) {
			return false;
		}
		// assign the font name read from each file to mFontName
		try {
			int fontListSize = fontFilePathList.size();
			int i = 0;
			for (i = 0; i < fontListSize; i++) {
				if (fontFilePathList.get(i) != null && fontFilePathList.get(i).mFontFullPath != null) {
					String fontName = readFileContent(fontFilePathList.get(i).mFontFullPath);
					if(fontName == null)
						break;
					fontFilePathList.get(i).mFontName = readFileContent(fontFilePathList.get(i).mFontFullPath);
				}
			}
			// fall back to file names when a font name can't be read
			if (i < fontListSize){
				// The loop stops at the first font whose name can't be read. In that case every
				// entry's name, including ones already read, is replaced by its file name, so the
				// list never mixes both kinds of name.
				getFontFileNameByPath(fontFilePathList);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * read font info
	 * 
	 * @param filePath
	 *            file path
	 * @return font name
	 */
	public String readFileContent(String filePath) {
		// Returns an empty string, not null, for an empty path. Callers that fall back on null
		// keep the empty name.
		if (filePath == null || filePath.length() == 0) {
			return "";
		}
		FontNameGetter fontNameGetter = new FontNameGetter() ;
		return fontNameGetter.getFontName(filePath);
	}

	/******************************
	 * store font info
	 ***********************************************************/
	/**
	 * read font info file
	 * 
	 *@return font info
	 */
	private boolean readStoredFontInfo() {
		// This path must match the one used in saveFontInfo, or stored fonts will never be found.
		String fontFullPath = Kit.getInstance().getCacheDir() + File.separator + "FontsInfo.xml"; //$NON-NLS-1$
		File fontsFile = new File(fontFullPath);
		if (!fontsFile.exists()) {
			return false;
		}

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(fontsFile);
			Element root = doc.getDocumentElement();

			NodeList nodeList = root.getElementsByTagName("SysFontsInfo"); // get
																			// system
																			// node
			// font count
			int nItemCount = nodeList.getLength();
			// Stored system entries take precedence. When any SysFontsInfo element exists,
			// OtherSysFontsInfo elements are not read at all. The system list is created when
			// missing.
			if (nItemCount > 0) {
				if (mSysFontFilePathList == null)
					mSysFontFilePathList = new ArrayList<SingleFontInfo>();
				for (int i = 0; i < nItemCount; i++) {
					Element fontsRoot = (Element) nodeList.item(i);
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					// DOM getAttribute returns an empty string, not null, when the attribute is
					// missing, so such entries get empty paths or names.
					singleFontInfo.mFontFullPath = fontsRoot.getAttribute("SysFontFileStorePath"); //$NON-NLS-1$
					singleFontInfo.mFontName = fontsRoot.getAttribute("SysFontFileStoreName"); //$NON-NLS-1$
					mSysFontFilePathList.add(singleFontInfo);
				}
				// success
				mIsSysFontExist = true;
				return true;
			}

			nodeList = root.getElementsByTagName("OtherSysFontsInfo"); // get
																		// other
																		// system
																		// node
			// font count
			nItemCount = nodeList.getLength();
			if (nItemCount > 0) {
				for (int i = 0; i < nItemCount; i++) {
					Element fontsRoot = (Element) nodeList.item(i);
					SingleFontInfo singleFontInfo = new SingleFontInfo();
					singleFontInfo.mFontFullPath = fontsRoot.getAttribute("OtherSysFontFileStorePath"); //$NON-NLS-1$
					singleFontInfo.mFontName = fontsRoot.getAttribute("OtherSysFontFileStoreName"); //$NON-NLS-1$
					mOtherSysFontFilePathList.add(singleFontInfo);
				}
				// success
				mIsOtherSysFontExist = true;
				return true;
			}

		} catch (IOException | SAXException | ParserConfigurationException | NullPointerException | NumberFormatException e) {
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * save font info file
	 */
	public final void saveFontInfo() {
		// Nothing is saved until settings have been initialised.
		if (SettingsInfo.getInstance() == null) {
			return;
		}

		String content;
		// The XML is built before the file is touched. The old file is then deleted and recreated,
		// so a failed write leaves no file or only part of one.
		content = writeFontsInfo();
		try {
			File fileFolder = new File(Kit.getInstance().getCacheDir());
			if (!fileFolder.exists()) {
				fileFolder.mkdir();
			}
			String fontFullPath = Kit.getInstance().getCacheDir() + File.separator + "FontsInfo.xml"; //$NON-NLS-1$
			File file = new File(fontFullPath);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream output = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(output);
			osw.write(content);
			osw.close();
			output.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * write font info
	 * 
	 *@return font string
	 */
	private String writeFontsInfo() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// Declares UTF-8 and standalone="yes" in the XML header.
			serializer.startDocument("UTF-8", true); //$NON-NLS-1$
			serializer.startTag("", "FontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			// readStoredFontInfo does not check the version attribute.
			serializer.attribute("", "Version", "1"); //$NON-NLS-1$ //$NON-NLS-2$

			// write system font info, one element per font
			if (mIsSysFontExist && mSysFontFilePathList != null) {
				// Writes one SysFontsInfo element per system font, carrying its path and name as
				// attributes.
				int nSysFontListLen = mSysFontFilePathList.size();
				for (int i = 0; i < nSysFontListLen; i++) {
					serializer.startTag("", "SysFontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.attribute("", "SysFontFileStorePath", mSysFontFilePathList.get(i).mFontFullPath); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.attribute("", "SysFontFileStoreName", mSysFontFilePathList.get(i).mFontName); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.endTag("", "SysFontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// write other system font info, one element per font
			if (mOtherSysFontFilePathList == null || mOtherSysFontFilePathList.size() == 0) {
			} else {
				int nOtherSysFontListLen = mOtherSysFontFilePathList.size();
				for (int i = 0; i < nOtherSysFontListLen; i++) {
					serializer.startTag("", "OtherSysFontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.attribute("", "OtherSysFontFileStorePath", mOtherSysFontFilePathList.get(i).mFontFullPath); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.attribute("", "OtherSysFontFileStoreName", mOtherSysFontFilePathList.get(i).mFontName); //$NON-NLS-1$ //$NON-NLS-2$
					serializer.endTag("", "OtherSysFontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			serializer.endTag("", "FontsInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			serializer.endDocument();

		} catch (Exception e) {
		}
		// On an exception, whatever was written so far is returned, which may be incomplete XML.
		return writer.toString();
	}
	
	/**
	 * Returns a fresh entry with empty path and name and state 0.
	 */
	public SingleFontInfo getNewSingleFontInfo() {
		return new SingleFontInfo();
	}

}
