/*
 * Lets the user choose the tap-to-turn-page layout from a two-row list. The chosen row index plus
 * one is stored as the turn-page area value in the shared SettingsInfo singleton. The list adapter
 * builds each row with a cached ItemHolder and marks the row matching that stored value. The back
 * and finish buttons close the screen; only finish reports RESULTCODE_FINISH to the caller.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsTurnPageAreaOnClick extends Activity implements AdapterView.OnItemClickListener {
    private Button btnBack   = null;
    private Button btnFinish = null;
    private ListView  mReaderSettingsClickAreaLv;
    private ReaderSettingsClickAreaViewAdapter  mReaderSettingsClickAreaViewAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window初始化
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature must be requested before setContentView below, as Android throws if
        // it comes later.
        ScreenUtil.setFullScreenState(this, false);
        
        LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout settingLayout = (LinearLayout) inflater.inflate(R.layout.reader_settings_common_reading_gesture, null);
        setContentView(settingLayout);
        
        TextView title = (TextView) settingLayout.findViewById(R.id.reader_reading_common_no_bars_settings_page_title);
        // The inflated layout is a general reading-gesture page, so its title is set here to the
        // click turn-page heading.
        title.setText(R.string.reader_settings_common_reading_gesture_click_turn_page_title);
        
        mReaderSettingsClickAreaLv = (ListView)settingLayout.findViewById(R.id.listview_reader_settings_common_reading_gesture);
        mReaderSettingsClickAreaLv.setVerticalScrollBarEnabled(false);  
        mReaderSettingsClickAreaLv.setFooterDividersEnabled(true);   
        mReaderSettingsClickAreaLv.setOnItemClickListener(this);
        mReaderSettingsClickAreaViewAdapter=new ReaderSettingsClickAreaViewAdapter();
        mReaderSettingsClickAreaLv.setAdapter(mReaderSettingsClickAreaViewAdapter);
        
        btnBack = (Button) settingLayout.findViewById(R.id.button_back);
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	ReaderSettingsTurnPageAreaOnClick.this.finish();
                return;
            }
        });
        
        btnFinish = (Button) settingLayout.findViewById(R.id.button_finish);
        btnFinish.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // RESULTCODE_FINISH lets the caller tell a confirmed close from the back button,
                // which finishes with the default result.
                ReaderSettingsTurnPageAreaOnClick.this.setResult( ActivityCode.RESULTCODE_FINISH );
                ReaderSettingsTurnPageAreaOnClick.this.finish();
                return;
            }
        });
        
    }
    
    // 列表项被点击
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listview_reader_settings_common_reading_gesture) {
            // Values are one-based: tapping the second row (position 1) stores 2, and getView then
            // checks row 2 - 1 = 1.
            SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().setTurnPageAreaValue(position + 1);
            // Redrawing makes getView re-read the stored value and move the check icon.
            mReaderSettingsClickAreaViewAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Caches the row's child views. It is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class ItemHolder {
		private TextView mTitle;
		private TableLayout mHorizontalIcon;
		private TextView mHorizontalIconTextUp;
		private TextView mHorizontalIconTextDown;
		private ImageView mIconCheck;
	}

    /**
     * 点击翻页区域列表使用的适配器
     *
     */
    private class ReaderSettingsClickAreaViewAdapter extends BaseAdapter {    
        
    	/**
    	 * Reassigned at the start of every getView call; it only holds the holder of the row
    	 * currently being bound.
    	 */
    	private ItemHolder  mItemHolder;
        private LayoutInflater   mInflater;
        private List<String>     mItems;
        
        public ReaderSettingsClickAreaViewAdapter(){
            mInflater       = (LayoutInflater) ReaderSettingsTurnPageAreaOnClick.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItems          = new ArrayList<String>();
            
            // List order defines the stored value: left-right is index 0 and is saved as 1;
            // right-left is index 1 and is saved as 2.
            mItems.add(ReaderSettingsTurnPageAreaOnClick.this.getResources().getString(R.string.reader_settings_common_reading_gesture_click_turn_page_value_left_right));
            mItems.add(ReaderSettingsTurnPageAreaOnClick.this.getResources().getString(R.string.reader_settings_common_reading_gesture_click_turn_page_value_right_left));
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
            
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder is filled. Otherwise the holder saved in the tag is reused.
            if (convertView == null) {
            	mItemHolder = new ItemHolder();
            	
                convertView = mInflater.inflate(R.layout.reader_settings_list_item, null);
                mItemHolder.mTitle = (TextView) convertView.findViewById(R.id.reader_settings_list_item_title);
                mItemHolder.mHorizontalIcon = (TableLayout) convertView.findViewById(R.id.reader_settings_list_item_middle_horizontal_layout);
                mItemHolder.mHorizontalIconTextUp = (TextView) convertView.findViewById(R.id.reader_settings_list_item_middle_horizontal_text_view_first);
                mItemHolder.mHorizontalIconTextDown = (TextView)convertView.findViewById(R.id.reader_settings_list_item_middle_horizontal_text_view_third);
                
                mItemHolder.mIconCheck = (ImageView) convertView.findViewById(R.id.reader_settings_list_item_Icon_on_check);
                
                convertView.setTag(mItemHolder);
            } else {
            	mItemHolder = (ItemHolder) convertView.getTag();
            }   
            mItemHolder.mTitle.setText(mItems.get(position));
            
            // Odd rows swap the two labels. Row 0 shows the up label on top and the down label
            // below; row 1 shows them the other way round.
            if (position % 2 == 1) {
            	mItemHolder.mHorizontalIconTextUp.setText(R.string.reader_settings_common_reading_gesture_click_turn_page_down_vertical);
            	mItemHolder.mHorizontalIconTextDown.setText(R.string.reader_settings_common_reading_gesture_click_turn_page_up_vertical);
            } else {
            	mItemHolder.mHorizontalIconTextUp.setText(R.string.reader_settings_common_reading_gesture_click_turn_page_up_vertical);
            	mItemHolder.mHorizontalIconTextDown.setText(R.string.reader_settings_common_reading_gesture_click_turn_page_down_vertical);
            }
            // Visibility and texts are set on every bind because a recycled row may carry state
            // from a different position.
            mItemHolder.mHorizontalIcon.setVisibility(View.VISIBLE);
            // The check icon appears only on the row equal to the stored value minus one. GONE
            // removes it from layout on the other row.
            if (position == SettingsInfo.getInstance().getCommonSettings()
                    .getTurnPageArea().getTurnPageAreaValue() - 1) {
            	mItemHolder.mIconCheck.setVisibility(View.VISIBLE);
            } else {
            	mItemHolder.mIconCheck.setVisibility(View.GONE);
                
            }
            return convertView;
        }		
       
    }
    
}
