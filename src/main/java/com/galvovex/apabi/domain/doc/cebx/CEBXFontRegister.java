/*
 * Registers fonts with the CEBX kernel through one CEBXFileWrapper kept for the register's
 * lifetime. initialize() loads system fonts, initializes the kernel with the reader root, working
 * and DRM dirs, and registers the two default face names and then the custom fonts. registerFont()
 * adds one more font later, initializing the kernel with a cache working dir if needed. Each font
 * is registered under its file name as the face name. destroy() releases the wrapper only after
 * initialize() has succeeded.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.content.Context;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.doc.FontRegister;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * The implement of FontsRegister for cebx.
 * 
 */
public class CEBXFontRegister extends FontRegister
{	
	private CEBXFileWrapper mFileWrapper = null;
	/**
	 * Set when either the default fonts or the custom fonts were registered; destroy() resets it.
	 */
	private boolean mIsKitInitialized = false;

	@Override
	public boolean isInitialized()
	{
		return mIsKitInitialized;
	}
	
	@Override
	public boolean initialize(Context context)
	{
		// After one success, repeat calls do nothing.
		if (mIsKitInitialized)
		{
			return true;
		}
		
		if (!ReaderDataEntry.getInstance().loadSysFonts(context))
		{
			// If system fonts fail to load, nothing is registered and false is returned.
			return mIsKitInitialized;
		}
		
		if (mFileWrapper == null)
		{
			mFileWrapper = new CEBXFileWrapper();
		}
		
		String resDir = getApabiReaderRoot();
		String tmpDir = JusCenter.getWorkingDir();
		if (APISyncCaller.init(mFileWrapper, resDir, tmpDir, JusCenter.getDRMWorkingDir()))
		{
			mFileWrapper.RegisterFontFaceName("DefaultAnsiFontName", getDefaultAnsiFontPath());
			mFileWrapper.RegisterFontFaceName("DefaultGBFontName", getDefaultGBFontPath());
			mIsKitInitialized = true;
		}
		
		// Hands the custom list to FontInfo; registerCustomFonts() fetches the list again itself.
		ArrayList<FontInfo.SingleFontInfo> customFontFileList = getCustomFontFileList();
		FontInfo.getInstance().getCustomFontFileList(customFontFileList);
		
		// Success here also marks the kit initialized, even when the default-font init above
		// failed.
		if (registerCustomFonts(resDir, tmpDir, JusCenter.getDRMWorkingDir()))
		{
			mIsKitInitialized = true;
		}
		return mIsKitInitialized;
	}

	private boolean registerCustomFonts(String resDir, String workingDir, String powerDir)
	{
		// Fails only when both dirs are null; a single null dir is passed on to init.
		if (resDir == null && workingDir == null)
		{
			return false;
		}
		
		ArrayList<FontInfo.SingleFontInfo> customFontFileList = getCustomFontFileList();
		if (customFontFileList == null || customFontFileList.size() == 0)
		{
			return false;
		}
		
		if (mFileWrapper == null)
		{
			mFileWrapper = new CEBXFileWrapper();
		}
		if (!APISyncCaller.init(mFileWrapper, resDir, workingDir, powerDir))
		{
			return false;
		}
		
		// the default fonts are already registered under their own face names
		for (FontInfo.SingleFontInfo singleFontInfo : customFontFileList)
		{
			if (singleFontInfo != null
					&& singleFontInfo.getFontFullPath() != null
					&& !singleFontInfo.getFontFullPath().equalsIgnoreCase(getDefaultGBFontPath())
					&& !singleFontInfo.getFontFullPath().equalsIgnoreCase(getDefaultAnsiFontPath()))
			{
				registerFontIntoKit(singleFontInfo.getFontFullPath());
			}
		}		
		// True even when some of the individual registrations failed.
		return true;
	}
	
	@Override
	public boolean registerFont(String path, String resourceDir)
	{
		// An empty resource dir falls back to the reader root. The call fails when the resource
		// dir or the DRM dir is null, or when init fails.
		if (path == null || path.length() == 0)
		{
			return false;
		}
		
		if (resourceDir == null || resourceDir.length() == 0)
		{
			resourceDir = getApabiReaderRoot();
		}
		String workingDir = createWorkingDir();
		
		if (mFileWrapper == null)
		{
			mFileWrapper = new CEBXFileWrapper();
		}

		if (resourceDir == null || JusCenter.getDRMWorkingDir() == null)
		{
			return false;
		}

		if (!APISyncCaller.init(mFileWrapper, resourceDir, workingDir, JusCenter.getDRMWorkingDir()))
		{
			return false;
		}
		
		return registerFontIntoKit(path);
	}
	
	private boolean registerFontIntoKit(String path)
	{
		if (path == null)
		{
			return false;
		}
		
		if (mFileWrapper == null)
		{
			return false;
		}
		
		// The face name is the file name taken from the path.
		String facename = FileUtil.getFileNameByPath(path);
		if (facename == null || facename.length() == 0)
		{
			return false;
		}
		
		return !mFileWrapper.RegisterFontFaceName(facename, path);
	}
	
	@Override
	public void destroy()
	{
		// Destroys the wrapper only after initialize() succeeded; a wrapper created by
		// registerFont() alone is kept.
		if (mFileWrapper == null || !mIsKitInitialized)
		{
			return;
		}
		
		mFileWrapper.Destroy();
		mIsKitInitialized = false;
		mFileWrapper = null;
	}
	
	private String createWorkingDir()
	{
		// The working dir is tmp under the cache root. The result is null only if mkdir() throws
		// SecurityException; a false mkdir() result still returns the path.
		String absWorkingDir = getApabiReaderCacheRoot() + File.separator + "tmp";
		File workingDir = new File(absWorkingDir);
		if (!workingDir.exists())
		{
			try
			{
				workingDir.mkdir();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return absWorkingDir;
	}
}
