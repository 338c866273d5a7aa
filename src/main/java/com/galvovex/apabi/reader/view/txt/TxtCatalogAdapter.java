/*
 * Binds the entries of a TxtCatalog to list rows, one TextView per row, with titles shortened to
 * fit the screen width. The activity supplies the catalog through setSource and steers
 * highlighting through setHighlightItem and enableHighlight; each change only shows after
 * notifyDataSetChanged. Titles are fitted by a TextAutoFitter that is set up on first use from the
 * display width and the row's text size, and setConfigurationChanged drops that state so the next
 * row measures again.
 */
package com.galvovex.apabi.reader.view.txt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.TextAutoFitter;

import java.util.List;

public class TxtCatalogAdapter extends BaseAdapter {

	private static String TAG = "TxtCatalogAdapter";
	
	/**
	 * Null means no source, and getCount then reports 0 rows.
	 */
	private List<TxtCatalogElement> mItems = null;
	private LayoutInflater mInflater = null;
	
	private TxtCatalogActivity mCatalogAtv = null;
	/**
	 * -1 means the display width has not been read yet; getAdjustedTitle fills it on first use.
	 */
	private int mLengthOfTextLimit = -1;
	
	private TextAutoFitter mTitleShowHelper = new TextAutoFitter();
	
	/**
	 * -1 means no row; a row is highlighted only when it matches and mEnable is true.
	 */
	private int mHighlightPosition = -1;
	
	private boolean mEnable = true;
	
	private int mTextHighlightColor = -1;
	
	static final int mMinCharCanBeHold = 10;
	/**
	 * Used both as the fitter's ignorable length and as the margin subtracted from the width.
	 */
	static final int mMaxMarginLen = 10;
	
	private class ViewHolder {
		TextView mTitle;
	}
	
	public TxtCatalogAdapter(Context context, TxtCatalogActivity catalogAtv) {
		
		mInflater = LayoutInflater.from(context);
		mCatalogAtv = catalogAtv;
		
		if (catalogAtv == null) {
			Log.e(TAG, "Input parameter error , null pointer !");
		}
		
		// The highlight text colour is resolved once here from the activity's resources.
		mTextHighlightColor = mCatalogAtv.getResources().
		getColor(R.color.color_highlight_listview_text);
	}
	
	public void setSource(TxtCatalog catalog) {
		
		if (catalog == null) {
			mItems = null;
		} else {
			mItems = catalog.getElements();
		}		
	}
	
	/**
	 * Forgets the cached width and the fitter so the next getView measures again, needed after the
	 * display width changes.
	 */
	public void setConfigurationChanged() {
		mLengthOfTextLimit = -1;
		mTitleShowHelper = new TextAutoFitter();
	}

    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * An empty source or an out-of-range position returns null instead of throwing;
     * getReadyForCatalogOpen relies on that null.
     */
    public Object getItem(int position) {

        if (mItems == null || mItems.isEmpty()) {
        	Log.e(TAG, "no items  in getItem!");
            return null;
        }
        
        if (position < 0 || position >= mItems.size()) {
        	Log.e(TAG, "index out of bound in getItem!");
            return null;
        }
        
        return mItems.get(position);
    }
    
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an entry is deleted.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
            
        ViewHolder holder = new ViewHolder();
        /* The ViewHolder keeps the looked-up child views with the reused
         * convertView, so findViewById(int) is not repeated on every
         * getView(int, View, ViewGroup) call.
         */
        if (convertView == null) {
            convertView = mInflater.inflate(
            		R.layout.custom_txt_catalog_listitem, null);
                      
            holder.mTitle = (TextView)convertView.findViewById(R.id.txt_catalog_title);
                      
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }        
        
        // Both branches set the background and text colour, because a recycled row may still carry
        // the highlight of its previous position.
        if (mHighlightPosition == position && mEnable) {
        	convertView.setBackgroundResource(R.color.color_highlight_listview_item);
        	holder.mTitle.setTextColor(mTextHighlightColor);
        } else {
        	convertView.setBackgroundResource(R.color.white);
        	holder.mTitle.setTextColor(convertView.getContext().getResources().
        			getColor(R.color.context_text_color));
        }
          
        // Unlike getItem, this indexes mItems directly; the list only asks for positions below
        // getCount.
        TxtCatalogElement elem = mItems.get(position);
        
        // A null element or title leaves whatever text the recycled row had.
        if (elem == null || elem.title == null) {
        	Log.e(TAG, "Program Error !");
        } else {
        	String adjustedTitle = getAdjustedTitle(elem.title, holder.mTitle);
        	holder.mTitle.setText(adjustedTitle);	
        }          

        return convertView;
    }
        
    /**
     * The helper is initialized once per configuration, with (width - mMaxMarginLen) * 2. A width of 480 gives (480
     * - 10) * 2 = 940.
     */
    private String getAdjustedTitle(String fullTitle, TextView textView) {
        	
    	// The display width is read once and kept until setConfigurationChanged.
    	if (mLengthOfTextLimit == -1) {
        	mLengthOfTextLimit = 
        		mCatalogAtv.getWindowManager().getDefaultDisplay().getWidth();
        }
    	
    	mTitleShowHelper.setDefaultIgnorableTextLength(mMaxMarginLen);
    	
    	if (!mTitleShowHelper.isInitialized()) {
    		mTitleShowHelper.init((mLengthOfTextLimit - mMaxMarginLen) * 2, 
    				textView.getTextSize());
    	}
    	
    	// This second check catches a failed init, in which case the full title is shown
    	// unshortened.
    	if (!mTitleShowHelper.isInitialized()) {
    		Log.w(TAG, "failed to initialize titlefitter.");
    		return fullTitle;
    	}
    	
    	// Titles that already fit are returned as they are; only longer ones go through getFitStr.
    	if (mTitleShowHelper.canBeHeldByTextView(fullTitle)) {    		
    		return fullTitle;
    	}
    	
    	return mTitleShowHelper.getFitStr(fullTitle);
    }

	public void setHighlightItem(int curElemPosition) {
		// Takes effect only after notifyDataSetChanged; -1 highlights nothing.
		mHighlightPosition = curElemPosition;
	}

	public void enableHighlight(boolean enable) {
		mEnable = enable;
	}
}
