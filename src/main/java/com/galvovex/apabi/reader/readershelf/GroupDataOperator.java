/*
 * DataOperator for one book group. The group id selects the book list from ReaderDataEntry, the
 * group name from the database, and the current page from a GroupUIInfoManager, which must be set
 * before any paging call. Sorting stores the chosen field in the database and reloads the group's
 * list, and transfer works on the group's selected files.
 */
package com.galvovex.apabi.reader.readershelf;

import android.util.Log;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;
import com.galvovex.apabi.util.ReaderLog;

import java.util.List;

/*
 * 组数据
 */
public class GroupDataOperator extends DataOperator
{
	private static final String tag = "GroupDataOperator";
	private long mGroupId;
	private GroupUIInfoManager mGroupUIInfoMgr;
	
	public void setGroupId(long id)
	{
		mGroupId = id;
	}

	public long getGroupId()
	{
		return mGroupId;
	}
	
	@Override
	public List<String> getOnePageList(int pageNum)
	{
		return getGroupUIInfoMgr().getOnePageListOfGroup(pageNum, getGroupId());
	}

	public void setGroupUIInfoMgr(GroupUIInfoManager uiInfoMgr)
	{
		mGroupUIInfoMgr = uiInfoMgr;
	}

	public GroupUIInfoManager getGroupUIInfoMgr()
	{
		return mGroupUIInfoMgr;
	}

	@Override
	public String getBookByPos(int posInGroup)
	{
		return ReaderDataEntry.getInstance().getBookByGroupIdAndPos(getGroupId(), posInGroup);
	}

	protected DataBase getDB()
	{
		return DataBase.getInstance();
	}

	@Override
	public String getTitle()
	{
		final GroupRecord groupRecord = getDB().getFileGroupInfoTableManager().getGroupRecord(getGroupId());
		if (groupRecord != null && groupRecord.isValid())
		{
			return groupRecord.getGroupName();
		}
		else
		{
			if (groupRecord == null)
			{
				Log.e(tag, "null returned by getGroupRecord for getTitle.");	
			}

			return "";
		}
	}

	/**
	 * Delegates to the shelf, so the shelf must be attached.
	 */
	@Override
	public void updateData()
	{
		mReaderShelf.updateDataOfGroup(getGroupId());
	}

	@Override
	public String getPageItem(int index)
	{
		return getGroupUIInfoMgr().getPageItem(getGroupId(), index);
	}
	
	@Override
	public List<String> getCurDataset()
	{
		return getReaderDataEntry().getBooklistOfGroup(getGroupId());
	}

	@Override
	public int getCurPageNum()
	{
		return getGroupUIInfoMgr().getCurPageNum(getGroupId());
	}

	/**
	 * True on the last page or when the stored page is 0. For an empty group getTotalPage is 0, so
	 * both tests match.
	 */
	public boolean isReadingLastPage()
	{
		final long groupId = getGroupId();
		return getGroupUIInfoMgr().getCurPageNum(groupId) == getTotalPage(groupId) ||
				getGroupUIInfoMgr().getCurPageNum(groupId) == 0;
	}

	/**
	 * Returns -1 when the entry is missing or the group's list is null; otherwise it returns the
	 * book count divided by the page size, rounded up.
	 */
	public int getTotalPage(long groupId)
	{
		if (getReaderDataEntry() == null)
		{
			Log.w(tag, "ReaderDataEntry instance not set");
			return -1;
		}

		final List<String> booklist = getReaderDataEntry().getBooklistOfGroup(groupId);
		return DataOperator.getTotalPage(booklist);
	}

	public int getTotalPage()
	{
		return getTotalPage(getGroupId());
	}

	@Override
	public void setCurPage(int pageNum, boolean needUpdateList)
	{
		// Rejects pages outside 1 to total. With 20 books and a page size of 9 the total is 3, so
		// page 4 is logged and ignored. An empty group has a total of 0, so every page is
		// rejected.
		if (pageNum < 1 || pageNum > getTotalPage())
		{
			Log.e(tag, "page number out of range");
			return;
		}

		final Long groupId = getGroupId();
		getGroupUIInfoMgr().setCurPageNum(pageNum, groupId);
		// needUpdateList is passed on as isPageUpDown.
		updateCurViewList(groupId, pageNum, needUpdateList);
	}

	public boolean isReadingFirstPage()
	{
		return getCurPageNum() == 1;
	}

	public void updateFileList()
	{
		ReaderDataEntry.getInstance().updateFileListOfGroupCustomizedly(getGroupId(), true);
	}

	@Override
	public List<String> getSelectedFiles()
	{
		final List<String> ret = getReaderDataEntry().getSelectedFiles(getGroupId());
		if (ret == null)
		{
			Log.e(tag, "error");
		}
		return ret;
	}

	@Override
	public void transferSelectedFiles(long dest)
	{
		final List<String> selectedFiles = getSelectedFiles();
		// getSelectedFiles may return null after logging.
		if (selectedFiles == null || selectedFiles.isEmpty())
		{
			return;
		}
		final long groupId = getGroupId();
		// Moving files into their own group is refused with a warning.
		if (dest == groupId)
		{
			Log.w(tag, "not transfered for dest group is current group.");
			return;
		}

		for (String file : selectedFiles)
		{
			getReaderDataEntry().transferFileRecord(groupId, file, dest);
		}
	}

	@Override
	public boolean isDataReady()
	{
		// A missing entry is reported as ready, not as not ready.
		if (getReaderDataEntry() == null)
		{
			Log.w(tag, "exeception ReaderDataEntry instance not set");
			return true;
		}

		if (!getReaderDataEntry().isBooklistReady(getGroupId()))
		{
			return false;
		}

		// Every book in the group needs its file info ready, not only the current page; the first
		// book that is not ready makes the whole set not ready.
		final List<String> curPageList = getReaderDataEntry().getBooklistOfGroup(getGroupId());
		for (String file : curPageList)
		{
			if (!super.isFileInfoDataReady(file))
			{
				Log.e(tag, "file info not ready " + file);
				return false;
			}
		}

		return true;
	}

	@Override
	public String getHintForEmptyDataset()
	{
		return super.getString(R.string.no_books_in_this_group);
	}

	@Override
	public boolean sort(String sortBy)
	{
		// Choosing the stored sort field again returns true at once, without reloading or
		// redrawing.
		if (ReaderDbOpHelper.isEqualToOldSortField(getGroupId(), sortBy))
		{
			return true;
		}

		ReaderLog.i("GroupDataOperator", "set sort by " + sortBy);
		getDB().getLastGroupInfoTableManager().saveLastOrderType(sortBy);
		ReaderLog.i("GroupDataOperator", "sor by value in db " + getDB().getLastGroupInfoTableManager().getGroupSortField());

		// After the field is saved, the group's list is rebuilt with false and then the body view
		// redraws.
		ReaderDataEntry.getInstance().updateFileListOfGroupCustomizedly(getGroupId(), false);
		updateView();
		return true;
	}

	@Override
	public String getCurSortType()
	{
		return getDB().getLastGroupInfoTableManager().getGroupSortField();
	}

	@Override
	public void prepareBriefData()
	{
		// Makes the same call as updateFileList.
		ReaderDataEntry.getInstance().updateFileListOfGroupCustomizedly(getGroupId(), true);
	}
}
