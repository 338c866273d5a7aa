/*
 * Shows Android toasts through one shared instance, dropping any request that arrives too soon
 * after the last toast shown.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Debounce showing the toast.
 * 
 */
public class ReaderToast
{
    private static final long mTimeThresholdForShort = 1 * 1000;
    private static final long mTimeThresholdForLong = 3 * 1000;
    private static ReaderToast mInstance = null;
    /**
     * Set by the most recent toast shown, so that toast's length decides how long the next one
     * must wait.
     */
    private static long mTimeThreshold = mTimeThresholdForLong;
    /**
     * Starts at 0, so the first request always passes the time check.
     */
    private long mLastTime = 0;
    
    public static ReaderToast getInstance()
    {
        if (mInstance != null)
        {
            return mInstance;
        }
        else
        {
            mInstance = new ReaderToast();
            return mInstance;
        }
    }
    
    public boolean show(Context context, String msg, boolean longTime)
    {
        if (context == null || msg == null)
        {
            return false;
        }
        else
        {
            if (isTooShortFromLastShow())
            {
                return false;
            }
            else
            {
                // For example, a long toast at 0 ms blocks requests until 3000 ms, while a short
                // one allows another at 1500 ms; rejected calls leave the stored time unchanged.
                mTimeThreshold = longTime ? mTimeThresholdForLong : mTimeThresholdForShort;
                setTime();            
                Toast toast = Toast.makeText(context, msg,
                                             longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);    
                toast.show();
                return true;
            }
        }
    }    
    
    public boolean show(Context context, int msgResId, boolean longTime)
    {
        // A null context returns false, as in the String overload, before getString runs.
        if (context == null)
        {
            return false;
        }
        return show(context, context.getString(msgResId), longTime);
    }
    
    private boolean isTooShortFromLastShow()
    {
        long now = Calendar.getInstance().getTimeInMillis();
        return now - mLastTime < mTimeThreshold;
    }
    
    private void setTime()
    {
        mLastTime = Calendar.getInstance().getTimeInMillis();
    }
}
