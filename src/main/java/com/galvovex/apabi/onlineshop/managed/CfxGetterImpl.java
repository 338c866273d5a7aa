package com.galvovex.apabi.onlineshop.managed;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Trigger of a bought book of the managed shop, fetched once with the shop's download call. The
 * action type is read from the trigger itself.
 */
public class CfxGetterImpl implements CfxGetter {
	private String mUserBookId;
	private String mMetaId;
	private String mToken;
	private byte[] mBuff = null;

	public CfxGetterImpl(String userBookId, String metaId, String token) {
		mUserBookId = userBookId;
		mMetaId = metaId;
		mToken = token;
	}

	@Override
	public byte[] getCfxContent() {
		if (mBuff == null) {
			mBuff = getBuff();
		}
		return mBuff;
	}

	@Override
	public String getCfxFilePath() {
		if (mBuff == null) {
			mBuff = getBuff();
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
			File file = new File(cfxPath + "/" + FileUtil.filterInvalidChar(mMetaId) + ".cfx");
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
	public String getShopName() {
		return BooksMgr.onlineShopName;
	}

	@Override
	public int getFailedReason() {
		return 0;
	}

	@Override
	public boolean isOnlineShop() {
		return true;
	}

	@Override
	public int getActionType() {
		return 0;
	}

	private byte[] getBuff() {
		try {
			byte[] cfx = new AccountApiImpl().downloadBook(mUserBookId, mToken);
			return (cfx == null || cfx.length == 0) ? null : cfx;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
