package com.galvovex.apabi.onlineshop.managed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.managed.api.FanshuCategoryItem;
import com.galvovex.apabi.reader.R;

/**
 * Rows of the managed shop's category list: icon and "name(book count)".
 */
public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap mIconCategory;
	private BooksMgr mBooksMgr;

	private class CategoryHolder {
		ImageView icon;
		TextView name;
	}

	public CategoryAdapter(Context context, BooksMgr booksMgr) {
		mBooksMgr = booksMgr;
		mInflater = LayoutInflater.from(context);
		mIconCategory = BitmapFactory.decodeResource(context.getResources(), R.drawable.category_listitem_icon);
	}

	public int getCount() {
		return mBooksMgr.getItemCount();
	}

	public Object getItem(int position) {
		return mBooksMgr.getCategoryItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.managed_category_listitem, null);

			holder = new CategoryHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.fanshu_category_icon);
			holder.name = (TextView)convertView.findViewById(R.id.fanshu_category_name);

			convertView.setTag(holder);
		}
		else {
			holder = (CategoryHolder)convertView.getTag();
		}

		FanshuCategoryItem catItem = mBooksMgr.getCategoryItem(position);
		if (catItem != null) {
			holder.icon.setImageBitmap(mIconCategory);
			holder.name.setText(catItem.getName() + "(" + catItem.getDocNumber() + ")");
		}

		return convertView;
	}
}
