/*
 * Holds one download record: its source url, progress value and status code.
 */
package com.galvovex.apabi.domain.doc.info;

public class FileDownloadInfo {

    public int fieldID;
    public String url;
    public float process;
    public int status;
}
