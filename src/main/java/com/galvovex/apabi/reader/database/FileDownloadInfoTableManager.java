/*
 * Keeps one download record per file id in the FileDownloadInfo table, holding a status, a
 * progress value and a URL, and offers both whole-record and per-column reads and writes. The save
 * methods are upserts: each calls isExists, then either inserts a new row keyed by the id or
 * updates the existing one. A row first created by a single-column save has only that column and
 * FieldID set; the others are NULL. Per-column getters delegate to base-class single-value
 * queries. Whole-record reads turn cursor rows into FileDownloadInfo through getFileDownloadInfo
 * and close the cursor before returning.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileDownloadInfo;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadInfoTableManager extends Sql {

	/**
	 * FieldID is the INTEGER PRIMARY KEY, and Process holds the progress value as FLOAT.
	 */
	private final static String FieldID = "FieldID";
	private final static String Status = "Status";
	private final static String Process = "Process";
	private final static String URL = "URL";

	public FileDownloadInfoTableManager(SQLiteDatabase db) {
		super(db);
		tag = "FileDownloadInfoTableManager";
		TableName = "FileDownloadInfo";
	}

	@Override
	protected String getCreateSql() {
		String sql = StringUtil.appendBuffer("CREATE TABLE IF NOT EXISTS ",
				TableName, "(", FieldID, " INTEGER PRIMARY KEY,", Status,
				" INT,", Process, " FLOAT,", URL, " TEXT)");

		return sql;
	}

	/**
	 * Returns null when no cursor comes back or the table is empty; otherwise the rows come back
	 * in cursor order.
	 */
	List<FileDownloadInfo> getAll() {
		Cursor cursor = selectAll();
		if (cursor == null)
			return null;
		List<FileDownloadInfo> list = getFilesDownloadInfo(cursor);
		cursor.close();
		return list;
	}

	/**
	 * At most one row can match the primary key; null when there is no cursor or no row.
	 */
	FileDownloadInfo getItemByFiledId(int filedId) {
		Cursor cursor = select(FieldID, filedId);
		if (cursor == null)
			return null;
		FileDownloadInfo info = null;
		if (cursor.moveToFirst())
			info = getFileDownloadInfo(cursor);
		cursor.close();
		return info;
	}

	/**
	 * Rewinds with moveToFirst and returns null for an empty cursor, so an empty table never
	 * yields an empty list.
	 */
	private List<FileDownloadInfo> getFilesDownloadInfo(Cursor cursor) {
		if (!cursor.moveToFirst())
			return null;

		List<FileDownloadInfo> filesDownloadInfo = new ArrayList<FileDownloadInfo>();
		while (!cursor.isAfterLast()) {
			filesDownloadInfo.add(getFileDownloadInfo(cursor));
			cursor.moveToNext();
		}

		return filesDownloadInfo;
	}

	/**
	 * Columns missing from the cursor (index -1) are skipped and keep their defaults; a NULL URL
	 * comes back from getString as null.
	 */
	private FileDownloadInfo getFileDownloadInfo(Cursor cursor) {
		if (cursor == null)
			return null;

		FileDownloadInfo downloadInfo = new FileDownloadInfo();
		int index = cursor.getColumnIndex(FieldID);
		if (index >= 0 && index < cursor.getColumnCount())
			downloadInfo.fieldID = cursor.getInt(index);

		index = cursor.getColumnIndex(Status);
		if (index >= 0 && index < cursor.getColumnCount())
			downloadInfo.status = cursor.getInt(index);

		index = cursor.getColumnIndex(Process);
		if (index >= 0 && index < cursor.getColumnCount())
			downloadInfo.process = cursor.getFloat(index);

		index = cursor.getColumnIndex(URL);
		if (index >= 0 && index < cursor.getColumnCount())
			downloadInfo.url = cursor.getString(index);

		return downloadInfo;
	}

	/**
	 * insert returns -1 on error, and a duplicate FieldID is rejected by the primary key, so an
	 * existing record makes this false.
	 */
	boolean insertItem(FileDownloadInfo infoItem) {
		return db.insert(TableName, null, getInsertContentValues(infoItem)) != -1;
	}

	private ContentValues getInsertContentValues(FileDownloadInfo item) {
		if (item == null)
			return null;

		ContentValues values = new ContentValues();
		values.put(FieldID, item.fieldID);
		values.put(Status, item.status);
		values.put(Process, item.process);
		// A null url is stored as an empty string here, whereas saveDownloadRecord and
		// saveDownloadUrl store null as it is.
		values.put(URL, item.url != null ? item.url : "");

		return values;
	}

	/**
	 * True whenever a row exists for the id, whatever its Status value.
	 */
	public boolean isFileDownloading(int fileID) {
		Cursor cursor = select(FieldID, fileID);
		if (cursor == null)
			return false;
		boolean downloading = cursor.getCount() > 0;
		cursor.close();
		return downloading;
	}

	int deletebyFieldId(int fieldId) {
		return delete(FieldID, fieldId);
	}

	@Override
	String allField() {
		return StringUtil.appendBuffer(FieldID, ", ", Status, ", ", Process,
				", ", URL);
	}

	@Override
	public boolean createTable() {
		if (isDataBaseOpened()) {
			if (!isTableExisted(TableName))
				execSQL(getCreateSql());
			return true;
		}
		Log.e(tag, "createTable, isDataBaseOpened, false");
		return false;
	}

	public boolean saveDownloadRecord(int fieldId, FileDownloadInfo info) {
		if (null == info) {
			return false;
		}
		// FieldID is put only on the insert path; on update the id goes into the WHERE clause
		// instead.
		boolean isInsert = false;
		ContentValues cv = new ContentValues();
		if (!isExists(fieldId)) {// 记录尚不存在，未曾记录
			isInsert = true;
			cv.put(FieldID, fieldId); // fieldID 主键必填
		}
		cv.put(Status, info.status);
		cv.put(Process, info.process);
		cv.put(URL, info.url);

		if (isInsert) {
			return -1l != this.insert(TableName, null, cv);
		}
		// Succeeds only if exactly one row was updated.
		return 1 == this.update(TableName, cv,
				StringUtil.appendBuffer(FieldID, "=?"),
				new String[] { Integer.toString(fieldId) });

	}

	/**
	 * Ids of zero or less count as absent without a query, so every save method takes the insert
	 * path for them.
	 */
	public boolean isExists(int fieldid) {
		if (fieldid <= 0) {
			return false;
		}
		int count = getCount(URL, FieldID, fieldid);
		if (count < 1) {
			return false;
		}
		return true;
	}

	/**
	 * On insert only FieldID and Status are set, leaving Process and URL NULL until saved
	 * separately.
	 */
	public boolean saveDownloadStatus(int fieldId, int status) {
		boolean isInsert = false;
		ContentValues cv = new ContentValues();
		if (!isExists(fieldId)) {// 记录尚不存在，未曾记录
			isInsert = true;
			cv.put(FieldID, fieldId); // fieldID 主键必填
		}
		cv.put(Status, status);
		if (isInsert) {
			return -1l != this.insert(TableName, null, cv);
		}
		return 1 == this.update(TableName, cv,
				StringUtil.appendBuffer(FieldID, "=?"),
				new String[] { Integer.toString(fieldId) });
	}

	public boolean saveDownloadUrl(int fieldId, String url) {
		boolean isInsert = false;
		ContentValues cv = new ContentValues();
		if (!isExists(fieldId)) {// 记录尚不存在，未曾记录
			isInsert = true;
			cv.put(FieldID, fieldId); // fieldID 主键必填
		}
		cv.put(URL, url);
		if (isInsert) {
			return -1l != this.insert(TableName, null, cv);
		}
		return 1 == this.update(TableName, cv,
				StringUtil.appendBuffer(FieldID, "=?"),
				new String[] { Integer.toString(fieldId) });
	}

	/**
	 * The int is stored in the FLOAT column; for example, 50 is read back by getDownloadProcess as
	 * 50.0.
	 */
	public boolean saveDownloadProcess(int fieldId, int process) {
		boolean isInsert = false;
		ContentValues cv = new ContentValues();
		if (!isExists(fieldId)) {// 记录尚不存在，未曾记录
			isInsert = true;
			cv.put(FieldID, fieldId); // fieldID 主键必填
		}
		cv.put(Process, process);
		if (isInsert) {
			return -1l != this.insert(TableName, null, cv);
		}
		return 1 == this.update(TableName, cv,
				StringUtil.appendBuffer(FieldID, "=?"),
				new String[] { Integer.toString(fieldId) });
	}

	public int getDownloadStatus(int fieldId) {
		return getSingleInt(Status, FieldID, fieldId);
	}

	public String getDownloadUrl(int fieldId) {
		return getSingleString(URL, FieldID, fieldId);
	}

	public float getDownloadProcess(int fieldId) {
		return getSingleFloat(Process, FieldID, fieldId);
	}

	/**
	 * After the cursor is obtained, it is closed on each of the three exit paths; the result is
	 * non-null only when exactly one row matched.
	 */
	public FileDownloadInfo getDownloadRecord(int fieldId) {
		FileDownloadInfo info = null;
		Cursor cursor = selectAllOrder(FieldID, fieldId, null, false);
		if (null == cursor) {
			return null;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		int count = cursor.getCount();
		if (count != 1) {// fieldID 唯一主键，相同的id必须只有下载记录0，1条
			cursor.close();
			return null;
		}
		info = getFileDownloadInfo(cursor);
		cursor.close();
		return info;
	}

	/**
	 * A non-positive or absent id counts as success after logging; otherwise the result is true
	 * only when delete reports exactly one row.
	 */
	public boolean deleteDownloadRecord(int fieldId) {
		if (fieldId <= 0 || !isExists(fieldId)) {
			Log.e(tag, "deleteDownloadRecord, fieldId:"
					+ Integer.toString(fieldId) + ", not Exists,  not needs delete");
			return true;
		}
		return delete(FieldID, fieldId) == 1;
	}
}
