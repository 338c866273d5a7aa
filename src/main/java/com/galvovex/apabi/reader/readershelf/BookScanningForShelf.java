/*
 * Runs a FilesScanner with itself as the listener and refreshes the reader shelf when the scan
 * ends or is cancelled. Call initialize before startScanningTask. Before scanning, database
 * records whose books no longer exist are deleted. When initialize asked for updates only on
 * change, the record list is saved before that deletion. After scanning, the records are read
 * again and compared path by path with the saved list. If they match, the refresh is skipped.
 * Otherwise the shelf's group info is rebuilt and the current list or grid view is reloaded.
 */
package com.galvovex.apabi.reader.readershelf;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.util.ReaderLog;

import java.util.List;

public class BookScanningForShelf implements OnFilesScanListener
{
	private ReaderShelf 				mShelf 						= null;
	private List<FileInfo> 	mBooksBeforeUpdate			= null;
	/**
	 * When false, mBooksBeforeUpdate is never filled and every scan refreshes the shelf.
	 */
	private boolean						mUpdateOnlyWhenRecordsChanged = false;
	private boolean						mIsReserveOldBooks			= false;

	public void initialize(ReaderShelf shelf, boolean updateIffRecordsChanged)
	{
		mShelf = shelf;
		mUpdateOnlyWhenRecordsChanged = updateIffRecordsChanged;
	}

	public void startScanningTask(boolean startFileExplorerTask, boolean reserveOldFiles)
	{
		mIsReserveOldBooks = reserveOldFiles;
		
		FilesScanner scanner = new FilesScanner();
		scanner.initialize(mShelf, this, reserveOldFiles);
		
		scanner.run(startFileExplorerTask);
	}

	@Override
	public void onPostScanning()
	{
		List<FileInfo> books = getLocalGroupBookinfos();

		boolean equal = isEqualPaths(mBooksBeforeUpdate, books);

		//if requested, only update the shelf when the book records changed.

		if (equal && mUpdateOnlyWhenRecordsChanged)
			return;
		
		updateGroupView();
	}

	@Override
	public void onScanCancelled()
	{
		// A cancelled scan is handled like a finished one, so any records it produced still reach
		// the shelf.
		onPostScanning();
	}

	@Override
	public void onBeforeScanning()
	{
		if(!mUpdateOnlyWhenRecordsChanged)
		{
			ReaderDataEntry.getInstance().deleteNotExistsBooksInDb(false);
			return;
		}

		// The snapshot is taken before stale records are deleted, so a deletion alone makes the
		// lists differ and triggers a refresh.
		mBooksBeforeUpdate = getLocalGroupBookinfos();
		ReaderDataEntry.getInstance().deleteNotExistsBooksInDb(false);
	}

	private List<FileInfo> getLocalGroupBookinfos()
	{
		DataBase dataBase = DataBase.getInstance();
		// Returns null when the database is closed or the table is missing; isEqualPaths treats
		// null like an empty list.
		if(!dataBase.isDatabaseOpen())
		{
			return null;
		}
		
		FileInfoTableManager bookTableMgr = dataBase.getFileInfoTableManager();
		if(!bookTableMgr.isTableExisted())
		{
			return null;
		}
		
		return bookTableMgr.getAllRecords(null);
	}

	private void updateGroupView()
	{
		// Group info is rebuilt even when the view reload below is skipped.
		mShelf.initGroupUIInfoMgr();
		
		// When old books are kept, the view is reloaded only if the local group is the one on
		// screen.
		if (mIsReserveOldBooks && !isLocalGroupViewShowing())
		{
			return;
		}
		
		if (mShelf.isListViewWay())
		{
			mShelf.onSwitchToListViewListener(false);
		}
		else
		{
			mShelf.onSwitchToGridViewListener(false);
		}
	}

	private boolean isLocalGroupViewShowing(){
		
		return mShelf.isLocalGroupViewShowing();
		
	}

	/**
	 * The comparison is order-sensitive. For example, [a, b] against [b, a] fails at index 0,
	 * while a null list against an empty list counts as equal.
	 */
	private boolean isEqualPaths(List<FileInfo> books1, List<FileInfo> books2)
	{
		if(isNullOrEmpty(books1) || isNullOrEmpty(books2))
		{
			//equal only if both are null or empty.
			return isNullOrEmpty(books1) == isNullOrEmpty(books2);
		}

		int size1 = books1.size();
		int size2 = books2.size();
		
		if(size1 != size2)
		{
			return false;
		}
		
		for(int i = 0; i < size1; ++i)
		{
			FileInfo bi1 = books1.get(i);
			FileInfo bi2 = books2.get(i);
			
			if(bi1 != null && bi2 != null)
			{
				String path1 = bi1.getFilePath();
				String path2 = bi2.getFilePath();
				
				// A null path never matches, so two entries that both have null paths compare as
				// different.
				if(path1 != null && path1.equals(path2))
				{
					continue;
				}
			}
			else
			{
				ReaderLog.p("BookScanningForShelf", "null BookInfo");
				if(bi1 == null && bi2 == null)
				{
					continue;
				}
			}
			
			return false;
		}
		
		return true;
	}

	private boolean isNullOrEmpty(List<FileInfo> books)
	{
		return books == null || books.isEmpty();
	}

}
