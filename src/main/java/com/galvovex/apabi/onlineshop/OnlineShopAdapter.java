/*
 * Backs an Android list of online shops with five index-aligned lists (names, introductions,
 * icons, server ids, platforms) that each mutation changes together. Construction seeds one
 * built-in entry from app resources. addItemInfo prepends further entries, so the built-in one
 * stays last, and deleteItem refuses to remove it. getView binds the name, introduction and icon
 * at a position, reusing row views through a tag-held holder.
 */
package com.galvovex.apabi.onlineshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.tianyue.ShopItem;
import com.galvovex.apabi.reader.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineShopAdapter  extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<String> mItems;
	private List<String> mItemsIntroduct;
	private List<Bitmap> mIcons;//图标
	private List<String> mServerId;
	private List<String> mPlatForm;
	public OnlineShopAdapter(Context context, ShopItem shopItem) {
		super();
		init(context,shopItem);
		
	}
	/**
	 * Seeds the single built-in entry with empty-string server id and platform, so all five lists
	 * start at size one and stay aligned by index.
	 */
	public void init(Context context, ShopItem shopItem){
		
		mInflater = LayoutInflater.from(context);
		mItems = new ArrayList<String>();
		mItems.add(context.getString(R.string.online_shop_apabi));	
		mItemsIntroduct =  new ArrayList<String>();
		mItemsIntroduct.add(context.getString(R.string.online_shop_apabi_introduct));	

		mIcons = new ArrayList<Bitmap>();
		
				mIcons.add(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.apabi_logo));
		mServerId = new ArrayList<String>();
		mServerId.add("");
		
		
		mPlatForm = new ArrayList<String>();
		mPlatForm.add("");
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineshopkHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.onlineshop_listitem, null);
			holder = new OnlineshopkHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.onlineshop_item_icon);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.onlineshop_items_title);
			
			holder.shopIntroduct = (TextView) convertView
			.findViewById(R.id.onlineshop_items_introduct);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (OnlineshopkHolder) convertView.getTag();
		}
		holder.icon.setImageBitmap(mIcons.get(position));
		holder.shopName.setText(mItems.get(position));
		holder.shopIntroduct.setText(mItemsIntroduct.get(position));
		return convertView;
	}
	
	public void addItemInfo(String shopname,String shopIntroduct,Bitmap bitmap,String serverId,String platForm) {
		// Nothing is added unless name, introduction and icon are all non-null, which keeps the
		// five lists equal in length; server id and platform may be null.
		if(shopname != null && shopIntroduct != null && bitmap != null){
			// Inserting at index 0 puts the newest shop first and keeps the built-in entry at the
			// end.
			mItems.add(0, shopname);
			mItemsIntroduct.add(0,shopIntroduct);
			mIcons.add(0, bitmap);
			mServerId.add(0,serverId);
			mPlatForm.add(0,platForm);
			this.notifyDataSetChanged();
		}
		
	}
	
	public void deleteItem(int pos) {
		// Rejects the last position, which holds the built-in entry: with three entries, positions
		// 0 and 1 are removed, while 2 returns early.
		if (pos > getCount() - 1 - 1) {
			return;
		}
		mItems.remove(pos);
		mItemsIntroduct.remove(pos);
		mIcons.remove(pos);
		mServerId.remove(pos);
		mPlatForm.remove(pos);
		this.notifyDataSetChanged();
	}

	

	private class OnlineshopkHolder {
		ImageView icon;
		TextView shopName;
		TextView shopIntroduct;
	}

}
