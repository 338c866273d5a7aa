package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;

/**
 * Gesture detector of the reading view. It is the platform detector, so its nested
 * OnGestureListener and OnDoubleTapListener are the platform ones; a listener that also implements
 * OnDoubleTapListener gets the tap callbacks too. A null context takes the default
 * ViewConfiguration values, a null handler the calling thread's looper.
 */
public class ReaderViewGestureDetector extends GestureDetector {

	public ReaderViewGestureDetector(Context context, OnGestureListener listener, Handler handler) {
		super(context, listener, handler);
	}
}
