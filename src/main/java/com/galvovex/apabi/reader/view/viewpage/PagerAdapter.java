/*
 * Abstract adapter that supplies page views to a pager. Subclasses report the page count, build a
 * PageView for a page index, destroy and match items, bracket changes with startUpdate and
 * finishUpdate, and save or restore state. A single observer hears of data changes, and one cached
 * Toast shows short messages.
 */
package com.galvovex.apabi.reader.view.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.galvovex.apabi.reader.view.PageView;

/**
 * 定义的适配器
 * 
 */
public abstract class PagerAdapter {
	/**
	 * Both sentinels are negative; getItemPosition returns POSITION_UNCHANGED unless overridden.
	 */
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private Toast toast;

	interface DataSetObserver {
		public void onDataSetChanged();
	}

	public abstract void startUpdate(View container);

	public abstract int getCount();

	public abstract PageView instantiateItem(View container, int currentPageIndex,
			PageView pageImpl, int status);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract void finishUpdate(View container);

	public abstract boolean isViewFromObject(View view, Object object);

	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	/**
	 * Only one observer is held: setDataSetObserver replaces any earlier one, and
	 * notifyDataSetChanged does nothing while it is null.
	 */
	private DataSetObserver mObserver;

	public void notifyDataSetChanged() {
		if (mObserver != null) {
			mObserver.onDataSetChanged();
		}
	}

	void setDataSetObserver(DataSetObserver observer) {
		mObserver = observer;
	}

	/**
	 * One Toast is reused, so a new message replaces the shown text instead of stacking; once the
	 * Toast exists, the Context passed on later calls is ignored.
	 */
	public void toastShow(Context cxt, String msg) {
		if (toast == null) {
			toast = Toast.makeText(cxt, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public abstract Parcelable saveState();

	public abstract void restoreState(Parcelable state, ClassLoader loader);

	public abstract void noticeFirst(Context context);

	public abstract void noticeLast(Context context);

}
