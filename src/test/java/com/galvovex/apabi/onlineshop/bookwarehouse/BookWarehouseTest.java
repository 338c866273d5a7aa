package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.util.Xml;
import android.view.View;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookWarehouse;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.CatalogInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OPDS warehouse: its catalogue feed, then a book feed. */
@RunWith(RobolectricTestRunner.class)
public class BookWarehouseTest {

    @Test
    public void readsTheCatalogueAndABookFeed() throws Exception {
        LocalServer.start();
        BookWarehouseUI ui = Robolectric.setupActivity(BookWarehouseUI.class);
        waitForList(1);
        assertEquals("All Books", ((CatalogInfo) BookWarehouseUI.mBooksMgr.getItem(0)).getTitle());

        ui.onSearchExe("Li");
        waitForList(2);
        assertEquals("8", BookWarehouseUI.mBooksMgr.getTotal());
        assertEquals("Notes on Paper", ((BookInfo) BookWarehouseUI.mBooksMgr.getItem(0)).getTitle());

        // A book whose content was downloaded before opens with Read, which opens the local copy.
        ReaderDataEntry.getInstance().init(RuntimeEnvironment.getApplication());
        BookWarehouseUI.mBooksMgr.setLastDetailBook(0);
        String link = BookWarehouseUI.mBooksMgr.getLastDateilBook().getDownloadLinks().get(0).getLinkUrl();
        new File(JusCenter.getContentFileName(link, JusCenter.ONLINESHOP_WAREHOUSE_NAME)).createNewFile();
        BookWarehouseDetailActivity detail = Robolectric.setupActivity(BookWarehouseDetailActivity.class);
        View read = detail.findViewById(R.id.btn_warehouse_book_detail_read);
        assertEquals(View.VISIBLE, read.getVisibility());
        read.performClick();
        assertEquals(ReadingViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Text split around entity references keeps its spaces.
        BookWarehouseUI.mBooksMgr.clearInfoWhenSwitchToOther();
        Xml.parse(new ByteArrayInputStream(("<feed xmlns=\"http://www.w3.org/2005/Atom\"><totalResults>1</totalResults>"
                + "<entry><title>Bread</title><content type=\"text\">Flour &amp; water, salt &amp; time.</content></entry></feed>")
                .getBytes("UTF-8")), Xml.Encoding.UTF_8, new BookWarehouse());
        assertEquals("Flour & water, salt & time.", ((BookInfo) BookWarehouseUI.mBooksMgr.getItem(0)).getDescription());
        ui.finish();
    }

    @Test
    public void signsInToThePrivateShelfOverHttps() throws Exception {
        LocalServer.start();
        BookWarehouseUI ui = Robolectric.setupActivity(BookWarehouseUI.class);
        waitForList(1);
        assertTrue(BookWarehouseUI.mBooksMgr.logOn("alice", "alice123", ui));
        // The shelf's links are made from the address the sign-in came to.
        assertTrue(((BookInfo) BookWarehouseUI.mBooksMgr.getItem(0)).getCoverLink().getLinkUrl().startsWith("https://shucang.com/"));
        ui.finish();
    }

    private static void waitForList(int type) throws InterruptedException {
        for (int i = 0; i < 200 && (BookWarehouseUI.mBooksMgr.getType() != type
                || BookWarehouseUI.mBooksMgr.getCurViewCount() <= 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
