/*
 * Download task that fetches one content file by URL and reports progress to a book warehouse
 * detail screen. Init must run before the task starts, since it supplies the URL and the screen.
 */
package com.galvovex.apabi.download;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseDetailActivity;

public class WarehouseDownloadTask extends DownloadTask
{
	private BookWarehouseDetailActivity mActivity = null;
	
	public void Init(String strUrl, BookWarehouseDetailActivity activity)
	{
		mIsActivityVisible = true;
		mActivity = activity;
		mDownloadID = strUrl;
	}
	
	@Override
	protected Integer doInBackground(String... urls) {
		// Progress is published as -1 on failure and 0 on success; a non-zero download result is
		// returned as is.
		mStatus = DOWNLOAD_STATUS_DOING;
		int result = downloadContentFile(mDownloadID); 
		
		if (result != 0)
		{
			mStatus = DOWNLOAD_STATUS_ERROR;
			
			publishProgress(-1);
			return result;
		}
			
		publishProgress(0);
		// Sets both the status and the return value to DOWNLOAD_STATUS_OK.
		result = mStatus = DOWNLOAD_STATUS_OK;
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Updates reach the screen only while mIsActivityVisible is true.
		if (mIsActivityVisible)
		{
			mActivity.UpdateProgress(values[0]);
		}
		
		super.onProgressUpdate(values);
	}
	
	@Override
	public int getTaskType()
	{
		return DownloadCenter.DWONLOADTASK_WAREHOUSE;
	}
}
