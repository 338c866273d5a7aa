/*
 * Provides a base for per-table helpers over a shared SQLiteDatabase. A subclass sets TableName
 * and supplies its column list (allField) and create statement, and the base builds SELECT,
 * DELETE, ALTER and DROP text from them. Every database call goes through five wrappers that lock
 * on db and turn an SQLException into a -1 or null result. The int and long key overloads only
 * turn the key into text and hand off to the String versions. selectOrder builds a filtered or
 * ordered query, getCursor narrows it to exactly one positioned row, and the getSingle* methods
 * read one column from that row. The caller must close any cursor it gets back.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.apabi.util.StringUtil;
import com.umeng.common.Log;

import java.util.Calendar;
import java.util.List;

public abstract class Sql {
	/**
	 * Log tag; subclasses such as VersionTableManager replace it in their constructors.
	 */
	protected String tag;
	/**
	 * Every statement below locks on this object, so helpers built over the same instance run
	 * their statements one at a time.
	 */
	protected SQLiteDatabase db;
	
	public Sql(SQLiteDatabase db)
	{
		this.db = db;
		this.tag = "Sql";
	}
	
	/**
	 * Returns the number of changed rows, or -1 when SQLException is thrown; the error is only
	 * printed.
	 */
	int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		int colEffected = -1;
		try
		{
			synchronized (db)
			{
				colEffected = db.update(table, values, whereClause, whereArgs);
			}		
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return colEffected;
	}
	
	/**
	 * Returns the new row ID, or -1 when the insert fails; exceptions are printed, not rethrown.
	 */
	long insert(String table, String nullColumnHack, ContentValues values)
	{
		long rowID = -1;
		try
		{
			synchronized (db)
			{
				rowID = db.insert(table, nullColumnHack, values);
			}			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return rowID;
	}
	
	int delete(String table, String whereClause, String[] whereArgs)
	{
		int colEffected = -1;
		try
		{
			synchronized (db)
			{
				colEffected = db.delete(table, whereClause, whereArgs);
			}			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return colEffected;
	}
	
	/**
	 * Returns null when the database is closed or the query throws, so callers must check for null
	 * and close any cursor they receive.
	 */
	Cursor rawQuery(String sql, String[] selectionArgs)
	{
	    Cursor cursor = null;
	    try
	    {
	        synchronized (db)
	        {
	            if(db.isOpen())
	            cursor = db.rawQuery(sql, selectionArgs);
	        }
	    }
	    catch (SQLException e)
	    {
	        e.printStackTrace();
	    }
	    return cursor;
	}
	
	/**
	 * Runs a statement that has no result; a failure shows only as a printed stack trace, so
	 * callers cannot tell whether it ran.
	 */
	void execSQL(String sql)
	{ 
	    try
	    {
	        synchronized (db)
	        {
	            db.execSQL(sql);
	        }
	    }
	    catch (SQLException e)
	    {
	        e.printStackTrace();
	    }
	}	
	
	protected static final String LONG_FieldType = "LONG";
	protected static final String INT_FieldType = "INT";
	protected static final String FLOAT_FieldType = "FLOAT";
	protected static final String TEXT_FieldType = "TEXT";
	
	/**
	 * The table that every built statement targets; it is put straight into the SQL text, so a
	 * subclass must set it before these methods are used.
	 */
	protected String TableName;
	
	/**
	 * Returns the statement that creates this table.
	 */
	protected abstract String getCreateSql();
	
	public boolean isTableExisted(String tableName)
	{
		boolean exists = false;
		Cursor c = null;
		// The type and the name are bound as arguments, so the table name needs no quoting.
		String sql = "SELECT * FROM sqlite_master WHERE type = ? and name = ?" ;
		
		c = rawQuery(sql, new String[]{"table", tableName});
		if (c.getCount() > 0)
		{
			exists = true;
		}
		c.close();
		return exists;
	}
	/**
	 * check if this table exists
	 */
	public boolean isTableExisted()
	{
		return isTableExisted(TableName);
	}
	
	boolean isDataBaseOpened()
	{
		return (db != null && db.isOpen());
	}
	
	public boolean checkReady()
	{

		// && short-circuits, so sqlite_master is queried only when the database is open.
		return isDataBaseOpened() && isTableExisted();
	}
	
	/**
	 * create this table
	 * @return if success
	 */
	public abstract boolean createTable();
	
	/**
	 * The column list that selectAll, the selectAllOrder overloads and selectWord place verbatim
	 * after SELECT.
	 */
	abstract String allField();
	
	/**
	 * The numeric overloads only turn the key into text; every overload ends in selectOrder, which
	 * filters on sortField equal to the value and orders by key.
	 */
	Cursor selectAllOrder(String sortField, long keyValue, String key, boolean sortByASC)
	{
		String lsKey = Long.toString(keyValue);
        return selectOrder(allField(), sortField, lsKey, key, sortByASC);
	}
	
	Cursor selectAllOrder(String sortField, int keyValue, String key, boolean sortByASC)
	{
		String lsKey = Integer.toString(keyValue);
		return selectOrder(allField() ,sortField, lsKey, key, sortByASC);
	}

	
	Cursor selectAllOrder(String sortField, String keyValue, String key, boolean sortByASC)
	{
		return selectOrder(allField(), sortField,keyValue, key, sortByASC);
	}
	
	Cursor selectAllOrder(String key, boolean sortByASC)
	{
		// null cannot be an int or a long, so this resolves to the String overload; with no value
		// the filter is dropped and every row comes back ordered by key.
		return selectAllOrder(null, null, key, sortByASC);
	}
	/**
	 * get all content of this table
	 */
	Cursor selectAll()
	{
		return selectOrder(allField(), null, null, null, true);
	}
	/**
	 * get contents of special condition
	 */
	
	Cursor select(String sortField, String keyValue)
	{
		return selectOrder(allField(), sortField, keyValue, null, true);
	}
	
	Cursor selectOrder(String field, String sortField, String keyValue, String key, boolean sortByASC)
	{
		  // An empty column list builds no query and returns null.
		  if (field == null || field.length() == 0)
		     {
			     return null;
		     }
          // Doubles single quotes so the value stays inside the quoted literal, e.g. O'Neil
          // becomes O''Neil.
          keyValue = removeIllegalCharacters(keyValue);
          
          String lsCondition = "";
          
          String sql = null;
          // Unless both a filter column and a value are present, the WHERE part is left out, so an
          // empty keyValue returns every row rather than none.
          if (sortField == null || sortField.length() == 0 || keyValue == null || keyValue.length() == 0)
          {
        	  
        	  if (key == null || key.length() == 0)
        	  {
        		  sql = StringUtil.appendBuffer("SELECT ", field, " FROM ", TableName);
        	  }
        	  else
        	  {
        		  lsCondition = getOrderClause(key, sortByASC);
        		  sql = StringUtil.appendBuffer("SELECT ", field, " FROM ", TableName, lsCondition);
        	  }
        	  
          }
          else
          {
        	  if (key == null || key.length() == 0)
        	  {
        		  // e.g. field "a,b", sortField "id", keyValue "7" gives SELECT a,b FROM T WHERE
        		  // id='7'.
        		  sql = StringUtil.appendBuffer("SELECT ", field, " FROM ", TableName, " WHERE ", sortField, "='", keyValue, "'");
        	  }
        	  else
        	  {
        		  lsCondition = getOrderClause(key, sortByASC);
        		  sql = StringUtil.appendBuffer("SELECT ", field, " FROM ", TableName, " WHERE ", sortField, "='", keyValue, "'", lsCondition);
        	  }  
          }
          
          Log.e("jdoe","SQL:"+sql);
          return rawQuery(sql, null);
         
	}
	
	Cursor select(String field, String sortField, long keyValue)
	{
		String lsKey = Long.toString(keyValue);
		return select(field, sortField, lsKey);
	}
	
	Cursor select(String field, String sortField, int keyValue)
	{
		String lsKey = Integer.toString(keyValue);
		return select(field, sortField, lsKey);
	}
	
	Cursor select(String field, String sortField, String keyValue)
	{
		// No order key is passed, so no ORDER BY clause is added.
		return selectOrder(field, sortField, keyValue, null, false);
	} 
	
	/**
	 * get contents of spacial condition for int type 
	 */
	Cursor select(String sortField, int keyValue) {
		return select(sortField, Integer.valueOf(keyValue).toString());
	}
	
	Cursor select(String sortField, long keyValue)
	{
		String lsKey = Long.toString(keyValue);
		return select(sortField, lsKey);
	}
	
	/**
	 * add a Field to this table
	 */
	boolean addField(String fieldName, String filedType, String defaultValue)
	{
		 
        String sql = StringUtil.appendBuffer("ALTER TABLE ", TableName, " ADD",
        		"'", fieldName, "'", TEXT_FieldType, " ", defaultValue);
        execSQL(sql);
        
        // execSQL swallows failures, so this returns true whether or not the column was added.
        return true;
	}
	
	/**
	 * judge if one field is exist in this table
	 */
	protected boolean isFieldExists(String fieldName)
	{
        // Matches the name against the table's column list; an absent table has no columns.
        String condition = StringUtil.appendBuffer("PRAGMA table_info(", TableName, ")");
		
		Cursor c = rawQuery(condition, null);
		int ncount = 0;
		while (c.moveToNext()) {
			if (fieldName.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))) ncount++;
		}
		c.close();
		return ncount == 0 ? false : true;
	}
	
	public void deleteTable()
	{
		// Checks first so that DROP TABLE never runs on a table that is not there.
		if (!isTableExisted(TableName))
		{
			return;
		}
		
		String sql = StringUtil.appendBuffer("DROP TABLE ", TableName);
		execSQL(sql);
		
	}
	
	int delete(String sortField, long keyValue)
	{
		String lsKey = Long.toString(keyValue);
		return delete(sortField, lsKey);
	}

	int delete(String sortField, int keyValue)
	{
		String lsKey = Integer.toString(keyValue);
		return delete(sortField, lsKey);
	}
	
	int delete(String sortField, String keyValue)
	{
		// -1 also marks a null column or value, the same result as a failed low-level delete.
		int colEffected = -1;
		if (sortField == null || keyValue == null)
        {
        	return colEffected;
        }
		
		// The value is bound to ?, not quoted into the text; e.g. delete("BookID", 12L) runs
		// DELETE with BookID=? bound to "12".
		colEffected = delete(TableName, StringUtil.appendBuffer(sortField,"=?"), new String[]{keyValue});
		
		return colEffected;
	}
	
	/**
	 * delete all data of this table
	 */
	
	void deleteAll()
	{
		// With no WHERE clause every row is removed, but the table itself stays.
		String sql = StringUtil.appendBuffer("DELETE FROM ", TableName);
		execSQL(sql);
	}
	
	Cursor selectWord(String field ,String word, List<String> sortFields, String key, boolean sortASC)
	{
		// At least one column to search is required; field is only checked here, and the selected
		// columns still come from allField().
		if (field == null || field.length() == 0 || sortFields == null || sortFields.size() == 0)
        {
	        return null;
        }
		
		String sql = StringUtil.appendBuffer("SELECT ", allField(), " FROM ", TableName," WHERE ");
		String contentSql = "";
		// Stops one short of the last column so that no trailing OR is left; [title, author] gives
		// "title LIKE ? OR author LIKE ?".
		for (int index = 0, len = sortFields.size() - 1; index < len; index++)
		{
			contentSql = contentSql + sortFields.get(index) + " LIKE ? OR ";
		}
		
		contentSql = contentSql + sortFields.get(sortFields.size() - 1) + " LIKE ?";
		
		String orderSql = "";
		if (key == null || key.length() == 0)
		{
			orderSql = "";
		}
		else
		{
           orderSql = getOrderClause(key, sortASC);
		}
		
		sql = StringUtil.appendBuffer(sql, contentSql, orderSql);
		
		String lsWord = getLikeString(word);
		// One copy of the %word% pattern for each placeholder, so the word matches in any listed
		// column.
		String[] args = new String[sortFields.size()];
		for(int index = 0, len = sortFields.size(); index < len; index++)
		{
			args[index] = lsWord;
		}
		return rawQuery(sql, args);
	}
	
	String getOrderClause(String keyValue, boolean sortASC)
	{
		// The leading space lets this be appended directly after a table name or a closing quote;
		// ("name", false) gives " Order BY name DESC".
		return StringUtil.appendBuffer(" Order BY ", keyValue, sortASC ? " ASC" : " DESC");
	}
	
	private String getLikeString(String initString)
	{
		return StringUtil.appendBuffer("%", initString, "%");
	}
	
	/**
	 * generate a unique id from the current time
	 */
	
	long getUniqueId()
	{
		Calendar cal = null;
		cal = Calendar.getInstance();
	
		// Milliseconds since the epoch at the moment of the call.
		return cal.getTimeInMillis();
	}
	
	
    float getSingleFloat(String field, String sortField, int keyValue)
    {
       String lsKey = Integer.toString(keyValue);
       return getSingleFloat(field, sortField, lsKey);
    }

    float getSingleFloat(String field, String sortField, long keyValue)
    {
    	String lsKey = Long.toString(keyValue);
    	return getSingleFloat(field, sortField, lsKey);
    }
    
    
    int getSingleInt(String field, String sortField, int keyValue)
    {
       String lsKey = Integer.toString(keyValue);
       return getSingleInt(field, sortField, lsKey);
    }
    
    int getSingleInt(String field, String sortField, long keyValue)
    {
    	String lsKey = Long.toString(keyValue);
    	return getSingleInt(field, sortField, lsKey);
    }
    
    
    long getSingleLong(String field, String sortField, int keyValue)
    {
       String lsKey = Integer.toString(keyValue);
       return getSingleLong(field, sortField, lsKey);
    }
    
    
    long getSingleLong(String field, String sortField, long keyValue)
    {
    	String lsKey = Long.toString(keyValue);
    	return getSingleLong(field, sortField, lsKey);
    }
    
    
    String getSingleString(String field, String sortField, int keyValue) {
        String lsKey = Integer.toString(keyValue);
        return getSingleString(field, sortField, lsKey);
    }

    String getSingleString(String field, String sortField, long keyValue) {
    	String lsKey = Long.toString(keyValue);
        return getSingleString(field, sortField, lsKey);
    }

    float getSingleFloat(String field, String sortField, String keyValue) {
    	// -1 stands for no single matching row, a missing column and a NULL value alike.
    	Cursor c = getCursor(field, sortField, keyValue);
    	if (c == null) 
    	{
    		return -1;
    	}
    	
    	int index = c.getColumnIndex(field);
		if (c.isNull(index))
		{
			c.close();
			return -1;
		}
		float result = c.getFloat(index);
		c.close();
		return result;
    }
    
    int getSingleInt(String field, String sortField, String keyValue) {
    	Cursor c = getCursor(field, sortField, keyValue);
    	if (c == null) 
    	{
    		return -1;
    	}
    	
    	int index = c.getColumnIndex(field);
		if (c.isNull(index))
		{
			c.close();
			return -1;
		}
		int result = c.getInt(index);
		c.close();
		return result;
    }
    
    long getSingleLong(String field, String sortField, String keyValue) {
    	Cursor c = getCursor(field, sortField, keyValue);
    	if (c == null) 
    	{
    		return -1;
    	}
    	
    	int index = c.getColumnIndex(field);
		if (c.isNull(index))
		{
			c.close();
			return -1;
		}
		long result = c.getLong(index);
		c.close();
		return result;
    }
    
    String getSingleString(String field, String sortField, String keyValue) {
    	Cursor c = getCursor(field, sortField, keyValue);
    	if (c == null) 
    	{
    		return null;
    	}
    	
    	int index = c.getColumnIndex(field);
		if (c.isNull(index))
		{
			c.close();
			return null;
		}
		String result = c.getString(index);
		c.close();
		return result;
    }

	/**
	 * Returns a cursor positioned on its only row with field present, or null; the caller must
	 * close the cursor.
	 */
	Cursor getCursor(String field, String sortField, String keyValue) {
		if (sortField == null || sortField.length() == 0 || keyValue == null || keyValue.length() == 0)
    	{
    		return null;
    	}
		
		Cursor c = select(field, sortField, keyValue);
		if (c == null)
		{
			return null;
		}
		
		// Zero rows or several rows are both rejected, so a lookup on a key that is not unique
		// gives null.
		if (c.getCount() != 1)
		{
			c.close();
			return null;
		}
		
		if(!c.moveToFirst())
		{
			Log.e(tag, "moveToFirst false.");
			c.close();
			return null;
		}
		
		// Checks that the column is in the result so that the callers' getColumnIndex(field) is a
		// valid index.
		if (c.getColumnIndex(field) == -1) 
		{
			c.close();
			return null;
		}
		
		return c;
	}
	
    int getCount(String field, String sortField, String keyValue)
    {
    	Cursor c = getCursor(field, sortField, keyValue);
    	if (c == null) 
    	{
    		return -1;
    	}
    	
    	// getCursor returns only single-row cursors, so this is 1 whenever a cursor came back, and
    	// -1 otherwise.
    	int column_Count = c.getCount();
    	c.close();
    	c = null;
    	return column_Count;
    }
    
    int getCount(String field, String sortField, int keyValue)
    {
    	String lsKey = Integer.toString(keyValue);
    	return getCount(field, sortField, lsKey);
    }
    
    int getCount(String field, String sortField, long keyValue)
    {
    	String lsKey = Long.toString(keyValue);
    	return getCount(field, sortField, lsKey);
    }
    
    
    private String removeIllegalCharacters(String nonSafeString)
    {
    	if (nonSafeString == null || nonSafeString.length() == 0)
    	{
    		return nonSafeString;
    	}
    	return nonSafeString.replace("'", "''");
    }
}
