/*
 * Download task whose only change is to report the QR-code task type.
 */
package com.galvovex.apabi.dimensionalcode;

import com.galvovex.apabi.download.CustomDownloadTask;
import com.galvovex.apabi.download.DownloadCenter;

public class QRCodeDownloadTask extends CustomDownloadTask {

    @Override
    public int getTaskType() {
        return DownloadCenter.DWONLOADTASK_QRCODE;
    }

}
