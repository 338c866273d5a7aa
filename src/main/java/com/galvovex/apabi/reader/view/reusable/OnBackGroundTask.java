/*
 * Callback for BackgroundTask: background work, then the result on the UI thread.
 */
package com.galvovex.apabi.reader.view.reusable;

public interface OnBackGroundTask
{
    public Integer onBackgroundRunning();
    public void    onPostExecute(Integer result);
}
