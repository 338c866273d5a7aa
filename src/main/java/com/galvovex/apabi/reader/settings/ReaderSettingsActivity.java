/*
 * Builds the reader's settings menu as two lists and opens a sub-settings screen for the tapped
 * row. The FileExtName extra decides the read list: it begins with a common-settings row, followed
 * by the row for the matching format, or by CEBX, PDF and TXT rows when no extension is passed.
 * Taps on both lists go through onItemClick, which starts the chosen activity for a result. The
 * Finish button, or a RESULTCODE_FINISH coming back from a child, closes this screen. Change flags
 * in ReaderDataEntry are cleared on create, and settings are saved through IOSettings on destroy.
 */
package com.galvovex.apabi.reader.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * The inner adapters use this to inflate their rows.
	 */
	private Context mContext = this;
	
	/**
	 * Stays null until onCreate reads the extra. It is compared with equals, so only the exact
	 * strings "cebx", "pdf", "txt" and "epub" match. Any other value leaves the read list with
	 * just the common row.
	 */
	private String mFileExtName = null;
	
	/**
	 * Keeps titles and descriptions in two parallel lists that share indexes. For example, "epub"
	 * gives the titles [common, EPUB] and two rows.
	 */
	private class ReaderSettingsReadViewAdapter extends BaseAdapter
	{
		private List<String> mItems = new ArrayList<String>();
		private List<String> mItemsIntroduct = new ArrayList<String>();
		/**
		 * Scratch reference reused across getView calls; each row's own holder is stored as that
		 * row's tag.
		 */
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsReadViewAdapter()
		{
			mItems.add(getResources().getString(R.string.reader_settings_common));
			
			// With no extension the list gets three format rows at positions 1 to 3, and
			// onItemClick opens nothing for them.
			if (mFileExtName == null)
			{
				mItems.add(getResources().getString(R.string.reader_settings_read_mode_CEBX));
				mItems.add(getResources().getString(R.string.reader_settings_read_mode_PDF));
				mItems.add(getResources().getString(R.string.reader_settings_read_mode_TXT));
			}
			else
			{
				if (mFileExtName.equals("cebx"))
				{
					mItems.add(getResources().getString(R.string.reader_settings_read_mode_CEBX));
				}
				else if (mFileExtName.equals("pdf"))
				{
					mItems.add(getResources().getString(R.string.reader_settings_read_mode_PDF));
				}
				else if (mFileExtName.equals("txt"))
				{
					mItems.add(getResources().getString(R.string.reader_settings_read_mode_TXT));
				}
				else if (mFileExtName.equals("epub"))
				{
					mItems.add(getResources().getString(R.string.reader_settings_read_mode_EPUB));
				}
					
			}
			
			// Uses the same branches as the titles, so that mItemsIntroduct.get(position) in
			// getView lines up with mItems. Changing one chain without the other would misalign
			// the rows or throw IndexOutOfBoundsException.
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_discription));
			if (mFileExtName == null)
			{
				mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_CEBX_discription));
				mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_PDF_discription));
				mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_TXT_discription));
			}
			else
			{
				if (mFileExtName.equals("cebx"))
				{
					mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_CEBX_discription));
				}
				else if (mFileExtName.equals("pdf"))
				{
					mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_PDF_discription));
				}
				else if (mFileExtName.equals("txt"))
				{
					mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_TXT_discription));
				}
				else if (mFileExtName.equals("epub"))
				{
					mItemsIntroduct.add(getResources().getString(R.string.reader_settings_read_mode_EPUB_discription));
				}		
			}
		}
		
		@Override
        public int getCount()
        {
	        // The row count comes from the titles list only.
	        return mItems.size();
        }

		@Override
        public Object getItem(int position)
        {
	        return mItems.get(position);
        }

		@Override
        public long getItemId(int position)
        {
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
			View itemView;
			// A new row is inflated and its views looked up once. A recycled row gets its holder
			// back from the tag instead.
			if(convertView == null)
			{
				mSettingsItemHolder = new SettingsItemHolder();
				itemView = View.inflate(mContext, R.layout.reader_settings_common_list_item, null);
				mSettingsItemHolder.mTitle = (TextView)itemView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView)itemView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mNextIcon = (ImageView)itemView.findViewById(R.id.reader_settings_common_list_item_next_Icon);
				// The next icon is made visible only when a row is first inflated; recycled rows
				// keep that state.
				mSettingsItemHolder.mNextIcon.setVisibility(View.VISIBLE);
				itemView.setTag(mSettingsItemHolder);
				
			}
			else
			{
				itemView = convertView;
				mSettingsItemHolder = (SettingsItemHolder)itemView.getTag();
			}
			
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			
			return itemView;
        }
	}
	
	private class ReaderSettingsAboutReaderViewAdapter extends BaseAdapter
	{

		@Override
        public int getCount()
        {
	        // This list always has a single About row.
	        return 1;
        }

		@Override
        public Object getItem(int position)
        {
	        return position;
        }

		@Override
        public long getItemId(int position)
        {
	        return position;
        }

		/**
		 * A fresh row is inflated on every call with no recycling, which is acceptable for one
		 * row; the annotation silences the lint warning about it.
		 */
		@SuppressLint("ViewHolder")
		@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
			View itemView = View.inflate(mContext, R.layout.reader_settings_common_list_item, null);
			((TextView)itemView.findViewById(R.id.reader_settings_common_list_item_title)).setText(getString(R.string.reader_settings_about_us));
			((TextView)itemView.findViewById(R.id.reader_settings_common_list_item_introduction)).setText(getString(R.string.reader_settings_other_discription));
			
			return itemView;
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.setFullScreenState(this, false);
		
		setContentView(R.layout.cebx_reader_settings);
		
		// When there are no extras, mFileExtName stays null and the full list of formats is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mFileExtName = bundle.getString("FileExtName");
		}
		
		ListView mReaderSettingsReadLv = (ListView)findViewById(R.id.listview_CEBX_setting_read);
		mReaderSettingsReadLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsReadLv.setFooterDividersEnabled(false);
		// Both lists share this activity as their listener, and onItemClick tells them apart by
		// parent id.
		mReaderSettingsReadLv.setOnItemClickListener(this);
		// The adapter must be built after mFileExtName is read, because its constructor branches
		// on that field.
		mReaderSettingsReadLv.setAdapter(new ReaderSettingsReadViewAdapter());
		
		ListView mReaderSettingsAboutReaderLv = (ListView)findViewById(R.id.listview_CEBX_setting_about_reader);
		mReaderSettingsAboutReaderLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsAboutReaderLv.setOnItemClickListener(this);
		mReaderSettingsAboutReaderLv.setAdapter(new ReaderSettingsAboutReaderViewAdapter());
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderSettingsActivity.this.finish();
			}
		});
		
		findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderSettingsActivity.this.setResult(ActivityCode.RESULTCODE_FINISH);
				ReaderSettingsActivity.this.finish();
			}
		});
		
		// The TXT, EPUB and comment change flags are cleared every time this screen is created, so
		// any true value seen later was set after this point.
		ReaderDataEntry.getInstance().setTxtSettingsChanged(false);
		ReaderDataEntry.getInstance().setEpubSettingsChanged(false);
		ReaderDataEntry.getInstance().setCommentSettingsChanged(false);
	}
	
	protected void onActivityResult(int requestResult, int resultCode, Intent data)
	{
		// The request code is not checked, so every child screen that returns RESULTCODE_FINISH
		// closes this screen too.
		if (resultCode == ActivityCode.RESULTCODE_FINISH)
		{
			finish();
		}
	}
	
	public void onRestart()
	{
		super.onRestart();
	}
	
	public void onResume()
	 {
		 super.onResume();
		 
		 //友盟统计
		 MobclickAgent.onResume(this);
	 }
	 
	 public void onPause()
	 {
		 super.onPause();
		 //友盟统计
		 MobclickAgent.onPause(this);
	 }
	
	public void onStop()
	{
		super.onStop();
	}
	
	 public void onDestroy()
	 {
		 super.onDestroy();
		 
		 // 退出界面时存储配置信息
		 IOSettings.saveSettingsInfo();
	 }

	@Override
    public void onStart()
    {
		// As on the About screen, the full screen state is set before super.onStart.
		ScreenUtil.setFullScreenState(this, true);
	    super.onStart();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getId() == R.id.listview_CEBX_setting_read)
		{
			// Position 0 is always the common-settings row, whatever the extension.
			if (position == 0)
			{
				Intent urIntent= new Intent(ReaderSettingsActivity.this, ReaderSettingsCommonActivity.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_COMMON_SETTINGS);
			}
			else if (position == 1)
			{
				// Position 1 is the single format row chosen by the extension. With no extension
				// it is the CEBX row, and the tap is ignored.
				if (mFileExtName == null)
				{
					return;
				}
				else if (mFileExtName.equals("cebx"))
				{
					Intent urIntent= new Intent(ReaderSettingsActivity.this, ReaderSettingsCEBXActivity.class);
					// The font download extras are forwarded from this activity's own intent; if
					// the caller did not set them, null values are passed on.
					urIntent.putExtra("NeedDownloadFontName",getIntent().getSerializableExtra("NeedDownloadFontName"));
					urIntent.putExtra("NeedDownloadFontDetail",getIntent().getStringExtra("NeedDownloadFontDetail"));
					startActivityForResult(urIntent, ActivityCode.REQUESTCODE_CEBX_SETTINGS);
				}
				else if (mFileExtName.equals("pdf"))
				{
					Intent urIntent= new Intent(ReaderSettingsActivity.this, ReaderSettingsPDFActivity.class);
					startActivityForResult(urIntent, ActivityCode.REQUESTCODE_PDF_SETTINGS);
				}
				else if (mFileExtName.equals("txt"))
				{
					Intent urIntent= new Intent(ReaderSettingsActivity.this, ReaderSettingsTXTActivity.class);
					startActivityForResult(urIntent, ActivityCode.REQUESTCODE_TXT_SETTINGS);
				}
				else if (mFileExtName.equals("epub"))
				{
					Intent urIntent= new Intent(ReaderSettingsActivity.this, ReaderSettingsEPUBActivity.class);
					startActivityForResult(urIntent, ActivityCode.REQUESTCODE_EPUB_SETTINGS);
				}	
			}
		}
		
		// This is a separate if rather than else-if, but the two list ids differ, so at most one
		// block runs per tap.
		if (parent.getId() == R.id.listview_CEBX_setting_about_reader)
		{
			if (position == 0)
			{
				Bundle bundle = new Bundle();
				Intent urIntent= new Intent(ReaderSettingsActivity.this, AboutApabiReader.class);
				urIntent.putExtras(bundle);
				// The About screen's Finish button returns RESULTCODE_FINISH, which
				// onActivityResult turns into finishing this screen.
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_ABOUT_US_SETTINGS);
			}			
		}
	}	
}
