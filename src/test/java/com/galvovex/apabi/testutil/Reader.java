package com.galvovex.apabi.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** A user with a book: opens it as the file association does, then presses keys and buttons and follows the screens it starts. */
public final class Reader {
    public ActivityController<? extends Activity> controller, child;
    public ReadingViewActivity reader;

    /** A fresh process for each test: the database handle and settings of an earlier test are not this one's. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DataBase.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsInfo.class, "mInstance", null);
    }

    /** The device: storage, permissions, and the two system fonts under the system root that the PDF and CEBX opens load. */
    public static void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // One root for the whole run: the app keeps the font paths it found in a static.
        File root = new File(System.getProperty("java.io.tmpdir"), "reader-test-system");
        new File(root, "fonts").mkdirs();
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
                new File(root, "fonts/DroidSansFallback.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(),
                new File(root, "fonts/DroidSerif-Regular.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root);
    }

    public static Reader open(File book) throws Exception {
        device();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
        Intent next = null;
        for (int i = 0; next == null && i < 100; i++) {
            settle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return read(next);
    }

    /** Opens the book as the shelf does. */
    public static Reader read(File book) throws Exception {
        return read(new Intent(RuntimeEnvironment.getApplication(), ReadingViewActivity.class).putExtra("FilePath", book.getPath()));
    }

    /** Opens the reader on an intent, as the splash or the shelf starts it. */
    public static Reader read(Intent intent) throws Exception {
        Reader r = new Reader();
        r.controller = Robolectric.buildActivity(ReadingViewActivity.class, intent).setup();
        r.reader = (ReadingViewActivity) r.controller.get();
        for (int i = 0; i < 200 && !r.reader.isFinishing() && !(r.handler() != null && r.handler().isLayoutReady()); i++) {
            settle();
        }
        for (int i = 0; i < 4; i++) {
            settle();
        }
        return r;
    }

    /** Runs the main looper until background tasks have stopped posting. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 10 && i < 800; i++) {
            boolean idle = ShadowLooper.getShadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(30);
        }
    }

    /** The item of a context menu opened on the row at pos of a list. */
    public static RoboMenuItem menuItem(int id, final View row, final int pos) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, pos, pos);
            }
        };
    }

    /** A finger's tap on the screen where the view shows; the window decides which view gets it. */
    public static void tap(Activity a, View v) throws InterruptedException {
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) {
            throw new AssertionError("not on the screen");
        }
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a list's item click waits for the pressed state
        settle();
    }

    public ReadingViewHandler handler() {
        return reader.getViewHandler();
    }

    public int page() {
        return (int) reader.getPageDatas().getCurPage().getCurPage();
    }

    /** The first row of the page on show that holds dark ink, or -1. */
    public int firstInkRow() {
        Bitmap page = reader.getPageDatas().mCurPageData;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if ((page.getPixel(x, y) & 0xFF) < 128) {
                    return y;
                }
            }
        }
        return -1;
    }

    public void key(int code) throws InterruptedException {
        reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        settle();
    }

    public void click(int id) throws InterruptedException {
        reader.findViewById(id).performClick();
        settle();
    }

    /** Starts the activity the reader asked for. */
    public Activity follow() throws Exception {
        Intent i = shadowOf(reader).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        child = Robolectric.buildActivity(c, i).setup();
        settle();
        return child.get();
    }

    /** The activity started by follow() has finished: it is destroyed and its result handed back. */
    public void back() throws InterruptedException {
        Activity a = child.pause().stop().destroy().get();
        shadowOf(reader).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle();
    }

    /** Leaves with the back key, as a user ends reading. */
    public void leave() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        controller.pause().stop().destroy();
        settle();
    }
}
