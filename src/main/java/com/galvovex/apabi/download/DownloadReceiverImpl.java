/*
 * Shows a download's progress and outcome on a book detail screen. Progress moves one bar. When
 * the download finishes, the download button is swapped for a read button carrying the content
 * path, or a toast shows the error.
 */
package com.galvovex.apabi.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;

public class DownloadReceiverImpl extends DownloadReceiver
{
    public static final int TAG_CONTENT_FILE_PATH = 1;

    private ProgressBar mProgress = null;

    private Button mBtnReadFanshuBookDetail = null;

    private Button mBtnDownloadFanshuBookDetail = null;

    private Context mContext = null;

    public DownloadReceiverImpl(Context context, ProgressBar progress,
            Button btnDownloadFanshuBookDetail, Button btnReadFanshuBookDetail)
    {
        mProgress = progress;
        mBtnReadFanshuBookDetail = btnReadFanshuBookDetail;
        mBtnDownloadFanshuBookDetail = btnDownloadFanshuBookDetail;
        mContext = context;
    }

    @Override
    public void onUpdateProgress(int progress)
    {
        // Zero and negative values are ignored, so this never moves the bar back to zero.
        if (progress > 0) {
            mProgress.setProgress(progress);
        }
    }

    @Override
    public void onFinished(int resultCode, DownloadResult data)
    {
        mProgress.setVisibility(View.GONE);
        // On failure the download button returns. The toast prefers the voucher's own error text
        // and otherwise maps the code. It then appends the localized error-code label and the
        // number, for example the voucher text, the label, then -3.
        if (resultCode != DownloadTask.DOWNLOAD_ERROR_OK) {
            mBtnDownloadFanshuBookDetail.setVisibility(View.VISIBLE);
            if (data.errorInfoInVoucher != null && data.errorInfoInVoucher.length() > 0)
                Toast.makeText(mContext, data.errorInfoInVoucher + mContext.getString(R.string.errorcode) + resultCode,
                    Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, getDownloadError(resultCode) + mContext.getString(R.string.errorcode) + resultCode,
                    Toast.LENGTH_LONG).show();
        } else {
            mBtnDownloadFanshuBookDetail.setVisibility(View.GONE);
            mBtnReadFanshuBookDetail.setVisibility(View.VISIBLE);
            // The tag holds the content path the reader opens; it is null when the environment
            // already had the content file.
            mBtnReadFanshuBookDetail.setTag(data.contentFilePath);
        }
    }

    /**
     * Per-book progress is ignored here.
     */
    @Override
    public void onUpdateProgress(String metaId, int progress)
    {        
    }
    
    /**
     * Codes not listed give an empty message, so the toast then shows only the label and the code.
     */
    public String getDownloadError(int errorID)
    {
        String result = "";

        if (errorID == DownloadTask.DOWNLOAD_ERROR_FAILED)
            result = mContext.getString(R.string.error_download_contentfile);
        else if (errorID == DownloadTask.TRIGGER_ERROR_FAILED)
            result = mContext.getString(R.string.error_download_triggerfile);
        else if (errorID == DownloadTask.VOUCHER_ERROR_FAILED)
            result = mContext.getString(R.string.error_download_voucherfile);
        else if (errorID == DownloadTask.LOGON_ERROR_FAILED)
            result = mContext.getString(R.string.error_logon_failed);
        return result;
    }

}
