/*
 * Persists per-document reading state in one SQLite table keyed by an integer id: reading mode,
 * reflow paragraph and element position, page and chapter numbers, two zoom scales, progress, last
 * reading time and the fixed-page crop, offset and orientation. Each save method first asks
 * isExists, then either inserts a new row carrying the id or updates the existing row, writing
 * only the columns it owns, so a record can be built up over several calls. Single-value getters
 * read through the inherited getSingle helpers and replace negative results with a default. The
 * bulk readers turn cursor rows into FileHistoryInfo objects by column name. createTable runs the
 * create statement only when the table is missing.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FixedPageInfo;
import com.galvovex.apabi.domain.doc.info.ReflowPosition;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclass of Sql that supplies this table's schema and column list, and builds typed accessors on
 * the inherited select, insert, update, delete, count and getSingle helpers.
 */
public class FileHistoryInfoTableManager extends Sql {
	/**
	 * Sets the inherited tag and TableName once the base constructor has returned, so the log
	 * calls and SQL built below use this table's name.
	 */
	public FileHistoryInfoTableManager(SQLiteDatabase db) {
		super(db);

		tag = "FileHistoryInfoTableManager";
		TableName = "FileHistoryInfo";
	}

	// 上次阅读版式(int)
	private static final String LastReadingMode = "LastReadingMode";
	// 上次阅读位置为段落号(int)
	private static final String LastParaIndex = "LastParaIndex";
	// 上次阅读位置为元素号(int)
	private static final String LastElemIndex = "LastElemIndex";
	// 上次阅读位置为页码(int)
	private static final String LastPageNumber = "LastPageNumber";
	// 上次阅读位置为目录章节索引号(int)
	private static final String LastChapterNumber = "LastChapterNumber";
	// 上次阅读时的重排缩放比例(float)
	private static final String LastReflowScale = "LastReflowScale";
	// 上次阅读时的定位缩放比例(float)
	private static final String LastFixedScale = "LastFixedScale";
	// 最后一次阅读的时间(Date)
	private static final String LastReadingTime = "LastReadingTime";
	// 上次阅读进度(float)
	private static final String LastReadingProcess = "LastReadingProcess";
	// 定位页面上次阅读时的裁边模式(int)
	private static final String LastFixedPageCropType = "LastFixedPageCropType";
	// 用户手动进行偏移后的x坐标(偏移距离/原始宽度)(float)
	private static final String LastFixedPageOffsetX = "LastFixedPageOffsetX";
	// 用户手动进行偏移后的y坐标(偏移距离/原始高度)(float)
	private static final String LastFixedPageOffsetY = "LastFixedPageOffsetY";
	// 定位页上次阅读时屏幕方向(int)
	private static final String LastFixedScreenOrientation = "LastFixedScreenOrientation";
	/**
	 * Primary key column that every lookup, update and delete below is keyed on. As an SQLite
	 * INTEGER PRIMARY KEY it aliases the row id, so each id has at most one row.
	 */
	private static final String FieldID = "FieldID";

	@Override
	protected String getCreateSql() {
		// Columns appear in the same order as in allField. Because FieldID is unique, an update
		// keyed on it can change at most one row, and the save methods rely on that.
		String sql = StringUtil.appendBuffer("CREATE TABLE IF NOT EXISTS ",
				TableName, "(", FieldID, " INTEGER PRIMARY KEY,", LastReadingMode,
				" INT,", LastParaIndex, " INT,", LastElemIndex, " INT,",
				LastPageNumber, " INT,", LastChapterNumber, " INT,",
				LastReflowScale, " FLOAT,", LastFixedScale, " FLOAT,",
				LastReadingTime, " LONG,", LastReadingProcess, " FLOAT,",
				LastFixedPageCropType, " INT,", LastFixedPageOffsetX,
				" FLOAT,", LastFixedPageOffsetY, " FLOAT,",
				LastFixedScreenOrientation, " INT)");

		return sql;
	}

