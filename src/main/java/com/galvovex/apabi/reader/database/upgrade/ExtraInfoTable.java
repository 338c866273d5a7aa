/*
 * Describes the old database's single-row extra table and reads the current group ID from a cursor
 * over it.
 */
package com.galvovex.apabi.reader.database.upgrade;

import android.database.Cursor;

/**
 * 数据库附加表的定义。只有这一个附加表保存当前组的属性值。
 * 
 *
 */
public class ExtraInfoTable {
	// 下面两个成员定义所处理的表（附加表）
	static final String TABLENAME = "ExtraTable";

	// current group's Id
	static final String CurrentGroupId = "CurGroupId";

	public static String allField() {
		return CurrentGroupId;
	}

	/**
	 * Returns the stored group ID, falling back to 1 when the cursor is null, does not hold
	 * exactly one row, lacks the column or holds null there. Every non-null cursor is closed
	 * before returning, so the caller must not reuse it.
	 */
	public static long getCurGroupId(Cursor cursor) {

		if (cursor == null) {
			return 1;
		}
		if (cursor.getCount() != 1) {
			cursor.close();
			return 1;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return 1;
		}

		int index = cursor.getColumnIndex(CurrentGroupId);
		if (index == -1) {
			cursor.close();
			return 1;
		} else {
			if (cursor.isNull(index)) {
				cursor.close();
				return 1;
			}
			long nCurrentId = cursor.getLong(index);
			cursor.close();
			return nCurrentId;
		}
	}

}
