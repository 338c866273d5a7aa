/*
 * Adapts a list of LinkInfo entries to list rows that show each link's trimmed title. Rows are
 * recycled: a holder with the title view is stored in the view's tag when a row is first inflated,
 * then read back for reused rows.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;
import com.galvovex.apabi.reader.R;

import java.util.ArrayList;

public class BookWarehouselLinksAdapter extends BaseAdapter
{
	private ArrayList<LinkInfo> mLinks = null;

	private Context mContext;

	private class LinksHolder
	{
		TextView mTitle;
	}

	/**
	 * The list is kept by reference, so the caller's later changes to it appear on the next
	 * getCount or getView.
	 */
	BookWarehouselLinksAdapter(Context context, ArrayList<LinkInfo> links) {
		this.mContext = context;
		this.mLinks = links;
	}

	public int getCount()
	{
		if( mLinks != null )
		{
			return mLinks.size();
		}

		return 0;
	}

	public Object getItem(int position)
	{
		if( mLinks != null )
		{
			return mLinks.get(position);
		}

		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinksHolder linksHolder;
		LayoutInflater inflater;
		if (convertView == null)
		{
			linksHolder = new LinksHolder();
			inflater = LayoutInflater.from(mContext);

			convertView = inflater.inflate(R.layout.book_warehouse_detail_links_item, null);

			linksHolder.mTitle = (TextView) convertView
					.findViewById(R.id.book_warehouse_detail_links_item_title);
			convertView.setTag(linksHolder);

		} else
		{
			linksHolder = (LinksHolder) convertView.getTag();
		}

		LinkInfo linkInfo = mLinks.get(position);

		// A null link or a null title sets empty text, so a recycled row never keeps the title of
		// an earlier position.
		if( linkInfo == null )
		{
			linksHolder.mTitle.setText("");
		}
		else
		{
			if( linkInfo.getLinkTitle() == null)
			{
				linksHolder.mTitle.setText("");
			}
			else
			{
				linksHolder.mTitle.setText(linkInfo.getLinkTitle().trim());
			}			
		}
		return convertView;
	}

}
