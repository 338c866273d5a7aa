/*
 * Lists app entries for picking an online shop client, with a book-store entry that carries only a
 * name inserted at the front. The constructor adds that entry to the caller's own list. The list
 * therefore grows by one, and building two adapters over the same list adds two entries. Each row
 * shows the app's icon and name.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ipc.domain.AppInfo;

import java.util.List;

public class ShopClientAdapter extends BaseAdapter {
	
	private List<AppInfo> items = null;
	private LayoutInflater factory = null;
	 
	public ShopClientAdapter(Context context, List<AppInfo> items, LayoutInflater factory) {
		this.items = items;
		AppInfo bookStoreApp = new AppInfo();
		bookStoreApp.setAppName(context.getString(R.string.apabi_book_store));		
		// Inserting at index 0 makes the book-store entry the first row; the list passed in must
		// be non-null and support add.
		this.items.add(0, bookStoreApp);
		this.factory = factory;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = factory.inflate(R.layout.onlineshop_client_listitem, null);
		AppInfo appInfo = items.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.onlineshop_item_icon);
		TextView appName = (TextView) view.findViewById(R.id.onlineshop_name);
		icon.setImageDrawable(appInfo.getAppIcon());
		appName.setText(appInfo.getAppName());
		return view;
	}
}
