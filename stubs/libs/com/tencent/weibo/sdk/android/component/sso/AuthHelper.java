// Stand-in for the Tencent Weibo SDK's sign-in helper: no Weibo app is there, so sign-in is never granted.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
    private static OnAuthListener sListener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sListener = listener;
    }

    public static void unregister(Context context) {
        sListener = null;
    }

    public static boolean auth(Context context, String extra) {
        if (sListener != null) {
            sListener.onWeiBoNotInstalled();
        }
        return false;
    }
}
