/*
 * Outcome callbacks for a feed operation: completed, cancelled, failed with an exception, or
 * failed with a service error object.
 */
package com.galvovex.apabi.reader.view;

import com.galvovex.apabi.reader.exception.RenrenError;

public interface RenrenFeedListener {
    
    public void onComplete();
    
    public void onCancel();
    
    public void onError(Exception e);
    
    public void onRenrenError(RenrenError error);
}
