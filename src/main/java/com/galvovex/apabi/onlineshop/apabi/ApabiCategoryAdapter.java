/*
 * Feeds a category list from a book manager passed in at construction, while the book adapter uses
 * the shop's static manager. Each row reuses a holder stored in its tag and shows one shared icon
 * with the category name. A null manager yields an empty list.
 */
package com.galvovex.apabi.onlineshop.apabi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr;
import com.galvovex.apabi.reader.R;

/**
 * 
 * 功能：
 * 定义大全分类数据适配器
 * 
 * 
 */
public class ApabiCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap mIconApabiCategory;
	private ApabiBooksMgr mApabiBooksMgr;

	private class CategoryHolder {
		ImageView icon;
		TextView name;
	}

	public ApabiCategoryAdapter(Context context, ApabiBooksMgr xDataMgr) {
		mApabiBooksMgr = xDataMgr;
		mInflater = LayoutInflater.from(context);
		// Decoded once and set on every row.
		mIconApabiCategory = BitmapFactory.decodeResource(context.getResources(), R.drawable.category_listitem_icon);
	}

	public int getCount() {
		if (mApabiBooksMgr == null) {
			return 0;
		}
		else {
			return mApabiBooksMgr.getItemCount();
		}
	}

	public Object getItem(int position) {
		if (mApabiBooksMgr == null) {
			return null;
		}
		else {
			return mApabiBooksMgr.getCategoryItem(position);
		}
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

		ApabiCategoryItem catItem = mApabiBooksMgr.getCategoryItem(position);
		if (catItem != null) {
			holder.icon.setImageBitmap(mIconApabiCategory);
			holder.name.setText(catItem.name);
		}

		return convertView;
	}
}
