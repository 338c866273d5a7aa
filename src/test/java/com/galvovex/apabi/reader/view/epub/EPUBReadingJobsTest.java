package com.galvovex.apabi.reader.view.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.galvovex.apabi.domain.DividePageRecord;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.settings.ReaderSettingsEPUBActivity;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The jobs of an EPUB book (three chapters of 40 paragraphs) in the reader, each done as a user does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPUBReadingJobsTest {

    @Before
    public void newProcess() {
        Reader.newProcess();
    }

    static Reader open(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        File book = new File(dir, name);
        Reader r = Reader.open(book.exists() ? book : Books.epub(dir, name, "The Sea", "Ann Writer", "North Press"));
        for (int i = 0; i < 100 && ((EPUBReadingViewHandler) r.handler()).getTotalPageNum() == 0; i++) {
            Reader.settle();
        }
        return r;
    }

    static EPUBPageViewParent view(Reader r) {
        return ReflectionHelpers.callInstanceMethod(r.handler(), "getPageViewShowing");
    }

    @Test
    public void turnsPagesAndReopensAtTheSavedPosition() throws Exception {
        Reader r = open("turn.epub");
        assertEquals(1, r.handler().getCurPageNo());
        for (int i = 0; i < 3; i++) {
            r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(4, r.handler().getCurPageNo());
        int para = view(r).getParaIndex();
        assertTrue(para > 0);
        r.leave();
        r = open("turn.epub");
        assertEquals(1, view(r).getCurChapterNo());
        assertEquals(para, view(r).getParaIndex());
    }

    @Test
    public void goesToAPageAndAPercentAfterDividingIntoPageInfo() throws Exception {
        Reader r = open("goto.epub");
        int total = r.handler().getTotalPageNum();
        String record = new File(ReaderDataEntry.getInstance().getApabiReaderEPUBDRDRoot(), "goto.vrd").getPath();
        assertEquals(3, DividePageRecord.readBinaryStream(record).size());
        assertEquals(total, DividePageRecord.getEpubTotalPageCount(record));
        r.click(R.id.btn_goto_page);
        EditText page = ShadowDialog.getLatestDialog().findViewById(R.id.current_page_content);
        page.setText("20");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Reader.settle();
        assertEquals(20, r.handler().getCurPageNo());
        assertEquals(2, view(r).getCurChapterNo());
        r.click(R.id.btn_goto_page);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.gotopage_seekbar);
        bar.setProgress(total * 3 / 4 - 1);
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
        Reader.settle();
        assertEquals(total * 3 / 4, r.handler().getCurPageNo());
    }

    @Test
    public void fontSizeUpAndDownRedividesTheBook() throws Exception {
        Reader r = open("font.epub");
        int total = r.handler().getTotalPageNum();
        r.click(R.id.btn_zoom_in);
        r = waitTotal(r, total);
        int bigger = r.handler().getTotalPageNum();
        assertTrue(bigger > total);
        r.click(R.id.btn_zoom_out);
        r.click(R.id.btn_zoom_out);
        r = waitTotal(r, bigger);
        assertTrue(r.handler().getTotalPageNum() < total);
    }

    static Reader waitTotal(Reader r, int old) throws Exception {
        for (int i = 0; i < 100 && r.handler().getTotalPageNum() == old; i++) {
            Reader.settle();
        }
        return r;
    }

    @Test
    public void catalogJumpsToAChapter() throws Exception {
        Reader r = open("toc.epub");
        r.click(R.id.btn_catalog);
        ListView list = r.follow().findViewById(R.id.view_catalog_list);
        assertEquals(3, list.getAdapter().getCount());
        list.getChildAt(2).performClick();
        r.back();
        assertEquals(3, view(r).getCurChapterNo());
    }

    @Test
    public void longPressSelectsTextThatTheMenuCopies() throws Exception {
        Reader r = open("select.epub");
        View pages = r.reader.getPageDatas().getAnimationView();
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 200, 0));
        Reader.settle();
        String selected = r.handler().getCurSelectedText();
        assertFalse(selected.isEmpty());
        r.click(R.id.reader_reading_mode_txt_selector_normal_button_copy);
        ClipboardManager cm = (ClipboardManager) r.reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bookmarksAreAddedListedJumpedToAndDeleted() throws Exception {
        Reader r = open("mark.epub");
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.click(R.id.btn_bookmark);
        r.follow().findViewById(R.id.btn_bookmarks_addmark).performClick();
        r.child.get().finish();
        r.back();
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.click(R.id.btn_bookmark);
        ListView list = r.follow().findViewById(R.id.view_bookmarks_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        r.back();
        assertEquals(3, r.handler().getCurPageNo());
        r.click(R.id.btn_bookmark);
        Activity marks = r.follow();
        marks.onContextItemSelected(Reader.menuItem(0, null, 0));
        marks.finish();
        r.back();
        r.click(R.id.btn_bookmark);
        assertEquals(0, ((ListView) r.follow().findViewById(R.id.view_bookmarks_list)).getAdapter().getCount());
    }

    @Test
    public void searchGoesToTheNextAndPreviousMatch() throws Exception {
        Reader r = open("find.epub");
        r.click(R.id.btn_search);
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("Paragraph 3 ");
        r.click(R.id.sub_btn_common_search);
        assertEquals(1, view(r).getCurChapterNo());
        r.click(R.id.sub_btn_common_next);
        assertEquals(2, view(r).getCurChapterNo());
        r.click(R.id.sub_btn_common_next);
        assertEquals(3, view(r).getCurChapterNo());
        r.click(R.id.sub_btn_common_previous);
        assertEquals(2, view(r).getCurChapterNo());
    }

    @Test
    public void searchAfterTheBarWasClosedAndReopenedGoesToItsMatch() throws Exception {
        Reader r = open("refind.epub");
        r.click(R.id.btn_search);
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("Paragraph 1 of chapter 1 ");
        r.click(R.id.sub_btn_common_search);
        assertEquals(1, view(r).getCurChapterNo());
        r.click(R.id.btn_search);
        r.click(R.id.btn_search);
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("of chapter 2 ");
        r.click(R.id.sub_btn_common_search);
        assertEquals(2, view(r).getCurChapterNo());
    }

    @Test
    public void nextAfterTheOnlyMatchReportsTheEndOfTheSearch() throws Exception {
        Reader r = open("once.epub");
        r.click(R.id.btn_search);
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("Paragraph 1 of chapter 1 ");
        r.click(R.id.sub_btn_common_search);
        assertEquals(1, view(r).getCurChapterNo());
        Thread.sleep(3100); // ReaderToast drops a toast within 3 s of a long one
        r.click(R.id.sub_btn_common_next);
        assertEquals(r.reader.getString(R.string.search_prompt_search_over), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineSpaceSettingRedividesAndThemeChanges() throws Exception {
        Reader r = open("set.epub");
        int total = r.handler().getTotalPageNum();
        r.click(R.id.btn_set);
        Activity settings = r.follow();
        assertEquals("epub", settings.getIntent().getStringExtra("FileExtName"));
        ListView rows = settings.findViewById(R.id.listview_CEBX_setting_read);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity epub = Robolectric.buildActivity(ReaderSettingsEPUBActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Reader.settle();
        ListView others = epub.findViewById(R.id.listview_reader_setting_epub_read_mode_others);
        others.performItemClick(others.getChildAt(0), 0, 0);
        Reader.settle();
        AlertDialog space = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) space.findViewById(R.id.reader_settings_forth_mode)).setChecked(true);
        space.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reader.settle();
        epub.findViewById(R.id.button_finish).performClick();
        settings.finish();
        r.back();
        r = waitTotal(r, total);
        assertTrue(r.handler().getTotalPageNum() > total);
        r.click(R.id.btn_reflow_theme);
        Dialog themes = ShadowDialog.getLatestDialog();
        themes.findViewById(R.id.reader_settings_reflow_theme_night).performClick();
        Reader.settle();
        assertEquals(3, SettingsInfo.getInstance().getCommonSettings().getTheme());
        assertFalse(themes.isShowing());
    }

    @Test
    public void drmBookWithoutOrWithARefusedVoucherNeverOpens() throws Exception {
        open("plain.epub");
        File dir = new File(ReaderDataEntry.getInstance().getApabiReaderRoot(), "EBook/EPUB");
        Reader r = Reader.read(Books.epub(dir, "novoucher.epub", "Locked", "A", "P", true));
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.input_box)).setText("guess");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reader.settle();
        Reader.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(r.reader.isFinishing());
        assertFalse(r.handler().isBookOpenedSuccessfully());
        Books.txt(new File(dir.getParentFile(), "Voucher"), "refused.epub.cvx", "<License/>", "UTF-8");
        r = Reader.read(Books.epub(dir, "refused.epub", "Locked", "A", "P", true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_openfile), ShadowToast.getTextOfLatestToast());
        assertTrue(r.reader.isFinishing());
        assertFalse(r.handler().isBookOpenedSuccessfully());
    }
}
