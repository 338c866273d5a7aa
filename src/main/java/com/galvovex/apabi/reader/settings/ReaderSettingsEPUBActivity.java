/*
 * Shows and edits the reflowable EPUB reading settings: Chinese and Western font in one list, and
 * line spacing, paragraph spacing, alignment and indent in a second list. onCreate builds both
 * lists from the shared SettingsInfo singleton and keeps a snapshot of the six values in fields.
 * Each spacing, alignment or indent row opens a radio-button dialog whose OK button writes
 * straight into the singleton's EPUB object and updates the row text. Font rows start
 * ReaderSettingsFontActivity, and onStart reloads the font names when this screen comes back.
 * Every exit path calls refreshDrdState, which compares the singleton with the snapshot and, on
 * any difference, deletes the cached EPUB layout files and flags the reader.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.EPUB;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for reflowable EPUB text; it owns no settings storage of its own and reads and
 * writes the shared EPUB object held by SettingsInfo.
 */
public class ReaderSettingsEPUBActivity extends Activity{
    /**
     * Values captured once in onCreate, before any edit; isSettingsChanged compares the live
     * settings against them, so they must not be updated while the screen is open.
     */
    private int align;
    private int indent;
    private int lineSpaceType;
    private int paragraphSpace;
    /**
     * Adapter for the two font rows; onStart and its own constructor fill the value texts, and it
     * must exist before onStart runs.
     */
    private FontListViewAdapter mFontListViewAdapter;
    /**
     * Adapter for the four layout rows; every dialog's OK handler calls setTextChanged on it with
     * the row position it was opened for.
     */
    private OtherListViewAdapter mOtherListViewAdapter;
    /**
     * Row indexes of the font list; they must match the order in which FontListViewAdapter adds
     * its items, and the click listener switches on them.
     */
    public final int READING_REFLOW_FONT_CN_POSITION = 0;
    public final int READING_REFLOW_FONT_EN_POSITION = 1;
    /**
     * Row indexes of the second list, in the same order as OtherListViewAdapter adds its items;
     * changing one without the other opens the wrong dialog or updates the wrong row.
     */
    public final int READING_MODE_LINE_SPACE_POSITION = 0;
    public final int READING_MODE_PARAGRAPH_SPACE_POSITION = 1;
    public final int READING_MODE_ALIGN_TYPE_POSITION = 2;
    public final int READING_MODE_INDENT_TYPE_POSITION = 3;

    /**
     * Snapshot of the font file paths, compared with equals in isSettingsChanged; the empty
     * defaults are replaced in onCreate.
     */
    private String fontCnFullPath = "";
    private String fontEnFullPath = "";

    /**
     * Wires both list views and the two buttons, then takes the settings snapshot; the adapters
     * read the singleton themselves in their constructors, so both see the same values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtil.setFullScreenState(this, false);
        setContentView(R.layout.reader_settings_epub);
        // Scroll bars are hidden and footer dividers enabled on each list; the item click listener
        // picks the dialog or font screen by row position.
        ListView mFontSettingsLv = (ListView) findViewById(R.id.listview_reader_setting_epub_read_mode_font);
        mFontSettingsLv.setVerticalScrollBarEnabled(false);
        mFontSettingsLv.setFooterDividersEnabled(true);
        mFontSettingsLv.setOnItemClickListener(mFontSettingListener);
        
        mFontListViewAdapter = new FontListViewAdapter();
        mFontSettingsLv.setAdapter(mFontListViewAdapter);

        ListView mOtherSettingsLv = (ListView) findViewById(R.id.listview_reader_setting_epub_read_mode_others);
        mOtherSettingsLv.setVerticalScrollBarEnabled(false);
        mOtherSettingsLv.setFooterDividersEnabled(true);
        mOtherSettingsLv.setOnItemClickListener(mOthersSettingsListener);
        mOtherListViewAdapter = new OtherListViewAdapter();
        mOtherSettingsLv.setAdapter(mOtherListViewAdapter);

        // Back closes only this screen after refreshing the cache state; no result code is set, so
        // the caller receives the default result.
        findViewById(R.id.button_back).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        refreshDrdState();
                        finish();
                    }
                });
        // Finish also refreshes the cache state, then returns RESULTCODE_FINISH so that each
        // settings screen above this one closes in turn through its own onActivityResult.
        findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshDrdState();
                setResult(ActivityCode.RESULTCODE_FINISH);
                finish();
            }
        });
        // The snapshot is taken after the adapters and listeners are set up but before any dialog
        // can open, so it holds the values as they were on entry.
        final EPUB epubSettings = SettingsInfo.getInstance().getEPUBSettings();
        align = epubSettings.getAlign();
        indent = epubSettings.getIndent();
        lineSpaceType = epubSettings.getLineSpaceType();
        paragraphSpace = epubSettings.getParagraphSpaceType();
        fontCnFullPath = epubSettings.getCnCurFontFullPath();
        fontEnFullPath = epubSettings.getEnCurFontFullPath();
    }
    
    /**
     * Any other result, including a normal return from the font screen, is ignored here; the font
     * rows are refreshed in onStart instead.
     */
    @Override
    protected void onActivityResult(int requestResult, int resultCode, Intent data) {
        // Pass the "finish" result further up the settings chain
        if(resultCode == ActivityCode.RESULTCODE_FINISH){
            refreshDrdState();
            setResult(ActivityCode.RESULTCODE_FINISH);
            finish();
        }
    }

