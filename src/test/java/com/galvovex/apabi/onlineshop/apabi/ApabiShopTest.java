package com.galvovex.apabi.onlineshop.apabi;

import android.app.Application;

import com.galvovex.apabi.download.ApabiDownloadTask;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr;
import com.galvovex.apabi.onlineshop.apabi.datamanager.DefaultApabiBooksMgr;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The library shop: sign-in, lists, search and a borrow that the licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ApabiShopTest {
    private Application app;
    private ApabiBooksMgr mgr;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        mgr = new DefaultApabiBooksMgr(app);
        ApabiShopActivity.mApabiBooksMgr = mgr;
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        assertFalse(mgr.logOn("", "mobilelib", "alice", "wrong", true));
        assertEquals("Wrong user name or password.", mgr.getError());
    }

    @Test
    public void touristBrowsesAndSearches() {
        assertTrue(mgr.logOn("", "mobilelib", "mobile", "mobile", true));
        mgr.setContentType(ApabiBooksMgr.APABI_NEW_BOOK_LIST);
        assertTrue(mgr.parseBooksRecord(2));
        assertEquals(2, mgr.getTotalPage());
        mgr.setContentType(ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST);
        mgr.setSearchType(ApabiBooksMgr.APABI_SEARCH_AUTHOE);
        mgr.setSearchKey("Li");
        assertTrue(mgr.parseBooksRecord(1));
        assertEquals(4, mgr.getItemCount());
    }

    @Test
    public void categoryListLoadsAfterTheBooksOfACategory() {
        assertTrue(mgr.logOn("", "mobilelib", "mobile", "mobile", true));
        mgr.setContentType(ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST);
        mgr.setCategoryCode("I");
        assertTrue(mgr.parseBooksRecord(1));
        mgr.setContentType(ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST);
        assertTrue(mgr.parseCategoryItems());
        assertEquals(3, mgr.getItemCount());
    }

    @Test
    public void borrowEndsInTheVoucherRefusal() throws Exception {
        ReaderDataEntry.getInstance().init(app);
        assertTrue(mgr.logOn("", "mobilelib", "alice", "alice123", true));
        final DownloadResult[] result = new DownloadResult[1];
        ApabiDownloadTask task = new ApabiDownloadTask();
        task.init(new ApabiCfxGetter("b1001"), new DownloadReceiver() {
            public void onUpdateProgress(int progress) { }
            public void onUpdateProgress(String metaId, int progress) { }
            public void onFinished(int resultCode, DownloadResult data) { result[0] = data; }
        }, app, "b1001");
        task.execute("");
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Licence refused", result[0].errorInfoInVoucher);
        assertNull(result[0].contentFilePath);
    }
}
