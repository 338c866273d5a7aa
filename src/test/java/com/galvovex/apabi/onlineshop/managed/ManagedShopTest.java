package com.galvovex.apabi.onlineshop.managed;

import android.content.Intent;
import android.widget.ListView;

import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.SearchParams;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;
import com.galvovex.apabi.onlineshop.managed.api.impl.LoggerImpl;
import com.galvovex.apabi.onlineshop.managed.api.impl.ResourcesApiImpl;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalUserNameOrPassException;
import com.galvovex.apabi.reader.AppRun;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The managed shop: sign-in, lists, an order that stays unpaid, and the parsers' error paths. */
@RunWith(RobolectricTestRunner.class)
public class ManagedShopTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        ManagedShopActivity.mBooksMgr = new BooksMgr(RuntimeEnvironment.getApplication());
        ManagedShopActivity.mBooksMgr.setBaseUrl("http://www.bookmall.example/mall");
    }

    @Test
    public void buysABookWhoseOrderStaysUnpaid() throws Exception {
        BooksMgr mgr = ManagedShopActivity.mBooksMgr;
        assertTrue(mgr.logOn("alice", "alice123", false));
        assertTrue(mgr.parseBooksRecord(1));
        assertEquals(2, mgr.getTotalPage());
        FanshuOrder order = new AccountApiImpl().orderBook(mgr.getBookRecord(0).getIdentifier(), mgr.getToken());
        assertTrue(order.getPayUrl().startsWith("http://www.bookmall.example/"));
        assertEquals(0, new AccountApiImpl().getOrder(order.getOrderNo(), mgr.getToken()).getPayState());
        assertEquals(order.getOrderNo(), new AccountApiImpl().getOrders("", mgr.getToken()).get(0).getOrderNo());
    }

    @Test
    public void aSavedPasswordIsKeptInTheAppsOwnFilesAndReadBack() throws Exception {
        AppRun.device();
        ReaderDataEntry.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(ManagedShopActivity.mBooksMgr.logOn("alice", "alice123", true));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "OnlineShop/fanshu.xml").exists());
        assertEquals("alice123", new BooksMgr(RuntimeEnvironment.getApplication()).getPwd());
    }

    @Test(expected = IllegalUserNameOrPassException.class)
    public void anErrorCodeInMessageThrows() throws Exception {
        new LoggerImpl().signin(RuntimeEnvironment.getApplication(), "alice", "wrong");
    }

    @Test
    public void typedWordsFindTheirBookAndNoMatchGivesAnEmptyList() throws Exception {
        BooksMgr mgr = ManagedShopActivity.mBooksMgr;
        mgr.setContentType(3);
        mgr.setSearchKey("Old Roads");
        assertTrue(mgr.parseBooksRecord(1));
        assertEquals("Old Roads and Trade", mgr.getBookRecord(0).getTitle());
        SearchParams params = new SearchParams();
        params.setsAll("nothing-like-this");
        assertEquals(0, new ResourcesApiImpl().searchBooks(params).getBookItems().size());
    }

    @Test
    public void aSignedInSearchShowsTheSecondPageAndWhatTheUserOwns() throws Exception {
        BooksMgr mgr = ManagedShopActivity.mBooksMgr;
        assertTrue(mgr.logOn("alice", "alice123", false));
        mgr.setContentType(3);
        mgr.setSearchKey("o");
        assertTrue(mgr.parseBooksRecord(1));
        assertEquals(1, mgr.getBookRecord(0).getHasPurchase());
        assertTrue(mgr.parseBooksRecord(2));
        assertEquals("b1011", mgr.getBookRecord(0).getIdentifier());
    }

    @Test
    public void tappingTheUserRowBelowTheCategoriesKeepsTheCategoryList() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ManagedShopActivity.class)
                .putExtra("shopName", "Book Mall").putExtra("baseUrl", "http://www.bookmall.example/mall");
        ManagedShopActivity shop = Robolectric.buildActivity(ManagedShopActivity.class, open).setup().get();
        AppRun.settle();
        shop.findViewById(R.id.btn_fanshu_book_category).performClick();
        AppRun.settle();
        ListView categories = (ListView) shop.findViewById(R.id.fanshushop_content_category_listview);
        int userRow = categories.getCount() - 1;
        categories.performItemClick(categories.getAdapter().getView(userRow, null, categories), userRow, userRow);
        AppRun.settle();
        assertEquals(2, ManagedShopActivity.mBooksMgr.getContentType());
    }
}
