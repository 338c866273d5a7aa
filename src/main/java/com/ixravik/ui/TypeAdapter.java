package com.ixravik.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.ixravik.data.FontLifeTimeDAO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for the font rows. Each row shows a preview image and one button whose label and
 * background follow the font's install state.
 */
public class TypeAdapter extends BaseAdapter{
	private ArrayList<TypeItem> mItems = new ArrayList<TypeItem>();
	private View.OnClickListener onClickListener;
	private Activity fatherActivity;
	private FontLifeTimeDAO dao;
	
	TypeAdapter(Activity father,ArrayList<TypeItem> items,View.OnClickListener listener){
		fatherActivity = father;
		onClickListener = listener;
		dao = new FontLifeTimeDAO(father);
		// The caller's list is kept by reference, so changes made to it show up on the next
		// refresh of the list view.
		mItems = items;
		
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeItemHolder holder;
		// A new row is inflated once and its views are cached in a holder stored as the view tag.
		// A recycled row reuses that holder.
		if (convertView == null) {
			holder = new TypeItemHolder();
			convertView = View.inflate(fatherActivity,
			R.layout.font_type_item, null);
			holder.mTitle = (ImageView) convertView.findViewById(R.id.fontItemTitle);
			holder.mDiscription = (Button) convertView.findViewById(R.id.fontItemButton);
			holder.mDiscription.setTag(mItems.get(position).getFontId());
			convertView.setTag(holder);
		}else{
			holder = (TypeItemHolder) convertView.getTag();
			// The button tag must be reset on recycled rows, or the click listener would read the
			// font id of the row that was shown there before.
			holder.mDiscription.setTag(mItems.get(position).getFontId());
			
		}
		holder.mTitle.setBackgroundResource(switchResource(mItems.get(position).getFontId()));
		
		
		// State 0 means not installed: the label is buy or free. States 1 to 3 get their own
		// labels, all on the free background.
		int state = getCurrentState(mItems.get(position).getFontId());
	    switch(state){
	    case 0:
	    	// A nonzero isfree value from the database shows buy; zero shows free.
	    	if(dao.getIsFree(mItems.get(position).getFontId())!=0){
		    	holder.mDiscription.setText(fatherActivity.getString(R.string.buy));
		    	holder.mDiscription.setBackgroundResource(R.drawable.buy);
		    }else{
		    	holder.mDiscription.setText(fatherActivity.getString(R.string.free));
		    	holder.mDiscription.setBackgroundResource(R.drawable.free);
		    }
	    	break;
	    case 1:
	    	holder.mDiscription.setText(fatherActivity.getString(R.string.aleary));
	    	holder.mDiscription.setBackgroundResource(R.drawable.free);
	    	break;
	    case 2:
	    	holder.mDiscription.setText(fatherActivity.getString(R.string.replace));
	    	holder.mDiscription.setBackgroundResource(R.drawable.free);
	    	break;
	    case 3:
	    	holder.mDiscription.setText(fatherActivity.getString(R.string.use));
	    	holder.mDiscription.setBackgroundResource(R.drawable.free);
	    	break;
	    default:
	    	break;
	    }
		holder.mDiscription.setOnClickListener(onClickListener);
		
		return convertView;
	}
	
	// Maps a font id to its preview drawable, -1 if unknown
	private int switchResource(int num){
		int id = -1;
		switch(num){
		
		case 100:id=R.drawable.founderfonta100;break;
		case 101:id=R.drawable.founderfonta101;break;
		case 102:id=R.drawable.founderfonta102;break;
		case 103:id=R.drawable.founderfonta103;break;
		case 104:id=R.drawable.founderfonta104;break;
		case 105:id=R.drawable.founderfonta105;break;
		case 106:id=R.drawable.founderfonta106;break;
		case 107:id=R.drawable.founderfonta107;break;
		case 108:id=R.drawable.founderfonta108;break;
		case 109:id=R.drawable.founderfonta109;break;
		case 110:id=R.drawable.founderfonta110;break;
		case 111:id=R.drawable.founderfonta111;break;
		case 112:id=R.drawable.founderfonta112;break;
		case 113:id=R.drawable.founderfonta113;break;
		case 114:id=R.drawable.founderfonta114;break;
		case 115:id=R.drawable.founderfonta115;break;
		case 116:id=R.drawable.founderfonta116;break;
		case 117:id=R.drawable.founderfonta117;break;
		case 118:id=R.drawable.founderfonta118;break;
		case 119:id=R.drawable.founderfonta119;break;
		}
		
		
		
		return id;
	}
	
	/**
	 * Reads the install state, stored as a string under "installstate", and parses it to an int.
	 * The DAO is opened and closed on every call, so each row drawn costs a query. A non-numeric
	 * value throws NumberFormatException.
	 */
	public int getCurrentState(int fontIndex){
		dao.open();
		HashMap<String, Object> hashMap = dao.query(fontIndex);
		dao.close();
		String state = (String) hashMap.get("installstate");

		return  Integer.parseInt(state);
	}
}
