package com.ixravik.logic;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paid-font checks stay in force: no font data or password passes. */
@RunWith(RobolectricTestRunner.class)
public class FontNativeLogicTest {
	@Test
	public void paidFontChecksNeverPass() {
		assertFalse(FontNativeLogic.validFontData("/sdcard/fonts/Song.ttf", "Song"));
		assertFalse(FontNativeLogic.validFontpsd("000000000000000", 1, "secret", "Song"));
	}
}