	@Override
	String allField() {
		// Returns the same fourteen column names, in the same order, as getCreateSql. A new column
		// must be added here, to the create statement, to the cursor mapper and to both
		// ContentValues builders.
		return StringUtil.appendBuffer(FieldID, ", ", LastReadingMode, ", ",
				LastParaIndex, ", ", LastElemIndex, ", ", LastPageNumber, ", ",
				LastChapterNumber, ", ", LastReflowScale, ", ", LastFixedScale,
				", ", LastReadingTime, ", ", LastReadingProcess, ", ",
				LastFixedPageCropType, ", ", LastFixedPageOffsetX, ", ",
				LastFixedPageOffsetY, ", ", LastFixedScreenOrientation);
	}

	List<FileHistoryInfo> getAll() {
		// An empty table yields null rather than an empty list, because getFilesHistoryInfo
		// returns null when the cursor has no first row.
		Cursor cursor = selectAll();
		if (cursor == null)
			return null;

		List<FileHistoryInfo> filesHistoryInfo = getFilesHistoryInfo(cursor);
		// The cursor is closed only after every row has been copied, since getFileHistoryInfo
		// reads from the live cursor.
		cursor.close();
		return filesHistoryInfo;
	}

	/**
	 * Returns the first matching row, or null when no cursor or no row comes back.
	 */
	FileHistoryInfo getItemByFiledId(int FieldId) {
		Cursor cursor = select(FieldID, FieldId);
		if (cursor == null)
			return null;

		FileHistoryInfo fileHistoryInfo = cursor.moveToFirst() ? getFileHistoryInfo(cursor) : null;
		cursor.close();
		return fileHistoryInfo;
	}

	private List<FileHistoryInfo> getFilesHistoryInfo(Cursor cursor) {
		// Returns null, not an empty list, for an empty cursor. Otherwise it walks from the first
		// row until past the end and converts each row in order.
		if (!cursor.moveToFirst())
			return null;

		ArrayList<FileHistoryInfo> filesHistoryInfo = new ArrayList<FileHistoryInfo>();
		while (!cursor.isAfterLast()) {
			filesHistoryInfo.add(getFileHistoryInfo(cursor));

			cursor.moveToNext();
		}

		return filesHistoryInfo;
	}

	/**
	 * Copies the cursor's current row into a new FileHistoryInfo without moving the cursor. Each
	 * column is looked up by name and skipped when getColumnIndex gives -1, so a query that
	 * projects only some columns leaves the other fields at the object's defaults.
	 */
	private FileHistoryInfo getFileHistoryInfo(Cursor cursor) {
		if (cursor == null)
			return null;

		FileHistoryInfo fileHistoryInfo = new FileHistoryInfo();
		int column = 0;
		column = cursor.getColumnIndex(FieldID);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.fieldID = cursor.getInt(column);

		column = cursor.getColumnIndex(LastReadingMode);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastReadingMode = cursor.getInt(column);

		column = cursor.getColumnIndex(LastParaIndex);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastParaIndex = cursor.getInt(column);

		column = cursor.getColumnIndex(LastElemIndex);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastElemIndex = cursor.getInt(column);

		column = cursor.getColumnIndex(LastPageNumber);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastPageNumber = cursor.getInt(column);

		column = cursor.getColumnIndex(LastChapterNumber);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastChapterNumber = cursor.getInt(column);

		column = cursor.getColumnIndex(LastReflowScale);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastReflowScale = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedScale);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastFixedScale = cursor.getFloat(column);

		// Stored as milliseconds in a long; saveHistoryRecord fills it from
		// System.currentTimeMillis.
		column = cursor.getColumnIndex(LastReadingTime);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastReadingTime = cursor.getLong(column);

