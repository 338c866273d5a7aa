/*
 * Base callback for download tasks: subclasses receive progress and the final result, and shelf
 * refresh and a network-check dialog are shared helpers.
 */
package com.galvovex.apabi.download;

import android.content.Context;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.util.FileUtil;

public abstract class DownloadReceiver
{
    /**
     * Shared by every receiver; refreshReaderShelf does nothing while it is null.
     */
    public static ReaderShelf readerShelf = null;
    // 进度条通知函数
    public abstract void onUpdateProgress(int progress);

    public abstract void onUpdateProgress(String metaId, int progress);

    // 下载结束函数
    public abstract void onFinished(int resultCode, DownloadResult resultData);

    public void refreshReaderShelf()
    {
        if (readerShelf != null)
            readerShelf.refreshWithUpdatedGroup();// 刷新书架
    }
    
    public void onQRBorrowSuccess() {};
    
    /**
     * 弹出网络检测对话框
     * 
     */
    public void netWorkCheck(Context context,long filesize,NetWorkCheckDialog.NetWorkCheckCallBack callBack)
    {
        float filesizeM=FileUtil.getApproximateMegabytes(filesize);
        NetWorkCheckDialog dialog = new NetWorkCheckDialog(context, R.style.add_store_dlg_style, filesizeM);
        dialog.setNetWorkCheckCallBack(callBack);
        dialog.show();
        
    }
    
}
