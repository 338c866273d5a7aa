/*
 * Runs one caller-supplied job off the UI thread on AsyncTask, optionally behind a progress
 * dialog, and hands the job's Integer result back on the UI thread. One of the three init
 * overloads picks the callback and whether a dialog is shown. onPreExecute builds or reuses the
 * dialog, doInBackground calls onBackgroundRunning, and onPostExecute or onCancelled closes a
 * dialog this task created before calling back. A dialog passed to the constructor is shown but
 * left open, so its owner closes it, for example through onDestroy.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class BackgroundTask extends AsyncTask<Void, Void, Integer>
{
    private OnBackGroundTask mCalled = null;
    private OnCancelableBackgroundTask mCancellableCalled = null;
    private ProgressDialog mDialog = null;
    private Context mContext = null;
    private String mMessageForWaiting;
    private boolean mShowProgress = true;
    /**
     * True only when onPreExecute created the dialog itself; a dialog supplied to the constructor
     * is not dismissed when the task ends or is cancelled.
     */
    private boolean mCloseDialog =false;
    
    public BackgroundTask()
    {
        super();
    }

    public BackgroundTask(ProgressDialog dialog)
    {
        mDialog = dialog;
    }

    public void init(Context context, String msg4Waiting, OnCancelableBackgroundTask called)
    {
        mContext = context;
        mMessageForWaiting = msg4Waiting == null ? "" : msg4Waiting;
        mCancellableCalled = called;
        mShowProgress = true;
    }
 
    /**
     * If both dialog-showing init overloads are called, both callbacks are kept, and
     * doInBackground and onPostExecute use this plain one first.
     */
    public void init(Context context, String msg4Waiting, OnBackGroundTask called)
    {
        mContext = context;
        mMessageForWaiting = msg4Waiting == null ? "" : msg4Waiting;
        mCalled = called;
        mShowProgress = true;
    }

    // Runs the task without a progress dialog.
    public void init(OnBackGroundTask called)
    {
        mShowProgress = false;
        mCalled = called;
    }
    
    /**
     * With a dialog, the context and at least one callback must be set; without one, only the
     * plain callback counts, since the no-dialog init never sets the cancellable one.
     */
    public boolean isReadyToExecute()
    {
        if (mShowProgress)
        {
            return mContext != null                              &&
                   mMessageForWaiting != null                &&
                   (mCalled != null || mCancellableCalled != null);
        }
        else
        {
            return mCalled != null;
        }
    }
           
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (!mShowProgress)
        {
            return;
        }

        if (mDialog == null)
        {
        	mCloseDialog = true;
            mDialog = new ProgressDialog(mContext);
        }

        mDialog.setIcon(android.R.drawable.ic_popup_sync);
        mDialog.setMessage(mMessageForWaiting);

        if (mCancellableCalled != null)
        {
            DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                }
            };
            mDialog.setOnCancelListener(listener);
        }

        // Only a cancellable callback lets the user cancel the dialog with Back.
        mDialog.setCancelable(mCancellableCalled == null ? false : true);
        mDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        if (mCalled != null)
        {
            return mCalled.onBackgroundRunning();
        }
        else if(mCancellableCalled != null)
        {
            return mCancellableCalled.onBackgroundRunning();
        }

        // -1 is returned when no callback was set.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);

        if (mDialog != null && mCloseDialog)
        {
            mDialog.dismiss();
        }

        if (mCalled != null)
        {
            mCalled.onPostExecute(result);
        }
        else if(mCancellableCalled != null)
        {
            mCancellableCalled.onPostExecute(result);
        }

    }

    @Override
    protected void onCancelled()
    {
        if (mDialog != null && mCloseDialog)
        {
            mDialog.dismiss();
        }
        // AsyncTask calls this instead of onPostExecute after cancel, so only the cancellable
        // callback learns that the job stopped.
        if (mCancellableCalled != null)
        {
            mCancellableCalled.onCancelled();
        }
        super.onCancelled();
    }

    public void onDestroy()
    {
        if (mDialog != null) mDialog.dismiss();
    }
}