		column = cursor.getColumnIndex(LastReadingProcess);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastReadingProcess = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedPageCropType);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastFixedPageCropType = cursor.getInt(column);

		column = cursor.getColumnIndex(LastFixedPageOffsetX);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastFixedPageOffsetX = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedPageOffsetY);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastFixedPageOffsetY = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedScreenOrientation);
		if (column >= 0 && column < cursor.getColumnCount())
			fileHistoryInfo.lastFixedScreenOrientation = cursor.getInt(column);

		return fileHistoryInfo;
	}

	/**
	 * Inserts every column, FieldID included, directly through the database handle. It reports
	 * success unless SQLiteDatabase.insert returns -1.
	 */
	boolean insertItem(FileHistoryInfo fileHistoryInfo) {
		return (db.insert(TableName, null, createResultFromCursor(fileHistoryInfo)) != -1);
	}

	/**
	 * Builds ContentValues from the object, not from a cursor; a null input yields null. Every
	 * column is filled, so the object's fieldID becomes the row key.
	 */
	private ContentValues createResultFromCursor(
			FileHistoryInfo fileHistoryInfo) {
		if (fileHistoryInfo == null)
			return null;

		ContentValues result = new ContentValues();
		result.put(FieldID, fileHistoryInfo.fieldID);
		result.put(LastReadingMode, fileHistoryInfo.lastReadingMode);
		result.put(LastParaIndex, fileHistoryInfo.lastParaIndex);
		result.put(LastElemIndex, fileHistoryInfo.lastElemIndex);
		result.put(LastPageNumber, fileHistoryInfo.lastPageNumber);
		result.put(LastChapterNumber, fileHistoryInfo.lastChapterNumber);
		result.put(LastReflowScale, fileHistoryInfo.lastReflowScale);
		result.put(LastFixedScale, fileHistoryInfo.lastFixedScale);
		result.put(LastReadingTime, fileHistoryInfo.lastReadingTime);
		result.put(LastReadingProcess, fileHistoryInfo.lastReadingProcess);
		result.put(LastFixedPageCropType, fileHistoryInfo.lastFixedPageCropType);
		result.put(LastFixedPageOffsetX, fileHistoryInfo.lastFixedPageOffsetX);
		result.put(LastFixedPageOffsetY, fileHistoryInfo.lastFixedPageOffsetY);
		result.put(LastFixedScreenOrientation,
				fileHistoryInfo.lastFixedScreenOrientation);

		return result;
	}

	/**
	 * Returns whatever count the inherited delete reports for rows matching this id.
	 */
	int deleteByFieldId(int FieldId) {
		return delete(FieldID, FieldId);
	}

	/**
	 * Issues one single-column query per id and keeps the input order, so result i belongs to id
	 * i. An empty list gives an empty list, and each value carries the 0 fallback of
	 * getLastReadingProgress(int).
	 */
	List<Float> getLastReadingProgress(List<Integer> fieldsId) {
		if (null == fieldsId)
			return null;

		List<Float> plist = new ArrayList<Float>();
		for (Integer e : fieldsId)
			plist.add(getLastReadingProgress(e.intValue()));

		return plist;
	}

	@Override
	public boolean createTable() {
		if (!isDataBaseOpened()) {
			Log.e(tag, "createTable, isDataBaseOpened, false");
			return false;
		}

		if (!isTableExisted(TableName))
			execSQL(getCreateSql());

		return true;
	}

	/**
	 * 保存最后一次阅读时的重排缩放比例
	 * 
	 * @param fieldId
	 *            配对id
	 * @param reflowScale
	 *            重排缩放比例
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastReflowScale(int fieldId, float reflowScale) {
		// This insert-or-update pattern is shared by every save method. FieldID is added only on
		// the insert path, so an update never rewrites the key. An update counts as a success only
		// when exactly one row changed.
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		// isExists reports false for any id at or below zero, so such ids always take the insert
		// path.
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		data.put(LastReflowScale, reflowScale);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			// The id is bound as a string argument to the FieldID=? clause rather than
			// concatenated into the SQL.
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * Writes only the LastReadingProcess column, which is the same column getLastReadingProgress
	 * reads back.
	 */
	public boolean saveLastReadingProgress(int fieldId, float readingProgress) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		data.put(LastReadingProcess, readingProgress);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * save the last reading page number
	 * 
	 * @param fieldId
	 * @param pageNo
	 *            the last page number
	 * @return return whether the last page number is saved or not. if true,
	 *         it is saved successfully. Otherwise, saving failed.
	 */
	public boolean saveLastReadingPageNumber(int fieldId, int pageNo) {
		// Same insert-or-update flow, writing only LastPageNumber. The other columns of a newly
		// inserted row stay NULL until their own save methods run.
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		data.put(LastPageNumber, pageNo);

		if (isInsert) {
			return (-1 != insert(TableName, null, data)) ? true : false;
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 保存重排模式下的阅读位置
	 * 
	 * @param fieldId
	 * @param paraIndex
	 * @param elemIndex
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastReflowPosition(int fieldId, int paraIndex,
			int elemIndex) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		// Paragraph and element index go into one statement, so this method never stores one of
		// them without the other.
		data.put(LastParaIndex, paraIndex);
		data.put(LastElemIndex, elemIndex);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 保存最后一次阅读时的定位缩放比例
	 * 
	 * @param fieldId
	 * @param fixedScale
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastFixedScale(int fieldId, float fixedScale) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		data.put(LastFixedScale, fixedScale);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 存储最后一次阅读时的阅读版式
	 * 
	 * @param fieldId
	 * @param isReflowMode
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastReadingMode(int fieldId, boolean isReflowMode) {
		// Stores the mode as an int code rather than a boolean. getLastReadingMode returns that
		// code unchanged, so callers compare it against 2 and 1.
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		// 2：重排模式；1：定位模式
		data.put(LastReadingMode, isReflowMode ? 2 : 1);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 保存最后一次阅读目录的章节号
	 * 
	 * @param fieldId
	 * @param chapterNo
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastReadingChapterNumber(int fieldId, int chapterNo) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		data.put(LastChapterNumber, chapterNo);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 保存最后一次阅读的时间
	 * 
	 * @param fieldId
	 * @param lastReadingTime
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastReadingTime(int fieldId, long lastReadingTime) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		// Rows whose time is still zero or NULL are left out of getRecentRecordFiledId, which only
		// lists times greater than zero.
		data.put(LastReadingTime, lastReadingTime);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 保存最后一次阅读定位页时的状态信息
	 * 
	 * @param fieldId
	 *            配对id
	 * @param pageCropType
	 *            最后一次阅读定位页时的裁边类型
	 * @param pageOffsetX
	 *            页面水平偏移位置
	 * @param pageOffsetY
	 *            页面垂直偏移位置
	 * @param screenOrientation
	 *            阅读时屏幕方向参数
	 * @return 返回保存信息结果,true为成功
	 */
	public boolean saveLastFixedPageInfo(int fieldId, int pageCropType,
			float pageOffsetX, float pageOffsetY, int screenOrientation) {
		ContentValues data = new ContentValues();
		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		// All four fixed-page state columns are written in one statement as a set;
		// getLastFixedPageInfo reads them back together.
		data.put(LastFixedPageCropType, pageCropType);
		data.put(LastFixedPageOffsetX, pageOffsetX);
		data.put(LastFixedPageOffsetY, pageOffsetY);
		data.put(LastFixedScreenOrientation, screenOrientation);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 获取上次阅读重排缩放比例
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（float）1.0
	 */
	public float getLastReflowScale(int fieldId) {
		// A negative result from getSingleFloat is replaced by 1, the documented failure value.
		// For example, -1 becomes 1 while 0.75 is returned unchanged.
		float result = getSingleFloat(LastReflowScale, FieldID, fieldId);
		return (result < 0) ? 1 : result;
	}

	/**
	 * 获取上次阅读进度
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（float）0.0
	 */
	public float getLastReadingProgress(int fieldId) {
		// Negative results fall back to 0: a stored 0.4 comes back as 0.4, and a negative result
		// comes back as 0.
		float result = getSingleFloat(LastReadingProcess, FieldID, fieldId);
		return (result < 0) ? 0 : result;
	}

	/**
	 * 获取上次设置的阅读页码
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（int）0
	 */
	public int getLastReadingPageNumber(int fieldId) {
		// Negative results are clamped to 0, so page 0 covers both a stored zero and a failed
		// read.
		int result = getSingleInt(LastPageNumber, FieldID, fieldId);
		return (result < 0) ? 0 : result;
	}

	/**
	 * 获取上次重排模式下阅读位置的段落索引号
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（int）0
	 */
	public int getLastReflowParaIndex(int fieldId) {
		// Same clamp to 0 as the page getter; getLastReflowPosition reads this column together
		// with the element index.
		int result = getSingleInt(LastParaIndex, FieldID, fieldId);
		return (result < 0) ? 0 : result;
	}

	/**
	 * 获取上次重排模式下阅读位置的元素索引号
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（int）0
	 */
	public int getLastReflowElemIndex(int fieldId) {
		int result = getSingleInt(LastElemIndex, FieldID, fieldId);
		return (result < 0) ? 0 : result;
	}

	public ReflowPosition getLastReflowPosition(int fieldId) {
		// Fetches both reflow columns in one query instead of two getSingleInt calls, so paragraph
		// and element come from the same row.
		String param = StringUtil.appendBuffer(LastParaIndex, ", ",
				LastElemIndex);

		Cursor cursor = select(param, FieldID, fieldId);
		if (null == cursor)
			return null;
		// Anything other than exactly one matching row, including none, yields null, and the
		// cursor is closed before returning.
		if (cursor.getCount() != 1) {
			cursor.close();
			return null;
		}
		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return null;
		}

		ReflowPosition reflow = new ReflowPosition();
		int column = 0;
		column = cursor.getColumnIndex(LastParaIndex);
		if (column >= 0 || column < cursor.getColumnCount()) {
			reflow.paraIndex = cursor.getInt(column);
		}
		column = cursor.getColumnIndex(LastElemIndex);
		if (column >= 0 || column < cursor.getColumnCount()) {
			reflow.elemIndex = cursor.getInt(column);
		}

		cursor.close();
		return reflow;
	}

	/**
	 * 获取上次阅读时的定位缩放比例
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（float）1.0
	 */
	public float getLastFixedScale(int fieldId) {
		// Same fallback as getLastReflowScale: a negative result becomes 1.
		float result = getSingleFloat(LastFixedScale, FieldID, fieldId);
		return (result < 0) ? 1 : result;
	}

	/**
	 * 获取上次阅读的阅读模式
	 * 
	 * @param fieldId
	 */
	public int getLastReadingMode(int fieldId) {
		// Unlike the other int getters, this one does no clamping, so whatever getSingleInt yields
		// reaches the caller as is.
		return getSingleInt(LastReadingMode, FieldID, fieldId);
	}

	/**
	 * 获取上次阅读时的目录章节索引号
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回（int）0
	 */
	public int getLastReadingChapterNumber(int fieldId) {
		// Negative results fall back to chapter index 0.
		int result = getSingleInt(LastChapterNumber, FieldID, fieldId);
		return (result < 0) ? 0 : result;
	}

	/**
	 * 获取最后一次阅读时间
	 * 
	 * @param fieldId
	 *            配对id
	 * @return 失败返回null
	 */
	public Date getLastReadingTime(int fieldId) {
		long result = getSingleLong(LastReadingTime, FieldID, fieldId);
		// Zero or a negative value means no time was recorded, so null is returned. Otherwise the
		// millisecond value becomes a Date.
		return (result <= 0) ? null : new Date(result);
	}

	/**
	 * 获取上次阅读定位页时保存的阅读状态
	 * 
	 * @param fieldId
	 *            配对标识
	 * @param pageCropType
	 *            裁边模式
	 * @param pageOffsetX
	 *            水平偏移位置
	 * @param pageOffsetY
	 *            垂直偏移位置
	 * @param screenOrientation
	 *            屏幕方向
	 * @return 上次阅读的状态信息
	 */
	public FixedPageInfo getLastFixedPageInfo(int fieldId, int pageCropType,
			float pageOffsetX, float pageOffsetY, int screenOrientation) {
		// Reads the four fixed-page columns from a single row. The result is null unless exactly
		// one row matches the id.
		String param = StringUtil.appendBuffer(LastFixedPageCropType, ", ",
				LastFixedPageOffsetX, ", ", LastFixedPageOffsetY, ", ",
				LastFixedScreenOrientation);
		Cursor cursor = select(param, FieldID, fieldId);
		if (null == cursor)
			return null;
		if (cursor.getCount() != 1) {
			cursor.close();
			return null;
		}
		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return null;
		}

		FixedPageInfo fixedPageInfo = new FixedPageInfo();
		int column = 0;
		column = cursor.getColumnIndex(LastFixedPageCropType);
		if (column >= 0 || column < cursor.getColumnCount())
			fixedPageInfo.pageCropType = cursor.getInt(column);

		column = cursor.getColumnIndex(LastFixedPageOffsetX);
		if (column >= 0 || column < cursor.getColumnCount())
			fixedPageInfo.pageOffsetX = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedPageOffsetY);
		if (column >= 0 || column < cursor.getColumnCount())
			fixedPageInfo.pageOffsetY = cursor.getFloat(column);

		column = cursor.getColumnIndex(LastFixedScreenOrientation);
		if (column >= 0 || column < cursor.getColumnCount())
			fixedPageInfo.screenOrientation = cursor.getInt(column);

		cursor.close();
		return fixedPageInfo;
	}

	/**
	 * 新添加一个文件阅读记录
	 * 
	 * @param fieldId
	 * @return true：添加成功;false:已经存在该项/添加失败/输入参数不正确
	 */
	public boolean createReadingRecord(int fieldId) {
		// An existing id gives false and leaves the row untouched. A new row holds only FieldID,
		// with every other column NULL until a save method fills it.
		if (isExists(fieldId)) {
			return false;
		}
		ContentValues data = new ContentValues();
		data.put(FieldID, fieldId);

		return (insert(TableName, null, data) != -1);
	}

	/**
	 * 判断是否存在fieldID对应的阅读记录
	 * 
	 * @param fieldId
	 * @return true:存在；false:不存在
	 */
	public boolean isExists(int fieldId) {
		// Ids at or below zero count as absent without any query, so every save method treats them
		// as new rows.
		if (fieldId <= 0) {
			return false;
		}
		// Counts the rows for this id through the inherited getCount; one or more means the record
		// exists.
		int count = getCount(LastPageNumber, FieldID, fieldId);

		return (count >= 1);
	}

	/**
	 * 添加使用FileHistoryInfo初始化的记录到FileHistoryinfo表中，已存在的项跳过
	 * 
	 * @param filesHistoryInfo
	 * @return true:已处理列表；false:输入参数为null
	 */
	public boolean addFilesHistoryInfo(List<FileHistoryInfo> filesHistoryInfo) {
		if (null == filesHistoryInfo)
			return false;

		// Null entries and ids already present are skipped. The result of insertItem is not
		// checked, so true means the list was walked, not that every row was added.
		for (FileHistoryInfo e : filesHistoryInfo) {
			if (null != e && !isExists(e.fieldID)) {
				insertItem(e);
			}
		}

		return true;
	}

	/**
	 * 获取指定fieldID文档相关的阅读信息参数记录
	 * 
	 * @param fieldId
	 * @return null:不存在该项
	 *         或者不只一项满足条件或者输入参数不正确；否则返回满足条件的FileHistoryInfo历史记录信息
	 */
	public FileHistoryInfo getHistoryRecord(int fieldId) {
		// Fetches all columns for the id, with the order arguments passed as null and false.
		Cursor cursor = selectAllOrder(FieldID, fieldId, null, false);
		if (null == cursor)
			return null;
		// no record
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		// more than one record
		if (cursor.getCount() != 1) {
			cursor.close();
			return null;
		}

		// Uses the same name-based mapper as getAll, so all fourteen fields are filled from the
		// row.
		FileHistoryInfo fileHistoryInfo = getFileHistoryInfo(cursor);
		// 析构
		cursor.close();

		return fileHistoryInfo;
	}

	/**
	 * 将指定fieldID文档相关的阅读信息参数记录保存到FileHistoryInfo表中
	 * 
	 * @param fieldId
	 * @param fileHistoryInfo
	 * @return true：保存成功；false：保存失败
	 */
	public boolean saveHistoryRecord(int fieldId, FileHistoryInfo fileHistoryInfo) {
		if (fileHistoryInfo == null)
			return false;
		// Unlike the single-field save methods, this one writes every state column in one
		// statement.
		ContentValues data = new ContentValues();

		boolean isInsert = false;
		if (!isExists(fieldId)) {
			isInsert = true;
			data.put(FieldID, fieldId);
		}

		// 保存记录时，更新最后阅读时间为当前时间
		fileHistoryInfo.lastReadingTime = System.currentTimeMillis();
		// The assignment above also changes the caller's object, so after this call its
		// lastReadingTime holds the saved time even if the write fails.
		data.put(LastReadingMode, fileHistoryInfo.lastReadingMode);
		data.put(LastParaIndex, fileHistoryInfo.lastParaIndex);
		data.put(LastElemIndex, fileHistoryInfo.lastElemIndex);
		data.put(LastPageNumber, fileHistoryInfo.lastPageNumber);
		data.put(LastChapterNumber, fileHistoryInfo.lastChapterNumber);
		data.put(LastReflowScale, fileHistoryInfo.lastReflowScale);
		data.put(LastFixedScale, fileHistoryInfo.lastFixedScale);
		data.put(LastReadingTime, fileHistoryInfo.lastReadingTime);
		data.put(LastReadingProcess, fileHistoryInfo.lastReadingProcess);
		data.put(LastFixedPageCropType, fileHistoryInfo.lastFixedPageCropType);
		data.put(LastFixedPageOffsetX, fileHistoryInfo.lastFixedPageOffsetX);
		data.put(LastFixedPageOffsetY, fileHistoryInfo.lastFixedPageOffsetY);
		data.put(LastFixedScreenOrientation,
				fileHistoryInfo.lastFixedScreenOrientation);

		if (isInsert) {
			return (-1 != insert(TableName, null, data));
		} else {
			String whereClause = StringUtil.appendBuffer(FieldID, "=?");
			String[] whereArgs = { Integer.toString(fieldId) };
			return (1 == update(TableName, data, whereClause, whereArgs));
		}
	}

	/**
	 * 获取按照阅读时间排列，最近阅读的排在最前面的最多10项阅读记录
	 * 
	 * @return 以List的形式返回ID。如果查询到0项记录，则返回null
	 */
	public List<Integer> getRecentRecordFiledId() {
		// Builds SELECT FieldID FROM the table WHERE LastReadingTime>?, followed by the clause
		// that getOrderClause produces for LastReadingTime with false.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(FieldID);
		sql.append(" FROM ");
		sql.append(TableName);
		sql.append(" WHERE ");
		sql.append(LastReadingTime);
		sql.append(">?");
		// 获取排序语句
		sql.append(getOrderClause(LastReadingTime, false));

		// Binding 0 drops rows whose time is zero or NULL, since NULL>0 is not true in SQL.
		// Records made by createReadingRecord without a saved time therefore never appear.
		String[] bindArgs = { Integer.toString(0) };
		Cursor cursor = rawQuery(sql.toString(), bindArgs);

		if (null == cursor)
			return null;

		// No matching rows gives null rather than an empty list.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		List<Integer> fieldIDs = new ArrayList<Integer>();
		int count = 0;
		int column = cursor.getColumnIndex(FieldID);
		// count++ < 10 tests before incrementing, so at most ten ids are added: rows one through
		// ten pass with count 0 to 9, and the eleventh sees 10 and stops. The query itself has no
		// limit; the remaining rows are simply not read.
		while (!cursor.isAfterLast() && count++ < 10) {
			fieldIDs.add(cursor.getInt(column));
			cursor.moveToNext();
		}
		
		cursor.close();

		return fieldIDs;
	}
}
