/*
 * Keeps the organisation name, user name and password for each file system in a SQLite table keyed
 * by FieldID, built on the Sql base class that owns the database handle and the insert, update,
 * delete and query helpers. createTable has to run before the other calls so that the table
 * exists. Each save method first asks isExists whether to insert a new row (adding FieldID) or to
 * update the existing row by FieldID. Reads go either through the single-value getters or through
 * a cursor that getFileLibInfo maps to a FileLibInfo.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.util.StringUtil;

import java.util.List;

public class FileLibInfoTableManager extends Sql
{  	
	/**
	 * Primary key column; every lookup, update and delete in this class filters on it.
	 */
	private final static String FieldID = "FieldID";	// 该文件系统下的文件ID
	private final static String OrgName = "OrgName";	// 文件系统组织名
	private final static String UserName = "UserName";	// 文件系统用户名
	private final static String Password = "Password";	// 文件系统密码
	
	public FileLibInfoTableManager(SQLiteDatabase db)
	{
		super(db);
		// tag and TableName are inherited fields; TableName is passed to every insert and update
		// here and is built into the create SQL.
		tag = "FileLibInfoTableManager";
		TableName = "FileLibInfo";
	}
	
	protected String getCreateSql()
	{
		// FieldID is an INTEGER PRIMARY KEY, so SQLite rejects a second row with the same id, and
		// IF NOT EXISTS makes running it again harmless.
		String Create = StringUtil.appendBuffer(
				"CREATE TABLE IF NOT EXISTS ", TableName, "(",
				FieldID, " INTEGER PRIMARY KEY,",
				OrgName, " TEXT,",
				UserName, " TEXT,",
				Password, " TEXT" + ")"
		);
		
		return Create;
	}
	
	private FileLibInfo getFileLibInfo(Cursor cursor)
	{
		if(cursor == null)
			return null;
		
        int colId = -1;
		FileLibInfo info = new FileLibInfo();
		
		// getColumnIndex returns -1 for a column the query did not select, so a partial cursor
		// leaves those fields at their FileLibInfo defaults instead of throwing.
		if(0 <= (colId = cursor.getColumnIndex(FieldID))
				&& colId < cursor.getColumnCount() )
			info.fieldID = cursor.getInt(colId);
		if(0 <= (colId = cursor.getColumnIndex(OrgName))
				&& colId < cursor.getColumnCount() )
			info.orgName = cursor.getString(colId);
		if(0 <= (colId = cursor.getColumnIndex(UserName))
				&& colId < cursor.getColumnCount() )
			info.userName = cursor.getString(colId);
		if(0 <= (colId = cursor.getColumnIndex(Password))
				&& colId < cursor.getColumnCount() )
			info.password = cursor.getString(colId);
		
		return info;
	}
	
	boolean insertItem(FileLibInfo fileInfo)
	{
		// SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a
		// duplicate FieldID, and that maps to false.
		return -1L != db.insert(TableName, null, createResultFromCursor(fileInfo));
	}
	
	/**
	 * Converts a FileLibInfo into column values; null strings are stored as empty strings so these
	 * columns are never SQL NULL, and a null argument gives null.
	 */
	private ContentValues createResultFromCursor(FileLibInfo fileLibInfo)
	{
		ContentValues result;
		
		if (null == fileLibInfo)
			return null;
		result = new ContentValues();
		
		result.put(FieldID, fileLibInfo.fieldID);
		result.put(OrgName, fileLibInfo.orgName == null ? "":fileLibInfo.orgName);
		result.put(UserName, fileLibInfo.userName == null ? "":fileLibInfo.userName);
		result.put(Password, fileLibInfo.password == null ? "":fileLibInfo.password);
		
		return result;
	}
	
	int deleteByFieldId(int fieldId)
	{
		return delete(FieldID, fieldId);
	}
	
	String allField()
	{
		String field = StringUtil.appendBuffer(
				FieldID, ", ",
				OrgName, ", ",
				UserName, ", ",
				Password);
		return field;
	}
	
	/**
	* 创建表
	* @return	创建成功返回true, 失败返回false
	*/
    @Override
	public  boolean createTable()
	{
    	// Returns false without running SQL when the handle is not open; an existing table is left
    	// as it is, so its schema is never changed here.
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
	
	/**
	 * 创建一条文件组织信息
	 * @return	成功返回true；失败或者该记录已经存在，则返回false
	 */
	public  boolean createLibRecord(int fileSystemId)
	{
		// Checked first so that a repeated id returns false; the new row holds only FieldID, and
		// the other columns stay NULL.
		if(isExists(fileSystemId))
			return false;
		
		ContentValues values = new ContentValues();
		values.put(FieldID, fileSystemId);
		
		return insert(TableName, null, values) != -1;
	}
	
	/**
	 * 判断文件组织信息是否存在
	 * @param fileSystemId	文件组织ID
	 * @return
	 */
	public  boolean isExists(int fileSystemId)
	{
		// Ids of zero or below count as absent without a query, so the save methods always take
		// the insert path for them.
		if(fileSystemId <= 0)
			return false;
		
		// Counts the rows with a matching FieldID; one or more means present.
		return getCount(OrgName, FieldID, fileSystemId) >= 1 ? true:false;
	}
	
	/**
	 * 更新FileLibInfoList中的组织信息,如果存在则跳过，将不更新，不存在则添加
	 * 不会更新表中旧的以及不包含在未追加info信息的对应关系
	 * @param FileLibInfoList
	 * @return
	 */
	public  boolean addFilesLibInfo(List<FileLibInfo> FileLibInfoList)
	{
		if(FileLibInfoList == null)
			return false;
		
		// Ids that already exist are skipped, so stored records are never overwritten, and the
		// method returns true even when an insert fails.
		for(FileLibInfo info:FileLibInfoList)
		{
			if(info != null && !isExists(info.fieldID))
				insertItem(info);
		}
		
		return true;
	}
	
	/**
	 * 保存文件组织名
	 * @param fileSystemId	文件组织ID
	 * @param orgName 	文件组织名
	 * @return true 保存成功 false 保存失败
	 */
	public  boolean saveOrgName(int fileSystemId,String orgName)
	{
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		// When no row exists, FieldID is added and the row is inserted with only OrgName set; for
		// example, saveOrgName(5, "A") on an empty table stores (5, "A", NULL, NULL). Otherwise
		// only OrgName is updated.
		if(!isExists(fileSystemId))
		{
			isInsert = true;
			values.put(FieldID, fileSystemId);
		}
		
		values.put(OrgName, orgName);
		
		// An update counts as success only when exactly one row changed.
		if(isInsert)
			return -1L != insert(TableName, null, values);
		else
			return 1 == update(TableName, values, 
					StringUtil.appendBuffer(FieldID, "=?"), 
					new String[]{Integer.toString(fileSystemId) });
	}
	
	/**
	 * 保存用户名
	 * @param fileSystemId	文件组织ID
	 * @param userName 		用户名
	 * @return true 保存成功 false 保存失败
	 */
	public  boolean saveUserName(int fileSystemId,String userName)
	{
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		// Uses the same insert-or-update steps as saveOrgName but touches only UserName.
		if(!isExists(fileSystemId))
		{
			isInsert = true;
			values.put(FieldID, fileSystemId);
		}
		
		values.put(UserName, userName);
		
		if(isInsert)
			return -1L != insert(TableName, null, values);
		else
			return 1 == update(TableName, values, 
					StringUtil.appendBuffer(FieldID, "=?"), 
					new String[]{Integer.toString(fileSystemId) });
	}
	
	/**
	 * 保存用户密码
	 * @param fileSystemId 	文件组织ID
	 * @param password 		密码
	 * @return	true 保存成功 false 保存失败
	 */
	public  boolean savePassword(int fileSystemId,String password)
	{
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		// Uses the same insert-or-update steps but touches only Password.
		if(!isExists(fileSystemId))
		{
			isInsert = true;
			values.put(FieldID, fileSystemId);
		}
		
		values.put(Password, password);
		
		if(isInsert)
			return -1L != insert(TableName, null, values);
		else
			return 1 == update(TableName, values, 
					StringUtil.appendBuffer(FieldID, "=?"), 
					new String[]{Integer.toString(fileSystemId) });
	}
	
	/**
	 * 通过组织ID获取组织信息
	 * @param fileSystemId 使用的key
	 * @return		组织名
	 */
	public  String getOrgName(int fileSystemId)
	{	
		return getSingleString(OrgName, FieldID, fileSystemId);
	}
	
	/**
	 * 通过组织ID获取用户用
	 * @param fileSystemId 使用的key
	 * @return		用户名
	 */
	public  String getUserName(int fileSystemId)
	{
		return getSingleString(UserName, FieldID, fileSystemId);
	}
	
	/**
	 * 通过组织ID获取用户密码
	 * @param fileSystemId 使用的key
	 * @return		密码
	 */
	public  String getPassword(int fileSystemId)
	{
		return getSingleString(Password, FieldID, fileSystemId);
	}
	
	/**
	 * 保存一条文件组织信息用户密码
	 * @param fileSystemId	组织ID
	 * @param fileLibInfo	用户信息
	 * @return	true 保存成功 false 失败
	 */
	public  boolean saveFileLibRecord(int fileSystemId,FileLibInfo fileLibInfo)
	{
		if(fileLibInfo == null)
			return false;
		
		boolean isInsert = false;
		ContentValues values = new ContentValues();
		
		if(!isExists(fileSystemId))
		{
			isInsert = true;
			values.put(FieldID, fileSystemId);
		}
		
		// Unlike createResultFromCursor, null fields are written here as NULL and overwrite
		// earlier values on update.
		values.put(OrgName, fileLibInfo.orgName);
		values.put(UserName, fileLibInfo.userName);
		values.put(Password, fileLibInfo.password);
		
		if(isInsert)
			return -1L != insert(TableName, null, values);
		else
			return 1 == update(TableName, values, 
					StringUtil.appendBuffer(FieldID, "=?"), 
					new String[]{Integer.toString(fileSystemId) });
	}
	
	/**
	 * 获取一条文件组织信息
	 * @param fileSystemId 	组织信息ID
	 * @return	组织信息 null 获取失败
	 */
	public  FileLibInfo getFileLibRecord(int fileSystemId)
	{
		Cursor cursor = selectAllOrder(FieldID, fileSystemId, null, false);
		if(cursor == null)
			return null;
		// moveToFirst fails on an empty result, and any row count other than one also gives null;
		// every exit closes the cursor.
		if(!cursor.moveToFirst())//游标为空时返回false
		{
			cursor.close();
			return null;
		}
		if(cursor.getCount() != 1)
		{
			cursor.close();
			return null;
		}
		
		FileLibInfo item=getFileLibInfo(cursor);
		cursor.close();
		return item;
	}
	
	/**
	 * 删除一条文件组织信息
	 * @param fileSystemId 组织信息ID
	 * @return	true 删除成功或记录不存在 false 失败
	 */
	public boolean deleteFileLibRecord(int fileSystemId)
	{
		// A non-positive or missing id counts as already deleted: the method logs it and returns
		// true.
		if(fileSystemId <= 0 || !isExists(fileSystemId))
		{
			Log.e(tag, StringUtil.appendBuffer("deleteFileLibRecord, fieldId:",
					Integer.toString(fileSystemId),
					", not Exists,  not needs delete"));
			return true;
		}
		
		// Returns true only when exactly one row was removed.
		return 1 == delete(FieldID, fileSystemId);
	}
}
