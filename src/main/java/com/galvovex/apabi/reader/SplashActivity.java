/*
 * Startup screen that checks runtime permissions, prepares reader data in two chained background
 * tasks, and then hands off to the next screen before finishing itself. On Android M and later,
 * onCreate asks for storage permission, then onRequestPermissionsResult asks for phone-state
 * permission. If either is still denied, a popup links to the app's settings, and onResume starts
 * InitBaseDataTask once both are granted. InitBaseDataTask refreshes a cached font list, loads the
 * native library and user data, and then starts InitDataTask. InitDataTask picks the shelf, the
 * camera capture screen or (for opened files) the reading view. A .cfx file skips all of this and
 * goes to ReadingActivityCaller; results from that caller and from the reading view end in
 * onActivityResult, which finishes the splash.
 */
package com.galvovex.apabi.reader;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galvovex.apabi.dimensionalcode.CameraCaptureActivity;
import com.galvovex.apabi.domain.DividePageRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.reader.view.IntentInterpreter;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.calledbyapp.ReadingActivityCaller;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.ScreenUtil;
import com.galvovex.apabi.util.StringUtil;
import com.galvovex.apabi.util.VersionGetter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动画面.
 */
public class SplashActivity extends Activity
{
    /**
     * Outer-activity reference used from the anonymous listeners, callbacks and inner tasks, where
     * plain this would name the inner object.
     */
    private Activity mContext = this;

    /**
     * 应用来源.
     */
    private String appSource = "";

    /**
     * 是否是文件关联打开.
     */
    private boolean mIsFileAssociation = false;

    /**
     * 打开CFX文件时的请求码.
     */
    private static final int REQUEST_CFX_RELATED_ATV = 2012;
    /**
     * Shared by both tasks through initReaderData into ReaderDataEntry.initReader; onKeyDown calls
     * setStop on this same object, so the back key reaches a scan already running.
     */
    private BookUtils.ScanningParam mScanningBooksParam = new BookUtils.ScanningParam(5, 10);
    /**
     * 启动其他Activity的Intent.
     */
    private Intent mIntent;
    /**
     * 数据初始化任务.
     */
    private InitBaseDataTask baseDataTask;

