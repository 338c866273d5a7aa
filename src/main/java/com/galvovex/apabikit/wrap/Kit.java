/*
 * Sets up a native e-book reading kit on Android and holds its state as a single shared instance.
 * initialize works in a fixed order: it loads the native library, builds and creates the working
 * directories, copies bundled assets under the Resource directory, and makes sure the two default
 * fonts exist. If the copied fonts are missing, it copies the device's own fonts, registers the
 * defaults with the CEBX, PDF and TXT engines, and records screen density and a device identifier.
 * The directory and font fields set during initialize are what the getters and the engine init
 * calls read afterwards.
 */
package com.galvovex.apabikit.wrap;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.domain.doc.cebx.CEBXSyncCaller;
import com.galvovex.apabikit.domain.doc.epub.EPUBSyncCaller;
import com.galvovex.apabikit.domain.doc.pdf.PDFSyncCaller;
import com.galvovex.apabikit.domain.doc.txt.TXTSyncCaller;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.FindFile;
import com.galvovex.apabikit.util.FontNameGetter;
import com.galvovex.apabikit.util.StringUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.txtkit.TXTAPIWrapper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Single shared instance that owns the app's root, cache, working and resource paths, and the
 * default and system font descriptors used by the document engines.
 */
public class Kit {
    public static final String DEFAULT_GB_FONTNAME = "DefaultGBFontName";
    public static final String DEFAULT_GB_FILENAME = "DroidSansFallback.ttf";
    public static final String DEFAULT_ANSI_FONTNAME = "DefaultAnsiFontName";
    public static final String DEFAULT_ANSI_FILENAME = "DroidSerif-Regular.ttf";
    public static final String FONT_FILE_EXTENTION_WITH_DOT = ".ttf";
    public static final String FONT_FILE_EXTENTION = "ttf";

    /**
     * Return codes of loadLibrary: zero means the library was already present or has just been
     * loaded.
     */
    private static final int SUCCESS_INIT = 0;
    private static final int ERROR_LOADLIBRARY = 1;
    private static final String DROID_FONT_ENG_NAME_STRING = "DroidSerif-Regular";
    private static final String DROID_FONT_CHN_NAME_STRING = "DroidSansFallback";
    private static final String DROID_FONT_SUB_ENG_NAME_STRING = "regular";
    private static final String DROID_FONT_SUB_CHN_NAME_STRING = "fallback";

    private static final String CacheDirName = "Cache";
    private static final String ResourceDirName = "Resource";
    private static final String CustomFontDirName = "SelfDefFont";
    private static final String WorkDirName = "workdir";
    private static final String FontDirName = "Font";
    private static final String EPUBDirName = "epub";
    private static final String PageInfoDirName = "pageInfo";

    /**
     * Asset folders under Resource that are copied one level deep into the same relative folders
     * under the app root.
     */
    private static final String[] ResourceSubDirs = {"BinarySchema", "CodeConvert", "Font", "Hyphen",
            "CIDToUnicode", "CMap", "GuessLanguage"};
    /**
     * Single asset files copied directly under Resource.
     */
    private static final String[] ResourceFiles = {"Cmyk2rgb.dat", "empty.cebx"};

    public FontInfo.SingleFontInfo getDefaultGBFont() {
        return defaultGBFont;
    }

    public void setDefaultGBFont(FontInfo.SingleFontInfo defaultGBFont) {
        this.defaultGBFont = defaultGBFont;
    }

    public FontInfo.SingleFontInfo getDefaultAnsiFont() {
        return defaultAnsiFont;
    }

    public void setDefaultAnsiFont(FontInfo.SingleFontInfo defaultAnsiFont) {
        this.defaultAnsiFont = defaultAnsiFont;
    }

    /**
     * Created lazily by getInstance; there is no lock, so the first call decides the instance.
     */
    static private Kit instance = null;

    static public Kit getInstance() {
        if (instance == null) {
            instance = new Kit();
        }

        return instance;
    }

    private Kit() {
    }

    /**
     * Root under which Cache and Resource are built; empty or null means initDirectory has not
     * succeeded, which isInitialize checks.
     */
    private String appRootDir;
    private String cacheDir;
    private String customFontDir;
    private String workingDir;
    private String drmWorkingDir;
    private String deviceId;
    private String drdInfoDir;

