/*
 * Adapter that shows books in a list: the row count and book data come from a BookWarehouseMgr,
 * while each row's icon comes from a bitmap list indexed by the same position. getView inflates a
 * row layout only when no recycled view is given, caches its child views in a holder tagged on the
 * row, then refills them for the position. setIconChanged swaps one bitmap and refreshes the list,
 * so icons loaded later appear in rows already shown.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.reader.R;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	/**
	 * Kept by reference from the caller; it must have an entry (possibly null) at each position up
	 * to getCount, since getView and setIconChanged index it directly.
	 */
	private ArrayList<Bitmap> mImageLIst = null;

	private BookWarehouseMgr mBooksMgr = null;

	public BookAdapter(Context c, BookWarehouseMgr bookMgr,
			ArrayList<Bitmap> imageList)
	{
		this.mInflater = LayoutInflater.from(c);
		this.mBooksMgr = bookMgr;
		this.mImageLIst = imageList;
	}

	@Override
	public int getCount()
	{
		if (mBooksMgr == null)
		{
			return 0;
		}
		// The count is the manager's current view count.
		return mBooksMgr.getCurViewCount();
	}

	@Override
	public Object getItem(int position)
	{
		if (mBooksMgr == null)
		{
			return null;
		}
		return mBooksMgr.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow row order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BookHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.apabi_book_listitem, null);
			holder = new BookHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.apabi_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.apabi_item_title);
			holder.creator = (TextView) convertView
					.findViewById(R.id.apabi_item_creator);
			holder.publisher = (TextView) convertView
					.findViewById(R.id.apabi_item_publisher);
			convertView.setTag(holder);
		} else
			holder = (BookHolder) convertView.getTag();

		BookInfo bookInfo = (BookInfo)mBooksMgr.getItem(position);

		if (bookInfo != null)
		{
			// Set icon
			Bitmap bitmap = mImageLIst.get(position);
			// A null bitmap clears the icon, so a recycled row does not keep showing the icon of
			// the book it last held.
			if(bitmap!=null)
				holder.icon.setImageBitmap(bitmap);
			else
				holder.icon.setImageDrawable(null);
			// Set book name
			holder.title.setText(bookInfo.getTitle());
			// Set author name
			if (bookInfo.getAuthorName() != null)
				holder.creator.setText(bookInfo.getAuthorName());
			else
				holder.creator.setText("");
			// Set book's category, or its description if there is none.
			String strCategory = bookInfo.getCategories();
			// An empty string is handled like null, so a book with categories "" shows its
			// description in this field.
			if(strCategory==null || strCategory.length()==0){
				strCategory = bookInfo.getDescription();
			}
			holder.publisher.setText(strCategory);
		}
		
		return convertView;
	}

	/**
	 * Set the icon of the item at the given position and refresh the list.
	 */
	public void setIconChanged(int pos, Bitmap bitmap)
	{
		// set replaces an existing entry, so pos must already be within the list.
		mImageLIst.set(pos, bitmap);
		this.notifyDataSetChanged();
	}

	/**
	 * Holds one row's child views so refills skip repeated findViewById lookups.
	 */
	private class BookHolder
	{
		TextView title;
		TextView creator;
		TextView publisher;
		ImageView icon;
	}
}
