/*
 * Maps FileCropInfo objects to and from rows of the FileCropInfo table, which holds per-file page
 * crop settings: a crop type, a parity flag, and separate x/y/width/height rectangles for odd and
 * even pages. Reads get a Cursor from base-class query helpers, turn each row into an object with
 * getFileCropInfo, and close the cursor in a finally block. Writes build ContentValues holding all
 * eleven columns and insert them straight through the SQLiteDatabase. createTable runs the CREATE
 * statement only when the database is open and the table is missing.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileCropInfo;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FileCropInfoTableManager extends Sql {

	/**
	 * Column names shared by the CREATE statement, allField and the row reader; FieldID is the
	 * INTEGER PRIMARY KEY, so each id can have at most one crop row.
	 */
	private final static String FieldID = "FieldID";
	private final static String PageCropType = "PageCropType";
	private final static String ParityEnabled = "ParityEnabled";
	private final static String PageCropOddX = "PageCropOddX";
	private final static String PageCropOddY = "PageCropOddY";
	private final static String PageCropOddWidth = "PageCropOddWidth";
	private final static String PageCropOddHeight = "PageCropOddHeight";
	private final static String PageCropEvenX = "PageCropEvenX";
	private final static String PageCropEvenY = "PageCropEvenY";
	private final static String PageCropEvenWidth = "PageCropEvenWidth";
	private final static String PageCropEvenHeight = "PageCropEvenHeight";

	/**
	 * tag and TableName are assigned after super(db) returns, so the base constructor runs before
	 * they hold these values; the SQL helpers read them later.
	 */
	public FileCropInfoTableManager(SQLiteDatabase db) {
		super(db);
		tag = "FileCropInfoTableManager";
		TableName = "FileCropInfo";
	}

	@Override
	protected String getCreateSql() {
		// IF NOT EXISTS makes a repeated run harmless; the crop type and parity flag are INT, and
		// the eight rectangle values are FLOAT.
		String sql = StringUtil.appendBuffer("CREATE TABLE IF NOT EXISTS ",
				TableName, "(", FieldID, " INTEGER PRIMARY KEY,", PageCropType,
				" INT,", ParityEnabled, " INT,", PageCropOddX, " FLOAT,",
				PageCropOddY, " FLOAT,", PageCropOddWidth, " FLOAT,",
				PageCropOddHeight, " FLOAT,", PageCropEvenX, " FLOAT,",
				PageCropEvenY, " FLOAT,", PageCropEvenWidth, " FLOAT,",
				PageCropEvenHeight, " FLOAT)");

		return sql;
	}

	/**
	 * Returns null, not an empty list, both when no cursor comes back and when the table has no
	 * rows, so callers must check for null.
	 */
	List<FileCropInfo> getAll() {
		Cursor cursor = selectAll();
		if (cursor == null)
			return null;
		try {
			return getFilesCropInfo(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * FieldID is the primary key, so at most one row matches; null means either no cursor or no
	 * row, and finally closes the cursor even if conversion throws.
	 */
	FileCropInfo getItemByFiledId(int filedId) {
		Cursor cursor = select(FieldID, filedId);
		if (cursor == null)
			return null;
		try {
			if (!cursor.moveToFirst())
				return null;
			return getFileCropInfo(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * moveToFirst rewinds the cursor whatever its position; each pass reads the current row and
	 * then advances until isAfterLast.
	 */
	private List<FileCropInfo> getFilesCropInfo(Cursor cursor) {
		if (!cursor.moveToFirst())
			return null;

		List<FileCropInfo> filesCropInfo = new ArrayList<FileCropInfo>();
		while (!cursor.isAfterLast()) {
			filesCropInfo.add(getFileCropInfo(cursor));
			cursor.moveToNext();
		}

		return filesCropInfo;
	}

	/**
	 * getColumnIndex gives -1 for a column the cursor lacks, so a missing column is skipped and
	 * its field keeps FileCropInfo's default; for example, a cursor with only FieldID and
	 * PageCropType fills two fields and leaves the other nine untouched.
	 */
	private FileCropInfo getFileCropInfo(Cursor cursor) {
		if (cursor == null)
			return null;

		FileCropInfo fileCropInfo = new FileCropInfo();
		int index = cursor.getColumnIndex(FieldID);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.fieldID = cursor.getInt(index);

		index = cursor.getColumnIndex(PageCropType);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropType = cursor.getInt(index);

		index = cursor.getColumnIndex(ParityEnabled);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.parityEnabled = cursor.getInt(index);

		index = cursor.getColumnIndex(PageCropOddX);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropOddX = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropOddY);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropOddY = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropOddWidth);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropOddWidth = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropOddHeight);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropOddHeight = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropEvenX);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropEvenX = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropEvenY);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropEvenY = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropEvenWidth);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropEvenWidth = cursor.getFloat(index);

		index = cursor.getColumnIndex(PageCropEvenHeight);
		if (index >= 0 && index < cursor.getColumnCount())
			fileCropInfo.pageCropEvenHeight = cursor.getFloat(index);
		return fileCropInfo;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id or -1 on error, and FieldID is the primary key,
	 * so inserting an id already present returns false rather than replacing the row.
	 */
	boolean insertItem(FileCropInfo infoItem) {
		return db
				.insert(TableName, null, getInsertContentValues(infoItem)) != -1;
	}

	/**
	 * FieldID is written too, so the caller's id becomes the row key rather than one SQLite
	 * assigns.
	 */
	private ContentValues getInsertContentValues(FileCropInfo item) {
		if (item == null)
			return null;

		ContentValues values = new ContentValues();
		values.put(FieldID, item.fieldID);
		values.put(PageCropType, item.pageCropType);
		values.put(ParityEnabled, item.parityEnabled);
		values.put(PageCropOddX, item.pageCropOddX);
		values.put(PageCropOddY, item.pageCropOddY);
		values.put(PageCropOddWidth, item.pageCropOddWidth);
		values.put(PageCropOddHeight, item.pageCropOddHeight);
		values.put(PageCropEvenX, item.pageCropEvenX);
		values.put(PageCropEvenY, item.pageCropEvenY);
		values.put(PageCropEvenWidth, item.pageCropEvenWidth);
		values.put(PageCropEvenHeight, item.pageCropEvenHeight);

		return values;
	}

	int deleteByFieldId(int filedId) {
		return delete(FieldID, filedId);
	}

	@Override
	String allField() {
		return StringUtil.appendBuffer(FieldID, ", ", PageCropType, ", ",
				ParityEnabled, ", ", PageCropOddX, ", ", PageCropOddY, ", ",
				PageCropOddWidth, ", ", PageCropOddHeight, ", ",
				PageCropEvenX, ", ", PageCropEvenY, ", ", PageCropEvenWidth,
				", ", PageCropEvenHeight);
	}

	@Override
	public boolean createTable() {
		// True when the table already existed or was just created; only a closed database gives
		// false, and that case is logged under tag.
		if (isDataBaseOpened()) {
			if (!isTableExisted(TableName))
				execSQL(getCreateSql());
			return true;
		}
		Log.e(tag, "createTable, isDataBaseOpened, false");
		return false;
	}
}
