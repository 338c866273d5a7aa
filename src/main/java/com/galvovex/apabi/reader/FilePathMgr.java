/*
 * Resolves and creates the directory tree the reader keeps on the device. init picks a writable
 * base location and records the application root and its Cache directory, and most getters build
 * their paths from those two fields. Missing directories are made with single-level mkdir calls,
 * so each level is created in turn, parent before child. Several getters cache their path in a
 * field on first use. Resource, font and online-shop paths hang under the root or Cache, with shop
 * directory names supplied by JusCenter, and a static lookup searches fixed locations for an
 * existing settings file.
 */
package com.galvovex.apabi.reader;

import android.content.Context;
import android.os.Environment;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance holds mutable path state; init(Context) or setApabiReaderRoot must run before the
 * path getters, since many return null or an empty string while the root is unset.
 */
public class FilePathMgr
{
	public final static String READER_ROOT_CACHE_NAME = "Cache";		// 缓存目录
	public final static String READER_ROOT_RESOURCE_NAME = "Resource";  // 资源目录
	public final static String READER_FONT_DIRECTORY_NAME = "Font";		// 字体目录
	
	// 定制字库字体目录名
	public final static String READER_USER_DEFINATION_FONT_DIRECTORY_NAME = "CustomFont";

	// document 目录名和 workdir 目录名
	public final static String READER_DOCUMENT = "document";
	public final static String READER_WORKDIR = "workdir";

	
	// 资源文件子目录
	public final static String[] READER_RES_SUB_DIRS =
	{
		"BinarySchema",
		"CodeConvert",
		"Font",
		"Hyphen",
		"CIDToUnicode",
		"CMap",
		"GuessLanguage",
	};

	/**
	 * getResFilePath hands these out as paths relative to the reader root, indexed by position.
	 */
	public final static String[] READER_RES_FILES =
	{
		"Cmyk2rgb.dat",
		"empty.cebx",
		"config.xml",
	};	
	
    /**
     * File name placed directly under the cache root by getRecentDatasFilePath.
     */
    private final static String RECENT_FIEL_BANE = "recentfiles.xml";
    
    public final static String DEFAULT_GB_FONTNAME = "DefaultGBFontName";
    public final static String DEFAULT_ANSI_FONTNAME = "DefaultAnsiFontName";
    public final static String DEFAULT_GB_FILENAME = "FZLanTingKanHei_R_GBK.ttf";
    public final static String DEFAULT_ANSI_FILENAME =  "FZLanTingKanHei_R_GBK.ttf";

    
    public final static String DEFAULT_FONTNAME = "方正兰亭刊黑";
   
	/**
	 * Name of the per-user download status directory; getApabiDirPathByFile also splits incoming
	 * paths on this name.
	 */
	public final static String APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH = "UserDownloadStatus";

	private final static String WEIBO_DIRECTORY_PATH = "weibo";
	private final static String SINA_WEIBO_FILE_PATH = "sina.xml";
	private final static String TENCENT_WEIBO_FILE_PATH = "tencent.xml";
    private final static String SHOP_LIST_INFO_FILE_PATH = "shoplist.xml";
    private final static String SETTING_FILE_NAME = "Settings.xml";
    
	/**
	 * Null until a findWritableDir attempt or setApabiReaderRoot assigns it; several getters treat
	 * null as not initialised.
	 */
	private String mApabiReaderRoot;//this path must be the root path of the application.
	/**
	 * Starts empty rather than null, so getApabiReaderCacheRoot derives Root/Cache lazily when
	 * only the root was set.
	 */
	private String mApabiReaderCacheRoot = "";
	private String mApabiReaderTmpDir;
	private String mRecentFilePath;
	private String mSinaWeiboUserInfoDir = null;
	private String mTencentWeiboUserInfoDir = null;
	private String mShopListInfoPath = null;	///< the local download shop list file path
	private String mSettingsFilePath = null;
	private String mDefaultGBFontPath = null;
	private String mDefaultAnsiFontPath = null;

	private String mResourDir;
	/**
	 * Sized from READER_RES_SUB_DIRS, and its order matters because getFontResourDirPath asks for
	 * index 2. An entry set from outside overrides the derived path in createDirForSubRes; all
	 * entries start null and nothing here fills them.
	 */
	public String[] mResourceSubDirs = new String[READER_RES_SUB_DIRS.length];
	private String mCustomFontResDir;

