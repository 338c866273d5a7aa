/*
 * Lets the user choose, import, delete and toggle fonts for one reading mode, chosen by the
 * EntryActivity intent extra, and stores the choice in the matching SettingsInfo section. Fonts
 * come from two merged sources: the custom list held by ReaderDataEntry and the static fontsList
 * parsed from set_fonts.xml under Tools.sdcardFontPath. The adapter keeps one label per custom
 * font in mItemsValueText, and edits add or remove at the same index in both lists and then
 * rewrite the XML. On Finish, EPUB and TXT font paths are compared with the snapshot taken in
 * init, so cached DRD files are deleted only after a change.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.FontInfo.SingleFontInfo;
import com.galvovex.apabi.domain.settings.EPUB;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.domain.settings.TXT;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.file.FilePathBrowserDlg;
import com.galvovex.apabi.reader.file.OnFilePathBrowserListener;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ScreenUtil;
import com.galvovex.apabi.util.ixravik.FontReceiver;
import com.galvovex.apabi.util.ixravik.PullFontService;
import com.ixravik.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that also handles list clicks itself; init must run before any other callback, because it
 * creates the receiver registration, the adapter and the snapshot that onDestroy, onItemClick and
 * the Finish button rely on.
 */
public class ReaderSettingsFontActivity extends Activity implements
        OnItemClickListener {

    /**
     * Directory prefix that the code joins to file names by plain string concatenation, as in
     * fontFilePath + "set_fonts.xml", so it has to end with a separator. It is reloaded from
     * Tools.sdcardFontPath in init, onRestart and refreshIxraVikXmlFile.
     */
    public static String fontFilePath = null;

    /**
     * Fonts parsed from set_fonts.xml, shared by every instance because it is static.
     * getFontFilesList replaces it on each read, and the entry whose state is 1 is the one marked
     * active in the XML.
     */
    public static List<SingleFontInfo> fontsList = null;

    /**
     * Static, so it lasts across instances until onDestroy sets it back to true. While true, the
     * file browser opens at the external storage root instead of the last used folder.
     */
    private static boolean mIsFirstSettingFontPath = true;

    /**
     * Last font file chosen or seen in the browser; onSelFontPath opens the next browse in this
     * path's parent folder.
     */
    private static String mLastFontFilePath = null;

    /**
     * Preview label that setCurrentTypeFace redraws in the chosen typeface, together with
     * mCurrentEngFont.
     */
    private TextView mCurrentChnFont;

    private TextView mCurrentEngFont;

    /**
     * Preview container whose background setCurrentTheme sets to match the reading theme.
     */
    private LinearLayout mCurrentTheme;

    /**
     * Row labels the adapter shows, and getCount counts these rather than the fonts. Label i is
     * meant to belong to mCustomFontFileList entry i, which is why deletions remove the same index
     * from both lists. The adapter constructor creates it when it is still null.
     */
    public List<String> mItemsValueText;

    /**
     * Holds whatever ReaderDataEntry.getCustomFontList returns, fetched again in init and
     * onRestart; adds and removes made here act on that returned list.
     */
    public ArrayList<SingleFontInfo> mCustomFontFileList = null;
    private ReaderSettingsFontViewAdapter mReaderSettingsFontViewAdapter;

    // 字体是否设置
    private boolean mIsSetFont = false;

    /**
     * Created with the activity, registered in init for ACTION_STOPUSEING only and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    public myBroadCast broadCast = new myBroadCast();

    /**
     * Action of the broadcasts this screen sends when a font from the XML list is switched on or
     * off.
     */
    protected static final String ACTION = "ixraVik_outside_fontUse";

    /**
     * Only action the receiver is registered for; a broadcast with a state of 2 removes every
     * custom font with the named font name.
     */
    protected static final String ACTION_STOPUSEING = "ixraVik_market_fontUse";

    // 当前阅读的行式文档：150 CEBX中文，151 CEBX英文，152 EPUB中文，153 EPUB英文，154 PDF，155 TXT
    private int entryActivity;

    /**
     * Request code used to start the download screen; onActivityResult does not check it.
     */
    private static final int REQUEST_CODE = 1;

    // 保存点击"完成"之前EPUB和TXT字体的路径
    private String epubFontCnFullPath = "";

    /**
     * Snapshot of the EPUB Western font path, filled in init and compared in refreshDrdState.
     */
    private String epubFontEnFullPath = "";

    /**
     * Snapshot of the TXT font path, filled in init and compared in refreshDrdState.
     */
    private String txtFontFullPath = "";

    // 需要下载的字体名
    private Serializable needDownloadFontName = null;

    // 需要下载的字体描述信息
    private String needDownloadFontDetail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is in init, which runs before the first onStart, so the preview views exist
        // when onStart applies the stored font.
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen, such as the download screen, the XML is read again and
        // the shared custom list is fetched again, so later index operations use current data.
        fontFilePath = Tools.sdcardFontPath;
        getFontFilesList();
        mCustomFontFileList = ReaderDataEntry.getInstance().getCustomFontList();
    }

    @Override
    public void onStart() {
        // Runs each time the screen becomes visible. Passing true with position 0 makes
        // setCurrentTypeFace preview the font path stored for this mode rather than the font in
        // row 0; position 0 only has to fall inside the list.
        ScreenUtil.setFullScreenState(this, true);
        setCurrentTypeFace(true, 0);
        super.onStart();
    }

    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Makes the next instance open the file browser at the storage root again.
        mIsFirstSettingFontPath = true;
        // 退出当前活动的时候去掉广播的注册
        unregisterReceiver(broadCast);
        super.onDestroy();
    }

    private void init() {

        Intent urIntent = getIntent();
        if (urIntent == null) {
            // With no intent the mode is -1, so every switch on entryActivity falls to its default
            // branch.
            entryActivity = -1;
        } else {
            entryActivity = urIntent.getIntExtra("EntryActivity", -1);
            // Both download extras must be non-null before the web download button is shown or
            // they are passed on.
            needDownloadFontName = urIntent.getSerializableExtra("NeedDownloadFontName");
            needDownloadFontDetail = urIntent.getStringExtra("NeedDownloadFontDetail");
        }

        // The XML is loaded before the adapter is built, because the adapter constructor reads
        // fontsList.
        fontFilePath = Tools.sdcardFontPath;
        getFontFilesList();

        // 隐藏标题并且设置全屏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request above must come before setContentView, as Android requires.
        ScreenUtil.setFullScreenState(this, false);
        // 7.0及以上使用AppTheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTheme(R.style.AppTheme);
        }

        // 设置当前布局
        setContentView(R.layout.reader_settings_reflow_theme);

        ((TextView)findViewById(R.id.reader_settings_theme_top_title))
                .setText(getResources().getString(R.string.text_reader_settings_font_ui_title));

        // 加载字体以及夜间主题颜色设置
        mCurrentTheme = (LinearLayout)findViewById(R.id.reader_setting_current_reflow_theme_container);
        mCurrentChnFont = (TextView)findViewById(R.id.reader_setting_current_chn_reflow_theme);
        mCurrentEngFont = (TextView)findViewById(R.id.reader_setting_current_eng_reflow_theme);
        // Needs the three preview views found just above.
        setCurrentTheme();

        // Must be assigned before the adapter is constructed, because the constructor reads this
        // list's size.
        mCustomFontFileList = ReaderDataEntry.getInstance().getCustomFontList();

        // 初始化字体列表控件
        ListView mReaderSettingsFontLv = (ListView)this
                .findViewById(R.id.listview_reader_setting_reflow_theme);
        mReaderSettingsFontLv.setVerticalScrollBarEnabled(false);
        mReaderSettingsFontLv.setOnItemClickListener(this);
        // Long presses on rows open the delete menu handled in onContextItemSelected.
        registerForContextMenu(mReaderSettingsFontLv);

        RelativeLayout userAddFontLayout = (RelativeLayout)View.inflate(this,
                R.layout.reader_settings_font_listview_footer_layout, null);
        // The footer holds the add-from-file and download buttons; it is not part of the adapter's
        // rows.
        mReaderSettingsFontLv.addFooterView(userAddFontLayout);

        Button uerAddFont = (Button)userAddFontLayout
                .findViewById(R.id.btn_reader_settings_user_add_font_lise_footer);
        uerAddFont.setOnClickListener(mBtnUerAddFontListener);

        Button webAddFont = (Button)userAddFontLayout
                .findViewById(R.id.btn_reader_settings_user_add_font_lise_web_footer);
        // The download button stays hidden unless both download extras arrived with the intent.
        if (needDownloadFontName == null || needDownloadFontDetail == null) {
            webAddFont.setVisibility(View.GONE);
        }
        webAddFont.setOnClickListener(mBtnWebAddFontListener);

        // The constructor builds the row labels and, once per process, merges the XML fonts into
        // the custom list.
        mReaderSettingsFontViewAdapter = new ReaderSettingsFontViewAdapter();
        mReaderSettingsFontLv.setAdapter(mReaderSettingsFontViewAdapter);

        // 返回
        Button btnBack = (Button)findViewById(R.id.button_back);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 完成
        Button btnFinish = (Button)findViewById(R.id.button_finish);
        btnFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DRD check runs before the result is set, so cached files for changed EPUB or
                // TXT fonts are gone before the caller resumes.
                refreshDrdState();
                setResult(ActivityCode.RESULTCODE_FINISH);
                finish();
            }
        });

        // 保存点击"完成"之前EPUB和TXT字体的路径，点击"完成"时只有设置发生变化才删除DRD图片
        EPUB epubSettings = SettingsInfo.getInstance().getEPUBSettings();
        // Snapshot of the paths before any change, used by refreshDrdState on Finish.
        epubFontCnFullPath = epubSettings.getCnCurFontFullPath();
        epubFontEnFullPath = epubSettings.getEnCurFontFullPath();

        TXT txtSettings = SettingsInfo.getInstance().getTXTSettings();
        txtFontFullPath = txtSettings.getCurFontFullPath();

        // 注册一个广播
        registerReceiver(broadCast, new IntentFilter(ACTION_STOPUSEING));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the download screen arrive here. A null data intent ends handling, even
        // with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        // Both a plain OK and a finish result refresh the list; only the finish result also closes
        // this screen.
        if (resultCode == Activity.RESULT_OK
                || resultCode == ActivityCode.RESULTCODE_FINISH) {
            // The download screen may have added entries to set_fonts.xml, so it is read again
            // first.
            getFontFilesList();
            for (int j = 0; j < fontsList.size(); j++) {
                // After a download the file browser no longer starts at the storage root.
                mIsFirstSettingFontPath = false;
                // Every XML font is registered again, including fonts that are already in the
                // custom list.
                ReaderDataEntry.getInstance().registerFont(fontsList.get(j), null);
                if (mCustomFontFileList.contains(fontsList.get(j))) {

                } else {
                    // New fonts get a label only when no existing label matches the name, ignoring
                    // case; a font with a null name gets an empty label.
                    mCustomFontFileList.add(fontsList.get(j));

                    String userFontName = fontsList.get(j).getFontName();
                    if (userFontName == null) {
                        mItemsValueText.add("");
                    } else {
                        boolean hasContain = false;
                        int size = mItemsValueText.size();
                        for (int k = 0; k < size; k++) {
                            String text = mItemsValueText.get(k);
                            if (text.equalsIgnoreCase(userFontName)) {
                                hasContain = true;
                            }
                        }
                        if (!hasContain) {
                            mItemsValueText.add(userFontName);
                        }
                    }

                    // Redraws once for each newly added font.
                    mReaderSettingsFontViewAdapter.notifyDataSetChanged();
                }
            }
            // Finds the first custom font whose name equals the "currentFont" extra. A "state" of
            // 1 marks it active and applies it through the SingleFontInfo overload; the search
            // stops at the first name match either way.
            for (int i = 0; i < mCustomFontFileList.size(); i++) {
                String customFontName = mCustomFontFileList.get(i).getFontName();
                if (customFontName != null && customFontName.equals(data.getStringExtra("currentFont"))) {
                    if (data.getIntExtra("state", -1) == 1) {
                        mCustomFontFileList.get(i).setState(1);
                        setCurrentTypeFace(mCustomFontFileList.get(i));
                        mReaderSettingsFontViewAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            // Passes the finish result up so the screen that opened this one can close as well.
            if (resultCode == ActivityCode.RESULTCODE_FINISH) {
                setResult(ActivityCode.RESULTCODE_FINISH);
                finish();
            }
        }
    }

    /**
     * 跟新xml文件
     */
    public void refreshIxraVikXmlFile() {
        // Rewrites set_fonts.xml from the whole custom font list through writeXMLOnDestory, unlike
        // refreshXMLFile, which writes fontsList. Write errors are printed and not reported to the
        // caller.
        fontFilePath = Tools.sdcardFontPath;
        String xmlPath = fontFilePath + "set_fonts.xml";
        File xmlFile = new File(xmlPath);
        try {
            /* 写xml */
            FileOutputStream outStream = new FileOutputStream(xmlFile);
            OutputStreamWriter outWriter = new OutputStreamWriter(outStream,
                    "UTF-8");
            BufferedWriter writer = new BufferedWriter(outWriter);
            PullFontService.writeXMLOnDestory(mCustomFontFileList, writer);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取字体文件列表
     * 
     */
    public void getFontFilesList() {
        // With a set_fonts.xml present, it is parsed into fontsList and a label is appended for
        // each parsed font that is not already in the custom list. Without it, an empty file is
        // written and fontsList becomes an empty list. Exceptions are printed, and fontsList then
        // keeps its earlier value.
        String xmlPath = fontFilePath + "set_fonts.xml";
        File xmlFile = new File(xmlPath);
        try {
            /* 读取xml */
            if (xmlFile.exists()) {
                InputStream inputStream = new FileInputStream(xmlFile);
                try {
                    fontsList = PullFontService.getFonts(inputStream);
                } finally {
                    // Closed in finally, so the stream is released even when parsing throws.
                    inputStream.close();
                }
                // The parser result may be null or empty, and then no labels are added.
                if (fontsList != null && fontsList.size() > 0) {
                    // 过滤掉已在自定义字体列表中的字体
                    List<SingleFontInfo> testList = new ArrayList<FontInfo.SingleFontInfo>();
                    for (SingleFontInfo font : fontsList) {
                        // While the custom list is still null, as during the first call from init,
                        // no font passes this test and no labels are added.
                        if (mCustomFontFileList != null && !mCustomFontFileList.contains(font)) {
                            testList.add(font);
                        }
                    }
                    for (int i = 0; i < testList.size(); i++) {
                        String userFontName = testList.get(i).getFontName();
                        if (userFontName == null) {
                            mItemsValueText.add("");
                        } else {
                            mItemsValueText.add(userFontName);
                        }
                    }
                }
            } else {
                // xml 不存在，新建xml文件
                fontsList = new ArrayList<FontInfo.SingleFontInfo>();
                FileOutputStream outStream = new FileOutputStream(xmlFile);
                OutputStreamWriter outWriter = new OutputStreamWriter(outStream,
                        "UTF-8");
                BufferedWriter writer = new BufferedWriter(outWriter);
                PullFontService.writeXML(fontsList, writer);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化listView列表项点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The flag is set before and cleared after a synchronous call, so it only stops a click
        // that arrives while setCurrentTypeFace is still running.
        if (mIsSetFont) {
            return;
        }

        // Only rows of the font list apply a font; the position is the clicked row's index in the
        // merged list.
        if (parent.getId() == R.id.listview_reader_setting_reflow_theme) {
            mIsSetFont = true;
            setCurrentTypeFace(false, position);
        }

        mIsSetFont = false;
        // Redraws every row, so the check mark follows the newly stored position.
        mReaderSettingsFontViewAdapter.notifyDataSetChanged();
    }

    OnClickListener mBtnUerAddFontListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the file browser to import a font file from storage.
            onSelFontPath();
        }
    };

    OnClickListener mBtnWebAddFontListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows a toast and stops when isSupport finds no usable device id.
            boolean bSupport = isSupport();
            if (bSupport == false) {
                Toast.makeText(
                        ReaderSettingsFontActivity.this,
                        R.string.not_support_device,
                            Toast.LENGTH_SHORT).show();
                return;
            }
            startFontType();
        }

        /**
         * 在线下载字体
         * 
         */
        private void startFontType() {
            // The two flags tell the download screen whether settings were opened from the main
            // screen or from reading.
            boolean isFromMain = SettingsInfo.getInstance().getLastStateGotoSet() == SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_MAIN;
            boolean isFromRead = SettingsInfo.getInstance().getLastStateGotoSet() == SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_READ;

            Intent intent = new Intent(ReaderSettingsFontActivity.this,
                    ReaderSettingsDownloadFontActivity.class);

            // The active custom font is cleared before the download screen opens; the name of the
            // font in use goes with the intent as "currentFont".
            changeFontStateToZero();

            Bundle bundle = new Bundle();
            intent.putExtra("currentFont", getCurrentFont());
            bundle.putBoolean("isFromMain", isFromMain);
            bundle.putBoolean("isFromRead", isFromRead);
            // The download extras are passed on only when both are present.
            if (needDownloadFontName != null && needDownloadFontDetail != null) {
                bundle.putSerializable("NeedDownloadFontName", needDownloadFontName);
                bundle.putString("NeedDownloadFontDetail", needDownloadFontDetail);
            }
            intent.putExtras(bundle);
            // The result comes back to onActivityResult.
            startActivityForResult(intent, REQUEST_CODE);
        }

        /**
         * 将当前字体变化为0
         */
        private void changeFontStateToZero() {
            // 当前正在使用的字体的state变为0
            for (int i = 0; i < mCustomFontFileList.size(); i++) {
                // Only the first entry with state 1 is cleared, and the adapter redraws at once.
                int state = mCustomFontFileList.get(i).getState();
                if (state == 1) {
                    mCustomFontFileList.get(i).setState(0);
                    mReaderSettingsFontViewAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    };

    /**
     * 获得当前使用的字体
     * 
     */
    public String getCurrentFont() {

        // Reads the stored font name for the current mode; an unknown mode returns an empty
        // string.
        String currentFont = "";
        switch (entryActivity) {
            case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getCEBXSettings().getCnCurFontName();
            }
                break;
            case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getCEBXSettings().getEnCurFontName();
            }
                break;
            case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontName();
            }
                break;
            case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontName();
            }
                break;
            case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getPDFSettings().getCurFontName();
            }
                break;
            case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                currentFont = SettingsInfo.getInstance().getTXTSettings().getCurFontName();
            }
                break;
            default:
                break;
        }
        return currentFont;
    }

    /**
     * 设备是否支持再线字体
     * 
     */
    public boolean isSupport() {
        // True only when the telephony device id is 14 or 15 characters long. A 15-character id
        // gives true; a null id or a 16-character id gives false.
        boolean bRet = false;

        // 获得手机管理器
        TelephonyManager telephonyManager = (TelephonyManager)this
                .getSystemService(TELEPHONY_SERVICE);

        // 获得设备的Id
        String imei = telephonyManager.getDeviceId();

        // Both the null check and the length check must pass.
        if (imei != null && ((imei.length() == 15) || (imei.length() == 14))) {
            bRet = true;
        }

        return bRet;
    }

    /*
     * 选择字体file 对话框
     */
    private void onSelFontPath() {
        // Works out the starting folder for the browser; when there is none it shows the
        // no-storage toast and opens nothing.
        String fontPath = null;

        if (!mIsFirstSettingFontPath) {
            // An empty remembered path gives no starting folder.
            if (mLastFontFilePath == null || mLastFontFilePath.length() == 0) {
                fontPath = null;
            } else {
                fontPath = mLastFontFilePath;
                // The last separator cuts off the file name, so "/sdcard/fonts/a.ttf" becomes
                // "/sdcard/fonts" and the storage root "/storage/emulated/0/" becomes
                // "/storage/emulated/0". When the separator is at index 0 the path is kept whole.
                int firstFileSeparator = fontPath.lastIndexOf(File.separator);
                if (firstFileSeparator != 0) {
                    fontPath = fontPath.substring(0, firstFileSeparator);
                }
            }
        } else {
            // First use: the folder is the external storage root with a trailing separator, and
            // only while storage is mounted.
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                mLastFontFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator;
                fontPath = mLastFontFilePath;

                mIsFirstSettingFontPath = false;
            } else {
                fontPath = null;
            }
        }

        if (fontPath == null) {
            Toast.makeText(
                this, R.string.reader_no_sdcard_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        /* 选择自定义字体文件 */
        OnFilePathBrowserListener onFilePathBrowserListener = new OnFilePathBrowserListener() {

            // Handles the chosen file. Only an existing regular file is taken, and it is
            // remembered as the next starting point even when the import fails.
            @Override
            public void onOkListener(String fileStorePath) {
                if (fileStorePath != null) {
                    File fontFile = new File(fileStorePath);
                    if (fontFile != null && fontFile.exists() && fontFile.isFile()) {
                        mLastFontFilePath = fileStorePath;

                        // A file with the same name already in the custom font folder is refused
                        // before any copy is made.
                        File customerFont = new File(ReaderDataEntry.getInstance()
                                .getCustomFontResDir() + File.separator + fontFile.getName());
                        if (customerFont.exists()) {
                            Toast.makeText(
                                ReaderSettingsFontActivity.this,
                                        R.string.exist_reader_settings_common_reflow_font_add_user_font_tip,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // On success the adapter appends a label for the newly added last entry of
                        // the custom list.
                        if (ReaderDataEntry.getInstance()
                                .addCustomFontFile(ReaderSettingsFontActivity.this, fontFile, 0)) {
                            mReaderSettingsFontViewAdapter.addListItem();
                        } else {
                            // The failure message depends on FileUtil.isFontFile: the invalid-font
                            // tip when it accepts the path, the damaged-font tip otherwise.
                            if (FileUtil.isFontFile(fileStorePath)) {
                                Toast.makeText( ReaderSettingsFontActivity.this,
                                                R.string.error_reader_settings_common_reflow_font_add_invalid_font_tip,
                                            Toast.LENGTH_SHORT).show();
                            } else {

                                Toast.makeText(
                                   ReaderSettingsFontActivity.this,
                                                R.string.error_reader_settings_common_reflow_font_add_damaged_font_tip,
                                            Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // Shown when the browser returns a null path.
                    Toast.makeText(
                    ReaderSettingsFontActivity.this,
                                    R.string.error_reader_settings_common_reflow_font_add_user_font_tip,
                                Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelListener(String fileStorePath) {
                // Cancelling still remembers an existing path as the next starting point.
                if (fileStorePath == null) {
                    return;
                }

                File file = new File(fileStorePath);
                if (!file.exists()) {
                    return;
                }

                mLastFontFilePath = fileStorePath;
            }
        };

        String title = getResources().getString(
                R.string.reader_settings_common_reflow_font_add_user_font_dlg_title);
        // Only the constructor is called here; the result arrives through the listener above, with
        // "ttf" as the file filter.
        new FilePathBrowserDlg(this, title, 0, "ttf", fontPath, onFilePathBrowserListener);
    }

    /**
     * Returns the loaded typeface, or null when Typeface.createFromFile throws for a missing or
     * unreadable font, so callers can show an error instead of failing.
     */
    private Typeface isCreateFontSucess(String sFullPath) {
        Typeface curTypeface = null;
        try {
            Typeface tmpTypeface = Typeface.createFromFile(sFullPath);
            curTypeface = tmpTypeface;
        } catch (Exception e) {
            curTypeface = null;
        }

        return curTypeface;
    }

    private boolean setCurrentTypeFace(SingleFontInfo singleFontInfo) {

        // Used after a download. Unlike the position overload, it does not check whether the file
        // is a font file and does not change the state flags in fontsList.
        String sFullPath = singleFontInfo.getFontFullPath();

        // Negated check: a missing file returns false with no message.
        if (!FileUtil.isFileExist(sFullPath) == true) {
            return false;
        }

        Typeface tmpTypeface = isCreateFontSucess(sFullPath);
        if (tmpTypeface == null) {
            Toast.makeText(
                this,
                        R.string.error_reader_settings_common_reflow_font_add_user_font_tip,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Both preview labels show the new typeface before it is stored in the settings section
        // for the current mode.
        mCurrentChnFont.setTypeface(tmpTypeface);
        mCurrentEngFont.setTypeface(tmpTypeface);
        switch (entryActivity) {
            case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                SettingsInfo.getInstance().getCEBXSettings().setCnCurFontInfo(singleFontInfo);
            }
                break;
            case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                SettingsInfo.getInstance().getCEBXSettings().setEnCurFontInfo(singleFontInfo);
            }
                break;
            case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                SettingsInfo.getInstance().getEPUBSettings().setCnCurFontInfo(singleFontInfo);
            }
                break;
            case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                SettingsInfo.getInstance().getEPUBSettings().setEnCurFontInfo(singleFontInfo);
            }
                break;
            case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                SettingsInfo.getInstance().getPDFSettings().setCurFontInfo(singleFontInfo);
            }
                break;
            case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                SettingsInfo.getInstance().getTXTSettings().setCurFontInfo(singleFontInfo, true);
            }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shared by onStart (true) and clicks (false). Both modes first check the font at the given
     * row; true previews the path already stored for the mode, and false previews the clicked font
     * and stores it.
     */
    private boolean setCurrentTypeFace(boolean bFirstSetting, int position) {

        // Fonts from the XML are merged into this list first, so row positions cover both sources;
        // fontsList must already be set by getFontFilesList.
        ArrayList<FontInfo.SingleFontInfo> fontFileList = ReaderDataEntry.getInstance()
                .getCustomFontList();
        if (fontFileList == null) {
            return false;
        }

        for (FontInfo.SingleFontInfo font : fontsList) {
            if (!fontFileList.contains(font)) {
                fontFileList.add(font);
            }
        }

        // An out-of-range position returns false without changing anything.
        if (position >= 0 && position < fontFileList.size()) {
            SingleFontInfo curSingleFontInfo = fontFileList.get(position);

            // The row's file failed FileUtil.isFontFile, so it is removed from fontsList, the
            // custom list and the labels, and the XML is rewritten. This also runs for row 0
            // during onStart.
            if (!FileUtil.isFontFile(curSingleFontInfo.getFontFullPath())) {
                Toast.makeText(this, "所选字体文件已经损坏或不存在", Toast.LENGTH_SHORT).show();
                // 删除下载的字体
                fontsList.remove(mCustomFontFileList.get(position));
                // The same index is removed from the custom list and the labels, keeping label i
                // paired with font i.
                mCustomFontFileList.remove(position);
                mItemsValueText.remove(position);
                refreshIxraVikXmlFile();
                switch (entryActivity) {
                    case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                        // The mode falls back to its default font and row 0 is applied when the
                        // removed row was the last one or the stored position is -1. With four
                        // fonts, removing row 3 leaves three, and 3 >= 3 triggers the reset. Row 0
                        // is checked again the same way, so a broken row 0 is removed in turn.
                        if (position >= mCustomFontFileList.size()
                                || SettingsInfo.getInstance().getEPUBSettings().getCnCurFontPos() == -1) {
                            SettingsInfo.getInstance().getEPUBSettings().resetCnDefaultFont();
                            setCurrentTypeFace(false, 0);
                        }
                    }
                        break;
                    case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                        if (position >= mCustomFontFileList.size()
                                || SettingsInfo.getInstance().getEPUBSettings().getEnCurFontPos() == -1) {
                            SettingsInfo.getInstance().getEPUBSettings().resetEnDefaultFont();
                            setCurrentTypeFace(false, 0);
                        }
                    }
                        break;
                    case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                        if (position >= mCustomFontFileList.size()
                                || SettingsInfo.getInstance().getPDFSettings().getCurFontPos() == -1) {
                            SettingsInfo.getInstance().getPDFSettings().resetDefaultFont();
                            setCurrentTypeFace(false, 0);
                        }
                    }
                        break;
                    case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                        if (position >= mCustomFontFileList.size()
                                || SettingsInfo.getInstance().getTXTSettings().getCurFontPos() == -1) {
                            SettingsInfo.getInstance().getTXTSettings().resetDefaultFont();
                            setCurrentTypeFace(false, 0);
                        }
                    }
                        break;
                    default: {
                        // Any other mode, CEBX included, uses the CEBX check but resets only the
                        // Chinese default.
                        if (position >= mCustomFontFileList.size()
                                || SettingsInfo.getInstance().getCEBXSettings().getCnCurFontPos() == -1
                                || SettingsInfo.getInstance().getCEBXSettings().getEnCurFontPos() == -1) {
                            SettingsInfo.getInstance().getCEBXSettings().resetCnDefaultFont();
                            setCurrentTypeFace(false, 0);
                        }
                    }
                        break;
                }
                // A removed row reports failure even when a default font was applied.
                return false;
            }

            String sFullPath = "";
            if (mCustomFontFileList == null) {
                return false;
            }

            // At first setting the path comes from the stored settings, and the row only has to
            // pass the checks above; a click uses the row's own font path. An unknown mode leaves
            // the path empty.
            if (bFirstSetting == true) {
                switch (entryActivity) {
                    case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getCEBXSettings()
                                .getCnCurFontFullPath();
                    }
                        break;
                    case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getCEBXSettings()
                                .getEnCurFontFullPath();
                    }
                        break;
                    case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getEPUBSettings()
                                .getCnCurFontFullPath();
                    }
                        break;
                    case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getEPUBSettings()
                                .getEnCurFontFullPath();
                    }
                        break;
                    case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getPDFSettings().getCurFontFullPath();
                    }
                        break;
                    case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                        sFullPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
                    }
                        break;
                    default:
                        break;
                }
            } else {
                sFullPath = curSingleFontInfo.getFontFullPath();
            }

            if (sFullPath == null) {
                return false;
            }
            if (!FileUtil.isFileExist(sFullPath) == true) {
                return false;
            }

            // A font that cannot be loaded shows the error toast and changes neither the preview
            // nor the settings.
            Typeface tmpTypeface = isCreateFontSucess(sFullPath);
            if (tmpTypeface == null) {

                Toast.makeText(
                    this,
                            R.string.error_reader_settings_common_reflow_font_add_user_font_tip,
                        Toast.LENGTH_SHORT).show();
                return false;

            }

            // Each XML font whose path equals the applied path gets state 1 and every other one
            // gets 0, so exactly the shown font is marked active.
            for (int i = 0; i < fontsList.size(); i++) {
                fontsList.get(i).setState(0);
                if (fontsList.get(i).getFontFullPath().equals(sFullPath)) {
                    fontsList.get(i).setState(1);

                }
            }

            mCurrentChnFont.setTypeface(tmpTypeface);
            mCurrentEngFont.setTypeface(tmpTypeface);

            // Only a click stores a new choice; the first-setting mode just shows what is already
            // stored.
            if (bFirstSetting == false) {
                switch (entryActivity) {
                    case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getCEBXSettings()
                                .setCnCurFontInfo(curSingleFontInfo);
                    }
                        break;
                    case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getCEBXSettings()
                                .setEnCurFontInfo(curSingleFontInfo);
                    }
                        break;
                    case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getEPUBSettings()
                                .setCnCurFontInfo(curSingleFontInfo);
                    }
                        break;
                    case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getEPUBSettings()
                                .setEnCurFontInfo(curSingleFontInfo);
                    }
                        break;
                    case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getPDFSettings().setCurFontInfo(curSingleFontInfo);
                    }
                        break;
                    case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                        SettingsInfo.getInstance().getTXTSettings()
                                .setCurFontInfo(curSingleFontInfo, true);
                    }
                        break;
                    default:
                        break;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Loads the typeface for a row of the custom list. Rows past the end, a null path, a missing
     * file or a load failure give null, and getView then falls back to row 0.
     */
    private Typeface getTypeFace(int position) {
        if (mCustomFontFileList == null) {
            return null;
        }

        if (position >= mCustomFontFileList.size()) {
            return null;
        }

        String sFullPath = mCustomFontFileList.get(position).getFontFullPath();

        if (sFullPath == null) {
            return null;
        }

        if (!FileUtil.isFileExist(sFullPath) == true) {
            return null;
        }

        return isCreateFontSucess(sFullPath);
    }

    private void setCurrentTheme() {
        int nThemeId;

        // A theme id the switch does not know uses the pulp colour background, like the default
        // theme.
        nThemeId = SettingsInfo.getInstance().getCommonSettings().getTheme();

        switch (nThemeId) {
            case SettingsBaseInfo.REFLOW_THEME_WHITE: // white theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_white_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_DEFALT: // pulp color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pulp_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_NIGHT: // black theme
                // The night theme is the only one with white text; every other branch uses black
                // text.
                mCurrentTheme.setBackgroundResource(R.color.solid_black);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_white));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_white));
                break;

            case SettingsBaseInfo.REFLOW_THEME_GREEN: // green color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_green_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_PINK: // pink color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pink_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_YELLOW: // yellow color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_yellow_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_BLUE: // blue color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_blue_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW: // rice yellow color theme
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_rice_yellow_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN: // parchment theme
                // The parchment theme sets a drawable as the background instead of a colour.
                mCurrentTheme.setBackgroundResource(R.drawable.reader_settings_theme_parcherment_bitmap_middle);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;

            default: // pulp color theme as default
                mCurrentTheme.setBackgroundResource(R.color.reader_settings_theme_background_pulp_color);
                mCurrentChnFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                mCurrentEngFont.setTextColor(getResources().getColor(
                        R.color.solid_black));
                break;
        }
    }

    /**
     * Load ContentMenu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        // Inflates the same delete menu for each view registered with registerForContextMenu, here
        // only the font list.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.reader_settings_font, menu);
    }

    /**
     * 处理上下文菜单的删除字体项，默认字体（位置0和11）不允许删除
     */
    public boolean onContextItemSelected(MenuItem item) {

        // Info is null when the menu did not come from an adapter view, and the item is then
        // ignored.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();

        if (null == info) {
            return false;
        }

        int id = item.getItemId();

        if (id == R.id.reader_settings_font_delete) {
            // Positions past the end of the custom list, such as the footer, are ignored.
            if (info.position < 0 || info.position >= mCustomFontFileList.size()) {
                return false;
            }

            // Protected rows get the error toast and nothing is deleted.
            if (info.position == 0 || info.position == 11) {
                Toast.makeText( this,R.string.error_delete_reader_default_reflow_font_tips,
                            Toast.LENGTH_SHORT).show();
                return false;
            }

            SingleFontInfo singleFontInfo = mCustomFontFileList.get(info.position);
            if (singleFontInfo == null) {
                return false;
            }

            // Only a font whose file exists on disk is deleted.
            File file = new File(singleFontInfo.getFontFullPath());
            if (!file.exists()) {
                return false;
            }

            switch (entryActivity) {
                case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                    // When the deleted row is the font stored for this mode, the mode falls back
                    // to its default and row 0 is applied, while the row indices still include the
                    // deleted entry.
                    if (info.position == SettingsInfo.getInstance().getCEBXSettings()
                            .getCnCurFontPos()) {
                        SettingsInfo.getInstance().getCEBXSettings().resetCnDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                    if (info.position == SettingsInfo.getInstance().getCEBXSettings()
                            .getEnCurFontPos()) {
                        SettingsInfo.getInstance().getCEBXSettings().resetEnDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                    if (info.position == SettingsInfo.getInstance().getEPUBSettings()
                            .getCnCurFontPos()) {
                        SettingsInfo.getInstance().getEPUBSettings().resetCnDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                    if (info.position == SettingsInfo.getInstance().getEPUBSettings()
                            .getEnCurFontPos()) {
                        SettingsInfo.getInstance().getEPUBSettings().resetEnDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                    if (info.position == SettingsInfo.getInstance().getPDFSettings()
                            .getCurFontPos()) {
                        SettingsInfo.getInstance().getPDFSettings().resetDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                    if (info.position == SettingsInfo.getInstance().getTXTSettings()
                            .getCurFontPos()) {
                        SettingsInfo.getInstance().getTXTSettings().resetDefaultFont();
                        setCurrentTypeFace(false, 0);
                    }
                }
                    break;
                default:
                    break;
            }

            // 删除该项字体
            file.delete();

            // 刷新列表
            mReaderSettingsFontViewAdapter.deleteListItem(info.position);
        }

        // Every path returns false, including after a deletion.
        return false;
    }

    /**
     * 刷新broadCast
     */
    public class myBroadCast extends BroadcastReceiver {
        /**
         * The fields keep the values of the last broadcast received, and deleteFoundeTypeFont
         * reads them after onReceive fills them in.
         */
        public String BroadCastName;

        public String fontFileName;

        public String fontName;

        public String fontState;

        public Bundle bundle;

        public int state;

        /**
         * Missing extras end handling. A missing or non-numeric "state" string also ends it,
         * because Integer.valueOf throws NumberFormatException for both, including null.
         */
        public void onReceive(Context context, Intent intent) {

            BroadCastName = intent.getAction();

            bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            fontState = bundle.getString("state");

            fontName = bundle.getString("fontName");

            fontFileName = bundle.getString("fontFileName");
            try {
                state = Integer.valueOf(fontState);
            } catch (NumberFormatException e) {
                return;
            }

            deleteFoundeTypeFont();
        }

        public void deleteFoundeTypeFont() {
            // Holds the lock shared with FontReceiver while the lists change.
            synchronized (FontReceiver.LOCK) {

                // Only the stop-using action with a state of 2 deletes. The loop runs from the end
                // so removals do not shift indices not yet visited: matches at 3 and 5 are removed
                // as 5 and then 3.
                if (ACTION_STOPUSEING.equals(BroadCastName)) {
                    if (state == 2) {
                        for (int i = mCustomFontFileList.size() - 1; i >= 0; i--) {
                            if (fontName != null
                                    && fontName.equals(mCustomFontFileList.get(i).getFontName())) {
                                mReaderSettingsFontViewAdapter.deleteListItem(i);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Shows one row per label. It redraws the preview font and check mark each time and puts a
     * toggle on the check icon that changes the active font in set_fonts.xml.
     */
    private class ReaderSettingsFontViewAdapter extends BaseAdapter {

        ReaderSettingsFontViewAdapter() {

            getBaseContext();
            // Created only once; afterwards labels are appended to the existing list.
            if (mItemsValueText == null) {
                mItemsValueText = new ArrayList<String>();
            }

            // One label per custom font in list order, with an empty label for a null name, so
            // label i matches custom font i.
            int userFontListSize = mCustomFontFileList.size();
            for (int j = 0; j < userFontListSize; j++) {
                String userFontName = mCustomFontFileList.get(j).getFontName();
                if (userFontName == null) {
                    mItemsValueText.add("");
                } else {
                    mItemsValueText.add(userFontName);
                }
            }

            // Reloads the XML; this call can itself append labels for XML fonts not yet in the
            // custom list.
            getFontFilesList();
            int webFontListSize = fontsList.size();
            // Static flag: the XML fonts are registered and merged only once per process. The flag
            // becomes true only after at least one new font has been appended.
            if (!ReaderDataEntry.mFontTypeLoaded) {
                for (int i = 0; i < webFontListSize; i++) {
                    ReaderDataEntry.getInstance().registerFont(fontsList.get(i), null);

                    if (mCustomFontFileList.contains(fontsList.get(i))) {

                    } else {
                        // Appends to the list ReaderDataEntry returns; a label is added only when
                        // no existing label matches the name, ignoring case.
                        ReaderDataEntry.getInstance().getCustomFontList().add(fontsList.get(i));
                        ReaderDataEntry.mFontTypeLoaded = true;

                        String webFontName = fontsList.get(i).getFontName();
                        if (webFontName == null) {
                            mItemsValueText.add("");
                        } else {
                            boolean hasContinue = false;
                            for (String text : mItemsValueText) {
                                if (text.equalsIgnoreCase(webFontName)) {
                                    hasContinue = true;
                                }
                            }
                            if (!hasContinue) {
                                mItemsValueText.add(webFontName);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // Row count follows the labels, not the font lists.
            return mItemsValueText.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemsValueText.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ListItemHolder listItemHolder;

            // Reuses recycled rows through the holder stored as the view tag, so the lookups run
            // once per inflated view.
            if (convertView == null) {
                convertView = View.inflate(ReaderSettingsFontActivity.this,
                        R.layout.reader_settings_reflow_theme_listview, null);
                listItemHolder = new ListItemHolder();
                listItemHolder.mIcon = (ImageView)convertView
                        .findViewById(R.id.reader_settings_theme_value_Icon);
                listItemHolder.mFontName = (TextView)convertView
                        .findViewById(R.id.reader_settings_theme_value_text);
                listItemHolder.mIconCheck = (ImageView)convertView
                        .findViewById(R.id.reader_settings_theme_value_switch);
                convertView.setTag(listItemHolder);
            } else {
                listItemHolder = (ListItemHolder)convertView.getTag();
            }

            // The icon slot is hidden on every row.
            listItemHolder.mIcon.setVisibility(View.GONE);

            // Row 0 shows a fixed built-in name instead of its stored label.
            if (position == 0) {
                listItemHolder.mFontName.setText(("方正兰亭刊黑"));
            } else {
                listItemHolder.mFontName.setText(mItemsValueText.get(position));
            }
            // Each row is drawn in its own font; if that fails row 0's font is used, and if that
            // also fails the row gets null.
            Typeface tmpType = getTypeFace(position);
            if (tmpType == null) {
                tmpType = getTypeFace(0);
            }
            listItemHolder.mFontName.setTypeface(tmpType);

            // The check mark shows only on the row matching the stored position for this mode. An
            // unknown mode leaves the recycled view's earlier visibility unchanged.
            switch (entryActivity) {
                case ActivityCode.REQUESTCODE_CEBX_CHINESE_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getCEBXSettings().getCnCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_CEBX_WESTERN_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getCEBXSettings().getEnCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_EPUB_CHINESE_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getEPUBSettings().getCnCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_EPUB_WESTERN_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getEPUBSettings().getEnCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_PDF_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getPDFSettings().getCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                case ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS: {
                    if (position == SettingsInfo.getInstance().getTXTSettings().getCurFontPos()) {
                        listItemHolder.mIconCheck.setVisibility(View.VISIBLE);
                    } else {
                        listItemHolder.mIconCheck.setVisibility(View.INVISIBLE);
                    }
                }
                    break;
                default:
                    break;
            }

            // 加入Listener
            addListener(position, convertView);

            // The listener is set again on every bind, replacing the one from the row the view
            // showed before.
            return convertView;
        }

        void addListener(final int position, View converView) {

            // 设置状态的开闭
            ImageView fontStateImageView = (ImageView)converView
                    .findViewById(R.id.reader_settings_theme_value_switch);
            // Tapping the check icon maps the row to its index in fontsList by equality; rows
            // whose font is not in the XML list do nothing.
            fontStateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int webPosition = fontsList.indexOf(mCustomFontFileList.get(position));
                        if (webPosition < 0) {
                            return;
                        }
                        String fontFileName = fontsList.get(webPosition).getFontFullPath();
                        String fontName = fontsList.get(webPosition).getFontName();
                        // Only paths ending in ".ttf", in any case, go on; any other file shows
                        // the invalid-font dialog.
                        if (fontFileName.toLowerCase().endsWith(".ttf")) {
                            if (fileIsExists(fontFileName)) {
                                // 修改状态
                                refreshFontState(webPosition);
                                // 跟新xml文件
                                boolean saved = refreshXMLFile();
                                // 加入广播

                                if (saved) {
                                    // When the file exists, the tapped font becomes the only
                                    // active one, the XML is saved, and a state-1 broadcast is
                                    // sent only if saving worked.
                                    sendBroadcast(fontFileName, fontName, 1);
                                }
                            } else {
                                if (fontFileName.equals("xitongziti.TTF")) {
                                    // 修改状态
                                    for (int i = 0; i < fontsList.size(); i++) {
                                        // For the special name checked above, every active font is
                                        // cleared, and the last one cleared supplies the name and
                                        // path for the broadcast. With no active font, the path
                                        // stays the special name and nothing is sent.
                                        if (fontsList.get(i).getState() == 1) {
                                            fontsList.get(i).setState(0);
                                            fontFileName = fontsList.get(i).getFontFullPath();
                                            fontName = fontsList.get(i).getFontName();
                                        }
                                    }

                                    fontsList.get(webPosition).setState(1);
                                    // 跟新xml文件
                                    boolean saved = refreshXMLFile();
                                    // 加入广播
                                    if (saved && !fontFileName.endsWith("xitongziti.TTF")) {
                                        // The state-0 broadcast reports the font that was switched
                                        // off.
                                        sendBroadcast(fontFileName, fontName, 0);
                                    }

                                } else {
                                    // Any other missing file shows the file-not-found dialog.
                                    new AlertDialog.Builder(ReaderSettingsFontActivity.this)
                                            .setTitle("err: ")
                                            .setPositiveButton("关闭", null)
                                            .setMessage("字体文件不存在").show();
                                }
                            }
                        } else {
                            new AlertDialog.Builder(ReaderSettingsFontActivity.this).setTitle("err: ")
                                    .setPositiveButton("关闭", null).setMessage("无效的字体文件").show();
                        }
                    } catch (Exception e) {
                        // Any exception in the toggle is logged and swallowed.
                        Log.e("onClick: ",e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 判断字体文件是否存在
         * 
         * @param fileName字体文件名称
         * @return 字体文件是否存在
         */
        boolean fileIsExists(String fileName) {
            // 字体文件的路径
            String filePath = fontFilePath + fileName;
            // The path is fontFilePath + fileName, so the stored font path is read here as a name
            // relative to that folder.
            File file = new File(filePath);
            return file.exists();
        }

        /**
         * 刷新字体状态
         * 
         * @param position
         */
        void refreshFontState(int position) {
            // Clears every active flag and then sets the given index, which must be a valid index
            // into fontsList.
            for (int i = 0; i < fontsList.size(); i++) {
                if (fontsList.get(i).getState() == 1) {
                    fontsList.get(i).setState(0);
                }
            }
            fontsList.get(position).setState(1);
        }

        /**
         * 刷新xml文件
         * 
         * @return 是否写入成功
         * 
         */
        boolean refreshXMLFile() {
            // Writes fontsList, not the custom list, through writeXML. Returns true only when no
            // exception occurred, and the caller sends its broadcast only then.
            String xmlPath = fontFilePath + "set_fonts.xml";
            File xmlFile = new File(xmlPath);

            try {
                FileOutputStream outStream = new FileOutputStream(xmlFile);
                OutputStreamWriter outWriter = new OutputStreamWriter(outStream,
                        "UTF-8");
                BufferedWriter writer = new BufferedWriter(outWriter);
                PullFontService.writeXML(fontsList, writer);
                writer.flush();
                writer.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The state goes as a string under the same keys myBroadCast reads. The action is ACTION,
         * so this screen's own receiver, registered only for ACTION_STOPUSEING, does not receive
         * it.
         */
        void sendBroadcast(String fontFileName, String fontName, Integer state) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("fontFileName", fontFileName);
            bundle.putString("fontName", fontName);
            bundle.putString("state", state.toString());
            intent.putExtras(bundle);
            intent.setAction(ACTION);
            // 发布广播
            ReaderSettingsFontActivity.this.sendBroadcast(intent);
        }

        /**
         * Add ListItem
         */
        void addListItem() {
            // Adds a label only when the custom list has more entries than labels, and only for
            // its last entry. A label equal to that name, ignoring case, means nothing is added.
            int lastObjPos = mCustomFontFileList.size();
            if (lastObjPos > mItemsValueText.size()) {

                for (String text : mItemsValueText) {
                    if (text.equalsIgnoreCase(mCustomFontFileList.get(lastObjPos - 1).getFontName())) {
                        return;
                    }
                }

                mItemsValueText.add(mCustomFontFileList.get(lastObjPos - 1).getFontName());
            }
            notifyDataSetChanged();
        }

        /*
         * Delete ListItem
         */
        void deleteListItem(int position) {
            // Indices outside either list are ignored. Otherwise the font is removed from
            // fontsList by equality, from the custom list and the labels at the same index, and
            // set_fonts.xml is rewritten from the custom list.
            int lastObjPos = mCustomFontFileList.size();
            if (position >= lastObjPos || position >= mItemsValueText.size()) {
                return;
            }

            fontsList.remove(mCustomFontFileList.get(position));
            mCustomFontFileList.remove(position);
            mItemsValueText.remove(position);
            notifyDataSetChanged();

            refreshIxraVikXmlFile();

        }

        /**
         * Row views found once when a row is inflated and reused through the view tag.
         */
        class ListItemHolder {

            ImageView mIcon;

            TextView mFontName;

            ImageView mIconCheck;
        }
    }

    /**
     * 刷新Drd图片
     */
    private void refreshDrdState() {
        // Compares the paths snapshot in init with the current settings. A change to either EPUB
        // path, say the Chinese path moving from a.ttf to b.ttf, deletes the EPUB DRD files and
        // flags EPUB settings as changed; TXT is checked the same way on its own.
        EPUB epubSettings = SettingsInfo.getInstance().getEPUBSettings();
        TXT txtSettings = SettingsInfo.getInstance().getTXTSettings();

        if (!(epubFontCnFullPath.equals(epubSettings.getCnCurFontFullPath()) && epubFontEnFullPath
                .equals(epubSettings.getEnCurFontFullPath()))) {
            // 删掉缓存Drd图片文件
            FileUtil.delEPUBDrdFiles();
            // Marks the change in ReaderDataEntry after the cached files are deleted.
            ReaderDataEntry.getInstance().setEpubSettingsChanged(true);
        }
        if (!txtFontFullPath.equals(txtSettings.getCurFontFullPath())) {
            // 删掉缓存Drd图片文件
            FileUtil.delTXTDrdFiles();
            // Marks the TXT change in the same way after its cached files are deleted.
            ReaderDataEntry.getInstance().setTxtSettingsChanged(true);
        }
    }

}
