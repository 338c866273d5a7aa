/*
 * Page load events keyed by URL: begin, start, finish and error. Three ACTION_ int constants, 0 to
 * 2, are declared alongside onPageBegin's int result.
 */
package com.galvovex.apabi.reader.view;

public interface RenrenDialogListener {
	public static final int ACTION_UNPROCCESS = 0;
	public static final int ACTION_PROCCESSED = 1;
	public static final int ACTION_DIALOG_PROCCESS = 2;
	public int onPageBegin(String url);
	public boolean onPageStart(String url);
	public void onPageFinished(String url);
	public void onReceivedError(int errorCode, String description,
			String failingUrl);
}
