package com.galvovex.apabi.reader.view.txt;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** What a TXT reader shows and the touches it takes, over the shared Reader. */
final class TxtReader {
	static final String[] NUMS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** The reader opened last; a test ends by closing it, as the app's statics outlive a test. */
	static Reader last;

	/** Ten chapters 第一章..第十章 of numbered sentences, in the library's folder so the start's scan shelves it. */
	static File book(String name, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < NUMS.length; c++) {
			sb.append("第").append(NUMS[c]).append("章 故事\n");
			for (int p = 0; p < 25; p++)
				sb.append("　　这是第").append(c + 1).append("章第").append(p + 1).append("段，山河明月，故人远方，细雨落花。\n");
		}
		return Books.txt(new File(Environment.getExternalStorageDirectory(), "ApabiReader/document"), name, sb.toString(), charset);
	}

	static Reader open(File book) throws Exception {
		return last = Reader.open(book);
	}

	/** Opens a book already on the shelf, as the shelf does. */
	static Reader reopen(String path) throws Exception {
		return last = Reader.read(new File(path));
	}

	static void close() throws InterruptedException {
		if (last != null && !last.reader.isDestroyed())
			last.controller.pause().stop().destroy();
		last = null;
		Reader.settle();
		// each test is a fresh install with its own files, while the app's singletons outlive it
		DataBase.getInstance().closeDatabase();
		Reader.newProcess();
	}

	static void later(int ms) throws InterruptedException {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		Reader.settle();
	}

	static long offset(Reader r) {
		return ((TXTPageViewParent) r.reader.getPageDatas().getCurPage()).getStartOffset();
	}

	/** The header as the menu key shows it: title, "page/total" or percent, clock. */
	static String[] header(Reader r) {
		r.handler().updatePromptBar();
		return new String[] { text(r, R.id.txt_view_top_book_name), text(r, R.id.txt_view_top_percent), text(r, R.id.txt_view_top_time) };
	}

	static String text(Reader r, int id) {
		return ((TextView) r.reader.findViewById(id)).getText().toString();
	}

	static View pages(Reader r) {
		return r.reader.getPageDatas().getAnimationView();
	}

	/** A finger down at (x0, y0), moved to (x1, y1) and lifted after holdMs. */
	static void touch(Reader r, float x0, float y0, float x1, float y1, int holdMs) throws InterruptedException {
		View v = pages(r);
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
}