       /**
        * Set by init to the app files directory plus /workdir; the directory itself is not
        * created.
        */
       private String workDir;

	public FilePathMgr() {}
	public FilePathMgr(Context context)
	{
		init(context);
	}
	
	public boolean init(Context context)
	{
		return findWritableDir(context);
	}
	
	/**
	 * mApabiReaderCacheRoot starts as an empty string and setApabiReaderCacheRoot ignores null, so
	 * in practice this reduces to whether a root has been recorded.
	 */
	public boolean isInitialized()
	{
		return mApabiReaderRoot != null && mApabiReaderCacheRoot != null;
	}
	
	private boolean findWritableDir(Context context)
	{
        // Recorded before any storage probe, so it is set even when init returns false.
        workDir = context.getFilesDir().getAbsolutePath() + "/workdir";
              
		// Candidates are tried in order: external storage, the app files directory, the system
		// data directory, then fixed sdcard paths. The first one that yields an existing Cache
		// directory wins and leaves its root and cache paths in the fields.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// External storage gets an ApabiReader subfolder as the root.
			if(createResourceFileDir(context, Environment.getExternalStorageDirectory()))
			{
				return true;
			}
		}
		// The files directory itself becomes the root, so the cache is filesDir/Cache.
		if(context.getFilesDir().exists() && context.getFilesDir().canWrite() && createResourceFileDir(context, context.getFilesDir(), false))
		{
			return true;
		}
		
		// The data directory gets a subfolder named after the package as the root.
		if(Environment.getDataDirectory().exists() && Environment.getDataDirectory().canWrite() && createResourceFileDir(context, Environment.getDataDirectory(), true))
		{
			return true;
		}
		
		// Last resort is /mnt/sdcard, or /sdcard when the former is absent, using the same
		// ApabiReader layout as external storage.
		String sdcardPath = File.separator + "mnt" + File.separator + "sdcard";
		File file = new File(sdcardPath);
		if(!file.exists())
		{
			sdcardPath = File.separator + "sdcard";
			file = new File(sdcardPath);
		}
		
