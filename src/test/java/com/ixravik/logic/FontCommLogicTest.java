package com.ixravik.logic;

import static org.junit.Assert.assertEquals;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deadline days of the font in use: buy date (from the DAO, by key) plus its lifetime in months. */
@RunWith(RobolectricTestRunner.class)
public class FontCommLogicTest {
	private FontLifeTimeDAO dao;

	@Before
	public void setUp() {
		Tools.getInstance().setContext(RuntimeEnvironment.getApplication());
		dao = new FontLifeTimeDAO(RuntimeEnvironment.getApplication());
		dao.init(102, "0", "1", "3", null, "1001", "0", "MarketMono.zip", "MarketMono");
	}

	/** The deadline days of a font bought months and days from today with this lifetime in months. */
	private int daysFor(String lifetime, int months, int days) {
		Calendar bought = Calendar.getInstance();
		bought.add(Calendar.MONTH, months);
		bought.add(Calendar.DAY_OF_MONTH, days);
		dao.updateFont(102, "102BOUGHTBEFORE0000000", new SimpleDateFormat("yyyyMMdd").format(bought.getTime()), lifetime, "3");
		return FontCommLogic.checkFontDays(RuntimeEnvironment.getApplication());
	}

	@Test
	public void countsDaysAroundTheDeadline() {
		assertEquals(-22, daysFor("3", -2, 0));
		assertEquals(-1, daysFor("0", 0, 10));
		assertEquals(2, daysFor("0", 0, -1));
		assertEquals(3, daysFor("0", 0, -2));
		assertEquals(4, daysFor("3", -4, 0));
	}

	@Test
	public void unboughtOrUnusedFontHasNoDeadline() {
		assertEquals(0, FontCommLogic.checkFontDays(RuntimeEnvironment.getApplication()));
		dao.updateInstall(102);
		dao.updateKey(102, "102BOUGHTBEFORE0000000", "3");
		assertEquals(0, FontCommLogic.checkFontDays(RuntimeEnvironment.getApplication()));
	}
}
