/*
 * Callbacks around a file scan: before it starts, after it ends, or when it is cancelled.
 */
package com.galvovex.apabi.reader.readershelf;

public interface OnFilesScanListener {

	public void onBeforeScanning();

	public void onPostScanning();

	public void onScanCancelled();

}
