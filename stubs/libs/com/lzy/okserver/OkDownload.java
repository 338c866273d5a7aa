// Stand-in for OkServer's download manager: the target folder and the tasks by tag.
package com.lzy.okserver;

import com.lzy.okserver.download.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static final OkDownload sInstance = new OkDownload();
    private String mFolder;
    private final Map<String, DownloadTask> mTaskMap = new ConcurrentHashMap<String, DownloadTask>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static OkDownload getInstance() {
        return sInstance;
    }

    public OkDownload setFolder(String folder) {
        mFolder = folder;
        return this;
    }

    public String getFolder() {
        return mFolder;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return mTaskMap;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
