/*
 * Hosts full-screen reading of one document whose path arrives in the launching intent under
 * "FilePath", and passes most document work to a ReadingViewHandler built for that file. onCreate
 * checks the path, applies the screen orientation and creates the handler and gesture listener. It
 * then loads the native library and base resources through a BackgroundTask before the handler's
 * initialize runs. Key, touch and click events are first screened against search, selector and
 * menu state, then passed to the handler or to touch responders. Battery, clock and share-result
 * broadcasts feed page data and toasts between onStart and onDestroy, and reading history is saved
 * on stop, on back and in a final task started from onDestroy.
 */
package com.galvovex.apabi.reader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.SharedPrefrenceKeys;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.reader.view.common.MenuParam;
import com.galvovex.apabi.reader.view.common.MotionDirection;
import com.galvovex.apabi.reader.view.compatibleapi.MultiTouchApiInvoker;
import com.galvovex.apabi.reader.view.readingdatacmndef.ReadingDataType;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.touchprocessing.MultiPointTouchResponser;
import com.galvovex.apabi.reader.view.touchprocessing.SinglePointTouchResponser;
import com.galvovex.apabi.reader.view.touchprocessing.TouchResponser;
import com.galvovex.apabi.reader.view.touchprocessing.ZoomTouchResponser;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.ApplicationUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.SharedPrefrenceHistory;
import com.galvovex.apabi.util.VersionGetter;
import com.lzy.okgo.OkGo;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ReadingViewActivity extends Activity implements View.OnClickListener, OnBackGroundTask, SelectionCallback, ReadingContextProvider
{
    public static final String FILE_EXTENSION_NAME = "FileExtName";
    public static final String NEED_DOWNLOAD_FONT_NAME = "NeedDownloadFontName";
    public static final String NEED_DOWNLOAD_FONT_DETAIL = "NeedDownloadFontDetail";
    /**
     * Action of the share-result broadcast; mOnShareBackListener is registered for it in onStart
     * and checks it again on receipt.
     */
    public static final String READER_VIEW_ACTIVITY_SHARE_BACK = "com.galvovex.apabi.reader.view.ReaderViewActivity.ShareBackListner";
    public static final int DEFAULT_SCREEN_HEIGHT = 480;
    /**
     * Static, so it is shared by every instance and readable elsewhere; it holds 96 until onCreate
     * copies the display's density into it.
     */
    public static int densityDpi = 96;

    /**
     * Always refers to this activity; used as the context for the snackbar and the dip-to-pixel
     * conversion.
     */
    private Activity mContext = this;
    private String mFilePath;
    private ReadingViewGestureListener mGestureListener = null;
    private TouchResponser mTouchResponser = null;
    private ZoomTouchResponser mZoomTouchResponser = null;
    private ViewPagerScroll mContentViewPager = null;
    private PageDatasDeal mPageDatas = null;
    private VolumeView mVloumeView = null;

    /**
     * Screen pixel size cached in onCreate and refreshed in onConfigurationChanged. getViewWidth
     * and getViewHeight return these cached values, while getScreenSize reads the display again on
     * every call.
     */
    private int mPageViewWidth = 0;
    private int mPageViewHeight = 0;
    /**
     * Extras of the launching intent, kept for haveExtraData and getExtraData; null when the
     * intent carried none.
     */
    private Bundle mExtraData = null;

    /**
     * Gates the slide animations on the prompt bar in showTopInfo and hideTopInfo; onCreate sets
     * it to false.
     */
    private boolean mWhetherAddAnimation = false;
    /**
     * Visibility flags for the top prompt bar and the bottom reading menu. Only the show and hide
     * helpers write them, and back-key, click and menu toggling decide what to do from them.
     */
    private boolean mIsTopShowed = false;
    private boolean mIsBottomShowed = false;
    /**
     * Holds a Configuration.ORIENTATION_* value: derived from pixel size in onCreate, then taken
     * from the new configuration on each change.
     */
    private int mOrientation;
    /**
     * Null only when onCreate stopped before or at handler creation. Many methods use it without a
     * null check, so they rely on onCreate having got past that point.
     */
    private ReadingViewHandler mReaderHandler = null;

    // set once the receivers have been registered in onStart
    private boolean mReceiversRegistered = false;

    /**
     * Created on first use by popupReadingDataMenu or injected through the setter. Each use in
     * this class checks it for null, because no selector may have been shown yet.
     */
    private ReaderViewSelectorButtonMgr mReaderViewSelectorButtonMgr = null;
    private AnimationLoader mAnimationLoader = new AnimationLoader();
    /**
     * Shows a success or failure toast for a share broadcast; a broadcast without extras is
     * ignored.
     */
    private BroadcastReceiver mOnShareBackListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (READER_VIEW_ACTIVITY_SHARE_BACK.equals(intent.getAction()))
            {
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                {
                    return;
                }
                // getBoolean returns false when the key is absent, so a broadcast with extras but
                // no "ShareResult" shows the failure toast.
                Boolean isSuccessfull = bundle.getBoolean("ShareResult");
                if (!isSuccessfull)
                {
                    ReaderToast.getInstance().show(ReadingViewActivity.this, R.string.reader_reading_mode_share_submit_failed,
                            false);
                }
                else
                {
                    ReaderToast.getInstance().show(ReadingViewActivity.this, R.string.reader_reading_mode_share_submit_ok,
                            false);
                }
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute; it is forwarded to page data so the shown time can
     * update, and is dropped while no page data has been set.
     */
    private BroadcastReceiver timeBroadcastRecevier = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mPageDatas != null)
            {
                mPageDatas.onTimeChanged();
            }
        }
    };
    private BroadcastReceiver batBroadcastRecevier = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Battery fraction, for example level 45 and scale 100 give 0.45. A missing level
            // counts as 0 and a missing scale as 100. The value goes into a static of
            // PageDatasDeal, so it is stored even before any page data exists.
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            PageDatasDeal.batPercent = (float) level / scale;
            if (mPageDatas != null)
            {
                mPageDatas.onBatChanged();
            }
        }
    };
    private FileHistoryInfo fileHistoryInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is attached, so this runs before
        // the handler builds its views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets up the shared OkGo client with a 15000 ms connect timeout before anything here can
        // start a request, such as the font download offered by showSnackBar.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(getApplication()).setOkHttpClient(builder.build());
        // Clears any reading activity registered earlier, then registers this one in its place.
        ApplicationUtil.getInstance().clearReaingAtv();
        ApplicationUtil.getInstance().setReadingActivity(this);
        // The path has to be read first, because loadGuide and the handler factory both use it. A
        // missing or nonexistent file returns ERROE_FILE_PATH_NOT_EXISTS to the caller and ends
        // here, before the handler exists.
        if (!setFileBriefInfo())
        {
            setResult(ResultCodeForReadingCall.ERROE_FILE_PATH_NOT_EXISTS);
            finish();
            return;
        }
        // loadGuide forces portrait for the first CEBX opening. Otherwise the orientation comes
        // from settings, which are loaded from storage first when base resources are not yet
        // initialized.
        if (!loadGuide())
            setScreenOrientation(true, this);
        mWhetherAddAnimation = false;
        // The factory chooses a handler from the file; null means the format is unsupported, and
        // the caller gets ERROR_FILE_FORMAT_NOT_SUPPORTED.
        mReaderHandler = ReadingViewHandlerCreator.create(this, getFilePath());
        if (mReaderHandler == null)
        {
            setResult(ResultCodeForReadingCall.ERROR_FILE_FORMAT_NOT_SUPPORTED);
            finish();
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mPageViewWidth = dm.widthPixels;
        mPageViewHeight = dm.heightPixels;
        // Orientation is inferred from pixel size: 1920x1080 gives landscape, 1080x1920 gives
        // portrait, and a square display counts as portrait.
        mOrientation = mPageViewWidth > mPageViewHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        densityDpi = dm.densityDpi;

        mReaderHandler.setReaderViewActivity(this);

        createGestureFacilities();

        PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = localPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "BatteryWaster");
        // Without reference counting, a single release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);

        // load library and base resource
        initializeAsyncly();
    }

    private PowerManager.WakeLock wakeLock;

    /**
     * Offers a font download in a long snackbar. The side margins are 5% of the cached view width,
     * for example 54 px each at 1080 px wide. The bottom margin is 44 dip converted to pixels,
     * which keeps the bar a fixed distance above the bottom edge.
     */
    public void showSnackBar()
    {
        int margin = (int) (0.05 * mPageViewWidth);
        int marginBottom = AndroidUtil.dip2px(mContext,44);
        SnackbarManager.show(
                Snackbar.with(mContext)
                        .text(R.string.snack_text)
                        .actionLabel(R.string.snack_action)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .margin(margin, 0, margin, marginBottom)
                        .actionListener(new ActionClickListener()
                        {
                            @Override
                            public void onActionClicked(Snackbar snackbar)
                            {
                                // The handler is non-null here, because a snackbar can only be
                                // shown after onCreate got past handler creation.
                                mReaderHandler.downloadFont();
                            }
                        }));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery state at
        // once, so the level is known without waiting for a change.
        registerReceiver(this.batBroadcastRecevier, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        wakeLock.acquire();
        wakeLock.release();
        registerReceiver(this.timeBroadcastRecevier,new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(mOnShareBackListener, new IntentFilter(READER_VIEW_ACTIVITY_SHARE_BACK));
        // onDestroy reads this flag. If onCreate called finish, onStart never runs, and
        // unregistering receivers that were never registered would throw.
        mReceiversRegistered = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applies the orientation saved in settings again on every resume, so a change made in
        // settings while the activity was away takes effect.
        setScreenOrientation(false, this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop()
    {
        // Saves history and global settings each time the activity leaves the foreground, not only
        // when it closes.
        mReaderHandler.saveHistory(true);
        IOSettings.saveSettingsInfo();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mReceiversRegistered)
        {
            if (null != mOnShareBackListener)
            {
                unregisterReceiver(mOnShareBackListener);
            }
            if(null != timeBroadcastRecevier)
            {
                unregisterReceiver(timeBroadcastRecevier);
            }
            if(null != batBroadcastRecevier)
            {
                unregisterReceiver(batBroadcastRecevier);
            }
        }
        // The final history save and handler teardown run through this activity's own
        // onBackgroundRunning, driven by a BackgroundTask; the matching onPostExecute below does
        // nothing.
        BackgroundTask task = new BackgroundTask();
        task.init(this);
        task.execute();
    }

    /**
     * Returns true only when the file is recognized as CEBX and no GUIDE_CEBX entry has been
     * stored, and in that case it locks the screen to portrait. It only reads the guide entry and
     * never writes it.
     */
    private boolean loadGuide()
    {
        FileTypeRecognizer typeRecg = new FileTypeRecognizer();
        if (typeRecg.getFileType(mFilePath) != FileTypeRecognizer.TYPE_CEBX)
            return false;
        String isGuided = SharedPrefrenceHistory.getData(ReadingViewActivity.this,
                SharedPrefrenceKeys.GUIDE,
                SharedPrefrenceKeys.GUIDE_CEBX, "");
        if (isGuided != null && isGuided.length() != 0)
            return false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    /**
     * Loads the library, base resources and reader identity through a BackgroundTask. The
     * background step returns 0 on success and 1 on any failure. The handler's initialize is
     * called only after a 0 result, so the document is not opened until base resources are ready.
     */
    private void initializeAsyncly()
    {
        BackgroundTask task = new BackgroundTask();
        OnBackGroundTask called = new OnBackGroundTask()
        {
            @Override
            public Integer onBackgroundRunning()
            {
                 if (initBaseResourceIfNec())
                 {
                     ReaderDataEntry.getInstance().setDeviceId(ReadingViewActivity.this);
                     ReaderDataEntry.getInstance().initNameForReadingDataAuthor(ReadingViewActivity.this);
                     try
                     {
                         ReaderDataEntry.getInstance().setReaderVersion(VersionGetter.getVersionName(ReadingViewActivity.this));
                     }
                     catch (PackageManager.NameNotFoundException e)
                     {
                        e.printStackTrace();
                         // A failed version lookup is treated like a resource failure: the file is
                         // reported as unopenable even though the library and resources loaded.
                         return 1;
                     }
                 }
                 else
                 {
                     return 1;
                 }

                return 0;
            }

            @Override
            public void onPostExecute(Integer result)
            {
                if (result != 0)
                {
                    // On failure the user sees only a toast; the handler stays uninitialized and
                    // the activity stays open.
                    Toast.makeText(ReadingViewActivity.this, R.string.error_openfile, Toast.LENGTH_LONG).show();
                    return;
                }
                mReaderHandler.initialize();
                // Sets the shelf context only when none exists yet. It resolves through the
                // handler back to this activity, so an earlier context is never replaced.
                if (null == ReaderDataEntry.getInstance().getReaderShelfContext()) {
                    ReaderDataEntry.getInstance().setReaderShelfContext(mReaderHandler.getReaderViewActivity().getmContext());
                }
            }
        };

        task.init(this, null, called);
        task.execute();
    }

    public AnimationLoader getAnimationLoader()
    {
        return mAnimationLoader;
    }

    public boolean haveExtraData()
    {
        return mExtraData != null;
    }

    public Bundle getExtraData()
    {
        return mExtraData;
    }

    /**
     * Loads the native library unless already loaded, then the base resources unless already
     * initialized. It returns false as soon as either step fails and true when both are in place,
     * so repeat calls are cheap once everything is ready.
     */
    public boolean initBaseResourceIfNec()
    {
        ReaderDataEntry dataEntry = ReaderDataEntry.getInstance();
        if (!dataEntry.isLibLoaded())
        {
            if (!dataEntry.loadLibrary())
            {
                ReaderLog.e("initPrerequisitesIfNeed", "Failed to load lib.");
                return false;
            }
        }
        if (ReaderDataEntry.getInstance().isBaseResInitialized()) {
            ReaderLog.t("initBaseResourceIfNec", "isBaseResInitialized", " yes");
        }
        else
        {
            if(ReaderDataEntry.getInstance().initReaderBaseResources(this,false))
            {

            }
            else
            {
                ReaderLog.t("initBaseResourceIfNec", "initReaderBaseResources", " failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads "FilePath" from the intent extras. With no extras the path stays null. A null path or
     * a file that does not exist returns false, and onCreate then ends the activity.
     */
    private boolean setFileBriefInfo()
    {
        Intent intent = getIntent();
        mExtraData = intent.getExtras();
        if (mExtraData != null)
        {
            setFilePath(mExtraData.getString("FilePath"));
        }

        if (getFilePath() == null || !FileUtil.isFileExist(getFilePath()))
            return false;
        return true;
    }

    /**
     * Get total page count.
     *
     * @return
     */
    public long getPageCount()
    {
        return mReaderHandler.getPageCount();
    }

    /**
     * Handles rotation in place rather than recreating the activity. It updates orientation and
     * cached size, saves history once before the first animation switch, rebuilds the page-turn
     * animation and keeps the bottom menu open if it was open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        setScreenOrientation(false, this);
        if (mGestureListener != null)
        {
            mGestureListener.resetHasPartitionScreen();
        }

        mOrientation = newConfig.orientation;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mPageViewWidth = dm.widthPixels;
        mPageViewHeight = dm.heightPixels;

        // History is saved here only while the turn-page-animation-changed flag is still false and
        // page data exists. The flag is then set to true, so later configuration changes skip this
        // save.
        if (!SettingsInfo.getInstance().isTurnPageAnimationChanged() && mPageDatas != null)
        {
            mReaderHandler.saveHistory(false);
        }
        SettingsInfo.getInstance().setTurnPageAnimationChanged(true);

        // The menu's visibility is read before switchTurnPageAnimation and the bottom menu is
        // shown again afterwards, so an open menu stays open across the change.
        boolean toShowMenu = false;
        if (null != mReaderHandler.getReadingMenu())
        {
            toShowMenu = mReaderHandler.getReadingMenu().getVisibility() == View.VISIBLE;
        }
        mReaderHandler.switchTurnPageAnimation();
        if (toShowMenu)
        {
            showBottomMenu();
        }
        // Until the handler's layout is ready, only the bookkeeping above runs; hiding the
        // selector and the handler's own configuration handling are skipped.
        if (!mReaderHandler.isLayoutReady())
        {
            super.onConfigurationChanged(newConfig);
            return;
        }
        hideMenu();
        mReaderHandler.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Runs only on a back press that closes the reader. It saves history and returns the file path
     * and the handler's refresh flag to the caller under the bookshelf result code.
     */
    private void putDataOnDestroy()
    {
        if (mReaderHandler == null)
        {
            return;
        }

        mReaderHandler.saveHistory(true);
        Intent data = new Intent();
        data.putExtra("FilePath", mFilePath);
        data.putExtra("isNeedRefresh", mReaderHandler.isNeedRefresh());
        setResult(ReaderShelf.HOMECONTENT_BOOKSHELF_READING, data);
    }

    /**
     * Reads the display each time instead of the cached size, so it reflects the current rotation
     * even before onConfigurationChanged has updated the cache.
     */
    @Override
    public synchronized Size getScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public boolean isLandscapeOriented()
    {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key, back included, is swallowed while the layout is not ready or the goto-page
        // state is active, so the reader cannot be left during those states.
        if (!mReaderHandler.isLayoutReady() || mReaderHandler.isGotoPageState())
        {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            hideMenuAndTime();
            mReaderHandler.changeSearchShowingState();
            return true;
        }
        // A visible annotation selector takes any key other than search: the key only hides the
        // selector.
        if (hideSelectorLayout())
        {
            return true;
        }

        switch (keyCode)
        {
        // Back closes things in order: the search panel first, then any visible top or bottom bar,
        // and only then the activity, after the result has been set.
        case KeyEvent.KEYCODE_BACK:
        {
            if(mReaderHandler.isSearchShowing())
            {
                mReaderHandler.showSearch(false);
                return true;
            }

            if (mIsTopShowed || mIsBottomShowed)
            {
                hideMenuAndTime();
                return true;
            }
            else
            {
                putDataOnDestroy();
                return super.onKeyDown(keyCode, event);
            }
        }

        case KeyEvent.KEYCODE_MENU:
        {
            if (mReaderHandler.isSearchShowing())
            {
                mReaderHandler.showSearch(false);
            }
            showMenuAndTime();
            return true;
        }
        // The boolean becomes prevPageIfSideReached in the handler's flipScreen: upward moves pass
        // true and downward moves pass false.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_DPAD_UP:
        {
            flipScreen(MotionDirection.UPWARD, true);
            return true;
        }
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        {
            flipScreen(MotionDirection.DOWNWARD, false);
            return true;
        }
        // Horizontal keys follow the turn-page habit. With isNormalHabit true, left passes true
        // and right passes false; with it false, both are reversed.
        case KeyEvent.KEYCODE_DPAD_LEFT:
        {
            flipScreen(MotionDirection.LEFTWARD, isLeftToRightConfig());
            return true;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        {
            flipScreen(MotionDirection.RIGHTWARD, !isLeftToRightConfig());
            return true;
        }
        default:
        {
            return super.onKeyDown(keyCode, event);
        }
        }
    }

    // volume keys are consumed here since onKeyDown uses them to turn pages
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    private boolean isLeftToRightConfig()
    {
        return SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();
    }

    /**
     * Returns true only when it actually hid a visible selector layout, which lets onKeyDown use
     * one key press just to close the selector.
     */
    public boolean hideSelectorLayout()
    {
        if (mReaderViewSelectorButtonMgr != null)
        {
            View selectorView = mReaderViewSelectorButtonMgr.getCurrentLayout();
            if (selectorView != null && selectorView.getVisibility() == View.VISIBLE)
            {
                mReaderViewSelectorButtonMgr.hideAll();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch while search is showing only closes search. The searching flag stays set until
        // an ACTION_UP arrives here, and flipScreen ignores requests while it is set.
        if (mReaderHandler.isSearchShowing())
        {
            mReaderHandler.setSearching(true);
            mReaderHandler.showSearch(false);
            return false;
        }

        if (MotionEvent.ACTION_UP == event.getAction())
        {
            mReaderHandler.setSearching(false);
        }

        // The zoom responder sees every event first, and the main responder's result is what this
        // method returns.
        createAndInitTouchResponser();
        if(mZoomTouchResponser != null)
        {
            mZoomTouchResponser.onTouchEvent(event);
        }
        else
        {
            mZoomTouchResponser = new com.galvovex.apabi.reader.view.touchprocessing.ZoomTouchResponser(this);
            mZoomTouchResponser.onTouchEvent(event);
        }

        return mTouchResponser.onTouchEvent(event);
    }

    /**
     * Builds the gesture listener at most once and wires it to both the handler and this activity;
     * touch responders are built around it.
     */
    private void createGestureFacilities()
    {
        if (mGestureListener != null)
            return;

        mGestureListener = new ReadingViewGestureListener();
        mGestureListener.setGestureResponser(mReaderHandler);
        mGestureListener.setReaderViewActivity(this);
    }

    /**
     * Keeps a responder that reports itself ready; otherwise it builds a new one. The multi-point
     * responder is used when the multi-touch API is available, and the single-point one otherwise.
     */
    private void createAndInitTouchResponser()
    {
        if (mTouchResponser != null && mTouchResponser.isReady())
        {
            return;
        }

        createGestureFacilities();

        if (MultiTouchApiInvoker.isMultiTouchSupported())
        {
            mTouchResponser = new MultiPointTouchResponser(mGestureListener, mReaderHandler);
        }
        else
        {
            mTouchResponser = new SinglePointTouchResponser(mGestureListener, mReaderHandler);
        }

        // The zoom responder is created here only once a content view pager has been set.
        if (mContentViewPager == null)
        {
            return;
        }

        if (mZoomTouchResponser == null)
        {
            mZoomTouchResponser = new ZoomTouchResponser(this);
        }
    }

    /**
     * Order matters: the handler updates its theme before the background is switched, so the new
     * background ID comes from the updated theme.
     */
    public void onThemeSettings()
    {
        mReaderHandler.updateTheme();
        hideMenuAndTime();
        switchThemeBackground();
    }

    /**
     * Bars and selector are hidden even when the flip is then ignored because a search touch is in
     * progress.
     */
    public void flipScreen(int direction, boolean prevPageIfSideReached)
    {
        hideMenuAndTime();
        hideSelectorLayout();

        if (mReaderHandler.isSearching())
        {
            return;
        }

        if (!mReaderHandler.flipScreen(direction, prevPageIfSideReached))
        {
            return;
        }
    }

    /**
     * A click hides the bars unless the clicked view belongs to the zoom menu, then always goes to
     * the handler.
     */
    @Override
    public void onClick(View v)
    {
        if ((mIsBottomShowed || mIsTopShowed) && !mReaderHandler.isOnClickZoomMenu(v))
        {
            hideMenuAndTime();
        }

        mReaderHandler.onClick(v);
    }

    public void hideMenuAndTime()
    {
        // In volume page-animation mode with no page data, this returns before the bar flags are
        // touched, so the bars stay as they are.
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
        {
            if (mPageDatas == null)
            {
                return;
            }
            mPageDatas.setVolumeViewMenuShowed(false);
        }
        if (mIsTopShowed)
        {
            hideTopInfo();
        }
        if (mIsBottomShowed)
        {
            hideBottomMenu();
        }
    }

    /**
     * Toggles the top and bottom bars one by one, each from its own flag. In volume mode the
     * volume view is told the menu is shown only when both bars were hidden.
     */
    void showMenuAndTime()
    {
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
        {
            if (!mIsBottomShowed && !mIsTopShowed)
            {
                mPageDatas.setVolumeViewMenuShowed(true);
            }
            else
            {
                mPageDatas.setVolumeViewMenuShowed(false);
            }
        }
        if (mIsBottomShowed)
        {
            hideBottomMenu();
        }
        else
        {
            showBottomMenu();
        }
        if (mIsTopShowed)
        {
            hideTopInfo();
        }
        else
        {
            showTopInfo();
        }
    }

    private void showBottomMenu()
    {
        mIsBottomShowed = true;
        mReaderHandler.getReadingMenu().setVisibility(View.VISIBLE);
    }

    private void hideBottomMenu()
    {
        mIsBottomShowed = false;
        mReaderHandler.getReadingMenu().setVisibility(View.GONE);
    }

    private void showTopInfo()
    {
        // When the system-status setting equals 2, showing the top bar also leaves fullscreen and
        // keeps the screen on; hideTopInfo reverses both under the same condition.
        if (SettingsInfo.getInstance().getCommonSettings().getShowSystemStatus() == 2)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // If the handler has no prompt bar, mIsTopShowed is left unchanged.
        RelativeLayout promptBar = mReaderHandler.updatePromptBar();
        if (promptBar != null)
        {
            mIsTopShowed = true;
            if (mWhetherAddAnimation)
            {
                promptBar.startAnimation(mAnimationLoader.getDownInAnimation(this));
            }
            promptBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideTopInfo()
    {
        if (SettingsInfo.getInstance().getCommonSettings().getShowSystemStatus() == 2)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mReaderHandler.updatePromptBar() != null)
        {
            mIsTopShowed = false;
            if (mWhetherAddAnimation)
            {
                mReaderHandler.updatePromptBar().startAnimation(mAnimationLoader.getUpOutAnimation(this));
            }
            mReaderHandler.updatePromptBar().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mReaderHandler.onActivityResult(requestCode, resultCode, data);
    }

    public void switchThemeBackground()
    {
        int backgroundID = ThemeManager.getInstance().getBgColorIDByTheme();
        takeTheme(backgroundID);
    }

    private void takeTheme(int id)
    {
        // Outside volume page-animation mode the background goes on the content view pager; in
        // volume mode it goes to the page data's volume view instead.
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
        {
            mContentViewPager.setBackgroundResource(id);
        }
        else
        {
            mPageDatas.setVoumeViewBackground(id);
        }

    }

    /**
     * Show reflow theme setting dialog.
     */
    public void onReflowTheme()
    {
        // History is saved before the dialog opens, because picking a theme refreshes the view.
        if (null != mReaderHandler)
        {
            mReaderHandler.saveHistory(false);
        }

        LayoutInflater li = getLayoutInflater();
        ScrollView reflowThemeLayout = (ScrollView) li.inflate(R.layout.reader_settings_reflow_theme_dlg, null);
        final AlertDialog reflowThemeDlg = new AlertDialog.Builder(this).create();
        reflowThemeDlg.setTitle(getString(R.string.reader_settings_reflow_theme));
        reflowThemeDlg.setView(reflowThemeLayout);
        final RadioGroup radioGroup = (RadioGroup) reflowThemeLayout.findViewById(R.id.reader_settings_reflow_theme);
        final RadioButton themeWhite = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_white);
        final RadioButton themeDefault = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_default);
        final RadioButton themeNight = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_night);
        final RadioButton themeGreen = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_blue);
        final RadioButton themePink = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_pink);
        final RadioButton themeYellow = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_yellow);
        final RadioButton themeBlue = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_green);
        final RadioButton themeRiceYellow = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_rice_yellow);

        final RadioButton themeLambSkin = (RadioButton) reflowThemeLayout.
                findViewById(R.id.reader_settings_reflow_theme_lamb_skin);


        // Only the radio button that starts checked gets this listener. Tapping the
        // already-checked option raises no check-change event, so without it that tap would leave
        // the dialog open.
        View.OnClickListener radioBottonClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reflowThemeDlg.dismiss();
            }
        };

        // An unrecognized stored theme shows the default option as checked.
        switch (SettingsInfo.getInstance().getCommonSettings().getTheme())
        {
        case SettingsBaseInfo.REFLOW_THEME_WHITE:
        {
            themeWhite.setChecked(true);
            themeWhite.setOnClickListener(radioBottonClickListener);

        }
            break;

        case SettingsBaseInfo.REFLOW_THEME_DEFALT:
        {
            themeDefault.setChecked(true);
            themeDefault.setOnClickListener(radioBottonClickListener);

        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_NIGHT:
        {
            themeNight.setChecked(true);
            themeNight.setOnClickListener(radioBottonClickListener);
        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_GREEN:
        {
            themeGreen.setChecked(true);
            themeGreen.setOnClickListener(radioBottonClickListener);
        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_PINK:
        {
            themePink.setChecked(true);
            themePink.setOnClickListener(radioBottonClickListener);
        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_YELLOW:
        {
            themeYellow.setChecked(true);
            themeYellow.setOnClickListener(radioBottonClickListener);
        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_BLUE:
        {
            themeBlue.setChecked(true);
            themeBlue.setOnClickListener(radioBottonClickListener);
        }
            break;
        case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW:
        {
            themeRiceYellow.setChecked(true);
            themeRiceYellow.setOnClickListener(radioBottonClickListener);
        }
            break;

        case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN:
        {
            themeLambSkin.setChecked(true);
            themeLambSkin.setOnClickListener(radioBottonClickListener);
        }
            break;


        default:
            themeDefault.setChecked(true);
            themeDefault.setOnClickListener(radioBottonClickListener);
            break;
        }

        themeWhite.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeDefault.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeNight.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeBlue.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themePink.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeYellow.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeGreen.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeRiceYellow.setNextFocusDownId(R.id.reader_settings_reflow_theme);
        themeLambSkin.setNextFocusDownId(R.id.reader_settings_reflow_theme);


        // Each new check maps the checked button to a theme ID, stores it and marks settings as
        // changed. It then closes the dialog, applies the theme through onThemeSettings and
        // refreshes the view.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // White is the fallback if, unexpectedly, no button reports itself checked.
                int theme = SettingsBaseInfo.REFLOW_THEME_WHITE;
                if (themeWhite.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_WHITE;
                }
                else if (themeDefault.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_DEFALT;
                }else if(themeBlue.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_BLUE;
                }else if (themePink.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_PINK;
                }else if (themeYellow.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_YELLOW;
                }else if (themeGreen.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_GREEN;
                }else if (themeRiceYellow.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW;
                }else if (themeLambSkin.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_LAMBSKIN;
                }else if (themeNight.isChecked())
                {
                    theme = SettingsBaseInfo.REFLOW_THEME_NIGHT;
                }
                SettingsInfo.getInstance().getCommonSettings().setTheme(theme);
                reflowThemeDlg.dismiss();

                SettingsInfo.getInstance().setChanges(true);
                SettingsInfo.getInstance().getCommonSettings().setChanges(true);
                onThemeSettings();
                mReaderHandler.refreshView();
            }
        });

        reflowThemeDlg.show();

    }

    /**
     * Get readerview width
     *
     * @return width
     */
    public int getViewWidth()
    {
        return mPageViewWidth;
    }

    /**
     * Get readerview height
     *
     * @return height
     */
    public int getViewHeight()
    {
        return mPageViewHeight;
    }

    public ReadingViewHandler getViewHandler()
    {
        return mReaderHandler;
    }

    /**
     * When asked to load settings and base resources are not yet initialized, the stored settings
     * are read first. The orientation setting maps to landscape, to portrait, or, for any other
     * value, to SCREEN_ORIENTATION_SENSOR.
     */
    private void setScreenOrientation(boolean isLoadSettings, Context context)
    {
        if (isLoadSettings && !ReaderDataEntry.getInstance().isBaseResInitialized())
        {
            Log.i("ReadingViewActivity", "load IOSettings");
            IOSettings.getSettingsInfo(context);
        }

        int screenOrientation = SettingsInfo.getInstance().getCommonSettings().getScreenOrientation();

        Log.i("ReadingViewActivity", "setScreenOrientation screenOrientation = " + screenOrientation);

        if (screenOrientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (screenOrientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Runs the final step started by onDestroy. With no handler (onCreate ended early) it does
     * nothing. Otherwise it makes sure the database is open, saves history only if the book opened
     * successfully, then destroys the handler.
     */
    @Override
    public Integer onBackgroundRunning()
    {
        if (mReaderHandler == null)
        {
            return 0;
        }
        ReaderDataEntry.getInstance().ensureDatabaseOpen(this);
        if (mReaderHandler.isBookOpenedSuccessfully())
        {
            mReaderHandler.saveHistory(true);
        }

        mReaderHandler.onDestroy();
        return 0;
    }

    @Override
    public void onPostExecute(Integer result)
    {

    }

    /**
     * Invoke logic handler and perform actions required.
     *
     * @param menuItemClickID
     */
    public void onMenuItemClicked(int menuItemClickID)
    {
        if (mReaderHandler == null)
            return;

        // ID 31 with a selector manager present only prepares that selector's colour layout for
        // the active annotation type; the handler never sees it.
        if (31 == menuItemClickID && mReaderViewSelectorButtonMgr != null)
        {
            mReaderViewSelectorButtonMgr.prepareLayoutSelectorColor(this.getColorAdapterType());
            return;
        }
        MenuParam param = new MenuParam();
        // The activity passes itself as callback, so the handler can reach the selection methods
        // below.
        param.callback = this;
        mReaderHandler.onMenuItemClicked(menuItemClickID, param);
    }

    /**
     * Get the color selector type for the activated annotation.
     *
     * @return color selector type
     */
    int getColorAdapterType()
    {
        // Maps the active annotation type to a colour adapter; any other type, including none,
        // falls back to the highlight adapter.
        switch (mReaderHandler.getTypeOfActivatedAnnotation())
        {
        case ReadingDataType.ANNOTATION_HIGHLIHGT:
            return ColorAdapter.HIGH_LIGHT_LINE_ADAPTER;
        case ReadingDataType.ANNOTATION_UNDERLINE:
            return ColorAdapter.UNDER_LINE_COLOR_ADAPTER;
        case ReadingDataType.ANNOTATION_DELETELINE:
            return ColorAdapter.DELETE_LINE_COLOR_ADAPTER;
        default:
            return ColorAdapter.HIGH_LIGHT_LINE_ADAPTER;
        }
    }

    public void setReaderViewSelectorButtonMgr(ReaderViewSelectorButtonMgr readerViewSelectorButtonMgr)
    {
        mReaderViewSelectorButtonMgr = readerViewSelectorButtonMgr;
    }

    public ReaderViewSelectorButtonMgr getReaderViewSelectorButtonMgr()
    {
        return mReaderViewSelectorButtonMgr;
    }

    @Override
    public void shadeRect(int top, int bottom)
    {
        if (mReaderViewSelectorButtonMgr == null)
            return;
        mReaderViewSelectorButtonMgr.showLayoutToShade(top, bottom);
    }

    @Override
    public void setMenuPosition(Rect rect)
    {
        if (mReaderViewSelectorButtonMgr == null)
            return;
        mReaderViewSelectorButtonMgr.showLayoutToShade(rect);
    }

    @Override
    public void hideMenu()
    {
        if (mReaderViewSelectorButtonMgr == null)
            return;
        mReaderViewSelectorButtonMgr.hideAll();
    }

    /**
     * The selector is hidden before the colour is applied, so the colour choice closes the menu.
     */
    public void setColorOfActivated(int color)
    {
        if (mReaderViewSelectorButtonMgr != null)
        {
            mReaderViewSelectorButtonMgr.hideAll();
        }
        mReaderHandler.setColorOfActivatedAnnotation(color);
    }

    @Override
    public void popupMenuForAnnotationEdit()
    {
        popupReadingDataMenu(3);
    }

    /**
     * supportReadingData is not read; every text selection opens the same menu.
     */
    @Override
    public void popupMenuOnTextSelected(boolean supportReadingData)
    {
        popupReadingDataMenu(1);
    }

    /**
     * Creates and registers the selector manager on first use, so callbacks such as shadeRect and
     * hideMenu have something to act on afterwards.
     */
    private void popupReadingDataMenu(int menuID)
    {
        ReaderViewSelectorButtonMgr readerViewSelectorButtonMgr = this.getReaderViewSelectorButtonMgr();
        if (null == readerViewSelectorButtonMgr)
        {
            readerViewSelectorButtonMgr = new ReaderViewSelectorButtonMgr(this);
            setReaderViewSelectorButtonMgr(readerViewSelectorButtonMgr);
        }

        readerViewSelectorButtonMgr.prepareLayout(menuID, true);
    }

    /**
     * If reading data tool bar is showing.
     */
    @Override
    public boolean isMenuShowing()
    {
        ReaderViewSelectorButtonMgr layout = getReaderViewSelectorButtonMgr();
        return layout != null && layout.isMenuShowing();
    }

    @Override
    public Context getmContext()
    {
        return this;
    }

    public String getFileTitle()
    {
        if (mReaderHandler == null)
            return "";
        return mReaderHandler.getFileTitle();
    }

    /**
     * Current and next page content views, set and read by other reader components through the
     * accessors below.
     */
    private View mCurrentContentLayout;
    private View mNextContentLayout;

    public void setCurrentContentLayout(View mCurrentContentLayout)
    {
        this.mCurrentContentLayout = mCurrentContentLayout;
    }

    public View getCurrentContentLayout()
    {
        return mCurrentContentLayout;
    }

    public void setNextContentLayout(View mNextContentLayout)
    {
        this.mNextContentLayout = mNextContentLayout;
    }

    public View getNextContentLayout()
    {
        return mNextContentLayout;
    }

    public void setFilePath(String mFilePath)
    {
        this.mFilePath = mFilePath;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    @Override
    public void popupMenuOnNothingSelected()
    {
        ReaderLog.e("ReadingVewAtv", "popupMenuOnNothingSelected : Not implemented");
        return;
    }

    public void setContentViewPager(ViewPagerScroll mContentViewPager)
    {
        this.mContentViewPager = mContentViewPager;
    }

    public ViewPagerScroll getContentViewPager()
    {
        return mContentViewPager;
    }

    /**
     * When no page data has been set, this returns a new placeholder built from null and zeros.
     * The placeholder is not stored, so any change made to it is lost.
     */
    public PageDatasDeal getPageDatas()
    {
        if (mPageDatas == null)
        {
            return new PageDatasDeal(null, 0, 0);
        }
        return mPageDatas;
    }

    public void setmPageDatas(PageDatasDeal mPageDatas)
    {
        this.mPageDatas = mPageDatas;
    }

    /**
     * Clearing the zoom responder makes onTouchEvent build a fresh one on the next touch.
     */
    public void destorymZoomTouchResponser()
    {
        mZoomTouchResponser = null;
    }

    public void setVolumeView(VolumeView volume)
    {
        mVloumeView = volume;
    }

    public VolumeView getVolumeView()
    {
        return mVloumeView;
    }

    public FileHistoryInfo getHistoryRecord() {
        return fileHistoryInfo;
    }

    public void setHistoryRecord(FileHistoryInfo fileHistoryInfo) {
        this.fileHistoryInfo = fileHistoryInfo;
    }

}
