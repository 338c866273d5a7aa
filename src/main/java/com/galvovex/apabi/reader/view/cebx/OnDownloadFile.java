package com.galvovex.apabi.reader.view.cebx;

import com.galvovex.apabi.download.DownloadResult;

/**
 * 下载事件回调接口
 */
public interface OnDownloadFile
{
	/**
	 * 下载完成
	 * @param errorCode = 0时，表示成功，非0表示失败；
	 * 否则为失败下载任务状态信息，比如断网等状态
	 */
	public void onDownloadFinished(int errorCode, DownloadResult result);

}