		if(file.exists())
		{
			if(file.canWrite() && createResourceFileDir(context, file))
			{
				return true;
			}
		}
		// A failed attempt may still have set mApabiReaderRoot, so it is cleared here and this
		// returns false when no cache directory was created.
		mApabiReaderRoot = null;
		return mApabiReaderRoot == null || mApabiReaderRoot.length() == 0 ? false : true;
	}
	
	/**
	 * get the readable path
	 * the priority is:
	 * 		Environment.getExternalStorageDirectory() (when mounted),Environment.getRootDirectory(),
	 * 		Environment.getDataDirectory(),context.getFilesDir(),context.getCacheDir()
	 * @return
	 */
	public String getReadablePath(Context context)
	{
		// The branches form an else-if chain keyed on the first condition only. When external
		// storage is mounted, the other locations are never consulted, so an unreadable mounted
		// card yields null.
		String path = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File file = Environment.getExternalStorageDirectory();
			if(file.exists() && file.canRead())
			{
				path = file.getAbsolutePath();
			}
		}
		else if(Environment.getRootDirectory().canRead())
		{
			File file = Environment.getRootDirectory();
			if(file.exists() && file.canRead())
			{
				path = file.getAbsolutePath();
			}
		}
		else if(Environment.getDataDirectory().canRead())
		{
			File file = Environment.getDataDirectory();
			if(file.exists() && file.canRead())
			{
				path = file.getAbsolutePath();
			}
		}
		else if(context.getFilesDir().canRead())
		{
			File file = context.getFilesDir();
			if(file.exists() && file.canRead())
			{
				path = file.getAbsolutePath();
			}
		}
		else if(context.getCacheDir().canRead())
		{
			File file = context.getCacheDir();
			if(file.exists() && file.canRead())
			{
				path = file.getAbsolutePath();
			}
		}
		return path;
	}
	/**
	 * Example: base /storage/x gives root /storage/x/ApabiReader and cache
	 * /storage/x/ApabiReader/Cache. The fields are assigned before creation, so a failed attempt
	 * still leaves them pointing at this base. mkdir makes only one level, which is why the root
	 * is created before the cache.
	 */
	private boolean createResourceFileDir(Context context, File file)
	{
		if(!file.canWrite())
		{
			return false;
		}
		mApabiReaderRoot = file.getAbsolutePath() + File.separator + "ApabiReader";
		
		File root = new File(mApabiReaderRoot);
		if(!root.exists())
		{
			root.mkdir();
		}
		mApabiReaderCacheRoot = mApabiReaderRoot + File.separator + READER_ROOT_CACHE_NAME;
		
		File cacheRoot = new File(mApabiReaderCacheRoot);
		if(!cacheRoot.exists())
		{
			cacheRoot.mkdir();
		}
		return cacheRoot.exists();
	}
	
	/**
	 * With isCreateSubDir the root is base/<package name>; otherwise it is the base itself. As in
	 * the two-argument form, the result is whether the Cache directory exists afterwards.
	 */
	private boolean createResourceFileDir(Context context, File file, boolean isCreateSubDir)
	{
		if(!file.canWrite())
		{
			return false;
		}
		if(isCreateSubDir)
		{
			mApabiReaderRoot = file.getAbsolutePath() + File.separator + context.getPackageName();
			File root = new File(mApabiReaderRoot);
			if(!root.exists())
			{
				root.mkdir();
			}
		}
		else
		{
			mApabiReaderRoot = file.getAbsolutePath();
		}
		mApabiReaderCacheRoot = mApabiReaderRoot + File.separator + READER_ROOT_CACHE_NAME;
		
		File cacheRoot = new File(mApabiReaderCacheRoot);
		if(!cacheRoot.exists())
		{
			cacheRoot.mkdir();
		}
		return cacheRoot.exists();
	}

	/**
	 * get the directory path of the specifies fonts
	 * 
	 * @return
	 */
	public String getReaderFontDirPath()
	{
		// Returns an empty string, not null, when no root is set.
		if(mApabiReaderRoot == null || mApabiReaderRoot.length() == 0)
		{
			return "";
		}
		// Builds Root/Resource and then Root/Resource/Font, creating each level in turn; it reads
		// mApabiReaderRoot directly rather than mResourDir.
		String resourDir = mApabiReaderRoot + File.separator + READER_ROOT_RESOURCE_NAME;
		File file = new File(resourDir);//if not the resource directory then create the directory
		if(!file.exists())
		{
			file.mkdir();
		}
		String fontDir = resourDir + File.separator + READER_FONT_DIRECTORY_NAME;
		file = new File(fontDir);//if not the font directory then create the directory
		if(!file.exists())
		{
			file.mkdir();
		}
		return fontDir;
	}

	/**
	 * 
	* Title: getCustomFontDirPath<br>
	* Description: 获得使用定制字库的存放目录 <br>
	* @return
	 */
	public String getCustomFontDirPath()
	{
		if (mApabiReaderRoot == null || mApabiReaderRoot.length() == 0)
		{
			return "";
		}
		
		// This is the same path getCustomFontResDir derives when the resource directory comes from
		// this root, but this method never creates the directory.
		String destfontFilePath = mApabiReaderRoot 
		+ File.separator + READER_ROOT_RESOURCE_NAME
		+ File.separator + READER_USER_DEFINATION_FONT_DIRECTORY_NAME ;
		
		if (null == destfontFilePath)
		{
			return "";
		}
		
		return destfontFilePath;
	}
	
	/**
	 * set the apabi reader root cache dir
	 * 
	 * @param path
	 */
	public void setApabiReaderCacheRoot(String path)
	{
		if(path == null || path.length() == 0)
		{
			return;
		}
		// Stored as given; getApabiReaderCacheRoot later returns it without creating it.
		mApabiReaderCacheRoot = path;
	}
	
	/**
	 * get the apabi reader root cache dir
	 * @return return the dir,if the global root doesn't exist then return null
	 */
	public String getApabiReaderCacheRoot()
	{
		// A root is required even when a cache path was set explicitly, so after a failed init
		// this returns null although the cache field may still hold a path.
		if(mApabiReaderRoot == null)
		{
			return null;
		}
		if(mApabiReaderCacheRoot == null || mApabiReaderCacheRoot.length() == 0)
		{
			// Example: root /r with an empty cache field yields /r/Cache, which is created if
			// missing.
			mApabiReaderCacheRoot = mApabiReaderRoot + File.separator + READER_ROOT_CACHE_NAME;
			if(!FileUtil.isFileExist(mApabiReaderCacheRoot))
			{
				File file = new File(mApabiReaderCacheRoot);
				file.mkdir();
			}
		}
		return mApabiReaderCacheRoot;
	}
	
	/**
	 * set the apabi reader root
	 * 
	 * @param path
	 */
	public void setApabiReaderRoot(String path)
	{
		if(path == null || path.length() == 0)
		{
			return;
		}
		// Only the root changes. Cached derived paths such as mResourDir, mRecentFilePath and a
		// non-empty mApabiReaderCacheRoot keep pointing at their old locations.
		mApabiReaderRoot = path;
	}
	
	/**
	 * get the apabi reader root path
	 * the path is directory path of the application.
	 * 
	 * @return
	 */
	public String getApabiReaderRoot()
	{
		return mApabiReaderRoot;
	}
	
	/**
	 * set the file path of the recent data file
	 * 
	 * @param path
	 */
	public void setRecentFilesDataFilePath(String path)
	{
		// Accepts null or empty, which makes the next getRecentDatasFilePath call derive the
		// default again.
		mRecentFilePath = path;
	}
	
	/**
	 * get the file path of the recent data file
	 * 
	 * @return
	 */
	public String getRecentDatasFilePath()
	{
		if(mRecentFilePath != null && mRecentFilePath.length() != 0)
		{
			return mRecentFilePath;
		}
		// The default is Cache/recentfiles.xml, cached in the field after the first derivation;
		// the file itself is not created.
		String cachepath = getApabiReaderCacheRoot();
		if(cachepath == null)
		{
			return null;
		}
		mRecentFilePath = cachepath + File.separator + RECENT_FIEL_BANE;
		return mRecentFilePath;
	}
	
	/**
	 * get the dir of the temporary files of the apabi reader
	 * 
	 * @return
	 */
	public String getWorkingDir()
	{
		if(mApabiReaderTmpDir != null && mApabiReaderTmpDir.length() != 0)
		{
			return mApabiReaderTmpDir;
		}
		String cachePath = getApabiReaderCacheRoot();
		if(cachePath == null)
		{
			return null;
		}

		// Assigned before the directory is made; once set, later calls return this path without
		// checking the directory.
		mApabiReaderTmpDir = cachePath + File.separator + "tmp";
		File tempDir = new File(mApabiReaderTmpDir);

		if(!tempDir.exists())
		{
			try
			{
				// mkdir reports ordinary failure through its return value, which is ignored here;
				// only a SecurityException makes this method return null.
				tempDir.mkdir();
			}
			catch (SecurityException ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
		return mApabiReaderTmpDir;
	}
	
	public String getTencentWeiboFilePath()
	{
		// Computed once and then cached; the weibo directory is created as a side effect of the
		// first call.
		if(mTencentWeiboUserInfoDir == null)
		{
			mTencentWeiboUserInfoDir = getWeiboDirPath() + File.separator + TENCENT_WEIBO_FILE_PATH;
		}
		return mTencentWeiboUserInfoDir;
	}
	
	public String getSinaWeiboFilePath()
	{
		if(mSinaWeiboUserInfoDir == null)
		{
			mSinaWeiboUserInfoDir = getWeiboDirPath() + File.separator + SINA_WEIBO_FILE_PATH;
		}
		return mSinaWeiboUserInfoDir;
	}
	
	public String getWeiboDirPath()
	{
		// The directory is checked, and created if missing, on every call.
		String weiboDir = getApabiReaderCacheRoot() + File.separator + WEIBO_DIRECTORY_PATH;
		if(!FileUtil.isFileExist(weiboDir))
		{
			File file = new File(weiboDir);
			file.mkdir();
		}
		return weiboDir;
	}
	
	/**
	 * get the file path of the shop list information file
	 * 
	 * @return
	 */
	public String getShopListFilePath()
	{
		// Cached after the first call; only the directory is created, not the list file itself.
		if(mShopListInfoPath != null)
		{
			return mShopListInfoPath;
		}
		// This call already creates the local shop directory, so the mkdir below only repeats that
		// step.
		String onlineShopDir = getOnlineShopLocalDirPath();	// 在线商店本地目录地址
		File file = new File(onlineShopDir);
		if(!file.exists())
		{
			file.mkdir();
		}
		mShopListInfoPath = onlineShopDir + File.separator + SHOP_LIST_INFO_FILE_PATH;
		return mShopListInfoPath;
	}
	
		/** get the file path of the settings file*/
	public String getSettingsFilePath()
	{
		// mSettingsFilePath is only read in this class, so the derived Cache/Settings.xml path is
		// rebuilt on each call.
		if(mSettingsFilePath != null && mSettingsFilePath.length() != 0)
		{
			return mSettingsFilePath;
		}
		String cacheDir = getApabiReaderCacheRoot();
		if(cacheDir == null)
		{
			return null;
		}
		return cacheDir + File.separator + SETTING_FILE_NAME;
	}
	
	/**
	 * get the online shop current dir path
	 * 
	 * @return
	 */
	public String getOnlineShopCurrentDirPath()
	{
		// The JusCenter name is appended with no separator, so the cache root and name are joined
		// exactly as returned; the same holds in the other online-shop getters.
		String onlineShopDirPath = getApabiReaderCacheRoot() + JusCenter.getOnlineShopCurrentDirName();
       		if(!FileUtil.isFileExist(onlineShopDirPath))
		{
			File file = new File(onlineShopDirPath);
			file.mkdir();
		}
		return onlineShopDirPath;
	}

	/**
	 * get the online shop default dir path
	 * 
	 * @return
	 */
	public String getOnlineShopDefaultDirPath()
	{
		String onlineShopDirPath = getApabiReaderCacheRoot() + JusCenter.getOnlineShopDefaultDirName();
		File file = new File(onlineShopDirPath);
		if(!file.exists())
		{
			file.mkdir();
		}
		return onlineShopDirPath;
	}
	
	/**
	 * get the online shop local dir path
	 * 
	 * @return
	 */
	public String getOnlineShopLocalDirPath()
	{
		String onlineShopDirPath = getApabiReaderCacheRoot() + JusCenter.getOnlineShopLocalDirName();
		File file = new File(onlineShopDirPath);
		if(!file.exists())
		{
			file.mkdir();
		}
		return onlineShopDirPath;
	}
	
	/**
	 * get the apabi dir path by the apabi file path
	 * 
	 * @return
	 */
	public String getApabiDirPathByFile(String str)
	{
		// Returns everything before the first UserDownloadStatus, trailing separator included. For
		// example, /c/L/u1/UserDownloadStatus/a.xml gives /c/L/u1/, which is created if missing.
		if(str == null || str.length() == 0)
		{
			return null;
		}
		if(!str.contains(APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH))
		{
			return null;
		}
		int index = str.indexOf(APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH);

		if(index < 0)
		{
			return null;
		}
		String userInfo = str.substring(0, index);
		File file = new File(userInfo);
		if(!file.exists())
		{
			file.mkdir();
		}
		return userInfo;
	}
	
	/**
	 * verify if the apabi directory path is the default apabi dir
	 * 
	 * @param apabiPath
	 * @return
	 */
	public boolean isDafaultApabiDir(String apabiPath)
	{
		// Matches by substring anywhere in the path, not by prefix. Any path containing the
		// default shop name, a separator and the default Apabi name counts.
		if(apabiPath == null)
		{
			return false;
		}
		String apabiDir = JusCenter.getOnlineShopDefaultDirName() + File.separator + JusCenter.getApabiDefaultDirName();
		if(apabiPath.contains(apabiDir))
		{
			return true;
		}
		return false;
	}
	/**
	 * get the default apabi dir
	 * 
	 * @return
	 */
	public String getDefaultApabiDir()
	{
		// Creates the default shop directory first, then the Apabi directory inside it.
		String onlineShopDir = getOnlineShopDefaultDirPath();
		String apabiDir = onlineShopDir + File.separator + JusCenter.getApabiDefaultDirName();
		if(!FileUtil.isFileExist(apabiDir))
		{
			File file = new File(apabiDir);
			file.mkdir();
		}
		return apabiDir;
	}
	
	/**
	 * get the apabi local dir of the user the file path belongs to
	 * 
	 * @return
	 */
	public String getApabiLocalDir(String str)
	{
		if(str == null)
		{
			return null;
		}
		
		String onlineShopDir = getApabiReaderCacheRoot() + JusCenter.getOnlineShopLocalDirName();
		File file = new File(onlineShopDir);
		
		if(!file.exists())
		{
			file.mkdir();
		}

		// Precondition: str must start with the local shop directory plus one separator and hold a
		// further '/' after the user directory name, otherwise substring throws
		// StringIndexOutOfBoundsException. The prefix is skipped by length, not compared.
		String relativePath = str.substring(onlineShopDir.length() + 1);

		  // Example: with local directory /c/L, /c/L/u1/x/a.xml gives relative u1/x/a.xml, nIndex
		  // 2, user name u1 and result /c/L/u1.
		  int nIndex = relativePath.indexOf("/");
		String userDirName = relativePath.substring(0, nIndex);
		String userDirPath = onlineShopDir + File.separator + userDirName;
		file = new File(userDirPath);
		if(!file.exists())
		{
			file.mkdir();
		}
		
		return userDirPath;
	}
	
	public ArrayList<String> getApabiLocalUserDirList()
	{
		String onlineShopDir = getApabiReaderCacheRoot() + JusCenter.getOnlineShopLocalDirName();
		File file = new File(onlineShopDir);
		if(!file.exists())
		{
			file.mkdir();
		}
		File[] files = file.listFiles();
		if(files == null || files.length == 0)
		{
			return null;
		}
		
		// Returns null both when the directory is empty and when it holds only plain files, since
		// the list is created only on the first subdirectory found.
		ArrayList<String> usersInfo = null;
		
		for(File fileTemp: files)
		{
			if(fileTemp == null || !fileTemp.exists() || fileTemp.isFile())
			{
				continue;
			}
			String path = fileTemp.getAbsolutePath();
			if(path == null)
			{
				continue;
			}
			if(usersInfo == null)
			{
				usersInfo = new ArrayList<String>();
			}
			// The status path is only composed, not checked or created, so listed paths need not
			// exist yet.
			String pathTemp = path + File.separator + APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH;
			if(pathTemp == null || pathTemp.length() == 0)
			{
				continue;
			}
			usersInfo.add(pathTemp);
		}
		
		return usersInfo;
	}
	
	public String getApabiLocalDirPath(final String serverId)
	{
		if(serverId == null || serverId.length() == 0)
		{
			return null;
		}
		// serverId becomes one path segment under the local shop directory, and both are created
		// if missing.
		String localStoreDirPath = getOnlineShopLocalDirPath() + File.separator + serverId;
		File file = new File(localStoreDirPath);
		if(!file.exists())
		{
			file.mkdir();
		}
		return localStoreDirPath;
	}
	
	/**
	 * get the apabi user dir path.when the new book downloaded completely,the data will saved here
	 * 
	 * @param filePath the path of the new downloaded apabi download infomation
	 * @return
	 */
	public String getApabiLocalUserDir(String filePath)
	{
		if(filePath == null)
		{
			return null;
		}
		// Relies on getApabiLocalDir's preconditions on filePath; the status directory is then
		// made inside the returned user directory.
		String path = getApabiLocalDir(filePath);
		if(path == null)
		{
			return null;
		}
		String statusDirPath = path + File.separator + APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH;
		File file = new File(statusDirPath);
		if(!file.exists())
		{
			file.mkdir();
		}
		return statusDirPath;
	}
	
	/**
	 * get the path of the user download status dir in the current Apabi dir
	 * 
	 * @return
	 */
	public String getApabiUserDownloadStatusDir()
	{
		String apabiUserDownloadStatusDir = null;
		// Creates the current shop directory, the current Apabi directory and its
		// UserDownloadStatus in that order, because each mkdir makes only one level.
		String onlineShopDir = getOnlineShopCurrentDirPath();
		if(!FileUtil.isFileExist(onlineShopDir))
		{
			File onlineShopFolder = new File(onlineShopDir);
			onlineShopFolder.mkdir();
		}
		
		String apabiDir = onlineShopDir + File.separator + JusCenter.getApabiCurrentDirName();
		if(!FileUtil.isFileExist(apabiDir))
		{
			File apabiFolder = new File(apabiDir);
			apabiFolder.mkdir();
		}
		apabiUserDownloadStatusDir = apabiDir + File.separator + APABI_USER_DOWNLOAD_STATUS_DIRECTORY_PATH;
		if(!FileUtil.isFileExist(apabiUserDownloadStatusDir))
		{
			File statusFolder = new File(apabiUserDownloadStatusDir);
			statusFolder.mkdir();
		}
		return apabiUserDownloadStatusDir;
	}
	/**
	 * 字库文件放在阅读器字体目录下
	 * 
	 * @return
	 */
	public String getApabiGBFontPath()
	{
		// With no root set, the font directory is an empty string, so this yields just a separator
		// and the file name.
		return getReaderFontDirPath() + File.separator + DEFAULT_GB_FILENAME;
	}
	
	public String getApabiAnsiFontPath()
	{
		// DEFAULT_ANSI_FILENAME holds the same file name as DEFAULT_GB_FILENAME, so both getters
		// return one path.
		return getReaderFontDirPath() + File.separator + DEFAULT_ANSI_FILENAME;
	}
	
	/**
	 * set the path of the default font
	 * 
	 * @param path
	 */
	public void setDefaultGBFontPath(String path) 
	{
		if(path == null || path.length() == 0)
		{
			return;
		}
		mDefaultGBFontPath = path;
	}

	/**
	 * get the path of the font
	 * 
	 * @return
	 */
	public String getDefaultGBFontPath()
	{
		// Null until setDefaultGBFontPath stores a non-empty path; nothing here derives a default.
		return mDefaultGBFontPath;
	}
	
	/**
	 * set the path of the default font
	 * 
	 * @param path
	 */
	public void setDefaultAnsiFontPath(String path) 
	{
		if(path == null || path.length() == 0)
		{
			return;
		}
		mDefaultAnsiFontPath = path;
	}

	/**
	 * get the path of the font
	 * 
	 * @return
	 */
	public String getDefaultAnsiFontPath()
	{
		return mDefaultAnsiFontPath;
	}
	
	/**
	 * set the resource dir path
	 * 
	 * @param path
	 */
	private void setResourDir(String path)
	{
		if(path == null || path.length() == 0)
		{
			return ;
		}
		mResourDir = path;
	}
	
	/**
	 * get the resource directory path
	 * 
	 * @return
	 */
	public String getResourDir()
	{
		if(mResourDir != null && mResourDir.length() != 0)
		{
			return mResourDir;
		}
		if(mApabiReaderRoot == null)
		{
			return null;
		}
		// Derived once from the root and cached; later root changes do not update it.
		setResourDir(mApabiReaderRoot + File.separator + READER_ROOT_RESOURCE_NAME);
		
		File file = new File(mResourDir);
		if(!file.exists())
		{
			file.mkdir();
		}
		return mResourDir;
	}
	public String getFontResourDirPath()
	{
		// Index 2 of READER_RES_SUB_DIRS is Font, so this gives Resource/Font under the resource
		// directory.
		return createDirForSubRes(2);
	}
	public int getCountOfSubRes()
	{
		return READER_RES_SUB_DIRS.length;
	}
	
	public int getCountOfResFiles()
	{
		return READER_RES_FILES.length;
	}
	
	public String getResFilePath(int nIndex)
	{
		if (nIndex < 0 || nIndex >= READER_RES_FILES.length)
		{
			return null;
		}
		// Relative to the reader root, not absolute; for example, index 1 gives
		// Resource/empty.cebx.
		return READER_ROOT_RESOURCE_NAME + File.separator + READER_RES_FILES[nIndex];
	}	
	
	public String createDirForSubRes(int index)
	{
		if(index < 0 || index >= mResourceSubDirs.length)
		{
			return null;
		}
		// A preset entry wins. Otherwise the path is derived and created but not stored back, so
		// each call rebuilds it.
		String path = mResourceSubDirs[index];
		if(path != null && path.length() != 0)
		{
			return path;
		}
		String resouceDir = getResourDir();
		if(resouceDir == null)
		{
			return null;
		}
		String subRes = resouceDir + File.separator + READER_RES_SUB_DIRS[index];
		File file = new File(subRes);
		if(!file.exists())
		{
			file.mkdir();
		}
		return subRes;
	}
	public String getDirForSubRes(int index)
	{
		if(index < 0 || index >= mResourceSubDirs.length)
		{
			return null;
		}
		// Relative counterpart of createDirForSubRes; nothing is created here.
		return READER_ROOT_RESOURCE_NAME + File.separator + READER_RES_SUB_DIRS[index];
	}

	/**
	 * 
	* Title: setCustomFontResDir <br>
	* Description: 设置保存散字库目录 <br>
	* @param path
	 */
	public void setCustomFontResDir(String path)
	{
		// Accepts null or empty, which makes the next getCustomFontResDir call derive the default
		// again.
		mCustomFontResDir =  path;
	}

	/**
	 * 
	* Title: getCustomFontResDir <br>
	* Description: 获得使用定制字库的存放目录 <br>
	* @return
	 */
	public String getCustomFontResDir()
	{
		if(mCustomFontResDir != null && mCustomFontResDir.length() != 0)
		{
			return mCustomFontResDir;
		}
		
		String resouceDir = getResourDir();
		if(resouceDir == null)
		{
			return null;
		}
		
		mCustomFontResDir = resouceDir + File.separator + READER_USER_DEFINATION_FONT_DIRECTORY_NAME;
		
		File file = new File(mCustomFontResDir);
		if(!file.exists())
		{
			file.mkdir();
		}
		
		return mCustomFontResDir;
	}
    public void setWorkDir(String workdir)
    {
        // Replaces the value init recorded; no directory is created.
        workDir = workdir;
    }
    public String getWorkDir()
    {
        return workDir;
    }
	/**
	 * 取得设定文件的路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getSettingsFilePath(Context context)
	{
		// Candidates are tried in order: the external ApabiReader/Cache layout when mounted, the
		// files-directory Cache layout, the external layout again without the mount check, then
		// /mnt/sdcard. Only an existing file is returned; otherwise the result is null.
		String settingsFilePathExt =  "ApabiReader" + File.separator
            + READER_ROOT_CACHE_NAME + File.separator + SETTING_FILE_NAME;
		
		String settingsFilePath = null;
		File file = null;
		
		// 首先在SDCARD中查找设定文件
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			file = Environment.getExternalStorageDirectory();
			if(file.canWrite())
			{
				settingsFilePath = file.getAbsolutePath();
			}
		}
		settingsFilePath = settingsFilePath + File.separator + settingsFilePathExt;
		
		if(FileUtil.isFileExist(settingsFilePath))
		{
			return settingsFilePath;
		}
		
		// 如果不存在，则在context.getFilesDir()中查找
		file = context.getFilesDir();
		if(file.exists() && file.canWrite())
		{
			settingsFilePath = file.getAbsolutePath();
		}
		// This candidate matches the layout init creates when the files directory itself is the
		// root.
		settingsFilePath = settingsFilePath + File.separator + READER_ROOT_CACHE_NAME + File.separator + SETTING_FILE_NAME;
		
		if(FileUtil.isFileExist(settingsFilePath))
		{
			return settingsFilePath;
		}
		
		// 如果仍不存在，则再次使用SDCARD
		file = Environment.getExternalStorageDirectory();
		if(file.exists() && file.canWrite())
		{
			settingsFilePath = file.getAbsolutePath();
		}
		settingsFilePath = settingsFilePath + File.separator + settingsFilePathExt;
		
		if(FileUtil.isFileExist(settingsFilePath))
		{
			return settingsFilePath;
		}
		
		// 最后使用/mnt/sdcard
		String sdcardPath = File.separator + "mnt" + File.separator + "sdcard";
		settingsFilePath = sdcardPath + File.separator + settingsFilePathExt;
		
		if(FileUtil.isFileExist(settingsFilePath))
		{
			return settingsFilePath;
		}
		return null;
	}
}
