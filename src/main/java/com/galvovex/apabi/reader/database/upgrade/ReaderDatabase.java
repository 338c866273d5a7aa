/*
 * Lazily created singleton that wraps one SQLiteDatabase file, opened with write-ahead logging,
 * for reading the FileTable, GroupTable and ExtraTable rows. openOrCreateDatabase must succeed
 * before any read, since getCursor locks on and queries the held database. Mapping cursor rows to
 * objects is delegated to FileInfoTable, GroupTable and ExtraInfoTable. isDataBaseExist and
 * delDataBase work on the file by name and need no open connection.
 */
package com.galvovex.apabi.reader.database.upgrade;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileGroupInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.LastGroupInfo;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReaderDatabase {

	private static final String tag = "ReaderDatabase";

	private static ReaderDatabase mInstance = null;

	private SQLiteDatabase mSQLiteDatabase = null;

	private String mDBName = "DocInfoManager1.5.db";

	public static ReaderDatabase getInstance() {
		if (mInstance == null) {
			mInstance = new ReaderDatabase();
		}

		return mInstance;
	}

	private ReaderDatabase() {

	}

	/**
	 * Returns true at once when already open, and false for a null context or an SQLiteException.
	 * Being synchronized, it keeps concurrent callers on this instance from opening twice.
	 */
	public synchronized boolean openOrCreateDatabase(Context context) {

		if (isDatabaseOpen()) {

			ReaderLog.p(tag, "database is already opened.");
			return true;
		}

		boolean ret = false;
		if (null == context) {
			return false;
		}

		try {
			mSQLiteDatabase = context.openOrCreateDatabase(mDBName,
					Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
		} catch (SQLiteException e) {
			ReaderLog.e(tag, "failed to open or create database!");
			return false;
		}

		if (null != getSQLiteDatabase())
			ret = true;

		// Runs only after a successful open, since configDatabaseProperties returns early on a
		// closed or null database.
		configDatabaseProperties();

		return ret;
	}

	private void configDatabaseProperties() {
		if (!isDatabaseOpen())
			return;

		getSQLiteDatabase().setLocale(Locale.getDefault());
		getSQLiteDatabase().setLockingEnabled(true);
		// Writes user version 1 into the file; nothing here reads or compares the existing
		// version.
		getSQLiteDatabase().setVersion(1);
	}

	protected SQLiteDatabase getSQLiteDatabase() {
		return mSQLiteDatabase;
	}

	public boolean isDatabaseOpen() {
		if (null == getSQLiteDatabase() || !getSQLiteDatabase().isOpen()) {
			return false;
		}

		return true;
	}

	/**
	 * The field is not cleared, but isDatabaseOpen reports false after close through isOpen, so a
	 * later openOrCreateDatabase reopens the file.
	 */
	public void closeDatabase() {
		if (!isDatabaseOpen()) {
			Log.e(tag, "not open state , in closeDatabase");
			return;
		}

		getSQLiteDatabase().close();
	}

	public List<FileInfo> getAllRecordsForFileTable() {

		// A failed query gives an empty list, not null. The cursor is closed only after
		// FileInfoTable has mapped every row.
		Cursor cursor = getCursor("FileTable",
				FileInfoTable.allField());

		if (null == cursor) {
			return new ArrayList<FileInfo>();
		}

		List<FileInfo> records = FileInfoTable.getResultsFromCursor(cursor);

		cursor.close();

		return records;
	}

	public List<FileGroupInfo> getAllRecordsForGroupTable() {
		Cursor cursor = getCursor("GroupTable",
				GroupTable.allField());

		if (null == cursor) {
			return new ArrayList<FileGroupInfo>();
		}

		List<FileGroupInfo> records = GroupTable.getResultsFromCursor(cursor);

		cursor.close();

		return records;
	}

	public LastGroupInfo getRecordForExtraTable() {
		// A failed query gives a LastGroupInfo with only default values.
		Cursor cursor = getCursor("ExtraTable",
				ExtraInfoTable.allField());

		if (null == cursor) {
			return new LastGroupInfo();
		}

		long groupId = ExtraInfoTable.getCurGroupId(cursor);

		cursor.close();

		LastGroupInfo lastGroupInfo = new LastGroupInfo();
		lastGroupInfo.lastGroupId = groupId;

		return lastGroupInfo;
	}

	/**
	 * Builds "SELECT <fields> FROM <table>" by plain concatenation and returns null when the query
	 * throws SQLException.
	 */
	private Cursor getCursor(String name, String requestKey) {
		String sql = StringUtil.appendBuffer("SELECT ", requestKey, " FROM ", name);

		Cursor cursor = null;
		try {
			// Needs an opened database, because the lock is taken on the database object itself.
			synchronized (mSQLiteDatabase) {
				cursor = mSQLiteDatabase.rawQuery(sql, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return cursor;
		}

		return cursor;
	}

	public boolean isDataBaseExist(Context context) {
		File dataBase = context.getDatabasePath(mDBName);

		return dataBase != null && dataBase.exists();
	}

	/**
	 * Removes only the file named mDBName.
	 */
	public void delDataBase(Context context) {
		File dataBase = context.getDatabasePath(mDBName);
		if (dataBase != null && dataBase.exists()) {
			dataBase.delete();
		}
	}
}
