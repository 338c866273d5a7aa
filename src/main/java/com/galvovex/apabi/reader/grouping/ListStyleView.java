/*
 * Shows the current page of the shelf's file list as a list, and handles paging, deletion, group
 * transfer and reading progress through the data operator it shares with the shelf base view. Most
 * actions change data through that operator and then call updateViewOnDataReady. That method
 * clamps the current page, builds a new adapter for that page's paths, sets the pager buttons and
 * the "cur/total" label, and starts the cover tasks. When there are no pages, an inflated
 * empty-state layout replaces the list container's contents. Time-left values arrive later from a
 * background thread, through a Handler tied to the adapter built for that page.
 */
package com.galvovex.apabi.reader.grouping;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.readershelf.FileViewAdapterOfEditMode;
import com.galvovex.apabi.reader.readershelf.GetLeftTimeThread;
import com.galvovex.apabi.reader.readershelf.ShowListViewAdapter;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.ReaderLog;

import java.util.List;

public class ListStyleView extends ShelfBodyView
{
    private static final String tag = "ListStyleView";
    /**
     * Stays null until the first non-empty page is shown, and is replaced on every rebuild, so
     * most methods that use it check for null first.
     */
    protected ShowListViewAdapter mFileListViewAdapter = null;
  

    @Override
    public void onNextPageBtnClicked()
    {
        super.onNextPageBtnClicked();
        
        // On the last page the next button gets its inactive background and a toast is shown, and
        // the page does not change.
        if (mDataOperator.isReadingLastPage())
        {
            mBtnBookNextView
                    .setBackgroundResource(R.drawable.online_nextview_no_responser);
            ReaderToast.getInstance().show(mReaderShelf,
                    R.string.prompt_online_lastview, true);
            return;
        }
        else
        {
            // Moves forward one page and rebuilds. For example, page 2 of 5 becomes page 3, and
            // setFooterToList then enables both buttons.
            mDataOperator.setCurPage(mDataOperator.getCurPageNum() + 1, true);
            updateViewOnDataReady();
        }
    }

    @Override
    public void onPrePageBtnClicked()
    {
        super.onPrePageBtnClicked();
        
        // On the first page the previous button gets its inactive background and a toast is shown,
        // and the page does not change.
        if (mDataOperator.isReadingFirstPage())
        {
            mBtnBookPreView
                    .setBackgroundResource(R.drawable.online_preview_no_responser);
            ReaderToast.getInstance().show(mReaderShelf,
                    R.string.prompt_online_firstview, true);
            return;
        }
        else
        {
            // Moves back one page and rebuilds. For example, page 2 of 5 becomes page 1, and
            // setFooterToList then gives the previous button its inactive background.
            mDataOperator.setCurPage(mDataOperator.getCurPageNum() - 1, true);
            updateViewOnDataReady();
        }
    }

    @Override
    public String getFilePath(AdapterView.AdapterContextMenuInfo info)
    {
        super.getFilePath(info);
        
        // info.position is an index into the current page, because getPathOfIndex resolves it
        // through getPageItem.
        return getPathOfIndex(info.position);
    }

    //文件删除完毕 用于刷新视图
    @Override
    public void updateAfterFileDeleted(int position, String path)
    {
        super.updateAfterFileDeleted(position, path);
        
        // With no dataset only the view is rebuilt, and that rebuild shows the empty state when
        // the total page count is zero.
        if (getDataOperator().getCurDataset() == null)
        {
            updateViewOnDataReady();
            return;
        }
        
        // A shelf setting other than list view is only logged, with the path as the log tag, and
        // the deletion still goes ahead.
        if (SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState() != SettingsBaseInfo.MY_BOOKSHELF_LIST_VIEW)
        {
            Log.e(path, "view type error. should be list way");
        }
        
        // The data entry is told about the removed file before the rebuild, so the rebuilt page no
        // longer lists it.
        ReaderDataEntry.getInstance().updateForPhysicalFileDeleted(path);
        updateViewOnDataReady();
    }

