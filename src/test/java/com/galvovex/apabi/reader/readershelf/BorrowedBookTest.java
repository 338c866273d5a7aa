package com.galvovex.apabi.reader.readershelf;

import android.app.Activity;
import android.os.Environment;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Return, renew and reborrow of a borrowed book. No licence is ever issued, so the voucher holds no
 * return or renew address and the reborrow's new voucher is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BorrowedBookTest {

    private static String run(Activity shelf, int type, String... params) throws InterruptedException {
        final boolean[] failed = new boolean[1];
        ApabiBookBusiness business = new ApabiBookBusiness();
        business.initTask(shelf, type, new ApabiBookBusinessPostListener() {
            public void refreshOnDone(String fullPath, int pos) { }
            public void refreshOnFailed(String fullPath, int pos) { failed[0] = true; }
        });
        business.execute(params);
        for (int i = 0; i < 200 && !failed[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(1100); // ReaderToast drops a short toast within 1 s of the last one
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void returnRenewAndReborrowAreRefused() throws Exception {
        LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity shelf = Robolectric.setupActivity(Activity.class);
        ReaderDataEntry.getInstance().init(shelf);
        // A book borrowed earlier: its content file and voucher, where a borrow puts them.
        JusCenter.resetOnlineShopApabiCurrentName();
        JusCenter.resetDefaultOnlineShopDirName();
        String content = JusCenter.getContentFileName("b1006", JusCenter.getApabiCurrentDirName(), 2);
        new File(content).getParentFile().mkdirs();
        new File(content).createNewFile();
        File voucher = new File(JusCenter.getVoucherPathByContentPath(content));
        voucher.getParentFile().mkdirs();
        voucher.createNewFile();
        assertEquals("Failed when GetReturnLicenseUrl", run(shelf, ApabiBookBusiness.TYPE_RETURN, content, "0"));
        assertEquals("Failed when GetRenewLicenseUrl.", run(shelf, ApabiBookBusiness.TYPE_RENEW, content));
        assertEquals("Licence refused", run(shelf, ApabiBookBusiness.TYPE_REBORROW, content, "0",
                "http://www.bookshop.example/mobilelib", "mobilelib", "alice", "alice123"));
    }
}
