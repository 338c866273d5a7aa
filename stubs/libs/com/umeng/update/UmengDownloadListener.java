// Stand-in for umeng's update download callback.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadEnd(int result);
}
