/*
 * Opens a book for another app or a file link, returning a result code and optional extras to the
 * caller when done. onCreate checks the intent, then a BackgroundTask loads the reader library and
 * base resources before onPostExecute picks a path. A cfx trigger file leads to FileDownloader and
 * onDownloadFinished; a local file leads to callDbUpdater and onResultOfDbUpdate; a plain file
 * path opens the reader directly. Each path ends in ReadingViewActivity, whose result
 * onActivityResult passes on. State passed between these callbacks lives in fields, chiefly
 * mLastResultCode, mContentFilePathByIntent, mDownloadResult, mVoucherFilePath and mCommandType.
 */
package com.galvovex.apabi.reader.view.calledbyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.download.DownloadEnvironment;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.DatabaseUpdater;
import com.galvovex.apabi.reader.view.DbUpdateReceiver;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.IntentInterpreter;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.cebx.OnDownloadFile;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

/**
 * Acts as its own receiver for the background task, the file downloader and the database updater,
 * so every step reports back into this same instance.
 */
public class ReadingActivityCaller extends Activity implements OnDownloadFile, OnBackGroundTask, DbUpdateReceiver {

    private final static String tag = "ReadingActivityCaller";

    /**
     * Parses the launch intent once in readIntent; later steps read the call type, paths and scan
     * directory from it.
     */
    private IntentInterpreter mInterpreter = new IntentInterpreter();
    private String mCluePath = null;
    /**
     * Set in onDownloadFinished on both success and failure, so setResultAndFinish can return the
     * content path and voucher error info even after a failed download.
     */
    private DownloadResult mDownloadResult = null;

    // for calling DatabaseUpdater
    private final int COMMAND_DOWNLOAD = 1;
    /**
     * mCommandType stays -1 until callDbUpdater sets it; onResultOfDbUpdate branches on it, and -1
     * ends the activity with ERROR_UNDEFINED.
     */
    private final int COMMAND_LOCAL = 2;
    private int mCommandType = -1; // only valid when call DatabaseUpdater.
    /**
     * Zero means no error recorded yet; setLastResultAndFinish turns zero into ERROR_UNDEFINED so
     * an early exit never reports success.
     */
    private int mLastResultCode = 0;
    /**
     * Set when the content file is found from the intent or the scan directory; when non-null it
     * wins over the downloaded path and enables the DownloadEnvironment.
     */
    private String mContentFilePathByIntent = null; // keep path when offered by intent.
    private String mVoucherFilePath = null;
    /**
     * Filled from the file info table after the database update and returned to the caller as the
     * BookInfo extra.
     */
    private FileInfo mBookInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // readIntent has already stored the matching error code, so finishing here returns it.
        if (readIntent() == false) {
            setLastResultAndFinish();
            return;
        }

        if (mInterpreter.isExternalCall() == false) {
            ReaderLog.e(tag, "program error, must be called by app or file link.");
            setLastResultAndFinish();
            return;
        }

