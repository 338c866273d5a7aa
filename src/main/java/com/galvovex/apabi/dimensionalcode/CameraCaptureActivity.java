package com.galvovex.apabi.dimensionalcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.camera.qrcode.QRCodeCamera;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.StringUtil;

/**
 * Borrows the book named by a QR code's address. A reader.apabi: or apabir: link carries the
 * address itself; otherwise it is read with the camera. A scanned address gets its sign added,
 * a link is used as given. Once the borrow succeeds this screen closes with result 156, which
 * shows the download group.
 */
public class CameraCaptureActivity extends Activity {
    public static final int CAMERA_RESULT_CODE = 120;

    private ProgressDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        String borrowUrl = uri != null ? getBorrowUrl(uri) : QRCodeCamera.scan();
        if (borrowUrl == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        QRCodeCfxGetter cfxGetter = new QRCodeCfxGetter();
        if (!cfxGetter.init(borrowUrl, uri == null)) {
            showError(FileDownloader.translateResultCode(DownloadTask.ERROR_TRIGGERPARSE));
            finish();
            return;
        }

        mDialog = new ProgressDialog(this);
        mDialog.setIcon(android.R.drawable.ic_popup_sync);
        mDialog.setMessage(getString(R.string.qrcode_tomast_waite));
        mDialog.show();

        QRCodeDownloadTask task = new QRCodeDownloadTask();
        if (ReaderDataEntry.getInstance().getDownloadCenter().addDownloadTask(task)) {
            task.init(cfxGetter, new QRDownloadReceiver(), this, cfxGetter.getMetaID());
            task.execute(new String[]{""});
        } else {
            mDialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * "apabir://host/org?..." stands for "http://host/org?..."; "apabir:http://..." holds the
     * address whole.
     */
    private String getBorrowUrl(Uri uri) {
        String address = uri.getEncodedSchemeSpecificPart();
        return address.startsWith("//") ? "http:" + address : address;
    }

    private void showError(int errorCode) {
        String msg = StringUtil.replace(getString(R.string.errorcode_x), '%', String.valueOf(errorCode));
        ReaderToast.getInstance().show(this, msg, true);
    }

    private class QRDownloadReceiver extends DownloadReceiver {

        /**
         * The download goes on in the background and the shelf's download group shows it.
         */
        @Override
        public void onQRBorrowSuccess() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            DataBase.getInstance().getLastGroupInfoTableManager().saveLastGroupID(
                    ConstantHolder.getInstance().getDownloadGroupId());
            // Started from a link there is no shelf behind this screen.
            if (getCallingActivity() == null) {
                startActivity(new Intent(CameraCaptureActivity.this, ReaderShelf.class));
            }
            setResult(ActivityCode.QR_CODE_RESULTCODE);
            finish();
        }

        // Progress is shown by the shelf's download group, not here.
        @Override
        public void onUpdateProgress(int progress) {
        }

        @Override
        public void onUpdateProgress(String metaId, int progress) {
        }

        @Override
        public void onFinished(int resultCode, DownloadResult data) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (resultCode != DownloadTask.DOWNLOAD_ERROR_OK) {
                if (data.errorInfoInVoucher != null && data.errorInfoInVoucher.length() > 0) {
                    ReaderToast.getInstance().show(CameraCaptureActivity.this, data.errorInfoInVoucher, true);
                } else {
                    showError(FileDownloader.translateResultCode(resultCode));
                }
            }
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
