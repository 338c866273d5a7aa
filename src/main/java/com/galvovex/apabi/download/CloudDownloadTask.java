/*
 * A CustomDownloadTask that keeps all inherited behaviour unchanged.
 */
package com.galvovex.apabi.download;

public class CloudDownloadTask extends CustomDownloadTask
{

}
