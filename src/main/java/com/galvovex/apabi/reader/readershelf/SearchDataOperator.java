/*
 * Runs a keyword search over the file table and serves the matching file paths to the shelf UI,
 * page by page. setKey stores the keyword and clears the ready flags. prepareBriefData then runs
 * the first query, and sort runs the query again in the chosen order and refreshes the view.
 * Results are kept as FileInfo records in mResults. A new list of paths is built from them on each
 * call to getBriefOfInfoList, so positions follow the order of mResults. Deleting or transferring
 * files removes their entries from mResults and counts them in mDeletedSize, so the reported size
 * shrinks without a new query.
 */
package com.galvovex.apabi.reader.readershelf;

import android.util.Log;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索数据的处理类。
 */
public class SearchDataOperator extends DataOperator {
	private static final String tag = "SearchDataOperator";

	/**
	 * 初次查询出来的结果
	 */
	private List<FileInfo> mResults = null;

	/** 当前页与起始记录信息 */
	private GroupUIInfoManager.BreakPageInfo mPageInfo = new GroupUIInfoManager.BreakPageInfo();

	/** 用户输入的筛选条件 */
	private String mKeyword;

	/**
	 * Set by sort and prepareBriefData once a query has run, and cleared by setKey, so
	 * getCurDataset returns null between a new key and the next search.
	 */
	boolean mSearchDone = false; // 根据趋势变化将此标记放在合适的位置

	/**
	 * prepareBriefData sets this even when the keyword is empty, so isDataReady can be true while
	 * mResults is still null.
	 */
	boolean mBriefDataIsReady = false; // 根据趋势变化将此标记放在合适的位置

	// 初次查询匹配的总的记录数
	private int mInitalResultSize = 0;

	// 初次查询记录被修改，如删除或者转移，时记录其数量。
	private int mDeletedSize = 0;

	/**
	 * Because it starts empty, calling sort with an empty type returns without querying.
	 */
	private String mCurSortType = "";

	public int getVirtualResultsSize() {
		// For example, 20 initial matches with 3 later removed gives 17.
		return mInitalResultSize - mDeletedSize;
	}

	public List<String> getCurDataset() {
		if (!mSearchDone) {
			Log.e(tag, "search not done");
			return null;
		}
		return getBriefOfInfoList();
	}

	public String getTitle() {

		if (mKeyword == null || mKeyword.length() == 0)
			return getString(R.string.error_null_input);

		return getString(R.string.title_prefix_of_search_result) + " " + mKeyword;
	}

	public void setKey(String key) {
		mKeyword = key;
		// Paging and both flags are reset so the next search starts clean, but mResults is kept
		// until a query replaces it.
		mPageInfo = new GroupUIInfoManager.BreakPageInfo();
		mSearchDone = false;
		mBriefDataIsReady = false;
	}

	private FileInfoTableManager getDb() {
		return DataBase.getInstance().getFileInfoTableManager();
	}

	// 从搜索结果中获取文件路径列表
	protected List<String> getBriefOfInfoList() {
		if (mResults == null)
			return null;

		// Paths are copied in result order, so a position here matches the same position in
		// getBookByPos.
		List<String> ret = new ArrayList<String>();
		for (FileInfo info : mResults) {
			ret.add(info.getFilePath());
		}
		return ret;
	}

	public void setKeyword(String keyword) {
		// Unlike setKey, leaves page info and the search flags untouched.
		mKeyword = keyword;
	}

	public String getKeyword() {
		return mKeyword;
	}

	@Override
	protected List<String> getOnePageList(int curPageNumber) {
		// 1.get book info list for curPage;
		List<String> bookList = getBriefOfInfoList();
		if (bookList == null || bookList.size() == 0) {
			return null;
		}

		// If mPageInfo rejects the page number, no page is returned.
		if (!mPageInfo.setCurPage(curPageNumber)) {
			return null;
		}

		// Records the start position for this page in GroupUIInfoManager, which getPageStartPos
		// reads back just below.
		GroupUIInfoManager.setCurPageStartPos(curPageNumber, mPageInfo);

		int localsize = (bookList != null ? bookList.size() : 0);
		int startPos = GroupUIInfoManager.getPageStartPos(curPageNumber);

		if (startPos < 0 || localsize == 0 || startPos >= localsize) {
			return null;
		}

		int PAGE_SIZE = GroupUIInfoManager.getPageSize();

		// The last page may be short: with 25 paths, a page size of 10 and a start of 20, it
		// returns subList(20, 25).
		if (startPos + PAGE_SIZE >= localsize)
			return bookList.subList(startPos, localsize);
		else
			return bookList.subList(startPos, startPos + PAGE_SIZE);
	}

	@Override
	public String getBookByPos(int position) {
		if (mResults != null && position >= 0 && position < mResults.size()) {
			return mResults.get(position).getFilePath();
		}

		return null;
	}

	@Override
	public String getPageItem(int position) {
		return GroupUIInfoManager.getPageItem(mPageInfo, position, getBriefOfInfoList());
	}

