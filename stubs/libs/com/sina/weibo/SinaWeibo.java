// Stand-in for the Sina Weibo sign-in and posting service: sign-in is never granted and nothing is posted.
package com.sina.weibo;

import android.content.Context;

public class SinaWeibo {
    public interface AuthListener {
        void onComplete(String userName, String accessToken);

        void onError(String message);
    }

    public interface RequestListener {
        void onComplete(String response);

        void onError(String message);
    }

    public static void authorize(Context context, AuthListener listener) {
        listener.onError("Sina Weibo sign-in is not available");
    }

    public static void update(String accessToken, String status, RequestListener listener) {
        listener.onError("Sina Weibo is not available");
    }
}
