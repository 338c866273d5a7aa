package com.galvovex.apabi.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would: the local servers, the permissions a user grants,
 * SplashActivity (or -Dscreen=&lt;Activity&gt;, or -Dbook=&lt;file&gt; as a VIEW intent), then follows each
 * activity the app starts and prints what it shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int MAX_STEPS = 12;

    @Test
    public void run() throws Exception {
        device();
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        String book = System.getProperty("book", "");
        Intent intent;
        if (!screen.isEmpty()) {
            String name = screen.contains(".") ? screen : findActivity(screen);
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        } else if (!book.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(book).getAbsoluteFile()))
                    .setClass(app, SplashActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashActivity.class);
        }
        Activity shown = launch(intent);
        for (int i = 0; i < MAX_STEPS && shown != null; i++) {
            settle();
            print(shown);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null) {
                break;
            }
            shown = launch(next);
        }
    }

    /**
     * The phone's part: the local servers, a mounted SD card, the permissions the user grants,
     * a device id, and system fonts (Debian's, under the names a phone has).
     */
    public static void device() throws IOException {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("867530912345678");
        File fonts = new File(app.getCacheDir(), "system/fonts");
        fonts.mkdirs();
        Files.copy(Paths.get("/usr/share/fonts-droid-fallback/truetype/DroidSansFallback.ttf"),
                new File(fonts, "DroidSansFallback.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"),
                new File(fonts, "DroidSerif-Regular.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", fonts.getParentFile());
    }

    private static Activity launch(Intent intent) throws Exception {
        String cls = intent.getComponent().getClassName();
        System.out.println("== start " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
        try {
            controller.setup();
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        return controller.get();
    }

    /** Runs the main looper and waits for background tasks until nothing is left to do. */
    private static void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 20 && i < 1200; i++) {
            boolean idle = ShadowLooper.getShadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    private static String findActivity(String simpleName) throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES);
        for (android.content.pm.ActivityInfo a : info.activities) {
            if (a.name.endsWith("." + simpleName)) {
                return a.name;
            }
        }
        throw new IllegalArgumentException("no activity " + simpleName);
    }

    private static void print(Activity activity) {
        System.out.println("== showing " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity.getWindow() != null) {
            printTexts(activity.getWindow().getDecorView());
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            printTexts(popup.getContentView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
