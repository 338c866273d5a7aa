// Stand-in for umeng's feedback service: a remote service, so it opens nothing and sends nothing.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
    public static void openUmengFeedbackSDK(Context context) {
    }

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }
}
