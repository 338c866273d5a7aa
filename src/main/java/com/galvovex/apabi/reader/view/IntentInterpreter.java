package com.galvovex.apabi.reader.view;

import android.content.Intent;
import android.net.Uri;

import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.PathConnector;
import com.galvovex.apabi.util.ReaderLog;

/**
 * 根据Intent来辅助解读文档路径。<br>
 * 必须先调用interpret()，再调用其它方法。
 */
public class IntentInterpreter {
	/**
	 * The cfx file scheme from web content.
	 */
	public static final String SCHEME_CALLED_BY_WEB = "reader.apabi";

	/**
	 * The cfx file scheme from web content, alternative form.
	 */
	public static final String SCHEME_CALLED_BY_WEB2 = "apabir";

	/**
	 * The cfx file scheme from app.  Generate from Uri.fromFile(file) and Intent.setData(uri),
	 * where file is of the File type on specified path.
	 */
	public static final String SCHEME_CALLED_BY_APP_FILE = "file";

	/**
	 * The "CEBXFilePath" key from standard apabi cfx file via file manager.
	 */
	public static final String CONTENT_FILE_PATH = "CEBXFilePath";

	/**
	 * The "CEBXDirectoryPath" key from standard apabi cfx file via file manager.
	 */
	private static final String DIRECTORY_FOR_SCAN = "CEBXDirectoryPath";

	/**
	 * call type: from web content
	 */
	public static final int FILE_LINK = 1;

	/**
	 * call type: from app
	 */
	public static final int CALLED_BY_APP = 2;

	/**
	 * call type: normal call, not sure of the source.  Now used for normal operation.
	 */
	public static final int NORMAL = 3;

	private static final String tag = "IntentInterpreter";

	private int mCallType = -1;

	/**
	 * cache of file path
	 */
	private String mFilePath = null;
	private Intent mIntent = null;

	/**
	 * 构造。
	 */
	public IntentInterpreter()
	{
	}

	/**
	 * 全局性的参数填充。<br>
	 * -- 填充调用源；<br>
	 * -- 填充路径；<br>
	 * 必须先调用此方法，然后方可调用其它方法获得路径信息等。
	 * @param intent 对应的intent，<b>非null</b>
	 * @param bCheckFileValidity 是否检查文档的有效性
	 * @return 如文档路径验证失败，返回false<br>
	 * -- <b>注意</b>：null intent会导致返回false
	 */
	public boolean interpret(Intent intent, boolean bCheckFileValidity)
	{
		// Cleared first so a failed call leaves no path or call type from an earlier intent.
		// mIntent is replaced even when null.
		clear();

		mIntent = intent;
		if (null == mIntent) {
			ReaderLog.t(tag, "interpret", "intent null");
			return false;
		}

		Uri uri = mIntent.getData();
		if (null == uri) {
			ReaderLog.t(tag, "interpret", "uri null");
			return false;
		}

		return parseUri(uri, bCheckFileValidity);
	}

	/**
	 * 得到调用源
	 * @return 调用源
	 */
	public int getCallType()
	{
		return mCallType;
	}

	/**
	 * 是否是cfx文件。
	 * @return 是否是cfx文件
	 */
	public boolean isCfxFile()
	{
		// The lowercased path is compared with the lowercase CFX_EXTENT, so the extension match
		// ignores case.
		return ((null != mFilePath)
				&& mFilePath.toLowerCase().endsWith(IntentInterpreter.CFX_EXTENT));
	}

	/**
	 * CFX文件路径。
	 * @return CFX文件路径
	 */
	public String getCfxFilePath()
	{
		return mFilePath;
	}

	/**
	 * 得到目录扫描的路径。
	 * @return 目录扫描的路径
	 */
	public String getScanDir()
	{
		if (null == mIntent)
			return null;

		String path = mIntent.getStringExtra(DIRECTORY_FOR_SCAN);
		if (null == path)
			return null;

		return new PathConnector().addPath(path).ensureEndWithFileSep().getResult();
	}

	/**
	 * 得到内容文件路径，属于标准的调用。注意，此类不验证路径指向的文档的合法性。
	 * @return 内容文件路径字符串
	 */
	public String getContentFilePath()
	{
		if (null == mIntent)
			return null;

		return mIntent.getStringExtra(CONTENT_FILE_PATH);
	}

	public boolean isExternalCall()
	{
		// Within this class mCallType is only ever -1 or CALLED_BY_APP. After a successful
		// interpret this is true.
		return mCallType == CALLED_BY_APP || mCallType == FILE_LINK;
	}

	/**
	 * 得到文件路径。
	 * @return 文件路径
	 */
	public String getFilePath()
	{
		return mFilePath;
	}

	private void clear()
	{
		mCallType = -1;
		mFilePath = null;
	}

	private boolean parseUri(Uri uri, boolean bCheckFileValidity)
	{
		String scheme = uri.getScheme();
		if (null == scheme) {
			ReaderLog.t(tag, "interpret", "scheme null");
			return false;
		}

		// The file scheme and both web schemes go through the same path, and all end as
		// CALLED_BY_APP.
		if (SCHEME_CALLED_BY_APP_FILE.equals(scheme)
			|| SCHEME_CALLED_BY_WEB.equals(scheme)
			|| SCHEME_CALLED_BY_WEB2.equals((scheme))) {
			// 用户调用
			ReaderLog.t(tag, "interpret", "is external call.");
			return parseThridPartyIntent(uri, bCheckFileValidity);
		} else {
			// Any other scheme makes interpret return false, because parseFileLink always returns
			// false.
			return parseFileLink(uri);
		}
	}

	private boolean parseFileLink(Uri uri)
	{
		return false;
	}

	private boolean parseThridPartyIntent(Uri uri, boolean bCheckFileValidity)
	{
		if (null == uri)
			return false;

		String path = uri.getPath();
		if (null == path)
			return false;

		// Existence is checked only on request. Otherwise the path from the URI is stored
		// unchecked.
		if (bCheckFileValidity && !FileUtil.isFileExist(path)) {
			ReaderLog.t(tag, "path invalid", (path == null)?"" : path);
			return false;
		}

		mFilePath = path;
		mCallType = CALLED_BY_APP;

		return true;
	}

	public static final String CFX_EXTENT = ".cfx";
}
