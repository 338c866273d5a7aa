/*
 * Keeps a one-column Version table that records a version number for the stored data. createTable
 * creates the table only when it is absent and then stores CURRENT_VERSION. saveVersionID inserts
 * when the table is empty and otherwise updates every row. getVersionID reads the value back,
 * giving -1 unless there is exactly one row with a non-null value.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.util.StringUtil;

public class VersionTableManager extends Sql {
	private static final String VersionID = "VersionID";
	private static final int CURRENT_VERSION = 1;
	
	public VersionTableManager(SQLiteDatabase db)
	{
		super(db);
		this.tag = "VersionTableManager";
		this.TableName = "Version";
	}
	
	@Override
	protected String getCreateSql() {
		String createSql = StringUtil.appendBuffer("CREATE TABLE IF NOT EXISTS ", TableName,
				"(", VersionID, " INTEGER)");
		return createSql;
	}


	@Override
	String allField() {
		return VersionID;
	}

	@Override
	public boolean createTable() {
        if (!isDataBaseOpened())
        {
        	Log.e(tag, "createTable, isDataBaseOpened, false");
        	return false;
        }
        
		if (!isTableExisted(TableName))
		{
			execSQL(getCreateSql());
			// Only a newly created table is given CURRENT_VERSION; an existing table keeps its
			// stored value.
			saveVersionID(CURRENT_VERSION);
		}
		return true;
	}
	
	public boolean saveVersionID(int versionID)
	{
		ContentValues values = new ContentValues();
		boolean toinsert = !isExists();

		values.put(VersionID, versionID);
		
		boolean ret = false;
		if (toinsert)
		{
			// insert returns the new row ID, and the first row of an empty table gets ID 1, so
			// this is true on a normal first insert.
			ret = ((1 == insert(TableName, null, values)) ? true : false);
		}
		else
		{
			// A null where clause updates every row, so success means the table held exactly one
			// row.
			ret = ((1 == update(TableName, values, null, null)) ? true : false);
		}
		
		return ret;
	}
	
	public int getVersionID()
	{
		// null matches only the String overload, which leaves out the WHERE clause and reads every
		// row.
		Cursor c = select(VersionID, null, null);
		if (c == null)
		{
			return -1;
		}
		
		if (c.getCount() != 1)
		{
			c.close();
			return -1;
		}
		
		if(!c.moveToFirst())
		{
			Log.e(tag, "moveToFirst false.");
			c.close();
			return -1;
		}
		
		int index = c.getColumnIndex(VersionID);
		if (index == -1) 
		{
			c.close();
			return -1;
		}
		
		if (c.isNull(index))
		{
			c.close();
			return -1;
		}
		int result = c.getInt(index);
		c.close();
		return result;
	}

	private boolean isExists() {
		Cursor c = selectAll();
		if (c == null)
		{
			return false;
		}
		
		int number = c.getCount();
		// Any row at all counts, so saveVersionID updates rather than inserts.
		boolean ret  = (number >= 1 ? true : false);
		c.close();
		return ret;
	}

}
