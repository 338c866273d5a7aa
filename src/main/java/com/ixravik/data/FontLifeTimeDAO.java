/*
 * Stores per-font records in one SQLite table, tb_font in fontlifetime.db, and changes them one
 * column set at a time. Every public method that touches data calls open(), which discards any
 * previous helper and connection and opens a fresh writable database, then calls close() before
 * returning, so no connection is held between calls. The installstate column acts as a small state
 * field stored as text; the value "3" marks the font currently in use, and updateChangeFont keeps
 * at most one such row by demoting the old one to "2". Several state changes then call
 * saveDataToSdcard, which serializes every row with a non-null key to a backup file.
 */
package com.ixravik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixravik.util.FontLog;
import com.ixravik.util.Tools;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FontLifeTimeDAO {
	public static final String F_ID = "_id";
	public static final String F_BUYTIME = "buytime";
	/**
	 * Holds the install state as text; the code writes "0", "1", "2", "3" or a caller-supplied
	 * string, and treats "3" as the font currently in use.
	 */
	public static final String F_INSTALLSTATE = "installstate";
	public static final String F_KEY = "key";
	public static final String F_LIFETIME = "lifetime";
	public static final String F_ISFREE = "isfree";
	public static final String F_BLOCK = "block";
	public static final String F_CPID = "cpid";
	public static final String F_ISNEWFONT = "newfont";
	public static final String F_PATH = "path";
	public static final String F_FONTSET = "fontset";
	private static final String DB_NAME = "fontlifetime.db";
	private static final String TABLE_NAME = "tb_font";
	public static final String TAG = "FontLifeTimeDAO";

	/**
	 * Only stores the context; no database is opened until a method calls open().
	 */
	public FontLifeTimeDAO(Context ctx) {
		context = ctx;
		System.out.println("FontLifeTimeDAO's context : " + ctx);
	}

	/**
	 * Replaced on every open(), together with db, so both belong to whichever call ran open()
	 * last.
	 */
	DBHelper dbhelper = null;
	public Context context;

	/**
	 * Closes the previous helper and connection before building new ones, so calling open() twice
	 * in a row leaves only the newest connection live.
	 */
	public FontLifeTimeDAO open() {
		if (dbhelper != null) {
			try {
				dbhelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dbhelper = new DBHelper(context);
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db = dbhelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes only the connection; the helper stays until the next open() closes it.
	 */
	public void close() {
		db.close();
	}

	/**
	 * Sets only five columns; the schema marks isfree, installstate, newfont and path not null, so
	 * the other four must come from the caller. SQLiteDatabase.insert returns -1 when a row cannot
	 * be added.
	 */
	public long instertFont(int Id, String key, String buytime,
			String lifetime, String installstate) {
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_ID, Id);
		cv.put(F_KEY, key);
		cv.put(F_BUYTIME, buytime);
		cv.put(F_LIFETIME, lifetime);
		cv.put(F_INSTALLSTATE, installstate);
		System.out.println("InsertFont ID " + Id);

		long row = db.insert(TABLE_NAME, null, cv);
		close();
		return row;
	}

	/**
	 * Runs the caller's SQL as is and hands back a cursor that is still used after the connection
	 * it came from has been closed.
	 */
	public Cursor queryw(String sql) {
		Cursor cur;
		open();
		cur = db.rawQuery(sql, null);
		// Fills the cursor window while the database is still open.
		cur.getCount();
		close();
		return cur;
	}

	/**
	 * The connection used by all queries and updates; it is valid only between open() and close().
	 */
	private SQLiteDatabase db;

	/**
	 * Writes every column except key and buytime. The table has no primary key, so calling this
	 * twice with the same id adds a second row, and lookups by _id then see only the first.
	 */
	public long init(int id, String block, String isfree, String installstate,
			String lifetime, String cpid, String isnewfont, String path,
			String fontset) {
		long row;
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_ID, id);
		cv.put(F_BLOCK, block);
		cv.put(F_ISFREE, isfree);

		cv.put(F_INSTALLSTATE, installstate);
		cv.put(F_LIFETIME, lifetime);
		cv.put(F_CPID, cpid);
		cv.put(F_ISNEWFONT, isnewfont);
		cv.put(F_PATH, path);
		cv.put(F_FONTSET, fontset);
		row = db.insert(TABLE_NAME, null, cv);

		close();
		return row;
	}

	/**
	 * Returns the cpid of the first row with this _id, or null when there is no such row or the
	 * column is null; the other columns are read into a map that is not returned.
	 */
	public String getCPID(int id) {
		open();
		String cpid = null;
		Cursor c = db.query(TABLE_NAME, null, "_id = " + id, null, null, null,
				null);
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (c.moveToNext()) {
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			item.put(F_ISFREE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_CPID);
			item.put(F_CPID, c.getString(columnIndex));
			cpid = c.getString(columnIndex);
			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
		}
		c.close();
		close();
		return cpid;
	}

	/**
	 * Returns -1 when no row matches; otherwise the text in isfree is parsed, so a non-numeric
	 * value throws NumberFormatException.
	 */
	public int getIsFree(int id) {
		open();
		int isfree = -1;
		Cursor c = db.query(TABLE_NAME, null, "_id = " + id, null, null, null,
				null);
		if (c.moveToNext()) {
			int columnIndex = c.getColumnIndex(F_ISFREE);
			isfree = Integer.parseInt(c.getString(columnIndex));
		}
		c.close();
		close();
		return isfree;
	}

	/**
	 * First demotes the current font through cleanChange, then makes the first row whose fontset
	 * equals fontName the current one.
	 */
	public void changeState(String fontName) {
		cleanChange();
		open();
		Cursor cursor = db.query(TABLE_NAME, null, "fontset = ? ",
				new String[] { fontName }, null, null, null);
		// The break limits the loop to the first matching row.
		while (cursor.moveToNext()) {
			int fontId = cursor.getInt(0);
			updateChangeFont(fontId);
			break;
		}
		cursor.close();
		close();
	}

	/**
	 * Sets the first row with installstate 3 back to 2; nothing changes when no row is in state 3.
	 */
	public void cleanChange() {
		open();
		Cursor cursor = db.query(TABLE_NAME, null, "installstate = 3", null,
				null, null, null);
		while (cursor.moveToNext()) {
			int fontId = cursor.getInt(0);
			updateFontState(fontId);
			break;
		}
		cursor.close();
		close();
	}

	/**
	 * Does not call open(), so the caller must already hold an open db, as cleanChange does.
	 * Afterwards saveDataToSdcard opens and closes its own connection.
	 */
	public int updateFontState(int fontId) {
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "2");
		int row = db.update(TABLE_NAME, cv, "_id = " + fontId, null);
		saveDataToSdcard();
		return row;
	}

	/**
	 * Overwrites key, buytime, lifetime and installstate for every row with this _id and returns
	 * the count changed; no backup is written.
	 */
	public long updateFont(int id, String key, String buytime,
			String lifetime, String installstate) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_KEY, key);
		cv.put(F_BUYTIME, buytime);
		cv.put(F_LIFETIME, lifetime);
		cv.put(F_INSTALLSTATE, installstate);
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		return row;
	}

	/**
	 * Marks the font free ("1") and sets installstate to "0" in one update, without writing a
	 * backup.
	 */
	public int updateFreeStatus(int id) {
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_ISFREE, "1");
		cv.put(F_INSTALLSTATE, "0");
		int row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		return row;
	}

	/**
	 * Sets installstate to "0" and refreshes the backup; saveDataToSdcard runs before this
	 * method's own close().
	 */
	public int updateDeadline(int id) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "0");
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		saveDataToSdcard();
		close();
		return row;
	}

	/**
	 * Sets installstate to "2" and refreshes the backup after closing.
	 */
	public int updateInstall(int id) {
		int row;
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "2");
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		saveDataToSdcard();
		return row;
	}

	/**
	 * Changes key and lifetime only; the same update as updateFontKeyTime with the arguments in a
	 * different order.
	 */
	public int updateKey(int id, String key, String lifeTime) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_KEY, key);
		cv.put(F_LIFETIME, lifeTime);
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		return row;
	}

	/**
	 * Changes only the key column and returns how many rows were updated.
	 */
	public int updateFontKey(String key, int fontID) {
		int Row;
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_KEY, key);
		Row = db.update(TABLE_NAME, cv, "_id = " + fontID, null);
		close();
		return Row;
	}

	public int updateFontKeyTime(String key, int fontID, String lifeTime) {
		int Row;
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_KEY, key);
		cv.put(F_LIFETIME, lifeTime);
		Row = db.update(TABLE_NAME, cv, "_id = " + fontID, null);
		close();
		return Row;
	}

	/**
	 * Sets installstate to the fixed value "1"; updateBuy2 does the same with any state string.
	 */
	public int updateBuy(int id) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "1");
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		saveDataToSdcard();
		return row;
	}

	/**
	 * Accepts any state string, so the caller is responsible for using one of the values the rest
	 * of the class reads.
	 */
	public int updateBuy2(int id, String state) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, state);
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		saveDataToSdcard();
		return row;
	}

	/**
	 * Moves the in-use mark from the current font to id. Example: row 5 is in state 3 and id is 7;
	 * row 5 becomes 2, row 7 becomes 3, and 1 is returned. If id matches no row, row 5 is still
	 * demoted and 0 is returned.
	 */
	public int updateChangeFont(int id) {
		HashMap<String, Object> old = queryNowFont();
		// queryNowFont returns an empty map when no row is in state 3, so the demotion step is
		// skipped.
		if (old.size() > 0) {
			open();
			int oid = (Integer) old.get(F_ID);
			ContentValues cv = new ContentValues();
			cv.put(F_INSTALLSTATE, "2");
			db.update(TABLE_NAME, cv, "_id = " + oid, null);
			close();
		}

		// Runs after the demotion, so when id is already the current font it passes through 2 and
		// ends at 3.
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "3");
		row = db.update(TABLE_NAME, cv, "_id = " + id, null);
		close();
		saveDataToSdcard();
		return row;
	}

	/**
	 * Rewrites the backup file on each call with a Java-serialized ArrayList of the rows that
	 * queryFontByKey returns; an empty list is written as well. I/O errors are printed and
	 * swallowed, so callers never learn whether the backup succeeded.
	 */
	public void saveDataToSdcard() {
		ArrayList<HashMap<String, Object>> list = queryFontByKey();
		if (list == null) {
			FontLog.log.debug(TAG, "not need back db list");
			return;
		}
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates the file, so only the latest snapshot is kept.
			oos = new ObjectOutputStream(new FileOutputStream(
					Tools.sdcardFounderPath + "/dataBackup.dat"));
			oos.writeObject(list);
			oos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		FontLog.log.debug(TAG, list != null ? "list size:" + list.size()
				: "list is null");
	}

	/**
	 * Returns the matching _id, or 0 when there is none, so a row whose _id is 0 cannot be told
	 * apart from a missing one.
	 */
	public int queryFontExists(int id) {
		open();
		int fontId = 0;
		Cursor c = db.query(TABLE_NAME, null, "_id = " + id, null, null, null,
				null);
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (c.moveToNext()) {
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			fontId = c.getInt(columnIndex);
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			item.put(F_ISFREE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
		}

		c.close();
		close();
		return fontId;
	}

	/**
	 * True when any row has installstate 3.
	 */
	public boolean queryInstall() {
		open();
		boolean flag = false;
		Cursor c = db.query(TABLE_NAME, null, "installstate = 3", null, null,
				null, null);
		if (c.moveToNext()) {
			flag = true;
		}
		if (c != null) {
			c.close();
		}
		close();
		return flag;
	}

	/**
	 * Returns the first matching row as a map with _id as Integer and the other columns as String,
	 * or an empty map when nothing matches; cpid, newfont and fontset are not included.
	 */
	public HashMap<String, Object> query(int id) {
		open();
		Cursor c = db.query(TABLE_NAME, null, "_id = " + id, null, null, null,
				null);
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (c.moveToNext()) {
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			columnIndex = c.getColumnIndex(F_BLOCK);
			item.put(F_BLOCK, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			item.put(F_ISFREE, c.getString(columnIndex));

			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
		}
		c.close();
		close();
		return item;
	}

	/**
	 * Returns the first row in state 3, including fontset, or an empty map; updateChangeFont
	 * relies on that empty map to detect that no font is current.
	 */
	public HashMap<String, Object> queryNowFont() {
		open();
		Cursor c = db.query(TABLE_NAME, null, "installstate = ? ",
				new String[] { "3" }, null, null, null);
		HashMap<String, Object> item = new HashMap<String, Object>();
		if (c.moveToNext()) {
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			item.put(F_ISFREE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_FONTSET);
			item.put(F_FONTSET, c.getString(columnIndex));
		}
		c.close();
		close();
		return item;
	}

	/**
	 * Removes every row with this _id, duplicates included.
	 */
	public void deleteFont(int id) {
		open();
		db.delete(TABLE_NAME, F_ID + "=" + id, null);
		close();
	}

	/**
	 * Reads all rows into maps; unlike query(), isfree is stored here as an Integer.
	 */
	public ArrayList<HashMap<String, Object>> queryAll() {
		open();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		while (c.moveToNext()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			// Parsing fails with NumberFormatException if any row holds non-numeric isfree text,
			// and the whole list is then lost.
			item.put(F_ISFREE, Integer.parseInt(c.getString(columnIndex)));

			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISNEWFONT);
			item.put(F_ISNEWFONT, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
			list.add(item);
		}
		c.close();
		close();
		return list;
	}

	/**
	 * True when at least one row has a non-null key.
	 */
	public boolean isFontHasKey() {
		if (queryFontByKey().size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Selects rows whose key is not SQL NULL, so an empty-string key still counts; this is the row
	 * set the backup file holds.
	 */
	public ArrayList<HashMap<String, Object>> queryFontByKey() {
		open();
		Cursor c = db.query(TABLE_NAME, null, "key is not null ", null, null,
				null, null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		while (c.moveToNext()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			int columnIndex = c.getColumnIndex(F_ID);
			item.put(F_ID, c.getInt(columnIndex));
			columnIndex = c.getColumnIndex(F_KEY);
			item.put(F_KEY, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_BUYTIME);
			item.put(F_BUYTIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_LIFETIME);
			item.put(F_LIFETIME, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISFREE);
			item.put(F_ISFREE, Integer.parseInt(c.getString(columnIndex)));

			columnIndex = c.getColumnIndex(F_INSTALLSTATE);
			item.put(F_INSTALLSTATE, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_ISNEWFONT);
			item.put(F_ISNEWFONT, c.getString(columnIndex));
			columnIndex = c.getColumnIndex(F_PATH);
			item.put(F_PATH, c.getString(columnIndex));
			list.add(item);
		}
		c.close();
		close();
		return list;
	}

	/**
	 * Resets installstate to "0" and refreshes the backup.
	 */
	public int initFont(int fontid) {
		open();
		int row;
		ContentValues cv = new ContentValues();
		cv.put(F_INSTALLSTATE, "0");
		row = db.update(TABLE_NAME, cv, "_id = " + fontid, null);
		close();
		saveDataToSdcard();
		return row;
	}

	/**
	 * Returns the fontset text of the first row with this _id, or null when there is no row.
	 */
	public String getFontName(int id) {
		String str = null;
		open();
		Cursor c = db.query(TABLE_NAME, null, "_id = " + id, null, null, null,
				null);
		if (c.moveToNext()) {
			int ifontset = c.getColumnIndex(F_FONTSET);
			FontLog.log.debug(TAG, "" + ifontset);
			str = c.getString(ifontset);

		}
		c.close();
		close();
		return str;
	}

	/**
	 * Changes only lifetime and writes no backup.
	 */
	public void updateFontLifeTime(String lifeTime, int fontId) {
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_LIFETIME, lifeTime);
		db.update(TABLE_NAME, cv, "_id = " + fontId, null);
		close();
	}

	/**
	 * Changes only buytime and writes no backup.
	 */
	public void updateBuyTime(String buytime, int fontId) {
		open();
		ContentValues cv = new ContentValues();
		cv.put(F_BUYTIME, buytime);
		db.update(TABLE_NAME, cv, "_id = " + fontId, null);
		close();
	}

	/**
	 * Returns the _id of the first row whose fontset matches, or 0 when none does.
	 */
	public int getFontID(String fontname) {
		int id = 0;
		open();
		Cursor c = db.query(TABLE_NAME, null, "fontset = ?",
				new String[] { String.valueOf(fontname) }, null, null, null);
		if (c.moveToNext()) {
			int ifontset = c.getColumnIndex(F_ID);
			FontLog.log.debug(TAG, "" + ifontset);
			id = c.getInt(ifontset);

		}
		c.close();
		close();
		return id;
	}

	/**
	 * Creates the table the first time a connection is opened on a device that does not yet have
	 * the database file.
	 */
	public class DBHelper extends SQLiteOpenHelper {
		Context ctx;

		public DBHelper(Context c) {
			// The schema version is fixed at 1, and onUpgrade is empty, so an existing database
			// keeps the table layout it was created with.
			super(c, DB_NAME, null, 1);
			ctx = c;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Records the isNewInstall flag before creating the table, so the flag is set only
			// when the database is first created.
			Tools.saveData(ctx, "daosave", "isNewInstall", true);
			System.out.print("onCreated is start1。。。");
			// _id is a plain integer column with no primary key or unique rule; isfree,
			// installstate, newfont and path are not null, so every insert must supply all four.
			String sql = "create table " + TABLE_NAME + " ( " + F_ID
					+ " integer, " + F_BLOCK + " text, " + F_KEY + " text, "
					+ F_BUYTIME + " text, " + F_LIFETIME + " text, " + F_CPID
					+ " text, " + F_ISFREE + " text not null, "
					+ F_INSTALLSTATE + " text not null, " + F_ISNEWFONT
					+ " text not null, " + F_PATH + " text not null, "
					+ F_FONTSET + " text )";
			db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
