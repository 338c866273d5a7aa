package com.galvovex.apabi.dimensionalcode;

import com.galvovex.apabi.download.CustomDownloadTask;

/**
 * Download task for books obtained through a QR code; reports its own task type.
 */
public class QRCodeDownloadTask extends CustomDownloadTask {

    @Override
    public int getTaskType() {
        return 5;
    }

}
