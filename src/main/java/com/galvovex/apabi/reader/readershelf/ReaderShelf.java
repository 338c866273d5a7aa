/*
 * The home bookshelf screen: on start it prepares reader data (directly, or in a background task
 * on first run) and then builds a grid or list shelf whose contents come from a body view linked
 * to a data operator for either a book group or a search. mHomeContentGroupType, mDataOperator and
 * mBodyView are the shared state. Whenever the group or mode changes, a new operator is created
 * first and then a new body view is linked to it. Item clicks, the long-press menu and bottom-bar
 * actions open, delete, move, return, renew or re-borrow books. Results from child screens decide
 * which group or list to refresh. Alongside this it checks a cached font list when the network
 * changes, runs an optional update check, lists shop clients, and exits the process after two back
 * presses.
 */
package com.galvovex.apabi.reader.readershelf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvovex.apabi.dimensionalcode.CameraCaptureActivity;
import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.ApabiLoginDialog;
import com.galvovex.apabi.onlineshop.OnlineShopActivity;
import com.galvovex.apabi.reader.MyAdapter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.common.NetStatusBroadcastReceiver;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.grouping.GroupSelectActivity;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;
import com.galvovex.apabi.reader.grouping.GroupViewCreator;
import com.galvovex.apabi.reader.grouping.GroupingActivity;
import com.galvovex.apabi.reader.grouping.ShelfBodyView;
import com.galvovex.apabi.reader.grouping.ViewStateDef;
import com.galvovex.apabi.reader.ipc.domain.AppInfo;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;
import com.galvovex.apabi.reader.view.reusable.OnTouchFinishDlg;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.ScreenUtil;
import com.galvovex.apabi.util.StringUtil;
import com.galvovex.apabi.util.VersionGetter;
import com.galvovex.apabi.util.WirelessNetworkChecker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: grid item clicks arrive through onItemClick, the quit confirmation
 * dialog calls onConfirmOK and onConfirmQuit, and the shop client search task hands its results to
 * updateClientsData.
 */
