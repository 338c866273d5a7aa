// Stand-in for umeng's update service: every check answers "no update" through the listener.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /** Status 0 would mean an update is there; the stand-in only answers this one. */
    public static final int NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setOnDownloadListener(UmengDownloadListener listener) {
    }

    public static void update(Context context) {
        if (sUpdateListener != null) {
            sUpdateListener.onUpdateReturned(NO_UPDATE, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
