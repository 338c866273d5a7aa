/*
 * Names the columns of the old database's file table and turns cursor rows over it into FileInfo
 * objects. allField gives the column list, and getResultsFromCursor walks every row. For each row,
 * creatFileInfoFromCursor copies each column that is present into the matching field, converting
 * the publish date and the numeric action type along the way.
 */
package com.galvovex.apabi.reader.database.upgrade;

import android.database.Cursor;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库文件表的定义。除了主Id以外，其它字段都是属性字段。
 * 
 *
 */
public class FileInfoTable {
	// 下面成员定义所处理的表（文件表）
	public static final String TABLENAME = "FileTable";

	// 内部主键
	public static final String FileID = "FileID";
	// 文件名（带路径）
	public static final String FilePath = "FilePath";
	// 文件格式
	public static final String FileFormat = "FileFormat";
	// 文件所属组的Id
	public static final String GroupID = "GroupID";
	// 文件来源
	public static final String FileSourceId = "FileSourceId";
	// 导入时间
	public static final String TimeImported = "ImportTime";

	// Document part
	public static final String Title = "Title";
	public static final String Author = "Author";
	public static final String Publisher = "Publisher";
	public static final String PublishDate = "PublishDate";
	public static final String TotalPageCount = "TotalPageCount";
	public static final String FileSize = "FileSize";
	public static final String CoverPath = "Cover";

	// 文件在组中的排序的顺序位置字段。
	public static final String OrderInGroup = "OrderInGroup";
	// 文件是否被加密
	public static final String IsSecurity = "IsSecurity";
	// 文件的标识信息
	public static final String MetaId = "MetaId";
    // 文件文件阅读进度
    public static final String ReadProgress = "ReadProgress";
    // 文件购买类型
    public static final String ActionType = "ActionType";
    //文件名
    public static final String FileName = "FileName";
    //文件状态字段
    public static final String FileStatus = "FileStatus"; 
    
	/**
	 * Joins the column names with ", " in the order shown, so the result starts "FileID, FilePath,
	 * FileFormat".
	 */
	public static String allField() {
		return StringUtil.appendBuffer(FileID, ", ", FilePath, ", ", FileFormat,
				", ", GroupID, ", ", FileSourceId, ", ", Title, ", ", Author,
				", ", Publisher, ", ", PublishDate, ", ", TimeImported, ", ",
				TotalPageCount, ", ", FileSize, ", ", CoverPath, ", ",
				OrderInGroup, ", ", IsSecurity, ", ", MetaId, ", ",
				ReadProgress, ", ", ActionType, ", ", FileName, ", ", FileStatus);
	}

	/**
	 * Returns an empty list for a null or empty cursor; otherwise it returns one FileInfo per row
	 * in cursor order. The cursor is left past its last row and open, so closing it stays with the
	 * caller.
	 */
	public static List<FileInfo> getResultsFromCursor(Cursor cursor){
		List<FileInfo> ret = new ArrayList<FileInfo>();
		if (cursor == null)
			return ret;

		if (!cursor.moveToFirst())
			return ret;

		while (!cursor.isAfterLast()) {

			// The current row is read before moveToNext, so the row reached by moveToFirst is not
			// skipped.
			FileInfo rec = creatFileInfoFromCursor(cursor);
			ret.add(rec);
			cursor.moveToNext();
		}
		return ret;
	}

	/**
	 * 从cursor中拿出文件的记录信息。如果cursor为null就返回null
	 * 
	 * @param cursor
	 *            from the File Table
	 * @return File在表中的所有属性记录信息
	 */
	private static FileInfo creatFileInfoFromCursor(Cursor cursor) {
		// Each column is copied only when getColumnIndex finds it, so a column missing from the
		// query leaves that field at its default instead of failing. OrderInGroup, FileName and
		// FileStatus are read nowhere here and likewise keep their defaults.
		FileInfo fileInfo = new FileInfo();

		if (cursor == null)
			return null;

		int index = cursor.getColumnIndex(FileID);
		// getColumnIndex gives -1 for an absent column; the upper bound also checks the index
		// against getColumnCount.
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.fieldID = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(FilePath);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.filePath = cursor.getString(index);
		}

		index = cursor.getColumnIndex(FileFormat);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.fileFormat = cursor.getString(index);
		}

		index = cursor.getColumnIndex(GroupID);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.groupID = cursor.getLong(index);
		}

		index = cursor.getColumnIndex(FileSourceId);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.fileSourceID = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(TimeImported);
		if (index >= 0 && index < cursor.getColumnCount()) {
			// The ImportTime column fills dateAdded as a raw long, unlike PublishDate, which is
			// wrapped in a Date below.
			fileInfo.dateAdded = cursor.getLong(index);
		}

		index = cursor.getColumnIndex(Title);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.title = cursor.getString(index);
		}

		index = cursor.getColumnIndex(Author);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.author = cursor.getString(index);
		}

		index = cursor.getColumnIndex(Publisher);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.publisher = cursor.getString(index);
		}

		index = cursor.getColumnIndex(PublishDate);
		if (index >= 0 && index < cursor.getColumnCount()) {
			// The column holds milliseconds since the epoch, which the Date constructor takes
			// directly.
			long mms = cursor.getLong(index);
			fileInfo.publishDate = new Date(mms);
		}

		index = cursor.getColumnIndex(TotalPageCount);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.totalPageCount = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(FileSize);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.fileSize = cursor.getInt(index);
		}

		index = cursor.getColumnIndex(CoverPath);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.coverPath = cursor.getString(index);
		}

		index = cursor.getColumnIndex(MetaId);
		if (index >= 0 && index < cursor.getColumnCount()) {
			fileInfo.identifier = cursor.getString(index);
		}

		index = cursor.getColumnIndex(IsSecurity);
		if (index >= 0 && index < cursor.getColumnCount()) {
			// Only the stored value 1 means secured; 0 or any other number gives false.
			fileInfo.isSecurity = (cursor.getInt(index) == 1);
		}

        index = cursor.getColumnIndex(ReadProgress);
        if (index >= 0 && index < cursor.getColumnCount()) {
            fileInfo.readProgress = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(ActionType);
        if (index >= 0 && index < cursor.getColumnCount()) {
            int actionType = cursor.getInt(index);
            // Codes 1, 2 and 4 map to "Buy", "Borrow" and "BuyOntime"; any other code, such as 3
            // or 0, becomes the empty string.
            switch (actionType) {
            case 1:
                fileInfo.actionType = "Buy";
                break;
            case 2:
                fileInfo.actionType = "Borrow";
                break;
            case 4:
                fileInfo.actionType = "BuyOntime";
                break;
            default:
                fileInfo.actionType = "";
            }
        }

		return fileInfo;
	}

}
