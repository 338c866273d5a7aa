/*
 * Stores the last viewed group id and the last book ordering in a table with no key column, which
 * is used as a single row. Writers call isExists to insert when the table is empty and otherwise
 * run an update with no WHERE clause, which rewrites every row. Readers take the value from the
 * first row or return a fallback. createTable has to run before the other calls.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.LastGroupInfo;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.util.StringUtil;

public class LastGroupInfoTableManager extends Sql
{
	private final static String LastGroupID = "LastGroupID";//最后一次查看的页面 含miscgroup
	private final static String LastOrderType = "LastOrderType";//最后一次书籍排序
	
	public LastGroupInfoTableManager(SQLiteDatabase db)
	{
		super(db);
		tag = "LastGroupInfoTableManager";
		TableName = "LastGroupInfo";
	}
	
	protected String getCreateSql()
	{
		String Create = StringUtil.appendBuffer(
				"CREATE TABLE IF NOT EXISTS ", TableName, "(",
				LastGroupID, " LONG,",     //Long类型
				LastOrderType, " TEXT)"//string类型
		);
		return Create;
	}
	
	String allField()
	{
		String field = StringUtil.appendBuffer(
				LastGroupID, ", ",
				LastOrderType);
		return field;
	}
	
	public String getGroupSortField()
	{
		Cursor cursor = select(LastOrderType, null,null);
		if(cursor == null)
			return null;
		// Returns null when there is no row, the column is missing or its value is NULL; when
		// there are several rows, the first one is read.
		if(!cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}
		if(cursor.getCount() < 1)
		{
			cursor.close();
			return null;
		}
		
		int column = cursor.getColumnIndex(LastOrderType);
		if(column == -1)
		{
			cursor.close();
			return null;
		}
		else if(cursor.isNull(column))
		{
			cursor.close();
			return null;
		}
		
		String sortField = cursor.getString(column);
        cursor.close();
		
		return sortField;
	}
	
	public boolean saveLastOrderType(String lastOrderType)
	{
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		if(!isExists())
			isInsert = true;
		
		// When no row exists, the insert sets only LastOrderType and leaves LastGroupID NULL, so
		// getLastGroupID then returns its fallback of 1.
		values.put(LastOrderType, lastOrderType);
		
		if(isInsert)
			return 1L == insert(TableName, null, values);
		else
			return 1 == update(TableName, values,
					null,
					null);
	}
	
	public long getLastGroupID()
	{
		// Returns 1 for a missing cursor, for zero or several rows, for a missing column or for a
		// NULL value.
		Cursor cursor = select(LastGroupID, null,null);
		if(cursor == null)
			return 1L;
		if(cursor.getCount() != 1)
		{
			cursor.close();
			return 1L;
		}
		if(!cursor.moveToFirst())
		{
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return 1L;
		}
		
		int column = cursor.getColumnIndex(LastGroupID);
		if(column == -1)
		{
			cursor.close();
			return 1L;
		}
		else if(cursor.isNull(column))
		{
			cursor.close();
			return 1L;
		}
		
		long lastGroupId = cursor.getLong(column);
        cursor.close();
		
		return lastGroupId;
	}
	
	/** save the last group id.*/
	public boolean saveLastGroupID(long groupId)
	{
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		if(!isExists())
			isInsert = true;
		
		values.put(LastGroupID, groupId);
		
		if(isInsert)
			return 1L == insert(TableName, null, values);
		else
			return 1 == update(TableName, values,
					null,
					null);
	}
	
	/**
	* 创建表
	* @return	创建成功返回true, 失败返回false
	*/
	@Override
	public  boolean createTable()
	{
    	if(!isDataBaseOpened())
    	{
    		Log.e(tag, "createTable, isDataBaseOpened, false");
			return false;
    	}
    	
    	if(!isTableExisted(TableName))
    	{
    		execSQL(getCreateSql());
    	}
		
		return true;
	}
	
	public boolean addLastGroupInfo(LastGroupInfo lastGroupInfo)
	{
		if(isExists())
		{
			// On an existing row, each field is written only when it is set (an id above zero, a
			// non-empty order), and true is returned whatever the saves report.
			if(lastGroupInfo != null && lastGroupInfo.lastGroupId > 0)
				saveLastGroupID(lastGroupInfo.lastGroupId);
			
			if(lastGroupInfo != null && lastGroupInfo.lastOrderType != null && lastGroupInfo.lastOrderType.length() != 0)
				saveLastOrderType(lastGroupInfo.lastOrderType);
			
			return true;
		}
	
		if(lastGroupInfo == null)
			lastGroupInfo = new LastGroupInfo();
		
		ContentValues result = new ContentValues();
		
		// Unset values fall back to the local group id from ConstantHolder and to the order
		// "DateAdded".
		long lastGroupId = lastGroupInfo.lastGroupId > 0 ? lastGroupInfo.lastGroupId:ConstantHolder.getInstance().getLocalGroupId();
		String lastOrderType = (lastGroupInfo.lastOrderType == null || lastGroupInfo.lastOrderType.length() == 0) ? "DateAdded":lastGroupInfo.lastOrderType;
		
		result.put(LastGroupID, lastGroupId);
		result.put(LastOrderType, lastOrderType);
		
		// Counts as success only when the inherited insert returns 1.
		return insert(TableName, null, result) == 1;
	}
	
	private boolean isExists()
	{
		// Any row counts as existing, since there is no key to filter on.
		Cursor cursor = selectAll();
		if(cursor == null)
			return false;
		int count = cursor.getCount();
        cursor.close();
		return count >= 1 ? true:false;
	}
}
