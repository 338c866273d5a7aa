package com.galvovex.apabi.reader.ipc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.galvovex.apabi.reader.AppRun;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.apabi.reader.ipc.domain.AppInfo;
import com.galvovex.apabi.reader.ipc.domain.IPCUtils;
import com.galvovex.apabi.reader.ipc.service.CallerService;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.calledbyapp.ReadingActivityCaller;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other apps calling the reader: a .cfx to read, a shop client through CallerService, clients on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class CalledByAppTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A borrow trigger as a shop would hand it to a calling app. */
    private static String trigger(String metaId) throws Exception {
        String signin = read("http://www.bookshop.example/mobilelib/mobile.mvc?api=signin&uid=alice&pwd=YWxpY2UxMjM=");
        String token = signin.replaceAll("(?s).*<token>([^<]*)</token>.*", "$1");
        return "http://www.bookshop.example/mobilelib/mobile.mvc?api=borrow&metaid=" + metaId + "&token=" + token;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static Activity callReader(File cfx) throws InterruptedException {
        return callReader(new Intent(Intent.ACTION_VIEW, Uri.fromFile(cfx)));
    }

    private static Activity callReader(Intent call) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(ReadingActivityCaller.class, call).setup().get();
        for (int i = 0; i < 200 && !caller.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return caller;
    }

    @Test
    public void aCfxEndsInTheVoucherRefusalAndAMissingFileInItsOwnCode() throws Exception {
        File cfx = new File(Environment.getExternalStorageDirectory(), "b1002.cfx");
        Files.write(cfx.toPath(), read(trigger("b1002")).getBytes("UTF-8"));
        Activity caller = callReader(cfx);
        assertEquals(ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED, shadowOf(caller).getResultCode());
        assertEquals("Licence refused", shadowOf(caller).getResultIntent().getStringExtra("ErrorInfo"));

        caller = callReader(new File(cfx.getParentFile(), "missing.cfx"));
        assertEquals(ResultCodeForReadingCall.ERROE_FILE_PATH_NOT_EXISTS, shadowOf(caller).getResultCode());
    }

    @Test
    public void anotherAppHandsTheContentFileWithTheCfx() throws Exception {
        File cfx = new File(Environment.getExternalStorageDirectory(), "b1002.cfx");
        Files.write(cfx.toPath(), read(trigger("b1002")).getBytes("UTF-8"));
        File cebx = Books.cebx(new File(cfx.getParentFile(), "shop"), "b1002.cebx", "Shore", "none");
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.fromFile(cfx)).putExtra("CEBXFilePath", cebx.getPath())
                .setClassName(app.getPackageName(), ReadingActivityCaller.class.getName());
        assertTrue(app.getPackageManager().resolveActivity(call, 0).activityInfo.exported);
        Activity caller = callReader(call);
        assertEquals(ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED, shadowOf(caller).getResultCode());
    }

    @Test
    public void aLinkBorrowsWithoutTheShelfAndSendsTheVersionInTheUserAgent() throws Exception {
        AppRun.device();
        ReflectionHelpers.setStaticField(AndroidUtil.class, "sAppContext", null);
        AppRun.follow(AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("apabir:" + trigger("b1005"))).setClass(app, SplashActivity.class)));
        assertEquals("Licence refused", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ReaderDataEntry.getInstance().getReaderShelfContext());
        assertTrue(AndroidUtil.getUserAgentName(null).startsWith("ApabiReader/1.0 "));
    }

    @Test
    public void aShopClientLogsInAndItsDownloadIsRefused() throws Exception {
        final StringBuilder heard = new StringBuilder();
        ComponentName client = install("com.galvovex.apabi.reader.cityshop", "Update", false);
        Intent update = new Intent("com.galvovex.apabi.reader.aidl.callerupdateservice").setComponent(client);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(update, client, new IPCCallerUpdateInterface.Stub() {
            public void progressUpate(int progress, int pos, String metaId) { }
            public void loginResult(boolean isSuccess) { heard.append("login ").append(isSuccess).append(';'); }
            public void toastErrorMsg(String metaID, String errorMsg) { heard.append(errorMsg).append(';'); }
        });
        Intent bind = new Intent("com.galvovex.apabi.reader.aidl.callerservice").setPackage(app.getPackageName());
        CallerService service = Robolectric.buildService(CallerService.class, bind).create().get();
        IPCShopInterface shop = IPCShopInterface.Stub.asInterface(service.onBind(bind));

        shop.login("", "mobilelib", "alice", "alice123", false);
        waitFor(heard, "login true;");
        // A trigger that cannot be fetched (2311) and a picture that is no trigger (2411) are told apart.
        String[] bad = {"http://www.bookshop.example/no-such-trigger", "http://www.bookshop.example/images/cover.png"};
        for (int n = 0; n < bad.length; n++) {
            shop.downloadBook(bad[n], "b109" + n, 0, client.getPackageName());
            for (int i = 0; i < 200 && heard.toString().split(";").length < n + 2; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
        String[] said = heard.toString().split(";");
        assertTrue(heard.toString(), said.length == 3 && !said[1].equals(said[2]));
        assertFalse(shop.bookIsExsit("b1004"));
        assertTrue(shop.getContentFilePath("b1004").endsWith("b1004.cebx"));
        assertFalse(shop.bookIsDownloading("b1004"));
        shop.downloadBook(trigger("b1004"), "b1004", 0, client.getPackageName());
        assertTrue(shop.bookIsDownloading("b1004"));
        waitFor(heard, "Licence refused;");
        shop.cancleDownload("b1004");
        assertFalse(shop.bookIsDownloading("b1004"));
    }

    @Test
    public void eachShopClientHearsItsOwnErrorsAndALoginWithNoClientToTellEndsQuietly() throws Exception {
        shadowOf(app).declareComponentUnbindable(install("com.galvovex.apabi.reader.villageshop", "Update", false));
        Intent bind = new Intent("com.galvovex.apabi.reader.aidl.callerservice").setPackage(app.getPackageName());
        CallerService service = Robolectric.buildService(CallerService.class, bind).create().get();
        IPCShopInterface shop = IPCShopInterface.Stub.asInterface(service.onBind(bind));
        shop.login("", "mobilelib", "alice", "alice123", false);
        for (int i = 0; i < 200 && CallerService.getIpcDataMgr().getToken().length() == 0; i++) {
            Thread.sleep(50);
        }
        AppRun.settle();

        StringBuilder city = new StringBuilder(), town = new StringBuilder();
        ComponentName cityShop = client("com.galvovex.apabi.reader.cityshop", city);
        client("com.galvovex.apabi.reader.townshop", town);
        service.onBind(new Intent(bind).putExtra("clientServiceUrl", "com.galvovex.apabi.reader.cityshop.callerupdateservice"));
        service.onBind(new Intent(bind).putExtra("clientServiceUrl", "com.galvovex.apabi.reader.townshop.callerupdateservice"));
        AppRun.settle();
        shop.downloadBook("http://www.bookshop.example/no-such-trigger", "b1090", 0, cityShop.getPackageName());
        waitFor(city, ";");
        assertEquals("", town.toString());
    }

    /** A shop client's update service, bound by its own action, that writes down the errors it hears. */
    private ComponentName client(String pkg, final StringBuilder heard) {
        ComponentName name = install(pkg, "Update", false);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(pkg + ".callerupdateservice"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(pkg + ".callerupdateservice").setComponent(name), name,
                new IPCCallerUpdateInterface.Stub() {
                    public void progressUpate(int progress, int pos, String metaId) { }
                    public void loginResult(boolean isSuccess) { }
                    public void toastErrorMsg(String metaID, String errorMsg) { heard.append(errorMsg).append(';'); }
                });
        return name;
    }

    @Test
    public void installedShopClientsAreListed() throws Exception {
        install("com.galvovex.apabi.reader.cityshop", "Main", true);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppInfo> clients = IPCUtils.getReaderClients2(shelf);
        assertEquals(1, clients.size());
        assertEquals("com.galvovex.apabi.reader.cityshop.Main", clients.get(0).getLaucherActivity());
    }

    /** Installs a package with one launcher activity or one service, as the package manager would. */
    private ComponentName install(String pkg, String cls, boolean launcher) {
        ComponentName name = new ComponentName(pkg, pkg + "." + cls);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcher) {
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, main);
        } else {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                    new IntentFilter("com.galvovex.apabi.reader.aidl.callerupdateservice"));
        }
        return name;
    }

    private static void waitFor(StringBuilder heard, String text) throws InterruptedException {
        for (int i = 0; i < 200 && heard.indexOf(text) < 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(heard.toString(), heard.indexOf(text) >= 0);
    }
}
