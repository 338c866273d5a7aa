/*
 * Lets the user pick the reading theme for reflowed pages from a list of nine entries and shows a
 * live preview of the chosen theme. onCreate builds the screen and wires the list to the adapter.
 * A tap in onItemClick stores the row index plus one as the theme number in the shared
 * SettingsInfo singleton. It then asks the adapter to redraw its rows and calls setCurrentTheme to
 * repaint the preview. onStart also repaints the preview from the stored number, so the screen
 * always reflects the current setting when it becomes visible.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsThemeActivity extends Activity implements AdapterView.OnItemClickListener {

	private Button btnBack = null;            // 后退
	private Button btnFinish = null;          // 完成
	private ListView mReaderSettingsThemeLv;
	private ReaderSettingsThemeViewAdapter mReaderSettingsThemeViewAdapter;
    private TextView mCurrentChnFont;         //当前字型中文字
    private TextView mCurrentEngFont;         //当前字型英文字
	/**
	 * Preview box whose background setCurrentTheme replaces; the two TextViews above are the
	 * sample Chinese and English text drawn on it.
	 */
	private LinearLayout mCurrentTheme;  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.setFullScreenState(this, false);
		
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout settingLayout = (RelativeLayout) inflater.inflate(R.layout.reader_settings_reflow_theme, null);
      	setContentView(settingLayout);
      	//当前主题
      	mCurrentTheme=(LinearLayout) settingLayout.findViewById(R.id.reader_setting_current_reflow_theme_container);
      	mCurrentChnFont=(TextView) settingLayout.findViewById(R.id.reader_setting_current_chn_reflow_theme);
        mCurrentEngFont=(TextView) settingLayout.findViewById(R.id.reader_setting_current_eng_reflow_theme);
        
		mReaderSettingsThemeLv = (ListView) settingLayout.findViewById(R.id.listview_reader_setting_reflow_theme);
		mReaderSettingsThemeLv.setVerticalScrollBarEnabled(false);  
		// The activity itself handles item clicks; onItemClick checks the list id before acting.
		mReaderSettingsThemeLv.setOnItemClickListener(this);
		
		mReaderSettingsThemeViewAdapter = new ReaderSettingsThemeViewAdapter();
		mReaderSettingsThemeLv.setAdapter(mReaderSettingsThemeViewAdapter);
		//返回按钮
		btnBack = (Button) settingLayout.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Back finishes without setting a result, so the caller receives Android's default
				// RESULT_CANCELED and can tell this apart from the finish button.
				ReaderSettingsThemeActivity.this.finish();
				return;
			}
		});
		//完成按钮（返回到设置页）
		btnFinish = (Button) settingLayout.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The finish button sends RESULTCODE_FINISH so the calling settings screen knows
				// the user confirmed and can close as well.
				ReaderSettingsThemeActivity.this.setResult(ActivityCode.RESULTCODE_FINISH);
				ReaderSettingsThemeActivity.this.finish();
				return;
			}
		});
	}
	
	// ActivityPause Callback
	public void onPause() {
		super.onPause();
		// The analytics agent tracks sessions by pairing this call with the MobclickAgent.onResume
		// call in onResume.
		MobclickAgent.onPause(this);
	}

	// ActivityStop Callback
	public void onStop() {
		super.onStop();
	}

	// ActivityStart Callback
	public void onStart() {
		//加载当前主题
		setCurrentTheme();
		//隐藏状态栏
		ScreenUtil.setFullScreenState(this, true);
		// setCurrentTheme above reads views assigned in onCreate, which Android always runs before
		// onStart, so the preview fields are set by the time it runs here.
		super.onStart();
	}
	
	// ActivityrResume Callback
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 列表项被点击
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the theme list is handled; clicks arriving from any other AdapterView are ignored.
		if (parent.getId() == R.id.listview_reader_setting_reflow_theme) {
			
			// Both the top-level settings object and its common settings are flagged as changed,
			// so code that checks either flag sees the new theme.
			SettingsInfo.getInstance().setChanges(true);
			SettingsInfo.getInstance().getCommonSettings().setChanges(true);
			
			// Theme numbers are stored one-based: tapping the third row (position 2) stores 3, and
			// getView later marks row 3 - 1 = 2 as selected.
			SettingsInfo.getInstance().getCommonSettings().setTheme(position + 1);
			// Redrawing the rows moves the visible check mark to the newly stored theme.
			mReaderSettingsThemeViewAdapter.notifyDataSetChanged();
            //设置当前主题
			setCurrentTheme();
			
		}
	}
	  //设置当前主题
    private void setCurrentTheme(){
    	
    	// The stored theme number is matched against the SettingsBaseInfo constants. Any number
    	// with no matching case falls to default and shows the paper colour with black text.
    	switch (SettingsInfo.getInstance().getCommonSettings().getTheme()) {
		case SettingsBaseInfo.REFLOW_THEME_WHITE:
			// 白色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_white_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_DEFALT:
			// 纸张
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pulp_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_NIGHT:
			// 暗色
			mCurrentTheme.setBackgroundResource(R.color.solid_black);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_white));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_white));
			break;
		case SettingsBaseInfo.REFLOW_THEME_GREEN:
			// 绿色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_green_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_PINK:
			// 粉色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pink_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_YELLOW:
			// 黄色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_yellow_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_BLUE:
			// 蓝色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_blue_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW:
			// 米黄色
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_rice_yellow_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN:
			// 羊皮纸	
			mCurrentTheme.setBackgroundResource(R.drawable.reader_settings_theme_parcherment_bitmap_middle);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
			
		default:
			mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pulp_color);
    		mCurrentChnFont.setTextColor(getResources().getColor(R.color.solid_black));
    		mCurrentEngFont.setTextColor(getResources().getColor(R.color.solid_black));
			break;
		}
    }

	/**
	 * 主题列表使用的适配器
	 *
	 */
	private class ReaderSettingsThemeViewAdapter extends BaseAdapter {	
		/**
		 * Inflater reused by getView to build each row.
		 */
		private LayoutInflater 	mInflater;
		/**
		 * Row names; entry i describes the same theme as icon entry i.
		 */
		private List<String> 	mItemsValueText;
		private List< Drawable > mItemsValueIcon;
		/**
		 * The order of the adds below fixes the theme numbering, because a row at index i is saved
		 * as theme i + 1. Both lists must keep the same order and the same length.
		 */
		public ReaderSettingsThemeViewAdapter() {
			mInflater = (LayoutInflater) ReaderSettingsThemeActivity.this.getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItemsValueIcon = new ArrayList< Drawable >();
			mItemsValueText = new ArrayList<String>();
			
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_white) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_default) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_night) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_green) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_pink) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_yellow) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_blue) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_rice_yellow) );
			mItemsValueIcon.add( ReaderSettingsThemeActivity.this.getResources().getDrawable(R.drawable.reader_settings_theme_lamb_skin) );
			
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_white) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_default) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_night) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_green) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_pink) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_yellow) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_blue) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_rice_yellow) );
			mItemsValueText.add( ReaderSettingsThemeActivity.this.getResources().getString(R.string.reader_settings_reflow_theme_lamb_skin) );
		}
		
		@Override
		public int getCount() {
			// The row count comes from the icon list, so the name list must hold at least as many
			// entries or getView would fail on a missing index.
			return mItemsValueIcon.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is the row's icon Drawable, not its name.
			return mItemsValueIcon.get( position );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView;
			// A new row is inflated on every call; convertView is not reused.
			rowView = mInflater
					.inflate(R.layout.reader_settings_reflow_theme_listview , null);			
			
			//当前按钮对应的默认主题
			ImageView mIcon = (ImageView) rowView.findViewById(R.id.reader_settings_theme_value_Icon);
			mIcon.setImageDrawable(mItemsValueIcon.get( position));	
			//当前按钮对应的默认主题名称
			TextView mText = (TextView) rowView.findViewById(R.id.reader_settings_theme_value_text);
			mText.setText(mItemsValueText.get(position));
			// The selection mark is shown only on the row whose index equals the stored theme
			// number minus one. It is made INVISIBLE rather than GONE elsewhere, so every row
			// keeps the same layout width.
			if (position == SettingsInfo.getInstance().getCommonSettings().getTheme() - 1) {
				((ImageView) rowView.findViewById(R.id.reader_settings_theme_value_switch)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) rowView.findViewById(R.id.reader_settings_theme_value_switch)).setVisibility(View.INVISIBLE);
				
			}

			return rowView;
		}
	}
}
