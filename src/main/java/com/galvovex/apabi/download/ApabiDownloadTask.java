/*
 * Marks a CustomDownloadTask as the Apabi type, so adding its download stores Apabi user info.
 */
package com.galvovex.apabi.download;

public class ApabiDownloadTask extends CustomDownloadTask
{
    @Override
    public int getTaskType()
    {
        return DownloadCenter.DWONLOADTASK_APABI;
    }

}
