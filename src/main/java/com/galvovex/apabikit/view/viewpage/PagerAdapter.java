/*
 * Abstract adapter that feeds pages to a page-based pager. Subclasses build and tear down pages
 * (instantiateItem, destroyItem), bracket updates (startUpdate, finishUpdate), report the page
 * count and react to reaching the first or last page. The pager registers a single
 * DataSetObserver, and notifyDataSetChanged forwards to it. A shared Toast lets subclasses show
 * short messages without stacking them.
 */
package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.galvovex.apabikit.view.PageView;

public abstract class PagerAdapter {
	
	/**
	 * Sentinel values a getItemPosition override can return; the default returns
	 * POSITION_UNCHANGED.
	 */
	public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
    private Toast toast;
    /**
     * Only one observer is held; registering another replaces it.
     */
    private DataSetObserver mObserver;
    
    
    public abstract PageView instantiateItem(android.view.View container,
            int position, PageView convertView,int page_count);

    public abstract void destroyItem(android.view.View container, int position,
            Object object);

    public abstract void startUpdate(android.view.View container);

    public abstract void finishUpdate(android.view.View container);

    public abstract boolean isViewFromObject(android.view.View view,
            Object object);
    
    public abstract int getCount();
    
    public abstract void noticeFirst(android.content.Context context);

    public abstract void noticeLast(android.content.Context context);
	
    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);
    
    /**
     * By default every item is reported as unchanged, so existing pages keep their positions after
     * a data-set change unless a subclass overrides this.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
    
    /**
     * Does nothing until an observer has been registered through setDataSetObserver.
     */
    public void notifyDataSetChanged() {
        if (mObserver != null) {
            mObserver.onDataSetChanged();
        }
    }
    
    /**
     * Package-private, so only classes in this package can attach an observer.
     */
    void setDataSetObserver(DataSetObserver observer) {
        mObserver = observer;
    }
    
    /**
     * Notified when the adapter's data set changes.
     */
    interface DataSetObserver {
        public void onDataSetChanged();
    }
    
    /**
     * The Toast is built once from the first context and afterwards only has its text replaced.
     * Repeated calls therefore update the message on screen instead of queuing new toasts, and the
     * contexts passed in later calls are ignored.
     */
    public void toastShow(Context context , String str){
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
        }
        toast.show();
    }
}
