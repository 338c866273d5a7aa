package com.ixravik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Confirming the uninstall takes the font in use out of use, backs up the keys and closes. */
@RunWith(RobolectricTestRunner.class)
public class UninstallWarningActTest {
	@Test
	public void okBacksUpKeysAndCloses() throws Exception {
		new File(Tools.sdcardFounderPath).mkdirs();
		FontLifeTimeDAO dao = new FontLifeTimeDAO(RuntimeEnvironment.getApplication());
		dao.init(100, "0", "0", "3", null, "1001", "0", "MarketSans.zip", "MarketSans");
		dao.init(102, "0", "1", "2", null, "1001", "0", "MarketMono.zip", "MarketMono");
		dao.updateKey(102, "102BOUGHTBEFORE0000000", "3");
		UninstallWarningAct act = Robolectric.buildActivity(UninstallWarningAct.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());
		assertEquals("2", dao.query(100).get("installstate"));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(Tools.sdcardFounderPath + "/dataBackup.dat"))) {
			assertEquals(1, ((List<?>) in.readObject()).size());
		}
	}
}
