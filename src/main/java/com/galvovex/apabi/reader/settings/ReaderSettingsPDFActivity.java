/*
 * Settings screen for PDF reading with one row, the reflow font, which shows the current PDF font
 * name and opens ReaderSettingsFontActivity for a result. The row's value is read through
 * getFontName when the adapter is built and again in onRestart after the font screen returns. A
 * RESULTCODE_FINISH from the font screen is passed back up, so finishing there also closes this
 * screen and tells its caller to close. Analytics sessions are reported in onResume and onPause.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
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

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsPDFActivity extends Activity {
    /**
     * Kept as a field so that onRestart can update the displayed font.
     */
    private ReaderSettingsPDFReadViewAdapter mReaderSettingsPDFReadViewAdapter;

    /**
     * Row index of the only setting, the reflow font; both the click listener and getView test
     * against it.
     */
    public final int READING_REFLOW_FONT_POSITION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtil.setFullScreenState(this, false);
        setContentView(R.layout.reader_settings_pdf);
        ListView mReaderSettingsPDFReadLv = (ListView) findViewById(R.id.listview_reader_setting_pdf_read_mode);
        mReaderSettingsPDFReadLv.setVerticalScrollBarEnabled(false);
        mReaderSettingsPDFReadLv.setFooterDividersEnabled(true);
        mReaderSettingsPDFReadLv.setOnItemClickListener(mReaderSettingsPDFReadLvListener);
        mReaderSettingsPDFReadViewAdapter = new ReaderSettingsPDFReadViewAdapter();
        mReaderSettingsPDFReadLv.setAdapter(mReaderSettingsPDFReadViewAdapter);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without setting a result.
                finish();
            }
        });

        findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish sets RESULTCODE_FINISH so the screen that opened this one can close as
                // well.
                setResult(ActivityCode.RESULTCODE_FINISH);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int RequestResult, int resultCode, Intent data) {
        // A finish from the font screen is passed up and this screen closes too; other results are
        // ignored here, and the new font is shown by onRestart instead.
        if (resultCode == ActivityCode.RESULTCODE_FINISH) {
            setResult(ActivityCode.RESULTCODE_FINISH);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session tracking, paired with onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRestart() {
        // Returning from the font screen restarts this activity, so row 0 is refreshed with the
        // current PDF font name.
        mReaderSettingsPDFReadViewAdapter.setTextChanged(0, getFontName());
        ScreenUtil.setFullScreenState(this, true);
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        // onStart runs after onCreate, so this true replaces the false set in onCreate each time
        // the screen becomes visible.
        ScreenUtil.setFullScreenState(this, true);
        super.onStart();
    }

    AdapterView.OnItemClickListener mReaderSettingsPDFReadLvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only row 0 has an action.
            if (position == READING_REFLOW_FONT_POSITION) {
                onReflowFont(position);
            }
        }
    };

    /**
     * 启动字体选择界面
     */
    private void onReflowFont(int position) {
        Intent urIntent = new Intent(this, ReaderSettingsFontActivity.class);
        // The same code goes in the "EntryActivity" extra and is used as the request code, so the
        // result comes back to onActivityResult.
        urIntent.putExtra("EntryActivity", ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS);
        startActivityForResult(urIntent, ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS);
    }

    /**
     * Three parallel lists indexed by row hold the title, description and value text; each has one
     * entry, so the list shows one row.
     */
    private class ReaderSettingsPDFReadViewAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call; it only holds the holder of the row being bound.
         */
        private SettingsItemHolder mSettingsItemHolder;

        private List<String> mItems = new ArrayList<String>();
        private List<String> mItemsIntroduct = new ArrayList<String>();
        private List<String> mItemsValueText = new ArrayList<String>();

        ReaderSettingsPDFReadViewAdapter() {
            mItems.add(getResources().getString(R.string.reader_settings_reflow_font));
            mItemsIntroduct.add(getResources().getString(R.string.reader_settings_reflow_font_discription));
            // Initial value for row 0, read from the PDF settings.
            mItemsValueText.add(getFontName());
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                mSettingsItemHolder = new SettingsItemHolder();
                convertView = View.inflate(ReaderSettingsPDFActivity.this, R.layout.reader_settings_common_list_item, null);
                mSettingsItemHolder.mTitle = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_title);
                mSettingsItemHolder.mDiscription = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
                mSettingsItemHolder.mValue = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_value);
                mSettingsItemHolder.mMoreIcon = (ImageView) convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
                convertView.setTag(mSettingsItemHolder);
            } else {
                mSettingsItemHolder = (SettingsItemHolder) convertView.getTag();
            }

            mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
            mSettingsItemHolder.mTitle.setText(mItems.get(position));
            mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
            mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));

            if (position == READING_REFLOW_FONT_POSITION) {
                mSettingsItemHolder.mMoreIcon.setImageDrawable(getResources().getDrawable(R.drawable.reader_settings_button_common_item_icon));
            }

            return convertView;
        }

        /**
         * 属性变化
         */
        void setTextChanged(int position, String mValue) {
            // Replaces the value for that row and redraws the list; position must be an existing
            // index, here 0.
            mItemsValueText.set(position, mValue);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取字体的名字
     */
    private String getFontName() {
        // Returns an empty string when there are no PDF settings or no font name; the stored key
        // "DefaultGBFontName" is replaced by a fixed Chinese display name, and any other name is
        // returned as it is.
        if (SettingsInfo.getInstance().getPDFSettings() != null) {
            String mFontname = SettingsInfo.getInstance().getPDFSettings().getCurFontName();
            if (mFontname == null || mFontname.length() == 0) {
                return "";
            } else {
                if ("DefaultGBFontName".equals(mFontname)) {
                    mFontname = "方正兰亭刊黑";
                }
                return mFontname;
            }
        } else {
            return "";
        }
    }

}
