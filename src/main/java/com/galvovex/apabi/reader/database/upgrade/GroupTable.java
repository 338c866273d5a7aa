/*
 * Names the columns of the old database's group table and converts cursor rows over it into
 * FileGroupInfo objects, one per row.
 */
package com.galvovex.apabi.reader.database.upgrade;

import android.database.Cursor;

import com.galvovex.apabi.domain.doc.info.FileGroupInfo;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 数据库组表的定义。只有这一个组表保存组的属性值和各组中的当前展示位置信息。
 * 
 * 
 */

public class GroupTable {
	// 下面成员定义所处理的表（组表）
	public static final String TABLENAME = "GroupTable";

	public static final String GroupId = "GroupId";
	public static final String GroupName = "GroupName";
	public static final String GroupOrder = "GroupOrder";
	public static final String GroupSubPage_PageNo = "CurPage";
	public static final String GroupSubPage_StartPos = "StartPos";
	public static final String GroupOrderBy = "OrderBy";

	/**
	 * Joins the six column names with ", ", starting with GroupId.
	 */
	public static String allField() {
		return StringUtil.appendBuffer(GroupId, ", ", GroupName, ", ",
				GroupOrder, ", ", GroupSubPage_PageNo, ", ",
				GroupSubPage_StartPos, ", ", GroupOrderBy);
	}

	/**
	 * Returns an empty list for a null or empty cursor and leaves the cursor open for the caller
	 * to close. Columns are fetched without checking the index that getColumnIndex returns, so
	 * every column read here must be part of the query. OrderBy is listed by allField but not
	 * copied into FileGroupInfo.
	 */
	public static List<FileGroupInfo> getResultsFromCursor(Cursor cursor) {
		List<FileGroupInfo> ret = new ArrayList<FileGroupInfo>();
		if (cursor == null)
			return ret;

		if (!cursor.moveToFirst())
			return ret;

		while (!cursor.isAfterLast()) {
			int index = cursor.getColumnIndex(GroupId);
			long id = cursor.getLong(index);

			index = cursor.getColumnIndex(GroupName);
			String name = cursor.getString(index);

			index = cursor.getColumnIndex(GroupOrder);
			int order = cursor.getInt(index);

			index = cursor.getColumnIndex(GroupSubPage_PageNo);
			int curPage = cursor.getInt(index);

			index = cursor.getColumnIndex(GroupSubPage_StartPos);
			int startPos = cursor.getInt(index);

			FileGroupInfo groupRec = new FileGroupInfo();
			groupRec.groupId = id;
			groupRec.groupName = name;
			groupRec.groupOrder = order;
			groupRec.curPageNoInGroup = curPage;
			groupRec.curPageStartPosInGroup = startPos;
			ret.add(groupRec);

			// Advancing only after the row is stored lets isAfterLast end the loop right after the
			// final row.
			cursor.moveToNext();
		}
		return ret;
	}
}
