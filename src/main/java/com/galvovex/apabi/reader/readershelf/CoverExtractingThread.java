/*
 * Runs in the background over a list of book paths. For each book whose cover is neither decoded
 * nor backed by a valid data file, it extracts and decodes the cover through one CoverProcessor,
 * then posts a message with what 1 and the path under "path" to the handler.
 */
package com.galvovex.apabi.reader.readershelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.util.ReaderLog;

import java.util.List;

/*
 * 封面抽取线程
 */
public class CoverExtractingThread extends Thread 
{
	private static final String tag = "CoverExtractingThread";
	private final int MES_WHAT_OK = 1;
	private List<String> mPaths = null;
	private Handler mHandler = null;
	
	public CoverExtractingThread()
	{
		
	}
	public CoverExtractingThread(List<String> paths, Handler handler)
	{
		mPaths = paths;
		mHandler = handler;
	}
	@Override
    public void run() 
	{
		if (mPaths == null)
		{
			return;
		}
		
		final List<String> paths = mPaths;
		final CoverProcessor coverProcessor = new CoverProcessor();
		
		for (String path : paths)
		{
			// Books that are already decoded or already have a valid cover data file are skipped,
			// so no message is posted for them.
			if (coverProcessor.isCoverDataDecoded(path) || coverProcessor.isCoverDataFileValid(path))
				continue;
			
			if (!coverProcessor.extractCoverData(path))
				ReaderLog.e(tag, path + " cover extraction failed");
			
			if (!coverProcessor.isCoverDataFileValid(path))
			{
				ReaderLog.e(tag, "weird - may be cover data file deleted by user, or cover extraction not done successfully.");
			}
			
			coverProcessor.decodeCoverData(path);
			
			final Message msg = mHandler.obtainMessage(MES_WHAT_OK);
			Bundle bundle = new Bundle();
			bundle.putString("path", path);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
