/*
 * Rescans local book files as a background task, optionally behind a progress dialog. It tells a
 * listener before scanning, on cancellation and after completion. initialize must be called first,
 * and run returns false when there is no context or when the task is not ready to execute.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnCancelableBackgroundTask;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.ReaderLog;

/*
 * 文件扫描
 */
public class FilesScanner 
{
	private String tag = "FilesScanner";
	private OnFilesScanListener mListener = null;
	private Context mContext = null;
	private BookUtils.ScanningParam mScanningParam = null;
	private boolean mIsOldFilesReserved = true;
	public void initialize(Context context, OnFilesScanListener listener, boolean isOldFilesReserved)
	{
		mIsOldFilesReserved = isOldFilesReserved;
		mContext = context;
		mListener = listener;
	}
	
	// 运行扫描
	public boolean run(boolean bShowDialog)
	{
		if (mContext == null || mOnBackgroundTask == null)
			return false;
		
		BackgroundTask ntf = new BackgroundTask();
		if (bShowDialog)
			ntf.init(mContext, mContext.getString(R.string.prompt_files_scanning), mOnBackgroundTask);
		else
			ntf.init(mOnBackgroundTask);
		if (!ntf.isReadyToExecute())
			return false;
		ntf.execute((Void[])null);
		
		return true;
	}

	private OnCancelableBackgroundTask mOnBackgroundTask = new OnCancelableBackgroundTask()
	{
		@Override
		public Integer onBackgroundRunning() 
		{
			// A new ScanningParam for each run gives onCancelled a handle to stop the scan in
			// progress; before the first run it is null and cancelling does nothing.
			mScanningParam = new BookUtils.ScanningParam();
			mListener.onBeforeScanning();
			scanFiles();
			return 0;
		}
		
		@Override
		public void onCancelled() 
		{
			if (mScanningParam == null)
				return;
			
			mScanningParam.setStop();
			mListener.onScanCancelled();
		}
		
		@Override
		public void onPostExecute(Integer result) 
		{
			// Only a result of -1 counts as failure, while onBackgroundRunning itself always
			// returns 0.
			if (result == -1)
			{
				ReaderLog.e(tag, "task running failed");
				return;
			}
			
			mListener.onPostScanning();
		}
	};
	
	private void scanFiles()
	{
		ReaderDataEntry.getInstance().reInitLocalBookList(mContext, mIsOldFilesReserved, mScanningParam);
	}
}
