/*
 * Walks a list of book paths in the background, decoding cover data through a CoverProcessor.
 * Paths whose covers are already decoded or have no data are skipped. Each decoded path is queued
 * in a lock-guarded list and counted. Every two counts, publishProgress runs onProgressUpdate on
 * the UI thread, which drains the queue into ShelfBodyView refreshes, and onPostExecute drains
 * what remains. When setReExtractCoverForFails was called, failed extractions are retried in
 * passes. cancelRunning clears a flag that the loops check between steps.
 */
package com.galvovex.apabi.reader.readershelf;

import android.os.AsyncTask;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.grouping.ShelfBodyView;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对图标数据进行解码处理；定时通知ShelfBodyView进行界面的刷新。
 */
public class CoverDecodingTask extends AsyncTask<String, String, Integer>
{	
	private final static String tag 					= "CoverDecodingTask";
	private static boolean		debug					= false;
	protected ShelfBodyView 	mShelfBodyView 			= null;
	protected List<String> 		mFilePaths 				= null;
	/**
	 * Volatile so that a stop requested on the UI thread is seen by the background loops.
	 */
	private	  volatile boolean 	mIsRunning				= true;
	private	  int				mDecodedCount			= 0;
	private   int 				mLastDecoded 			= 0;
	private   int 				mPublishInterval		= 2;
	private boolean 			mReExtractCoverForFails = false;
	private int 				mCountOfFails 			= 0;
	
	/**
	 * The background thread adds to this list and the UI thread drains it; both access it only
	 * inside mLock.
	 */
	private ArrayList<String>	mDecodedFiles 			= new ArrayList<String>();
	private Object				mLock					= new Object();

	public void init(ShelfBodyView groupView, List<String> filePaths)
	{
		mShelfBodyView = groupView;
		mFilePaths = filePaths;
		
		mDecodedCount = 0;
		mCountOfFails = 0;
	}
	
	/**
	 * Must be called before execute to take effect, because doInBackground reads the flag only
	 * once after the first pass.
	 */
	public void setReExtractCoverForFails()
	{
		mReExtractCoverForFails = true;
	}

	public int getCountOfFails()
	{
		return mCountOfFails;
	}
	
	public void cancelRunning()
	{
		mIsRunning = false;
		// The flag stops the loops at their next check even if the thread is not interrupted.
		this.cancel(true);
	}

	@Override
	protected void onCancelled()
	{
		mIsRunning = false;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String ... args)
	{
		if(mFilePaths == null)
			return 0;
		
		List<String> filePaths = mFilePaths;	
		CoverProcessor processor = new CoverProcessor();
		
		decodeCovers(filePaths, processor);
		
		if(mReExtractCoverForFails)
		{
			extractFailedCoversUntilOK(processor);
		}
		
		if(mCountOfFails > 0)
			ReaderLog.t(tag, "count of fails", mCountOfFails);
		
		return 0;
	}
	
	private void extractFailedCoversUntilOK(CoverProcessor processor)
	{
		// Repeats until the processor reports no failures or a pass leaves no fewer failures;
		// each pass retries only the failures left by the previous pass.
		int lastFailCount = Integer.MAX_VALUE;
		while(processor.haveFailedExtractions())
		{
			List<String> fails = processor.getFails(true);
			// For example, 5 failures followed by 3 allows another pass, but a further 3 stops the
			// retries.
			if(fails == null || fails.size() >= lastFailCount)
				break;
			lastFailCount = fails.size();
			processor.clearFailed();
			extractCovers(fails, processor);
		}	
	}

	private void extractCovers(List<String> fails, CoverProcessor processor)
	{
		for(String path : fails)
		{
			if(!mIsRunning)
			{
				ReaderLog.i(tag, "task stopped 10");
				return;
			}
			
			processor.extractAndDecodeCoverData(path);
			// Retries advance the publish count but are not queued, so they trigger no view
			// refresh by themselves.
			++mDecodedCount;
			publishDataIfProper();
		}
	}

	
	private void decodeCovers(List<String> filePaths, CoverProcessor processor)
	{
		for(String path : filePaths)
		{			
			if(!mIsRunning)
			{
				ReaderLog.i(tag, "task stopped 1");
				break;
			}
				
			if(processor.isCoverDataDecoded(path))
			{
				continue;
			}

			if(!processor.isCoverDataExistsAndNotDecoded(path))
			{
				continue;
			}
			
			if(!mIsRunning)
			{
				ReaderLog.i(tag, "task stopped 2");
				break;
			}
			
			if(!processor.isCoverDataFileValid(path))
			{
				ReaderLog.e(tag, "weird");
				// An invalid cover file ends the whole walk, not just this path.
				break;
			}
			
			ReaderLog.i(tag, "will do decode");
			
			// A failed decode is only logged; the path is still queued and refreshed.
			if(!processor.decodeCoverData(path))
			{
				ReaderLog.e(tag, "failed to prepare file info.");
			}
			
			addFile(path);
			publishDataIfProper();
			
			if(!mIsRunning)
			{
				ReaderLog.i(tag, "task stopped 3");
				break;
			}
			
			checkCoverDecoded(path);
		}
	}

	
	private void publishDataIfProper()
	{
		// The count grows by one at a time, so publishing happens at counts 2, 4, 6 and so on.
		if(mDecodedCount - mLastDecoded != mPublishInterval)
			return;
		
		super.publishProgress();
		
		mLastDecoded = mDecodedCount;
	}
	
	private void checkCoverDecoded(String path)
	{
		if(!debug) return;
		
		
		if(!ReaderDataEntry.getInstance().isFileInfoDataReadyForDraw(path, false))
		{
			//after decode, data should be ready.
			ReaderLog.e(tag, path + " file info preparation failed.");
		}
		else
		{
			ReaderLog.i(tag, path + " fileinfo prepared.");
		}
	}

	@Override
	protected void onProgressUpdate(String ... args)
	{
		if(mDecodedCount <= 0)
			return;
		
		pushFruits();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		// The count is never negative, so the remaining queued paths are always pushed here.
		if(mDecodedCount >= 0)
		{
			pushFruits();
		}
	
		if(debug && DataBase.getInstance().isDatabaseOpen())
		{
			//output record info for debugging.
			DataBase.getInstance()
			.getFileInfoTableManager()
			.outputDetailInfoOfTable(ConstantHolder.getInstance().getLocalGroupId());
		}
	}

	private void addFile(String path)
	{
		synchronized(mLock)
		{
			++mDecodedCount;
			mDecodedFiles.add(path);
		}
	}
	
	private void pushFruits()
	{
		ArrayList<String> decodedFilesCopy = null;

		synchronized(mLock)
		{
			// Copying under the lock lets the view refreshes run without holding it while the
			// background thread keeps adding.
			decodedFilesCopy = cloneStringList(mDecodedFiles);
			mDecodedFiles.clear();
		}
		
		if(decodedFilesCopy == null){
			return;
		}
		
		for(String path : decodedFilesCopy)
		{
			if(path == null)
			{
				// A null entry ends the loop, so paths after it in the copy are not refreshed.
				return;
			}
			mShelfBodyView.refreshViewOnFileInfoReady(path);
		}
	}

	private ArrayList<String> cloneStringList(ArrayList<String> oldList)
	{
		ArrayList<String> newList = new ArrayList<String>();
		newList.addAll(oldList);
		return newList;
	}

}
