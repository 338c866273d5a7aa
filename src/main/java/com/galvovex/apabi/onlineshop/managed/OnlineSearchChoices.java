/*
 * Supplies list rows for a fixed list of search choice strings, one row per string, where each
 * row's text is the string at that position. A row is inflated the first time it is needed and is
 * later reused through the view the list passes back in.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

import java.util.ArrayList;

public class OnlineSearchChoices extends BaseAdapter {
    private ArrayList<String> mSearchChoiceItems;
    private Context mContext;

    public OnlineSearchChoices (Context context, ArrayList<String> searchChoiceItems) {
        mContext = context;
        this.mSearchChoiceItems = searchChoiceItems;
    }

    @Override
    public int getCount() {
        return mSearchChoiceItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchChoiceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its text is replaced below.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.online_search_choice_item, null);
            // The cast throws ClassCastException if the layout's root is not a RelativeLayout; it
            // does not change the view.
            convertView = (RelativeLayout)convertView;
        }
        TextView searchItem = (TextView)convertView
        .findViewById(R.id.online_shop_search_choice_item_content);

        searchItem.setText(mSearchChoiceItems.get(position));
        return convertView;
    }
}