    /**
     * Path of the local copy made for a file-association open; onActivityResult prefers it over
     * the intent's own URI path when it is set.
     */
    private String destFilePath = null;
    /**
     * Request code of the first permission step; the phone-state step that follows uses the
     * literal 110.
     */
    private final int EXTERNAL_STORAGE = 100;
    /**
     * Permission hint shown after a denial; onResume dismisses it once both permissions are
     * granted, and onDestroy dismisses it too.
     */
    private PopupWindow phoneStatePop;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // On M and later, init only builds the task, and the task runs here or after the
        // permission flow, so no data work starts before the permissions are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            init(true);
            int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int phoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (storagePermission == PackageManager.PERMISSION_GRANTED && phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                // A .cfx call returns from init before the task is built.
                if (baseDataTask != null) {
                    baseDataTask.execute();
                }
            } else {
                // Only storage is requested here; the phone-state request follows in
                // onRequestPermissionsResult, so the two dialogs appear one after the other.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE);
            }
        } else {
            // Below M, permissions are granted at install time, so init(false) runs the task
            // itself.
            init(false);
        }
    }

    /**
     * 权限在设置中授予后，回到界面时关闭权限提示Pop.
     */
    @Override
    public void onResume() {
        int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // The user may return from the settings screen opened by the popup; with both permissions
        // now granted, the task is started here.
        if (storagePermission == PackageManager.PERMISSION_GRANTED && phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            if (phoneStatePop != null && phoneStatePop.isShowing()) {
                // The listener is attached before dismiss so the task starts only after the popup
                // is gone; if no popup is showing, nothing starts here.
                phoneStatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (baseDataTask != null) {
                            baseDataTask.execute();
                        }
                    }
                });
                phoneStatePop.dismiss();
            }
        }
        MobclickAgent.onResume(this);//统计时长
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing popup from leaking its window after the activity
        // is destroyed.
        if (phoneStatePop != null)
            phoneStatePop.dismiss();
        super.onDestroy();
    }

    /**
     * 键盘按键.
     *
     * @param keyCode 键代码
     * @param event   事件
     * @return boolean
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back does not leave the splash; it only asks the running book scan to stop and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.e("back", "onKeyDown");
            mScanningBooksParam.setStop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View contentView = View.inflate(mContext, R.layout.permission_layout, null);
            int popWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int popHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            // requestCode 100 means storage was just answered, so phone state is asked next; 110
            // ends the chain and checks both permissions again.
            switch (requestCode) {
                case EXTERNAL_STORAGE:
                    // Asked whatever the storage answer was, because the check under 110 rechecks
                    // both permissions anyway.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 110);
                    break;
                case 110:
                    int phoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // If either permission is missing, the popup is shown instead of starting data
                    // work; for example, storage granted with phone state denied still shows it.
                    if (phoneStatePermission == PackageManager.PERMISSION_DENIED || storagePermission == PackageManager.PERMISSION_DENIED) {
                        phoneStatePop = new PopupWindow(contentView, popWidth, popHeight);
                        String[][] content = new String[][]{
                                {"• 手机电话权限：", "检验IMEI码，保证账号安全，防止账号被盗。"},
                                {"• 储存权限：", "下载字体文件和网络书籍文件。"},
                        };
                        showPop(contentView, phoneStatePop, content);
                    } else {
                        if (baseDataTask != null) {
                            baseDataTask.execute();
                        }
                        Log.w("======", "权限通过请求");
                    }
                    break;
            }
        }
    }

    /**
     * 显示权限提示界面
     */
    private void showPop(View contentView, PopupWindow pop, String[][] content) {//显示权限提示窗口
        // Not focusable, so key events such as back still go to the activity's onKeyDown while the
        // popup covers the screen.
        pop.setFocusable(false);
        pop.setTouchable(true);
        pop.setOutsideTouchable(false);
        pop.setBackgroundDrawable(null);
        //在Activity的根视图正中央显示
        pop.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        pop.showAsDropDown(contentView);
        contentView.findViewById(R.id.tv_open_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's system settings page; after the user returns, onResume rechecks
                // the permissions.
                AndroidUtil.getAppDetailSettingIntent(mContext);
            }
        });
        ListView lv_permission = (ListView) contentView.findViewById(R.id.lv_permission);
        lv_permission.setAdapter(new MyAdapter(mContext, content));
        // The list only explains each permission; disabling it makes its rows ignore touches.
        lv_permission.setEnabled(false);
    }

    /**
     * 初始化其他操作.
     */
    private void init(boolean isMorUp)
    {
        MobclickAgent.onError(this);// 初始化错误报告
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);// 反馈回复的通知栏提醒
        setContentView(R.layout.splash);
        // 文件关联打开

        Intent intent = getIntent();
        // A VIEW intent whose scheme is neither reader.apabi nor apabir counts as opening a file
        // from another app.
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && !"reader.apabi".equalsIgnoreCase(intent.getScheme())
                && !"apabir".equalsIgnoreCase(intent.getScheme()))
        {
            mIsFileAssociation = true;
            // .cfx files go to a separate reader activity and skip all base-data setup below.
            if (isCfxFile(intent))
            { // 处理*.cfx文件
                handleCfxIntent(intent);
                // Returning here also skips creating ReaderDataEntry and baseDataTask, so the only
                // remaining step is onActivityResult.
                return;
            }
        } else if (Intent.ACTION_MAIN.equals(intent.getAction())
                || "reader.apabi".equalsIgnoreCase(intent.getScheme()))
        {/*直接启动/apabi或Camera*/
            mIsFileAssociation = false;
        }
        // The entry is recreated first so the brightness, author name and version below are stored
        // on the new instance.
        ReaderDataEntry.reCreateInstance();
        // 获取系统亮度
        int sysBrightness = ScreenUtil.getSysBrightness(mContext);
        ReaderDataEntry.sysBrightness = sysBrightness;
        ReaderDataEntry.getInstance().initNameForReadingDataAuthor(mContext);
        try
        {
            ReaderDataEntry.getInstance().setReaderVersion(VersionGetter.getVersionName(mContext));
            TextView versionInfo = ((TextView) findViewById(R.id.version_info));
            // Failures while reading or showing the version are only printed, so startup continues
            // without the label.
            versionInfo.setText("Apabi Reader " + ReaderDataEntry.getInstance().getReaderVersion());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The font service is started by a component name inside this app's own package.
        startService(new Intent().setComponent(new ComponentName(this.getPackageName(), "com.ixravik.ui.fontservice.service")));
        // May be null if the launching intent has no such extra; it is forwarded as-is to the
        // shelf in initReaderData.
        appSource = this.getIntent().getStringExtra("appSource");
        // Built only once per activity, because an AsyncTask instance can be executed a single
        // time.
        if (baseDataTask == null) {
            baseDataTask = new InitBaseDataTask();
        }
        // On M and later, onCreate or the permission callbacks call execute instead.
        if (!isMorUp)
            baseDataTask.execute();
    }

    private void handleCfxIntent(Intent intent)
    {
        Intent cfxIntent = new Intent(this, ReadingActivityCaller.class);
        cfxIntent.setData(intent.getData());
        // REQUEST_CFX_RELATED_ATV marks this call; its result is handled by onActivityResult like
        // the reading view's result.
        startActivityForResult(cfxIntent, REQUEST_CFX_RELATED_ATV);
    }

    private boolean isCfxFile(Intent intent)
    {
        IntentInterpreter ii = new IntentInterpreter();
        // interpret must succeed before isCfxFile is consulted; if interpretation fails, the file
        // is treated as not cfx.
        boolean ret = ii.interpret(intent, true);
        return ret && ii.isCfxFile();
    }

    /**
     * 判断CEBX文件是否存在.
     *
     * @param cebxPath cebx文件路径
     * @return 检测结果
     */
    public boolean isCebxFileExist(String cebxPath)
    {
        return FileUtil.isFileExist(cebxPath);
    }

    /**
     * 初始化用户数据.<br>
     *
     * @return bool
     */
    public boolean initBaseUserData()
    {
        return ReaderDataEntry.getInstance().initReaderBaseResources(this, false);
    }

    /**
     * 初始化阅读器，并准备下一个要启动的界面.<br>
     *
     * @return 是否可以启动下一个界面
     */
    public boolean initReaderData(BookUtils.ScanningParam scanningParam)
    {
        // If the reader itself cannot initialise, the caller gets false and mIntent keeps any
        // earlier value.
        if (!ReaderDataEntry.getInstance().initReader(this, scanningParam))
        {
            return false;
        }
        Intent intent = getIntent();
        Uri srcUri = intent.getData();
        String scheme = "";
        if (srcUri != null)
        {
            scheme = srcUri.getScheme();
        }
        // 文件方式打开CEBX或PDF文件

        if (mIsFileAssociation)
        {
            // For file opens the caller builds mIntent itself, so this returns false; in
            // InitDataTask that false finishes the splash rather than starting a screen.
            return false;
        }
        // 从/apabi启动
        if (!"reader.apabi".equalsIgnoreCase(scheme) && !"apabir".equalsIgnoreCase(scheme))
        {
            mIntent = new Intent(Intent.ACTION_MAIN)
                    .setClass(this, ReaderShelf.class);
            // 应用来源
            mIntent.putExtra("appSource", appSource);
        } else { // 从Camera打开
            mIntent = new Intent(this, CameraCaptureActivity.class);
            mIntent.setData(srcUri);

        }
        return true;
    }


    //初始化字包列表所需参数
    SimpleDateFormat simpleDateFormat;

    {
        // Instance initializer for the date format shared by the font-list writer and the
        // freshness check; Locale.ENGLISH keeps the digits ASCII.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    private void checkNativeFontList() {
        // The same folder and file name are rebuilt in fontListIsIntact, so both methods must
        // agree on this location.
        final String fontFilePath = AndroidUtil.getFilePath(this, "ApabiReader", "ixravik/Fstore");
        final File fontList = new File(fontFilePath, "font.json");
        boolean isIntact = fontListIsIntact();
        // The server is contacted only when the cached list is missing, unparseable or more than a
        // day old.
        if (!isIntact) {
            // The request body asks with an empty fontName array; the reply is handled
            // asynchronously, so doInBackground continues without waiting.
            OkHttpUtils.postString().url("https://fonts.reader.example/fonts")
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
                                // A non-zero code shows the server's desc and writes nothing; a
                                // reply that is not a JSON object only has its parse error
                                // printed, and processing continues.
                                if (!"0".equals(code)) {
                                    String desc = jsonObject.getString("desc");
                                    Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The date is spliced in as the first field: a reply {"code":"0",...}
                            // is saved as {"date":"yyyy-MM-dd","code":"0",...}, which
                            // fontListIsIntact later reads back.
                            if ("{".equals(response.substring(0, 1))) {
                                long timeMillis = System.currentTimeMillis();
                                String date = simpleDateFormat.format(timeMillis);
                                date = "{\"date\":\"" + date + "\",";
                                String fontListJson = date + response.substring(1, response.length());
                                FileOutputStream fos = null;
                                try {
                                    // createNewFile leaves an existing file in place;
                                    // FileOutputStream then truncates it, so the new list replaces
                                    // the old one.
                                    fontList.createNewFile();
                                    fos = new FileOutputStream(fontList);
                                    byte[] bytes = fontListJson.getBytes("UTF-8");
                                    fos.write(bytes);
                                    fos.flush();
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
                                Log.e("checkNative:onResponse ", fontListJson);
                            }

                        }

                    });
        }
    }

    /**
     * Returns true only if font.json exists, parses as JSON and its date field is no more than one
     * day before today; any read or parse failure returns false.
     */
    private boolean fontListIsIntact() {
        String fontFilePath = AndroidUtil.getFilePath(this, "ApabiReader", "ixravik/Fstore");
        File fontList = new File(fontFilePath, "font.json");
        if (!fontList.exists()) {
            return false;
        }
        // Reads into a fixed 10 MB buffer, one read call at a time.
        byte[] bytes = new byte[1024 * 1024 * 10];
        int len;
        FileInputStream fis = null;
        String result = "";
        boolean isParsed = false;
        try {
            fis = new FileInputStream(fontList);
            while ((len = fis.read(bytes)) > 0) {
                result = new String(bytes, 0, len);
            }
            // isParsed is set before JSON.parse, and the catch sets it back to false, so it ends
            // true only if both the read and the parse succeed.
            isParsed = true;

            JSON.parse(result);

        } catch (Exception e) {
            isParsed = false;
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Freshness check: if the saved date is day D, compareDay is D+1; on day D+1 the list
        // still counts as intact, and on D+2 it returns false and triggers a refresh.
        if (isParsed) {
            try {
                Calendar calendar = Calendar.getInstance();
                //获取上次更新时间的时间对象
                String lastUpDate = new JSONObject(result).get("date").toString();//yyyy-MM-dd
                Date lastUpDateDate = simpleDateFormat.parse(lastUpDate);
                //把上次更新时间设置为日历的时间
                calendar.setTime(lastUpDateDate);
                //将上次更新时间往后推一天
                int day = calendar.get(Calendar.DATE);
                // Calendar is lenient by default, so the last day of a month plus one rolls over
                // to the first day of the next month.
                calendar.set(Calendar.DATE, day + 1);
                String afterDay = simpleDateFormat.format(calendar.getTime());
                //上次字体更新时间加上一天将来的时间
                Date compareDay = simpleDateFormat.parse(afterDay);
                //把今天的日期转化为时间对象
                String today = simpleDateFormat.format(System.currentTimeMillis());
                Date current = simpleDateFormat.parse(today);
                // Both sides are parsed back from yyyy-MM-dd strings, so only whole days are
                // compared and the time of day is ignored.
                if (current.getTime() > compareDay.getTime()) {
                    return false;
                } else return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    /**
     * 初始化基础数据<br>
     * 说明：检查字体列表<br>
     * 加载需要的库<br>
     * 初始化用户数据<br>
     */
    private class InitBaseDataTask extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(String... arg0)
        {
            // The font check runs first; it only sends its request and does not hold up the
            // library and user-data steps below.
            checkNativeFontList();
            ReaderDataEntry.getInstance().setDeviceId(mContext);
            if (!ReaderDataEntry.getInstance().loadLibrary())
            {
                // -1 is not fatal: onPostExecute shows an error toast and still continues the
                // startup chain.
                return -1;
            }
            DebugLog.deleteLogFileIfTooLarge();

            if (!initBaseUserData())
            {
                return -1;
            }
            // Runs only after user data loaded, since it needs the DRD root path from
            // ReaderDataEntry.
            updateDivideInfo();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer ret)
        {
            // After the error toast the code falls through, so InitDataTask still runs and decides
            // whether to finish.
            if (ret.intValue() == -1)
            { // 读取使用数据或加载库出错
                Toast.makeText(mContext, R.string.error_null, Toast.LENGTH_SHORT).show();
            }
            // File opens launch the reading view from here; InitDataTask is started afterwards in
            // every case, and for file opens it just finishes the splash.
            if (mIsFileAssociation)
            { // 处理文件关联
                Uri uri = Uri.parse(getIntent().getDataString());
                if (isSupportedFile(uri))
                {
                    // Called for its side effect of initialising the reader; its false return is
                    // expected for file opens and is ignored here.
                    initReaderData(mScanningBooksParam);
                    mIntent = new Intent(Intent.ACTION_MAIN)
                            .setClass(mContext, ReadingViewActivity.class);
                    // The file is copied to a local directory, and the reader gets the path of the
                    // copy, which onActivityResult also reuses.
                    String src = uri.getPath();
                    // 拷贝出数据到本地目录
                    destFilePath = FileUtil.copy2Local(src);
                    mIntent.putExtra("FilePath", destFilePath);
                    mIntent.putExtra("FileAssociation", true);
                    // Request code 1 is not checked separately; onActivityResult treats every
                    // result the same way.
                    startActivityForResult(mIntent, 1);
                } else
                {
                    ReaderToast.getInstance().show(mContext, R.string.error_unsupported_file_format,
                            true);
                    // An unsupported file ends the splash right after the toast.
                    finish();
                }
            }
            (new InitDataTask()).execute();
        }
    }

    public boolean isSupportedFile(Uri uri)
    {
        String path = uri.getPath();
        // A null or empty path is unsupported without asking BookUtils.
        if (path != null && path.length() > 0)
        {
            BookUtils bookUtils = new BookUtils();
            return bookUtils.isSupportedFile(path);
        }
        return false;
    }

    /**
     * 图书拆分信息版本变化时删除旧的拆分记录.
     */
    public void updateDivideInfo()
    {
        // version.dat under the DRD root stores which page-split record format is on disk.
        String drdPath = ReaderDataEntry.getInstance().getApabiReaderDRDRoot() + "/version.dat";
        int divideVersion = DividePageRecord.readVersionInfo(drdPath);
        int recordVersion = 1;
        // Example: a stored version of 0 differs from 1, so all DRD files are deleted and 1 is
        // written; on the next start both match and nothing is deleted.
        if (divideVersion != recordVersion)
        {
            FileUtil.delDrdFiles();
            DividePageRecord.writeVersionInfo(recordVersion, drdPath);
        }
    }

    /**
     * Second stage: loads the library, picks the next screen through initReaderData, then finishes
     * the splash and opens that screen if the pick succeeded.
     */
    public class InitDataTask extends AsyncTask<String, Integer, Integer>
    {
        private boolean mHaveToast = false;
        private String mToastContent = null;
        /**
         * 设置进入书架后显示的提示.
         *
         * @param content 提示内容
         * @return 提示内容是否非空
         */
        public boolean setToastForReaderShelf(String content)
        {
            // The flag is set even for null or empty content; the return value only reports
            // whether the content is non-empty.
            mHaveToast = true;
            mToastContent = content;
            return mToastContent != null && mToastContent.length() > 0;
        }

        @Override
        protected Integer doInBackground(String... arg0)
        {
            // loadLibrary is called again here, after InitBaseDataTask has already called it.
            if (!ReaderDataEntry.getInstance().loadLibrary())
            {
                return -1;
            }
            // False also covers file-association opens, whose screen was already launched by
            // InitBaseDataTask.
            if (!initReaderData(mScanningBooksParam))
            {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer ret)
        {
            if (ret.intValue() == -1)
            { // 加载CEBX文件出错/读取使用数据或加载库出错
                // On failure the splash just closes; no next screen is started.
                SplashActivity.this.finish();
            } else
            {
                SplashActivity.this.finish();
                // FileOpenFlag mirrors whether setToastForReaderShelf was called; ToastContent is
                // added only when that content is non-null.
                mIntent.putExtra("FileOpenFlag", mHaveToast);
                if (mHaveToast && mToastContent != null)
                {
                    mIntent.putExtra("ToastContent", mToastContent);
                }
                SplashActivity.this.startActivity(mIntent);
            }
        }
    }

    /**
     * 处理阅读界面被打开后的返回结果.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes of 1000 and above mean the reader failed; they show a toast built from the
        // returned intent and end here.
        if (resultCode >= 1000)
        { // 阅读器出错不能继续
            showErrorToast(resultCode, data);
            finish();
            return;
        }

        FileInfo book = null;
        if (data != null)
        {
            // The reader may return the opened book as a FileInfo; any other type is ignored.
            Serializable ser = data.getSerializableExtra("BookInfo");
            if (ser != null && ser instanceof FileInfo)
            {
                book = (FileInfo) ser;
            }
        }

        if (book == null)
        {
            String dataString = getIntent().getDataString();
            if (dataString == null)
            {
                ReaderLog.e("SplashAtv", "unexpected occasion.");
                finish();
                return;
            }
            Uri uri = Uri.parse(dataString);
            if (uri == null)
            {
                ReaderLog.e("SplashAtv", "unexpected occasion,uri is null");
                finish();
                return;
            }
            String path;
            // The local copy made for a file-association open is preferred over the original URI
            // path.
            if (destFilePath == null)
            {
                path = uri.getPath();
            } else {
                path = destFilePath;
            }
            if (path == null)
            {
                ReaderLog.e("SplashAtv", "unexpected occasion, path is null");
                finish();
                return;
            }

            //获取文件类型
            FileTypeRecognizer ftr = new FileTypeRecognizer();
            // -1 means the recognizer does not know the file type, and the splash finishes without
            // building a FileInfo.
            int fileType = ftr.getFileType(path);
            //不是支持类型
            if (fileType == -1)
            {
                finish();
                return;
            }

            book = new FileInfo(path);
        }
        // Every path through this method ends by finishing the splash.
        finish();
    }

    /**
     * 显示错误信息对应的Toast.
     * @param result 返回码
     * @param data 阅读器返回的Intent
     */
    private void showErrorToast(int result, Intent data)
    {
        // Message layout: optional ErrorInfo and a full-width comma, then the error-code string;
        // for example, result 1003 with ErrorInfo X gives "X，" followed by the template with %
        // replaced by 1003.
        StringBuilder toastMsg = new StringBuilder(256);
        if (data != null)
        {
            String errorInfo = data.getStringExtra("ErrorInfo");
            if (errorInfo != null && errorInfo.length() != 0)
            {
                toastMsg.append(errorInfo);
                toastMsg.append("，");
            }
        }
        String errorCode = this.getString(R.string.errorcode_x);
        // Each '%' in the localized template is replaced by the numeric result code.
        errorCode = StringUtil.replace(errorCode, '%', String.valueOf(result));
        toastMsg.append(errorCode);

        if (toastMsg.length() != 0)
        {
            Toast.makeText(this, toastMsg.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