    /**
     * System font descriptors found under the device font folder; they are used only as copy
     * sources for the default fonts.
     */
    private FontInfo.SingleFontInfo sysGBFont;
    private FontInfo.SingleFontInfo sysAnsiFont;
    private FontInfo.SingleFontInfo defaultAnsiFont;
    private FontInfo.SingleFontInfo defaultGBFont;
    /**
     * Stays 0 until initailizeDensity runs near the end of initialize.
     */
    private int density = 0;

    private String resourceDir;


    public String version() {
        return "ApabiKit v1.0.0";
    }

    public boolean initialize(Context context, String appRootDir) {
        // Always false, so loadResource keeps any resource file that already exists instead of
        // deleting and recopying it.
        final boolean bByNewVersion = false;

        // 加载so库
        if (loadLibrary() != SUCCESS_INIT)
            return false;

        // 初始化目录
        if (!initDirectory(context, appRootDir))
            return false;
        // The EPUB pagination reads its context from there.
        ReaderDataEntry.getInstance().setReaderShelfContext(context);

        // 加载资源resource
        loadResource(context, bByNewVersion);

        //加载默认字体
        if (!loadDefaultFonts(context)) {
            // Even when no default fonts can be provided, density and device id are still recorded
            // before reporting failure, so those getters stay usable.
            initailizeDensity(context);
            initDeviceId(context);

            return false;
        }

        // Needs defaultGBFont and defaultAnsiFont to be non-null, which initDirectory guarantees
        // by filling them with paths under Resource/Font.
        registerFont();

        initailizeDensity(context);
        initDeviceId(context);

        return true;
    }

