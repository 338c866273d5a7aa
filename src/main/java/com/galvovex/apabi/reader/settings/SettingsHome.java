/*
 * Shows the reader's settings screen as five separate ListViews: file storage path, upgrade-tip
 * switch, per-format reading settings, account, and contact/about. Each list is fed by its own
 * inner BaseAdapter built from string resources and the shared SettingsInfo singleton. A single
 * onItemClick receives taps from all five lists and tells them apart by the list's view id. A tap
 * then toggles a setting in place, opens a folder browser, or starts a sub-screen for result.
 * Settings are written through IOSettings when the upgrade-tip toggle flips and again when the
 * activity is destroyed.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.file.FilePathBrowserDlg;
import com.galvovex.apabi.reader.file.OnFilePathBrowserListener;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;
import com.galvovex.apabi.reader.view.reusable.YesNoDialog;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.ArrayList;
import java.util.List;

public class SettingsHome extends Activity implements AdapterView.OnItemClickListener,OnConfirmDialog {
	
	/**
	 * One adapter per section. The system and upgrade-tip adapters are kept so that later taps can
	 * push a new path or icon into them and refresh their rows.
	 */
	private ReaderSettingsSystemViewAdapter  mReaderSettingsSystemViewAdapter;
	private ReaderSettingsUpgradeTipsAdapter mReaderSettingsUpgradeTipsAdapter;
	private ReaderSettingsReadViewAdapter  mReaderSettingsReadViewAdapter;
	private ReaderSettingsUserViewAdapter   mReaderSettingsUserViewAdapter;
	private ReaderSettingsAboutReaderViewAdapter mReaderSettingsAboutReaderViewAdapter;
	
	/**
	 * The five section lists, each found by id in init. onItemClick compares the tapped list's id
	 * against these same resource ids to route the tap.
	 */
	private ListView mReaderSettingsSystemLv;
	private ListView mReaderSettingsUpgradeTipsLv;
	private ListView mReaderSettingsReadLv;
	private ListView mReaderSettingsUserLv;
	private ListView mReaderSettingsAboutReaderLv;
	
	private Activity mContext = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run after super.onCreate, because the adapters it builds read resources and
		// the layout inflater from this activity's context.
		init();
	}
	
	/**
	 * Builds the whole screen once. It removes the title bar and inflates the layout, then wires
	 * each of the five lists the same way: look up by id, hide the scroll bar, route clicks here
	 * and attach a fresh adapter.
	 */
	private void init()
	{
		// requestWindowFeature has to come before setContentView or the platform rejects it, so it
		// stays first in init.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏显示
        ScreenUtil.setFullScreenState(this, false);
		
		// Inflated with a null parent and passed whole to setContentView; every findViewById below
		// searches inside this one layout.
		LinearLayout settingLayout = (LinearLayout)View.inflate(this, R.layout.reader_settings, null);
		this.setContentView(settingLayout);
		
		//系统设置
		mReaderSettingsSystemLv = (ListView)settingLayout.findViewById(R.id.listview_reader_setting_system);
		// The system and upgrade-tip lists drop dividers entirely. The read and user lists below
		// only turn off footer dividers, and the about list keeps the defaults.
		mReaderSettingsSystemLv.setDivider(null);
		mReaderSettingsSystemLv.setVerticalScrollBarEnabled(false);
		// Every list sends clicks to this activity's onItemClick, which uses the list's id, not
		// the adapter, to decide what the tap means.
		mReaderSettingsSystemLv.setOnItemClickListener(this);
		mReaderSettingsSystemViewAdapter = new ReaderSettingsSystemViewAdapter();
		mReaderSettingsSystemLv.setAdapter(mReaderSettingsSystemViewAdapter);
	
		//升级提示设置
		mReaderSettingsUpgradeTipsLv = (ListView)settingLayout.findViewById(R.id.listview_reader_setting_upgrade_tips);
		mReaderSettingsUpgradeTipsLv.setDivider(null);
		mReaderSettingsUpgradeTipsLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsUpgradeTipsLv.setOnItemClickListener(this);
		mReaderSettingsUpgradeTipsAdapter = new ReaderSettingsUpgradeTipsAdapter();
		mReaderSettingsUpgradeTipsLv.setAdapter(mReaderSettingsUpgradeTipsAdapter);
	
		//阅读设置
		mReaderSettingsReadLv = (ListView)settingLayout.findViewById(R.id.listview_reader_setting_read);
		mReaderSettingsReadLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsReadLv.setFooterDividersEnabled(false);
		mReaderSettingsReadLv.setOnItemClickListener(this);
		mReaderSettingsReadViewAdapter = new ReaderSettingsReadViewAdapter();
		mReaderSettingsReadLv.setAdapter(mReaderSettingsReadViewAdapter);
		
		//用户管理
		mReaderSettingsUserLv = (ListView)settingLayout.findViewById(R.id.listview_reader_setting_user);
		mReaderSettingsUserLv.setFooterDividersEnabled(false);
		mReaderSettingsUserLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsUserLv.setOnItemClickListener(this);
 		mReaderSettingsUserViewAdapter = new ReaderSettingsUserViewAdapter();
		mReaderSettingsUserLv.setAdapter(mReaderSettingsUserViewAdapter);
		
		//关于阅读器
		mReaderSettingsAboutReaderLv = (ListView)settingLayout.findViewById(R.id.listview_reader_setting_about_reader);
		mReaderSettingsAboutReaderLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsAboutReaderLv.setOnItemClickListener(this);
		mReaderSettingsAboutReaderViewAdapter = new ReaderSettingsAboutReaderViewAdapter();
		mReaderSettingsAboutReaderLv.setAdapter(mReaderSettingsAboutReaderViewAdapter);

		// The back and finish buttons both just close the screen; neither saves directly, since
		// saving happens in onDestroy.
		Button btnBack = (Button)settingLayout.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		Button btnFinish = (Button)settingLayout.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the Umeng analytics library can time the
		// visit; the two calls must stay balanced.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored: whichever sub-screen returns RESULTCODE_FINISH, this screen
		// closes as well. Any other result code leaves it open.
		if(resultCode == ActivityCode.RESULTCODE_FINISH)
		{
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Persists whatever SettingsInfo holds when the screen goes away, including the new
		// storage path and the keep-old-books flag, which are only set in memory elsewhere.
		IOSettings.saveSettingsInfo();
	}
	
	/**
	 * init already called setFullScreenState with false during onCreate. Each onStart, including
	 * one after onRestart, calls it again with true before super.onStart.
	 */
	@Override
	public void onStart() {
		//全屏显示
        ScreenUtil.setFullScreenState(this, true);
		
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Each tap is matched first by list id, then by row position. Positions follow the order
		// in which the matching adapter added its items, so reordering those add calls means
		// updating these branches too.
		if(parent.getId() == R.id.listview_reader_setting_system)
		{
			if(position == 0)
			{
				onSelStorePath();
			}
		}
		
		if(parent.getId() == R.id.listview_reader_setting_upgrade_tips)
		{
			// No position check: the upgrade-tip adapter has exactly one row, so any tap here
			// toggles the switch.
			onCLoseUpgradeTips();
		}
		
		if(parent.getId() == R.id.listview_reader_setting_read)
		{
			// Rows 0 to 4 follow the read adapter's order: common, CEBX, PDF, TXT, EPUB. For
			// example, a tap at position 2 starts ReaderSettingsPDFActivity with
			// REQUESTCODE_PDF_SETTINGS.
			if(position == 0)
			{
				Intent urIntent = new Intent(this, ReaderSettingsCommonActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_COMMON_SETTINGS);
				
			}
			if(position == 1)
			{
				Intent urIntent = new Intent(this, ReaderSettingsCEBXActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_CEBX_SETTINGS);
				
			}
			if(position == 2)
			{
				Intent urIntent = new Intent(this, ReaderSettingsPDFActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_PDF_SETTINGS);
				
			}
			if(position == 3)
			{
				Intent urIntent = new Intent(this, ReaderSettingsTXTActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_TXT_SETTINGS);
				
			}
			if(position == 4)
			{
				Intent urIntent = new Intent(this, ReaderSettingsEPUBActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_EPUB_SETTINGS);
				
			}
		}
		
		if(parent.getId() == R.id.listview_reader_setting_user)
		{
			if(position == 0)
			{
				Intent urIntent = new Intent(this, ReaderSettingsSwitchApabiUser.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_ACCOUNT_SETTINGS);
			}
		}
		
		if(parent.getId() == R.id.listview_reader_setting_about_reader)
		{
			if(position == 0)
			{
            	// Row 0 hands off to the Umeng feedback SDK instead of starting an activity for
            	// result here; row 1 opens the about screen with its own request code.
            	UMFeedbackService.openUmengFeedbackSDK(this);
			}
			
			if(position == 1)
			{
				Intent urIntent = new Intent(this, AboutApabiReader.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_ABOUT_US_SETTINGS);
			}
		}
	}
	
	/**
	 * Two-row adapter for contact and about. mItems holds the titles and mItemsIntroduct the
	 * descriptions at the same index, so both lists must stay the same length or getView will
	 * throw.
	 */
	private class ReaderSettingsAboutReaderViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems ;
		private List<String> mItemsIntroduct ;
		/**
		 * Scratch reference reassigned on each getView call; the holder that really belongs to a
		 * row lives in that row view's tag.
		 */
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsAboutReaderViewAdapter()
		{
			// The adapter is an inner class, so it takes the inflater from the enclosing
			// activity's base context and reads strings through SettingsHome's getResources.
			mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItems.add(getResources().getString(R.string.reader_settings_contact_us));
			mItems.add(getResources().getString(R.string.reader_settings_about_us));
			
			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_contact_us_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_other_discription));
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
			// Ids are just row positions; onItemClick only looks at the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row inflates the shared list-item layout once and stores
			// its child views in the tag, and a recycled row fetches them back. Both paths then
			// rebind the text for the current position.
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);	
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mNextIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_next_Icon);
				convertView.setTag(mSettingsItemHolder);	
			}
			else 
			{
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			// The next arrow is shown on each row here, since each row leads to another screen.
			mSettingsItemHolder.mNextIcon.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	/**
	 * One-row adapter for the account section. It uses the same title and description pairing and
	 * the same row binding as the about adapter.
	 */
	private class ReaderSettingsUserViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems ;
		private List<String> mItemsIntroduct ;
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsUserViewAdapter()
		{
			mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItems.add(getResources().getString(R.string.online_shop_apabi));

			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_user_apabi_discription));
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
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);	
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mNextIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_next_Icon);
				convertView.setTag(mSettingsItemHolder);	
			}
			else 
			{
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mNextIcon.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	/**
	 * Five-row adapter for the reading section. Each row opens a separate settings activity from
	 * onItemClick.
	 */
	private class ReaderSettingsReadViewAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<String> mItems ;
		private List<String> mItemsIntroduct ;
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsReadViewAdapter()
		{
			mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItemsIntroduct = new ArrayList<String>();
			
			// Titles and descriptions are added in the same order, so index i of each list
			// describes the same row. Position 0 is the common settings, followed by the four
			// formats.
			mItems.add(getResources().getString(R.string.reader_settings_common));
			mItems.add(getResources().getString(R.string.reader_settings_read_mode_CEBX));
			mItems.add(getResources().getString(R.string.reader_settings_read_mode_PDF));
			mItems.add(getResources().getString(R.string.reader_settings_read_mode_TXT));
			mItems.add(getResources().getString(R.string.reader_settings_read_mode_EPUB));
			
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_CEBX_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_PDF_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_TXT_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_EPUB_discription));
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
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);	
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mNextIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_next_Icon);
				convertView.setTag(mSettingsItemHolder);	
			}
			else 
			{
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mNextIcon.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	
	/**
	 * One-row adapter for the upgrade-tip switch. Besides the title and description, it keeps a
	 * drawable per row showing the on or off state.
	 */
	private class ReaderSettingsUpgradeTipsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems ;
		private List<String> mItemsIntroduct ;
		private ArrayList<Drawable> mItemsValueIcon;
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsUpgradeTipsAdapter()
		{
			mInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItems.add(getResources().getString(R.string.tips_close_upgrade));

			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.tips_close_upgrade_describe));

			mItemsValueIcon = new ArrayList<Drawable>();
			// Built from the stored state so the row matches SettingsInfo when the screen opens;
			// onCLoseUpgradeTips replaces it on each tap.
			Drawable selectedIcon = getIcon(SettingsInfo.getInstance().getCloseUpgradeTipsState());
			mItemsValueIcon.add(selectedIcon);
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
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);	
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				// This row uses the more-icon slot rather than the next arrow and fills it with
				// the state drawable for its position.
				mSettingsItemHolder.mMoreIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
				convertView.setTag(mSettingsItemHolder);	
			}
			else 
			{
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
			mSettingsItemHolder.mMoreIcon.setImageDrawable(mItemsValueIcon.get(position));
			return convertView;
		}
		
		/**
		 * Always replaces row 0, the only row. notifyDataSetChanged then makes the list call
		 * getView again to show the new image.
		 */
		public void setIconChanged(Drawable value)
		{
			mItemsValueIcon.set(0, value);
			notifyDataSetChanged();
		}
	}
	/**
	 * One-row adapter for the storage path. The title is fixed, and the description shows the
	 * current path from SettingsInfo until setChanged replaces it after the user picks a folder.
	 */
	private class ReaderSettingsSystemViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems ;
		private List<String> mItemsIntroduct ;
		private ArrayList<Drawable> mItemsValueIcon;
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsSystemViewAdapter()
		{
			mInflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItems.add(getResources().getString(R.string.reader_settings_system_file_store_path));

			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(SettingsInfo.getInstance().getFileStorePath());

			Drawable selectedIcon = getResources().getDrawable(R.drawable.reader_settings_button_more);
			selectedIcon.setBounds(0, 0, selectedIcon.getIntrinsicWidth(), selectedIcon.getIntrinsicHeight());

			mItemsValueIcon = new ArrayList<Drawable>();
			mItemsValueIcon.add(selectedIcon);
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
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);	
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mMoreIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
				convertView.setTag(mSettingsItemHolder);	
			}
			else 
			{
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		/**
		 * id is a row index into mItemsIntroduct. SettingsHome only passes 0, and an index past
		 * the list's end would throw IndexOutOfBoundsException from set.
		 */
		public void setChanged(int id, String path)
		{
			mItemsIntroduct.set(id, path);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Maps a stored state to its switch image: STATE_OFF gives the off drawable, and every other
	 * value gives the on drawable.
	 */
	private Drawable getIcon(int value)
	{
		Drawable selectedIcon = null;
		if(value == SettingsBaseInfo.STATE_OFF)
			selectedIcon = getResources().getDrawable(R.drawable.button_gesture_page_off);
		else 
			selectedIcon = getResources().getDrawable(R.drawable.button_gesture_page_on);
		
		return selectedIcon;
	}
	
	/**选择存储根目录*/
	private void onSelStorePath()
	{
		//选择目录对话框监听
		OnFilePathBrowserListener onFilePathBrowserListener = new OnFilePathBrowserListener(){

			@Override
			public void onOkListener(String filePath) {
				// A chosen path is stored and marked changed, and row 0 of the system list shows
				// it at once; the write to storage waits for onDestroy. A null path only shows a
				// toast and keeps the old path.
				if (filePath != null) {
					//设置书籍存储路径
					SettingsInfo.getInstance().setChanges(true);
					SettingsInfo.getInstance().setFileStorePath(filePath);
					mReaderSettingsSystemViewAdapter.setChanged(0, filePath);
					
					// The dialog gets this activity as its OnConfirmDialog, so the user's answer
					// comes back through onConfirmOK or onConfirmQuit below, which set the
					// keep-old-books flag.
					YesNoDialog yesNoDialog=new YesNoDialog(SettingsHome.this, R.string.title_confirm_change_observed_folder, R.string.msg_confirm_change_observed_folder,SettingsHome.this);
					
				} 
				else
				{
					Toast.makeText(SettingsHome.this, R.string.error_null_reader_settings_store_path, Toast.LENGTH_SHORT).show();
				}
				
				
			}

			// Cancelling the browser changes nothing; the stored path and the list row stay as
			// they were.
			@Override
			public void onCancelListener(String defaultFolderPath) {
				
			}

		};
		

		// The browser starts at the current path. If no path is stored, the method returns here
		// and no browser is created.
		String filePath = SettingsInfo.getInstance().getFileStorePath();
		if(filePath == null)
		{
			return;
		}
		
		String title = getResources().getString(R.string.reader_settings_system_select_store_path);
		// The result comes back only through the listener above: onOkListener with the picked
		// path, or onCancelListener.
		new FilePathBrowserDlg(this, title, 2, filePath, onFilePathBrowserListener);
	}
	
	/**
	 * Flips the upgrade-tip state: STATE_ON becomes STATE_OFF, and any other value becomes
	 * STATE_ON with the on image. The icon is swapped first, then the new state is stored and
	 * saved at once, unlike the storage path, which waits for onDestroy. Example: a stored
	 * STATE_ON gives id STATE_OFF and the off drawable.
	 */
	private void onCLoseUpgradeTips()
	{
		int id;
		Drawable selectedIcon = null;
		if(SettingsInfo.getInstance().getCloseUpgradeTipsState() == SettingsBaseInfo.STATE_ON)
		{
			id = SettingsBaseInfo.STATE_OFF;
			selectedIcon = getResources().getDrawable(R.drawable.button_gesture_page_off);
			mReaderSettingsUpgradeTipsAdapter.setIconChanged(selectedIcon);
		}
		else
		{
			id = SettingsBaseInfo.STATE_ON;
			selectedIcon = getResources().getDrawable(R.drawable.button_gesture_page_on);
			mReaderSettingsUpgradeTipsAdapter.setIconChanged(selectedIcon);
		}
		
		SettingsInfo.getInstance().setCloseUpgradeTipsState(id);
		IOSettings.saveSettingsInfo();
	}

	@Override
	public void onConfirmOK() {
		// Confirming marks the settings changed again and sets the flag to keep the old books
		// after the folder change.
		SettingsInfo.getInstance().setChanges(true);
		
		SettingsInfo.getInstance().setReserveOldBooksWhenFolderChanged(true);
	}

	@Override
	public void onConfirmQuit() {
		
		// Declining clears the keep-old-books flag. The changed flag set in onOkListener stays as
		// it was.
		SettingsInfo.getInstance().setReserveOldBooksWhenFolderChanged(false);
	}
}
