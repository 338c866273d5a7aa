package com.ixravik.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install states: 0 not bought, 1 bought, 2 installed, 3 in use; one font at most is in use. */
@RunWith(RobolectricTestRunner.class)
public class FontLifeTimeDAOTest {
	@Test
	public void oneFontInUseAndExpiryResetsIt() {
		FontLifeTimeDAO dao = new FontLifeTimeDAO(RuntimeEnvironment.getApplication());
		dao.init(100, "0", "0", "2", null, "1001", "0", "MarketSans.zip", "MarketSans");
		dao.init(101, "0", "0", "2", null, "1001", "0", "MarketSerif.zip", "MarketSerif");
		dao.updateChangeFont(100);
		dao.updateChangeFont(101);
		assertEquals("2", dao.query(100).get("installstate"));
		assertEquals("MarketSerif", dao.queryNowFont().get("fontset"));
		dao.changeState("MarketSans");
		assertEquals(100, dao.queryNowFont().get("_id"));
		assertEquals("2", dao.query(101).get("installstate"));
		dao.updateDeadline(100);
		assertEquals(0, dao.queryNowFont().size());
	}
}
