/*
 * Keeps one shared SQLite file named book.db under the reader root and routes all reader
 * bookkeeping through it: file records, downloads, library logins, reading history, groups, crop
 * data, the last group's sort field and a version table. The database is opened lazily, and eight
 * table managers are built around the same handle. Most public methods first call
 * ensureTableReady, then map a file path to its integer field id in the file-info table, then pass
 * that id to another manager. A field id of zero or less means no record, and the method returns a
 * default such as false, null, 0 or -1.
 */
package com.galvovex.apabi.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileDownloadInfo;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Single access point for the reader database; the private constructor leaves getInstance as the
 * only way to obtain it.
 */
public class DataBase {

	/**
	 * File-info manager; its field id for a path is the key that the download, history, crop and
	 * library tables are read and deleted by.
	 */
	private FileInfoTableManager fileInfo;
	
	private FileDownloadInfoTableManager fileDownloadInfo;
	
	private FileLibInfoTableManager fileLibInfo;
	
	private FileHistoryInfoTableManager fileHistoryInfo;
	
	private FileGroupInfoTableManager fileGroupInfo;
	
	private FileCropInfoTableManager fileCropInfo;
	
	private LastGroupInfoTableManager lastGroupInfo;
	
	private VersionTableManager version;
	
	/**
	 * The one handle shared by every manager; each manager gets it at construction, so a new
	 * handle needs new managers.
	 */
	private SQLiteDatabase db;

	private final static String tag = "DataBase";
	
	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static DataBase instance;
	
	public static DataBase getInstance(){
		if(instance == null){
			instance = new DataBase();
		}
		return instance; 
	}
	
	private DataBase(){

	}
	
	/**
	 * 创建数据库文件（并打开，该方法调用android的SQLiteDatabase实现）
	 * @return 数据库打开/创建 成功与否 标志
	 */
	public boolean openOrCreateDataBase(){
		
		// An already open handle is kept, so repeated calls neither reopen the file nor reset its
		// properties.
		if(isDatabaseOpen()){
			return true;
		}
		
		ReaderDataEntry dataEntry = ReaderDataEntry.getInstance();
		String apabiReaderPath = dataEntry.getApabiReaderRoot();
		// Path is the reader root, the platform separator and book.db; an empty or null root stops
		// the open before any file access.
		String databaseLocation = StringUtil.appendBuffer(apabiReaderPath, File.separator, "book.db");
	
		if(apabiReaderPath == null || apabiReaderPath.length() == 0 ){
			return false;
		}
	
		try {
			// A SQLException is only printed; db then keeps its earlier value, and the null test
			// below turns a failed first open into false.
			db = SQLiteDatabase.openOrCreateDatabase(databaseLocation, null);
		} catch (SQLException e) {
		
			/**
			 * 获取异常堆栈信息，输出到调试控制台下
			 */
			e.printStackTrace();
		}
		
		if(db == null)
		{
			return false;
		}
		
		// Locale, locking and version are applied only after a successful open, on every fresh
		// open.
		configDatabaseProperties();
		
		return true;
	}
	
	/**
	 * Same result as openOrCreateDataBase: true at once when open, otherwise an open attempt.
	 */
	public boolean checkDataBaseOpen()
	{
		return openOrCreateDataBase();
	}
	
	public boolean isDatabaseOpen()
	{
		return (db != null)&&(db.isOpen());
	}
	
	/**
	 * 创建 [文档表 下载表 藏书表 历史表 剪贴表 分组表 最后一层分组表 版本表]
	 * @return 成功与否
	 */
	public boolean createTable(){
		
		// Every manager is rebuilt around the current handle, replacing any earlier managers bound
		// to a closed one.
		fileInfo = new FileInfoTableManager(db);
		
		fileDownloadInfo = new FileDownloadInfoTableManager(db);
		
		fileLibInfo = new FileLibInfoTableManager(db);
		
		fileHistoryInfo = new FileHistoryInfoTableManager(db);
		
		fileGroupInfo = new FileGroupInfoTableManager(db);
		
		fileCropInfo = new FileCropInfoTableManager(db);
		
		lastGroupInfo = new LastGroupInfoTableManager(db);
		
		version = new VersionTableManager(db);
		
		// Each manager creates its own table, in this fixed order; their outcomes are not read,
		// and the method returns true.
		fileInfo.createTable();
		fileDownloadInfo.createTable();
		fileLibInfo.createTable();
		fileHistoryInfo.createTable();
		fileGroupInfo.createTable();
		fileCropInfo.createTable();
		lastGroupInfo.createTable();
		version.createTable();
		
		return true;
	}
	
