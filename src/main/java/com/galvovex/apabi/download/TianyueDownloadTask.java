/*
 * Custom download task that records the given meta id and reports task type 2.
 */
package com.galvovex.apabi.download;

public class TianyueDownloadTask extends CustomDownloadTask
{
	public TianyueDownloadTask(String metaId)
	{
		setMetaId(metaId);
	}
	
	@Override
	public int getTaskType()
	{
		return 2;
	}	
}
