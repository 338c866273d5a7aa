/*
 * Supplies cfx content for one book, fetched once from cfxUrl through the shared CallerService
 * data manager and cached in mBuff. The content is handed out either as raw bytes or written to a
 * cache file named after metaID.
 */
package com.galvovex.apabi.reader.ipc.service;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IPCCfxGetter implements CfxGetter {
	private String cfxUrl = null;
	private String metaID = ""; 
	
	public IPCCfxGetter(String cfxUrl, String metaID) {
		this.cfxUrl = cfxUrl;
		this.metaID = metaID;
	}

	@Override
	public int getActionType() {
		
		return 2;
	}

	@Override
	public byte[] getCfxContent() {
		
		// A null fetch result is not cached, so each later call tries the download again.
		if (mBuff == null) {
			mBuff  = getBuff();
		}
		
		return mBuff;
	}

	@Override
	public String getCfxFilePath() {
		if (mBuff == null) {
			mBuff  = getBuff();
		}
		
		if (mBuff == null) {
			return null;
		}
		
		try {

			String cfxPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + "/cfxFiles";
			File cacheRootPath = new File(cfxPath);
			
			if (!cacheRootPath.exists()) {
				cacheRootPath.mkdirs();
			}
			
			// For example, metaID "m1" gives cfxFiles/m1.cfx under the reader cache root;
			// setLength(0) truncates an existing file so no old bytes remain after shorter
			// content.
			File file = new File(cfxPath + "/" + metaID + ".cfx");
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			raf.write(mBuff);
			raf.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			DebugLog.e(e);
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public int getFailedReason() {
		
		return 0;
	}

	@Override
	public String getShopName() {
		
		return JusCenter.getApabiDefaultDirName();
	}

	@Override
	public boolean isOnlineShop() {
		
		return true;
	}

	private byte[] mBuff = null;
	
	private byte[] getBuff() {

		if (CallerService.getIpcDataMgr() != null && cfxUrl != null)
			return CallerService.getIpcDataMgr().getTriggerInfo(cfxUrl);
		return null;
	}

}
