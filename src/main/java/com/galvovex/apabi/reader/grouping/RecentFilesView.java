/*
 * Shows recently opened files as a row of cover images in the shelf's recent layout, built from
 * the database's recent-file records. The path list is cached and fetched again only after
 * updateViewOnDataReady or updateReadingProgress marks it stale. Every cover shares one click
 * listener, which maps the view's hash code back to its index and then opens the book or shows a
 * tip dialog when the file is missing or its network time has run out. Most of the base view's
 * editing and paging operations do nothing here or return null or false.
 */
package com.galvovex.apabi.reader.grouping;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.CoverHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentFilesView extends ShelfBodyView
{
    private static final String tag = "RecentFilesView";
    /**
     * Keys are the decimal string of each cover ImageView's hashCode, and values are the decimal
     * string of its index. The map is replaced on every rebuild.
     */
    private HashMap<String, String> mRecentMap;
    private List<String> mRecentFiles = null;
    /**
     * Starts as true, so the first read queries the database.
     */
    private boolean mNeedUpdateList = true;

    private View.OnClickListener mOnBookClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The index comes from the map filled in doRecentViewShowing and is passed to
            // getRecentBook. A null record ends the click with no action.
            int position = Integer.valueOf(mRecentMap.get("" + v.hashCode()));
            FileInfo bookInfo = ReaderDataEntry.getInstance().getRecentBook(position);
            if (bookInfo == null)
                return;

            String tipContent = null;
            boolean isDialogShow = false;

            String filePath = bookInfo.getFilePath();
			// A missing file takes priority, and the network time check runs only when the file
			// exists.
			if (!FileUtil.isFileExist(bookInfo.getFilePath()))
			{
				tipContent = mReaderShelf
						.getResources()
						.getString(
								R.string.book_shelf_on_item_click_book_path_error_dlg_msg);
				isDialogShow = true;
			} else if (ReaderDataEntry.getInstance().isFromNetwork(filePath)) {
				int remainderTime = ReaderDataEntry.getInstance().getTimeLeft(
						filePath);
                // Any negative time left, or either error code, gives the time-error tip instead
                // of opening the book.
                if (remainderTime < 0
                		|| remainderTime ==JusCenter.ERROR_REMAINTIME_OUT
                        || remainderTime == JusCenter.ERROR_REMAINTIME_NOVOUCHER)
                {
                    tipContent = mReaderShelf
                            .getResources()
                            .getString(
                                    R.string.book_shelf_on_item_click_time_error_dlg_msg);
                    isDialogShow = true;
                }
            }

			if (isDialogShow) {
				mReaderShelf.createTipDlgFileNotFound(tipContent);
			} else {
				mReaderShelf.callReaderViewActivity(bookInfo.getFilePath());
			}
        }
    };

    @Override
    public void checkInstance()
    {
        
    }

    @Override
    public void deleteSelectedFiles()
    {
        
    }
    
    @Override
   	protected BaseAdapter getAdapter()
   	{
   		// There is no adapter. Every call logs and returns null.
   		ReaderLog.e(tag, "I don't have a adapter.");
   		return null;
   	}

	@Override
    public List<String> getFilePathsOfCurrentView()
    {
        return getRecentFilesList();
    }
	
    private List<String> createPathList(List<FileInfo> fileInfoList)
    {
    	// Returns null for null input, and doRecentViewShowing treats that as nothing to show.
    	if (fileInfoList == null) return null;
    	
    	List<String> ret = new ArrayList<String>();
    	for (FileInfo info : fileInfoList)
    	{
    		ret.add(info.getFilePath());
    	}
    	
    	return ret;
    }

    @Override
    public String getPathOfIndex(int pos)
    {
        return null;
    }

    @Override
    public List<String> getSelectedFiles()
    {
        return null;
    }

    @Override
    public void openFile(int position)
    {
        
    }

    @Override
    public void setViewMode(ViewStateDef.ViewMode mode)
    {
        
    }

    @Override
    public void transferSelectedFiles(long destGroupId)
    {
        
    }
    
    public boolean updateReadingProgress(int openFilePosition)
    {
    	// Only marks the cached list stale, so the next showing reads the recent order from the
    	// database again. It always returns false.
    	mNeedUpdateList = true;
    	return false;
    }
    
    @Override
    public boolean updateReadingProgress(int openFilePosition, int progress)
    {
    	return false;
    }

    @Override
    public void updateViewOnDataReady()
    {
    	mNeedUpdateList = true;
    	doRecentViewShowing();
    }
    
    private List<String> getRecentFilesList()
    {
    	// The flag is cleared before the query. A null database result leaves mRecentFiles null,
    	// so the next call queries again despite the flag.
    	if (!mNeedUpdateList && mRecentFiles != null)
    		return mRecentFiles;
    	
    	mNeedUpdateList = false; 
        mRecentFiles = createPathList(DataBase.getInstance().getRecentFileRecord());
        return mRecentFiles;
    }
    
    private boolean isInRecentList(String path)
    {
    	List<String> list = getRecentFilesList();
    	if (list == null) return false;
    	
    	// A null path or a null list counts as not recent.
    	return ((path != null) && (list.contains(path)));
    }
    
    private void doRecentViewShowing()
    {
    	// Without the recent layout the method returns before reading the list, so the cache is
    	// not refreshed.
    	if (mReaderShelf.mRecentLayout == null)
    	{
    		ReaderLog.e(tag, "recent view's parent layout not created.");		
    		return;
    	}
    	
    	List<String> fileList = getRecentFilesList();
    	if (fileList == null) return;
    	
        // Old covers are removed and the map is replaced before one cover is inflated per path, so
        // map indexes match this list.
        mReaderShelf.mRecentLayout.removeAllViews();
        mRecentMap = new HashMap<String, String>();
        LayoutInflater inflater = LayoutInflater.from(mReaderShelf);
        
        int localSize = fileList.size();
        for (int i = 0; i < localSize; i++)
        {
            View convertView = inflater.inflate(R.layout.home_recent_bookcover, null);
            CoverHolder holder = new CoverHolder(); 
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.reader_book_cover);
            holder.shadow = (ImageView) convertView
            		.findViewById(R.id.reader_book_cover_shadow);
            holder.mTimeOutIcon = (ImageView)convertView.findViewById(R.id.reader_shelf_book_time_out_symbol);
            holder.mSecurityIcon = (ImageView)convertView.findViewById(R.id.book_security_lock);
            
            // 优先使用数据库中的信息。
            FileInfo bookInfo = DataBase.getInstance().getFileInfoRecord(fileList.get(i));
            // When the database record or its cover is missing, the data entry is asked using the
            // record's path or the list path. Its result replaces the record only when it is
            // non-null.
            if ((bookInfo == null) || (bookInfo.getCoverBmp() == null))
            {
                FileInfo entryInfo = ReaderDataEntry.getInstance().getBookInfo(
                        bookInfo != null ? bookInfo.getFilePath() : fileList.get(i));
                if (entryInfo != null)
                    bookInfo = entryInfo;
            }
            
            if (bookInfo != null && bookInfo.getCoverBmp() != null)
            {
                holder.cover.setImageBitmap(bookInfo.getCoverBmp());
            }
            else
            {
                // With no cover bitmap, a default bitmap is made from the file name, or from the
                // title when it is non-empty, and the upper-cased extension. The drawable is used
                // when that fails or the path is null.
                String path = fileList.get(i);
                if (path != null)
                {
                    String bookName = FileUtil.getFileName(path);
                    String bookExt = FileUtil.getFileExt(path);
                    bookExt = bookExt.toUpperCase();
                    
                    if (bookInfo != null && bookInfo.getTitle() != null && bookInfo.getTitle().length() > 0)
                    	bookName = bookInfo.getTitle();
                    
                    Bitmap coverBmp = DocInfoParser.createDefaultBitmap(
                            bookName, bookExt);
                    if (coverBmp != null)
                    {
                        holder.cover.setImageBitmap(coverBmp);
                    }
                    else
                    {
                    	// 默认兜底图片
                        holder.cover.setImageResource(R.drawable.cebx_default_cover);
                    }
                }
                else
                {
                	// 默认兜底图片
                    holder.cover.setImageResource(R.drawable.cebx_default_cover);
                }
            }
           
            // With no book info the security icon keeps its layout default.
            if(bookInfo != null){
            	if(bookInfo.isSecurity()){
            		holder.mSecurityIcon.setVisibility(View.VISIBLE);
            	}else{
            		holder.mSecurityIcon.setVisibility(View.GONE);
            	}
            }

            String path = fileList.get(i);
			if (path != null) {
				int timeLeft = ReaderDataEntry.getInstance().getTimeLeft(path);
                // The time-out icon is hidden for any value of at least -1 that is neither error
                // code, and shown otherwise. For example, -1 hides it while -2 shows it.
                if ((timeLeft >= -1) 
                		&& timeLeft !=JusCenter.ERROR_REMAINTIME_OUT
                		&& timeLeft != JusCenter.ERROR_REMAINTIME_NOVOUCHER)
                {
                	holder.mTimeOutIcon.setVisibility(View.GONE);
                	
                }else{
					holder.mTimeOutIcon.setVisibility(View.VISIBLE);
				}
			} else
				holder.mTimeOutIcon.setVisibility(View.GONE);

            holder.cover.setOnClickListener(mOnBookClickListener);
            
            // Links this cover's hashCode to index i, so the click listener can find the book.
            mRecentMap.put("" + holder.cover.hashCode(), "" + i);

            mReaderShelf.mRecentLayout.addView(convertView);
        }
    }

	@Override
	public void refreshViewOnFileInfoReady(String path)
	{
		// Rebuilds every cover, but only when the path is in the cached recent list.
		if (!isInRecentList(path)) return;
		
		doRecentViewShowing();
	}
	
	@Override
	public void refreshViewOnBitmapDecoded()
	{
	    // Rebuilds every cover without marking the list stale, so the cached paths are reused.
	    doRecentViewShowing();
	}
	
	@Override
	public void refreshViewTimeLeftChanged(int position, int timeLeft)
	{
		
	}
	
	@Override
	public void updateViewTitle()
	{
		
	}
	
}
