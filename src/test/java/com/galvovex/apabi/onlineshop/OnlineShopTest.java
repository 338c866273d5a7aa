package com.galvovex.apabi.onlineshop;

import android.widget.ListView;

import com.galvovex.apabi.onlineshop.apabi.datamanager.ShopItemInfo;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ShopListInfoStorage;
import com.galvovex.apabi.reader.R;
import com.galvovex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store home and adding a shop, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineShopTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void storeHomeEndsWithTheLibraryRow() {
        OnlineShopActivity store = Robolectric.setupActivity(OnlineShopActivity.class);
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) store.findViewById(R.id.online_home_listView);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void addsShopsFromTheCloudListAndRejectsABadAddress() throws Exception {
        List<OnlineShop> cloud = OnlineShopResource.getOnlineShops();
        assertEquals("Book Mall", cloud.get(0).getTitle());
        assertEquals("其它...", cloud.get(cloud.size() - 1).getTitle());

        String url = "http://" + cloud.get(0).getWebApiUrl().split("//")[1];
        assertTrue(ShopListInfoStorage.setAddingShopInfo(url));
        assertTrue(ShopListInfoStorage.parseLogo(RuntimeEnvironment.getApplication(), url, ShopListInfoStorage.SHOP_TG));
        ShopItemInfo added = ShopListInfoStorage.getAddingShopInfo();
        assertEquals("A managed shop of new books.", added.getDescription());

        assertTrue(ShopListInfoStorage.setAddingShopInfo("http://www.nowhere.example/x"));
        assertFalse(ShopListInfoStorage.parseLogo(RuntimeEnvironment.getApplication(), "http://www.nowhere.example/x",
                ShopListInfoStorage.SHOP_SZ));
    }
}
