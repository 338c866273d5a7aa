package com.galvovex.apabikit.view.reusable;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Show toast text based on Android Toast class. 
 * It prevents Toast items from flooding: a text shown too soon after the
 * previous one is dropped. You can specify it to show LONG or SHORT.
 */
public class ReaderToast {
	/**
	 * Minimum gaps in milliseconds between two shown toasts: a LONG toast blocks the next one for
	 * 3000 ms, a SHORT one for 1000 ms.
	 */
	private static final long mTimeThresholdForLong = 3000;
	private static final long mTimeThresholdForShort = 1000;
	private static ReaderToast mInstance = null;
	
	/**
	 * Static and overwritten on each shown toast, so the gap applied to a request depends on the
	 * previous toast's length, not its own. For example, after a LONG toast at t=0 a request at
	 * t=2500 is dropped and one at t=3000 is shown.
	 */
	private static long mTimeThreshold = mTimeThresholdForLong;
	private long mLastTime = 0;
	
	/**
	 * @return the ReaderToast single-instance
	 */
	public static ReaderToast getInstance(){
		if (null!=mInstance)
		{
			return mInstance;
		}
		
		mInstance = new ReaderToast();
		return mInstance;
	}
	
	/**
	 * Toast a character.
	 * 
	 * @param context
	 * @param msg the text for toasting
	 * @param toastLong: if to toast LONG or SHORT.
	 * @return if toastd successfully.
	 */
	public boolean show(Context context, String msg, boolean toastLong)
	{
		if ( context == null || msg==null )
		{
			return false;
		}
		
		// A dropped request leaves mLastTime unchanged, so repeated drops do not extend the
		// blocking window.
		if (isTooShortFromLastShow())
		{
			return false;
		}
		
		mTimeThreshold = toastLong?mTimeThresholdForLong:mTimeThresholdForShort;
		setTime();
		Toast.makeText(context, msg, toastLong?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
		return true;
	}
	
	public boolean show(Context context, int msgResId, boolean toastLong)
	{
		// A null context returns false, as in the String overload, before the resource is
		// resolved.
		if ( context == null )
		{
			return false;
		}
		return show(context, context.getString(msgResId), toastLong);
	}
	
	private boolean isTooShortFromLastShow()
	{
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		long dif = now - mLastTime;
		return dif < mTimeThreshold;
	}
	
	private void setTime()
	{
		Calendar cal = Calendar.getInstance();
		mLastTime = cal.getTimeInMillis();
	}
}
