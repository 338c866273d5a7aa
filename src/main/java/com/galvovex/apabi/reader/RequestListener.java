/*
 * Receives a request's outcome: the result string, a thrown fault, or a RenrenError.
 */
package com.galvovex.apabi.reader;

import com.galvovex.apabi.reader.exception.RenrenError;

public interface RequestListener {

	public void onComplete(String results);

	public void onFault(Throwable fault);

	public void onRenrenError(RenrenError renrenError);

}
