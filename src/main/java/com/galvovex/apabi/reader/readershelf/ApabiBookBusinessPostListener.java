/*
 * Callbacks that ApabiBookBusiness invokes on the UI thread, echoing the path and position it
 * received.
 */
package com.galvovex.apabi.reader.readershelf;

public interface ApabiBookBusinessPostListener {
	public void refreshOnDone(String fullPath, int pos);
	public void refreshOnFailed(String fullPath, int pos);
}
