// Stand-in for OkGo's GET request: a URL turned into an okhttp3 call on OkGo's client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final String mUrl;

    public GetRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Call getRawCall() {
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(mUrl).get().build());
    }
}
