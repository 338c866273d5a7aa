/*
 * Abstract base for a bookshelf data source. Subclasses supply the book list, paging, selection,
 * sorting and readiness checks, and this class adds shared helpers built on the ReaderDataEntry
 * singleton and the owning ReaderShelf. The shelf is attached through setReaderShelf, and
 * updateView, getString and updateCurViewList depend on it. Page counts come from the page size in
 * GroupUIInfoManager.
 */
package com.galvovex.apabi.reader.readershelf;

import android.util.Log;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 数据抽象类
 */
public abstract class DataOperator 
{
	private static final String tag = "DataOperator";
	
	protected ReaderShelf mReaderShelf=null;
	
	/*Prepare briefed file info for draw.*/
	abstract public void prepareBriefData();
	/*Check data ready.*/
	abstract public boolean isDataReady();
	
	/**
	 * Also true when a subclass's getTotalPage reports -1 for a missing list.
	 */
	public boolean isEmptyData()
	{
		return getTotalPage() <=0;
	}
	
	/**
	 * Ceiling division. For a page size of 9, 0 books give 0 pages, 9 give 1 and 10 give 2. A null
	 * list yields -1.
	 */
	public static int getTotalPage(List<?> bookList)
	{
		if (bookList == null)
		{
			return -1;
		}

		final int size = bookList.size();
		final int onePageNumber = GroupUIInfoManager.getPageSize();
		return (size + onePageNumber - 1) / onePageNumber;
	}
	
	public String getCurSortType()
	{
		return "";
	}
	
	public boolean isSearchSupported()
	{
		return false;
	}
	
	abstract public List<String> getSelectedFiles();
	
	public void clearAllSelected()
	{
		getReaderDataEntry().getBookInfoMgr().clearSelectedStates();
	}
	
	/*transfer from this data set to another.*/
	abstract public void transferSelectedFiles(long dest);

	/**
	 * Each selected path is passed to deletePhysicalFile with true, and an empty selection returns
	 * early.
	 */
	public void deleteSelectedFiles()
	{
		final List<String> selectedFiles = getSelectedFiles();
		if (selectedFiles.isEmpty())
		{
			return;
		}

		for (String file : selectedFiles)
		{
			final ReaderDataEntry readerDataEntry = getReaderDataEntry();
			readerDataEntry.deletePhysicalFile(file, true);
		}
	}

	abstract public String getPageItem(int index);

	abstract public String getBookByPos(int posInGroup);

	protected ReaderDataEntry getReaderDataEntry()
	{
		return ReaderDataEntry.getInstance();
	}

	abstract public int getCurPageNum();

	public void updateView()
	{
		if (mReaderShelf != null && mReaderShelf.mBodyView != null)
		{
			mReaderShelf.mBodyView.updateViewOnDataReady();			
		}
	}

	public void updateData()
	{
		/*do nothing by default.*/
	}

	abstract public boolean isReadingLastPage();

	abstract public boolean isReadingFirstPage();

	/**
	 * The shelf's list-view info is cleared before the range check, so a page number below 1 still
	 * leaves the list cleared.
	 */
	public void updateCurViewList(long groupId, int pageNum, boolean isPageUpDown)
	{
		mReaderShelf.clearListviewInfo();

		if (pageNum < 1)
		{
			return;
		}

		mReaderShelf.getGroupUIInfoMgr();
	}

	abstract public void setCurPage(int pageNum, boolean needUpdateList);

	abstract public List<String> getCurDataset();

	abstract protected List<String> getOnePageList(int pageNum);

	/**
	 * With cloned true the subclass's page list is copied into a new ArrayList that the caller may
	 * change freely; a null page list stays null.
	 */
	public List<String> getOnePageList(int pageNum, boolean cloned)
	{
		if (!cloned)
		{
			return getOnePageList(pageNum);
		}
		else
		{
			return cloneAsArrayList(getOnePageList(pageNum));
		}
	}

	private List<String> cloneAsArrayList(List<String> lst)
	{
		if (lst == null)
		{
			return null;
		}
		List<String> ret = new ArrayList<String>();
		for (String e : lst)
			ret.add(e);
		return ret;
	}

	/*must be non-null*/
	public String getTitle()
	{
		return "";
	}

	/**
	 * Returns an empty string until a shelf is attached.
	 */
	protected String getString(int resID)
	{
		if (mReaderShelf == null)
		{
			return "";
		}

		return mReaderShelf.getString(resID);
	}

	public boolean shouldExitOnSystemBackKey()
	{
		return true;
	}

	abstract public void updateFileList();

	abstract public String getHintForEmptyDataset();

	abstract public int getTotalPage();

	abstract public boolean sort(String sortOn);

	/**
	 * Passes false as the readiness flag, which is the same check
	 * CoverProcessor.isCoverDataFileValid makes.
	 */
	public boolean isFileInfoDataReady(String file)
	{
		return getReaderDataEntry().isFileInfoDataReadyForDraw(file, false);
	}

	public void setKey(String key)
	{
		Log.e(tag, "I don't do search");
	}

	void setReaderShelf(ReaderShelf readerShelf) 
	{
		mReaderShelf = readerShelf;
	}

	ReaderShelf getReaderShelf() 
	{
		return mReaderShelf;
	}
}
