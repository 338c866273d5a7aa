package com.galvovex.apabi.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the permission hint: each entry of content is {name, reason}, shown as a title line and
 * a description line.
 */
public class MyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[][] mContent;

	public MyAdapter(Context context, String[][] content) {
		mInflater = LayoutInflater.from(context);
		mContent = content;
	}

	@Override
	public int getCount() {
		return mContent.length;
	}

	@Override
	public Object getItem(int position) {
		return mContent[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		String[] row = mContent[position];
		((TextView) convertView.findViewById(android.R.id.text1)).setText(row[0]);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(row[1]);
		return convertView;
	}
}
