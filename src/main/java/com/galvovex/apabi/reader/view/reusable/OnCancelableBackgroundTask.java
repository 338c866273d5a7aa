/*
 * Adds a cancellation callback, which also makes BackgroundTask's progress dialog cancelable.
 */
package com.galvovex.apabi.reader.view.reusable;

public interface OnCancelableBackgroundTask extends OnBackGroundTask
{
    public void    onCancelled();
}
