/*
 * Handles a file chosen in the file browser by recording the choice, adding the file to the shelf
 * database and opening it in the reader. setReaderShelf must be called first, since onOkListener
 * and addToShelf do nothing while the shelf is null. The directory is saved in UserData first,
 * then a local database record is written through DatabaseUpdater, and only then is the reader
 * view started. The updater reports back to this object through onResultOfDbUpdate.
 */
package com.galvovex.apabi.reader.readershelf;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.UserData;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.file.OnFilePathBrowserListener;
import com.galvovex.apabi.reader.view.DatabaseUpdater;
import com.galvovex.apabi.reader.view.DbUpdateReceiver;
import com.galvovex.apabi.util.ReaderLog;

public class OnFileOpenListener implements OnFilePathBrowserListener, DbUpdateReceiver {

	private ReaderShelf mShelf = null;

	public void setReaderShelf(ReaderShelf shelf) {
		mShelf = shelf;
	}

	/**
	 * Runs even if saving the directory or updating the database fails; neither outcome stops the
	 * reader from opening.
	 */
	public void onOkListener(String filePath) {
		if (mShelf == null || filePath == null)
			return;

		saveUserChoice(filePath);
		addToShelf(filePath);

		mShelf.callReaderViewActivity(filePath);
	}

	public void onCancelListener(String fileStorePath) {

	}

	/**
	 * A result code of zero returns silently; any other code is only logged.
	 */
	public void onResultOfDbUpdate(int resultCode) {
		if (resultCode == 0) {
			return;
		}

		ReaderLog.p("result code of db update", resultCode);
	}

	/**
	 * Initializes UserData lazily from the cache root. It gives up without saving when the data,
	 * the root or the initialization is missing.
	 */
	private void saveUserChoice(String filePath) {
		UserData userData = ReaderDataEntry.getInstance().getUserData();

		if (userData == null) {
			return;
		}

		if (!userData.isInitialized()) {
			String cacheRoot = ReaderDataEntry.getInstance().getApabiReaderCacheRoot();

			if (cacheRoot == null) {
				return;
			}

			if (!userData.initialize(cacheRoot)) {
				return;
			}
		}

		userData.setDirectoryForOpenFile(filePath);
	}

	private boolean addToShelf(String filePath) {
		if (mShelf == null || filePath == null)
			return false;

		DatabaseUpdater updater = new DatabaseUpdater();
		updater.setReceiver(this);
		// The third argument is passed as false; a failed initialization skips the record
		// entirely.
		if (!updater.initialize(mShelf, filePath, false)) {
			return false;
		}

		updater.setAsLocalRecord();
		// The download group is never used as a target. For example, if the shelf is showing the
		// download group, both the record and the shelf's current group are moved to the local
		// group id.
		long idOfGroupAffected = mShelf.getCurGroupId();
		if (idOfGroupAffected == ConstantHolder.getInstance().getDownloadGroupId()) {
			idOfGroupAffected = ConstantHolder.getInstance().getLocalGroupId();
			mShelf.setCurGroupId(idOfGroupAffected);
		}
		updater.setGroupID(idOfGroupAffected);

		return updater.doUpdate();
	}
}
