/*
 * Keeps reading groups in one SQLite table, one row per group keyed by GroupID, holding its name,
 * display order, password and the saved page position inside the group. Queries go through the
 * helpers inherited from Sql, most of them behind checkReady, and every cursor opened here is
 * closed before the method returns. New groups are placed after the existing ones:
 * addGroup(String) uses MAX(GroupOrder)+1 and addGroup(GroupRecord) uses row count+1. Failures
 * come back as -1, null, false or the shared mInvalidGroupRecord, not as exceptions.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileGroupInfo;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FileGroupInfoTableManager extends Sql {
	/**
	 * Column names, used both in the CREATE statement and as ContentValues keys and match columns
	 * for the inherited query helpers.
	 */
	private static final String GroupID = "GroupID";

	private static final String GroupName = "GroupName";

	private static final String GroupOrder = "GroupOrder";

	private static final String GroupPassword = "GroupPassword";
	
	/**
	 * The two page columns are read and written together as a BreakPageInfo by getGroupState and
	 * updateGroupState.
	 */
	private static final String CurPageNoInGroup = "CurPageNoInGroup";
	
	private static final String CurPageStartPosInGroup = "CurPageStartPosInGroup";
	
	public FileGroupInfoTableManager(SQLiteDatabase db) {
		super(db);
		// tag and TableName are inherited fields that the base helpers rely on, so they must be
		// set before any query runs.
		tag = "FileGroupInfoTableManager";
		TableName = "FileGroupInfo";
		// Shared sentinel that addGroup returns on failure, so callers can test for it by
		// reference.
		mInvalidGroupRecord = new GroupRecord();
	}

	/**
	 * @return create table statement of FileGroupInfo with sql statement type.
	 */
	@Override
	protected String getCreateSql() {
		// GroupID is not declared INTEGER PRIMARY KEY, so SQLite does not generate it; every
		// insert here supplies the id itself.
		String strTableCreate = StringUtil.appendBuffer(
				"CREATE TABLE IF NOT EXISTS ", TableName, "(",
				 GroupID, " LONG PRIMARY KEY,", 
				 GroupName, " TEXT,",
				 GroupOrder, " INT,",
				 GroupPassword, " TEXT,",
				 CurPageNoInGroup, " INT,",
				 CurPageStartPosInGroup, " INT)");
		return strTableCreate;
	}
	
	/**
	 * Returns the number of removed rows; unlike deleteGroup it skips checkReady.
	 */
	int deleteByGroupId(long groupId) {
		return  delete(GroupID, groupId);
	}

	/**
	 * Maps every row to a GroupRecord holding only id, name and order, in whatever order selectAll
	 * yields; returns null if no cursor was obtained.
	 */
	public List<GroupRecord> getAllGroups(String orderType){
		Cursor cursor = selectAll();
		if(cursor == null)
			return null;
		// Fewer than two rows only logs a warning; the list is still returned.
		if (cursor.getCount() < 2){
			String num = Integer.toString(2);
			Log.w(tag, "less than " + num + " groups, the local and download groups are perhaps not added.");
		}
		List<GroupRecord> ret = getResultFromCursor(cursor);
		cursor.close();
		return ret;
	}
	
	private List<GroupRecord> getResultFromCursor(Cursor cursor) {
		List<GroupRecord> ret = new ArrayList<GroupRecord>();
		if(cursor == null)
			return null;
		// An empty cursor gives an empty list, not null.
		if (!cursor.moveToFirst()) {
			return ret;
		}

		while (!cursor.isAfterLast()) {
			int index = cursor.getColumnIndex(GroupID);
			long id = cursor.getLong(index);
			index = cursor.getColumnIndex(GroupName);
			String name = cursor.getString(index);
			index = cursor.getColumnIndex(GroupOrder);
			int order = cursor.getInt(index);

			GroupRecord groupRec = new GroupRecord(id, name, order);
			ret.add(groupRec);
			cursor.moveToNext();
		}
		return ret;
	}
	
	/**
	 * True only when exactly one row has this id; not ready or no cursor also give false.
	 */
	public boolean isGroupExisted(long groupId) {
		if (!checkReady())
			return false;
		Cursor cursor = select(GroupName, GroupID, groupId);
		if(cursor == null)
			return false;
		int count = cursor.getCount();
		cursor.close();
		return (count == 1);
	}

	/**
	 * Returns -1 when not ready, on no match, or when the name is shared, e.g. two groups named
	 * "A" give a count of 2 and so -1.
	 */
	public long getGroupId(String groupName) {
		long groupId;
		if (!checkReady())
			return -1;
		Cursor cursor = select(GroupID, GroupName, groupName);
		if(cursor == null)
			return -1;
		if (cursor.getCount() != 1) {
			cursor.close();
			return -1;
		}

		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return -1;
		}

		int index = cursor.getColumnIndex(GroupID);
		groupId = cursor.getLong(index);

		cursor.close();
		return groupId;
	}
	
	@Override
	String allField() {
		return StringUtil.appendBuffer(
				GroupID, ", ", 
				GroupName, ", ",
				GroupOrder, ", ",
				GroupPassword, ", ",
				CurPageNoInGroup, ", ",
				CurPageStartPosInGroup);
	}
	
	/**
	 * Returns the saved page and start position, or null if the group is missing or the lookup
	 * fails; isGroupExisted makes this two queries.
	 */
	public GroupUIInfoManager.BreakPageInfo getGroupState(long groupId) {
		GroupUIInfoManager.BreakPageInfo ret;
		if (!isGroupExisted(groupId)) {
			Log.e(tag, "failed to update , for group not existed.");
			return null;
		}
		Cursor cursor = selectAllOrder(GroupID, groupId, null, false);
		if(cursor == null)
			return null;	
		if (cursor.getCount() != 1)	{
			Log.e(tag, "result size not 1.");
			cursor.close();
			return null;
		}

		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return null;
		}
		
		int index = cursor.getColumnIndex(CurPageNoInGroup);
		int pageNo = cursor.getInt(index);
		index = cursor.getColumnIndex(CurPageStartPosInGroup);
		int startPos = cursor.getInt(index);
		
		ret = new GroupUIInfoManager.BreakPageInfo(pageNo, startPos);
		
		cursor.close();
		return ret;
	}
	
	/**
	 * Writes only the two page columns and succeeds only if exactly one row changed; a null value
	 * logs the same "not existed" message.
	 */
	public boolean updateGroupState(long groupId, GroupUIInfoManager.BreakPageInfo value) {
		if (!isGroupExisted(groupId) || value == null) {
			Log.e(tag, "failed to update , for group not existed.");
			return false;
		}

		ContentValues values = new ContentValues();
		values.put(CurPageNoInGroup, value.getCurPage());
		values.put(CurPageStartPosInGroup, value.getStartPos());

		return 1 == update(TableName, values, StringUtil.appendBuffer(
				GroupID, "=?"), new String[] { Long.toString(groupId)
				});
	}
	
	/**
	 * Reads the row the cursor is already on; the caller must position it first.
	 */
	private GroupRecord generateGroupRecord(Cursor cursor) {
		GroupRecord ret;
		
		int index = cursor.getColumnIndex(GroupID);
		long id = cursor.getLong(index);
		index = cursor.getColumnIndex(GroupName);
		String name = cursor.getString(index);
		index = cursor.getColumnIndex(GroupOrder);
		int order = cursor.getInt(index);
		
		ret = new GroupRecord(id, name, order);

		return ret;
	}

	private GroupRecord mInvalidGroupRecord;
	
	private int getGroupsCount() {
		if (!checkReady())
			return -1;
		
		// A null match column and value select every row, so this is the total group count.
		Cursor cursor = select(GroupID, null, null);
		if(cursor == null)
			return -1;
		
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private int getGroupsMaxOrder() {
		if (!checkReady())
			return -1;

		// An empty table returns -1 here instead of reading MAX over no rows.
		if (getGroupsCount() == 0)
			return -1;

		// Example: orders 1, 2 and 5 give 5.
		String requestKey = StringUtil.appendBuffer("MAX(", GroupOrder, ")");
		Cursor cursor = select(requestKey, null, null);
		cursor.moveToFirst();
		int maxOrder = cursor.getInt(0);
		cursor.close();
		return maxOrder;
	}
	
	/**
	 * Writes only id, name and order, leaving password and page columns NULL; an insert failure is
	 * only logged.
	 */
	private void insertRecordToGroupTable(GroupRecord record) {
		ContentValues values = new ContentValues();

		values.put(GroupID, record.getGroupId());
		values.put(GroupName, record.getGroupName());
		values.put(GroupOrder, record.getGroupOrder());

		if (-1 == insert(TableName, null, values)) {
			Log.e(tag, "insert error " + values.toString());
		}
	}

	/**
	 * Returns the number of rows updated, 0 for an unknown id.
	 */
	private int updateWhenGroupIdGiven(long groupId, ContentValues values) {
		return update(TableName, values, "GroupID=?", new String[] { Long
				.toString(groupId) });
	}
	
	public GroupRecord getGroupRecord(long groupId){
		if (!checkReady())
			return null;
		// Two-argument select, then null unless exactly one row matches.
		Cursor cursor = select(GroupID, groupId);
		if(cursor == null)
			return null;
		if(cursor.getCount() != 1) {
			cursor.close();
			return null;
		}
		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return null;
		}
		GroupRecord rec = generateGroupRecord(cursor);
		cursor.close();
		return rec;
	}
	
	/**
	 * True only if exactly one row was updated, so an unknown id gives false.
	 */
	public boolean updateGroupOrder(long groupId, int order) {
		if (!checkReady())
			return false;
		ContentValues values = new ContentValues();
		values.put(GroupOrder, order);
		return 1 == updateWhenGroupIdGiven(groupId, values);
	}

	/**
	 * Returns -1 for a missing group or failed lookup, so a stored order of -1 looks the same as
	 * an error.
	 */
	public int getGroupOrder(long groupId) {
		int groupOrder;
		if (!checkReady())
			return -1;
		if (!isGroupExisted(groupId)) {
			Log.e(tag, "failed to get order for group not existed.");
			return -1;
		}
		Cursor cursor = select(GroupOrder, GroupID, groupId);
		if(cursor == null)
			return -1;
		if (cursor.getCount() != 1) {
			cursor.close();
			return -1;
		}

		if (!cursor.moveToFirst()) {
			Log.e(tag, "moveToFirst false.");
			cursor.close();
			return -1;
		}

		int index = cursor.getColumnIndex(GroupOrder);
		groupOrder = cursor.getInt(index);

		cursor.close();
		return groupOrder;
	}

	/**
	 * Example: group 10 with order 3 and group 20 with order 7 end with orders 7 and 3; the same
	 * id twice returns false at once.
	 */
	public boolean exchangeGroupOrder(long groupId1, long groupId2) {
		if (groupId1 == groupId2)
			return false;
		int order1 = getGroupOrder(groupId1);
		if (order1 == -1)
			return false;
		int order2 = getGroupOrder(groupId2);
		if (order2 == -1)
			return false;
		if (!updateGroupOrder(groupId1, order2))
			return false;
		if (!updateGroupOrder(groupId2, order1))
			return false;
		return true;
	}
	
	/**
	 * True only when exactly one row was renamed; the new name is not checked against other
	 * groups.
	 */
	public boolean updateGroupName(long groupId, String newGroupName) {
		if (!checkReady())
			return false;
		ContentValues values = new ContentValues();
		values.put(GroupName, newGroupName);
		return 1 == updateWhenGroupIdGiven(groupId, values);
	}

	/**
	 * True only when exactly one group has the name; zero or two matches give false.
	 */
	public boolean isGroupUnique(String groupName) {
		if (!checkReady())
			return false;
		Cursor cursor = select(GroupID, GroupName, groupName);
		if(cursor == null)
			return false;
		int count = cursor.getCount();
		cursor.close();
		return count == 1;
	}

	public boolean deleteGroup(long groupId){
		if (!checkReady())
			return false;
		int affectedRows = delete(GroupID, groupId);
		// Any count other than one, including 0 for a missing id, is logged and reported as false.
		if (affectedRows != 1) {
			Log.e(tag, "affected rows " + Integer.toString(affectedRows));
		}
		return affectedRows == 1;
	}
	
	public boolean deleteGroup(String groupName) {
		// Removes every row with this name without checkReady, yet reports true only when exactly
		// one was removed.
		int affectedRows = delete(GroupName, groupName);
		return affectedRows == 1;
	}
	
	/**
	 * Unlike isGroupUnique, any number of matches above zero counts as existing.
	 */
	public boolean isGroupExisted(String groupName) {
		if (!checkReady())
			return false;
		Cursor cursor = select(GroupID, GroupName, groupName);
		if(cursor == null)
			return false;
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * Keeps the caller's id and sets order to count+1, e.g. 3 rows give order 4; the record is
	 * returned even if the insert failed.
	 */
	public GroupRecord addGroup(GroupRecord record) {
		if (record == null)
			return mInvalidGroupRecord;

		if (!checkReady())
			return mInvalidGroupRecord;

		int maxGroupOrder = getGroupsCount();

		record.setGroupOrder(maxGroupOrder + 1);
		insertRecordToGroupTable(record);

		return record;
	}

	/**
	 * @param groupName
	 * @return return the new GroupRecord. If error occurs, return
	 *         mInvalidGroupRecord.
	 */
	public GroupRecord addGroup(String groupName) {
		if (!checkReady())
			return mInvalidGroupRecord;

		long newId = getUniqueId();
		// Example: highest order 5 gives the new group 6; an empty table gives 1.
		int maxGroupOrder = getGroupsMaxOrder();
		if (maxGroupOrder == -1) {
			maxGroupOrder = 1;
		} else {
			maxGroupOrder += 1;
		}
		GroupRecord record = new GroupRecord(newId, groupName, maxGroupOrder);
		insertRecordToGroupTable(record);
		return record;
	}

	/**
	 * False only when the database is closed; the CREATE runs only when the table is missing.
	 */
	@Override
	public boolean createTable(){
		if (!isDataBaseOpened()) {
			Log.e(tag, "createTable, isDataBaseOpened, false");
			return false;
		}
		if(!isTableExisted(TableName))
			execSQL(getCreateSql());		
		return true;
	}
	
	/**
	 * Null elements and ids already stored are skipped; returns true for any non-null list,
	 * whatever the single inserts returned.
	 */
	public boolean addFilesGroupInfo(List<FileGroupInfo> filesGroupInfo) {
		if(filesGroupInfo == null) {
			return false;
		}
		for(FileGroupInfo e : filesGroupInfo) {
			if (e != null && (!isExists(e.groupId))) {
				insertItem(e);
			}
		}
		return true;
	}

	private boolean isExists(long groupId) {
		// Counts rows with this id through the inherited getCount.
		int count = getCount(GroupName, GroupID, groupId);
		return count >= 1;
	}
	
	boolean insertItem(FileGroupInfo fileGroupInfo) {
		// Calls db.insert directly and writes all six columns, unlike insertRecordToGroupTable.
		return -1 != db.insert(TableName, null, createResultFromCursor(fileGroupInfo));
	}
	
	private ContentValues createResultFromCursor(FileGroupInfo fileGroupInfo) {
		if (fileGroupInfo == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(GroupID, fileGroupInfo.groupId);
		// A null name or password is stored as an empty string, not NULL.
		values.put(GroupName, fileGroupInfo.groupName == null ? "" : fileGroupInfo.groupName);
		values.put(GroupOrder, fileGroupInfo.groupOrder);
		values.put(GroupPassword, fileGroupInfo.groupPassword == null ? "" : fileGroupInfo.groupPassword);
		values.put(CurPageNoInGroup, fileGroupInfo.curPageNoInGroup);
		values.put(CurPageStartPosInGroup, fileGroupInfo.curPageStartPosInGroup);
		return values;
	}
	
}
