/*
 * Download task of the local type; when it starts, it makes the attached shelf show the download
 * group.
 */
package com.galvovex.apabi.reader.readershelf;

import com.galvovex.apabi.download.CustomDownloadTask;
import com.galvovex.apabi.download.DownloadCenter;
import com.galvovex.apabi.reader.common.ConstantHolder;

/*
 * 本地下载任务
 */
public class LocalCfxDownloadTask extends CustomDownloadTask
{
	private ReaderShelf mReaderShelf;
	
	LocalCfxDownloadTask(ReaderShelf readerShelf)
	{
		mReaderShelf=readerShelf;
	}
	@Override
	protected void onPreExecute() 
	{
		if (mReaderShelf != null)
		{
			// Skipped when no shelf was given.
			mReaderShelf.showViewOfGroup(ConstantHolder.getInstance().getDownloadGroupId());
		}
	}
	@Override
	public int getTaskType()
	{
		return DownloadCenter.DOLOADTASK_LOCAL;
	}
}
