package com.galvovex.apabi.reader.view.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galvovex.apabi.domain.doc.txt.catalogcore.TxtCatalogRecognizer;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The jobs of a TXT book in the reader, each done as a user does it from opening the file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXTReadingJobsTest {

	@After
	public void closeTheBook() throws InterruptedException {
		TxtReader.close();
	}

	@Test
	public void turnsPagesByKeyTapAndSwipeWithHeader() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("turn.txt", "UTF-8"));
		int w = TxtReader.pages(r).getWidth();
		TxtReader.touch(r, w * 0.1f, 200, w * 0.1f, 200, 60);
		assertEquals(0, TxtReader.offset(r));
		assertEquals(r.reader.getString(R.string.prompt_reflow_prevPage), ShadowToast.getTextOfLatestToast());
		r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		long second = TxtReader.offset(r);
		assertTrue(second > 0);
		TxtReader.touch(r, w * 0.9f, 200, w * 0.9f, 200, 60);
		long third = TxtReader.offset(r);
		assertTrue(third > second);
		TxtReader.touch(r, w * 0.8f, 200, w * 0.1f, 210, 120);
		assertTrue(TxtReader.offset(r) > third);
		r.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(third, TxtReader.offset(r));
		TxtReader.touch(r, w * 0.1f, 200, w * 0.8f, 210, 120);
		assertEquals(second, TxtReader.offset(r));
		// a drag shorter than a quarter of the width slides back
		TxtReader.touch(r, w * 0.6f, 200, w * 0.45f, 200, 120);
		assertEquals(second, TxtReader.offset(r));
		String[] header = TxtReader.header(r);
		assertTrue(header[0], header[0].endsWith("turn.txt"));
		assertTrue(header[1], header[1].matches("2/\\d+"));
		assertTrue(header[2], header[2].matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void aPageTurnedBackIsRedrawn() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("back.txt", "UTF-8"));
		r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		TXTPageViewParent page = (TXTPageViewParent) r.reader.getPageDatas().getCurPage();
		long at = page.getStartOffset();
		shadowOf(page).clearWasInvalidated();
		page.prevPage(false);
		assertTrue(page.getStartOffset() < at);
		assertTrue(shadowOf(page).wasInvalidated());
	}

	@Test
	public void turnsPagesOnTheVolumeViewOfAnimation3ByKeyTapAndDrag() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("volume.txt", "GBK"));
		r.click(R.id.btn_txtView_set);
		Intent settings = shadowOf(r.reader).getNextStartedActivity();
		SettingsInfo.getInstance().getCommonSettings().setPageAnimation(3);
		SettingsInfo.getInstance().setTurnPageAnimationChanged(true);
		shadowOf(r.reader).receiveResult(settings, 0, null);
		Reader.settle();
		assertTrue(r.reader.findViewById(R.id.volume_content).isShown());
		r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		long second = TxtReader.offset(r);
		TxtReader.touch(r, 300, 200, 300, 200, 60);
		long third = TxtReader.offset(r);
		assertTrue(third > second);
		int w = TxtReader.pages(r).getWidth();
		TxtReader.touch(r, w * 0.9f, 200, w * 0.2f, 200, 120);
		assertTrue(TxtReader.offset(r) > third);
		r.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(third, TxtReader.offset(r));
	}

	@Test
	public void reopensWhereReadingStopped() throws Exception {
		File book = TxtReader.book("again.txt", "UTF-8");
		Reader r = TxtReader.open(book);
		for (int i = 0; i < 3; i++)
			r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		long at = TxtReader.offset(r);
		r.leave();
		assertEquals(at, TxtReader.offset(TxtReader.reopen(r.reader.getFilePath())));
	}

	@Test
	public void goesToPagesAndPercentAndDividesIntoVrd() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("goto.txt", "UTF-8"));
		File vrd = new File(ReaderDataEntry.getInstance().getApabiReaderTXTDRDRoot(), "goto.vrd");
		assertTrue(vrd.length() > 0);
		int total = Integer.parseInt(TxtReader.header(r)[1].split("/")[1]);
		AlertDialog d = gotoDialog(r);
		enter(d, "3");
		assertEquals("3/" + total, TxtReader.header(r)[1]);
		// a new division runs after a zoom; cancelling it switches the dialog to offsets and percent
		r.reader.findViewById(R.id.btn_txtView_zoom_out).performClick();
		r.reader.findViewById(R.id.btn_txtView_goto_page).performClick();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(r.reader.getString(R.string.divide_cancle), ((android.widget.Button) d.findViewById(R.id.divide_page)).getText().toString());
		d.findViewById(R.id.divide_page).performClick();
		Reader.settle();
		long size = new File(r.reader.getFilePath()).length();
		assertEquals(String.valueOf(size), ((android.widget.TextView) d.findViewById(R.id.total_page_content)).getText().toString());
		enter(d, String.valueOf(size / 2));
		assertTrue(TxtReader.header(r)[1].matches("4\\d\\.\\d\\d%"));
		vrd.delete();
		d = gotoDialog(r);
		d.findViewById(R.id.divide_page).performClick();
		for (int i = 0; i < 4; i++)
			Reader.settle();
		assertTrue(vrd.length() > 0);
		assertTrue(TxtReader.header(r)[1].matches("\\d+/\\d+"));
	}

	@Test
	public void numbersTheLastPageOfATwoPageBook() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < 10; p++)
			sb.append("　　山河明月，故人远方，细雨落花。\n");
		Reader r = TxtReader.open(Books.txt(new File(Environment.getExternalStorageDirectory(), "ApabiReader/document"), "short.txt", sb.toString(), "UTF-8"));
		assertEquals("1/2", TxtReader.header(r)[1]);
		r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("2/2", TxtReader.header(r)[1]);
	}

	@Test
	public void keepsTheFontSizePerBook() throws Exception {
		Reader r2 = TxtReader.open(TxtReader.book("two.txt", "UTF-8"));
		String two = r2.reader.getFilePath();
		int twoSize = fontSize(r2);
		r2.leave();
		Reader r = TxtReader.open(TxtReader.book("one.txt", "UTF-8"));
		String one = r.reader.getFilePath();
		int size = fontSize(r);
		r.click(R.id.btn_txtView_zoom_in);
		r.click(R.id.btn_txtView_zoom_in);
		r.click(R.id.btn_txtView_zoom_out);
		int chosen = fontSize(r);
		assertTrue(chosen > size);
		r.leave();
		r = TxtReader.reopen(two);
		assertEquals(twoSize, fontSize(r));
		r.leave();
		assertEquals(chosen, fontSize(TxtReader.reopen(one)));
	}

	@Test
	public void listsTheChaptersJumpsAndCachesThem() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("chapters.txt", "GBK"));
		r.click(R.id.btn_txtView_catalog);
		Activity c = r.follow();
		c.findViewById(R.id.btn_operate_catalog).performClick();
		for (int i = 0; i < 3; i++)
			Reader.settle();
		ListView list = c.findViewById(R.id.view_txtCatalog_list);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第五章 故事", ((com.galvovex.apabi.domain.doc.txt.TxtCatalogElement) list.getAdapter().getItem(4)).getTitle());
		list.performItemClick(list, 4, 4);
		r.back();
		assertTrue(TxtReader.offset(r) > 0);
		assertEquals("第五章 故事", r.reader.getViewHandler().getChapterName(r.reader.getPageDatas().getCurPage().getRenderResult()));
		File[] cached = new File(ReaderDataEntry.getInstance().getApabiReaderCacheRoot(), "TxtCatalog").listFiles();
		assertEquals(1, cached.length);
		assertTrue(cached[0].length() > 0);
	}

	@Test
	public void cancellingTheChapterListingOfALongBookStopsItsWork() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("short.txt", "UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < 3000; c++) {
			sb.append("第").append(c + 1).append("章 故事\n");
			for (int p = 0; p < 250; p++)
				sb.append("　　山河明月，故人远方，细雨落花。\n");
		}
		File book = Books.txt(new File(Environment.getExternalStorageDirectory(), "Download"), "long.txt", sb.toString(), "UTF-8");
		r.click(R.id.btn_txtView_catalog);
		Intent list = shadowOf(r.reader).getNextStartedActivity().putExtra("FilePath", book.getPath()); // as the reader of the long book starts it
		Activity c = Robolectric.buildActivity(TxtCatalogActivity.class, list).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		c.findViewById(R.id.btn_operate_catalog).performClick();
		for (int i = 0; i < 100000 && ShadowDialog.getLatestDialog() == before; i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // the progress shows before the first part of the file is read
		Dialog progress = ShadowDialog.getLatestDialog();
		AsyncTask<?, ?, ?> task = org.robolectric.util.ReflectionHelpers.getField(shadowOf(progress).getOnCancelListener(), "this$0");
		progress.cancel();
		for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++)
			Reader.settle();
		TxtCatalogRecognizer recognizer = org.robolectric.util.ReflectionHelpers.getField(task, "mRecognizer");
		assertTrue(recognizer.getApproximateNumOfProcessed() + " of " + book.length(), recognizer.getApproximateNumOfProcessed() < book.length() / 2);
	}

	@Test
	public void addsListsJumpsToAndDeletesBookmarks() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("marks.txt", "UTF-16"));
		for (int i = 0; i < 4; i++)
			r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		long marked = TxtReader.offset(r);
		r.click(R.id.btn_txtView_bookmark);
		Activity b = r.follow();
		b.findViewById(R.id.btn_bookmarks_addmark).performClick();
		b.findViewById(R.id.btn_bookmarks_addmark).performClick();
		ListView list = b.findViewById(R.id.view_bookmarks_list);
		assertEquals(2, list.getAdapter().getCount());
		b.onContextItemSelected(Reader.menuItem(0, list, 1));
		assertEquals(1, list.getAdapter().getCount());
		r.key(KeyEvent.KEYCODE_VOLUME_UP);
		list.performItemClick(list, 0, 0);
		r.back();
		assertEquals(marked, TxtReader.offset(r));
		File[] saved = new File(ReaderDataEntry.getInstance().getApabiReaderCacheRoot(), "Bookmark").listFiles();
		assertEquals(1, saved.length);
	}

	@Test
	public void searchesNextPreviousAndSaysNotFound() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("find.txt", "UTF-8"));
		r.click(R.id.btn_txtView_search);
		((EditText) r.reader.findViewById(R.id.common_search_content)).setText("第3章第2段");
		r.click(R.id.sub_btn_common_search);
		long first = TxtReader.offset(r);
		assertTrue(first > 0);
		assertTrue(highlighted(r));
		((EditText) r.reader.findViewById(R.id.common_search_content)).setText("故人");
		r.click(R.id.sub_btn_common_search);
		long a = TxtReader.offset(r);
		r.click(R.id.sub_btn_common_next);
		assertTrue(TxtReader.offset(r) > a);
		r.click(R.id.sub_btn_common_previous);
		assertEquals(a, TxtReader.offset(r));
		((EditText) r.reader.findViewById(R.id.common_search_content)).setText("不在书里");
		r.click(R.id.sub_btn_common_search);
		assertEquals(r.reader.getString(R.string.search_failed_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectsCopiesAndSearchesFromTheSelection() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("select.txt", "GBK"));
		TxtReader.touch(r, 120, 130, 120, 130, 900);
		String word = r.reader.getViewHandler().getCurSelectedText();
		assertNotNull(word);
		r.click(R.id.reader_reading_mode_txt_selector_normal_button_copy);
		ClipboardManager cm = (ClipboardManager) r.reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(word, cm.getPrimaryClip().getItemAt(0).getText().toString());
		r.reader.onMenuItemClicked(11);
		String all = r.reader.getViewHandler().getCurSelectedText();
		assertTrue(all, all.startsWith("第一章 故事") && all.length() > word.length());
		r.reader.onMenuItemClicked(24);
		Reader.settle();
		assertNull(r.reader.getViewHandler().getCurSelectedText());
		assertTrue(r.reader.getViewHandler().isSearchShowing());
	}

	@Test
	public void appliesTheTxtSettingsAndTheNightTheme() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("settings.txt", "UTF-8"));
		int pagesBefore = pages(r);
		setTxt(r, 1, R.id.reader_settings_four_mode_dlg_forth); // line space: double
		assertEquals(2.0f, SettingsInfo.getInstance().getTXTSettings().getLineSpace(), 0.01);
		assertTrue(pagesBefore + " -> " + pages(r), pages(r) > pagesBefore);
		r.click(R.id.btn_txtView_theme);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.reader_settings_reflow_theme_night).performClick();
		Reader.settle();
		assertEquals(3, SettingsInfo.getInstance().getCommonSettings().getTheme());
		android.graphics.Bitmap page = r.reader.getPageDatas().mCurPageData;
		int light = 0;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight() / 2; y++)
				if ((page.getPixel(x, y) & 0xFF) > 200 && (page.getPixel(x, y) >>> 24) > 200)
					light++;
		assertTrue("white text " + light, light > 50);
	}

	@Test
	public void anUpwardDragSetToBrightnessRaisesItByTheDragOnly() throws Exception {
		Reader r = TxtReader.open(TxtReader.book("light.txt", "UTF-8"));
		SettingsInfo.getInstance().getCommonSettings().getSlideEvent().setSlideVertical(3); // vertical slide: brightness
		int before = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
		int w = TxtReader.pages(r).getWidth();
		TxtReader.touch(r, w / 2f, 400, w / 2f, 220, 400);
		// one level per 9 px on a 470 px high view
		assertEquals(before + 180 / 9, SettingsInfo.getInstance().getCommonSettings().getScreenLightState());
	}

	@Test
	public void blankLinesTakeRoomOnlyWhenSetToStay() throws Exception {
		File book = TxtReader.book("blank.txt", "UTF-8");
		String text = new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8);
		Files.write(book.toPath(), text.replace("\n", "\n\n").getBytes(StandardCharsets.UTF_8));
		Reader r = TxtReader.open(book);
		int ignored = pages(r);
		setTxt(r, 3, R.id.reader_settings_three_three_mode_dlg_first); // blank lines: keep all
		assertTrue(ignored + " -> " + pages(r), pages(r) > ignored);
	}

	@Test
	public void endsAMissingFileWith2110AndAnUnknownTypeWith2120() throws Exception {
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.txt");
		File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.doc");
		java.nio.file.Files.write(other.toPath(), "text".getBytes());
		assertEquals(2110, resultFor(missing));
		assertEquals(2120, resultFor(other));
	}

	private static int resultFor(File book) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReadingViewActivity.class).putExtra("FilePath", book.getPath());
		Activity reader = Robolectric.buildActivity(ReadingViewActivity.class, i).create().get();
		assertTrue(reader.isFinishing());
		return shadowOf(reader).getResultCode();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
	}

	private static boolean highlighted(Reader r) {
		Object drawer = org.robolectric.util.ReflectionHelpers.getField(r.reader.getPageDatas().getCurPage(), "mExtraDrawer");
		return drawer instanceof TXTViewSearchHighlighter
				&& org.robolectric.util.ReflectionHelpers.getField(drawer, "mSpots") != null;
	}

	private static int fontSize(Reader r) {
		return ((TXTPageViewParent) r.reader.getPageDatas().getCurPage()).getFontSize();
	}

	private static AlertDialog gotoDialog(Reader r) throws InterruptedException {
		r.click(R.id.btn_txtView_goto_page);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void enter(AlertDialog d, String text) throws InterruptedException {
		EditText e = d.findViewById(R.id.current_page_content);
		e.setText(text);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Reader.settle();
	}

	private static int pages(Reader r) {
		return Integer.parseInt(TxtReader.header(r)[1].split("/")[1]);
	}

	/** Chooses a radio of a row of the TXT settings, reached by the reader's settings button, and comes back. */
	private static void setTxt(Reader r, int row, int radio) throws Exception {
		r.click(R.id.btn_txtView_set);
		Intent si = shadowOf(r.reader).getNextStartedActivity();
		Activity s = Robolectric.buildActivity(activityClass(si), si).setup().get();
		ListView rows = s.findViewById(R.id.listview_CEBX_setting_read);
		rows.performItemClick(rows, 1, 1);
		Intent ti = shadowOf(s).getNextStartedActivity();
		Activity t = Robolectric.buildActivity(activityClass(ti), ti).setup().get();
		choose(t, row, radio);
		t.findViewById(R.id.button_finish).performClick();
		shadowOf(s).receiveResult(ti, shadowOf(t).getResultCode(), null);
		shadowOf(r.reader).receiveResult(si, shadowOf(s).getResultCode(), null);
		for (int i = 0; i < 3; i++)
			Reader.settle();
	}

	private static void choose(Activity settings, int row, int radio) throws InterruptedException {
		ListView rows = settings.findViewById(R.id.listview_reader_setting_txt);
		rows.performItemClick(rows, row, row);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) d.findViewById(radio)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Reader.settle();
	}
}
