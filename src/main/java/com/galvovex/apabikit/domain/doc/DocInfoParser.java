package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.PathConnector;
import com.galvovex.apabikit.util.StringUtil;
import com.galvovex.cebxkit.internal.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

import java.io.File;

/**
 * Base for format-specific parsers. The directories and device id come from outside through init
 * and initDeviceId, and subclasses read them only through the getters, which return null until
 * those calls are made.
 */
public abstract class DocInfoParser {
	
	public static final int DocType_NoSecurity = 0x01;
	public static final int DocType_DRMSecurity = 0x02;
	public static final int DocType_KeySecurity = 0x03;
	
	protected CEBXCBFileOP fileOPCallback;
	protected static final String tag = "DocInfoParser"; //$NON-NLS-1$
	public static final int LEFT_MARGIN=10;
	public static final int RIGHT_MARGIN=6;
	
	
	protected String mFilePath = null;
	protected String mBookInfoFolder = null;
	/**
	 * Defaults to true, so createFolderIfDesired creates the cache folder unless a subclass clears
	 * this flag.
	 */
	protected boolean mCreateBookInfoFolderIfNeed = true;
	private String resDir;
	private String workingDir;
	private String drmWorkingDir;	
	private String deviceId;
	
	public void init(String resDir, String workingDir, String drmWorkingDir){
		this.resDir = resDir;
		this.workingDir = workingDir;
		this.drmWorkingDir = drmWorkingDir;
	}
	
	public void initDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	
	public boolean hasFileOP(){
		return fileOPCallback != null;	
	}
	
	public void setFileOPCallback(CEBXCBFileOP fileOPCallback){
		this.fileOPCallback    = fileOPCallback;
	}
	
	//由外部初始化
	protected String getResDir(){
		return resDir;
	}
	//由外部初始化
	protected String getWorkingDir(){
		return workingDir;
	}
	
	protected String getDRMWorkingDir(){
		return drmWorkingDir;
	}

	protected String getDeviceId(){
		return deviceId;
	}
	
	
	
	
	protected String mDefaultAuthor;
	/**
	 * 设置默认作者名
	 */
	public void setDefaultAuthor(String defaultAuthor) {
		if (defaultAuthor == null) {
			mDefaultAuthor = ""; //$NON-NLS-1$
		} else {
			// A null author is stored as an empty string so later reads never see null. Otherwise
			// '%' and the subclass's getConcreteExtension() are passed to StringUtil.replace.
			mDefaultAuthor = StringUtil.replace(defaultAuthor, '%', getConcreteExtension());
		}
	}

	
	
	/**
	 * 设置缓存文件的目录
	 * 
	 * @param bookinfoFolder
	 *            缓存文件的目录
	 */
	public void setBookinfoCacheDir(String bookinfoFolder) {
		// A null argument leaves any earlier folder in place, so isReadyToDecodeCover keeps its
		// previous answer.
		if (bookinfoFolder == null)
			return;
		PathConnector pc = new PathConnector();
		// The trailing separator is removed because getCoverPath adds File.separator itself.
		mBookInfoFolder = pc.addPath(bookinfoFolder).ensureNoTailFileSep().getResult();
	}
	
	/**
	 * 是否已经准备好可以对章节封面进行解码，通过调用
	 * {@link #setBookinfoCacheDir(String)}方可完成准备
	 * 
	 * @return 是否准备好
	 */
	public boolean isReadyToDecodeCover() {
		return mBookInfoFolder != null;
	}
	
	/**
	 * Open the specified file and prepare to do something else.
	 * 
	 * @param filePath
	 *            specified file's absolute path
	 * @return if succeed to open the specified file
	 */
	public abstract boolean open(String filePath, String resDir, String workingDir, String drmWorkingDir, 
			String deviceId);
	
	/**
	 * Close the specified file, if you have opened a file, you must call this
	 * method whenever you want to exit.
	 */
	public abstract void close();
	
	/**
	 * Get the specified fileInfo.
	 * @return the book's information, null means exception
	 */
	public abstract FileInfo getBookInfo();
	
	abstract protected String getConcreteExtension();
	
	public String getFilePath() {
		return mFilePath;
	}
	
	/**
	 * 获取文件真实的扩展名，是由扩展名推导的，而不是由代码中的相关变量
	 * 
	 * @param defaultIfFailed
	 *            如果获取失败将返回传入的默认值
	 */
	public String getExtension(String defaultIfFailed) {
		if (mFilePath == null)
			return defaultIfFailed;
		
		// The extension is taken from the file path, so it can differ from getConcreteExtension().
		// A null or empty result falls back to the caller's default.
		String ret = FileUtil.getFileExt(mFilePath);
		if (ret == null || ret.length() == 0)
			return defaultIfFailed;
		return ret;
	}
	
	
	
	/**
	 * 获取章节的标题
	 * @return 章节的标题，返回Null表示失败
	 */
	public String getTitle() {
		if (mFilePath == null)
			return null;
		return FileUtil.getFileNameByPath(mFilePath);
	}
	
	
	protected byte[] getCoverData() {
		return null;
	}
	/**
	 * 为第一页获取封面
	 * 
	 * @return 封面的位图
	 */
	protected Bitmap getFirstCover( int imageWidth,int imageHeigth,int density) {
		return null;
	}

