package com.galvovex.apabi.reader.view.txt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.testutil.Books;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A user with a TXT book: opens it as the file association does, and turns, taps and presses keys. */
final class TxtReader {
	static final String[] NUMS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	ActivityController<? extends Activity> controller, child;
	ReadingViewActivity reader;

	/** Ten chapters 第一章..第十章 of numbered sentences, enough for many pages. */
	static File book(String name, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < NUMS.length; c++) {
			sb.append("第").append(NUMS[c]).append("章 故事\n");
			for (int p = 0; p < 25; p++)
				sb.append("　　这是第").append(c + 1).append("章第").append(p + 1).append("段，山河明月，故人远方，细雨落花。\n");
		}
		return Books.txt(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), name, sb.toString(), charset);
	}

	static TxtReader open(File book) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)).setClass(RuntimeEnvironment.getApplication(),
						SplashActivity.class)).setup().get();
		Intent next = null;
		for (int i = 0; next == null && i < 100; i++) {
			settle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		TxtReader r = new TxtReader();
		r.controller = Robolectric.buildActivity(ReadingViewActivity.class, next).setup();
		r.reader = (ReadingViewActivity) r.controller.get();
		for (int i = 0; i < 4; i++)
			settle();
		return r;
	}

	/** Runs the main looper until background tasks have stopped posting. */
	static void settle() throws InterruptedException {
		for (int quiet = 0, i = 0; quiet < 5 && i < 400; i++) {
			boolean idle = ShadowLooper.getShadowMainLooper().isIdle();
			ShadowLooper.idleMainLooper();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(30);
		}
	}

	static void later(int ms) throws InterruptedException {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		settle();
	}

	long offset() {
		return ((TXTPageViewParent) reader.getPageDatas().getCurPage()).getStartOffset();
	}

	/** The header as the menu key shows it: title, "page/total" or percent, clock. */
	String header() {
		reader.getViewHandler().updatePromptBar();
		return text(R.id.txt_view_top_book_name) + "|" + text(R.id.txt_view_top_percent) + "|" + text(R.id.txt_view_top_time);
	}

	String text(int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	void key(int code) throws InterruptedException {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		later(600);
	}

	void click(int id) throws InterruptedException {
		reader.findViewById(id).performClick();
		settle();
	}

	View pages() {
		return reader.getPageDatas().getAnimationView();
	}

	/** A finger down at (x0, y0), moved to (x1, y1) and lifted after holdMs. */
	void touch(float x0, float y0, float x1, float y1, int holdMs) throws InterruptedException {
		View v = pages();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 8; i++) {
			ShadowLooper.idleMainLooper(holdMs / 8, TimeUnit.MILLISECONDS);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs * i / 8, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x1, y1, 0));
		later(1500);
	}

	/** Starts the activity the reader asked for and hands its result back when it finishes. */
	Activity follow() throws InterruptedException {
		Intent i = shadowOf(reader).getNextStartedActivity();
		child = Robolectric.buildActivity(activityClass(i), i).setup();
		settle();
		return child.get();
	}

	/** The activity started by follow() has finished: it is destroyed and its result handed back. */
	void back() throws InterruptedException {
		Activity a = child.pause().stop().destroy().get();
		shadowOf(reader).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		settle();
	}

	/** Leaves with the back key, as a user ends reading. */
	void leave() throws InterruptedException {
		key(KeyEvent.KEYCODE_BACK);
		controller.pause().stop().destroy();
		settle();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
