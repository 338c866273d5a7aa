/*
 * Maps FileInfo objects to rows of a SQLite table named FileInfo, keyed by an autoincrement
 * FieldID and looked up mostly by FilePath, and also by IDentifier and GroupID. Writes go through
 * createFileRecord, which turns a FileInfo into ContentValues and replaces nulls with empty
 * strings or zero. Reads go through getResultsFromCursor, creatFileInfoFromCursor and
 * getFileInfoFromCursor, which copy cursor columns back onto a new FileInfo. The add paths check
 * isFileExistedInTable first, stamp dateAdded and may adjust the group or source id before
 * inserting. Queries, counts, updates and deletes use the inherited Sql helpers with the tag and
 * TableName set in the constructor.
 */
package com.galvovex.apabi.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every inherited helper called below works on the inherited TableName and logs under tag, so both
 * fields are set before anything else runs.
 */
public class FileInfoTableManager extends Sql {

    /**
     * These column names serve as ContentValues keys, as names in the CREATE TABLE text, for
     * cursor column lookups and as sort keys, so changing one string changes the schema and every
     * query that uses it.
     */
    public static final String Title = "Title";
    public static final String Publisher = "Publisher";
    public static final String DateAdded = "DateAdded";
    private static final String FilePath = "FilePath";
    public static final String FileSize = "FileSize";
    public static final String Author = "Author";
    private static final String FileFormat = "FileFormat";
    private static final String FieldID = "FieldID";
    private static final String GroupID = "GroupID";
    private static final String FileSourceID = "FileSourceID";
    private static final String TotalPageCount = "TotalPageCount";
    private static final String CoverPath = "CoverPath";
    private static final String PublishDate = "PublishDate";
    /**
     * Holds FileInfo.identifier; the methods with MetaId in their names read and write this
     * column.
     */
    private static final String IDentifier = "IDentifier";
    private static final String IsSecurity = "IsSecurity";
    private static final String ActionType = "ActionType";

    /**
     * tag and TableName are assigned after super(db), and every later helper call depends on them.
     */
    public FileInfoTableManager(SQLiteDatabase db) {
        super(db);
        tag = "FileInfoTableManager";
        TableName = "FileInfo";
    }

    /**
     * FieldID is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and
     * createFileRecord never writes it. Under SQLite type affinity the INT columns get INTEGER
     * affinity and the LONG columns get NUMERIC affinity, so the long and int values written here
     * are stored as integers.
     */
    protected String getCreateSql() {
        String sql = StringUtil.appendBuffer("CREATE TABLE IF NOT EXISTS ", TableName, "(", FieldID,
                " INTEGER PRIMARY KEY AUTOINCREMENT,", FilePath, " TEXT,", FileFormat, " TEXT,", GroupID, " LONG,", FileSourceID,
                " INT,", DateAdded, " LONG,", Title, " TEXT,", Author, " TEXT,", Publisher, " TEXT,", PublishDate, " LONG,",
                TotalPageCount, " INT,", FileSize, " INT,", CoverPath, " TEXT,", IDentifier, " TEXT,", IsSecurity, " INT,",
                ActionType, " TEXT)");
        return sql;
    }

    /**
     * Builds insert values with isUpdate false, so DateAdded, FilePath and ActionType are
     * included. An id of -1 from insert is treated as failure. Callers validate filePath first,
     * because createFileRecord returns null for an empty path.
     */
    boolean insertItem(FileInfo fileInfo) {
        ContentValues values = createFileRecord(fileInfo, false);
        long id = insert(TableName, null, values);
        return id != -1L;
    }

    /**
     * Runs one FieldID lookup per path and skips null or empty entries. A path that appears twice
     * in the input becomes a single map entry. A path with no row is mapped to whatever
     * getSingleInt returns for no match.
     */
    public HashMap<String, Integer> getFilesPathAndFieldId(List<String> filesPath) {
        HashMap<String, Integer> results = new HashMap<String, Integer>();
        for (String filePath : filesPath) {
            if (filePath == null || filePath.length() == 0)
                continue;
            int fieldId = getFieldIdByFilePath(filePath);
            results.put(filePath, fieldId);
        }
        return results;
    }

