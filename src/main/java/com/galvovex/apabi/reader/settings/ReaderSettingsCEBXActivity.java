/*
 * Shows the CEBX reading settings screen: two check boxes for default style and paragraph indent,
 * and a five-row list for Chinese font, Western font, read mode, line spacing and paragraph
 * spacing. Every value is read from the CEBX part of the SettingsInfo singleton. The read mode and
 * spacing dialogs write their choice into that shared object as soon as OK is pressed. The check
 * box states are kept in fields and written only when Finish runs settingOK, which then saves
 * everything through IOSettings. The font rows open ReaderSettingsFontActivity for a result, and
 * onStart reloads both font names each time the screen becomes visible again.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsCEBXActivity extends Activity {
    private Context mContext = this;
    /**
     * Mirrors the default-style check box. While it is true, list rows ignore clicks and are drawn
     * grey. settingOK writes it out as "1" or "0".
     */
    private boolean defaultStyleChecked;// 默认样式
    /**
     * Mirrors the indent check box. Nothing in the list reads it; it is only written out by
     * settingOK.
     */
    private boolean SegmentTopChecked;// 段首缩进
    private CebxSettingAdapter mCebxSettingAdapter;
    /**
     * Holds the row holder most recently bound in getView, not one per row. changeTextColor
     * recolors whichever holder this points to, so it is only meaningful during a getView call.
     */
    private SettingsItemHolder mSettingsItemHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
        ScreenUtil.setFullScreenState(this, false);
        setContentView(R.layout.reader_settings_cebx);
        // init looks up views by id, so it has to run after setContentView has inflated the
        // layout.
        init();
    }

    private void init() {
        CheckBox cb_defaultStyle = (CheckBox) findViewById(R.id.cb_defaultStyle_reader_setting_cebx);
        String defaultStyle = SettingsInfo.getInstance().getCEBXSettings().getDefaultStyle();
        // A stored value that was never set counts as "1", so on first use the box starts checked
        // and the list starts locked.
        if(defaultStyle == null){
            defaultStyle = "1";
        }
        // Only the exact string "1" counts as checked; "0", an empty string or "true" all give
        // false.
        boolean isDefaultStyle = "1".equals(defaultStyle) ? true : false;
        cb_defaultStyle.setChecked(isDefaultStyle);
        defaultStyleChecked = isDefaultStyle;

        CheckBox cb_segmentTop = (CheckBox) findViewById(R.id.cb_segmentTop_reader_setting_cebx);
        String segmentTop = SettingsInfo.getInstance().getCEBXSettings().getSegmentTop();
        // The indent setting falls back to "0", which is unchecked, the opposite of the
        // default-style fallback.
        if(segmentTop == null){
            segmentTop = "0";
        }
        boolean isSegmentTop = "1".equals(segmentTop) ? true : false;
        cb_segmentTop.setChecked(isSegmentTop);
        SegmentTopChecked = isSegmentTop;
        // 字体设置
        ListView mFontSettingsLv = (ListView) findViewById(R.id.listview_reader_setting_cebx_read_mode_font);
        mFontSettingsLv.setVerticalScrollBarEnabled(false);// 去除滚动条
        // The adapter constructor reads the current font, mode and spacing values, so the settings
        // must already be loaded at this point.
        mCebxSettingAdapter = new CebxSettingAdapter();
        mFontSettingsLv.setAdapter(mCebxSettingAdapter);

        cb_defaultStyle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both the global and the CEBX-level change flags are raised, but nothing is
                // stored until Finish is pressed.
                SettingsInfo.getInstance().setChanges(true);// 设置有改动
                SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
                defaultStyleChecked = isChecked;
                // Refreshing the list re-runs getView, which calls changeTextColor with the new
                // flag. Rows turn grey when checked and return to normal colors when unchecked.
                mCebxSettingAdapter.notifyDataSetChanged();
            }
        });
        cb_segmentTop.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsInfo.getInstance().setChanges(true);// 设置有改动
                SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
                // Only the field changes here; the indent check box does not affect how the list
                // is drawn.
                SegmentTopChecked = isChecked;
                mCebxSettingAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without calling settingOK, so check box changes are
                // dropped. Choices already made in the dialogs stay in the shared SettingsInfo
                // with their change flags set, but this screen does not save them.
                ReaderSettingsCEBXActivity.this.finish();// 结束当前页面
            }
        });
        // 完成
        findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingOK();
            }
        });
    }

    /**
     * Copies both check box fields into the CEBX settings as "1" or "0", stores the whole settings
     * object, reports RESULTCODE_FINISH to the caller and closes. It runs from Finish and also
     * when the font screen returns that same code.
     */
    private void settingOK() {
        // 默认样式
        SettingsInfo.getInstance().getCEBXSettings()
                .setDefaultStyle(defaultStyleChecked ? "1" : "0");
        // 段首缩进
        SettingsInfo.getInstance().getCEBXSettings()
                .setSegmentTop(SegmentTopChecked ? "1" : "0");
        // The save comes after both setters so the stored settings include the two check box
        // values.
        IOSettings.saveSettingsInfo();// 保存设置
        // setResult is called before finish so the code reaches the activity that started this
        // one.
        setResult(ActivityCode.RESULTCODE_FINISH);
        ReaderSettingsCEBXActivity.this.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理返回码
        if (resultCode == ActivityCode.RESULTCODE_FINISH) {
            settingOK();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session that onResume started; the two calls are paired.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page session that onPause ends.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        // onStart runs on first display and again on each return from the font screen, so rows 0
        // and 1 pick up any font chosen there. The adapter already exists because onCreate runs
        // before onStart.
        mCebxSettingAdapter.setTextChanged(0, getCnFontName());// 重排中文字体
        mCebxSettingAdapter.setTextChanged(1, getEnFontName());// 重排英文字体
        // onCreate cleared full-screen mode; from here on the screen is shown full screen.
        ScreenUtil.setFullScreenState(this, true);// 全屏
        super.onStart();
    }

    /*
     * 根据是否使用默认样式来改变文字颜色
     */
    private void changeTextColor() {
        // Picks grey colors when the default style is on and the normal item colors when it is
        // off. Only the holder currently in mSettingsItemHolder is affected, which is the row
        // getView is binding. After recoloring, the adapter is asked to refresh.
        if (defaultStyleChecked) {
            mSettingsItemHolder.mTitle.setTextColor(getResources().getColor(
                    R.color.cebx_setting_font_gray));
            mSettingsItemHolder.mDiscription.setTextColor(getResources().getColor(
                    R.color.cebx_setting_font_gray_light));
            mSettingsItemHolder.mValue.setTextColor(getResources().getColor(
                    R.color.cebx_setting_font_gray_light));
            mCebxSettingAdapter.notifyDataSetChanged();
        } else {
            mSettingsItemHolder.mTitle.setTextColor(getResources().getColor(
                    R.color.reader_settings_item_theme_color));
            mSettingsItemHolder.mDiscription.setTextColor(getResources().getColor(
                    R.color.reader_settings_item_introduction_color));
            mSettingsItemHolder.mValue.setTextColor(getResources().getColor(
                    R.color.reader_settings_item_introduction_color));
            mCebxSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the font picker. A value of 0 selects the Chinese font request code and 1 selects the
     * Western one; the list only calls this with 0 or 1. The same code is sent as the
     * "EntryActivity" extra and used as the request code, so the picker knows which font it is
     * editing.
     */
    private void onReflowCFont(int what) {
        int requestCode = -1;
        if (what == 0) {
            requestCode = ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS;
        } else if (what == 1) {
            requestCode = ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS;
        }
        Intent urIntent = new Intent(ReaderSettingsCEBXActivity.this,
                ReaderSettingsFontActivity.class);
        urIntent.putExtra("EntryActivity", requestCode);
        // The two font-download extras are passed through from this screen's own intent unchanged.
        // If they are absent, null values are forwarded.
        urIntent.putExtra("NeedDownloadFontName",
                getIntent().getSerializableExtra("NeedDownloadFontName"));
        urIntent.putExtra("NeedDownloadFontDetail",
                getIntent().getStringExtra("NeedDownloadFontDetail"));
        startActivityForResult(urIntent, requestCode);
    }

    /**
     * Shows a two-choice dialog for the read mode. If the stored mode is REFLOW, the reflow button
     * starts checked; any other value checks the fixed button. OK stores the mode at once and
     * updates the row text at the given position, while Cancel only closes the dialog.
     */
    private void onReadMode(final int position) {
        LinearLayout readModeLayout = (LinearLayout) View.inflate(mContext,
                R.layout.reader_settings_common_mode_dlg, null);// 载入摸态窗口界面
        AlertDialog readModeDlg = new AlertDialog.Builder(ReaderSettingsCEBXActivity.this).create();
        readModeDlg.setTitle(getString(R.string.reader_settings_select_read_mode));// 设置标题
        readModeDlg.setView(readModeLayout);
        final RadioButton readModeReflow = (RadioButton) readModeLayout
                .findViewById(R.id.reader_common_mode_one);
        final RadioButton readModeFixed = (RadioButton) readModeLayout
                .findViewById(R.id.reader_common_mode_two);
        if (SettingsInfo.getInstance().getCEBXSettings().getReadMode() == SettingsBaseInfo.READ_STATE_REFLOW){
            readModeReflow.setChecked(true);
        }else{
            readModeFixed.setChecked(true);
        }
        // Sets where D-pad focus moves when going down from each radio button.
        readModeReflow.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);
        readModeFixed.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);
        readModeDlg.setButton(ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SettingsInfo.getInstance().setChanges(true);// 设置有改动
                        SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
                        // Anything other than reflow is treated as fixed, so exactly one of the
                        // two modes is always stored on OK.
                        if(readModeReflow.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position,
                                    getResources().getString(R.string.reader_settings_read_mode_flow));// 重排模式设置
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setReadMode(SettingsBaseInfo.READ_STATE_REFLOW);
                        } else {
                            mCebxSettingAdapter.setTextChanged(position,
                                    getResources().getString(R.string.reader_settings_read_mode_fixed));// 版式模式设置
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setReadMode(SettingsBaseInfo.READ_STATE_FIXED);
                        }
                    }
                });
        readModeDlg.setButton2(ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        readModeDlg.show();
    }

    /**
     * Turns the stored read mode into its label. Any value other than FIXED or REFLOW is shown
     * with the reflow label.
     */
    private String getReadModeString() {
        int readMode = SettingsInfo.getInstance().getCEBXSettings().getReadMode();
        String value = null;
        switch (readMode) {
        case SettingsBaseInfo.READ_STATE_FIXED:
            value = getResources().getString(R.string.reader_settings_read_mode_fixed);
            break;
        case SettingsBaseInfo.READ_STATE_REFLOW:
            value = getResources().getString(R.string.reader_settings_read_mode_flow);
            break;
        default:
            value = getResources().getString(R.string.reader_settings_read_mode_flow);
            break;
        }
        return value;
    }

    /**
     * Shows a four-choice line-spacing dialog. The layout's buttons are relabelled with the
     * spacing strings, and the button matching the stored type is pre-checked, with LINE_GAP_ONE
     * used for unknown values. OK stores the choice and updates the row text.
     */
    private void onLineSpace(final int position) {
        RelativeLayout lineSpaceLayout = (RelativeLayout) View.inflate(mContext,
                R.layout.reader_settings_four_mode_dlg, null);
        AlertDialog lineSpaceDlg = new AlertDialog.Builder(ReaderSettingsCEBXActivity.this).create();
        lineSpaceDlg
                .setTitle(getString(R.string.reader_settings_reflow_line_space_discription));
        lineSpaceDlg.setView(lineSpaceLayout);
        final RadioButton one = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_four_mode_dlg_first);
        final RadioButton oneHalfHalf = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_four_mode_dlg_second);
        final RadioButton oneHalf = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_four_mode_dlg_third);
        final RadioButton two = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_four_mode_dlg_forth);

        one.setText(getResources().getString(R.string.reader_settings_reflow_line_space_one));
        oneHalfHalf.setText(getResources().getString(
                R.string.reader_settings_reflow_line_space_one_half_half));
        oneHalf.setText(getResources()
                .getString(R.string.reader_settings_reflow_line_space_one_half));
        two.setText(getResources().getString(R.string.reader_settings_reflow_line_space_double));

        // 设置初始的选中项
        int lineSpaceType = SettingsInfo.getInstance().getCEBXSettings().getLineSpaceType();
        switch (lineSpaceType) {
        case SettingsBaseInfo.LINE_GAP_ONE:
            one.setChecked(true);
            break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
            oneHalfHalf.setChecked(true);
            break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF:
            oneHalf.setChecked(true);
            break;
        case SettingsBaseInfo.LINE_GAP_DOUBLE:
            two.setChecked(true);
            break;
        default:
            one.setChecked(true);
            break;
        }
        one.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        oneHalf.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        two.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        lineSpaceDlg.setButton(ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SettingsInfo.getInstance().setChanges(true);// 设置有改动
                        SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
                        // The chain checks the buttons in display order. If none is checked, only
                        // the change flags are raised and neither the row text nor the stored type
                        // changes.
                        if (one.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_line_space_one));// 重排一行设置改变
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE);
                        } else if (oneHalfHalf.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_line_space_one_half_half));
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF);
                        } else if (oneHalf.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_line_space_one_half));
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF);
                        } else if (two.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_line_space_double));
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setLineSpaceType(SettingsBaseInfo.LINE_GAP_DOUBLE);
                        }
                    }
                });
        lineSpaceDlg.setButton2(ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        lineSpaceDlg.show();
    }

    /**
     * Shows a five-choice paragraph-spacing dialog. The button matching the stored type is
     * pre-checked, and PARA_SPACEING_HALF is used when the stored value is unknown. OK stores the
     * choice and updates the row text.
     */
    private void onParagraphSpace(final int position) {
        RelativeLayout paragraphSpaceLayout = (RelativeLayout) View.inflate(mContext,
                R.layout.reader_settings_five_mode_dlg, null);
        AlertDialog paragraphSpaceDlg = new AlertDialog.Builder(ReaderSettingsCEBXActivity.this)
                .create();
        paragraphSpaceDlg.setTitle(getString(R.string.reader_settings_reflow_paragraph_space_discription));
        paragraphSpaceDlg.setView(paragraphSpaceLayout);

        final RadioButton zero = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_first_mode);
        final RadioButton zeroHalf = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_second_mode);
        final RadioButton one = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_third_mode);
        final RadioButton oneHalf = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_forth_mode);
        final RadioButton two = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_fifth_mode);

        // 设置初始的选中项
        int paraType = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpaceType();
        switch (paraType) {
        case SettingsBaseInfo.PARA_SPACEING_ZERO:
            zero.setChecked(true);
            break;
        case SettingsBaseInfo.PARA_SPACEING_HALF:
            zeroHalf.setChecked(true);
            break;
        case SettingsBaseInfo.PARA_SPACEING_ONE:
            one.setChecked(true);
            break;
        case SettingsBaseInfo.PARA_SPACEING_ONE_HALF:
            oneHalf.setChecked(true);
            break;
        case SettingsBaseInfo.PARA_SPACEING_DOUBLE:
            two.setChecked(true);
            break;
        default:
            zeroHalf.setChecked(true);
            break;
        }
        // All five buttons send downward D-pad focus to the same view id.
        zero.setNextFocusDownId(R.id.reader_settings_five_mode);
        zeroHalf.setNextFocusDownId(R.id.reader_settings_five_mode);
        one.setNextFocusDownId(R.id.reader_settings_five_mode);
        oneHalf.setNextFocusDownId(R.id.reader_settings_five_mode);
        two.setNextFocusDownId(R.id.reader_settings_five_mode);
        paragraphSpaceDlg.setButton(
                ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SettingsInfo.getInstance().setChanges(true);// 设置有改动
                        SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
                        // Each branch changes the row label and the stored type together, so the
                        // list text and the setting stay in step.
                        if (zero.isChecked()) {
                            mCebxSettingAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_paragraph_zero));// 重排无间距设置改变
                            SettingsInfo
                                    .getInstance()
                                    .getCEBXSettings()
                                    .setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ZERO);
                        } else if (zeroHalf.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_paragraph_zero_half));
                            SettingsInfo
                                    .getInstance()
                                    .getCEBXSettings()
                                    .setParagraphSpaceType(
                                            SettingsBaseInfo.PARA_SPACEING_HALF);
                        } else if (one.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_paragraph_one));
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ONE);
                        } else if (oneHalf.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                            R.string.reader_settings_reflow_paragraph_one_half));
                            SettingsInfo
                                    .getInstance()
                                    .getCEBXSettings()
                                    .setParagraphSpaceType(
                                            SettingsBaseInfo.PARA_SPACEING_ONE_HALF);
                        } else if (two.isChecked()) {
                            mCebxSettingAdapter.setTextChanged(position, getResources().getString(
                                    R.string.reader_settings_reflow_paragraph_double));
                            SettingsInfo.getInstance().getCEBXSettings()
                                    .setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_DOUBLE);
                        }
                    }
                });
        paragraphSpaceDlg.setButton2(
                ReaderSettingsCEBXActivity.super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        paragraphSpaceDlg.show();
    }

    /**
     * The starting value is overwritten in every branch of the switch. An unknown type is labelled
     * like LINE_GAP_ONE.
     */
    private String getLineSpaceString() {
        int lineSpaceType = SettingsInfo.getInstance().getCEBXSettings().getLineSpaceType();
        String lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one);
        switch (lineSpaceType) {
        case SettingsBaseInfo.LINE_GAP_ONE:
            lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one);
            break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
            lineSpace = getResources().getString(
                    R.string.reader_settings_reflow_line_space_one_half_half);
            break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF:
            lineSpace = getResources().getString(
                    R.string.reader_settings_reflow_line_space_one_half);
            break;
        case SettingsBaseInfo.LINE_GAP_DOUBLE:
            lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_double);
            break;
        default:
            lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one);
            break;
        }
        return lineSpace;
    }

    /**
     * Turns the stored paragraph-spacing type into its label. An unknown type is labelled like
     * PARA_SPACEING_ZERO.
     */
    private String getParagraphSpaceString() {
        int textSpaceLine = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpaceType();
        String value = getResources().getString(R.string.reader_settings_reflow_paragraph_zero);
        switch (textSpaceLine) {
        case SettingsBaseInfo.PARA_SPACEING_ZERO:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_zero);
            break;
        case SettingsBaseInfo.PARA_SPACEING_HALF:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_zero_half);
            break;
        case SettingsBaseInfo.PARA_SPACEING_ONE:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_one);
            break;
        case SettingsBaseInfo.PARA_SPACEING_ONE_HALF:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_one_half);
            break;
        case SettingsBaseInfo.PARA_SPACEING_DOUBLE:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_double);
            break;
        default:
            value = getResources().getString(R.string.reader_settings_reflow_paragraph_zero);
            break;
        }
        return value;
    }
    /*
     * 获取当前中文字体名字
     */
    private String getCnFontName() {
        String fontFullName = "";
        if (SettingsInfo.getInstance().getCEBXSettings() != null) {
            fontFullName = SettingsInfo.getInstance().getCEBXSettings()
                    .getCnCurFontName();
            if (fontFullName == null || fontFullName.length() == 0) {
                fontFullName = "";
            } else {
                if("DefaultGBFontName".equals(fontFullName)) {
                	// The marker value is swapped for this literal before display, so the row
                	// never shows the marker string itself.
                	fontFullName = "\u65b9\u6b63\u5170\u4ead\u520a\u9ed1";
                }
            }
        }
        return fontFullName;
    }
    /*
     * 获取当前英文字体名字
     */
    private String getEnFontName() {
        String fontFullName = "";
        if (SettingsInfo.getInstance().getCEBXSettings() != null) {
            fontFullName = SettingsInfo.getInstance().getCEBXSettings()
                    .getEnCurFontName();
            if (fontFullName == null || fontFullName.length() == 0) {
                fontFullName = "";
            } else {
                if("DefaultGBFontName".equals(fontFullName)) {
                	fontFullName = "\u65b9\u6b63\u5170\u4ead\u520a\u9ed1";
                }
            }
        }
        return fontFullName;
    }
    /**
     * Backs the five-row list with three parallel lists: titles, descriptions and current values.
     * Each list is filled in the same order, so one index is the row position and also the case
     * number in the click switch. Adding a row means extending all three lists and the switch.
     */
    private class CebxSettingAdapter extends BaseAdapter {
        private List<String> mItems = new ArrayList<String>();
        private List<String> mItemsIntroduct = new ArrayList<String>();
        private List<String> mItemsValueText = new ArrayList<String>();

        CebxSettingAdapter() {
            mItems.add(getResources().getString(R.string.reader_settings_reflow_cn_font));
            mItems.add(getResources().getString(R.string.reader_settings_reflow_en_font));
            mItems.add(getResources().getString(R.string.reader_settings_read_mode));
            mItems.add(getResources().getString(R.string.reader_settings_reflow_line_space));
            mItems.add(getResources().getString(R.string.reader_settings_reflow_paragraph_space));

            mItemsIntroduct.add(getResources().getString(
                    R.string.reader_settings_reflow_cn_font_discription));
            mItemsIntroduct.add(getResources().getString(
                    R.string.reader_settings_reflow_en_font_discription));
            mItemsIntroduct.add(getResources().getString(
                    R.string.reader_settings_read_mode_discription));
            mItemsIntroduct.add(getResources().getString(
                    R.string.reader_settings_reflow_line_space_discription));
            mItemsIntroduct.add(getResources().getString(
                    R.string.reader_settings_reflow_paragraph_space_discription));

            // The value texts are a snapshot taken at construction. Later changes reach the list
            // only through setTextChanged.
            mItemsValueText.add(getCnFontName());
            mItemsValueText.add(getEnFontName());
            mItemsValueText.add(getReadModeString());
            mItemsValueText.add(getLineSpaceString());
            mItemsValueText.add(getParagraphSpaceString());
        }

        public int getCount() {
            // The row count comes from mItems, so the other two lists must have at least as many
            // entries.
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // The row id is simply the row position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is none to recycle. Its holder is stored
            // in the view's tag and read back on reuse.
            if (convertView == null) {
                // The holder is assigned to the activity field, not a local variable, so
                // changeTextColor can reach the row being bound.
                mSettingsItemHolder = new SettingsItemHolder();
                convertView = View.inflate(mContext, R.layout.reader_settings_font_list_item, null);
                mSettingsItemHolder.item = (RelativeLayout) convertView
                        .findViewById(R.id.reader_settings_common_list_item);
                mSettingsItemHolder.mTitle = (TextView) convertView
                        .findViewById(R.id.reader_settings_common_list_item_title);
                mSettingsItemHolder.mDiscription = (TextView) convertView
                        .findViewById(R.id.reader_settings_common_list_item_introduction);
                mSettingsItemHolder.mValue = (TextView) convertView
                        .findViewById(R.id.reader_settings_common_list_item_value);
                mSettingsItemHolder.mMoreIcon = (ImageView) convertView
                        .findViewById(R.id.reader_settings_common_list_item_more_Icon);
                convertView.setTag(mSettingsItemHolder);
            } else {
                mSettingsItemHolder = (SettingsItemHolder) convertView.getTag();
            }
            // The more icon is made visible on every bind, because recycled views keep their
            // earlier state.
            mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
            mSettingsItemHolder.mTitle.setText(mItems.get(position));
            mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
            mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));
            // A fresh listener is attached on each bind and captures this call's position, so a
            // recycled view opens the dialog for the row it now shows.
            mSettingsItemHolder.item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                	//使用默认样式，不可点击
                    if(defaultStyleChecked)
                        return;
                    switch (position) {
                    case 0:
                    case 1:
                    	onReflowCFont(position);
                        break;
                    case 2:
                        onReadMode(position);
                        break;
                    case 3:
                        onLineSpace(position);
                        break;
                    case 4:
                        onParagraphSpace(position);
                        break;
                    // Positions past 4 do nothing; the list only has five rows.
                    default:
                    }
                }
            });
            // Colors the row just bound according to the default-style flag.
            changeTextColor();
            // Rows 0 to 3 are given the item icon drawable. Row 4 is not, so it shows the layout's
            // drawable or whichever one a recycled view last had.
            if (position == 0 || position == 1 || position == 2 || position == 3) {
                mSettingsItemHolder.mMoreIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.reader_settings_button_common_item_icon));
            }
            return convertView;
        }

        /**
         * Replaces the value text for one row and redraws the list. The position must be between 0
         * and 4, or the list set call throws IndexOutOfBoundsException.
         */
        void setTextChanged(int position, String mValue) {
            mItemsValueText.set(position, mValue);
            notifyDataSetChanged();
        }
    }
}