    /**
     * Analytics session tracking: each onPause is paired with the onResume hook below so the
     * library can measure time on this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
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

    /**
     * Runs on first start and again whenever the screen becomes visible after the font screen
     * closes, so the two font rows show whatever the font screen stored in the singleton.
     */
    @Override
    public void onStart() {
        // setTextChanged replaces the row value and calls notifyDataSetChanged, so the list
        // redraws with the new names.
        mFontListViewAdapter.setTextChanged(READING_REFLOW_FONT_CN_POSITION, getCnFontName());
        mFontListViewAdapter.setTextChanged(READING_REFLOW_FONT_EN_POSITION, getEnFontName());
        // onCreate calls this helper with false before the layout is set; here it is called with
        // true on every start.
        ScreenUtil.setFullScreenState(this, true);
        super.onStart();
    }

    /**
     * Dispatches font-row clicks; row 0 opens the Chinese font screen and row 1 the Western one,
     * any other position does nothing.
     */
    private AdapterView.OnItemClickListener mFontSettingListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (position) {
            case READING_REFLOW_FONT_CN_POSITION:
                onReflowCnFont(position);
                break;
            case READING_REFLOW_FONT_EN_POSITION:
                onReflowEnFont(position);
                break;
            }

        }

    };

    /**
     * Dispatches clicks in the second list to the matching dialog; each dialog receives the
     * position so its OK handler updates the same row.
     */
    private AdapterView.OnItemClickListener mOthersSettingsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (position) {
            case READING_MODE_LINE_SPACE_POSITION:
                onLineSpace(position);
                break;
            case READING_MODE_PARAGRAPH_SPACE_POSITION:
                onParagraphSpace(position);
                break;
            case READING_MODE_ALIGN_TYPE_POSITION:
                onAlignType(position);
                break;
                case READING_MODE_INDENT_TYPE_POSITION:
                    onIndentType(position);
                break;
            }

        }

    };
    
    /**
     * Maps the stored line-spacing constant to its display string for the row value; an unknown
     * constant shows the single-spacing text, the same choice the line-spacing dialog preselects.
     */
    private String getLineSpaceString() {
    	int lineSpaceType = SettingsInfo.getInstance().getEPUBSettings().getLineSpaceType();
    	String lineSpace;
         switch(lineSpaceType){
         case SettingsBaseInfo.LINE_GAP_ONE:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one);
        	 break;
         case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one_half_half);
        	 break;
         case SettingsBaseInfo.LINE_GAP_ONE_HALF:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one_half);
        	 break;
         case SettingsBaseInfo.LINE_GAP_DOUBLE:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_double);
        	 break;
         case SettingsBaseInfo.LINE_GAP_DEFAULT:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_default);
        	 break;
         default:
        	 lineSpace = getResources().getString(R.string.reader_settings_reflow_line_space_one);
             break;
         }
         return lineSpace;
    }

    /**
     * Maps the stored paragraph-spacing constant to its display string; a value that matches no
     * case falls through the switch and shows the zero-spacing text.
     */
    private String getParagraphSpaceString() {
    	int paragraphSpaceType = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpaceType();
        switch(paragraphSpaceType){
        case SettingsBaseInfo.PARA_SPACEING_ZERO:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_zero);
        case SettingsBaseInfo.PARA_SPACEING_HALF:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_zero_half);
        case SettingsBaseInfo.PARA_SPACEING_ONE:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_one);
        case SettingsBaseInfo.PARA_SPACEING_ONE_HALF:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_one_half);
        case SettingsBaseInfo.PARA_SPACEING_DOUBLE:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_double);
        case SettingsBaseInfo.PARA_SPACEING_DEFAULT:
        	return getResources().getString(R.string.reader_settings_reflow_paragraph_default);
        }
        return getResources().getString(R.string.reader_settings_reflow_paragraph_zero);
    }

    /**
     * Maps the stored alignment constant to its display string, falling back to the left-alignment
     * text for an unknown value, which is also what the alignment dialog preselects.
     */
    private String getAlignString() {
    	int alignType = SettingsInfo.getInstance().getEPUBSettings().getAlign();
         switch(alignType){
         case SettingsBaseInfo.ALIGN_TYPE_LEFT:
        	 return getResources().getString(R.string.reader_settings_reflow_align_left);
         case SettingsBaseInfo.ALIGN_TYPE_RIGHT:
        	 return getResources().getString(R.string.reader_settings_reflow_align_right);
         case SettingsBaseInfo.ALIGN_TYPE_CENTER:
        	 return getResources().getString(R.string.reader_settings_reflow_align_center);
         case SettingsBaseInfo.ALIGN_TYPE_JUSTIFY:
        	 return getResources().getString(R.string.reader_settings_reflow_align_justify);
         case SettingsBaseInfo.ALIGN_TYPE_DEFAULT:
        	 return getResources().getString(R.string.reader_settings_reflow_align_default);
         default:
        	 return getResources().getString(R.string.reader_settings_reflow_align_left);
         }
    }
    /**
     * Maps the stored indent constant to its display string; anything other than the two known
     * constants shows the two-character indent text.
     */
    private String getIndentString() {
    	int indentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        switch(indentType){
          case SettingsBaseInfo.INDENT_TYPE_TWO:
         	 return getResources().getString(R.string.reader_settings_reflow_indent_two);
          case SettingsBaseInfo.INDENT_TYPE_DEFAULT:
         	 return getResources().getString(R.string.reader_settings_reflow_indent_default);
          default:
         	 return getResources().getString(R.string.reader_settings_reflow_indent_two);
          }
     }

    /**
     * Opens the six-choice paragraph-spacing dialog; the radio labels come from the layout itself,
     * since this method sets no text on them.
     */
    private void onParagraphSpace(final int position) {
        RelativeLayout paragraphSpaceLayout = (RelativeLayout) View.inflate(
                this, R.layout.reader_settings_six_mode_dlg, null);
        // Buttons and title are set on the created dialog rather than on the builder, using the
        // older AlertDialog setters.
        AlertDialog paragraphSpaceDlg = new AlertDialog.Builder(this).create();
        paragraphSpaceDlg
                .setTitle(getString(R.string.reader_settings_reflow_paragraph_space_discription));
        paragraphSpaceDlg.setView(paragraphSpaceLayout);
        
        // The six layout buttons map in order to zero, half, one, one and a half, double and book
        // default.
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
        final RadioButton bookDefault = (RadioButton) paragraphSpaceLayout
                .findViewById(R.id.reader_settings_sixth_mode);
        // Preselects the button matching the stored value; an unknown value checks the
        // half-spacing button.
        int paragraphSpaceType = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpaceType();
        switch(paragraphSpaceType){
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
        case SettingsBaseInfo.PARA_SPACEING_DEFAULT:
        	bookDefault.setChecked(true);
        	break;
        default:
        	zeroHalf.setChecked(true);
        	break;
        }
        
        // Moving focus down from any option goes to the view with this id, keeping D-pad
        // navigation inside the dialog.
        zero.setNextFocusDownId(R.id.reader_settings_six_mode);
        zeroHalf.setNextFocusDownId(R.id.reader_settings_six_mode);
        one.setNextFocusDownId(R.id.reader_settings_six_mode);
        oneHalf.setNextFocusDownId(R.id.reader_settings_six_mode);
        two.setNextFocusDownId(R.id.reader_settings_six_mode);
        bookDefault.setNextFocusDownId(R.id.reader_settings_six_mode);
        
        // setButton adds the positive button; the dialog closes itself after the handler runs.
        paragraphSpaceDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// The global changed flag is set on every OK, even when the same value is
                    	// chosen again; the per-value comparison in isSettingsChanged decides
                    	// later whether cached files are deleted.
                    	SettingsInfo.getInstance().setChanges(true);
                        // The chain is tested in button order and the first checked button wins;
                        // if none is checked, only the flag above changes and the row text stays
                        // as it was.
                        if (zero.isChecked()) {
                            mOtherListViewAdapter.setTextChanged(
                                    position,
                                    getResources()
                                            .getString(
                                                    R.string.reader_settings_reflow_paragraph_zero));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ZERO);
                        } else if (zeroHalf.isChecked()) {
                            mOtherListViewAdapter.setTextChanged(
                                    position,
                                    getResources()
                                            .getString(
                                                    R.string.reader_settings_reflow_paragraph_zero_half));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_HALF);
                        } else if (one.isChecked()) {
                            mOtherListViewAdapter.setTextChanged(
                                    position,
                                    getResources()
                                            .getString(
                                                    R.string.reader_settings_reflow_paragraph_one));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ONE);
                        } else if (oneHalf.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_paragraph_one_half));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ONE_HALF);
                        } else if (two.isChecked()) {
                            mOtherListViewAdapter.setTextChanged(
                                    position,
                                    getResources()
                                            .getString(
                                                    R.string.reader_settings_reflow_paragraph_double));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_DOUBLE);
                        } else if (bookDefault.isChecked()) {
                            mOtherListViewAdapter.setTextChanged(
                                    position,
                                    getResources()
                                            .getString(
                                                    R.string.reader_settings_reflow_paragraph_default));
                            SettingsInfo.getInstance().getEPUBSettings().setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_DEFAULT);
                        }
                    }
                });

        // setButton2 adds the negative button; its empty handler means Cancel leaves the singleton
        // and the row text untouched.
        paragraphSpaceDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        paragraphSpaceDlg.show();
    }

    /**
     * Opens the alignment dialog on the shared five-choice layout, so the five button labels are
     * overwritten here with the alignment texts.
     */
    private void onAlignType(final int position) {
        RelativeLayout alignTypeLayout = (RelativeLayout) View.inflate(this,
                R.layout.reader_settings_five_mode_dlg, null);
        AlertDialog alignTypeDlg = new AlertDialog.Builder(this).create();
        alignTypeDlg
                .setTitle(getString(R.string.reader_settings_reflow_align_type_discription));
        alignTypeDlg.setView(alignTypeLayout);

        final RadioButton left = (RadioButton) alignTypeLayout
                .findViewById(R.id.reader_settings_first_mode);
        final RadioButton right = (RadioButton) alignTypeLayout
                .findViewById(R.id.reader_settings_second_mode);
        final RadioButton center = (RadioButton) alignTypeLayout
                .findViewById(R.id.reader_settings_third_mode);
        final RadioButton justify = (RadioButton) alignTypeLayout
                .findViewById(R.id.reader_settings_forth_mode);
        final RadioButton bookDefault = (RadioButton) alignTypeLayout
                .findViewById(R.id.reader_settings_fifth_mode);
        
        left.setText(getResources().getString(R.string.reader_settings_reflow_align_left));
        right.setText(getResources().getString(R.string.reader_settings_reflow_align_right));
        center.setText(getResources().getString(R.string.reader_settings_reflow_align_center));
        justify.setText(getResources().getString(R.string.reader_settings_reflow_align_justify));
        bookDefault.setText(getResources().getString(R.string.reader_settings_reflow_align_default));
        
        // Preselects from the stored alignment; an unknown value checks left, matching the
        // left-alignment fallback in getAlignString.
        int alignType = SettingsInfo.getInstance().getEPUBSettings().getAlign();
        switch(alignType){
        case SettingsBaseInfo.ALIGN_TYPE_LEFT:
        	left.setChecked(true);
        	break;
        case SettingsBaseInfo.ALIGN_TYPE_RIGHT:
        	right.setChecked(true);
        	break;
        case SettingsBaseInfo.ALIGN_TYPE_CENTER:
        	center.setChecked(true);
        	break;
        case SettingsBaseInfo.ALIGN_TYPE_JUSTIFY:
        	justify.setChecked(true);
        	break;
        case SettingsBaseInfo.ALIGN_TYPE_DEFAULT:
        	bookDefault.setChecked(true);
        	break;
        default:
        	left.setChecked(true);
        	break;
        }
        
        // Down focus from each button is sent to the view with this id, as in the other dialogs.
        left.setNextFocusDownId(R.id.reader_settings_five_mode);
        right.setNextFocusDownId(R.id.reader_settings_five_mode);
        center.setNextFocusDownId(R.id.reader_settings_five_mode);
        justify.setNextFocusDownId(R.id.reader_settings_five_mode);
        bookDefault.setNextFocusDownId(R.id.reader_settings_five_mode);
        
        // Writes the checked alignment into the singleton and the row text together, so the list
        // matches the stored value once the dialog closes.
        alignTypeDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Set on every OK regardless of whether the alignment actually differs.
                    	SettingsInfo.getInstance().setChanges(true);
                        if (left.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_align_left));
                            SettingsInfo.getInstance().getEPUBSettings().setAlign(SettingsBaseInfo.ALIGN_TYPE_LEFT);
                        } else if (right.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_align_right));
                            SettingsInfo.getInstance().getEPUBSettings().setAlign(SettingsBaseInfo.ALIGN_TYPE_RIGHT);
                        } else if (center.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_align_center));
                            SettingsInfo.getInstance().getEPUBSettings().setAlign(SettingsBaseInfo.ALIGN_TYPE_CENTER);
                        } else if (justify.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_align_justify));
                            SettingsInfo.getInstance().getEPUBSettings().setAlign(SettingsBaseInfo.ALIGN_TYPE_JUSTIFY);
                        } else if (bookDefault.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_align_default));
                            SettingsInfo.getInstance().getEPUBSettings().setAlign(SettingsBaseInfo.ALIGN_TYPE_DEFAULT);
                        }
                    }
                });

        // Cancel discards the choice; nothing was written yet, because only the OK handler touches
        // the settings.
        alignTypeDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alignTypeDlg.show();
    }

    /**
     * Opens the line-spacing dialog on the same five-choice layout as alignment and relabels the
     * buttons for the five spacing options.
     */
    private void onLineSpace(final int position) {
        RelativeLayout lineSpaceLayout = (RelativeLayout) View.inflate(this,
                R.layout.reader_settings_five_mode_dlg, null);
        AlertDialog lineSpaceDlg = new AlertDialog.Builder(this).create();
        lineSpaceDlg
                .setTitle(getString(R.string.reader_settings_reflow_line_space_discription));
        lineSpaceDlg.setView(lineSpaceLayout);

        final RadioButton lineSpaceOne = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_first_mode);
        final RadioButton lineSpaceOneHalfHalf = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_second_mode);
        final RadioButton lineSpaceOneHalf = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_third_mode);
        final RadioButton lineSpaceDouble = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_forth_mode);
        final RadioButton lineSpaceDefault = (RadioButton) lineSpaceLayout
                .findViewById(R.id.reader_settings_fifth_mode);
        
        lineSpaceOne.setText(getResources().getString(R.string.reader_settings_reflow_line_space_one));
        lineSpaceOneHalfHalf.setText(getResources().getString(R.string.reader_settings_reflow_line_space_one_half_half));
        lineSpaceOneHalf.setText(getResources().getString(R.string.reader_settings_reflow_line_space_one_half));
        lineSpaceDouble.setText(getResources().getString(R.string.reader_settings_reflow_line_space_double));
        lineSpaceDefault.setText(getResources().getString(R.string.reader_settings_reflow_line_space_default));
        
        // Preselects the stored spacing; an unknown value checks single spacing, in line with
        // getLineSpaceString.
        int lineSpaceType =  SettingsInfo.getInstance().getEPUBSettings().getLineSpaceType();
        switch(lineSpaceType){
        case SettingsBaseInfo.LINE_GAP_ONE:
        	lineSpaceOne.setChecked(true);
        	break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
        	lineSpaceOneHalfHalf.setChecked(true);
        	break;
        case SettingsBaseInfo.LINE_GAP_ONE_HALF:
        	lineSpaceOneHalf.setChecked(true);
        	break;
        case SettingsBaseInfo.LINE_GAP_DOUBLE:
        	lineSpaceDouble.setChecked(true);
        	break;
        case SettingsBaseInfo.LINE_GAP_DEFAULT:
        	lineSpaceDefault.setChecked(true);
        	break;
        default:
        	lineSpaceOne.setChecked(true);
            break;
        }

        // Down focus from each option goes to the view with this id.
        lineSpaceOne.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceOneHalfHalf.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceOneHalf.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceDouble.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceDefault.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);

        // For example, with double checked, the row at this position shows the double-spacing text
        // and the stored type becomes LINE_GAP_DOUBLE.
        lineSpaceDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Set on every OK press, before the checked option is examined.
                    	SettingsInfo.getInstance().setChanges(true);
                        if (lineSpaceOne.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_line_space_one));
                            SettingsInfo.getInstance().getEPUBSettings().setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE);
                        } else if (lineSpaceOneHalfHalf.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_line_space_one_half_half));
                            SettingsInfo.getInstance().getEPUBSettings().setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF);
                        } else if (lineSpaceOneHalf.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_line_space_one_half));
                            SettingsInfo.getInstance().getEPUBSettings().setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF);
                        } else if (lineSpaceDouble.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_line_space_double));
                            SettingsInfo.getInstance().getEPUBSettings().setLineSpaceType(SettingsBaseInfo.LINE_GAP_DOUBLE);
                        } else if (lineSpaceDefault.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_line_space_default));
                            SettingsInfo.getInstance().getEPUBSettings().setLineSpaceType(SettingsBaseInfo.LINE_GAP_DEFAULT);
                        }
                    }
                });

        // An empty negative handler: the dialog just closes and the singleton keeps its old line
        // spacing.
        lineSpaceDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        lineSpaceDlg.show();
    }

    /**
     * Opens the two-choice indent dialog, with labels set here for the two-character and
     * book-default options.
     */
    private void onIndentType(final int position){
        RelativeLayout indentTypeLayout = (RelativeLayout) View.inflate(this,
                R.layout.reader_settings_two_mode_dlg, null);
        AlertDialog indentTypeDlg = new AlertDialog.Builder(this).create();
        indentTypeDlg
                .setTitle(getString(R.string.reader_settings_reflow_indent_type_discription));
        indentTypeDlg.setView(indentTypeLayout);

        final RadioButton indentTypeTwo = (RadioButton) indentTypeLayout
                .findViewById(R.id.reader_settings_two_mode_dlg_first);
        final RadioButton indentTypeDefault = (RadioButton) indentTypeLayout
                .findViewById(R.id.reader_settings_two_mode_dlg_second);
        
        indentTypeTwo.setText(getResources().getString(R.string.reader_settings_reflow_indent_two));
        indentTypeDefault.setText(getResources().getString(R.string.reader_settings_reflow_indent_default));
        
    
        // Preselects the stored indent; any other value checks the two-character option, which is
        // also the text getIndentString falls back to.
        int indentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        switch(indentType){
           case SettingsBaseInfo.INDENT_TYPE_TWO:
          	 indentTypeTwo.setChecked(true);
          	break;
           case SettingsBaseInfo.INDENT_TYPE_DEFAULT:
          	 indentTypeDefault.setChecked(true);
          	break;
          	default:
          		indentTypeTwo.setChecked(true);
        }
        
        // Down focus from both options goes to the two-mode layout's container id.
        indentTypeTwo.setNextFocusDownId(R.id.reader_settings_two_mode_dlg_layout);
        indentTypeDefault.setNextFocusDownId(R.id.reader_settings_two_mode_dlg_layout);
        
        // Stores the checked indent and updates the row; if neither option is checked, only the
        // global changed flag is set.
        indentTypeDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	SettingsInfo.getInstance().setChanges(true);
                        if (indentTypeTwo.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_indent_two));
                            SettingsInfo.getInstance().getEPUBSettings().setIndent(SettingsBaseInfo.INDENT_TYPE_TWO);
                        } else if (indentTypeDefault.isChecked()) {
                            mOtherListViewAdapter
                                    .setTextChanged(
                                            position,
                                            getResources()
                                                    .getString(
                                                            R.string.reader_settings_reflow_indent_default));
                            SettingsInfo.getInstance().getEPUBSettings().setIndent(SettingsBaseInfo.INDENT_TYPE_DEFAULT);
                        }
                    }
                });
        // Cancel closes the dialog without touching the indent setting.
        indentTypeDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        indentTypeDlg.show();
        
    }

    /**
     * Starts the font chooser for the Chinese font; the extra and the request code carry the same
     * value, so the chooser can tell which font to edit and any result code comes back to
     * onActivityResult.
     */
    private void onReflowCnFont(final int position) {
        Intent urIntent = new Intent(this, ReaderSettingsFontActivity.class);
        urIntent.putExtra("EntryActivity", ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS);
        startActivityForResult(urIntent, ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS);
    }

    /**
     * Same as the Chinese font path, but with the request code for the Western font.
     */
    private void onReflowEnFont(final int position) {
        Intent urIntent = new Intent(this, ReaderSettingsFontActivity.class);
        urIntent.putExtra("EntryActivity", ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS);
        startActivityForResult(urIntent, ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS);
    }

    /**
     * Display name of the current Chinese font; returns an empty string when the EPUB settings
     * object or the stored name is null or empty.
     */
    private String getCnFontName() {
        if (SettingsInfo.getInstance().getEPUBSettings() != null) {
            String fontFullName = SettingsInfo.getInstance().getEPUBSettings()
                    .getCnCurFontName();
            if (fontFullName != null && fontFullName.length()!=0) {
                // The placeholder name "DefaultGBFontName" is replaced by a fixed display name, so
                // the row never shows the placeholder.
                if ("DefaultGBFontName".equals(fontFullName)) {
                    fontFullName = "方正兰亭刊黑";
                }
                return fontFullName;
            }
        }
        return "";
    }

    /**
     * Display name of the current Western font, with the same empty-string result on missing data
     * and the same placeholder replacement as the Chinese font.
     */
    private String getEnFontName() {
        if (SettingsInfo.getInstance().getEPUBSettings() != null) {
            String fontFullName = SettingsInfo.getInstance().getEPUBSettings()
                    .getEnCurFontName();
            if (fontFullName != null && fontFullName.length()!=0) {
                if ("DefaultGBFontName".equals(fontFullName)) {
                    fontFullName = "方正兰亭刊黑";
                }
                return fontFullName;
            }
        }
        return "";
    }

    /**
     * Adapter for the two font rows, backed by three parallel lists indexed by row position:
     * titles, descriptions and current values.
     */
    private class FontListViewAdapter extends BaseAdapter {
        /**
         * All three lists hold exactly two entries, in the order of the font row constants, and
         * only the value list changes after construction.
         */
        private List<String> mItems;
        private List<String> mItemsIntroduct;
        private List<String> mItemsValueText;
        /**
         * Holder of the row being bound; it is overwritten on every getView call, while the holder
         * that stays with a row lives in the view's tag.
         */
        private SettingsItemHolder mSettingsItemHolder;

        /**
         * Titles and descriptions come from string resources; the values are read from the
         * singleton at construction and refreshed later through setTextChanged.
         */
        FontListViewAdapter() {
            mItems = new ArrayList<String>();
            mItemsIntroduct = new ArrayList<String>();
            mItemsValueText = new ArrayList<String>();

            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_cn_font));
            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_en_font));

            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_cn_font_discription));
            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_en_font_discription));

            mItemsValueText.add(getCnFontName());
            mItemsValueText.add(getEnFontName());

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

        /**
         * Binds one row, inflating a new view with a holder only when no recycled view is passed
         * in and otherwise reusing the holder kept in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mSettingsItemHolder = new SettingsItemHolder();
                convertView = View.inflate(ReaderSettingsEPUBActivity.this,
                        R.layout.reader_settings_font_list_item, null);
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
            // The more icon is made visible on every bind, so a recycled view never keeps an
            // earlier hidden state.
            mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
            mSettingsItemHolder.mTitle.setText(mItems.get(position));
            // The description view is looked up by id and is set only when found in the inflated
            // font layout.
            if(mSettingsItemHolder.mDiscription!=null)
                mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
            mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));
            // Only rows at the two font positions receive the common item drawable explicitly.
            if(position == READING_REFLOW_FONT_CN_POSITION || position == READING_REFLOW_FONT_EN_POSITION)
                mSettingsItemHolder.mMoreIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.reader_settings_button_common_item_icon));
            return convertView;
        }

        /**
         * Replaces one value text and redraws the list; the position must be 0 or 1, or the list
         * throws IndexOutOfBoundsException.
         */
        void setTextChanged(int position, String mValue) {
            mItemsValueText.set(position, mValue);
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the four layout rows, built the same way as the font adapter with three parallel
     * lists of titles, descriptions and values.
     */
    private class OtherListViewAdapter extends BaseAdapter {
        private List<String> mItems;
        private List<String> mItemsIntroduct;
        private List<String> mItemsValueText;
        private SettingsItemHolder mSettingsItemHolder;

        /**
         * The add order here (line spacing, paragraph spacing, alignment, indent) fixes the row
         * indexes that the READING_MODE constants and the click listener depend on.
         */
        OtherListViewAdapter() {
            mItems = new ArrayList<String>();
            mItemsIntroduct = new ArrayList<String>();
            mItemsValueText = new ArrayList<String>();
            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_line_space));

            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_paragraph_space));
            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_align_type));

            mItems.add(getResources().getString(
                    R.string.reader_settings_reflow_indent_type));

            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_line_space_discription));
            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_paragraph_space_discription));
            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_align_type_discription));

            mItemsIntroduct
                    .add(getResources()
                            .getString(
                                    R.string.reader_settings_reflow_indent_type_discription));

            // Initial values come from the four mapping helpers, which read the singleton, so
            // unknown stored constants show each helper's fallback text.
            mItemsValueText.add(getLineSpaceString());
            mItemsValueText.add(getParagraphSpaceString());
            mItemsValueText.add(getAlignString());
            mItemsValueText.add(getIndentString());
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

        /**
         * Same holder and tag scheme as the font adapter, but with the common list item layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mSettingsItemHolder = new SettingsItemHolder();
                convertView = View.inflate(ReaderSettingsEPUBActivity.this,
                        R.layout.reader_settings_common_list_item, null);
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
            mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
            mSettingsItemHolder.mTitle.setText(mItems.get(position));
            // Unlike the font adapter, the description is set without a null check, so this layout
            // must provide the introduction view.
            mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
            mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));
            // Only the line-spacing and paragraph-spacing rows set the item drawable explicitly
            // here.
            if(position == READING_MODE_LINE_SPACE_POSITION || position == READING_MODE_PARAGRAPH_SPACE_POSITION)
                mSettingsItemHolder.mMoreIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.reader_settings_button_common_item_icon));
            return convertView;
        }

        /**
         * Called from each dialog's OK handler; replaces the value at position 0 to 3 and triggers
         * a redraw.
         */
        void setTextChanged(int position, String mValue) {
            mItemsValueText.set(position, mValue);
            notifyDataSetChanged();
        }
    }
    
    /**
     * A released back key refreshes the cache state first, then the default handling runs, which
     * for back closes the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            refreshDrdState();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    // Drops the cached EPUB layout files when any reading setting was changed
    private void refreshDrdState()
    {
        // Example: entry snapshot has left alignment, the user picks center and presses OK, so the
        // check is true and the cache is cleared; if the user picks left again before leaving, the
        // check is false and nothing is deleted.
        if(isSettingsChanged())
        {
            // Three steps on a change: mark the EPUB settings object as changed, delete the cached
            // EPUB layout files, and tell the reader data entry so it knows the EPUB settings
            // changed.
            SettingsInfo.getInstance().getEPUBSettings().setChanges(true);
            FileUtil.delEPUBDrdFiles();
            ReaderDataEntry.getInstance().setEpubSettingsChanged(true);
        }
    }
    
    /**
     * True when any of the six snapshot values differs from the current settings; ints are
     * compared by value and font paths with equals, so a path held in a new but equal string does
     * not count as a change.
     */
    private boolean isSettingsChanged()
    { 
        final EPUB epubSettings = SettingsInfo.getInstance().getEPUBSettings();
        // The snapshot side of each font comparison is the receiver of equals, and the current
        // path is the argument.
        return align != epubSettings.getAlign() ||
               indent != epubSettings.getIndent() || 
               lineSpaceType != epubSettings.getLineSpaceType() ||
               paragraphSpace != epubSettings.getParagraphSpaceType() || 
               !fontCnFullPath.equals(epubSettings.getCnCurFontFullPath()) || 
               !fontEnFullPath.equals(epubSettings.getEnCurFontFullPath());
    }

}