	private void configDatabaseProperties(){
		
		
		if(!isDatabaseOpen())
		{
			return;
		}
		
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		// Writes schema version 1 into the SQLite file header through the platform call.
		db.setVersion(1);
	}
	
	
	/**
	 * 获得 文档信息表的数据库修改类型
	 * @return 文档信息表管理对象
	 */
	public FileInfoTableManager getFileInfoTableManager(){
		
		// Each getter runs ensureTableReady first so the returned manager is bound to an open
		// handle; if readiness fails, the field may still be null.
		ensureTableReady();	
		
		return fileInfo;
	}
	
	public FileGroupInfoTableManager getFileGroupInfoTableManager(){
		
		ensureTableReady();	
		return fileGroupInfo;
	}
	
	public LastGroupInfoTableManager getLastGroupInfoTableManager(){
		
		ensureTableReady();
		
		return lastGroupInfo;
	}
	
	public FileHistoryInfoTableManager getFileHistoryInfoTableManager(){
		
		ensureTableReady();	
		
		return fileHistoryInfo;
	}
	
	public FileLibInfoTableManager getFileLibInfoTableManagerManager(){
		
		ensureTableReady();
		
		return fileLibInfo;
	}
	
	public FileDownloadInfoTableManager getFileDownloadInfoTableManager(){
		
		ensureTableReady();

		return fileDownloadInfo;
	}
	
	/**
	 * Paths become field ids, which the history manager turns into progress values; a null id list
	 * gives null.
	 */
	public List<Float> getLastReadingProgress(List<String> filesPath){
		
		ensureTableReady();

		List<Integer> indexes = fileInfo.getFilesFieldId(filesPath);
		
		if(indexes == null)
		{
			return null;
		}
				
		return fileHistoryInfo.getLastReadingProgress(indexes);
	}
	
