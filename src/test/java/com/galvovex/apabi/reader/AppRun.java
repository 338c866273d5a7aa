package com.galvovex.apabi.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.start.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a phone would (storage, system fonts, permissions) and runs it until idle. */
public final class AppRun {
    private AppRun() {
    }

    /** The store folder, with a UTF-8 TXT, a GBK TXT, an EPUB and a PDF in it. */
    public static File device() throws Exception {
        // The app's singletons outlive a test in the same JVM; each test starts them afresh.
        if (ReflectionHelpers.getStaticField(DataBase.class, "instance") != null) {
            DataBase.getInstance().closeDatabase();
        }
        for (Class<?> c : new Class<?>[] {DataBase.class, ReaderDataEntry.class, SettingsInfo.class, FontInfo.class, ConstantHolder.class, ReaderToast.class}) {
            ReflectionHelpers.setStaticField(c, c == DataBase.class ? "instance" : "mInstance", null);
        }
        Start.device();
        File store = new File(Environment.getExternalStorageDirectory(), "ApabiReader");
        Books.txt(store, "utf8.txt", "第一章 开始\n这是一本用UTF-8写的书。\n", "UTF-8");
        Books.txt(store, "gbk.txt", "第一章 GBK书\n这是一本用GBK编码写的书。\n", "GBK");
        Books.epub(store, "small.epub", "Small Epub", "Ann Author", "Epub Press");
        Books.pdf(store, "small.pdf", "Small Pdf", "Pat Writer", 3);
        return store;
    }

    /** Launches the intent's activity and runs until idle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    /** Splash, then the shelf it starts. */
    public static <T extends Activity> T shelf() throws Exception {
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts what the activity asked for last, feeds its result back, returns the started one. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        return launch(shadowOf(from).peekNextStartedActivity());
    }

    /** Hands the result of the finished activity back to the one that started it. */
    public static void result(Activity to, Activity from) throws Exception {
        Intent started;
        do {
            started = shadowOf(to).getNextStartedActivityForResult().intent;
        } while (!from.getClass().getName().equals(started.getComponent().getClassName()));
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** Runs the main looper and waits for background tasks until nothing is left to do. */
    public static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 10 && i < 800; i++) {
            boolean idle = ShadowLooper.getShadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }
}
