package com.ixravik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.stubserver.LocalServer;
import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The font market's jobs, clicked through MainView against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private MainView view;
	private FontLifeTimeDAO dao;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Tools.sdcardFontPath).mkdirs();
		new File(MainView.DOWNLOAD_PATH).mkdirs();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId("867530912345678");
	}

	/** The first start reads PEIZHI, fetches the server's font list and starts the market again. */
	private void open() throws Exception {
		view = Robolectric.buildActivity(MainView.class).setup().get();
		Intent reload = waitFor(() -> shadowOf(view).getNextStartedActivity());
		view = Robolectric.buildActivity(MainView.class, reload).setup().get();
		dao = new FontLifeTimeDAO(view);
		dismiss();
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper();
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private Button row(int fontId) {
		ListView list = (ListView) view.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Button b = (Button) list.getAdapter().getView(i, null, list).findViewById(R.id.fontItemButton);
			if ((Integer) b.getTag() == fontId) {
				return b;
			}
		}
		return null;
	}

	/** The text of a view in the dialog on top, or null. */
	private static String text(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void dismiss() {
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	private String state(int fontId) {
		return (String) dao.query(fontId).get("installstate");
	}

	@Test
	public void listsBundledAndServerFontsWithTheirState() throws Exception {
		open();
		assertEquals("免费", row(100).getText());
		assertEquals("免费", row(101).getText());
		assertEquals("购买", row(102).getText());
		assertEquals("免费", row(103).getText());
		dao.updateInstall(101);
		assertEquals("启用", row(101).getText());
	}

	@Test
	public void installsAFreeFontFromTheServer() throws Exception {
		open();
		view.onClick(row(100));
		assertEquals("下载字体需要连接网络，是否继续？选择取消将搜索本地字体包", text(R.id.dialogTextView02));
		click(R.id.dialogbutton01);
		assertEquals("更换字体", waitFor(() -> text(R.id.dialogTextView011)));
		assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Tools.sdcardFontPath, "MarketSans.ttf").length() > 0);
		assertEquals("2", state(100));
	}

	@Test
	public void usedFontIsListedInTheReaderSettings() throws Exception {
		open();
		Files.copy(new File("stubs/server/data/fonts/MarketSerif.ttf").toPath(),
				new File(Tools.sdcardFontPath, "MarketSerif.ttf").toPath());
		dao.updateInstall(101);
		view.onClick(row(101));
		click(R.id.dialogbutton011);
		File settings = new File(Tools.sdcardFontPath, "set_fonts.xml");
		waitFor(() -> settings.exists() && new String(Files.readAllBytes(settings.toPath()))
				.contains("<font state=\"1\"><fontFileName>MarketSerif.ttf</fontFileName><fontName>MarketSerif</fontName>"));
		assertEquals("3", state(101));
		assertEquals("使用中", row(101).getText());
	}

	@Test
	public void paidFontKeyIsRefused() throws Exception {
		open();
		Files.write(new File(Tools.sdcardFontPath, "MarketMono.ttf").toPath(), new byte[] { 1 });
		dao.updateFont(102, "102BOUGHTBEFORE0000000", "20260101", "3", "2");
		view.onClick(row(102));
		click(R.id.dialogbutton011);
		assertEquals("字体密钥错误", text(R.id.dialogTextView01));
		assertEquals("2", state(102));
	}

	@Test
	public void paymentAndActivationNeverGrant() throws Exception {
		open();
		view.onClick(row(102));
		assertEquals("支付失败", waitFor(() -> text(R.id.diaTextView02)));
		dismiss();
		ChangeFactory.showDialog(view, 0);
		assertEquals("该字体尚未激活，是否获取密钥？", text(R.id.dialogTextView02));
		click(R.id.dialogbutton01);
		assertEquals("请重新获取密钥", waitFor(() -> text(R.id.dialogTextView02)));
		assertNull(dao.query(102).get("key"));
		assertEquals("0", state(102));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void versionCheckOffersAnUpdate() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstLoad", 0).edit().putBoolean("first", false).commit();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		view = Robolectric.buildActivity(MainView.class).setup().get();
		assertEquals("Version 1.0 of the font market is available.", waitFor(() -> text(R.id.diaTextView02)));
	}

	@Test
	public void versionCheckWithoutUpdateShowsNothing() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("firstLoad", 0).edit().putBoolean("first", false).commit();
		view = Robolectric.buildActivity(MainView.class).setup().get();
		Thread.sleep(3000);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