        // BackgroundTask shows the waiting message, calls onBackgroundRunning and then hands its
        // Integer to onPostExecute.
        BackgroundTask task = new BackgroundTask();
        String msgWhenWaiting = getString(R.string.init_readerhome);
        task.init(this, msgWhenWaiting, this);
        task.execute();
    }

    private void startReadingBookActivity() {
        startReadingBookActivity(mInterpreter.getFilePath());
    }

    /**
     * The reader gets only the file path and no voucher; onActivityResult treats both request
     * codes alike.
     */
    private void startReadingBookActivity(String filePath) {
        Bundle myData = new Bundle();
        myData.putString("FilePath", filePath);
        Intent i = new Intent(this, ReadingViewActivity.class);
        i.putExtras(myData);
        this.startActivityForResult(i, REQUEST_CODE_WITHOUT_VOUCHER_PATH);
    }

    private void startReadingBookActivity(String filePath, String voucherPath) {
        Bundle myData = new Bundle();
        myData.putString("FilePath", filePath);
        myData.putString("VoucherPath", voucherPath);
        Intent i = new Intent(this, ReadingViewActivity.class);
        i.putExtras(myData);
        this.startActivityForResult(i, REQUEST_CODE_WITH_VOUCHER_PATH);
    }

    private void startReadingBookActivity(DownloadResult result) {
        // A download counts as usable only with both a voucher path and a content path; otherwise
        // the last recorded code is returned.
        if (checkDownloadValidity(result) == false) {
            setLastResultAndFinish();
            return;
        }
        startReadingBookActivity(getContentFilePathOnDownOver(), result.voucherFilePath);
    }

    private boolean checkDownloadValidity(DownloadResult result) {
        if (result == null) {
            return false;
        } else if (result.voucherFilePath == null) {
            return false;
        } else if (getContentFilePathOnDownOver() == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReaderLog.t(tag, "resultCode onActivityResult", resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Codes below 1000 count as success and report 0, e.g. Activity.RESULT_OK (-1) or
        // RESULT_CANCELED (0); 1000 and above are passed through unchanged, e.g. 1003 returns
        // 1003.
        if (resultCode < 1000) {
            setResultAndFinish(0);
        } else {
            mLastResultCode = resultCode;
            setLastResultAndFinish();
        }
    }

    @Override
    public void onDownloadFinished(int resultCode, DownloadResult downloadResult) {
        // Any nonzero code is a failure, but the result is still kept so its paths and error info
        // reach the caller.
        boolean downloadHasProblem = resultCode != 0;
        if (downloadHasProblem) {
            mDownloadResult = downloadResult; // needed by setResultAndFinish().
            setResultAndFinish(resultCode); // will bring the message to third app.
            return;
        }

        if (downloadResult == null) {
            ReaderLog.e(tag, "program error.");
            setLastResultAndFinish();
            return;
        }

        mDownloadResult = downloadResult;

        // A content file found beforehand needs only the voucher from the download, so the
        // database step is skipped.
        if (mContentFilePathByIntent != null) {
            ReaderLog.p(tag, "HAVE content file by intent");
            startReadingBookActivity(mDownloadResult);
            return;
        }

        ReaderLog.p(tag, "NO content file by intent");
        String contentFilePath = getContentFilePathOnDownOver();

        // The voucher from the download is preferred; failing that, one is looked for in the
        // content file's directory.
        if (mDownloadResult != null && mDownloadResult.voucherFilePath != null) {
            mVoucherFilePath = mDownloadResult.voucherFilePath;
        } else {
            mVoucherFilePath = getVoucherFilePath(contentFilePath);
        }

        // Passing false for local creation marks this as a network record in callDbUpdater.
        callDbUpdater(COMMAND_DOWNLOAD, contentFilePath, mVoucherFilePath, false);
    }

    private String getContentFilePathOnDownOver() {
        // The intent path takes priority; otherwise mDownloadResult must already be set, as it is
        // once onDownloadFinished has run.
        if (mContentFilePathByIntent != null) {
            return mContentFilePathByIntent;
        }

        return mDownloadResult.contentFilePath;
    }

    private boolean readIntent() {
        // Interpretation failure gives ERROR_INVALID_PARAMETER; a null or missing file path gives
        // ERROE_FILE_PATH_NOT_EXISTS. Both return false with the code stored.
        boolean suc = mInterpreter.interpret(getIntent(), false);
        if (suc) {
            mCluePath = mInterpreter.getFilePath();
            if (mCluePath == null || FileUtil.isFileExist(mCluePath) == false) {
                mLastResultCode = ResultCodeForReadingCall.ERROE_FILE_PATH_NOT_EXISTS;
                return false;
            }
        } else {
            mLastResultCode = ResultCodeForReadingCall.ERROR_INVALID_PARAMETER;
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns the current code, which can be 0, along with any extras
            // setResultAndFinish adds.
            setResultAndFinish(mLastResultCode);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The release is consumed too, since the press already finished the activity.
            return true; // consume the back key release.
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public Integer onBackgroundRunning() {
        ReaderLog.t(tag, "filter", "bg running entry");
        boolean callerTellsCfxFile = mInterpreter.isCfxFile();
        // For a cfx trigger, look for the content file first. If the caller named a content file
        // or scan directory and none was found, return -1 so onPostExecute finishes with the code
        // the search recorded. If neither was named, continue and let the download fetch the
        // content.
        if (callerTellsCfxFile) {
            searchGivenContentFile();
            if (mInterpreter.isCfxFile() && (mInterpreter.getContentFilePath() != null || mInterpreter.getScanDir() != null)) {
                if (mContentFilePathByIntent == null) {
                    return -1;
                }
            }
        }
        // The reader library must load before the device id and base resources are set up; any
        // failure is signalled with -1.
        if (ReaderDataEntry.getInstance().loadLibrary() == false) {
            ReaderLog.t(tag, "filter", "load lib failed");
            return -1;
        }

        setDeviceIdIfNeed();

        ReaderLog.t(tag, "filter", "to init base res...");
        if (ReaderDataEntry.getInstance().initReaderBaseResources(this, true) == false) {
            ReaderLog.t(tag, "filter", "init base res failed");
            return -1;
        }
        return 0;
    }

    private String getVoucherFilePath(String contentFilePath) {
        if (contentFilePath == null) {
            return null;
        }

        // Looks in the content file's own directory; the true flag differs from the false used by
        // mDownloadEnviroment.
        String voucherPath = JusCenter.getVoucherPathInSameDir(contentFilePath, true);

        return voucherPath;
    }

    /**
     * Looks for the content file given by the intent extra, then under the given scan directory.
     * On success keeps its path in mContentFilePathByIntent, else records an error code.
     */
    private void searchGivenContentFile() {
        if (mInterpreter.isCfxFile() == false) {
            return;
        }
        String given = mInterpreter.getContentFilePath();
        // An existing named file ends the search at once. A missing one records an error but still
        // falls through to the scan directory, which can still find a file while that code stays
        // set.
        if (given != null) {
            if (FileUtil.isFileExist(given)) {
                ReaderLog.p(tag, "OK :given file " + given + " exists.");
                mContentFilePathByIntent = given;
                return;
            } else {
                ReaderLog.p(tag, "warning :given file  not exists.");
                mLastResultCode = ResultCodeForReadingCall.ERROR_CONTENTFILE_NOT_EXISTS;
            }
        }

        String specifiedDir = mInterpreter.getScanDir();
        if (specifiedDir == null) {
            return;
        }

        // A missing directory and a file not found in it get distinct error codes.
        if (FileUtil.isDirectoryExist(specifiedDir) == false) {
            mLastResultCode = ResultCodeForReadingCall.ERROR_DIRECTORY_NOT_EXISTS;
        } else if (doSearchByRule() == false) {
            mLastResultCode = ResultCodeForReadingCall.ERROR_CONTENTFILE_NOT_FOUND_IN_DIRECTORY;
        }
    }

    private boolean doSearchByRule() {
        // The content file name is derived from the trigger file's path, so that path must be
        // present.
        String cfxPath = mInterpreter.getFilePath();
        if (cfxPath == null) {
            mLastResultCode = ResultCodeForReadingCall.ERROR_INVALID_TRIGGERFILE_PATH_PARAMETER;
            return false;
        }

        // search under the direct dir.
        if (searchUnderDirectScanDir(cfxPath)) {
            return true;
        }

        // now search recursively.
        return searchRecusivelyUnderScanDir(cfxPath);
    }

    private boolean searchUnderDirectScanDir(String cfxPath) {
        // The expected content file is the scan directory plus this name plus ".cebx", joined with
        // no separator, so the directory must end with one; a directory "/sdcard/books/" and name
        // "abc" give "/sdcard/books/abc.cebx".
        String cfxName = FileUtil.getFileNameByPath(cfxPath);
        if (cfxName == null) {
            return false;
        }

        String contentFile = mInterpreter.getScanDir() + cfxName + ".cebx";
        // The assignment stores the found path and, being non-null, makes the expression true.
        return FileUtil.isFileExist(contentFile) ? (mContentFilePathByIntent = contentFile) != null : false;
    }

    private boolean searchRecusivelyUnderScanDir(String cfxPath) {
        return false;
    }

    @Override
    public void onPostExecute(Integer result) {
        ReaderLog.t(tag, "filter", result.intValue());
        // -1 from onBackgroundRunning means an error code is already recorded or will be set to
        // ERROR_UNDEFINED.
        if (result.intValue() == -1) {
            setLastResultAndFinish();
            return;
        }

        // Call type 2 is the third-app path; any other type opens the intent's file path with no
        // database update.
        if (mInterpreter.getCallType() == 2) {
            dealWithThirdAppCall();
        } else {
            ReaderLog.t(tag, "filter", "not cebx");
            startReadingBookActivity();
        }
    }

    private void dealWithThirdAppCall() {
        if (mInterpreter.isCfxFile()) {
            ReaderLog.t(tag, "filter", "is cfx");
            // The download source is the cfx path supplied by the calling app.
            String urlByApp = mInterpreter.getCfxFilePath();
            FileDownloader downloader = new FileDownloader();
            if (mContentFilePathByIntent != null) {
                // The environment is attached only when a content file was found, letting the
                // downloader query that file and its voucher path.
                downloader.setDownloadEnvironment(mDownloadEnviroment);
            }
            downloader.run(this, this, urlByApp);
        } else {
            ReaderLog.t(tag, "filter", "local cebx");
            String localPath = mInterpreter.getFilePath();
            if (FileUtil.isFileExist(localPath) == false) {
                setResultAndFinish(ResultCodeForReadingCall.ERROE_FILE_PATH_NOT_EXISTS);
                return;
            }
            // A local book uses a voucher from its own directory; with none found, the database
            // updater is asked to create one and the record is marked local.
            if (mVoucherFilePath == null) {
                mVoucherFilePath = getVoucherFilePath(localPath);
            }
            boolean needCreateVoucher = mVoucherFilePath == null;
            callDbUpdater(COMMAND_LOCAL, localPath, mVoucherFilePath, needCreateVoucher);
        }
    }

    /**
     * Stores the book record in the database in the background; the result comes back in onResultOfDbUpdate().
     */
    private void callDbUpdater(int commandType, String contentFilePath, String voucherFilePath, boolean localCreateVoucher) {
        // Set before the update starts so onResultOfDbUpdate knows which path to resume.
        mCommandType = commandType;
        DatabaseUpdater dbUpdater = new DatabaseUpdater();
        // The voucher path is handed over only when one exists and none is to be created.
        if (localCreateVoucher || voucherFilePath == null) {
            dbUpdater.initialize(this, contentFilePath, false);
        } else {
            dbUpdater.initialize(this, contentFilePath, voucherFilePath, false);
        }
        // Only the voucher-creating case is a local record; a local file that already has a
        // voucher is stored as a network record.
        if (localCreateVoucher) {
            dbUpdater.setAsLocalRecord();
        } else { // network
            dbUpdater.setAsNetworkRecord();
        }
        dbUpdater.setReceiver(this);
        dbUpdater.setMessageOnUpdate(getString(R.string.reader_storing));
        dbUpdater.doUpdate();
    }

    private void setLastResultAndFinish() {
        // Guarantees a nonzero code, so an early finish never looks like success.
        if (mLastResultCode == 0) {
            mLastResultCode = ResultCodeForReadingCall.ERROR_UNDEFINED;
        }
        setResult(mLastResultCode);
        finish();
    }

    private void setResultAndFinish(int resultCode) {
        mLastResultCode = resultCode;
        // The launching intent is reused as the result data, with extras added on top.
        Intent newData = getIntent();
        if (newData == null) {
            newData = new Intent();
        }
        // The content path is returned only when that file really exists on disk.
        if (mDownloadResult != null && mDownloadResult.contentFilePath != null && FileUtil.isFileExist(mDownloadResult.contentFilePath)) {
            ReaderLog.t(tag, mDownloadResult.contentFilePath, mLastResultCode);
            newData.putExtra("CEBXFilePath", mDownloadResult.contentFilePath);
        }
        if (mDownloadResult != null && mDownloadResult.errorInfoInVoucher != null) {
            newData.putExtra("ErrorInfo", mDownloadResult.errorInfoInVoucher);
        }
        if (mBookInfo != null) {
            newData.putExtra("BookInfo", mBookInfo);
        }
        setResult(resultCode, newData);
        finish();
    }

    @Override
    public void onResultOfDbUpdate(int resultCode) {
        if (resultCode != 0) {
            ReaderLog.t(tag, "DbUpdater result code", resultCode);
        }

        String filePath = null;
        // The file path for the lookup follows the command type; mBookInfo stays null if the
        // database is closed or the table is missing.
        if (mCommandType == COMMAND_DOWNLOAD) {
            filePath = mDownloadResult != null ? mDownloadResult.contentFilePath : null;
        } else if (mCommandType == COMMAND_LOCAL) {
            filePath = mInterpreter.getFilePath();
        }

        DataBase dbInstance = DataBase.getInstance();
        if (dbInstance.isDatabaseOpen()) {
            FileInfoTableManager fileInfoTableManager = dbInstance.getFileInfoTableManager();
            if (fileInfoTableManager.isTableExisted()) {
                mBookInfo = fileInfoTableManager.getFileInfo(filePath);
            }
        }

        // The reader opens whatever the update result was; a nonzero code is only logged.
        if (mCommandType == COMMAND_DOWNLOAD) {
            startReadingBookActivity(mDownloadResult);
        } else if (mCommandType == COMMAND_LOCAL) {
            if (mVoucherFilePath != null) {
                startReadingBookActivity(mInterpreter.getFilePath(), mVoucherFilePath);
            } else {
                startReadingBookActivity(mInterpreter.getFilePath());
            }
        } else {
            ReaderLog.e(tag, "program error, mCommand is not set properly when starting DatabaseUpdater.");
            setResultAndFinish(ResultCodeForReadingCall.ERROR_UNDEFINED);
        }
    }

    /**
     * Both request codes lead to the same handling in onActivityResult.
     */
    private final int REQUEST_CODE_WITHOUT_VOUCHER_PATH = 1;
    private final int REQUEST_CODE_WITH_VOUCHER_PATH = 2;

    private void setDeviceIdIfNeed() {
        ReaderDataEntry.getInstance().setDeviceIdIfNotSet(this);
    }

    /**
     * Given to FileDownloader only when a content file was found; both methods read
     * mContentFilePathByIntent on each call, so they reflect its current value.
     */
    private DownloadEnvironment mDownloadEnviroment = new DownloadEnvironment() {

        @Override
        public String getVoucherPath() {
            return mContentFilePathByIntent == null ? null : JusCenter.getVoucherPathInSameDir(mContentFilePathByIntent,
                    false);
        }

        @Override
        public boolean haveContentFile() {
            return mContentFilePathByIntent != null;
        }
    };
}
