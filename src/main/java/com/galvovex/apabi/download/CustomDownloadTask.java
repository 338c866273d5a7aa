/*
 * Runs one book download in the background. It borrows rights using the trigger from a CfxGetter,
 * records the book and download in the database, then fetches the content file. Progress and the
 * final result go to a DownloadReceiver. The getter, receiver and context must be supplied through
 * init or the setters before execution. Errors pass through assignWhenErr, so the first code
 * sticks. onPostExecute turns the outcome into a paused or deleted download record, removes the
 * task from the DownloadCenter and notifies the receiver.
 */
package com.galvovex.apabi.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.galvovex.apabi.domain.doc.info.FileDownloadInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 异步下载任务，从CfxGetter中获取cfx内容、文件路径、商店名、ActionType
 * 
 */
public class CustomDownloadTask extends DownloadTask
{
    private static final boolean DEBUG = false;

    /**
     * Marks the activity visible and stores what the task needs. metaId becomes the download ID
     * used to find an existing download record; borrow later replaces it with the trigger's meta
     * ID.
     */
    public void init(CfxGetter cfxGetter, DownloadReceiver receiver, Context context, String metaId)
    {
        mIsActivityVisible = true;
        mReceiver = receiver;
        mCfxGetter = cfxGetter;
        this.context = context;
        mDownloadID = metaId;
    }

    /**
     * Setup without a CfxGetter; the download ID must then come from setMetaId or a later init.
     */
    public void init(DownloadReceiver receiver, Context context)
    {
        mIsActivityVisible = true;
        mReceiver = receiver;
        this.context = context;
    }

    public boolean isCfxGetterSet()
    {
        return mCfxGetter != null;
    }

    public boolean isReceiverSet()
    {
        return mReceiver != null;
    }

    public void setCfxGetter(CfxGetter cfxGetter)
    {
        mCfxGetter = cfxGetter;
    }

    public void setReceiver(DownloadReceiver receiver)
    {
        mReceiver = receiver;
    }

    public void setDownloadEnvironment(DownloadEnvironment downloadEnv)
    {
        mDownloadEnv = downloadEnv;
    }

    /**
     * Content is needed unless an environment is set and reports that it already has the content
     * file.
     */
    public boolean isContentFileNeeded()
    {
        if (mDownloadEnv == null || !mDownloadEnv.haveContentFile())
            return true;
        else
            return false;
    }

    /**
     * Takes one of two paths. A fresh download borrows, creates the .udb temp file, saves the
     * cover and writes the book and download records. An already running download, meaning its
     * status is above zero in the database, reloads its path and URI instead. Both paths then
     * either finish at once or download the content file, and any content failure maps to
     * DOWNLOAD_ERROR_FAILED.
     */
    @Override
    protected Integer doInBackground(String... params)
    {
        ReaderLog.p("download doInBg", "entry");
        int ret = 0;
        TriggerInfo trigInfo = new TriggerInfo();
        boolean isDownloadingFile = false;
        mStatus = DOWNLOAD_STATUS_DOING;

        // A metaId with no running download record starts a fresh borrow; without a CfxGetter this
        // ends with error -2.
        if (!downLoading(mDownloadID)) {
            // 获取授权
            if (mCfxGetter == null)
                return assignWhenErr(-2);

            // borrow fills trigInfo and returns its own error code, which is passed straight back.
            boolean isOnlineShop = mCfxGetter.isOnlineShop();
            ret = borrow(trigInfo, isOnlineShop);
            if (ret != 0)
                return ret;

            // 获得不带后缀的 内容文件路径
            mContentFilePath = JusCenter.getContentFileName(
                    mDownloadID, 
                    trigInfo.ShopName,
                    trigInfo.ContentFormat,
                    trigInfo.Type,
                    isOnlineShop);

            // 创建udb下载临时文件
            File file = new File(mContentFilePath + ".udb");
            // If creating the file fails, the exception is printed and the download continues.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 下载封面图片
            saveCoverBitmap(trigInfo.CoverUrl);

            // 数据库增加下载记录
            int totalSizeOfContentFile = getTotalSizeOfContentFile(trigInfo);
            // The book and download records are written before refreshReaderShelf, so the refresh
            // runs after both exist.
            addDownloadInfo(trigInfo, mContentFilePath, totalSizeOfContentFile);
           //dataBase update
            addDownloadState(mContentFilePath,trigInfo); 
            // 下载开始，先执行书架刷新
            refreshReaderShelf();
        } else {
            // A resumed task skips borrowing; its path and content URI come from the stored file
            // and download records.
            isDownloadingFile = true;
            getDownloadInfo(trigInfo, mDownloadID);
        }

        // For a fresh download trigInfo takes the path computed above; on the resumed path
        // getDownloadInfo has already set it.
        if (!isDownloadingFile)
        {
            trigInfo.ContentFilePath = mContentFilePath;
        }

        // 下载内容文件
        if (isContentFileNeeded() == false) {
            // When content is already present, progress jumps straight to DOWNLOAD_OK and the task
            // succeeds without downloading content.
            publishProgress(new Integer[] {
                    DOWNLOAD_OK
            });

            return assignWhenOK();
        }

        ReaderLog.p("download doInBg", "to download content file.");
        ret = downloadContentFile(trigInfo);
        ReaderLog.p("download doInBg", "return from downloadContentFile.");
        if (ret != 0)
        {
            ReaderLog.e("download doInBg", "failed downloadContentFile.");
            return assignWhenErr(DOWNLOAD_ERROR_FAILED);
        }

        ReaderLog.p("download doInBg", "downloadContentFile OK, bg running is over.");
        return assignWhenOK();
    }

