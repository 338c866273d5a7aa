/*
 * Feeds a list view with online shops, showing each shop's title in a row inflated from the cloud
 * platform item layout.
 */
package com.galvovex.apabi.onlineshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

import java.util.List;

public class CloudAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<OnlineShop> mCloudShops = null;
	
	public CloudAdapter(Context context, List<OnlineShop> shops) {
		mInflater = LayoutInflater.from(context);
		mCloudShops = shops;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView assume the position lies within the
		// list.
		if (null == mCloudShops) {
			return 0;
		}
		
		return mCloudShops.size();
	}

	@Override
	public Object getItem(int position) {
		return mCloudShops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call and convertView is not reused.
		convertView = mInflater.inflate(R.layout.cloud_platform_listitem, null);
		TextView title = (TextView) convertView.findViewById(R.id.cloud_shop_name);
		title.setText(mCloudShops.get(position).getTitle());
		
		return convertView;
	}

}