    /**
     * 初始化deviceId
     */
    public void initDeviceId(Context context) {
        if (context == null) {
            return;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each later source is tried only when the previous one gave null or an empty string; the
        // last fallback is the secure ANDROID_ID setting.
        String deviceID = tm.getDeviceId();  // 手机设备唯一ID

        if ((deviceID == null) || (deviceID.length() == 0)) {
            deviceID = tm.getSubscriberId();  // 有些手机需要通过这个方法获取
        }

        if ((deviceID == null) || (deviceID.length() == 0)) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        this.deviceId = deviceID;
    }

    /**
     * 初始化屏幕分辨率
     *
     * @param context 显示页面的环境对象
     */
    private void initailizeDensity(Context context) {
        // The cast truncates the scale factor: a density of 2.75 is stored as 2 and 1.5 as 1.
        density = (int) context.getResources().getDisplayMetrics().density;
    }

    /**
     * 注册参加
     * 默认字体
     *
     * @return 是否成功
     */
    private boolean registerFont() {
        // CEBX注册字体
        CEBXFileWrapper cebxEPub = new CEBXFileWrapper();
        // Each engine is initialised on its own with the kit's directories. If one init returns
        // false, only that engine's font registration is skipped, and the method still returns
        // true.
        if (CEBXSyncCaller.init(cebxEPub, getAppRootDir(), getWorkingDir(), getDrmWorkingDir()) == true) {

            // Registers the default font names, not the system names, against the copied files
            // under Resource/Font.
            CEBXSyncCaller.registerFont(cebxEPub, defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            CEBXSyncCaller.registerFont(cebxEPub, defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }

        // PDF注册字体
        PDFSyncCaller pdf = new PDFSyncCaller();
        if (pdf.init(getAppRootDir(), getWorkingDir(), getDrmWorkingDir()) == true) {
            pdf.registerFont(defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            pdf.registerFont(defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }

        // TXT注册字体
        TXTAPIWrapper txt = new TXTAPIWrapper();
        if (TXTSyncCaller.init(txt, getAppRootDir(), getWorkingDir()) == true) {
            TXTSyncCaller.registerFont(txt, defaultGBFont.getFontName(), defaultGBFont.getFontFullPath());
            TXTSyncCaller.registerFont(txt, defaultAnsiFont.getFontName(), defaultAnsiFont.getFontFullPath());
        }
        return true;
    }

    /**
     * 释放各个库的资源
     */
    public void destory() {
        // Fresh wrapper objects are created only as handles for the uninit calls; none of Kit's
        // own fields are cleared, so the paths remain set afterwards.
        CEBXFileWrapper cebx = new CEBXFileWrapper();
        CEBXSyncCaller.unInit(cebx);

        EPUBAPIWrapper epub = new EPUBAPIWrapper();
        EPUBSyncCaller.unInit(epub);

        PDFSyncCaller pdf = new PDFSyncCaller();
        pdf.destroy();

        TXTAPIWrapper txt = new TXTAPIWrapper();
        TXTSyncCaller.unInit(txt);
    }

    public boolean isLibLoaded() {
        try {
            CEBXFileWrapper cebx = new CEBXFileWrapper();
            // Calling any native method raises UnsatisfiedLinkError when the library is not loaded
            // yet. That error makes this a cheap probe: a normal return means the native code is
            // available.
            cebx.GetDocumentCount();

            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            return false;
        } catch (Error e) {
            e.printStackTrace();

            return false;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    private boolean loadLib() {
        try {
            // The runtime maps this name to the platform's shared-library file name and searches
            // the app's native library path.
            System.loadLibrary("xekepubdpktxt");

            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            return false;
        } catch (SecurityException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * loading library
     *
     * @return SUCCESS_INIT——已加载或者加载成功
     * ERROR_LOADLIBRARY——加载失败
     */
    private int loadLibrary() {
        //检查库是否已加载
        if (isLibLoaded() == false) {
            //加载库
            if (loadLib() == false)
                return ERROR_LOADLIBRARY;
        }

        // Reached both when the probe succeeded and when loadLib succeeded.
        return SUCCESS_INIT;
    }

    /**
     * 初始化目录
     * 若指定的目录无效，检查外部存储可写目录、应用程序内部目录，
     * 在可写根目录下创建包名目录
     *
     * @param context    上下文
     * @param appRootDir 应用根目录
     * @return 是否成功
     */
    private boolean initDirectory(Context context, String appRootDir) {
        if (context == null) {
            return false;
        }

        //指定的路径目录无效
        if (!StringUtil.isValid(appRootDir)) {
            // Fallback when no usable root was passed. A writable external storage root gives
            // <external>/<package>, but a writable internal files dir is checked second and
            // overwrites it, so the internal choice wins when both are writable.
            File writeDir;
            String appName;

            //外部存储可写目录
            writeDir = Environment.getExternalStorageDirectory();
            appName = context.getPackageName();

            if (writeDir.canWrite() && StringUtil.isValid(appName)) {
                appRootDir = StringUtil.appendBuffer(writeDir.getAbsolutePath(), File.separator, appName);
            }

            //应用程序内部目录
            writeDir = context.getFilesDir();

            if (writeDir.canWrite()) {
                appRootDir = StringUtil.appendBuffer(writeDir.getAbsolutePath(), File.separator, appName);
            }

            //无可写目录
            if (!StringUtil.isValid(appRootDir)) {
                // Neither location was writable, so appRootDir is still invalid and no paths are
                // set.
                return false;
            }
        }

        this.appRootDir = appRootDir;
        this.cacheDir = StringUtil.appendBuffer(appRootDir, File.separator, CacheDirName);
        this.customFontDir = StringUtil.appendBuffer(appRootDir, File.separator, ResourceDirName, File.separator, CustomFontDirName);
        // The working dir always sits under internal storage, independent of appRootDir. The DRM
        // working dir below is Cache/workdir under the root.
        this.workingDir = StringUtil.appendBuffer(context.getFilesDir().getAbsolutePath(), File.separator, WorkDirName);
        this.drmWorkingDir = StringUtil.appendBuffer(this.appRootDir, File.separator, CacheDirName, File.separator, WorkDirName);
        this.resourceDir = StringUtil.appendBuffer(this.appRootDir, File.separator, ResourceDirName);
        // For example, root /r gives /r/Cache/pageInfo/epub as the EPUB page-info folder.
        this.drdInfoDir = StringUtil.appendBuffer(this.appRootDir, File.separator, CacheDirName, File.separator, PageInfoDirName, File.separator, EPUBDirName);
        //创建相关目录
        mkdirs(this.appRootDir);
        mkdirs(this.cacheDir);
        mkdirs(this.workingDir);
        mkdirs(this.drmWorkingDir);
        mkdirs(this.resourceDir);
        mkdirs(this.drdInfoDir);

        // Only filled when unset, so a font injected through setDefaultGBFont before initialize
        // keeps its path and name. Otherwise the path is e.g.
        // /r/Resource/Font/DroidSansFallback.ttf.
        if (defaultGBFont == null) {
            defaultGBFont = new FontInfo.SingleFontInfo();

            defaultGBFont.setFontFullPath(StringUtil.appendBuffer(this.resourceDir, File.separator, FontDirName, File.separator, DEFAULT_GB_FILENAME));
            defaultGBFont.setFontName(DEFAULT_GB_FONTNAME);
        }

        if (defaultAnsiFont == null) {
            defaultAnsiFont = new FontInfo.SingleFontInfo();
            defaultAnsiFont.setFontFullPath(StringUtil.appendBuffer(this.resourceDir, File.separator, FontDirName, File.separator, DEFAULT_ANSI_FILENAME));
            defaultAnsiFont.setFontName(DEFAULT_ANSI_FONTNAME);
        }

        return true;
    }

    /**
     * 加载资源文件
     *
     * @param context  应用程序上下文环境
     * @param isNewVersion 是否为新版本
     */
    private void loadResource(Context context, boolean isNewVersion) {
        // Asset paths are relative to the assets root and start with "Resource/".
        // loadSingleResource prefixes appRootDir, so asset Resource/CMap/x lands at
        // /r/Resource/CMap/x.
        String strResourceDir = ResourceDirName + File.separator;

        // One buffer is shared across every copy in this pass to avoid reallocating per file.
        byte[] buffer = new byte[2048];

        for (String name : ResourceSubDirs) {
            String resDir = StringUtil.appendBuffer(this.resourceDir, File.separator, name);
            // Target folders are created before copying because loadSingleResource creates files
            // with createNewFile, which needs the parent to exist.
            mkdirs(resDir);

            if (name != null && name.length() != 0) {
                loadSubResource(strResourceDir + name, context, buffer, isNewVersion);
            }
        }
        for (String file : ResourceFiles) {
            if (file != null && file.length() != 0) {
                loadSingleResource(context, buffer, StringUtil.appendBuffer(strResourceDir, file), isNewVersion);
            }
        }
    }

    private void mkdirs(String path) {
        File fileDir = new File(path);

        // Skips existing directories; if a plain file occupies the path, mkdirs is attempted and
        // simply fails.
        if (fileDir.exists() && fileDir.isDirectory()) return;

        fileDir.mkdirs();
    }

    /**
     * @param path  子目录包路径
     * @param context   应用程序上下文环境
     * @param buffer    缓存
     * @param isNewVersion  是否为新版本
     */
    private void loadSubResource(String path, Context context, byte[] buffer, boolean isNewVersion) {
        try {
            // Lists only the direct entries of the asset folder; an empty or missing folder copies
            // nothing.
            String[] listFiles = context.getAssets().list(path);

            if (listFiles == null || listFiles.length == 0) {
                return;
            }

            for (String file : listFiles) {
                if (file != null && file.length() != 0) {
                    loadSingleResource(context, buffer, StringUtil.appendBuffer(path, File.separator, file), isNewVersion);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载指定的资源文件
     *
     * @param context       应用程序上下文环境
     * @param buffer        缓存
     * @param resourceName  资源文件名
     * @param isNewVersion  是否为新版本
     */
    private void loadSingleResource(Context context, byte[] buffer, String resourceName, boolean isNewVersion) {
        String strtoFile = StringUtil.appendBuffer(this.appRootDir, File.separator, resourceName);
        File file = new File(strtoFile);

        // An existing file counts as already copied unless isNewVersion asks for replacement, so a
        // failed copy must not leave a file behind.
        if (file.exists()) {
            if (isNewVersion) {
                FileUtil.delFile(strtoFile);
            } else {
                return;
            }
        }

        try {
            // A create failure is logged and this resource is skipped rather than aborting the
            // whole load.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        copyFile(context, buffer, resourceName, file);
    }

    private void copyFile(Context context, byte[] buffer, String resourceName, File file) {
        FileOutputStream fos = null;
        DataOutputStream out = null;
        InputStream inputStream = null;

        try {
            //writefontfile
            fos = new FileOutputStream(file);
            out = new DataOutputStream(fos);
            // Opens the asset by its relative name; the buffer is reallocated only if a caller
            // passed null.
            inputStream = new BufferedInputStream(context.getAssets().open(resourceName));

            int length = 0;
            if (buffer == null) {
                buffer = new byte[2048];
            }

            // Copies until read returns -1 at end of stream. A zero-length read also stops the
            // loop, although blocking streams do not normally return 0.
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }

            if (fos != null) {
                fos.close();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
            // Removes the partial copy so the next initialize, which skips existing files, will
            // try again.
            file.delete();
        } finally {
            // Second close on streams already closed in the try; close on a closed stream is
            // harmless, and this path matters when an exception interrupted the try.
            closeQuietly(inputStream);
            closeQuietly(out);
            closeQuietly(fos);
        }
    }

    /**
     * Ignores null and logs close failures, so cleanup never throws from a finally block.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ready means both descriptors exist and their files are present; a missing descriptor counts
     * as not ready.
     */
    private boolean isDefaultFontsReady() {
        if (defaultGBFont == null || !FileUtil.isFileExist(defaultGBFont.getFontFullPath())) return false;

        if (defaultAnsiFont == null || !FileUtil.isFileExist(defaultAnsiFont.getFontFullPath())) return false;

        return true;
    }

    private boolean isSysFontsReady() {
        if (sysGBFont == null || !FileUtil.isFileExist(sysGBFont.getFontFullPath())) return false;

        if (sysAnsiFont == null || !FileUtil.isFileExist(sysAnsiFont.getFontFullPath())) return false;

        return true;
    }

    private boolean loadDefaultFonts(Context context) {
        // Once the copies exist under Resource/Font, system fonts are never scanned again.
        if (isDefaultFontsReady()) return true;

        if (!isSysFontsReady()) {
            // Only a failure to locate any system font is reported. A later copy failure is not,
            // so true does not prove both files were copied.
            if (findSysFontFile() == false) return false;
        }

        byte[] buffer = new byte[2048];

        // This overload reads a filesystem path, not an asset. If only one system font was found,
        // the other source path is null and that copy returns early.
        copyFile(context, buffer, sysGBFont.getFontFullPath(), defaultGBFont.getFontFullPath());

        copyFile(context, buffer, sysAnsiFont.getFontFullPath(), defaultAnsiFont.getFontFullPath());

        return true;
    }

    private void copyFile(Context context, byte[] buffer, String srcFilePath, String destFilePath) {
        FileOutputStream fos = null;
        DataOutputStream out = null;
        InputStream inputStream = null;

        try {
            // Each early return leaves the destination untouched. An existing destination is never
            // overwritten, which keeps previously copied fonts.
            if (srcFilePath == null) {
                return;
            }
            File srcFile = new File(srcFilePath);

            if (!srcFile.exists()) {
                return;
            }

            File destFile = new File(destFilePath);
            if (destFile.exists()) {
                return;
            }
            destFile.createNewFile();

            //writefontfile
            fos = new FileOutputStream(destFilePath);
            out = new DataOutputStream(fos);
            inputStream = new FileInputStream(srcFile);

            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }

            if (fos != null) {
                fos.close();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
            // Deletes the partial destination so isDefaultFontsReady reports false and a later
            // start retries.
            new File(destFilePath).delete();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(out);
            closeQuietly(fos);
        }
    }

    private boolean findSysFontFile() {
        File rootFontFile;

        // Looks in the system partition's fonts folder first and only tries a font folder when
        // fonts does not exist.
        rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath()
                + File.separator
                + "fonts");

        if (!rootFontFile.exists()) {
            rootFontFile = new File(Environment.getRootDirectory().getAbsolutePath()
                    + File.separator
                    + "font");

            if (rootFontFile.exists() && rootFontFile.canRead()) {
                //do nothing continue...
            } else {
                return false;
            }
        }

        // Also covers the case where fonts exists but cannot be read; the font folder is not tried
        // then.
        if (!rootFontFile.canRead()) {
            return false;
        }

        if (findSysGB_AnsiFontFile(rootFontFile)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean findSysGB_AnsiFontFile(File rootFontFile) {
        if (!rootFontFile.exists()) {
            return false;
        }

        // Names handed to the file filter together with the ttf extension; what the filter matches
        // on is decided by FindFile.
        ArrayList<String> sysFontFileNameList = new ArrayList<String>();

        sysFontFileNameList.add(DROID_FONT_CHN_NAME_STRING);
        sysFontFileNameList.add(DROID_FONT_ENG_NAME_STRING);
        sysFontFileNameList.add(DROID_FONT_SUB_CHN_NAME_STRING);
        sysFontFileNameList.add(DROID_FONT_SUB_ENG_NAME_STRING);


        File[] sysFontList = rootFontFile.listFiles(new FindFile(Kit.FONT_FILE_EXTENTION, sysFontFileNameList));

        if (sysFontList == null || sysFontList.length == 0) {
            return false;
        }

        // Descriptors are created before matching, so both are non-null afterwards even if their
        // paths stay unset.
        if (sysGBFont == null) {
            sysGBFont = new FontInfo.SingleFontInfo();
        }
        if (sysAnsiFont == null) {
            sysAnsiFont = new FontInfo.SingleFontInfo();
        }

        for (File sysfile : sysFontList) {
            if (sysfile == null || !sysfile.exists()) {
                continue;
            }

            String fileName = sysfile.getName();

            // The equals test is covered by contains, so e.g. DroidSansFallback.ttf becomes the GB
            // font. If several files match, the last one in listing order wins.
            if (fileName.equals(DROID_FONT_CHN_NAME_STRING) || fileName.contains(DROID_FONT_CHN_NAME_STRING)) {
                sysGBFont.setFontFullPath(sysfile.getAbsolutePath());
                sysGBFont.setFontName(getFontName(sysGBFont.getFontFullPath()));
            } else if (fileName.equals(DROID_FONT_ENG_NAME_STRING) || fileName.contains(DROID_FONT_ENG_NAME_STRING)) {
                sysAnsiFont.setFontFullPath(sysfile.getAbsolutePath());
                sysAnsiFont.setFontName(getFontName(sysAnsiFont.getFontFullPath()));
            }
        }

        // Succeeds when at least one of the two fonts got a path, not necessarily both.
        if ((sysGBFont != null && StringUtil.isValid(sysGBFont.getFontFullPath())) ||
                (sysAnsiFont != null && StringUtil.isValid(sysAnsiFont.getFontFullPath()))) {
            return true;
        }

        return false;
    }

    private String getFontName(String fontFilePath) {
        // Empty or invalid paths give an empty name without reading any file.
        if (!StringUtil.isValid(fontFilePath))
            return "";

        FontNameGetter fontNameGetter = new FontNameGetter();

        return fontNameGetter.getFontName(fontFilePath);
    }

    /**
     * 获取应用根目录
     *
     * @return 应用根目录
     */
    public String getAppRootDir() {
        return appRootDir;
    }

    /**
     * 获取缓存目录
     *
     * @return 缓存目录
     */
    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * 获取自定义字体目录
     *
     * @return 自定义字体目录
     */
    public String getCustomFontDir() {
        return customFontDir;
    }

    /**
     * 获取工作目录
     *
     * @return 根工作目录
     */
    public String getWorkingDir() {
        return workingDir;
    }

    /**
     * 获取附加工作目录
     *
     * @return 根工作目录
     */
    public String getDrmWorkingDir() {
        return drmWorkingDir;
    }

    /***
     * 获取EPUB文件存放json信息目录
     */
    public String getDrdInfoDir() {
        return drdInfoDir;
    }

    /**
     * 是否已经初始化
     *
     * @return 是否已初始化
     */
    public boolean isInitialize() {
        // Requires both a set root directory and a passing native probe, so it turns false again
        // if the library probe fails.
        return appRootDir != null && appRootDir.length() != 0 && isLibLoaded();
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 屏幕分辨率
     */
    public int getDensity() {
        return density;
    }

    /**
     * 获取设备标识
     *
     * @return 设备标识
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 返回默认字体
     * 则返回内置字体路径
     *
     * @return 默认ANSI字体路径
     */
    public String getAnsiFontPath() {
        // Returns null before initDirectory has created the descriptor. After that it returns the
        // expected path whether or not the file exists yet.
        return defaultAnsiFont == null ? null : defaultAnsiFont.getFontFullPath();
    }

    /**
     * 返回默认字体
     * 则返回内置字体路径
     *
     * @return 默认中文字体路径
     */
    public String getGbFontPath() {
        // Same rule for the GB font: null only while no descriptor has been set.
        return defaultGBFont == null ? null : defaultGBFont.getFontFullPath();
    }
}