    //dataBase modify set 1
    private void addDownloadState(String filePath,TriggerInfo trigInfo){
    	FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
    	fileDownloadInfo.url = trigInfo.ContentURI;
    	fileDownloadInfo.status = DOWNLOAD_STATUS_DOING;
    	DataBase.getInstance().saveDownloadRecord(filePath, fileDownloadInfo);
    	
    }

    /**
     * Sends QR_BORROW_SUCCESS to the handler, then has the receiver refresh the shelf on the UI
     * thread. context must be an Activity, or the cast throws.
     */
    private void refreshReaderShelf()
    {
        handler.sendEmptyMessage(QR_BORROW_SUCCESS);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mReceiver.refreshReaderShelf();
            }
        });
    }

    /**
     * Expects both the file record and the download record to exist; downLoading has just checked
     * the file record.
     */
    private void getDownloadInfo(TriggerInfo trigInfo, String metaId)
    {
        FileInfo info = DataBase.getInstance().getFileInfoRecordByMetaId(metaId);
        mContentFilePath = info.filePath;
        trigInfo.ContentFilePath = mContentFilePath;
        // 获取download表记录
        FileDownloadInfo data = DataBase.getInstance().getDownloadRecord(trigInfo.ContentFilePath);
        trigInfo.ContentURI = data.url;
    }

    /**
     * Adds the book to the reader data with the filtered meta ID, the action type string and the
     * content file size. It then stores user info according to the task type, and QR code tasks
     * also log an analytics event.
     */
    private void addDownloadInfo(TriggerInfo trigInfo,
            String contentFilePath,
            int fileSize)
    {
        // 数据库增加下载记录
        mAddBookInfoWhenDownloaded = true;
        if (mAddBookInfoWhenDownloaded) {
            String actionType = TriggerInfo.getRightsIssuerURIType(trigInfo.Type);

            ReaderDataEntry.getInstance().addDownloadBook(
                    FileUtil.filterInvalidChar(mDownloadID),
                    99,
                    actionType,
                    contentFilePath,
                    fileSize);
        }

        if (getTaskType() == DownloadCenter.DWONLOADTASK_APABI) {
            addApabiUserInfo(contentFilePath);
        } else if (getTaskType() == DownloadCenter.DWONLOADTASK_QRCODE) {
            addQRCodeUserInfo(contentFilePath);
            MobclickAgent.onEvent(context, "QRCODE_BORROW");
        }
    }

    /**
     * The parameter is a meta ID, not a path. It returns true only when that ID's file record has
     * a path whose download status is above zero.
     */
    private boolean downLoading(String filePath)
    {
        // 获取电子书file表记录
        FileInfo info = DataBase.getInstance().getFileInfoRecordByMetaId(filePath);
        if (info != null && info.filePath != null && info.filePath.length() != 0)
        {
            // 获取download表记录
            int data = DataBase.getInstance().getDownloadStatus(info.filePath);
            if (data > 0)
            {
                // 正在下载
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the trigger bytes and returns -7 if they are empty. It resolves a shop ID from the
     * getter for online shops, or from the cfx file otherwise, and requires an existing cfx file
     * (-6). It then picks the action type and parses the trigger, returning -11 if there is no
     * meta ID. Last it downloads the voucher, returning -3 on failure. Success goes through
     * assignWhenOK, which clears mErrorCode.
     */
    private int borrow(TriggerInfo trigInfo, boolean isOnlineShop)
    {
        // 获取触发器
        byte[] trigerBuffer = mCfxGetter.getCfxContent();
        if (trigerBuffer == null || trigerBuffer.length <= 0) {
            return assignWhenErr(-7);
        }

        // 获得商店ID
        String shopID = null;
        if (isOnlineShop) {
            shopID = mCfxGetter.getShopName();
            if (shopID == null || shopID.length() == 0)
                return assignWhenErr(-6);
        } else {
            String cfxFilePath = mCfxGetter.getCfxFilePath();
            if (cfxFilePath == null || !FileUtil.isFileExist(cfxFilePath))
                return assignWhenErr(-6);

            // An offline cfx without a shop ID falls back to a fixed shop name.
            shopID = JusCenter.getShopID(cfxFilePath);
            if (shopID == null)
                shopID = "NonamedShop";
        }

        String cfxFilePath = mCfxGetter.getCfxFilePath();
        if (cfxFilePath == null || !FileUtil.isFileExist(cfxFilePath))
            return assignWhenErr(-6);
       
        String actionType;
        int iActionType = mCfxGetter.getActionType();
        // An action type of zero means the getter has none, so it is read from the cfx file.
        if (iActionType == 0)
            actionType = JusCenter.getActionType(cfxFilePath);
        else
            actionType = TriggerInfo.getRightsIssuerURIType(iActionType);

        trigInfo = JusCenter.parseTrigger(trigerBuffer, actionType, shopID, trigInfo);

        if (trigInfo == null || trigInfo.haveMetaId() == false) {
            if (trigInfo == null)
                DebugLog.e("Trigger result : trigInfo == null.");
            else
                DebugLog.e("Trigger result : trigInfo meta ID not set.");
            return assignWhenErr(-11);
        }

        // From here on, the trigger's meta ID replaces the one given to init.
        mDownloadID = trigInfo.getMetaId();
        // Progress 3 is published after parsing and 5 after the voucher.
        publishProgress(new Integer[] {
                3
        });

        // A failed consistency check is only logged, and the borrow continues.
        if (!trigInfo.checkActionConsistency()) {
            DebugLog.e("Failed : Trigger checkActionConsistency.");
        }

        // 下载voucher
        if (!downloadVoucherFile(trigInfo, trigInfo.RightsIssuerURIType, isOnlineShop)) {
            DebugLog.e("Failed : downloadVoucherFile.");
            return assignWhenErr(-3);
        }

        publishProgress(new Integer[] {
                5
        });

        return assignWhenOK();
    }

    private void saveCfxFile(byte[] buffer)
    {
        File f = new File("sdcard/ApabiCfx.cfx");
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "rw");
            raf.write(buffer);
            raf.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first error. Example: if -7 is recorded and a later step passes -3, both calls
     * return -7. The status is always set to error.
     */
    private int assignWhenErr(int errorCode)
    {
        if (mErrorCode == 0)
            mErrorCode = errorCode;

        mStatus = DOWNLOAD_STATUS_ERROR;
        return mErrorCode;
    }

    /**
     * Resets the code to 0, so a later assignWhenErr records a new first error.
     */
    private int assignWhenOK()
    {
        mErrorCode = 0;
        mStatus = DOWNLOAD_STATUS_OK;
        return mErrorCode;
    }

    /**
     * Each value goes to both receiver callbacks: the plain one and the one tagged with the
     * current download ID.
     */
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if (mReceiver != null) {
            mReceiver.onUpdateProgress(progress[0]);
            mReceiver.onUpdateProgress(mDownloadID, progress[0]);
        }

        super.onProgressUpdate(progress);
    }

    /**
     * A failed download keeps its record, marked paused; a successful one deletes it. The task
     * then leaves the DownloadCenter. If a receiver is set, it gets mErrorCode and the voucher
     * path, plus the content path unless the environment already had the content.
     */
    @Override
    protected void onPostExecute(Integer result)
    {
        if (mErrorCode != 0) {
            //dataBase update modify
            DataBase.getInstance().saveDownloadStatus(mContentFilePath, DOWNLOAD_STATUS_PAUSE);
        } else {
            //dataBase update modify
            DataBase.getInstance().deleteDownloadRecord(mContentFilePath);
        }

        // 删除下载任务
        ReaderDataEntry.getInstance().getDownloadCenter().delDownloadTask(this);

        if (mReceiver != null) {
            // Every return in doInBackground passes through assignWhenErr or assignWhenOK, so
            // result should equal mErrorCode; a mismatch is logged.
            if (result != null)
                if (mErrorCode != result)
                    ReaderLog.e("ApabiDownloadTask", "program error in onPostExecute.");
            DownloadResult resultData = new DownloadResult();
            if (mErrorCode == 0) {
                resultData.errorInfoInVoucher = mError;
                resultData.voucherFilePath = getVoucherFilePath();
                resultData.contentFilePath = (mDownloadEnv != null && mDownloadEnv.haveContentFile()) ? null
                        : getContentFilePath();
            } else {
                if (mError != null)
                    resultData.errorInfoInVoucher = mError;
            }
            mReceiver.onFinished(mErrorCode, resultData);
        }

        super.onPostExecute(result);
    }

    /**
     * An empty URL or a failed fetch leaves the book without a cover. The cover path comes from
     * mContentFilePath, so this must run after that field is set.
     */
    private void saveCoverBitmap(String coverUrl)
    {
        if (coverUrl == null || coverUrl.length() == 0)
            return;

        Bitmap coverBmp = DownloadUtil.getBookImage(coverUrl);
        if (coverBmp == null)
            return;

        String coverPath = ReaderDataEntry.getInstance().getCoverPath(mContentFilePath);
        FileUtil.saveBitmap(coverPath, coverBmp);
    }

    public void setMetaId(String metaId)
    {
        mDownloadID = metaId;
    }
}
