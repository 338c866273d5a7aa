/*
 * Adapts a list of BookmarkRecord objects to list rows showing title, record time and a page
 * position. Rows are recycled: getView inflates a row only when no convertView is given and keeps
 * its three text views in a ViewHolder stored as the row's tag. A null list is replaced by an
 * empty one, so getCount gives 0 rather than failing.
 */
package com.galvovex.apabi.reader.view.bookmark;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.reader.R;

import java.util.LinkedList;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter
{
	private static final String TAG = "BookmarksAdapter";
    private List<BookmarkRecord> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Caches a row's text views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        TextView mTitle;
        TextView mTime;
        TextView mPageNum;
    }

    public BookmarksAdapter(Context context, List<BookmarkRecord> items)
    {
    	mContext = context;
        mItems = items;
        
        if(mItems == null)
        {
        	Log.w(TAG, "null list of book mark records!");
        	mItems = new LinkedList<BookmarkRecord>();
        }
        
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
    	// Out-of-range positions, such as -1 or size(), give null instead of throwing.
    	if((mItems!=null)	&& (position>=0)
    		&& (position<mItems.size()))
    	{
    		return mItems.get(position);
    	}
    	
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.custom_bookmark_listitem, null);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.bookmark_description_time);
            holder.mPageNum = (TextView) convertView.findViewById(R.id.bookmark_description_pagenum);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this lookup has no range check, and a null entry leaves the recycled
        // row's old text in place.
        BookmarkRecord bookmark = mItems.get(position);
        if (bookmark != null) 
        {
        	holder.mTitle.setText(bookmark.getTitle());
        	holder.mTime.setText(bookmark.getRecordTime());
        	// The page text is formatted by the record itself using the context.
        	holder.mPageNum.setText(bookmark.getPositionForShowing(mContext));
		}

        return convertView;
    }

    /**
     * Removes directly from the backing list and refreshes any attached list view.
     */
    public void remove(int position)
    {
    	mItems.remove(position);
        notifyDataSetChanged(); 
    }
 
}
