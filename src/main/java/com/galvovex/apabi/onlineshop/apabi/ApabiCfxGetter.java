/*
 * Supplies a download task with a book's trigger data fetched from the shop's book manager and, on
 * request, a copy of that data written to disk. getCfxContent and getCfxFilePath both fetch lazily
 * through getBuff, which logs on again and then asks for the trigger info by file UID. The bytes
 * are cached in mBuff so later calls reuse them, but a null result is not cached, so every call
 * after a failure tries again.
 */
package com.galvovex.apabi.onlineshop.apabi;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
 * 功能：
 * 定义大全Cfx文件获取类
 * 
 * 
 */
public class ApabiCfxGetter implements CfxGetter {
	
	private String mFileUID;
	/**
	 * Cached trigger data; null until the first successful fetch.
	 */
	private byte[] mBuff = null;
	
	public ApabiCfxGetter(String fileUID) {
		mFileUID = fileUID;
	}

	@Override
	public int getActionType() {
		return 2;
	}
	
	@Override
	public boolean isOnlineShop() {
		return true;
	}
	
	@Override
	public String getShopName() {
		return JusCenter.getApabiCurrentDirName();
	}

	@Override
	public byte[] getCfxContent() {
		if( mBuff == null ) {
			mBuff = getBuff();
		}
		return mBuff;
	}

	@Override
	public int getFailedReason() {
		return 0;
	}

	@Override
	public String getCfxFilePath() {
		if (mBuff == null) {
			mBuff = getBuff();
		}
		
		if (mBuff == null){
			return null;
		}
		
		try {
			String cfxPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + "/cfxFiles";
			File cacheRootPath = new File(cfxPath);
			if (!cacheRootPath.exists()) {
				cacheRootPath.mkdirs();
			}
			String fileName = FileUtil.filterInvalidChar(mFileUID);
			// One file per book, named from the filtered UID, so a later call overwrites the same
			// file.
			File file = new File(cfxPath+"/"+fileName+".cfx");
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");  
			try {
				// Truncates first so bytes left from a longer earlier file do not remain after the
				// write.
				randomFile.setLength(0);
				randomFile.write(mBuff);
			} finally {
				randomFile.close();
			}

			return file.getAbsolutePath();
		} catch (IOException e) {
			DebugLog.e(e);
			e.printStackTrace();
		}
		return null;
	}
	
	protected byte[] getBuff() {
		if (ApabiShopActivity.mApabiBooksMgr != null && mFileUID != null) {
			// A failed re-logon returns null without asking for trigger info.
			if (ApabiShopActivity.mApabiBooksMgr.relogOn() == false) {
				return null;
			}
			
			return ApabiShopActivity.mApabiBooksMgr.getTriggerInfo(mFileUID);
		}

		return null;
	}

}