	@Override
	public int getCurPageNum() {
		return mPageInfo.getCurPage();
	}

	@Override
	public int getTotalPage() {
		return getTotalPage(mResults);
	}

	@Override
	public boolean isReadingLastPage() {
		// Page 0 also counts as the last page, as happens when no page has been set.
		return (mPageInfo.getCurPage() == getTotalPage() || mPageInfo.getCurPage() == 0);
	}

	@Override
	public void setCurPage(int page, boolean shouldNotify) {
		// shouldNotify is ignored; only the stored page number changes.
		mPageInfo.setCurPage(page);
	}

	@Override
	public boolean isReadingFirstPage() {
		return ((getTotalPage() > 0) && (getCurPageNum() == 1));
	}

	@Override
	public void updateFileList() {
		// Results change only through sort, prepareBriefData and the removal methods.
		Log.e(tag, "no need to update if the search results not changed.");
	}

	public List<String> getSelectedFiles() {
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
		List<String> list = getBriefOfInfoList();
		if (list == null)
			return null;

		List<String> selected = new ArrayList<String>();

		// Selection state is read from BookInfoMgr by path; paths it does not know are logged and
		// skipped.
		for (String e : list) {
			FileInfo bookInfo = bookInfoMgr.getBookInfo(e);
			if (bookInfo == null) {
				Log.e(tag, e + "data error , data not updated when edited ?");
				continue;
			}

			if (bookInfo.isSelected()) {
				selected.add(e);
			}
		}

		return selected;
	}

	public void deleteSelectedFiles() {
		List<String> selected = getSelectedFiles();

		if (selected == null || selected.isEmpty())
			return;

		// After the base class deletes the files, the same paths are dropped from mResults so the
		// result list matches without a new query.
		super.deleteSelectedFiles();

		removeFilesFromCurrentResultSet(selected);
	}

	public void transferSelectedFiles(long destGroupId) {
		List<String> selected = getSelectedFiles();

		if (selected == null || selected.isEmpty())
			return;

		if (isAllSelectedBelongsToGroup(destGroupId)) {
			Log.w(tag, "not transfered for dest group is current group.");
			return;
		}

		FileInfoTableManager fileTableMgr = DataBase.getInstance().getFileInfoTableManager();

		// Each path's reader record is dropped and its group id in the file table is set to the
		// destination group.
		for (String path : selected) {
			getReaderDataEntry().deleteFileRecord(path);
			fileTableMgr.updateGroupId(path, destGroupId);

		}

		removeFilesFromCurrentResultSet(selected);

		// all books transfered for group above.
		updateView();
	}

	protected void removeFilesFromCurrentResultSet(List<String> selected) {
		if (mResults == null || mResults.size() == 0)
			return;

		for (String e : selected) {
			removeOneFileFromResults(e);
		}
	}

	protected void removeOneFileFromResults(String path) {
		if (mResults == null || path == null)
			return;

		for (FileInfo e : mResults) {
			// Only the first entry with a matching path is removed, and the loop breaks right
			// after changing the list, before its iterator is used again.
			if (path.equals(e.getFilePath())) {
				if (!mResults.remove(e)) {
					Log.e(tag, "remove error : " + path);
				}
				mDeletedSize++;
				break;
			}
		}
	}

	private boolean isAllSelectedBelongsToGroup(long destGroupId) {
		return false;
	}

	@Override
	public boolean isDataReady() {
		return mBriefDataIsReady;
	}

	@Override
	public String getHintForEmptyDataset() {
		return super.getString(R.string.empty_search_result);
	}

	@Override
	public boolean shouldExitOnSystemBackKey() {
		return false;
	}

	@Override
	public boolean sort(String sortType) {
		// If the type is the same, ignoring case, the call succeeds without querying.
		if (mCurSortType.equalsIgnoreCase(sortType)) {
			return true;
		}

		mCurSortType = sortType;
		// A fresh query reflects the table as it is now, so the initial size is recounted and the
		// deleted count goes back to zero.
		mResults = getDb().findFiles(mKeyword, sortType);
		mInitalResultSize = mResults == null ? 0 : mResults.size();
		mDeletedSize = 0;
		mSearchDone = true;
		updateView();
		return true;
	}

	@Override
	public String getCurSortType() {
		return mCurSortType;
	}

	@Override
	public void prepareBriefData() {
		// Paging is reset and the ready flag is set before the keyword check, so an empty keyword
		// still leaves the data marked ready, with the old results unchanged.
		mPageInfo = new GroupUIInfoManager.BreakPageInfo();
		mBriefDataIsReady = true;
		if (mKeyword == null || mKeyword.length() == 0) {
			ReaderLog.e(tag, "key word is empty");
			return;
		}

		mResults = getDb().findFiles(mKeyword);
		mInitalResultSize = mResults == null ? 0 : mResults.size();
		mDeletedSize = 0;
		mSearchDone = true;
	}
}