    /**
     * Keeps input order and duplicate lookups, but skipped null or empty paths mean positions in
     * the result need not match positions in filesPath.
     */
    public List<Integer> getFilesFieldId(List<String> filesPath) {
        ArrayList<Integer> results = new ArrayList<Integer>();
        for (String filePath : filesPath) {
            if (filePath == null || filePath.length() == 0)
                continue;
            int fieldId = getFieldIdByFilePath(filePath);
            results.add(fieldId);
        }
        return results;
    }

    /**
     * Returns null when there is no usable filePath. With isUpdate true, DateAdded, FilePath and
     * ActionType are left out, so an update keeps the stored add time, the path that identifies
     * the row and the stored action type. Null strings are written as "" so that stored text
     * columns are never NULL.
     */
    private ContentValues createFileRecord(FileInfo fileInfo, boolean isUpdate) {
        if (fileInfo == null || fileInfo.filePath == null || fileInfo.filePath.length() == 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        if (!isUpdate) {
            values.put(DateAdded, fileInfo.dateAdded);
            values.put(FilePath, fileInfo.filePath == null ? "" : fileInfo.filePath);
        }

        values.put(FileFormat, fileInfo.fileFormat == null ? "" : fileInfo.fileFormat);

        values.put(GroupID, fileInfo.groupID);

        values.put(FileSourceID, fileInfo.fileSourceID);

        values.put(Title, fileInfo.title == null ? "" : fileInfo.title);

        values.put(Author, fileInfo.author == null ? "" : fileInfo.author);

        values.put(Publisher, fileInfo.publisher == null ? "" : fileInfo.publisher);

        // A null publishDate is stored as 0, and otherwise as epoch milliseconds, for example a
        // Date of 1000 ms stores 1000. Reading the row back turns 0 into new Date(0), not null.
        Long time = fileInfo.publishDate == null ? 0 : fileInfo.publishDate.getTime();
        values.put(PublishDate, time);

        values.put(TotalPageCount, fileInfo.totalPageCount);

        values.put(FileSize, fileInfo.fileSize);

        values.put(CoverPath, fileInfo.coverPath == null ? "" : fileInfo.coverPath);

        values.put(IDentifier, fileInfo.identifier == null ? "" : fileInfo.identifier);

        values.put(CoverPath, fileInfo.coverPath == null ? "" : fileInfo.coverPath);

        // Stored as 1 or 0; on reading, getFileInfoFromCursor treats only 1 as true.
        values.put(IsSecurity, fileInfo.isSecurity ? 1 : 0);

        if (!isUpdate) {
            values.put(ActionType, fileInfo.actionType == null ? "" : fileInfo.actionType);
        }
        return values;
    }

    /**
     * Counts the rows that have this path. Duplicates are logged, but they still count as
     * existing, so the add paths never insert a third copy.
     */
    public boolean isFileExistedInTable(String filePath) {
        int count = getCount(FieldID, FilePath, filePath);
        if (count > 1) {
            Log.e(tag, "there is " + count + " " + filePath);
            return true;
        }
        return count == 1;
    }

    /**
     * The do/while(false) lets each break jump to the single return. An invalid record gives
     * false, while an already stored path gives true without inserting. Otherwise the caller's
     * object is changed: fileSourceID is replaced by getCorrectFileSourceID() and dateAdded is set
     * to the current time before insertion.
     */
    public boolean addIntoTable(FileInfo fileInfo) {
        boolean ret = true;
        do {
            if (fileInfo == null || fileInfo.filePath == null || fileInfo.filePath.length() == 0) {
                ret = false;
                break;
            }

            if (isFileExistedInTable(fileInfo.filePath))
                break;

            fileInfo.fileSourceID = fileInfo.getCorrectFileSourceID();
            fileInfo.dateAdded = System.currentTimeMillis();
            ret = insertItem(fileInfo);
        } while (false);
        return ret;
    }

    /**
     * Returns null only when select gives no cursor and an empty list when the group has no rows.
     * The cursor is closed here because getResultsFromCursor does not close it.
     */
    public List<FileInfo> getRecordsOfGroup(long curGroupId) {
        Cursor cursor = select(GroupID, curGroupId);
        if (cursor == null) {
            return null;
        }
        List<FileInfo> ret = getResultsFromCursor(cursor);
        cursor.close();
        return ret;
    }

    public long getGroupIdByFilePath(String value) {
        return getSingleLong(GroupID, FilePath, value);
    }

    // 获取记录的GroupID
    public long getGroupIdByFieldId(int value) {
        return getSingleLong(GroupID, FieldID, value);
    }

    /**
     * Empty or null identifiers return null before any query, a guard that getFieldIdByMetaId does
     * not have.
     */
    public String getFilePathByMetaId(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        return getSingleString(FilePath, IDentifier, value);
    }

    public int getFieldIdByMetaId(String value) {
        return getSingleInt(FieldID, IDentifier, value);
    }

    public int getFieldIdByFilePath(String value) {
        return getSingleInt(FieldID, FilePath, value);
    }

    // 根据FilePath返回ActionType
    public String getActionTypeByFilePath(String value) {
        return getSingleString(ActionType, FilePath, value);

    }

    // 根据FilePath返回Title
    public String getTitleByFilePath(String value) {
        return getSingleString(Title, FilePath, value);

    }

    /**
     * These package-private deletes return the row count reported by delete, and every row with a
     * matching value is removed.
     */
    int deleteByFilePath(String value) {
        return delete(FilePath, value);
    }

    int deleteByMetaId(String value) {
        return delete(IDentifier, value);
    }

    int deleteByFiledId(int value) {
        return delete(FieldID, value);
    }

    /**
     * The path is bound through "=?" rather than joined into the SQL. The result is true only when
     * exactly one row changed, so if a path were stored twice both rows would change and false
     * would be returned.
     */
    public boolean updateGroupId(String filePath, long destGroupId) {
        ContentValues values = new ContentValues();
        values.put(GroupID, destGroupId);
        int affectedRows = update(TableName, values, StringUtil.appendBuffer(FilePath, "=?"), new String[] {
        filePath });
        return affectedRows == 1;
    }

    /**
     * Projects only FilePath and counts cursor rows. It returns -1 when no cursor is returned,
     * which keeps a failure apart from an empty group (0).
     */
    public int getRecordsCountOfGroup(long curGroupId) {
        Cursor cursor = select(FilePath, GroupID, curGroupId);
        if (cursor == null)
            return -1;
        int size = cursor.getCount();

        cursor.close();
        return size; 
    }

    public int deleteFilesOfGroup(long curGroupId) {
        return delete(GroupID, curGroupId);
    }

    /**
     * Starts at -1 so that a missing cursor reports -1, not 0; otherwise it returns the cursor's
     * row count.
     */
    public int getRecordsCount() {
        int count = -1;
        Cursor cursor = select(FieldID, null, null);
        if (cursor == null) {
            return count;
        }
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Logs the group size through outputBriefInfoOfTable, which runs its own query, and then each
     * record's toString. The "no records" line appears only when no cursor came back, because an
     * empty group yields an empty list and prints nothing.
     */
    public void outputDetailInfoOfTable(long curGroupId) {
        ReaderLog.i(tag, "details info of group " + Long.toString(curGroupId));
        outputBriefInfoOfTable(curGroupId);
        List<FileInfo> resultsOfGroup = getRecordsOfGroupFast_OrderNotCared(curGroupId);
        if (resultsOfGroup == null) {
            ReaderLog.p(tag, "no records in group");
        } else {
            for (FileInfo Item : resultsOfGroup) {
                ReaderLog.p(tag, Item.toString());
            }
        }
    }

    /**
     * checkReady gates the query so that an unready database logs an error instead of being
     * counted.
     */
    public void outputBriefInfoOfTable(long curGroupId) {
        if (!checkReady()) {
            ReaderLog.e(tag, "not ready");
        } else {
            ReaderLog.p(tag, "size of group " + Integer.toString(getResultCountOfGroup(curGroupId)));
        }
    }

    /**
     * A null sortBy leaves row order to selectAllOrder; the flag passed on becomes true, because
     * DateAdded.equals(null) is false.
     */
    public List<FileInfo> getRecordsOfGroupFast_OrderNotCared(long curGroupId) {
        return getRecordsOfGroup(curGroupId, null);
    }

    /**
     * The last argument is false only when sortBy is exactly "DateAdded", a case-sensitive match.
     * For example, "DateAdded" gives false, while "Title", "dateadded" or null give true, so
     * sorting by date runs with the opposite flag from every other key.
     */
    public List<FileInfo> getRecordsOfGroup(long curGroupId, String sortBy) {
        Cursor cursor = selectAllOrder(GroupID, curGroupId, sortBy, !DateAdded.equals(sortBy));
        if (cursor == null) {
            return null;
        }
        List<FileInfo> ret = getResultsFromCursor(cursor);
        cursor.close();
        return ret;
    }

    /**
     * Walks from the first row until isAfterLast, building one FileInfo per row. If moveToFirst
     * fails the list is empty, not null. The caller owns the cursor and must close it.
     */
    private List<FileInfo> getResultsFromCursor(Cursor cursor) {
        List<FileInfo> ret = new ArrayList<FileInfo>();
        boolean shouldContinue = true;
        shouldContinue = cursor.moveToFirst();
        if (!shouldContinue) {
            // no record found
            return ret;
        }
        while (!cursor.isAfterLast()) {
            FileInfo rec = creatFileInfoFromCursor(cursor);
            ret.add(rec);
            cursor.moveToNext();
        }
        return ret;
    }

    /**
     * Each field is copied only when its column is in the cursor's projection, because
     * getColumnIndex gives -1 for an absent column. Narrow projections therefore leave the other
     * fields at whatever FileInfo starts with. Returns null when either argument is null.
     */
    private FileInfo getFileInfoFromCursor(FileInfo fileInfo, Cursor cursor) {
        if (cursor == null || fileInfo == null) {
            return null;
        }

        int index = cursor.getColumnIndex(FieldID);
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

        index = cursor.getColumnIndex(FileSourceID);
        if (index >= 0 && index < cursor.getColumnCount()) {
            fileInfo.fileSourceID = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(DateAdded);
        if (index >= 0 && index < cursor.getColumnCount()) {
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

        // A stored 0, which is how a null publishDate is written, comes back as new Date(0), not
        // null.
        index = cursor.getColumnIndex(PublishDate);
        if (index >= 0 && index < cursor.getColumnCount()) {
            long time = cursor.getLong(index);
            fileInfo.publishDate = new Date(time);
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

        index = cursor.getColumnIndex(IDentifier);
        if (index >= 0 && index < cursor.getColumnCount()) {
            fileInfo.identifier = cursor.getString(index);
        }

        index = cursor.getColumnIndex(IsSecurity);
        if (index >= 0 && index < cursor.getColumnCount()) {
            // Only exactly 1 is read as true, and any other stored integer is false.
            fileInfo.isSecurity = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex(ActionType);
        if (index >= 0 && index < cursor.getColumnCount()) {
            fileInfo.actionType = cursor.getString(index);
        }

        return fileInfo;

    }

    /**
     * Loads every row of the group into FileInfo objects just to count them. It returns 0 both for
     * an empty group and for a missing cursor, unlike getRecordsCountOfGroup, which returns -1 for
     * a missing cursor.
     */
    public int getResultCountOfGroup(long curGroupId) {
        List<FileInfo> resultsOfGroup = getRecordsOfGroup(curGroupId, null);
        if (resultsOfGroup == null) {
            return 0;
        }
        return resultsOfGroup.size();
    }

    /**
     * A null or empty sortBy becomes "DateAdded", which also makes getRecordsOfGroup pass false as
     * its final flag.
     */
    List<FileInfo> getRecordsOfGroupSorted(long curGroupId, String sortBy) {
        String defaultSortBy = "DateAdded";
        if (sortBy == null || sortBy.length() == 0) {
            sortBy = defaultSortBy;
        }
        ReaderLog.t(tag, "sort By ", null == sortBy ? "null" : sortBy);
        return getRecordsOfGroup(curGroupId, sortBy);
    }

    /**
     * Returns null both when no cursor comes back and when the group has no rows, never an empty
     * list. The FieldID index is looked up once and reused for every row.
     */
    List<Integer> getFieldID(long curGroupId) {
        Cursor cursor = select(FieldID, GroupID, curGroupId);
        if (cursor == null) {
            Log.e(tag, "getFieldID, cursor is null");
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        ArrayList<Integer> fieldIDs = new ArrayList<Integer>();
        int index = cursor.getColumnIndex(FieldID);
        while (!cursor.isAfterLast()) {
            fieldIDs.add(cursor.getInt(index));
            cursor.moveToNext();
        }
        cursor.close();
        return fieldIDs;
    }

    /**
     * A path that is already stored is rejected with false, while addIntoTable returns true for
     * the same case.
     */
    public boolean addFile(FileInfo fileRec) {
        if (isFileExistedInTable(fileRec.filePath)) {
            return false;
        }
        return addFile_NoCheck(fileRec);
    }

    /**
     * Skips the existence check, so calling it for a stored path adds another row with that path.
     * An invalid groupID is replaced by the local group id from ConstantHolder, dateAdded is set
     * to now, and fileSourceID is kept as given, unlike in addIntoTable.
     */
    public boolean addFile_NoCheck(FileInfo fileRec) {
        if (fileRec == null || fileRec.filePath == null || fileRec.filePath.length() == 0) {
            return false;
        }

        ConstantHolder constants = ConstantHolder.getInstance();

        if (!constants.isValidGroupId(fileRec.groupID)) {
            fileRec.setGroupId(constants.getLocalGroupId());
        }

        fileRec.dateAdded = System.currentTimeMillis();

        return insertItem(fileRec);
    }

    /**
     * Removes every row whose FileSourceID equals FILESRCID_LOCAL and returns how many rows delete
     * reports.
     */
    public int deleteLocalSourceRecords() {
        int localFileSourceId = ConstantHolder.FILESRCID_LOCAL;
        return delete(FileSourceID, localFileSourceId);
    }

    /**
     * Builds a new list on each call with the columns that callers may pass as sortBy, so changing
     * it does not affect later calls.
     */
    public List<String> getAllSortableFieldNames() {
        List<String> ret = new ArrayList<String>();
        ret.add(Title);
        ret.add(Author);
        ret.add(Publisher);
        ret.add(DateAdded);
        ret.add(FileSize);
        return ret;
    }

    /**
     * No rows gives null. More than one row is logged, and the first row is still returned. Every
     * exit path after the query closes the cursor.
     */
    public FileInfo getFileInfo(String filePath) {
        Cursor cursor = select(FilePath, filePath);
        if (cursor == null) {
            Log.e(tag, "getFileInfo, cursor is null");
            return null;
        }
        int size = cursor.getCount();
        if (size > 1) {
            Log.e(tag, "getFileInfo, there is " + size + " " + filePath);

        } else if (size <= 0) {
            cursor.close();
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            Log.e(tag, "getFileInfo, moveToFirst is null");
            return null;
        }
        FileInfo rec = creatFileInfoFromCursor(cursor);
        cursor.close();
        return rec;
    }

    /**
     * Follows the same rules as the path-based overload, but matches on the primary key, so more
     * than one row is only logged.
     */
    public FileInfo getFileInfo(int fieldId) {
        Cursor cursor = select(FieldID, fieldId);
        if (cursor == null) {
            Log.e(tag, "getFileInfo, cursor is null");
            return null;
        }
        int size = cursor.getCount();
        if (size > 1) {
            Log.e(tag, "getFileInfo, there is " + size + " " + fieldId);
        } else if (size <= 0) {
            cursor.close();
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            Log.e(tag, "getFileInfo, moveToFirst is null");
            return null;
        }
        FileInfo rec = creatFileInfoFromCursor(cursor);
        cursor.close();
        return rec;
    }

    /**
     * The projection lists all 16 columns in schema order, so search results from selectWord fill
     * every FileInfo field.
     */
    String allField() {
        return StringUtil.appendBuffer(FieldID, ", ", FilePath, ", ", FileFormat, ", ", GroupID, ", ", FileSourceID, ", ",
                DateAdded, ", ", Title, ", ", Author, ", ", Publisher, ", ", PublishDate, ", ", TotalPageCount, ", ",
                FileSize, ", ", CoverPath, ", ", IDentifier, ", ", IsSecurity, ", ", ActionType);
    }

    /**
     * Returns the ActionType of the first matching row. It returns null for a null path, a missing
     * cursor or no match.
     */
    public String getActionType(String filePath) {
        if (filePath == null) {
            return null;
        }
        Cursor cursor = select(ActionType, FilePath, filePath);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int index = cursor.getColumnIndex(ActionType);
        String type = cursor.getString(index);
        cursor.close();
        return type;
    }

    /**
     * Passes false as the flag whatever sortBy is, unlike the group queries, which derive the flag
     * from sortBy.
     */
    public List<FileInfo> getAllRecords(String sortBy) {
        Cursor cursor = selectAllOrder(sortBy, false);
        if (cursor == null) {
            return null;
        }
        List<FileInfo> ret = getResultsFromCursor(cursor);
        cursor.close();
        return ret;
    }

    private FileInfo creatFileInfoFromCursor(Cursor cursor) {
        FileInfo rec = new FileInfo();
        return getFileInfoFromCursor(rec, cursor);
    }

    /**
     * Uses isUpdate true, so the stored FilePath, DateAdded and ActionType stay unchanged, and the
     * row is found by fileInfo.filePath. The result is true only when exactly one row changed.
     */
    public boolean updateFileRecord(FileInfo fileInfo) {
        ContentValues values = createFileRecord(fileInfo, true);
        int affectedRows = updateWhenFilePathGiven(fileInfo.filePath, values);
        return 1 == affectedRows;
    }

    /**
     * Binding filePath as a "=?" argument keeps the path out of the SQL text, so quotes or other
     * special characters in a path cannot change the statement.
     */
    private int updateWhenFilePathGiven(String filePath, final ContentValues values) {
        return update(TableName, values, StringUtil.appendBuffer(FilePath, "=?"), new String[] {
            filePath });
    }

    /**
     * Returns false without writing if the database is not ready, and otherwise returns true only
     * for exactly one changed row.
     */
    public boolean updateFileSourceId(String filePath, int fileSrcID) {
        if (!checkReady()) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(FileSourceID, fileSrcID);
        int affectedRows = updateWhenFilePathGiven(filePath, values);
        return 1 == affectedRows;
    }

    /**
     * Returns null, never an empty list, when the database is not ready, no cursor comes back or
     * no row has this source id.
     */
    public ArrayList<String> getFilesWithFileSrcID(int fileSrcID) {
        if (!checkReady()) {
            return null;
        }
        Cursor cursor = select(FilePath, FileSourceID, fileSrcID);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        ArrayList<String> ret = new ArrayList<String>();
        int index = cursor.getColumnIndex(FilePath);
        while (!cursor.isAfterLast()) {
            String filePath = cursor.getString(index);
            ret.add(filePath);
            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }

    /**
     * Tries every record even after a failure. The result is false if any addFile returned false,
     * including the case where a path was already stored.
     */
    public boolean addFiles(List<FileInfo> fileRecords) {
        boolean ret = true;
        for (FileInfo rec : fileRecords) {
            if (!addFile(rec)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * For a stored path, the stored record is loaded and passed to fileRec.updateSmartly before
     * updating, and the update keeps FilePath, DateAdded and ActionType. For a new path it applies
     * the same group fix and timestamp as addFile_NoCheck and then inserts with isUpdate false.
     */
    public boolean addOrUpdateFile(FileInfo fileRec) {
        boolean ret = true;
        do {
            if (fileRec == null || fileRec.filePath == null || fileRec.filePath.length() == 0) {
                ret = false;
                break;
            }

            if (isFileExistedInTable(fileRec.filePath)) {
                // update it
                FileInfo oldFileInfo = getFileInfo(fileRec.filePath);
                fileRec.updateSmartly(oldFileInfo);
                ret = updateFileRecord(fileRec);
                break;
            }

            // not exists, check group id
            ConstantHolder constants = ConstantHolder.getInstance();
            if (!constants.isValidGroupId(fileRec.groupID)) {
                fileRec.setGroupId(constants.getLocalGroupId());
            }

            fileRec.dateAdded = System.currentTimeMillis();

            ContentValues values = createFileRecord(fileRec, false);
            long id = insert(TableName, null, values);

            ret = (id != -1L);
        } while (false);
        return ret;
    }

    /**
     * True only when exactly one row was removed; all rows with the path are deleted either way.
     */
    public boolean deleteFile(String filePath) {

        int affectedRows = delete(FilePath, filePath);
        return affectedRows == 1;
    }

    public void clearAllRecords() {
        deleteAll();
    }

    /**
     * Passes the full projection from allField(), the keyword, the columns to match and the sort
     * settings to selectWord. The cursor is closed after conversion.
     */
    private List<FileInfo> findFiles_Private(String keyWord, List<String> fieldNames, String sortBy, boolean asc) {
        Cursor cursor = selectWord(allField(), keyWord, fieldNames, sortBy, asc);
        if (cursor == null) {
            return null;
        }
        List<FileInfo> ret = getResultsFromCursor(cursor);
        cursor.close();
        return ret;
    }

    /**
     * For example, null gives true, while "DateAdded" and "dateadded" both give false, so the date
     * is the only key compared without case.
     */
    private boolean shouldSortAscendly(String sortBy) {
        if (sortBy == null) {
            return true;
        }
        return (!sortBy.equalsIgnoreCase(DateAdded));
    }

    /**
     * Uses no sort key and passes false as asc.
     */
    public List<FileInfo> findFiles(String key) {
        return findFiles(key, null, false);
    }

    public List<FileInfo> findFiles(String keyWord, String sortBy, boolean asc) {
        ArrayList<String> fields = createFieldsForFinding();
        return findFiles_Private(keyWord, fields, sortBy, asc);
    }

    /**
     * The keyword is matched against these three text columns only.
     */
    private ArrayList<String> createFieldsForFinding() {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(Author);
        fields.add(Publisher);
        fields.add(Title);
        return fields;
    }

    /**
     * asc is false only when sortBy equals "DateAdded" ignoring case. A null sortBy gives true,
     * because equalsIgnoreCase(null) returns false.
     */
    public List<FileInfo> findFiles(String keyWord, String sortBy) {
        ArrayList<String> fields = createFieldsForFinding();
        return findFiles_Private(keyWord, fields, sortBy, !DateAdded.equalsIgnoreCase(sortBy));
    }

    /**
     * Returns false without writing when the path is not stored, and otherwise returns true only
     * when exactly one row changed.
     */
    public boolean setMetaId(String filePath, String metaId) {
        if (!isFileExistedInTable(filePath))
            return false;

        ContentValues values = new ContentValues();
        values.put(IDentifier, metaId);
        int affectedRows = update(TableName, values, StringUtil.appendBuffer(FilePath, "=?"), new String[] { filePath });
        return 1 == affectedRows;
    }

    /**
     * The int goes into the TEXT column ActionType, and SQLite's text affinity stores it as text,
     * so 3 is read back as "3" by getActionType.
     */
    public boolean setActionType(String filePath, int actionType) {
        if (!isFileExistedInTable(filePath))
            return false;

        ContentValues values = new ContentValues();
        values.put(ActionType, actionType);
        int affectedRows = update(TableName, values, StringUtil.appendBuffer(FilePath, "=?"), new String[] { filePath });
        return 1 == affectedRows;
    }

    /**
     * Returns false only when the database is not open. Otherwise it creates the table if it is
     * absent and returns true without checking the result of execSQL.
     */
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
     * Has the same duplicate handling and return value as addFiles.
     */
    public boolean addFilesInfo(List<FileInfo> filesInfo) {
        return addFiles(filesInfo);
    }

    /**
     * Returns null for an empty identifier, a missing cursor, no match or more than one match,
     * unlike getFileInfo, which returns the first of several rows. Every path returns from inside
     * the do block.
     */
    public FileInfo getFileInfoRecordByMetaId(String identifier) {
        do {
            if (identifier == null || identifier.length() == 0)
                return null;
            Cursor cursor = selectAllOrder(IDentifier, identifier, null, false);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst() == false) {
                cursor.close();
                return null;
            }
            if (cursor.getCount() != 1) {
                cursor.close();
                return null;
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo = getFileInfoFromCursor(fileInfo, cursor);
            cursor.close();
            return fileInfo;
        } while (false);
    }

    /**
     * Skips ids of 0 or below and ids with no row, so the result can be shorter than fileIndexes
     * and is null only for a null list.
     */
    public List<FileInfo> getFileInfoRecord(List<Integer> fileIndexes) {
        do {
            if (fileIndexes == null)
                return null;

            ArrayList<FileInfo> records = new ArrayList<FileInfo>();

            for (Integer fieldId : fileIndexes) {
                if (fieldId <= 0)
                    continue;
                FileInfo fileInfo = getFileInfo(fieldId);
                if (fileInfo == null)
                    continue;
                records.add(fileInfo);
            }
            return records;
        } while (false);
    }

    /**
     * An empty or null identifier gives false without a query. Otherwise the result is true when
     * one or more rows carry the identifier.
     */
    public boolean isExists(String identifier) {
        boolean ret = false;
        do {
            if (identifier == null || identifier.length() == 0) {
                break;
            }
            int index = getCount(FieldID, IDentifier, identifier);
            ret = (index >= 1);

        } while (false);
        return ret;
    }
}