	/**
	 * True only when the path has a file record, the download table marks it as downloading, and
	 * no file exists yet at that path.
	 */
	public boolean isOfDownloadingFile(String filePath)
	{
		ensureTableReady();
		
		if( fileInfo.isFileExistedInTable(filePath) == false)
		{
			return false;
		}
		
		int fieldId = fileInfo.getFieldIdByFilePath(filePath);
		
		// Example: a record marked downloading whose file is already on disk gives false, since
		// the download is treated as finished.
		if( 	fileDownloadInfo.isFileDownloading(fieldId) 
			&&  FileUtil.isFileExist(filePath) == false)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean deleteFileInDb(String filePath)
	{
		ensureTableReady();
		
		// An unknown path gives an id of zero or less, which the overload below rejects.
		int filedId = fileInfo.getFieldIdByFilePath(filePath);
		
		return deleteFileInDb(filedId);
	}
	
	/**
	 * Removes the record from the file, download, history, crop and library tables for one id;
	 * group, last-group and version tables are left as they are.
	 */
	protected boolean deleteFileInDb(int filedId )
	{
		if(filedId <= 0)
		{
			return false;
		}
		
		ensureTableReady();
				
		fileInfo.deleteByFiledId(filedId);
		fileDownloadInfo.deletebyFieldId(filedId);
		fileHistoryInfo.deleteByFieldId(filedId);
		fileCropInfo.deleteByFieldId(filedId);
		fileLibInfo.deleteByFieldId(filedId);
		
		return true;
	}
	
	/**
	 * Each FileInfo's group id is overwritten with Id before it is added, so the caller's objects
	 * change. The loop stops at the first failed add, and files added before it stay added.
	 */
	public boolean addFilesToGroup(List<FileInfo> ListFileInfo, long Id ){
		
		ensureTableReady();
		
		for(FileInfo fileToAdd:ListFileInfo){
			
			// Only a differing group id is rewritten and logged; matching ones pass straight to
			// addFile.
			if(fileToAdd.groupID!=Id)
			{
				fileToAdd.setGroupId(Id);
				
				Log.w(tag, "group ID updated ");
			}
			
			if(fileInfo.addFile(fileToAdd)==false){
				return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Compares the group id found by the order key with the group id stored on the file's record;
	 * a mismatch is logged and returns false.
	 */
	public boolean deleteFileInGroup(String filePath, String order){
		
		ensureTableReady();
		
		long orderGroupId = fileGroupInfo.getGroupId(order);
		long filePathGroupId = fileInfo.getGroupIdByFilePath(filePath);
		
		if(orderGroupId != filePathGroupId)
		{
			Log.e(tag, filePath + " not belongs to " + order);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes the records of every file in the group through the per-id cascade; a null id list
	 * gives false, an empty list gives true.
	 */
	protected boolean deleteGroup(long groupId){
		
		ensureTableReady();
		
		List<Integer> fileId =  fileInfo.getFieldID(groupId);
		if(fileId == null)
		{
			return false;
		}
		
		for( Integer filedIdIterator :fileId )
		{
			deleteFileInDb(filedIdIterator.intValue());
		}
		
		return true;
	}
	
	/**
	 * 删除 group 和 文件列表
	 * @param groupId 分组ID
	 * @param deleteFilesOnDisk 是否同时删除分组内文件的记录
	 * @return 无异常即为返回true
	 */
	public boolean deleteGroup(long groupId, boolean deleteFilesOnDisk)
	{
		ensureTableReady();
		
		if( !fileGroupInfo.deleteGroup(groupId) )
		{
			ReaderLog.e(tag, "faile to delete group record.");
			return false;
		}
		
		if( !deleteFilesOnDisk )
		{
			return true;
		}
		
		deleteGroup(groupId);
		
		return true;
	}
	
	/**
	 * 根据文件的路径 删除移动端（磁盘上）的文件
	 * @param groupId 分组ID
	 */
	public void deletePhysicalFilesOfGroup(long groupId)
	{
		ensureTableReady();
		
		// Records come back in the group's saved sort order, and only their paths are used here.
		List<FileInfo> list = getRecordsOfGroup(groupId);
		for(FileInfo item : list)
		{
			String filePath = item.filePath;
		
			File file = new File(filePath);
			
			// Directories and missing paths are logged and skipped, so one bad entry does not stop
			// the rest.
			if( !file.isFile() )
			{
				ReaderLog.e(tag, "File path is not a file!"+filePath );
				continue;
			}
			
			// A failed delete is only logged; database rows for the file are not changed here in
			// either case.
			if( !file.delete() )
			{
				ReaderLog.e(tag, "failed to delete " + filePath );
			}
			
		}
	}
	
	/**
	 * After closing, isDatabaseOpen is false, so the next ensureTableReady reopens the file and
	 * rebuilds every manager.
	 */
	public void closeDatabase(){
		
		if(!isDatabaseOpen())
		{
			Log.e(tag, "not open state , in closeDatabase");
			return ;
		}
		
		db.close();
	}

	
	public List<FileInfo> getRecordsOfGroup(long groupId){
		
		ensureTableReady();
		
		// The sort field stored for the last group may be null; it is logged as the text null and
		// passed on as is.
		String sortBy = lastGroupInfo.getGroupSortField();
		
		ReaderLog.t(tag, "sort By ", (sortBy==null)?"null":sortBy );
		
		return fileInfo.getRecordsOfGroupSorted(groupId, sortBy);
	}
	
	public void outputBriefInfoOfTables(){
		
		ensureTableReady();
		
		// A null sort argument requests the groups in the manager's default order.
		List<GroupRecord> allGroup = fileGroupInfo.getAllGroups(null);
		
		if(allGroup == null || allGroup.isEmpty())
		{
			Log.e(tag,"no groups in group table");
		}
		
		int nFileRecord = fileInfo.getRecordsCount();
		
		Log.i(tag,Integer.toString(nFileRecord) + " records in file info table");
		
		// With no group list only the record count is logged; an empty list just skips the loop.
		if(allGroup == null)
		{
			return;
		}
		
		for(GroupRecord rec: allGroup)
		{
			long groupId = rec.getGroupId();
			// An invalid group id is only logged; its files are still printed.
			if(!ConstantHolder.getInstance().isValidGroupId(groupId))
			{
				ReaderLog.e(tag, "invalid group Id!");
			}
			
			ReaderLog.e(tag, "group Id :" + Long.toString(groupId));
			
			fileInfo.outputBriefInfoOfTable(groupId);
		}
		
		
	}
	
	public void outputDetailInfoOfTables(){
		
		ensureTableReady();
		
		List<GroupRecord> allGroup = fileGroupInfo.getAllGroups(null);
		
		if(allGroup == null || allGroup.isEmpty())
		{	
			ReaderLog.e(tag,"no groups in group table");
		}
		
		int nFileRecord = fileInfo.getRecordsCount();
		
		ReaderLog.i(tag,Long.toString(nFileRecord) + " records in file info table");
		
		if(allGroup == null)
		{
			return;
		}
		
		for(GroupRecord rec: allGroup)
		{
			long groupId = rec.getGroupId();
			if(!ConstantHolder.getInstance().isValidGroupId(groupId))
			{
				ReaderLog.e(tag, "invalid group Id!");
			}
			
			fileInfo.outputDetailInfoOfTable(groupId);
		}
		
		
	}
	
	/**
	 * An empty path or an unknown record gives page 0, the same value as a book with no saved
	 * page.
	 */
	public int getLastReadingPageNoByFilePath(String filePath) {
		
		if(filePath == null || filePath.length() == 0){
			return 0;
		}
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return 0;
		}
		
		return fileHistoryInfo.getLastReadingPageNumber(index);
	}
	
	/**
	 * Two lookups: meta id to file record, then the record's path to field id, then the history
	 * manager's page number.
	 */
	public int getLastReadingPageNoByMetaId(String metaId) {
		
		if(metaId == null || metaId.length() == 0){
			return 0;
		}
		
		ensureTableReady();
		
		FileInfo record = fileInfo.getFileInfoRecordByMetaId(metaId);
		
		if(record == null || record.filePath == null)
		{
			return 0;
		}
		
		int index = fileInfo.getFieldIdByFilePath(record.filePath);
		
		if(index <= 0)
		{
			return 0;
		}
		
		return fileHistoryInfo.getLastReadingPageNumber(index);
	}
	
	public List<GroupRecord> getAllGroupsOrderByOrder() {
		
		ensureTableReady();
		
		// The same stored sort field orders both the group list and the records inside a group.
		String sortBy = lastGroupInfo.getGroupSortField();
		
		return fileGroupInfo.getAllGroups(sortBy);
	}

	/**
	 * 删除数据表
	 * @param context
	 * @return 成功与否
	 */
	public boolean dropAllTables(Context context) {
		
		if(!ensureTableReady())
		{
			return false;
		}
		
		fileInfo.deleteTable();
		fileGroupInfo.deleteTable();
		fileCropInfo.deleteTable();
		fileHistoryInfo.deleteTable();
		fileDownloadInfo.deleteTable();
		fileLibInfo.deleteTable();
		lastGroupInfo.deleteTable();
		version.deleteTable();
		return true;
	}

	/**
	 * A scale is stored only for a path that already has a file record; otherwise false.
	 */
	public boolean saveLastReflowScale(String filePath, float fCurrentTextScale) {
		
		if(filePath == null || filePath.length() == 0){
			return false;
		}
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return fileHistoryInfo.saveLastReflowScale(index, fCurrentTextScale);
	}

	/**
	 * Stored progress is clamped to 0..1; for example 1.3 gives 1.0, -0.2 gives 0.0, and an
	 * unknown path gives 0.
	 */
	public float getLastReadingProgress(String filePath) {
		
		ensureTableReady();

		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return 0f;
		}
		
		float fLastReadingProgress = fileHistoryInfo.getLastReadingProgress(index);
		
		if(fLastReadingProgress < 0.0f)
		{
			return 0.0f;
		}
		
		if(fLastReadingProgress > 1.0f)
		{
			return 1.0f;
		}
		return fLastReadingProgress;
	}

	public String getTitle(String filePath) {
		
		ensureTableReady();
		
		return fileInfo.getTitleByFilePath(filePath);
	}

	/**
	 * Unlike the getters, the field id goes to the manager without a check for zero or less.
	 */
	public boolean isExistHistoryRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		return fileHistoryInfo.isExists(index);
	}

	public FileHistoryInfo getHistoryRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileHistoryInfo.getHistoryRecord(index);
	}

	/**
	 * The parameter hides the field of the same name, so the manager is reached through this.
	 */
	public boolean saveHistoryRecord(String filePath,
			FileHistoryInfo fileHistoryInfo) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return this.fileHistoryInfo.saveHistoryRecord(index, fileHistoryInfo);
	}

	/**
	 * As with history, the field id is passed on without a check for zero or less.
	 */
	public boolean isExistDownloadRecord(String filePath) {
		
			ensureTableReady();
		
			int index = fileInfo.getFieldIdByFilePath(filePath);
			
			return fileDownloadInfo.isExists(index);
	}
	
	public boolean isExistFileRecord(String filePath){
		ensureTableReady();
		return fileInfo.isExists(filePath);
	}

	public FileDownloadInfo getDownloadRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileDownloadInfo.getDownloadRecord(index);
	}