    public boolean updateReadingProgress(int openFilePosition)
    {
        // Returns false and changes nothing when the shelf, dataset or adapter is missing.
        // Otherwise the shelf computes the progress for the path at openFilePosition on the
        // current page, and the adapter row gets that value.
        if (mReaderShelf == null)
            return false;
        
        if (getDataOperator().getCurDataset() == null)
            return false;        
        
        if (mFileListViewAdapter == null)
        {
            return false;
        }
        
        mFileListViewAdapter.setProgress(openFilePosition, mReaderShelf.getListProgress(mDataOperator.getPageItem(openFilePosition)));         
        return true;
    }
    
    public boolean updateReadingProgress(int openFilePosition, int progress)
    {
        if (mReaderShelf == null)
            return false;
        
        if (getDataOperator().getCurDataset() == null)
            return false;        
        
        // A negative progress is rejected, and zero is accepted and applied.
        if (progress < 0)
            return false;
        
        if (mFileListViewAdapter == null)
        {
            return false;
        }
        
        mFileListViewAdapter.setProgress(openFilePosition, progress);         
        return true;
    }

    @SuppressLint("HandlerLeak")
    private void createAdapter(List<String> datas)
    {
        // A null list keeps the previous adapter and starts no time-left thread.
        if (datas == null)
            return;
        BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance()
                .getBookInfoMgr();
        
        // FileViewAdapterOfEditMode is assigned to a ShowListViewAdapter field, so both modes
        // share that type. Both get the same page paths and book info manager.
        mFileListViewAdapter = isEditMode() ? 
                new FileViewAdapterOfEditMode(mReaderShelf, datas, bookInfoMgr,
                        null, null) : new ShowListViewAdapter(mReaderShelf,                        datas, bookInfoMgr, null, null);

        // The no-argument Handler binds to the calling thread's Looper, so createAdapter must run
        // on the UI thread. handleMessage applies the time-left list to the adapter built in this
        // call, so a later rebuild does not receive values computed for another page's files.
        final ShowListViewAdapter adapter = mFileListViewAdapter;
        Handler mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                List<Integer> mTimeleft = msg.getData().getIntegerArrayList(
                        "keyTimeLeft");
                adapter.setmTimeLeft(mTimeleft);
                adapter.notifyDataSetChanged();
            }
        };

        // 子item只能被选择，但不可点击
        if (isEditMode())
            mReaderShelf.getFileListView().setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // 子item可选择可点击
        else
            mReaderShelf.getFileListView().setDescendantFocusability(
                    ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Starts a new thread on every rebuild with this page's paths. The handler above reads an
        // integer list under "keyTimeLeft" from each message it receives.
        GetLeftTimeThread mGetLeftTimeThread = new GetLeftTimeThread(datas,
                mHandler);
        mGetLeftTimeThread.start();

    }

    @Override
    protected BaseAdapter getAdapter()
    {
        return mFileListViewAdapter;
    }

    @Override
    protected void checkFilePath(int position)
    {
        if (mFileListViewAdapter == null)
        {
            Log.e(tag, "null list view adapter in checkFilePath");
            return;
        }
        
        // The adapter's item at this position is cast to a String path and logged.
        String filePath = (String) mFileListViewAdapter.getItem(position);
        Log.e(tag, filePath);
    }

    @Override
    void checkInstance()
    {       
    }
    
    @Override
    public void transferSelectedFiles(long destGroupId)
    {
        // Selection is cleared after the transfer and before the rebuild, so the rebuilt page
        // shows no selected files.
        getDataOperator().transferSelectedFiles(destGroupId);
        
        getDataOperator().clearAllSelected();
        
        updateViewOnDataReady();
    }
    
    @Override
    public void openFile(int position)
    {
        String filePath = getPathOfIndex(position);
        mReaderShelf.callReaderViewActivity(filePath);   
    }
    
    @Override
    public void deleteSelectedFiles()
    {
        List<String> paths = getSelectedFiles();
        // When nothing is selected, nothing is deleted and nothing is rebuilt.
        if (paths.isEmpty())
        {
            return;
        }
        
        getDataOperator().deleteSelectedFiles();
        //get list
        mDataOperator.updateFileList();
        
        updateViewOnDataReady();
    }
    
    public String getPathOfIndex(int position)
    {
        // Returns null when the position is not on the current page. In that case it logs the
        // adapter's item at the same position, and the null goes straight back to the caller, for
        // example to openFile.
        String filePath = mDataOperator.getPageItem(position);
        if (filePath == null)
        {
            checkFilePath(position);
            Log.e(tag, "unexpected error,probably caused by data inconsistence.");
        }
        return filePath;
    }
    
    @Override
    public List<String> getSelectedFiles()
    {
        return getDataOperator().getSelectedFiles();
    }

    @Override
    public void setViewMode(ViewStateDef.ViewMode mode)
    {
        // Only records the mode when it differs or no adapter exists yet. It does not rebuild the
        // adapter itself.
        if ((mode != mViewMode) || (mFileListViewAdapter == null))
        {
            mViewMode = mode;
        }
        else
        {
            return;
        }
    }
    
    protected void onFileClickedOnEditMode(String filePath)
    {
        // Requires an adapter to exist already, because there is no null check here.
        mFileListViewAdapter.onFileClicked(filePath);
        Log.i(tag, filePath);
    }
    
    @Override
    public void clearSelected()
    {
        if (mFileListViewAdapter == null)
            return;
        mFileListViewAdapter.clearSelected();
    }
    
    @Override
    protected void refreshView()
    {
        if (mFileListViewAdapter == null) 
        {
            Log.e(tag, "null list view adapter.");
            return;
        }
        
        // Redraws the existing rows with the selection cleared, without building a new adapter.
        // Empty data then swaps in the empty-state layout.
        mReaderShelf.switchToFullScreen();
        mFileListViewAdapter.clearSelected();
        getAdapter().notifyDataSetChanged();
        if (getDataOperator().isEmptyData())
        {
            setBgWhenNoData();
        }
    }

    @Override
    public void updateViewOnDataReady()
    {
        mReaderShelf.switchToFullScreen();
        // With zero pages the adapter is not rebuilt, so mFileListViewAdapter keeps whatever it
        // held before.
        if (getDataOperator().getTotalPage() <= 0)
        {
            setBgWhenNoData();
            updateViewTitle();
            return;
        }

        int curPage = correctCurPageNo();
        List<String> fileList = getDataOperator().getOnePageList(curPage, true);
        // A null or empty page while the total page count is positive is logged as an
        // inconsistency and shown as empty.
        if (fileList == null || fileList.isEmpty())
        {
            Log.e(tag, "interface not inconsistent.");
            setBgWhenNoData();
        }
        else
        {
            // The adapter must exist before updateFileListViewWhenAdapterChanged runs. The cover
            // tasks start only after the layout is updated for files.
            createAdapter(fileList);
            updateFileListViewWhenAdapterChanged();
            setFooterToList(curPage);
            mReaderShelf.updateLayoutWhenThereAreFiles();
            runDecodingCoverTask();
            runExtractCoverThread();
        }
        
        updateViewTitle();
    }
    
    private int correctCurPageNo()
    {
        // Clamps the page into the range from 1 to the total and writes a corrected value back
        // with false. For example, with 3 pages, page 5 becomes 3 and page 0 becomes 1. Both
        // callers check for a positive total first, so the result is at least 1.
        int curPage = getDataOperator().getCurPageNum();
        if (curPage < 1)
        {
            curPage = 1;
            getDataOperator().setCurPage(curPage, false);
        }
        
        if (curPage > getDataOperator().getTotalPage())
        {
            curPage = getDataOperator().getTotalPage();
            getDataOperator().setCurPage(curPage, false);
        }
        
        return curPage;
    }

    /**
     * 当书架列表没有书的时候，显示无数据的图片
     */
    public void setBgWhenNoData()
    {
        // Inflated once and kept on the shelf, so later calls reuse the same layout.
        if (mReaderShelf.mLayout4EmptyFileList == null)
            mReaderShelf.mLayout4EmptyFileList = (RelativeLayout) mReaderShelf
                    .getLayoutInflater().inflate(
                            R.layout.reader_home_book_list_null, null);
        
        mReaderShelf.updateLayoutVisibilityWhenNoFile();
        
        // The empty layout is sized to the full display width and to the display height minus 129
        // pixels.
        DisplayMetrics dm = new DisplayMetrics();
        mReaderShelf.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels
                - 129;
        mReaderShelf.mLayout4EmptyFileList.setLayoutParams(new LinearLayout.LayoutParams(width,
                height));

        // Every child of the list container is removed, so only the empty-state layout remains in
        // it.
        mReaderShelf.mShowListContainer.removeAllViews();
        mReaderShelf.mShowListContainer.addView(mReaderShelf.mLayout4EmptyFileList);

        TextView tvListNull = (TextView) mReaderShelf.mLayout4EmptyFileList
                .findViewById(R.id.reader_home_list_null_text);
        tvListNull.setText(getDataOperator().getHintForEmptyDataset());
    }
    
    protected void setFooterToList(int curPage)
    {
        int totalPage = getDataOperator().getTotalPage();
        // With no pages a toast is shown and neither the buttons nor the label change.
        if (totalPage <= 0)
        {
            Toast.makeText(mReaderShelf, R.string.error_null_book_list,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // first pager
        if (curPage == 1)
        {
            mBtnBookPreView
                    .setBackgroundResource(R.drawable.online_preview_no_responser);

            if (curPage == totalPage)
            {
                // omit next page
                mBtnBookNextView
                        .setBackgroundResource(R.drawable.online_nextview_no_responser);
            }
            else
            {
                mBtnBookNextView
                        .setBackgroundResource(R.drawable.online_nextview);
            }
        }
        else if (curPage == totalPage)
        {// last pager not first pager
            mBtnBookNextView
                    .setBackgroundResource(R.drawable.online_nextview_no_responser);

            if (curPage == 1)
            {
                // omit previous button
                mBtnBookPreView
                        .setBackgroundResource(R.drawable.online_preview_no_responser);
            }
            else
            {
                mBtnBookPreView
                        .setBackgroundResource(R.drawable.online_preview);
            }
        }
        else
        {// middle pager
            mBtnBookPreView.setBackgroundResource(R.drawable.online_preview);
            mBtnBookNextView
                    .setBackgroundResource(R.drawable.online_nextview);
        }

        // The label reads, for example, "2/4".
        mReaderShelf.mListItemCurView.setText(curPage + "/" + totalPage);
    }
    
    public void updateViewTitle()
    {
        if (mDataOperator == null)
        {
            Log.e(tag, "not ready to set title for data operator not created.");
            return;
        }
        String title = mDataOperator.getTitle();
        // A null or empty title becomes an empty string, so the shelf is always given a non-null
        // title.
        if (title == null || title.length() == 0)
        {
            Log.e(tag, "title null or emtpy");
            title = "";
        }
        
        mReaderShelf.setListViewTitle(title);
    }
    
	@Override
	List<String> getFilePathsOfCurrentView()
	{
        // Returns null when there are no pages. Otherwise it clamps the current page, which may
        // write it back, and returns that page's paths.
        if (getDataOperator().getTotalPage() <= 0)
        {
            return null;
        }

        int curPage = correctCurPageNo();
        return getDataOperator().getOnePageList(curPage, true);
	}
	
	@Override
	public void refreshViewOnFileInfoReady(String path)
	{
		// With no adapter the change is only logged. Otherwise the rows are redrawn only when the
		// path is on the current page.
		if (getAdapter() == null)
		{
			ReaderLog.e(tag, path + " cover extracted but view not updated");
			return;
		}
		
		final List<String> currentShowingList = getFilePathsOfCurrentView();
		if (currentShowingList == null) return;
		
		if (!currentShowingList.contains(path)) return;
		
		getAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void refreshViewTimeLeftChanged(int pos, int timeLeft)
	{
	    // Negative positions and a missing adapter are ignored. The adapter is cast to
	    // ShowListViewAdapter to update one row's time left.
	    if (pos < 0) return;
	    
        if (getAdapter() == null)
            return;
	    
        ((ShowListViewAdapter)getAdapter()).setTimeLeft(pos, timeLeft);
	}
	
    @Override   
    public boolean needShowToastForEmptyResult() {    	
    	// The list view never asks for a toast on an empty result.
    	return false;
    }
}
