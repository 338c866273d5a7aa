// Stand-in for the Tencent Weibo SDK's call result.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private boolean success;

    public ModelResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