	public boolean saveDownloadRecord(String filePath,
			FileDownloadInfo fileDownloadInfo) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		// The parameter hides the manager field, hence the explicit this.
		return this.fileDownloadInfo.saveDownloadRecord(index, fileDownloadInfo);
	}

	public boolean saveDownloadStatus(String filePath, int fileRaw) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return fileDownloadInfo.saveDownloadStatus(index, fileRaw);
	}

	public boolean saveDownloadUrl(String filePath, String contetUrl) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if((index <= 0) ||(contetUrl == null))
		{
			return false;
		}
		
		return fileDownloadInfo.saveDownloadUrl(index, contetUrl);
	}

	public boolean saveDownloadProcess(String filePath, int progressFile) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return fileDownloadInfo.saveDownloadProcess(index, progressFile);
	}

	/**
	 * -1 marks an unknown path, so callers can tell it apart from any status the manager returns.
	 */
	public int getDownloadStatus(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return -1;
		}
		
		return fileDownloadInfo.getDownloadStatus(index);
	}

	public String getDownloadUrl(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileDownloadInfo.getDownloadUrl(index);
	}

	/**
	 * -1f plays the same role for download progress.
	 */
	public float getDownloadProcess(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return -1f;
		}
		
		return fileDownloadInfo.getDownloadProcess(index);
	}

	public boolean deleteDownloadRecord(String filePath) {

		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return fileDownloadInfo.deleteDownloadRecord(index);
	}
	
	public boolean saveFileLibRecord(String filePath,
			FileLibInfo fileLibInfo) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return this.fileLibInfo.saveFileLibRecord(index, fileLibInfo);
	}

	public boolean isExistFileLibRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		return fileLibInfo.isExists(index);
	}
	
	public FileLibInfo getFileLibRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileLibInfo.getFileLibRecord(index);
	}

	/**
	 * The org URL is stored through the manager's org-name setter, and getOrgUrl reads it back
	 * through the matching getter.
	 */
	public boolean saveOrgUrl(String filePath, String orgUrl) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if((index <= 0)||(orgUrl == null))
		{
			return false;
		}
		
		return fileLibInfo.saveOrgName(index, orgUrl);
	}
	
	public boolean saveUserName(String filePath, String userName) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if((index <= 0)||(userName == null))
		{
			return false;
		}
		
		return fileLibInfo.saveUserName(index, userName);
	}
	
	/**
	 * A null password or an unknown path is rejected before the library manager is called.
	 */
	public boolean saveUserPassword(String filePath, String passWord) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if((index <= 0)||(passWord == null))
		{
			return false;
		}
		
		return fileLibInfo.savePassword(index, passWord);
	}
	
	public String getOrgUrl(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileLibInfo.getOrgName(index);
	}
	
	public String getUserName(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileLibInfo.getUserName(index);
	}
	
	public String getUserPassword(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return null;
		}
		
		return fileLibInfo.getPassword(index);
	}

	public boolean deleteFileLibRecord(String filePath) {
		
		ensureTableReady();
		
		int index = fileInfo.getFieldIdByFilePath(filePath);
		
		if(index <= 0)
		{
			return false;
		}
		
		return fileLibInfo.deleteFileLibRecord(index);
	}
	
	/**
	 * The argument is passed to the lookup as a meta id.
	 */
	public FileInfo getFileInfoRecordByMetaId(String filePath){
		ensureTableReady();
		return fileInfo.getFileInfoRecordByMetaId(filePath);
	}
	
	public FileInfo getFileInfoRecord(String filePath){
		ensureTableReady();
		return fileInfo.getFileInfo(filePath);
	}
		
	/**
	 * Saves the time only for a path with a file record; otherwise false.
	 */
	public boolean saveLastReadingTime(String filePath, long lastReadingTime){
		
		ensureTableReady();
		int filedId = fileInfo.getFieldIdByFilePath(filePath);
		if(filedId <= 0)
			return false;
		return fileHistoryInfo.saveLastReadingTime(filedId, lastReadingTime);
	}
	
	/**
	 * History supplies the field ids of recent files, and the file-info manager turns them into
	 * records; a null id list gives null.
	 */
	public List<FileInfo> getRecentFileRecord(){
		
		ensureTableReady();
		
		List<Integer> fieldIds = fileHistoryInfo.getRecentRecordFiledId();

		if( fieldIds == null)
		{
			return null;
		}
		
		return fileInfo.getFileInfoRecord(fieldIds);
	}
	
	/**
	 * Uses getFileLibRecord, which handles readiness and unknown paths. True when the user name is
	 * exactly mobile or the org name contains mobilelib.
	 */
	public boolean isMobileLibBook(String filePath){
		
		FileLibInfo libRecord = getFileLibRecord(filePath);
		
		if(libRecord == null)
		{
			return false;
		}
		
		// Both fields must be present, so a record with only one of them never counts.
		if(libRecord.orgName == null || libRecord.userName == null)
		{
			return false;
		}
		
		boolean isMobileLibBook = false;
		
		if("mobile".equals(libRecord.userName)|| libRecord.orgName.contains("mobilelib"))
		{
			isMobileLibBook = true;
		}
		return isMobileLibBook;
	}

	/**
	 * True only for an action type exactly equal to Borrow, compared with case.
	 */
	public boolean isBorrowBook(String filePath){
		
		if(filePath == null || filePath.length() == 0){
			return false;
		}
		
		ensureTableReady();
		
		String actionType = fileInfo.getActionTypeByFilePath(filePath);
		
		if(actionType == null || actionType.length() == 0)
		{
			return false;
		}

		boolean isBorrowed = false;
		if("Borrow".equals(actionType))
		{
			isBorrowed = true;
		}
		
		return isBorrowed;
	}
	
	/**
	 * 确保 [数据表]都处于打开状态
	 * 
	 * @return 操作成功与否标志
	 */
	private boolean ensureTableReady()
	{
		// Readiness is judged by the managers and the open state of the database. After a close
		// the database is reopened and the managers are rebuilt around the new handle.
		if(!isTableReady() || !isDatabaseOpen())
		{
			
			// A failed open returns at once and leaves the managers as they were.
			if(!openOrCreateDataBase())
			{
				Log.e(tag, "ensureTableReady failed");
				return false;
			}
			// Rebuilds all eight managers around the freshly opened handle.
			createTable();
		}

		// Confirms that every manager now exists before callers use them.
		if(!isTableReady())
		{
			Log.e(tag, "ensureTableReady failed");
			return false;
		}
		
		return true;
	}
		
	
	/**
	 * 判断表是否全部打开
	 * @return 状态标志
	 */
	private boolean isTableReady()
	{
		// Checks only that all eight managers exist; whether their handle is still open is checked
		// separately through isDatabaseOpen.
		boolean isReady = false;
		
		if( fileInfo != null && fileLibInfo != null && fileDownloadInfo != null
			&& fileHistoryInfo != null && fileGroupInfo != null && fileCropInfo != null
			&& lastGroupInfo != null && version != null
		  ){
			isReady = true;
		}
		
		return isReady;
	}
	
		
}
