/*
 * Tells a download task what already exists; haveContentFile true makes it skip the content
 * download.
 */
package com.galvovex.apabi.download;

/**
 * 下载达到的状态，是否下载VoucherFile，是否下载ContentFile等
 */
public interface DownloadEnvironment
{
    public boolean haveContentFile();

    public String getVoucherPath();
}
