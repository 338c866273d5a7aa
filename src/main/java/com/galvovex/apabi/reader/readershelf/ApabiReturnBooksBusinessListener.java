/*
 * Receives the paths whose return failed; the list is empty when every return succeeded.
 */
package com.galvovex.apabi.reader.readershelf;

import java.util.ArrayList;

public interface ApabiReturnBooksBusinessListener {
	public void refreshOnDone(ArrayList<String> failedPaths);
}
