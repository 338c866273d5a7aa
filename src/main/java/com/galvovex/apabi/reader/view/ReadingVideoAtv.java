/*
 * Plays, full screen, the video whose location arrives in the "videoPath" intent extra, with
 * standard playback controls. Screen orientation follows the reader's common settings. The
 * playback position is saved in milliseconds under "time" and restored afterwards, so playback
 * resumes where it was after the activity is recreated.
 */
package com.galvovex.apabi.reader.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;

public class ReadingVideoAtv extends Activity {

    private VideoView videoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen flags are set before setContentView, because Android requires
        // window features to be requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setScreenOrientation();
        setContentView(R.layout.video_fixed);
        Bundle exBundle = this.getIntent().getExtras();
        String videoPath = exBundle.getString("videoPath");
        // Without a path there is nothing to play, so the activity closes at once.
        if (videoPath == null) {
            finish();
            return;
        }
        startVideo(videoPath);
    }

    /**
     * 视频播放
     */
    private void startVideo(String videoPath) {
        videoView = (VideoView) findViewById(R.id.videoView);
        // 设置视频播放文件
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setVisibility(View.VISIBLE);

        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        videoView.start();

    }

    /**
     * Any setting value other than landscape or portrait falls through to sensor-driven
     * orientation.
     */
    private void setScreenOrientation() {
        int orientation = SettingsInfo.getInstance().getCommonSettings().getScreenOrientation();
        if (orientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE) {
            // Landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT) {
            // Portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Auto
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /*
     * 当Activity被系统销毁掉之后，可以通过此方法恢复数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so videoView is already set if a path was supplied; the long
        // is stored from the int position and narrowed back here.
        int time = (int) savedInstanceState.getLong("time");
        videoView.seekTo(time);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * Activity被系统销毁之前会调用此方法
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("time", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }
}
