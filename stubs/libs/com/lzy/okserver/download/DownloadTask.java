// Stand-in for OkServer's download task: fetches the request through okhttp3 into OkDownload's folder.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    public Progress progress;
    private final GetRequest<File> mRequest;
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DownloadTask(String tag, GetRequest<File> request) {
        mRequest = request;
        progress = new Progress();
        progress.tag = tag;
    }

    /** Keeps the task in OkDownload's map under its tag. */
    public DownloadTask save() {
        OkDownload.getInstance().getTaskMap().put(progress.tag, this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
        return this;
    }

    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.status = Progress.WAITING;
        post(Progress.WAITING, null);
        OkDownload.getInstance().getExecutor().execute(this);
    }

    @Override
    public void run() {
        progress.status = Progress.LOADING;
        File folder = new File(OkDownload.getInstance().getFolder());
        File file = new File(folder, fileName());
        try (Response response = mRequest.getRawCall().execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("response code " + response.code());
            }
            folder.mkdirs();
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    post(Progress.LOADING, null);
                }
            }
            progress.status = Progress.FINISH;
            post(Progress.FINISH, file);
        } catch (Exception e) {
            file.delete();
            progress.status = Progress.ERROR;
            post(Progress.ERROR, null);
        }
    }

    /** The last part of the URL's path, or the tag when the path has none. */
    private String fileName() {
        HttpUrl url = HttpUrl.parse(mRequest.getUrl());
        List<String> segments = url == null ? null : url.pathSegments();
        String name = segments == null ? "" : segments.get(segments.size() - 1);
        return name.length() > 0 ? name : progress.tag;
    }

    private void post(final int status, final File file) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    if (status == Progress.WAITING) {
                        listener.onStart(progress);
                    } else if (status == Progress.LOADING) {
                        listener.onProgress(progress);
                    } else if (status == Progress.FINISH) {
                        listener.onFinish(file, progress);
                    } else {
                        listener.onError(progress);
                    }
                }
            }
        });
    }
}
