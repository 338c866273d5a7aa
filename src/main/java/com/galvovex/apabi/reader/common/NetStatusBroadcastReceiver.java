/*
 * On each broadcast it asks ConnectivityManager for the active network and maps it to mobile,
 * Wi-Fi, or unavailable. It then passes that code to the listener, if one is set.
 */
package com.galvovex.apabi.reader.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

public class NetStatusBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * Last mapped status, starting as unavailable; it is only read to hand to the listener.
     */
    private int netStatus = NETSTATUS_INAVAILABLE;
    private NetStatusListener mNetStatusListener;
    public static final int NETSTATUS_INAVAILABLE = 0;
    public static final int NETSTATUS_MOBILE = 1;
    public static final int NETSTATUS_WIFI = 2;

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netStatus = NETSTATUS_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netStatus = NETSTATUS_WIFI;
                    break;
                // Any other type, such as ethernet or Bluetooth, is reported as unavailable even
                // while connected.
                default:
                    netStatus = NETSTATUS_INAVAILABLE;
                    break;
            }
        } else {
            netStatus = NETSTATUS_INAVAILABLE;
        }
        if (mNetStatusListener != null) {
            mNetStatusListener.getNetState(netStatus);
        }
    }
    /**
     * Holds one listener only: a new call replaces the old one, and null stops the callbacks.
     */
    public void setNetStatusChangedListener(NetStatusListener listener) {
        this.mNetStatusListener = listener;
    }
    public interface NetStatusListener {
        /**
         * 网络状态改变时调用
         */
        void getNetState(int state);
    }

}
