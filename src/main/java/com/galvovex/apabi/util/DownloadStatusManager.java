/*
 * Starts font downloads through the OkDownload library and reacts when each one finishes.
 * getInstance must run first: it stores the context and font list adapter in static fields, points
 * the download folder at the font store, takes the library's task map and returns the single
 * manager. addTask builds a task tagged with the font name, records it in that map and starts it
 * with a TaskListener. When a download finishes, the listener either registers the font with a
 * reading view handler or updates a settings list row, and it announces the font through a
 * broadcast sent from send.
 */
package com.galvovex.apabi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.settings.ReaderSettingsDownloadFontActivity;
import com.galvovex.apabi.reader.view.cebx.CEBXReadingViewHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class DownloadStatusManager {
    private static DownloadStatusManager manager;
    /**
     * Static, so each getInstance call overwrites the context and adapter used by every listener,
     * including those of downloads already running.
     */
    private static Context context;
    private static Map<String, DownloadTask> taskMap;
    private static ReaderSettingsDownloadFontActivity.FontAdapter fontAdapter;
    private ProgressDialog dialog;
    /**
     * Evaluated when the single instance is first built, from the context getInstance stored just
     * before; it names the same folder the downloads are saved into.
     */
    private String fontFilePath = AndroidUtil.getFilePath(context, "ApabiReader", "ixravik/Fstore");
    private DownloadStatusManager() {
    }

    /**
     * Builds the instance on the first call only; synchronized so two first callers cannot create
     * two managers.
     */
    private static synchronized DownloadStatusManager init( DownloadStatusManager manager) {
        if (DownloadStatusManager.manager == null) {
            DownloadStatusManager.manager = new DownloadStatusManager();
        }
        return DownloadStatusManager.manager;
    }

    public static DownloadStatusManager getInstance(Context context,
             ReaderSettingsDownloadFontActivity.FontAdapter fontAdapter) {
        DownloadStatusManager.context = context;
        DownloadStatusManager.fontAdapter = fontAdapter;
        OkDownload okDownload = OkDownload.getInstance();
        okDownload.setFolder(AndroidUtil.getFilePath(context, "ApabiReader", "ixravik/Fstore"));

        // Later addTask and getTask calls work on the map taken here.
        taskMap = okDownload.getTaskMap();
        return init(manager);
    }

    public void addTask(@NonNull JSONObject fontDetails, Object cebxHandler) {
        try {
            // Both "url" and "name" must be present; a missing key throws, the exception is
            // printed, and no task starts.
            String url = fontDetails.getString("url");                  //获取下载路径
            String tagName = fontDetails.getString("name");             //字体名字
            GetRequest<File> request = OkGo.get(url);                   //建立请求

            TaskListener listener = new TaskListener(cebxHandler, fontDetails);

            // The font name is the task tag, so it keys the map, is shown by onStart and is
            // matched against files on disk in onFinish; a second task for the same name replaces
            // the first in the map.
            DownloadTask downloadTask = new DownloadTask(tagName, request)
                    .save()//是否持久化缓存
                    .register(listener);//注册监听
            taskMap.put(tagName, downloadTask);
            downloadTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTask(@NonNull JSONObject fontDetails,
                        ReaderSettingsDownloadFontActivity.ViewHolder viewHolder, boolean hasWindowFocus) {
        try {
            String url = fontDetails.getString("url");                  //获取下载路径
            String tagName = fontDetails.getString("name");             //字体名字
            GetRequest<File> request = OkGo.get(url);                   //建立请求


            // No handler is passed, so onFinish takes the list-row path instead of registering the
            // font with a reading view.
            TaskListener listener = new TaskListener(null, fontDetails, viewHolder, hasWindowFocus);

            DownloadTask downloadTask = new DownloadTask(tagName, request)
                    .save()//是否持久化缓存
                    .register(listener);//注册监听
            taskMap.put(tagName, downloadTask);
            downloadTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    private boolean checkFontFileExist(String fontName) {
        // Matches case-insensitively against .ttf files only: for the tag "kai", "KAI.ttf" matches
        // but "kai.otf" does not.
        File[] fontFiles = new File(fontFilePath).listFiles();
        for (File fontFile : fontFiles) {
            String fontFileName = fontFile.getName();
            if (fontFileName.endsWith(".ttf") &&
                    fontName.equalsIgnoreCase(fontFileName.substring(0, fontFileName.lastIndexOf(".ttf")))) {
                return true;
            }
        }
        return false;
    }

    private void send(final File file, final String state) {
        // The broadcast runs on a new thread so the caller never waits on it; the lock on the
        // literal covers only the starting of that thread.
        synchronized ("synchronized") {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent_fontuse = new Intent("ixraVik_market_fontUse");
                    Bundle bundleFontUse = new Bundle();
                    // Strips the last extension: "kai.ttf" gives the font name "kai", which is
                    // also handed to the settings activity.
                    String subName = file.getName().substring(0, file.getName().lastIndexOf("."));
                    ReaderSettingsDownloadFontActivity.setFontName(subName);
                    bundleFontUse.putString("fontName", subName);
                    bundleFontUse.putString("fontFileName", file.getName());
                    bundleFontUse.putString("state", state);// 0:不采用，1:采用

                    intent_fontuse.putExtras(bundleFontUse);
                    //让已停止的应用也能收到此广播
                    intent_fontuse.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // Only receivers holding the named permission get this broadcast.
                    context.sendBroadcast(intent_fontuse, "android.permission.BROADCAST_STICKY");
                }
            }).start();

        }

    }

    public void onDestroy() {
        if (dialog != null) {
            // Dismisses only the dialog most recently created by onFinish; earlier ones are still
            // reachable through their own button listeners.
            dialog.dismiss();
        }

    }

    /**
     * There is one listener per task, and the fields that are set decide what onFinish does: a
     * handler is set for a reading view, a view holder for a settings list row.
     */
    private class TaskListener extends DownloadListener {
        private CEBXReadingViewHandler handler;
        private JSONObject fontDetails;
        private ReaderSettingsDownloadFontActivity.ViewHolder viewHolder;
        private boolean hasWindowFocus;

        TaskListener(Object handler, JSONObject fontDetails) {
            super(handler);
            // A non-null object of another type makes this cast throw; addTask catches the
            // exception, and no task starts.
            this.handler = (CEBXReadingViewHandler) handler;
            this.fontDetails = fontDetails;
        }

        TaskListener(Object handler, JSONObject fontDetails, ReaderSettingsDownloadFontActivity.ViewHolder viewHolder, boolean hasWindowFocus) {
            super(handler);
            this.viewHolder = viewHolder;
            this.fontDetails = fontDetails;
            this.hasWindowFocus = hasWindowFocus;
        }

        @Override
        public void onStart(Progress progress) {
            // Shows the tag, which is the font name, upper-cased after the downloading text.
            Toast.makeText(context, context.getResources().getString(R.string.snack_downloading) + " " + progress.tag.toUpperCase(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(Progress progress) {
        }

        @Override
        public void onError(Progress progress) {
        }

        @Override
        public void onFinish(final File file, final Progress progress) {
            if (handler != null) {
                synchronized ("handler") {
                    // The settings are marked changed only when registration succeeds, but the
                    // broadcast with state "0" is sent either way.
                    if (handler.registerFontIntoKit(file.getName(), file.getPath())) {
                        SettingsInfo.getInstance().setChanges(true);
                    }
                    send(file, "0");
                }
            }
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }

            if (viewHolder != null) {
                // Only a finished status updates the label; in every case the button is shown
                // again and the spinner is hidden below.
                if (progress.status == Progress.FINISH) {
                    viewHolder.iv_downloadStatus.clearAnimation();
                    try {
                        if (checkFontFileExist(progress.tag)) {
                            viewHolder.bt_downloadStatus.setText(context.getResources().getString(R.string.font_downloadFinish));
                        } else {
                            // The "size" field is in bytes: "1572864" gives 1.5 after two
                            // divisions by 1024 and half-up rounding to two places, so the label
                            // reads 1.5M.
                            double doubleSize = Double.parseDouble(fontDetails.getString("size")) / 1024 / 1024;
                            double size = new BigDecimal(doubleSize).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            viewHolder.bt_downloadStatus.setText("下载  " + String.valueOf(size) + "M");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.bt_downloadStatus.setVisibility(View.VISIBLE);
                viewHolder.iv_downloadStatus.setVisibility(View.GONE);

                synchronized ("synchronized") {
                    // With window focus, the user chooses whether to use the new font; without it,
                    // the font is announced with state "0".
                    if (hasWindowFocus) {
                        Log.e("hasWindowFocus", "fontName==" + R.id.font_name + "\ncontext==" + context);
                        dialog = ProgressDialog.show(context,
                                null, null);
                        // The final copy lets each button dismiss its own dialog even after a
                        // later download replaces the dialog field.
                        final ProgressDialog shownDialog = dialog;
                        dialog.setContentView(R.layout.changefont);
                        TextView title = (TextView) dialog.findViewById(R.id.dialogTextView011);
                        title.setText(context.getString(R.string.replacefont));
                        title.setTextColor(Color.BLACK);
                        TextView content = (TextView) dialog
                                .findViewById(R.id.dialogTextView021);
                        content.setText(context.getString(R.string.promptreplacefont));
                        Button bt_ok = (Button) dialog.findViewById(R.id.dialogbutton011);
                        bt_ok.setText(context
                                .getString(R.string.IxraVik_ok));
                        Button bt_cancel = (Button) dialog.findViewById(R.id.dialogbutton021);
                        bt_cancel
                                .setText(context.getString(R.string.IxraVik_cancel));
                        dialog.show();
                        bt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // OK records state 1 and broadcasts "1"; cancel below records 0
                                // and broadcasts "0", matching the meanings noted in send.
                                ReaderSettingsDownloadFontActivity.setState(1);
                                send(file, "1");
                                shownDialog.dismiss();
                            }
                        });
                        bt_cancel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ReaderSettingsDownloadFontActivity.setState(0);
                                        send(file, "0");
                                        shownDialog.dismiss();
                                    }
                                });
                    } else {
                        Log.e("noFocus", "fontName==" + R.id.font_name + "\ncontext==" + context);
                        send(file, "0");
                    }
                }
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }


}