public class ReaderShelf extends Activity implements android.widget.AdapterView.OnItemClickListener,
        OnConfirmDialog, ShopClientsSearchTask.ClientsSearchUpdater{
    /**
     * Request code used when launching an external shop client. When that client returns,
     * refreshWhenBackFromAtv matches it and rebuilds the current group view.
     */
    private static final int HOMECONTENT_BOOKSHELF_CLIENT = 14;

    private static final String tag = "ReaderShelf";

    public static final int HOMECONTENT_BOOKSHELF_EDIT = 102;
    /**
     * Initial value of mHomeContentClickType, which is passed to GroupViewCreator.setViewMode
     * every time a body view is built.
     */
    public static final int HOMECONTENT_BOOKSHELF_GROUP = 101;
    /**
     * Request codes for child screens. refreshWhenBackFromAtv switches on them to choose what to
     * refresh, and onActivityResult also compares the reading one against the result code.
     */
    public static final int HOMECONTENT_BOOKSHELF_STORE = 11;
    public static final int HOMECONTENT_BOOKSHELF_SETTINGS = 12;
    public static final int HOMECONTENT_BOOKSHELF_READING = 13;

    /**
     * Set on each grid click. It is the fallback index when the path opened last can no longer be
     * found in the current group after reading.
     */
    private int mOpenFilePosition;//点击打开的文件的位置;
    /**
     * Set by callReaderViewActivity before launching the reader, so the list view can find the
     * opened item again and update its progress.
     */
    private String mOpenFilePath;//点击打开的文件的路径;

    /**
     * Alias of the activity, used as the Context inside anonymous listeners and callbacks where
     * this would be the inner object.
     */
    private Activity mActivity = this;

    private final int EXIT_CODE = 0;
    /**
     * Field initializers run at construction, before onCreate, so these ids are read from
     * ConstantHolder once per activity instance. Only the download id is compared later, in
     * refreshWhenBackFromAtv.
     */
    private final long HOMECONTENT_BOOKSHELF_LOCAL = ConstantHolder.getInstance().getLocalGroupId();
    private final long HOMECONTENT_BOOKSHELF_DOWNLOAD = ConstantHolder.getInstance().getDownloadGroupId();

    /**
     * Rebuilt by createBodyViewAndLinkDataOperator and destroyed in onStop. Most methods assume it
     * is non-null once initMyBookshelfState has run.
     */
    ShelfBodyView mBodyView;//当前显示内容
    /**
     * Created lazily by updateRecentFileList. refreshRecentViewOnFileInfoReady does nothing until
     * it exists.
     */
    private ShelfBodyView mRecentFilesView;//创建最近阅读视图
    /**
     * Created lazily by getGroupUIInfoMgr or initGroupUIInfoMgr. saveMyBookshelfState skips saving
     * while it is still null.
     */
    private GroupUIInfoManager mGroupUIInfoMgr;

    /**
     * setVisibilityOfNullView leaves things unchanged while this is null.
     */
    public RelativeLayout mLayout4EmptyFileList = null;

    private ReaderShelfBottomButtonMgr mReaderShelfBottomButtonMgr;

    /**
     * Id of the group whose books are shown. It starts from the last saved group, or the local
     * group if that id is invalid. It changes through setCurGroupId, showViewOfGroup and
     * processGroupActivityResult, and is written back to the database by saveStateToDatabase.
     */
    private long mHomeContentGroupType ;

    private ReaderDataEntry mReaderDataEntry;
    private DataOperator mDataOperator;
    /**
     * Storage folder that was last scanned. After settings return, a rescan starts only when the
     * configured folder differs from this value.
     */
    private String mSourceLocalPath = "";

    protected ListView mFileListView;

    /**
     * Set on back key down when the current data operator allows exiting, and consumed on the
     * matching key up. Without this pairing, a key up alone does not reach exitBy2Click.
     */
    private boolean mShouldQueryQuit = false;

    private NetStatusBroadcastReceiver netReceiver;
    private BackgroundTask task;
    /**
     * Set only when setCurGroupId actually changes the id, and cleared by showViewOfGroup.
     * onActivityResult reads it to rebuild the group view after the reader returns.
     */
    private boolean mGroupIdChanged = false;

    /**
     * Launch extra. When it is non-empty, a back key up finishes this screen at once instead of
     * going through the two-press exit.
     */
    private String appSource = null;

    /**
     * Pixel height of the recent-shelf panel. It is computed in createViewForGridWay and passed to
     * the RecentShelfPanel constructor in initMyBookshelfState, so the grid views must be created
     * first.
     */
    private static int RECENTSHELF_HANDLE_HEIGHT = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        AndroidUtil.init(this);
        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear, so the search field does not cover the shelf.
        ReaderShelf.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mReaderDataEntry = ReaderDataEntry.getInstance();
        // The database must be open before anything below reads settings, group records or the
        // last group id.
        mReaderDataEntry.ensureDatabaseOpen(this);
        mReaderDataEntry.setReaderShelfContext(getApplicationContext());
        // The theme is applied before setContentView because a theme only affects views inflated
        // after it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.setTheme(R.style.AppTheme);
        }
        this.setContentView(R.layout.reader_home);
        // On first run, library loading and resource setup happen in a background task whose
        // onPostExecute builds the shelf. Otherwise the shelf is built right away and the scanned
        // folder is recorded.
        if (!ReaderDataEntry.getInstance().isReaderInitialized()) {
            initializeAsyncly();
        }
        else {
            showShelfContentAndUpdateIfNeed();
            mSourceLocalPath = SettingsInfo.getInstance().getFileStorePath();
        }

        // The scan starts here in both branches. In the asynchronous branch, onPostExecute starts
        // another scan with the same arguments once initialization finishes.
        startScanningFolderTask(false, true, true);

        int closeUpdateTipsState = SettingsInfo.getInstance().getCloseUpgradeTipsState();
        // The update check runs only when the close-upgrade-tips setting is STATE_OFF. The
        // listeners are configured before the background check is launched.
        if (closeUpdateTipsState == SettingsBaseInfo.STATE_OFF) {
            umengUpdateSettings();
            UmengUpdateTask task = new UmengUpdateTask();
            task.execute();
        }

        // 获取启动应用
        Intent intent = getIntent();
        appSource = intent.getStringExtra("appSource");
        // Starts a background search for shop clients. It reports back through updateClientsData
        // because this activity is registered as the updater.
        initShopClientDatas();
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStatePermission =  ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Missing storage or phone-state permission closes the shelf.
        // finish() does not return early, so the receiver below is still registered and onDestroy
        // unregisters it.
        if (storagePermission == PackageManager.PERMISSION_DENIED || phoneStatePermission == PackageManager.PERMISSION_DENIED) {
            finish();
        }

        // 注册网络监听
        netReceiver = new NetStatusBroadcastReceiver();
        // Registering the receiver also installs the listener that triggers the font list check
        // whenever connectivity changes to a non-zero state.
        setRegisterReceiver(netReceiver);

    }

    @Override
    public void onResume() {
        // If camera permission was granted while the screen was in the background, the explanation
        // popup shown on denial is dismissed so it does not stay over the shelf.
        super.onResume();
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(cameraPermission == PackageManager.PERMISSION_GRANTED && null != cameraPop){
            cameraPop.dismiss();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 初始化书城客户端数据
    private void initShopClientDatas(){
        // The task is given this activity both as context and as the ClientsSearchUpdater that
        // receives the found clients.
        ShopClientsSearchTask clientsSearchTask = new ShopClientsSearchTask(ReaderShelf.this);
        clientsSearchTask.setClientsUpdater(ReaderShelf.this);
        clientsSearchTask.execute();

    }

    private IntentFilter filter;
    /**
     * The filter is created once and reused. Each call adds the connectivity action and registers
     * the given receiver, so onDestroy must unregister it.
     */
    private void setRegisterReceiver(NetStatusBroadcastReceiver netReceiver){
        if (filter == null) {
            filter = new IntentFilter();

        }
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
        netReceiver.setNetStatusChangedListener(new NetStatusBroadcastReceiver.NetStatusListener() {
            @Override
            public void getNetState(int netState) {
                // A state of 0 is ignored; any other value starts the font list check.
                if(netState != 0){
                    checkNativeFontList();
                }
            }
        });
    }


    // 检查native端字体库是否过期
    private void checkNativeFontList(){
        // The server is asked only when fontListIsIntact reports the cached file as missing,
        // unreadable or more than a day old. The request body carries an empty fontName array.
        if(!fontListIsIntact()){
            OkHttpUtils.postString()
                    .url("http://fonts.reader.example/fonts")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content("{\"fontName\":[]}")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("checkNative:onError ", e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("code");
                                // A non-"0" code shows the server's desc text and stops, leaving
                                // the old file in place. A response that is not parseable JSON
                                // only logs the error and still reaches the save step below.
                                if(!"0".equals(code)){
                                    String desc = jsonObject.getString("desc");
                                    Toast.makeText(mActivity,desc,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The day is spliced in as the first key, so fontListIsIntact can read
                            // it later. For example, {"code":"0"} becomes {"date":"today in
                            // yyyy-MM-dd","code":"0"}.
                            if(response.startsWith("{")){
                                String newfontListJson = "";
                                long timeMillis = System.currentTimeMillis();
                                String date = simpleDateFormat.format(timeMillis);
                                date = "{\"date\":" + "\"" + date + "\",";
                                newfontListJson = date + response.substring(1);
                                FileOutputStream fos = null;
                                try {
                                    fontList.createNewFile();
                                    // FileOutputStream truncates the file, so each successful
                                    // fetch replaces the whole cached list.
                                    fos = new FileOutputStream(fontList);
                                    byte[] bytes = newfontListJson.getBytes("UTF-8");
                                    fos.write(bytes);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                Log.e("checkNative:onResponse ", newfontListJson);
                            }

                        }
                    });
        }

    }

    /**
     * These initializers run at construction and use this as context before onCreate. The
     * formatter keeps only the day, and Locale.ENGLISH keeps the digits stable across device
     * languages.
     */
    private String fontFilePath = AndroidUtil.getFilePath(this,"ApabiReader","ixravik/Fstore");
    File fontList = new File(fontFilePath,"font.json");
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
    /**
     * Returns false when the file is missing, cannot be read or parsed by fastjson, has no valid
     * date key, or its date is more than one day before today. Returning false makes the caller
     * fetch the list again.
     */
    private boolean fontListIsIntact() {
        if(fontList.exists() == false){
            return false;
        }else {
            // The read buffer is 10 MiB. The text read is parsed by fastjson only to validate its
            // syntax; any exception counts as not intact.
            byte [] bytes = new byte[1024*1024*10];
            int len = 0;
            String json = "";
            FileInputStream fis = null;
            JSONObject jsonObject = null;

            try {
                fis = new FileInputStream(fontList);
                while ((len = fis.read(bytes)) > 0) {
                    json = new String(bytes, 0, len);
                }
                JSON.parse(json);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try{
                // Both days are normalized to midnight by a format/parse round trip. The stored
                // day plus one is then compared with today. Stored day D keeps the list for D and
                // D+1 but fails on D+2. Calendar is lenient, so day 31 plus one rolls into the
                // next month.
                Calendar calendar = Calendar.getInstance();
                jsonObject = new JSONObject(json);
                String lastUpDate = jsonObject.get("date").toString();
                Date lastUpDateDate = simpleDateFormat.parse(lastUpDate);
                calendar.setTime(lastUpDateDate);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH,day + 1 );
                String afterDay = simpleDateFormat.format(calendar.getTime());
                Date compareDay = simpleDateFormat.parse(afterDay);
                String today = simpleDateFormat.format(System.currentTimeMillis());
                Date current = simpleDateFormat.parse(today);
                return current.getTime() <= compareDay.getTime();
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Built in initMyBookshelfState. The "my shelf" title click in createViewsForListWay forwards
     * to its btnHandler, so that click relies on initialization having finished.
     */
    private RecentShelfPanel recentShelfPanel;

    private void showShelfContentAndUpdateIfNeed() {
        showShelfContent();
        setLanguage();
    }


    private void updateIfNeed() {
    }

    /**
     * Order matters here. The grid and list views are looked up first, because
     * initMyBookshelfState and GroupViewCreator.create use the grid view, footer and page buttons
     * they set. registerForContextMenu comes after the grid view field is assigned.
     */
    private void showShelfContent() {
        createViewForGridWay();
        createViewsForListWay();
        mReaderShelfBottomButtonMgr = new ReaderShelfBottomButtonMgr();
        mReaderShelfBottomButtonMgr.setReaderShelfActivity(this);
        mReaderShelfBottomButtonMgr.initialize();

        //set monitor for switching List(Listview)
        mBtnSwitchListAndGrid =  (ImageView) findViewById(R.id.iv_reader_home_listview);
        mBtnSwitchListAndGrid.setOnClickListener(mListViewListener);
        //qcond open file
        View btn = findViewById(R.id.ima_reader_home_qcond);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, a denied camera permission is requested with the CAMERA
                // request code, and onRequestPermissionsResult opens the scanner on grant. On
                // older versions the scanner opens directly.
                int cameraPermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                // 请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        cameraPermission == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(mActivity,new String[] {Manifest.permission.CAMERA},CAMERA);
                }else {
                    openScan();
                }

            }
        });


        initMyBookshelfState();
        registerForContextMenu(mBookShelfGridView);

        showToastIfRequired();
    }

    /**
     * The background part returns -1 when loading the library or initializing fails, and 0
     * otherwise. onPostExecute ignores that value and always builds the shelf, starts a scan and
     * records the storage folder.
     */
    private void initializeAsyncly() {
        task = new BackgroundTask();
        OnBackGroundTask called = new OnBackGroundTask() {
            @Override
            public Integer onBackgroundRunning() {

                ReaderDataEntry dataEntry = ReaderDataEntry.getInstance();
                if (!dataEntry.isLibLoaded()) {
                    if (!dataEntry.loadLibrary()) {
                        return -1;//init library failed!
                    }
                }

                // When base resources are already initialized, the method returns success without
                // calling initReader or setting brightness, device id and version again.
                if (ReaderDataEntry.getInstance().isBaseResInitialized()) {
                    return 0;
                }
                if (!ReaderDataEntry.getInstance().initReaderBaseResources(mActivity, false)) {
                    return -1;
                }
                if (ReaderDataEntry.getInstance().initReader(mActivity, new BookUtils.ScanningParam(5,10))) {
                    ReaderDataEntry.sysBrightness = ScreenUtil.getSysBrightness(mActivity);
                    ReaderDataEntry.getInstance().setDeviceId(mActivity);
                    ReaderDataEntry.getInstance().initNameForReadingDataAuthor(mActivity);
                    try {
                        ReaderDataEntry.getInstance().setReaderVersion(VersionGetter.getVersionName(mActivity));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                showShelfContentAndUpdateIfNeed();
                startScanningFolderTask(false, true, true);
                mSourceLocalPath = SettingsInfo.getInstance().getFileStorePath();
            }
        };
        task.init(mActivity, null, called);
        task.execute();
    }

    public long getCurGroupId() {
        return mHomeContentGroupType;
    }

    /**
     * Only flags the change and stores the id. The caller must call refreshWithUpdatedGroup or
     * showViewOfGroup to rebuild the view, as onActivityResult does for QR results.
     */
    public void setCurGroupId(long groupId) {
        if (mHomeContentGroupType == groupId)
            return;
        mGroupIdChanged = true;
        mHomeContentGroupType = groupId;
    }

    /**
     * Shows a toast only when the launch intent carries FileOpenFlag=true and a non-null
     * ToastContent. A missing content string is logged and nothing is shown.
     */
    private void showToastIfRequired() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean haveToast = intent.getBooleanExtra("FileOpenFlag", false);
        if (!haveToast)
            return;
        String toastContent = intent.getStringExtra("ToastContent");
        if (toastContent == null) {
            ReaderLog.e(tag, "content of toast is empty!");
            return;
        }
        ReaderToast.getInstance().show(this, toastContent, true);
    }

    /**
     * The footer holding the page buttons and page label is attached to the file list, and its
     * buttons forward to the current body view. Tapping the "my shelf" title acts like tapping the
     * recent panel's handle.
     */
    private void createViewsForListWay() {
        mShowListLayout = (LinearLayout)findViewById(R.id.reader_home_listview_layout);
        mShowListContainer = (LinearLayout)findViewById(R.id.reader_home_listview_container);
        mListViewTitle = (TextView) findViewById(R.id.reader_home_listview_title);
        mFooterLayout = (RelativeLayout)View.inflate(this, R.layout.control_store_listitem, null);
        this.getFileListView().addFooterView(mFooterLayout);
        mBtnBookPreView = (Button)mFooterLayout.findViewById(R.id.btn_cnotrol_listitem_preview);
        mBtnBookNextView = (Button)mFooterLayout.findViewById(R.id.btn_control_listitem_nextview);
        mBtnBookPreView.setOnClickListener(mPrePageListener);
        mBtnBookNextView.setOnClickListener(mNextPageListener);
        mListItemCurView = (TextView)mFooterLayout.findViewById(R.id.control_listItem_cur_view);
        TextView myShelf_textView = (TextView) findViewById(R.id.textView_mySHelf);
        myShelf_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentShelfPanel.btnHandler.performClick();
            }
        });

    }

    /**
     * Reads the current group id from ReaderDbOpHelper, not from mHomeContentGroupType. A missing
     * or invalid record yields an empty title instead of null.
     */
    private String getCurGroupName() {
        long groupId = ReaderDbOpHelper.getCurGroupId();
        GroupRecord rec = DataBase.getInstance().getFileGroupInfoTableManager().getGroupRecord(groupId);
        if (null == rec) {
            Log.e(tag,"group record null,exception in getCurGroupName");
            return "";
        } else {
            return rec.isValid() ? rec.getGroupName() : "";
        }

    }
    public LinearLayout mRecentLayout;
    View recentLayoutView;
    /**
     * recent_shelf is inflated without a parent. Its views are looked up here, and
     * initMyBookshelfState later places the whole layout inside the RecentShelfPanel.
     */
    private void createViewForGridWay() {
        mContentAll = (RelativeLayout)findViewById(R.id.layout_home_content_all);
        recentLayoutView = View.inflate(this,R.layout.recent_shelf,null);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int densityDpiMax = DisplayMetrics.DENSITY_XHIGH;
        int densityDpiMiddle = DisplayMetrics.DENSITY_HIGH;
        int densityDpiSmall = DisplayMetrics.DENSITY_MEDIUM;
        int densityDpi = dm.densityDpi;
        int dips;

        // The panel height in dips depends on the screen density: HIGH uses 167, XHIGH and MEDIUM
        // use their own dimensions, and any other density uses reader_home_recent_height. The
        // result is then scaled by densityDpi/160. For example, a HIGH screen at 240 dpi gives 167
        // × 1.5 = 250 pixels.
        if (densityDpi == densityDpiMiddle){
            dips = 167;
        }else if(densityDpi == densityDpiMax){
            dips = (int) getResources().getDimension(R.dimen.drawer_weight_dips_max);
        }else if(densityDpi == densityDpiSmall){
            dips = (int) getResources().getDimension(R.dimen.drawer_weight_dips_small);
        }else {
            dips = (int) getResources().getDimension(R.dimen.reader_home_recent_height);
        }
        RECENTSHELF_HANDLE_HEIGHT = (int) (dips*(densityDpi/160f));

        mRecentReadContent = (RelativeLayout)recentLayoutView.findViewById(R.id.layout_home_recentRead);
        mRecentLayout = (LinearLayout) recentLayoutView.findViewById(R.id.recent_scroll_linearLayout);
        mRecentHorScroll = (HorizontalScrollView) recentLayoutView.findViewById(R.id.recent_scroll);
        mShelfCenterContent = (LinearLayout) recentLayoutView.findViewById(R.id.layout_home_shelfCenter);
        //监听左右按钮事件

        ImageButton mBtnLeft = (ImageButton)recentLayoutView.findViewById(R.id.bt_left);
        ImageButton mBtnRight = (ImageButton)recentLayoutView.findViewById(R.id.bt_right);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each arrow scrolls the recent row by RECENT_ITEM_WIDTH raw pixels, one item per
                // tap. The left arrow uses a negative offset.
                mRecentHorScroll.smoothScrollBy(-RECENT_ITEM_WIDTH, 0);
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecentHorScroll.smoothScrollBy(RECENT_ITEM_WIDTH, 0);
            }
        });

        mHomeContentLayout = (LinearLayout)findViewById(R.id.layout_home_content);
        recentShelfLayout = (LinearLayout)findViewById(R.id.layout_recentshelf);
        mShelfBottomTitle = (TextView) findViewById(R.id.home_bookList_tittle);
        mShelfBottomTitle.setText(getCurGroupName());
        mBookShelfGridView = (MyGridView)findViewById(R.id.home_gridView);
        // Played on mHomeContentLayout when the user switches to the grid. It is skipped on the
        // boot-time switch.
        mAnimationLocal = AnimationUtils.loadAnimation(this, R.anim.bookshelf_local_right_in);
    }

    public final static int RECENT_ITEM_WIDTH = 132;
    private HorizontalScrollView mRecentHorScroll;
    public TextView mListViewTitle;

    /**
     * Looked up once and cached. updateLayoutWhenThereAreFiles reads mFileListView directly, so
     * this must have run first, which createViewsForListWay ensures.
     */
    public ListView getFileListView() {
        if (mFileListView != null) return mFileListView;
        mFileListView = (ListView) findViewById(R.id.reader_home_local_listView);
        return mFileListView;
    }

    /**
     * Restores the last group, falling back to the local group when the saved id is invalid. The
     * data operator is created before the body view so it can be linked at once. The recent panel
     * is inserted at index 0, ahead of existing children, and the saved mode is then shown with
     * isBootTime true, so no animation plays.
     */
    private void initMyBookshelfState() {
        long curGroupId = DataBase.getInstance().getLastGroupInfoTableManager().getLastGroupID();
        if(!ConstantHolder.getInstance().isValidGroupId(curGroupId)){
            mHomeContentGroupType = ConstantHolder.getInstance().getLocalGroupId();
        } else {
            mHomeContentGroupType = curGroupId;
        }
        createGroupDataOperator();
        createBodyViewAndLinkDataOperator(isListViewWay());
        GroupViewCreator.setViewMode(mBodyView, mHomeContentClickType);

        recentShelfPanel = new RecentShelfPanel(ReaderShelf.this, recentLayoutView,
                ViewGroup.LayoutParams.MATCH_PARENT, RECENTSHELF_HANDLE_HEIGHT);


        recentShelfLayout.addView(recentShelfPanel,0);
        recentShelfPanel.fillPanelContainer(recentLayoutView);
        recentShelfPanel.setPanelClosedEvent(panelClosedEvent1);
        recentShelfPanel.setPanelOpenedEvent(panelOpenedEvent1);

        // A failed load is only logged, and the shelf is still shown with whatever state the
        // manager holds.
        if (!getGroupUIInfoMgr().loadGroupViewState()) {
            Log.e(tag, "load group view state failed");
        }
        if (isListViewWay()) {
            onSwitchToListViewListener(true);
        } else {
            onSwitchToGridViewListener(true);
        }
    }

    /**
     * Reads the persisted setting on every call. While mListViewListener is switching, it still
     * returns the old mode until the new one is saved at the end of that listener.
     */
    public boolean isListViewWay() {
        return SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState() == SettingsBaseInfo.MY_BOOKSHELF_LIST_VIEW;
    }

    public boolean isEditMode() {
        return mBodyView.isEditMode();
    }

    /**
     * When the database is closed, a reopen is attempted through checkDataBaseOpen. Saving
     * proceeds only if that call returns true.
     */
    private void saveMyBookshelfState() {
        if (mGroupUIInfoMgr == null)
            return;
        if (!DataBase.getInstance().isDatabaseOpen()) {
            ReaderLog.e(tag, "save failed for db is close.");
            if(!DataBase.getInstance().checkDataBaseOpen()){
                return ;
            }
        }
        saveStateToDatabase();
    }

    /**
     * The body view is destroyed on every stop, not only when the activity is destroyed.
     */
    @Override
    public void onStop(){
        //关闭当前书架视图
        closeBodyView();
        super.onStop();
    }

    /**
     * State is saved first, before the reader data is torn down. Afterwards the popup, background
     * task and network receiver are released.
     */
    @Override
    public void onDestroy() {
        //保存当前页面状态
        saveMyBookshelfState();
        if (mReaderDataEntry != null) {
            mReaderDataEntry.unInitReader();
            mReaderDataEntry.setShelfBodyView(null);
        }
        if(cameraPop != null){
            cameraPop.dismiss();
        }
        if (task != null) {
            task.onDestroy();
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        super.onDestroy();
    }

    public void updateDownloadData() {
        updateDataOfGroup(ConstantHolder.getInstance().getDownloadGroupId());
    }

    /**
     * Does nothing when either the group's book list or the book info manager is missing.
     * Otherwise it empties the grid container first, because setGridBodyViewAdapter adds the grid
     * back into it.
     */
    public void updateDataOfGroup(long groupId) {
        if((mReaderDataEntry.getBooklistOfGroup(groupId) == null) ||
                (mReaderDataEntry.getBookInfoMgr() == null)) {
            Log.e(tag,"null ...,updateDataOfGroup");
            return;
        }
        clearGridviewInfo();
        List<String> fileList = mReaderDataEntry.getBooklistOfGroup(groupId);
        setGridBodyViewAdapter(fileList);
    }


    /**
     * The adapter type depends on edit mode. GetLeftTimeThread computes the remaining borrow times
     * off the UI thread and posts them under keyTimeLeft. The handler, created on the calling UI
     * thread, stores them in the adapter and redraws the grid.
     */
    @SuppressLint("HandlerLeak")
    public void setGridBodyViewAdapter(List<String> fileList ){
        if (fileList == null) {
            return;
        }

        List<String> curDataset = mDataOperator.getCurDataset();
        // Reference comparison that only logs whether the list passed in is the operator's current
        // dataset object.
        if (curDataset != fileList) {
            Log.e(tag,"not the same list" + Integer.toString(curDataset == null ? 0 : curDataset.size()));
        } else {
            Log.i(tag,"same");
        }
        final BookInfoMgr bookInfoMgr = mReaderDataEntry.getBookInfoMgr();
        final ReaderShelfImageAdapter adapter = isEditMode() ?
                new ReaderShelfImageAdapterOfEditMode(this, fileList, bookInfoMgr,null,null) :
                new ReaderShelfImageAdapter(this, fileList, bookInfoMgr,null,null);

        //update dat when get left reading data time
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data=msg.getData();
                ArrayList<Integer> leftTime = data.getIntegerArrayList("keyTimeLeft");
                adapter.setmTimeLeft(leftTime);
                adapter.notifyDataSetChanged();
            }
        };
        GetLeftTimeThread mGetLeftTimeThread = new GetLeftTimeThread(fileList,mHandler);
        mGetLeftTimeThread.start();

        mBookShelfGridView.setAdapter(adapter);
        mBookShelfGridView.setOnItemClickListener(this);
        // addView throws if the grid still has a parent, which is why callers clear
        // mHomeContentLayout beforehand.
        mHomeContentLayout.addView(mBookShelfGridView);
        // In edit mode, descendants are blocked from taking focus so the grid itself receives item
        // clicks. Browse mode lets children take focus after the grid.
        if (isEditMode()) {
            mBookShelfGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            mBookShelfGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Same as setGridBodyViewAdapter, except that it clears the container itself, after setting
     * the adapter and before adding the grid back. That removal is what makes the later addView
     * legal.
     */
    @SuppressLint("HandlerLeak")
    public void setGridViewAdapter(List<String> fileList ){
        if (fileList == null) {
            return;
        }
        final BookInfoMgr bookInfoMgr = mReaderDataEntry.getBookInfoMgr();
        final ReaderShelfImageAdapter adapter = isEditMode() ?
                new ReaderShelfImageAdapterOfEditMode(this, fileList, bookInfoMgr,null,null) :
                new ReaderShelfImageAdapter(this, fileList, bookInfoMgr,null,null);

        //update dat when get left reading data time
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data=msg.getData();
                ArrayList<Integer> leftTime = data.getIntegerArrayList("keyTimeLeft");
                adapter.setmTimeLeft(leftTime);
                adapter.notifyDataSetChanged();
            }
        };
        GetLeftTimeThread mGetLeftTimeThread = new GetLeftTimeThread(fileList,mHandler);
        mGetLeftTimeThread.start();

        mBookShelfGridView.setAdapter(adapter);
        mBookShelfGridView.refreshDrawableState();
        clearGridviewInfo();
        mBookShelfGridView.setOnItemClickListener(this);
        mHomeContentLayout.addView(mBookShelfGridView);
        if (isEditMode()) {
            mBookShelfGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            mBookShelfGridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    public BaseAdapter getGridViewAdapter() {
        return (BaseAdapter) mBookShelfGridView.getAdapter();
    }

    /**
     * 点击具有到长按属性的View是，所出现的窗口菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.readerhome_gridview_menu, menu);
        mContextMenu = menu;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info == null)
            return;
        String filePath = mBodyView.getFilePath(info);
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        FileInfo bookInfo = mReaderDataEntry.getBookInfoMgr().getBookInfo(filePath);
        if (bookInfo == null) {
            return;
        }
        adjustMenu(bookInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * 监听长按属性的菜单项的选项状态
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null)
            return false;
        final String filePath = mBodyView.getFilePath(info);
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        final FileInfo bookInfo = mReaderDataEntry.getBookInfoMgr().getBookInfo(filePath);
        if (bookInfo == null) {
            return false;
        }
        final String path = filePath;
        final String fullPath = bookInfo.getFilePath();
        if (fullPath == null ||
                !path.equals(fullPath)) {
            ReaderLog.e(path, "Unexpected occasion. path is " + path);
        }

        switch (item.getItemId()) {
            case R.id.open://打开
                // The existence and borrow-time check is repeated because the file or its loan may
                // have changed since the menu opened.
                if (canOpenBook(info.position)) {
                    mBodyView.openFile(info.position);
                }
                break;
            case R.id.detail: {//获取全部信息
                final OnTouchFinishDlg touchFinishDlg = new OnTouchFinishDlg(mActivity);
                touchFinishDlg.setTitle(getString(R.string.menu_book_detail));
                touchFinishDlg.setMessage(getFormattedDetail(bookInfo));
                touchFinishDlg.show();
            }
            break;
            case R.id.delete://删除
            {
                final AlertDialog.Builder viewDialog = new AlertDialog.Builder(this);
                viewDialog.setTitle(getResources().getString(R.string.shelf_delete_file_dlg_title));
                String rawPrompt = getResources().getString(R.string.shelf_ask_del);
                // StringUtil.replace puts the quoted title where '%' appears in the prompt. A null
                // result cancels the delete without showing a dialog.
                String resultStr = StringUtil.replace(rawPrompt, '%', "\"" + bookInfo.getTitle() + "\"");
                if (resultStr == null)
                    break;

                viewDialog.setMessage(resultStr);
                viewDialog.setPositiveButton(R.string.caption_confirmButton, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        //未过期的借阅书目先归还，再删除
                        if (JusCenter.isOfDownloaded(fullPath) && JusCenter.isBorrowedBook(fullPath)
                                && !JusCenter.isExpiredByContentPath(fullPath)) {
                            ApabiBookBusiness apabiReturnBook = new ApabiBookBusiness();
                            // Both callbacks delete the file, so a failed return still deletes it
                            // and refreshes the shelf.
                            apabiReturnBook.initTask(mActivity, 1, new PostReturnListener() {
                                @Override
                                public void refreshOnDone(String fullPath, int position) {
                                    deleteFileAndRefresh(info, path, dialog, fullPath);
                                }

                                @Override
                                public void refreshOnFailed(String fullPath, int position) {
                                    deleteFileAndRefresh(info, path, dialog, fullPath);
                                }
                            });
                            apabiReturnBook.execute(fullPath, String.valueOf(info.position));
                        } else {
                            deleteFileAndRefresh(info, path, dialog, fullPath);
                        }
                    }

                });
                viewDialog.setNegativeButton(R.string.caption_cancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                viewDialog.show();
            }
            break;

            case R.id.giveback://APABI书目归还
                // Return, renew and re-borrow apply only to books from the network, and only while
                // a wireless connection is available. Otherwise a toast explains the missing
                // connection.
                if (!mReaderDataEntry.isFromNetwork(fullPath))
                    break;
                if (!checkNetworkConnect())
                    break;
                ApabiBookBusiness apabiReturnBook = new ApabiBookBusiness();
                // The plain PostReturnListener deletes the local file and its record after a
                // successful return and updates the shelf.
                apabiReturnBook.initTask(this, 1, new PostReturnListener());
                apabiReturnBook.execute(fullPath, String.valueOf(info.position));
                break;
            case R.id.renew://APABI书目借书更新
                if (!mReaderDataEntry.isFromNetwork(fullPath))
                    break;
                if (!checkNetworkConnect())
                    break;
                ApabiBookBusiness apabiRenewBook = new ApabiBookBusiness();
                apabiRenewBook.initTask(this, 2, new PostRenewListener());
                apabiRenewBook.execute(fullPath);
                break;

            case R.id.reborrow://APABI书目借书重新借阅
                if (!mReaderDataEntry.isFromNetwork(fullPath))
                    break;
                if (!checkNetworkConnect())
                    break;
                onReborrowContextMenu(fullPath, info.position);
                break;
            default:
                break;
        }

        return false;

    }

    /**
     * The page-division info, body view and database record are updated even if File.delete fails.
     * The result only decides which toast appears. The recent row is refreshed only in grid mode.
     */
    private void deleteFileAndRefresh(AdapterView.AdapterContextMenuInfo info, String path, DialogInterface dialog, String fullPath) {
        File file = new File(path);
        boolean sucess = file.delete();
        ReaderDataEntry.getInstance().deleteDividePageInfoFile(path);
        mBodyView.updateAfterFileDeleted(info.position, path);
        mBodyView.showView();
        if (!isListViewWay()) {
            updateRecentFileList();
        }
        deleteFileRecord(fullPath);
        ReaderToast.getInstance().show(getApplicationContext(),
                (sucess ? R.string.shelf_del_success : R.string.shelf_del_fail), false);
        dialog.dismiss();
    }

    /**
     * Re-borrows silently with stored library credentials when the record has organization, user
     * name and password and the organization string splits into parts. Otherwise it opens the
     * login dialog so the user can enter them.
     */
    private void onReborrowContextMenu(String fullPath, int position) {
        //本地未找到原来借书信息，重新弹出登录借书提示帐户
        FileLibInfo libRecord = DataBase.getInstance().getFileLibRecord(fullPath);
        if ((libRecord == null) || (libRecord.orgName == null) ||
                (libRecord.userName == null) ||(libRecord.password == null)) {
            showApabiLoginDlg(fullPath, position);
            Log.e(tag, "onReborrowContextMenu, libRecord null");
            return;
        }

        //本地找到确认账号有效信息后，直接借阅
        String[] results = StringUtil.separatorOrgUrl(libRecord.orgName);
        if (results != null) {
            ApabiBookBusiness reBorrowBook = new ApabiBookBusiness();
            reBorrowBook.initTask(mActivity, 3, new PostReborrowListener());
            reBorrowBook.execute(fullPath, String.valueOf(position), libRecord.orgName, results[1],
                    libRecord.userName, libRecord.password);
        }  else {
            showApabiLoginDlg(fullPath, position);
            Log.e(tag, "onReborrowContextMenu, libRecord's OrgUrl null");
            return;
        }
    }

    //采用策略:先显示，再菜单处进行调整。
    private void adjustMenu(FileInfo bookInfo) {
        if (bookInfo == null)
            return;
        String filePath = bookInfo.getFilePath();
        if (filePath == null )
            return;
        if (!DataBase.getInstance().isBorrowBook(filePath)) {
            mContextMenu.removeItem(R.id.giveback);
            mContextMenu.removeItem(R.id.renew);
            mContextMenu.removeItem(R.id.reborrow);
            return;
        }
        int remain = mReaderDataEntry.getTimeLeft(filePath);
        if ((remain < 0) || (remain == JusCenter.ERROR_REMAINTIME_OUT)
                || (remain == JusCenter.ERROR_REMAINTIME_NOVOUCHER) ) {
            mContextMenu.removeItem(R.id.giveback);
            mContextMenu.removeItem(R.id.renew);
            if (DataBase.getInstance().isMobileLibBook(filePath)) {
                mContextMenu.removeItem(R.id.reborrow);
            }
            return;
        }
        mContextMenu.removeItem(R.id.reborrow);

        //APABI书目归还处理
        if (DataBase.getInstance().isMobileLibBook(filePath)) {
            mContextMenu.removeItem(R.id.giveback);
            mContextMenu.removeItem(R.id.renew);
        }
    }

    /**
     * 在点击具有到短按属性的View是，具体进行的事件处理函数
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mOpenFilePosition = position;
        if (!mBodyView.isEditMode()) {
            if (!canOpenBook(position))
                return;
        }
        doOnItemClick(position);
    }

    // 申请需要的权限,相机
    private PopupWindow cameraPop;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final int CAMERA = 111;
    ImageView mBtnSwitchListAndGrid;

    /**
     * Only a CAMERA request with at least one result is handled. Denial shows a full-screen popup
     * with one explanation row and keeps it in cameraPop so onResume or onDestroy can dismiss it.
     * A grant opens the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View v = null;
            v = View.inflate(mActivity, R.layout.permission_layout, null);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (requestCode == CAMERA && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    cameraPop = new PopupWindow(v,width,height);
                    String [][] content = new String[][]{{"• 相机权限：","扫描二维码，下载书籍。"}};
                    showPop(v,cameraPop,content);
                }else {
                    openScan();
                }
            }
        }

    }

    /**
     * The capture result comes back through onActivityResult. There, a QR result code switches the
     * shelf to the download group.
     */
    private void  openScan(){
        Intent intent = new Intent(mActivity,CameraCaptureActivity.class);
        startActivityForResult(intent,CameraCaptureActivity.CAMERA_RESULT_CODE);
        MobclickAgent.onEvent(getApplicationContext(), "QRCODE_SCAN");
    }

    /**
     * The popup takes focus and ignores outside touches, so it stays until it is dismissed in
     * code. Its button calls AndroidUtil.getAppDetailSettingIntent. Each row of content is a label
     * and description pair shown through MyAdapter.
     */
    private void showPop(View v,PopupWindow pop,String [][] content) {
        pop.setFocusable(true);// 设置PopupWindow可获得焦点
        pop.setTouchable(true);// 设置PopupWindow可触摸
        pop.setOutsideTouchable(false);// 设置非PopupWindow区域不可触摸
        pop.setBackgroundDrawable(null);
        pop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pop.showAsDropDown(v);
        v.findViewById(R.id.tv_open_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.getAppDetailSettingIntent(mActivity);
            }
        });
        ListView list = (ListView) v.findViewById(R.id.lv_permission);
        MyAdapter mMyAdapter = new MyAdapter(mActivity,content);
        list.setAdapter(mMyAdapter);
    }

    /**
     * 检查用户时候有权限打开相应的item项
     *
     * @param position
     * @return
     */
    private boolean canOpenBook(int position) {
        final String path = mBodyView.getPathOfIndex(position);
        String message = null;
        boolean isDialogShow = false;
        if (!FileUtil.isFileExist(path)) {
            message = getResources().getString(R.string.book_shelf_on_item_click_book_path_error_dlg_msg);
            isDialogShow = true;
        } else if (DataBase.getInstance().isBorrowBook(path)) {//借阅的书籍
            int remain = mReaderDataEntry.getTimeLeft(path);
            if ((remain < 0) || (remain == JusCenter.ERROR_REMAINTIME_OUT)
                    || (remain == JusCenter.ERROR_REMAINTIME_NOVOUCHER) ) {
                message = getResources().getString(R.string.book_shelf_on_item_click_time_error_dlg_msg);
                isDialogShow = true;
            }
        }
        if (isDialogShow) {
            createTipDlgFileNotFound(message);
            return false;
        }
        return true;
    }


    private void doOnItemClick(int position) {
        mBodyView.doOnItemClick(position);
        if (mReaderShelfBottomButtonMgr == null) {
            return;
        }
        mReaderShelfBottomButtonMgr.hideSortChoiceView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReaderDbOpHelper.updateVitalGroupsInfo(this , true);
        processGroupActivityResult(resultCode, data);
        if (ActivityCode.QR_CODE_RESULTCODE == resultCode) {
            //切换到下载分组并刷新
            long idOfGroupAffected = getCurGroupId();
            // Switches to the download group only when another group is showing. If the download
            // group is already shown, it returns without refreshing.
            if (idOfGroupAffected != ConstantHolder.getInstance().getDownloadGroupId()) {
                idOfGroupAffected = ConstantHolder.getInstance().getDownloadGroupId();
                setCurGroupId(idOfGroupAffected);
                refreshWithUpdatedGroup();
            }
            return;
        }
        if (ActivityCode.REQUEST_CFX_RELATED_ATV == requestCode) {
            long idOfGroupAffected = getCurGroupId();
            if (idOfGroupAffected == ConstantHolder.getInstance().getDownloadGroupId()) {
                refreshWithUpdatedGroup();
            }
            return;
        }
        if (mGroupIdChanged) {
            if (resultCode == HOMECONTENT_BOOKSHELF_READING){
                refreshWithUpdatedGroup();
                return;
            }
        }
        refreshWhenBackFromAtv(requestCode, data);
    }

    public void refreshWithUpdatedGroup() {
        showViewOfGroup(mHomeContentGroupType);
    }

    /**
     * The parameter receives the request code from onActivityResult, so the cases compare request
     * codes despite its name.
     */
    private void refreshWhenBackFromAtv(int resultCode, Intent data) {
        switch (resultCode) {
            // Returning from the store refreshes the download group only when it is the one
            // showing: the list redraws, the grid reloads its adapter. In grid mode the recent row
            // is refreshed in every case.
            case HOMECONTENT_BOOKSHELF_STORE: {
                if (mHomeContentGroupType == HOMECONTENT_BOOKSHELF_DOWNLOAD) {
                    if (isListViewWay()) {
                        if (mBodyView !=null) {
                            mBodyView.showView();
                        }
                    } else {
                        if (SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState() == SettingsBaseInfo.MY_BOOKSHELF_GRID_VIEW) {
                            updateDownloadData();
                        }
                    }
                }
                //不管本地还是下载目录，都刷新recentShelf.
                if (SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState() == SettingsBaseInfo.MY_BOOKSHELF_GRID_VIEW) {
                    updateRecentFileList();
                }
            }
            break;
            case HOMECONTENT_BOOKSHELF_SETTINGS: {
                String filePath = SettingsInfo.getInstance().getFileStorePath();
                // A null or unchanged storage path skips the rescan. Otherwise the rescan shows a
                // dialog and keeps old books according to the setting.
                if (filePath == null || mSourceLocalPath.equals(filePath)) {
                    return;
                }
                boolean showOldWhenObservedFolderChanged = SettingsInfo.getInstance().isReserveOldBooksWhenFolderChanged();
                startScanningFolderTask(true, showOldWhenObservedFolderChanged, false);//是否显示旧书由配置信息决定
                mSourceLocalPath = filePath;
            }
            break;
            case HOMECONTENT_BOOKSHELF_READING: {
                if (mBodyView != null) {
                    mBodyView.showView();
                }

                // The reader can ask for a rescan with isNeedRefresh. In list mode the stored
                // fraction becomes a percentage, for example 0.375 → 37, and is set on the row
                // found by path, or on the clicked position when the path lookup returns -1.
                if (data != null && data.getBooleanExtra("isNeedRefresh", false)) {
                    startScanningFolderTask(false, true, false);
                }
                if (isListViewWay()) {
                    if (data == null)
                        return;
                    String filePath = data.getStringExtra("FilePath");
                    float progress = (DataBase.getInstance().getLastReadingProgress(filePath));
                    int openFilePosition = getGroupUIInfoMgr().getIndexOfItem(getCurGroupId(), mOpenFilePath);
                    if (openFilePosition == -1) {
                        openFilePosition = mOpenFilePosition;
                    }
                    mBodyView.updateReadingProgress(openFilePosition, (int) (progress * 100));
                } else {
                    updateRecentFileList();
                }
            }
            break;
            // This case ends without break, but it only reaches the empty default.
            case HOMECONTENT_BOOKSHELF_CLIENT: {
                refreshWithUpdatedGroup();
            }
            default:
                break;
        }
    }

    /**
     * showDialog shows progress during the scan. reservedOldFiles keeps books from the previous
     * folder. updateIffRecordsChanged makes the task refresh only when records changed.
     */
    public void startScanningFolderTask(boolean showDialog, boolean reservedOldFiles, boolean updateIffRecordsChanged) {
        BookScanningForShelf bookScanningTask = new BookScanningForShelf();
        bookScanningTask.initialize(this, updateIffRecordsChanged);
        bookScanningTask.startScanningTask(showDialog, reservedOldFiles);
    }

    /**
     * A search operator, or any other non-group operator, counts as not showing the local group.
     */
    public boolean isLocalGroupViewShowing() {
        if (!(mDataOperator instanceof GroupDataOperator))
            return false;
        long idOfGroupshowing = ((GroupDataOperator)mDataOperator).getGroupId();
        return idOfGroupshowing == ConstantHolder.getInstance().getLocalGroupId();
    }

    /**
     * A missing data intent skips everything. A missing CurGroupId extra falls back to the local
     * group. The grouping screen's result switches groups, and the group-select result moves the
     * selected books.
     */
    private void processGroupActivityResult(int resultCode, Intent data) {
        if (data == null) {
            ReaderLog.p(tag, "Put group ID in intent.");
            return;
        }
        long returnedGroup = data.getLongExtra("CurGroupId", ConstantHolder.getInstance().getLocalGroupId());
        if (resultCode == ActivityCode.RESULTCODE_GROUPATV) {
            mHomeContentGroupType = returnedGroup;
            showViewOfGroup(returnedGroup);
        } else if (resultCode == ActivityCode.RESULTCODE_GROUPSELECTATV) {
            transferBooks(returnedGroup);
        }
    }

    /**
     * @param groupId: The target group to show.
     */
    void showViewOfGroup(long groupId) {
        GroupRecord groupInfo = mReaderDataEntry.getGroupInfo(groupId);
        if (groupInfo == null)
            return;
        mHomeContentGroupType = groupId;
        mGroupIdChanged = false;
        boolean isListWay = isListViewWay();
        if (isListWay) {
            prepareLayoutForListWay();
        } else {
            prepareLayoutForGridWay();
        }
        if (isListWay) {
            switchToFullScreen();
        }
        createGroupDataOperator();
        createBodyViewAndLinkDataOperator(isListViewWay());
        GroupViewCreator.setViewMode(mBodyView, mHomeContentClickType);
        mBodyView.showView();
    }

    int mHomeContentClickType = HOMECONTENT_BOOKSHELF_GROUP;

    /**
     * Any previous body view is destroyed first. The new one is linked to mDataOperator, so the
     * operator must already match the group or search to be shown.
     */
    void createBodyViewAndLinkDataOperator(boolean listWay) {
        if (mBodyView != null)
            GroupViewCreator.destroy(mBodyView);
        mBodyView = GroupViewCreator.create(listWay, this, mReaderDataEntry, mBtnBookNextView,
                mBtnBookPreView, mBtnEditModeOrMove,mFooterLayout);
        GroupViewCreator.linkDataOperatorToView(mBodyView, mDataOperator);
        GroupViewCreator.setViewMode(mBodyView, mHomeContentClickType);
    }

    void closeBodyView() {
        if(mBodyView == null)
           ReaderLog.e(tag,"null pointer when close body view");
        else
           GroupViewCreator.destroy(mBodyView);
    }

     /**
      * The operator captures mHomeContentGroupType when it is created. After a group change, a new
      * operator must be made, as showViewOfGroup does.
      */
     void createGroupDataOperator() {
        GroupDataOperator dataOperator = new GroupDataOperator();
        dataOperator.setGroupId(mHomeContentGroupType);
        dataOperator.setGroupUIInfoMgr(getGroupUIInfoMgr());
        dataOperator.setReaderShelf(this);
        mDataOperator = dataOperator;
     }

    /**
     * Replaces the group operator. On back, onKeyDown asks this operator whether to exit, and
     * otherwise rebuilds the group view through showViewOfGroup.
     */
    void createSearchOperator(String key) {
        SearchDataOperator dataOperator = new SearchDataOperator();
        dataOperator.setKey(key);
        dataOperator.setReaderShelf(this);
        mDataOperator = dataOperator;
    }

    private void updateRecentFileList() {
        if (mRecentFilesView == null) {
            mRecentFilesView = GroupViewCreator.createRecentReadingsView(this);
        }
        mRecentFilesView.updateViewOnDataReady();
    }

    /**
     * Nothing happens for a missing file or an unsupported type. mOpenFilePath is recorded before
     * the type check. The reader returns with the READING request code.
     */
    public void callReaderViewActivity(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        mOpenFilePath = filePath;

        FileTypeRecognizer fileTypeRecg = new FileTypeRecognizer();
        if (fileTypeRecg.getFileType(filePath) == FileTypeRecognizer.TYPE_UNSUPPORTED)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("FilePath", filePath);
        Intent urIntent = new Intent(this, ReadingViewActivity.class);
        urIntent.putExtras(bundle);
        startActivityForResult(urIntent, HOMECONTENT_BOOKSHELF_READING);
    }

    /**
     * Converts the stored fraction to a whole percentage by truncation, for example 0.999 → 99.
     */
    public int getListProgress(String filePath) {
        float progress = (DataBase.getInstance().getLastReadingProgress(filePath));
        return (int) (progress * 100);
    }

    /**
     * The new body view is built before the layout switch so the switch shows it. The mode setting
     * is saved last, so isListViewWay reports the old mode during the switch.
     */
    View.OnClickListener mListViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isListViewWay()) {
                createBodyViewAndLinkDataOperator(false);
                onSwitchToGridViewListener(false);
                SettingsInfo.getInstance().getBookShelfSettings().setBookshelfState(SettingsBaseInfo.MY_BOOKSHELF_GRID_VIEW);
            } else {
                createBodyViewAndLinkDataOperator(true);
                onSwitchToListViewListener(false);
                SettingsInfo.getInstance().getBookShelfSettings().setBookshelfState(SettingsBaseInfo.MY_BOOKSHELF_LIST_VIEW);
            }
        }
    };

    View.OnClickListener mPrePageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBodyView.onPrePageBtnClicked();
        }
    };

    View.OnClickListener mNextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBodyView.onNextPageBtnClicked();
        }
    };

    /**
     * In list mode the layout is prepared before the operator check. Grid mode does the opposite,
     * then animates unless it is boot time and refreshes the recent row.
     */
    void onSwitchToListViewListener(boolean isBootTime) {
        if (mReaderShelfBottomButtonMgr != null)
            mReaderShelfBottomButtonMgr.hideSortChoiceView();
        prepareLayoutForListWay();
        mBodyView.checkDataOperator(mDataOperator);
        mBodyView.showView();
    }

    void onSwitchToGridViewListener(boolean isBootTime) {
        if (mReaderShelfBottomButtonMgr != null)
            mReaderShelfBottomButtonMgr.hideSortChoiceView();

        mBodyView.checkDataOperator(mDataOperator);
        prepareLayoutForGridWay();
        mBodyView.showView();

        if (!isBootTime)
            mHomeContentLayout.startAnimation(mAnimationLocal);

        updateRecentFileList();
    }

    /**
     * The switch icon shows the other mode. Grid children and recent items are removed, the grid
     * areas are hidden and the list area is shown.
     */
    private void prepareLayoutForListWay() {
        mBtnSwitchListAndGrid.setImageResource(R.drawable.reader_home_grid);
        clearInfoWhenSwitchToList();
        mRecentReadContent.setVisibility(View.GONE);
        mShelfCenterContent.setVisibility(View.GONE);
        mContentAll.setVisibility(View.GONE);
        mShowListLayout.setVisibility(View.VISIBLE);
    }

    private void prepareLayoutForGridWay() {
        mBtnSwitchListAndGrid.setImageResource(R.drawable.reader_home_show_listview);
        clearListviewInfo();
        mRecentReadContent.setVisibility(View.VISIBLE);
        mShelfCenterContent.setVisibility(View.VISIBLE);
        mContentAll.setVisibility(View.VISIBLE);
        mShowListLayout.setVisibility(View.GONE);
    }

    /**
     * onKeyDown, onKeyUp and dispatchTouchEvent hide this area when it is visible and consume the
     * event.
     */
    RelativeLayout applistViewContent;

    public void updateLayoutVisibilityWhenNoFile() {
        setVisibilityOfFileListView(View.GONE);
        setVisibilityOfNullView(View.VISIBLE);
    }

    /**
     * Clearing first removes the list view from the container if it is still there, because
     * addView rejects a child that has a parent.
     */
    public void updateLayoutWhenThereAreFiles() {
        clearListviewInfo();
        mShowListContainer.addView(mFileListView);
        setVisibilityOfFileListView(View.VISIBLE);
        setVisibilityOfNullView(View.GONE);
    }

    private void setVisibilityOfFileListView(int attribute) {
        ListView fileListView = getFileListView();
        if (fileListView == null) {
            ReaderLog.e(tag, "null pointer , list view not create !");
            return;
        }
        fileListView.setVisibility(attribute);
    }

    private void setVisibilityOfNullView(int attribute) {
        if (mLayout4EmptyFileList == null)
            return;
        mLayout4EmptyFileList.setVisibility(attribute);
    }

    /**
     * Applies the device's default locale to this activity's resources. Strings loaded afterwards
     * follow that locale.
     */
    private void setLanguage() {
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = Locale.getDefault();
        resources.updateConfiguration(config, dm);
    }

    private void clearInfoWhenSwitchToList() {
        clearGridviewInfo();
        clearRecentViewInfo();
    }

    void clearListviewInfo() {
        if (mShowListContainer.getChildCount() != 0)
            mShowListContainer.removeAllViews();
    }

    private void clearGridviewInfo() {
        if (mHomeContentLayout.getChildCount() != 0) {
            mHomeContentLayout.removeAllViews();
        }
    }

    private void clearRecentViewInfo() {
        if (mRecentLayout.getChildCount() != 0) {
            mRecentLayout.removeAllViews();
        }
    }

    public void switchToFullScreen() {
        if (mRecentReadContent.getVisibility() != View.GONE) {
            mRecentReadContent.setVisibility(View.GONE);
        }
        if (mShelfCenterContent.getVisibility() != View.GONE) {
            mShelfCenterContent.setVisibility(View.GONE);
        }
    }

    public void switchToOriginalScreen(){
        mRecentReadContent.setVisibility(View.VISIBLE);
        mShelfCenterContent.setVisibility(View.VISIBLE);
    }

    /**
     * Empty paths are skipped, and the record is deleted only when the database can be opened.
     */
    private void deleteFileRecord(String strBookPath) {
        if (strBookPath == null || strBookPath.length() == 0)
            return;
        if(DataBase.getInstance().checkDataBaseOpen()){
           DataBase.getInstance().deleteFileInDb(strBookPath);
        }
    }

    /**
     * Each label is followed by its value, separated by blank lines. The added time and last
     * reading time are formatted by dateToStrLong, and a never-read book shows an empty last
     * reading time.
     */
    private String getFormattedDetail(FileInfo bookInfo) {
        return getString(R.string.book_deatail_title) + bookInfo.getTitle() + "\n\n" +
                getString(R.string.book_deatail_file_format) + bookInfo.getFileFormat() + "\n\n" +
                getString(R.string.book_deatail_author) + bookInfo.getAuthor() + "\n\n" +
                getString(R.string.book_deatail_publisher) + bookInfo.getPublisher() + "\n\n" +
                getString(R.string.book_deatail_date_added) +
                dateToStrLong(bookInfo.getCopyInTime()) + "\n\n" +
                getString(R.string.book_deatail_last_readingtime) +
                getLastReadingTime(bookInfo) + "\n\n" +
                getString(R.string.book_deatail_store_path) +
                bookInfo.getFilePath() + "\n";
    }

    /**
     * The current group id is passed along. The RESULTCODE_GROUPSELECTATV result then moves the
     * selection through processGroupActivityResult and transferBooks.
     */
    void selectGroupActivity() {
        Intent intent = new Intent();
        intent.setClass(this, GroupSelectActivity.class);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("CurGroupId", mHomeContentGroupType);

        startActivityForResult(intent, ActivityCode.REQUESTCODE_GROUPSELECTATV);
    }

    public long getGroupId() {
        return mHomeContentGroupType;
    }

    /**
     * Ensures the local group has sub-page info: it is created when missing, and otherwise its
     * page count and visible item count are reset.
     */
    public void initGroupUIInfoMgr() {
        if (mGroupUIInfoMgr == null) {
            mGroupUIInfoMgr = new GroupUIInfoManager(mReaderDataEntry);
            mGroupUIInfoMgr.loadGroupViewState();
        }


        //做一个特殊判断，如果没有本地分组页面数据就创建一下
        long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
        if(!mGroupUIInfoMgr.existSubPageInfoOfGroup(localGroupId)){
            mGroupUIInfoMgr.createSubPageInfoForGroup(localGroupId);
        }
        else {
            //重置最大页数与可见项数
            mGroupUIInfoMgr.resetSubPageInfoForGroup(localGroupId);
        }
    }

    /**
     * Created even when reader data is missing; that case is only logged.
     */
    public GroupUIInfoManager getGroupUIInfoMgr() {
        if (mGroupUIInfoMgr == null) {
            if(mReaderDataEntry == null){
                ReaderLog.e(tag , "reader home is null.");
            }
            mGroupUIInfoMgr = new GroupUIInfoManager(mReaderDataEntry);
        }
        return mGroupUIInfoMgr;
    }

    /**
     * Transfer books to target group.
     * @param destGroupId: the target group.
     */
    void transferBooks(long destGroupId) {
        mBodyView.transferSelectedFiles(destGroupId);
        mReaderDataEntry.updateFileListOfGroupCustomizedly(destGroupId, false);
    }

    /**
     * The RESULTCODE_GROUPATV result switches the shelf to the group returned in CurGroupId.
     */
    void groupingActivity() {
        Intent intent = new Intent();
        intent.setClass(this, GroupingActivity.class);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("CurGroupId", mHomeContentGroupType);
        startActivityForResult(intent, ActivityCode.REQUESTCODE_GROUPATV);
    }

    private void saveStateToDatabase() {
        mGroupUIInfoMgr.saveGroupViewState(mHomeContentGroupType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key press while the client area is visible only hides it.
        if (applistViewContent.getVisibility() == View.VISIBLE) {
            applistViewContent.setVisibility(View.GONE);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first goes to the bottom button manager unless it asks to be ignored. After
            // that, the operator either marks the screen for exit on key up or restores the group
            // view.
            if (mReaderShelfBottomButtonMgr != null && !(mReaderShelfBottomButtonMgr.isBackKeyIgnored())) {
                mReaderShelfBottomButtonMgr.onBackKeyPressed();
                return true;
            } else {
                if (mDataOperator == null || mDataOperator.shouldExitOnSystemBackKey()) {
                    mShouldQueryQuit = true;
                } else {
                    showViewOfGroup(getGroupId());
                }
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            mReaderShelfBottomButtonMgr.setSearchLayoutReverseState();
            return true;
        }
        // The menu key shows the popup and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
        }
        return super.onKeyDown(keyCode, event);

    }

    //弹出书城客户端菜单
    private void showMenu() {
        ShelfPopupMenuProxy.showPopupMenu(this, this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only back is handled here. A back that was not marked by onKeyDown is consumed without
        // action.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);

        if (applistViewContent.getVisibility() == View.VISIBLE) {
            applistViewContent.setVisibility(View.GONE);
            return true;
        }

        //如果appSource 存在，则是从外部程序跳转到当前程序
        if (appSource != null && !(appSource.length() == 0)) {
            finish();
            return true;
        }

        if (!mShouldQueryQuit)
            return true;
        mShouldQueryQuit = false;

        exitBy2Click();
        return true;
    }

    /**
     * The client area's position relative to its parent is shifted down by the status bar height
     * to compare it with the touch point. For example, top 100, bottom 500 and a 50-pixel bar give
     * the range 150–550, so a touch at y=600 hides the area and is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("tag", "statusBarHeight:"+statusBarHeight);
        if (applistViewContent.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            rect.top = applistViewContent.getTop()+statusBarHeight;
            rect.bottom = applistViewContent.getBottom()+statusBarHeight;
            rect.right = applistViewContent.getRight();
            rect.left = applistViewContent.getLeft();
            Log.e(tag,"("+rect.left+","+rect.top+","+rect.right+","+rect.bottom+")");
            Log.e("tag","("+ev.getX()+","+ev.getY()+")");
            if (!rect.contains((int)ev.getX(),(int)ev.getY())) {
                applistViewContent.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //底部删除click后的处理
    void deleteGroupBook() {
        if (mBodyView == null)
            return;

        DataOperator dataOperator = getDataOperator();
        if (dataOperator == null) {
            ReaderLog.e(tag, "Illegal state : data operator is null.");
            return;
        }

        List<String> selected = dataOperator.getSelectedFiles();
        if ((selected == null) || selected.isEmpty()) {
            return;
        }
        //提取APABI书目：增加判断借阅书目是否归还。
        final ArrayList<String> booksNeedsReturn = new ArrayList<String>();
        for (String e : selected) {
            if(JusCenter.isDownloadedContentFile(e) &&
                    JusCenter.isBorrowedBook(e) && JusCenter.isExpiredByContentPath(e)) {
                booksNeedsReturn.add(e);
            }
        }
        if (!booksNeedsReturn.isEmpty()) {// 先处理归还，回调中再删除
            ApabiReturnBooksBusiness task = new ApabiReturnBooksBusiness();
            ApabiReturnBooksBusinessListener listener = new ApabiReturnBooksBusinessListener () {
                @Override
                public void refreshOnDone(ArrayList<String> failedPaths) {
                    if (mBodyView != null){
                        mBodyView.deleteSelectedFiles();
                    }
                    if (failedPaths != null) {
                        ReaderLog.t(tag, "Succeeded to return books count ",
                                booksNeedsReturn.size() - failedPaths.size());
                        ReaderLog.t(tag, "Failed to return books count ",
                                failedPaths.size());
                    }
                }
            };
            task.initTask(this, booksNeedsReturn, listener);
            task.execute();
        } else {
            // Without books to return, the selection is deleted at once; otherwise the return
            // callback deletes it.
            mBodyView.deleteSelectedFiles();
        }
    }


    void moveGroupBook() {
        selectGroupActivity();
    }


    /**
     * Sorts the current operator's data with the chosen option and redraws it.
     */
    void sortFilesInCurrentView(String optionStr) {
        if (mBodyView == null)
            return;
        mDataOperator.sort(optionStr);
        mBodyView.showView();
    }


    //点击按钮搜索关键字查询
    void searchBook(String searchContent) {
        createSearchOperator(searchContent);
        createBodyViewAndLinkDataOperator(isListViewWay());
        GroupViewCreator.setViewMode(mBodyView, mHomeContentClickType);
        showSearchResultView();
    }

    /**
     * The empty-result toast appears only when the data is empty and the body view asks for it.
     */
    void showSearchResultView() {
        mBodyView.showView();
        if (mDataOperator.isEmptyData() && mBodyView.needShowToastForEmptyResult()) {
            showToastForEmptyData();
        }
    }

    private void showToastForEmptyData() {
        final String hint = getDataOperator().getHintForEmptyDataset();
        if (hint == null || getDataOperator().getHintForEmptyDataset().length() == 0) {
            return ;
        }
        ReaderToast.getInstance().show(this, hint, true);
    }

    /**
     * List mode stays full screen, and the grid gets its recent and center areas back. The recent
     * row is reloaded only in grid mode.
     */
    void backFromEditMode2BrowseMode() {
        if (isListViewWay()) {
            switchToFullScreen();
        } else {
            switchToOriginalScreen();
        }
        mBodyView.setViewMode(ViewStateDef.ViewMode.GROUP);
        mBodyView.showView();
        if (!isListViewWay()) {
            updateRecentFileList();
        }
    }

    /**
     * The selection is cleared before leaving edit mode, so no stale checks remain in browse mode.
     */
    public void onBtnDoneClicked() {
        if (mDataOperator != null) {
            mDataOperator.clearAllSelected();
        }
        backFromEditMode2BrowseMode();
    }

    /**
     * The recent and center areas are hidden, and the view is switched to edit mode and redrawn
     * with the current operator.
     */
    public void switchToEditMode() {
        switchToFullScreen();
        mBodyView.setViewMode(ViewStateDef.ViewMode.EDIT);
        mBodyView.checkDataOperator(mDataOperator);
        mBodyView.showView();
    }


    public LinearLayout recentShelfLayout;
    private RelativeLayout mContentAll;
    private RelativeLayout mRecentReadContent;
    private LinearLayout mShelfCenterContent;

    ImageView mBtnSettings;
    TextView mBtnEditModeOrMove;
    private TextView mShelfBottomTitle;
    public LinearLayout mShowListLayout;
    public LinearLayout mShowListContainer;
    public TextView mListItemCurView;
    private RelativeLayout mFooterLayout;
    private Animation mAnimationLocal;
    private LinearLayout mHomeContentLayout;
    private ContextMenu mContextMenu;
    private Button mBtnBookNextView;
    private Button mBtnBookPreView;
    private MyGridView mBookShelfGridView;

    Button mBtnBookStore;
    TextView mBtnGroupOrSort;
    TextView mBtnOpenFile;
    EditText mSearchContent;
    ImageView mBtnSearch;
    RelativeLayout mSearchLayout;

    ImageView mBtnSearchExe;
    TextView mBtnQuit;
    TextView mBtnDelete;

    /**
     * The dialog's button has no action beyond closing it.
     */
    public void createTipDlgFileNotFound(String message) {
        AlertDialog filePathNotFoundDlg = new AlertDialog.Builder(mActivity).create();
        filePathNotFoundDlg.setTitle(getResources().
                getString(R.string.book_shelf_on_item_click_book_path_error_dlg_title));
        filePathNotFoundDlg.setMessage(message);
        filePathNotFoundDlg.setButton(getResources().getString(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        filePathNotFoundDlg.show();
    }

    public void refreshGridView() {
        BaseAdapter adapter = (BaseAdapter) mBookShelfGridView.getAdapter();
        if (adapter == null)
            return;

        adapter.notifyDataSetChanged();
        mBookShelfGridView.refreshDrawableState();

    }

    /**
     * Both adapters that setGridBodyViewAdapter and setGridViewAdapter install are
     * ReaderShelfImageAdapter types, which this cast relies on.
     */
    public void onReverseSelectedFile(String path) {
        ReaderShelfImageAdapter adapter = (ReaderShelfImageAdapter) mBookShelfGridView.getAdapter();
        adapter.reverseSelectedState(path);
    }

    public void setGridViewTitle(String title) {
        if (mShelfBottomTitle == null) {
            ReaderLog.e(tag, "control not create when set title");
            return;
        }
        mShelfBottomTitle.setText(title);
    }

    public void setListViewTitle(String title) {
        mListViewTitle.setText(title);
    }

    public DataOperator getDataOperator() {
        return mDataOperator;
    }



    /**
     * Stops the download center and the font service, then finishes and ends the process. The
     * package is set on the service intent because implicit service intents are rejected on newer
     * Android versions.
     */
    public void onConfirmOK() {
        ReaderDataEntry.getInstance().getDownloadCenter().onDestory();
        Intent intent_service = new Intent("com.ixravik.ui.fontservice.service");
        intent_service.setPackage(mActivity.getPackageName());
        mActivity.stopService(intent_service);
        ReaderShelf.this.finish();
        System.exit(0);
    }

    public void onConfirmQuit() {
    }

    /**
     * Runs the update check off the UI thread. The listeners set in umengUpdateSettings handle the
     * outcome, and the returned 0 is not used.
     */
    private class UmengUpdateTask extends AsyncTask<String,Void,Integer>{

        //在doInBackgroud 中进行检测操作(子线程)
        @Override
        protected Integer doInBackground(String... params) {
            UmengUpdateAgent.update(mActivity);
            return 0;
        }
    }


    /**
     * Does nothing until the recent view has been created.
     */
    public void refreshRecentViewOnFileInfoReady(String path) {
        //通过path获取到对应的filaInfo
        // 然后根据一个封面的View进行刷新
        if (mRecentFilesView == null)
            return;
        mRecentFilesView.refreshViewOnFileInfoReady(path);
    }

    /**
     * After re-borrowing, the row's remaining time is updated only when the new value is valid. A
     * failed re-borrow changes nothing.
     */
    private class PostReborrowListener implements ApabiBookBusinessPostListener {
        public void refreshOnDone(String fullpath, int position) {
            if ((fullpath == null) || (position < 0))
                return;
            if (mBodyView != null) {
                int remain = mReaderDataEntry.getTimeLeft(fullpath);
                if ((remain < 0) || (remain == JusCenter.ERROR_REMAINTIME_OUT)
                        || (remain == JusCenter.ERROR_REMAINTIME_NOVOUCHER) )
                    return;
                mBodyView.refreshViewTimeLeftChanged(position, remain);
            }
        }

        public void refreshOnFailed(String fullPath, int position) {
            return;
        }
    }

    /**
     * After renewing, only the list mode is redrawn, and only when the file still exists.
     */
    private class PostRenewListener implements ApabiBookBusinessPostListener {
        public void refreshOnDone(String fullpath, int position) {
            if (fullpath == null)
                return;
            File returnBook = new File(fullpath);
            if (!returnBook.exists())
                return;
            if (isListViewWay()) {
                if (mBodyView != null) {
                    mBodyView.showView();
                }
            }
        }
        public void refreshOnFailed(String fullPath, int position) {
            return;
        }
    }

    /**
     * After a return, the local file is deleted. The record and the view are updated only when
     * that delete succeeds. A failed return changes nothing.
     */
    private class PostReturnListener implements ApabiBookBusinessPostListener {
        public void refreshOnDone(String fullpath, int position) {
            if ((fullpath == null) || (position < 0))
                return;
            File returnBook = new File(fullpath);
            if (!returnBook.exists())
                return;

            boolean sucess = returnBook.delete();
            if (!sucess) {
                return;
            } else {
                deleteFileRecord(fullpath);
            }
            mBodyView.updateAfterFileDeleted(position, fullpath);
            if (!isListViewWay()) {
                updateRecentFileList();
            }

        }
        public void refreshOnFailed(String fullPath, int position) {
            return;
        }
    }

    /**
     * Prefills base URL and organization from the stored library record when its organization
     * string splits. A successful login starts a re-borrow with the entered credentials; a failed
     * login shows an error toast.
     */
    public void showApabiLoginDlg(String filePath, int pos) {
        final String pathTmp = filePath;
        final int posTmp = pos;
        String organization = null;
        String baseUrl = null;
        FileLibInfo libRecord = DataBase.getInstance().getFileLibRecord(filePath);
        if ((libRecord != null) && (libRecord.orgName != null)) {
            String[] results = StringUtil.separatorOrgUrl(libRecord.orgName);
            if (results != null) {
                baseUrl = libRecord.orgName;
                organization = results[1];
            }
        }
        ApabiLoginDialog.OnApabiLoginListener onApabiLoginListener = new ApabiLoginDialog.OnApabiLoginListener() {
            @Override
            public void OnApabiLoginOk() {
            }

            @Override
            public void OnApabiLoginOk(String baseUrl, String organization, String name, String pwd) {
                ApabiBookBusiness reBorrowBook = new ApabiBookBusiness();
                reBorrowBook.initTask(mActivity, 3, new PostReborrowListener());
                reBorrowBook.execute(pathTmp, String.valueOf(posTmp), baseUrl, organization, name, pwd);
            }

            @Override
            public void OnApabiLoginFailed() {
                ReaderToast.getInstance().show(mActivity, R.string.error_log_apabi, false);
            }

        };
        ApabiLoginDialog apabiLoginDialog = new ApabiLoginDialog(ReaderShelf.this, onApabiLoginListener, false);
        apabiLoginDialog.setBaseUrl(baseUrl);
        apabiLoginDialog.setOrgnaization(organization);
        apabiLoginDialog.setUserName(null);
        apabiLoginDialog.setOrganizationVisiable(true);
        apabiLoginDialog.setNeedCompleteLogon(false);
        apabiLoginDialog.showApabiLoginDlg(baseUrl, true);
    }

    /**
     * Shows a toast and returns false when wireless access is off.
     */
    private boolean checkNetworkConnect() {
        if(!WirelessNetworkChecker.checkWirelessEnable(this)) {
            ReaderToast.getInstance().show(ReaderShelf.this, R.string.error_log_on_online, false);
            return false;
        }
        return true;
    }

    //*******************************版本更新与退出代码开始标记**************************************/

    private void umengUpdateSettings() {
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                if (i == 0) {
                    UmengUpdateAgent.showUpdateDialog(mActivity,updateResponse);
                }
            }
        });
        UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadEnd(int i) {
                switch (i) {
                    case 0:
                        Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(mActivity, "下载成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        UmengUpdateAgent.setUpdateOnlyWifi(false);


    }

    //*******************************版本更新与退出代码结束标记**************************************/

    private boolean hasShopClient = false;
    public boolean isHasShopClient() {
        return hasShopClient;
    }

    public void setHasShopClient(boolean hasShopClient) {
        this.hasShopClient = hasShopClient;
    }
    @Override
    public void updateClientsData(final ArrayList<AppInfo> appClients){
        ListView applistView = (ListView) findViewById(R.id.shop_clients_list);
        if (appClients.size() == 0) {
            return ;
        }else {
            setHasShopClient(true);
        }

        //创建适配器
        LayoutInflater factory= LayoutInflater.from(this);
        ShopClientAdapter adapter = new ShopClientAdapter(this,appClients,factory);
        // 设置ListView适配器
        applistView.setAdapter(adapter);
        applistView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mReaderShelfBottomButtonMgr.hideSortChoiceView();
                if (position == 0) {//书城
                    Bundle bundle = new Bundle();
                    bundle.putString("ReaderCacheRoot", ReaderDataEntry.getInstance().getApabiReaderCacheRoot());
                    Intent urIntent = new Intent(mActivity, OnlineShopActivity.class);
                    urIntent.putExtras(bundle);
                    mActivity.startActivityForResult(urIntent, HOMECONTENT_BOOKSHELF_STORE);
                } else {//需要获取启动组件
                    AppInfo appInfo = appClients.get(position);
                    String packageName = appInfo.getPackageName();
                    ComponentName component = new ComponentName(packageName, appInfo.getLaucherActivity());
                    Intent intent = new Intent();
                    intent.setComponent(component);
                    mActivity.startActivityForResult(intent, HOMECONTENT_BOOKSHELF_CLIENT);
                    saveMyBookshelfState();
                }
                findViewById(R.id.shop_clients_content).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static, so the two-press window is shared across instances. A Timer thread resets it 2000 ms
     * after the first press.
     */
    private static Boolean isExit = false;
    /**
     * A first press shows a toast and opens a 2-second window. A second press inside it exits. For
     * example, presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the toast again.
     */
    public   void exitBy2Click(){
        Timer tExit = null;
        if(! isExit){
            isExit = true;
            Toast.makeText(this,getResources().getText(R.string.back_again),Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            },2000);
        }else {
            ReaderDataEntry.getInstance().getDownloadCenter().onDestory();
            finish();
            System.exit(0);
        }
    }

    RecentShelfPanel.PanelClosedEvent panelClosedEvent1 = new RecentShelfPanel.PanelClosedEvent() {
        @Override
        public void onPanelClosed(View panel) {
        }
    };
    RecentShelfPanel.PanelOpenedEvent panelOpenedEvent1 = new RecentShelfPanel.PanelOpenedEvent() {
        @Override
        public void onPanelOpened(View panel) {
        }
    };

    //获取最后阅读时间
    public String getLastReadingTime(final FileInfo bookInfo) {
        FileHistoryInfo fileHistoryInfo = DataBase.getInstance().getHistoryRecord(bookInfo.getFilePath());

        if (fileHistoryInfo == null || fileHistoryInfo.lastReadingTime == 0L) {
            return "";
        } else {
            long lastReaderTime = fileHistoryInfo.lastReadingTime;
            return dateToStrLong(lastReaderTime);
        }
    }

    //时间转换
    public String dateToStrLong(long time) {
        java.sql.Date dateDate = new java.sql.Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(dateDate);
    }

}
