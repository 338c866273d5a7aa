/*
 * Shows the catalog entries held by a BookWarehouseMgr as list rows with one shared category icon,
 * a title and a description. Count and items are read from the manager on every call, so the list
 * follows whatever feed the manager holds at that moment. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.CatalogInfo;
import com.galvovex.apabi.reader.R;

public class CatalogAdapter extends BaseAdapter
{
	private BookWarehouseMgr mBooksMgr;
	private LayoutInflater mInflater;
	private Bitmap mIconApabiCategory = null;
	
	public CatalogAdapter(Context context, BookWarehouseMgr appMgr)
	{
		mBooksMgr = appMgr;
		mInflater = LayoutInflater.from(context);

		// The icon bitmap is taken once here and set on every row.
		mIconApabiCategory = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.category_listitem_icon)).getBitmap();
	}

	public int getCount() 
	{
		if( mBooksMgr == null )
		{
			return 0;
		}

		return mBooksMgr.getCurViewCount();
	}

	public Object getItem(int position)
	{
		if( mBooksMgr == null )
		{
			return null;
		}
		
		return mBooksMgr.getItem(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CategoryHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.apabi_category_listitem, null);
			holder = new CategoryHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.apabi_category_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.apabi_category_name);
			holder.mDescription = (TextView) convertView.findViewById(R.id.apabi_category_description);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (CategoryHolder) convertView.getTag();
		}
		// The cast assumes the manager's current type is TYPE_CATALOG; a book item would throw
		// ClassCastException. A null item leaves the row's views as they were.
		CatalogInfo catItem = (CatalogInfo)mBooksMgr.getItem(position);
		
		if(catItem != null )
		{
			holder.mIcon.setImageBitmap(mIconApabiCategory);
			holder.mName.setText(catItem.getTitle());
			holder.mDescription.setText(catItem.getDescription());
		}
		return convertView;
	}
	
	private class CategoryHolder
	{
		ImageView mIcon;
		TextView mName;
		TextView mDescription;
	}
}
