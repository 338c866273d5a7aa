/*
 * Runs like CustomDownloadTask but skips adding book info after downloading, and reports
 * DOLOADTASK_LOCAL as its task type.
 */
package com.galvovex.apabi.download;

import android.content.Context;

/** 
 * 文件下载任务.
 */
public class LocalDownloadTask extends CustomDownloadTask {
	
	@Override
	public void init( CfxGetter downloadFormServer, DownloadReceiver receiver, Context activityContext, final String downloadID ) {
		super.init(downloadFormServer, receiver, activityContext, downloadID);
		mAddBookInfoWhenDownloaded = false;
	}
	
	@Override
	public int getTaskType() {
		return DownloadCenter.DOLOADTASK_LOCAL;
	}
}
