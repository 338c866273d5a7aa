package com.galvovex.apabi.util;

import android.util.Log;

/**
 * Output the debug information
 * 
 * 
 */
public class ReaderLog {
	
	// output information enable switch static 
	private static boolean mShowInfo = true;
	
	// output warning information enable switch static 
	private static boolean mShowWarning = true;
	
	// output error  information enable switch static 
	private static boolean mShowError = true;

	/**
	 * Info level
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void i(final String tag, final String msg) {
		// Each level has its own switch. The t and p methods also use mShowInfo and write at info
		// level.
		if (!mShowInfo) {
			return;
		}
		// Null messages are dropped silently.
		if (null == msg) {
			return;
		}
		
		Log.i(tag, msg);
	}
	
    /**
     * Warn level
     * 
     * @param tag
     *            for your mobile log display.
     * @param msg
     *            output information
     */
    public static void w(final String tag, final String msg) {
        if (!mShowWarning) {
            return;
        }
        if (null == msg) {
            return;
        }

        Log.w(tag, msg);
    }
    
	public static void e(final String tag, final String msg) {
		if (!mShowError) {
			return;
		}
		if (null == msg) {
			return;
		}
		
		// The logcat tag gets an "Error-" prefix. The same text, joined as "tag,msg", also goes to
		// DebugLog.
		Log.e("Error-" + tag, msg);
		DebugLog.e(tag + "," + msg);
	}
	
	/**
	 * trace function. it's will auto call toString() when using integer.  
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void t(final String tag, final  String filter, final int msg) {
		if (!mShowInfo) {
			return;
		}
		// Logs "filter value", for example "mem decreased x  -120". A null filter prints as
		// "null".
		ReaderLog.p(tag, filter + " " + Integer.toString(msg)); 
	}
	
	/**
	 * Tracer with double
	 * @param tag
	 * @param filter
	 * @param msg
	 */
	public static void t(final String tag, final String filter, final double msg) {
		if (!mShowInfo) {
			return;
		}
		ReaderLog.p(tag, filter + " " + Double.toString(msg)); 
	}

	/**
	 * Tracer with float
	 * @param tag
	 * @param filter
	 * @param msg
	 */
	public static void t(final String tag, final String filter, final float msg) {
		if (!mShowInfo) {
			return;
		}
		ReaderLog.p(tag, filter + " " + Float.toString(msg)); 
	}	
	
	/**
	 * Tracer with long
	 * @param tag
	 * @param filter
	 * @param msg
	 */
	public static void t(final String tag, final String filter, final long msg) {
		if (!mShowInfo) {
			return;
		}
		ReaderLog.p(tag, filter + " " + Long.toString(msg));
	}
	
	/**
	 * Tracer with String
	 * @param tag
	 * @param filter
	 * @param msg
	 */
	public static void t(final String tag, final String filter, final String msg) {
		if (!mShowInfo) {
			return;
		}
		// Only a null msg is dropped here; a null filter still prints.
		if (null == msg) {
			return;
		}
		
		ReaderLog.p(tag, filter + " " + msg);
	}

	
	/**
	 * print String information 
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void p(final String tag, final String msg) {
		if (!mShowInfo) {
			return;
		}
		if (null == msg) {
			return;
		}		
		Log.i(tag, msg);
	}	
	
	/**
	 * print Integer  information 
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void p(final String tag, final int msg) {
		if (!mShowInfo) {
			return;
		}		
		Log.i(tag, Integer.toString(msg));
	}
	
	/**
	 * print long  information 
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void p(final String tag, final long msg) {
		if (!mShowInfo) {
			return;
		}	
		Log.i(tag, Long.toString(msg));
	}

	/**
	 * print double  information 
	 * @param tag for your mobile log display.
	 * @param msg output information 
	 */
	public static void p(final String tag, final double msg) {
		if (!mShowInfo) {
			return;
		}	
		Log.i(tag, Double.toString(msg));
	}
}
