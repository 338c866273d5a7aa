// Stand-in for the Tencent Weibo SDK's posting call: no service is reached, so every post fails.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
    private AccountModel mAccount;

    public WeiboAPI(AccountModel account) {
        mAccount = account;
    }

    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
            int syncflag, int compatibleflag, HttpCallback callback, Class<?> resultClass, int requestFormat) {
        callback.onResult(new ModelResult(false));
    }
}
