/*
 * Shows a list of fonts that can be downloaded and lets the user start downloading them. DataTask
 * reads a set of needed font names and a JSON detail array from the launching Intent off the UI
 * thread, keeps the detail objects whose names match, and hands them to FontAdapter. Each row
 * shows the font name and either a download size or a finished label. That label comes from a .ttf
 * lookup in the font folder and from the DownloadTask state kept by DownloadStatusManager, which
 * also receives a new task when a row's button is tapped. Leaving by the back button or a key
 * returns the static font name and state as result extras.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.DownloadStatusManager;
import com.galvovex.apabi.util.ScreenUtil;
import com.ixravik.util.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderSettingsDownloadFontActivity extends Activity {

    private Activity mContext = this;
    /**
     * Set in getView or a row click; it stays null, and onDestroy skips it, if no row was ever
     * bound.
     */
    private DownloadStatusManager statusManager = null;

    /**
     * One Animation instance, loaded in initEvent and started on every row whose download is
     * waiting or running.
     */
    private Animation rotate_animation;
    /**
     * Created in DataTask.onPostExecute, so it is null until the list has loaded, which is why
     * onResume checks it.
     */
    private FontAdapter fontAdapter;
    /**
     * Folder that checkFontFileExist scans for downloaded .ttf files.
     */
    private String fontFilePath = AndroidUtil.getFilePath(this, "ApabiReader", "ixravik/Fstore");
    /**
     * Result Intent reused by both buttons and onKeyDown, so extras put on it earlier stay on it.
     */
    private Intent data = new Intent();
    /**
     * Static, so the value outlives this instance and is shared by all instances; -1 means
     * setState has not been called, and the "state" extra is then left out.
     */
    private static int mState = -1;
    /**
     * Static font name stored through setFontName; while it is null, no "currentFont" extra is
     * added on return.
     */
    private static String mFontName = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All window setup runs in initEvent; its requestWindowFeature call must come before
        // setContentView.
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fontAdapter != null) {
            // Redraws the rows on return, so each row checks file existence and task state again.
            fontAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (statusManager != null) {
            // Forwarded only when a row has been bound, since statusManager is assigned there.
            statusManager.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * 监听事件
     */
    private void initEvent() {
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtil.setFullScreenState(this, false);

        setContentView(R.layout.activity_reader_settings_download_font);

        //动画加载
        rotate_animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);

        //okhttp配置
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Sets a 15-second connect timeout on the OkHttp client that OkGo uses; the global OkGo
        // instance is reconfigured each time this screen is created.
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(getApplication()).setOkHttpClient(builder.build());

        //返回
        findViewById(R.id.bt_back_download_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getFontName() != null) {
                    data.putExtra("currentFont", getFontName());
                }
                if (getState() != -1) {
                    data.putExtra("state", getState());
                }
                // The extras are added only when the static fields hold values.
                mContext.setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.bt_finish_download_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish returns an empty font name with RESULTCODE_FINISH rather than RESULT_OK,
                // so the caller can tell it apart from back.
                data.putExtra("currentFont", "");
                mContext.setResult(ActivityCode.RESULTCODE_FINISH, data);
                finish();
            }
        });

        //数据加载
        ListView listView = (ListView) findViewById(R.id.lv_activity_reader_settings_download_font);
        // Row data is built on a background thread, and the adapter is attached later in
        // onPostExecute.
        new DataTask(listView).execute();
    }

    /**
     * 返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for any key, not only back: it clears the saved "isStart" flag and sets the same
        // result as the back button, then leaves the key to default handling, which finishes the
        // activity on back.
        Tools.saveData(mContext, "mainsave", "isStart", false);
        if (getFontName() != null) {
            data.putExtra("currentFont", getFontName());
        }
        if (getState() != -1) {
            data.putExtra("state", getState());
        }
        mContext.setResult(Activity.RESULT_OK, data);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns the launch Intent extras into the list of JSON rows that FontAdapter shows.
     */
    private class DataTask extends AsyncTask<Void, Void, ArrayList<JSONObject>> {
        ListView listView;

        DataTask(ListView listView) {
            this.listView = listView;
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(Void... params) {
            ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
            Bundle bundle = getIntent().getExtras();
            try {
                // Expects a HashSet of names under "NeedDownloadFontName" and a JSON array string
                // under "NeedDownloadFontDetail"; a missing bundle or a missing or malformed
                // detail string throws, is logged, and leaves the list empty.
                HashSet<String> NeedDownloadFontName = (HashSet<String>) bundle.getSerializable("NeedDownloadFontName");
                JSONArray NeedDownloadFontDetail = new JSONArray(bundle.getString("NeedDownloadFontDetail"));

                ArrayList<String> lalist = new ArrayList<>();
                if (NeedDownloadFontName != null && NeedDownloadFontName.size() > 0) {
                    lalist.addAll(NeedDownloadFontName);
                }

                // For each needed name, every detail object whose "name" matches it ignoring case
                // is added, so row order follows the HashSet's iteration order; e.g. names
                // {"KAITI"} with details [{"name":"kaiti"}] give one row.
                if (lalist.size() > 0) {
                    for (int i = 0; i < lalist.size(); i++) {
                        for (int j = 0; j < NeedDownloadFontDetail.length(); j++) {
                            if (lalist.get(i).equalsIgnoreCase(NeedDownloadFontDetail.getJSONObject(j).getString("name"))) {
                                arrayList.add(NeedDownloadFontDetail.getJSONObject(j));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(mContext.getLocalClassName(), e.toString());
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> arrayList) {
            super.onPostExecute(arrayList);
            // Runs on the UI thread, so the adapter field and the ListView can be set here.
            fontAdapter = new FontAdapter(arrayList);
            listView.setAdapter(fontAdapter);
        }
    }

    /**
     * Binds each font JSON object to a row that has a name, a download button and a spinner image.
     */
    public class FontAdapter extends BaseAdapter {
        private ArrayList<JSONObject> mArrayList;

        FontAdapter(ArrayList<JSONObject> arrayList) {
            mArrayList = arrayList;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard view recycling: the holder is stored as the view's tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.activity_reader_settings_download_font_item, null);
                holder.item = (LinearLayout) convertView.findViewById(R.id.ll_downloadFont_download_font_item);
                holder.fontName = (TextView) convertView.findViewById(R.id.tv_fontName_download_font_item);
                holder.bt_downloadStatus = (Button) convertView.findViewById(R.id.bt_downloadStatus_download_font_item);
                holder.iv_downloadStatus = (ImageView) convertView.findViewById(R.id.iv_downloadStatus_download_font_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Stays empty if reading the row fails early, and an empty url makes the click handler
            // do nothing.
            String url = "";
            try {
                JSONObject itemData = mArrayList.get(position);
                // Fetched on every bind with the activity's adapter; the task is looked up by the
                // font's name as given in the JSON.
                statusManager = DownloadStatusManager.getInstance(mContext, fontAdapter);
                DownloadTask task = statusManager.getTask(itemData.getString("name"));
                url = itemData.getString("url");

                double finalSize;
                String fontName, md5;
                boolean exists;

                try {
                    String size = itemData.getString("size");
                    fontName = itemData.getString("name").toUpperCase();
                    md5 = itemData.getString("md5");
                    double sizeBytes = Double.parseDouble(size);
                    // Converts bytes to megabytes, rounded half up to two places; e.g. size
                    // "1500000" gives 1.4305… and finalSize 1.43, shown as "下载  1.43M".
                    double size_M = sizeBytes / 1024.0 / 1024.0;
                    BigDecimal sizeDecimal = new BigDecimal(size_M);
                    finalSize = sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    holder.fontName.setText(fontName);

                    // The file check sets the default label, and a live task below can override
                    // it.
                    exists = checkFontFileExist(fontName, md5);

                    /*
                     * 判断该字体文件是否存在
                     */
                    if (!exists) {
                        holder.bt_downloadStatus.setText("下载  " + String.valueOf(finalSize) + "M");
                    } else {
                        holder.bt_downloadStatus.setText(R.string.font_downloadFinish);
                    }

                    if (task != null) {
                        // When a task exists, the label comes from the task's tag instead of the
                        // JSON name.
                        holder.fontName.setText(task.progress.tag.toUpperCase());
                        switch (task.progress.status) {
                            // NONE, PAUSE and ERROR change nothing, so the row keeps the label
                            // from the file check.
                            case Progress.NONE:
                                break;
                            case Progress.WAITING:
                            // Waiting and loading swap the button for the spinning image.
                            case Progress.LOADING:
                                if (rotate_animation != null) {
                                    holder.bt_downloadStatus.setVisibility(View.GONE);
                                    holder.iv_downloadStatus.setVisibility(View.VISIBLE);
                                    holder.iv_downloadStatus.startAnimation(rotate_animation);
                                }
                                break;
                            case Progress.PAUSE:
                                break;
                            case Progress.ERROR:
                                break;
                            // On finish the button comes back and its label is set again from a
                            // fresh file check, since the file may have just appeared.
                            case Progress.FINISH:
                                if (rotate_animation != null) {
                                    holder.bt_downloadStatus.setVisibility(View.VISIBLE);
                                    holder.iv_downloadStatus.setVisibility(View.GONE);
                                    holder.iv_downloadStatus.clearAnimation();
                                    if (checkFontFileExist(fontName, md5)) {
                                        holder.bt_downloadStatus.setText(R.string.font_downloadFinish);
                                    } else {
                                        holder.bt_downloadStatus.setText("下载  " + String.valueOf(finalSize) + "M");
                                    }
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(mContext.getLocalClassName(), e.toString());
                    // A missing field or a non-numeric size lands here: the row shows the name, if
                    // there is one, and a plain "下载" label.
                    holder.fontName.setText(itemData.optString("name").toUpperCase());
                    holder.bt_downloadStatus.setText("下载");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String finalUrl = url;
            final ViewHolder finalHolder = holder;
            holder.bt_downloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row whose label reads "已下载" does nothing, and neither does tapping
                    // a row with no url.
                    if ("已下载".equals(finalHolder.bt_downloadStatus.getText())) {
                        return;
                    }

                    if ("".equals(finalUrl)) {
                        return;
                    }
                    statusManager = DownloadStatusManager.getInstance(mContext, fontAdapter);
                    // Hands the row's JSON object, its holder and the current window focus to the
                    // manager as a new task.
                    statusManager.addTask(mArrayList.get(position), finalHolder, mContext.hasWindowFocus());
                    if (rotate_animation != null) {
                        // Shows the spinner at once instead of waiting for the next bind.
                        holder.bt_downloadStatus.setVisibility(View.GONE);
                        holder.iv_downloadStatus.setVisibility(View.VISIBLE);
                        holder.iv_downloadStatus.startAnimation(rotate_animation);
                    }
                }
            });

            fontAdapter.notifyDataSetChanged();
            return convertView;
        }
    }

    /**
     * 检查字体文件是否存在
     */
    private boolean checkFontFileExist(String fontName, String md5) {
        // Scans the font folder for a file named fontName plus ".ttf", ignoring case; e.g.
        // "KaiTi.ttf" matches fontName "KAITI".
        boolean exists = false;
        File file = new File(fontFilePath);
        File[] files = file.listFiles();

        for (File f : files) {
            String sadf = f.getName();
            if (sadf.endsWith(".ttf") && fontName.equalsIgnoreCase(sadf.substring(0, sadf.lastIndexOf(".ttf")))) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Row view references kept as the convertView tag.
     */
    public static class ViewHolder {
        public LinearLayout item;
        public TextView fontName;
        public Button bt_downloadStatus;
        public ImageView iv_downloadStatus;
    }

    /**
     * Instance getters read the static fields, so they return whatever setState or setFontName
     * last stored from any caller.
     */
    public int getState() {
        return mState;
    }

    public static void setState(int state) {
        mState = state;
    }

    public String getFontName() {
        return mFontName;
    }

    public static void setFontName(String fontName) {
        mFontName = fontName;
    }
}