	/**
	 * 获取封面
	 * 
	 * @param isFirstPage
	 *            是否是第一页的封面
	 * @param imageWidth
	 *            封面位图的宽度
	 * @param imageHeigth
	 *            封面位图的高度
	 * @param density
	 *            屏幕每英寸的点数
	 * @return 封面位图
	 */
	public Bitmap getCover(boolean isFirstPage, int imageWidth,int imageHeigth,int density) {
		// Try to get cover data first
		byte[] coverData = getCoverData();
		// Embedded cover bytes take priority. An empty array counts as no cover and falls through
		// to the first-page cover.
		if (coverData != null && coverData.length > 0) {
			return decodeCoverBmp(coverData, imageWidth, imageHeigth);
		}
		// Otherwise we try to get cover for first page
		return getFirstCover(imageWidth, imageHeigth, density);
	}
	
	/**
	 * 实用方法，将字节数组解码为位图
	 * 
	 * @param data
	 *            字节数组
	 * @param imageWidth
	 *            解码后的最大位图的宽度
	 * @param imageHeigth
	 *            解码后的最大位图的高度
	 * @return 解码后的位图
	 */
	private Bitmap decodeCoverBmp(byte[] data,int imageWidth,
			int imageHeigth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be known before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		
		// This must be reset, or the second decodeByteArray would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = calcBookCoverSampleSize(options.outWidth,
				options.outHeight, imageWidth, imageHeigth);

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	
	
	/**
	 * 计算解码字节为位图的采样大小
	 * 
	 * @param srcWidth
	 *            原始图片的宽度
	 * @param srcHeight
	 *            原始图片的高度
	 * @param aimedWidth
	 *            目标位图最大的宽度
	 * @param aimedHeight
	 *            目标位图最大的高度
	 * @return 采样尺寸
	 */
	private int calcBookCoverSampleSize(int srcWidth, int srcHeight,
			int aimedWidth, int aimedHeight) {
		// Integer division, so aimedWidth and aimedHeight must be non-zero or this throws
		// ArithmeticException. Example: a 1200x1600 source with a 300x400 target gives ratios 4
		// and 4, so the sample size is 4. A source smaller than the target, or a failed bounds
		// decode with -1 sizes, gives 0 or less, which is clamped to 1. The larger ratio is used,
		// but flooring can leave the result above the target: 1000/300 gives 3, which is 333 px.
		int ratioX = srcWidth / aimedWidth;
		ratioX = ratioX > 0 ? ratioX : 1;
		int ratioY = srcHeight / aimedHeight;
		ratioY = ratioY > 0 ? ratioY : 1;
		return ratioX > ratioY ? ratioX : ratioY;
	}
	
	
	/**
	 * 判断是否创建存取摘要的文件夹.
	 * 
	 * @return 是否创建了摘要文件夹
	 */
	protected boolean createFolderIfDesired() {
		// When creation is switched off this reports success, so callers continue as if the folder
		// exists.
		if (!mCreateBookInfoFolderIfNeed)
			return true; // false means don't need create folder.
		return createFolderForBookInfo();
	}
	
	/**
	 * 在准备的缓存文件夹创建子文件夹
	 * 
	 * @return 创建是否成功
	 */
	protected boolean createFolderForBookInfo() {
		if (mBookInfoFolder == null)
			return false;
		File file = new File(mBookInfoFolder);
		try {
			// An existing directory counts as success, and mkdirs also creates missing parents. A
			// SecurityException is reported as false.
			if (file.isDirectory())
				return true;
			return file.mkdirs();
		} catch (SecurityException e) {
			return false;
		}
	}
	
	/**
	 * 获取文件封面的缓存路径，方便文件之间的区分
	 * 
	 * @param filePath
	 *            文件的路径
	 * @return 封面的缓存路径
	 */
	protected String getCoverPath(String filePath) {
		// Requires setBookinfoCacheDir to have been called first. getUniqueFileName keeps covers
		// of different files apart inside the one folder.
		String coverPath = mBookInfoFolder + File.separator
				+ FileUtil.getUniqueFileName(filePath) + ".dat"; //$NON-NLS-1$
		return coverPath;
	}
	
	
	/**
	 * Get the number of pages included in the book.
	 * 
	 * @return page number of the specified book
	 */
	public int getPageCount() {
		// Default for parsers that do not report pages. This method, getCatalog and getPageData
		// return 0 or null unless overridden.
		return 0;
	}
	
	

	/**
	 * Get all the chapters in the specified book.
	 * 
	 * @return all the chapters in the specified book
	 */
	public CatalogData getCatalog() {
		return null;
	}
	
	public abstract int getDocSecurityType();
	
	public Bitmap getPageData(int page, int imageWidth, int imageHeight,
			int screenDPI, CommonRect rt_data) {
		return null;
	}
	
	
}
