package com.ixravik.ui.fontservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.fontService.DeadlineWarningAct;
import com.ixravik.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The font service finds the font in use past its deadline and warns through DeadLineWarningBro. */
@RunWith(RobolectricTestRunner.class)
public class DeadlineServiceTest {
	@Test
	public void expiredFontOpensTheDeadlineWarning() {
		FontLifeTimeDAO dao = new FontLifeTimeDAO(RuntimeEnvironment.getApplication());
		Calendar bought = Calendar.getInstance();
		bought.add(Calendar.MONTH, -4);
		dao.init(102, "0", "1", "3", null, "1001", "0", "MarketMono.zip", "MarketMono");
		dao.updateFont(102, "102BOUGHTBEFORE0000000", new SimpleDateFormat("yyyyMMdd").format(bought.getTime()), "3", "3");
		Robolectric.buildService(service.class).create();
		ShadowLooper.idleMainLooper();
		Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DeadlineWarningAct.class.getName(), warning.getComponent().getClassName());
		assertEquals("0", dao.query(102).get("installstate"));
		Activity act = Robolectric.buildActivity(DeadlineWarningAct.class, warning).setup().get();
		assertEquals("密钥已过期", ((TextView) act.findViewById(R.id.textView1)).getText().toString());
		assertEquals("字体使用期限已过，请重新购买", ((TextView) act.findViewById(R.id.textView2)).getText().toString());
	}
}
