/*
 * Wraps the shared ReaderDataEntry singleton to check, extract and decode cover data for each
 * path. It counts successes and collects the paths that failed in one list, which callers read
 * either as the live list or as a copy. CoverExtractingThread uses it in the order check, extract,
 * then decode.
 */
package com.galvovex.apabi.reader.readershelf;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;

/*
 * 封面处理
 */
public class CoverProcessor 
{
	/**
	 * Raised only by decodeCoverData and extractAndDecodeCoverData when they succeed, and reset
	 * together with mExtractedCount by clearCounter.
	 */
	private int mDecodedCount = 0;
	private int mExtractedCount = 0;
	private ArrayList<String> mCoverExtractionFailed = new ArrayList<String>();
	
	public boolean haveFailedExtractions()
	{
		return !mCoverExtractionFailed.isEmpty(); 
	}
	
	/**
	 * With bCloned false the caller gets the internal list itself, so clearFailed and later
	 * failures change what it sees; with true it gets a separate ArrayList snapshot.
	 */
	public ArrayList<String> getFails(boolean bCloned)
	{
		if (!bCloned)
		{
			return mCoverExtractionFailed;
		}
		else
		{
			ArrayList<String> ret = new ArrayList<String>();
			for (String e : mCoverExtractionFailed)
				ret.add(e);
			return ret;
		}
	}
	
	public void clearFailed()
	{
		mCoverExtractionFailed.clear();
	}
	
	public void addExtractionFailed(String file)
	{
		mCoverExtractionFailed.add(file);
	}
	
	public void clearCounter()
	{
		mDecodedCount = 0;
		mExtractedCount = 0;
	}
	
	public synchronized boolean isCoverDataDecoded(String path)
	{
		return ReaderDataEntry.getInstance().isFileInfoDataReadyForDraw(path, true);
	}
	
	/**
	 * True when the check with flag false passes but the check with flag true does not, meaning
	 * isCoverDataFileValid holds and isCoverDataDecoded does not.
	 */
	public synchronized boolean isCoverDataExistsAndNotDecoded(String path)
	{
		// 封面文件存在但未被解码
		return ReaderDataEntry.getInstance().isFileInfoDataReadyForDraw(path, false)
				&& !ReaderDataEntry.getInstance().isFileInfoDataReadyForDraw(path, true);
	}
	
	public synchronized boolean isCoverDataFileValid(String path)
	{
		return ReaderDataEntry.getInstance().isFileInfoDataReadyForDraw(path, false);
	}
	
	public synchronized boolean isExtractConditionReady()
	{
		return !ReaderDataEntry.getInstance().isClosed();
	}
	
	/**
	 * Returns false without calling prepareFileInfo once the entry is closed, which is the same
	 * condition isExtractConditionReady tests.
	 */
	public synchronized boolean extractCoverData(String path)
	{
		if (ReaderDataEntry.getInstance().isClosed())
		{
			return false;
		}
		
		return ReaderDataEntry.getInstance().prepareFileInfo(path, false);
	}
	
	public synchronized boolean decodeCoverData(String path)
	{
		if (!ReaderDataEntry.getInstance().decodeCoverData(path))
		{
			addExtractionFailed(path);
			ReaderLog.e("CoverProcessor", "cover data decoding failed 1");
			return false;
		}
		mDecodedCount += 1;
		
		return true;
	}
	
	/*
	 * 抽取并解码封面数据
	 */
	public synchronized boolean extractAndDecodeCoverData(String path)
	{
		if (!ReaderDataEntry.getInstance().prepareFileInfo(path, true))
		{
			addExtractionFailed(path);
			ReaderLog.e("CoverProcessor", "cover data decoding failed 2");
			return false;
		}
		mExtractedCount += 1;
		
		return true;
	}

	public int getDecodedCount() {
		return mDecodedCount;
	}

	public int getExtractedCount() {
		return mExtractedCount;
	}
}
