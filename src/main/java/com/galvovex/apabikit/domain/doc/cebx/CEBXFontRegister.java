/*
 * Keeps one CEBXFileWrapper that initializes the CEBX kit and registers font files with it. Both
 * initialize and registerFont initialize through CEBXSyncCaller and set mIsKitInitialized, and
 * registerFont does so on demand, taking resDir from the base class when none is given. destroy
 * destroys the wrapper and resets both fields, so a later call creates a fresh wrapper.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.content.Context;

import com.galvovex.apabikit.domain.doc.FontRegister;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;

public class CEBXFontRegister extends FontRegister
{
	private CEBXFileWrapper mFileWrapper = null;
	private boolean mIsKitInitialized = false;
	
	@Override
	public boolean isInitialized()
	{
		return mIsKitInitialized;
	}

	@Override
	public boolean initialize(Context context, String resDir, String workingDir, String drmWorkingDir)
	{
		super.init(resDir, workingDir, drmWorkingDir);
		if (mIsKitInitialized)
		{
			return true;
		}
		
		if (mFileWrapper == null)
		{
			mFileWrapper = new CEBXFileWrapper();
		}
		if (CEBXSyncCaller.init(mFileWrapper, resDir, workingDir, drmWorkingDir))
		{
			mIsKitInitialized = true;
		}
		return mIsKitInitialized;
	}

	@Override
	public boolean registerFont(String fontFilePath, String resDir)
	{
		if (fontFilePath == null || fontFilePath.length() == 0)
		{
			return false;
		}
		if (resDir == null || resDir.length() == 0)
		{
			// Falls back to the resource directory stored by the base class in initialize.
			resDir = getResDir();
		}
		if (mFileWrapper == null)
		{
			mFileWrapper = new CEBXFileWrapper();
		}
		if (!CEBXSyncCaller.init(mFileWrapper, resDir, getWorkingDir(), getDRMWorkingDir()))
		{
			return false;
		}
		mIsKitInitialized = true;
		
		return registerFontIntoKit(fontFilePath);
	}
	
	private boolean registerFontIntoKit(String fontFilePath)
	{
		if (fontFilePath == null)
		{
			return false;
		}
		
		if (mFileWrapper == null)
		{
			return false;
		}
		
		// The font is registered under the file name taken from its path, and an empty name is
		// rejected.
		final String registerName = FileUtil.getFileNameByPath(fontFilePath);
		if (registerName == null || registerName.length() == 0)
		{
			return false;
		}
		return !mFileWrapper.RegisterFontFaceName(registerName, fontFilePath);
	}

	@Override
	public void destroy()
	{
		// Nothing is destroyed unless the kit was initialized.
		if (mFileWrapper == null || mIsKitInitialized == false)
		{
			return;
		}
		
		mFileWrapper.Destroy();
		mIsKitInitialized = false;
		mFileWrapper = null;
	}

}
