package com.galvovex.apabi.reader.view.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.settings.ReaderSettingsFontActivity;
import com.galvovex.apabi.reader.settings.ReaderSettingsPDFActivity;
import com.galvovex.apabi.reader.view.search.BookContentFixedflowSearcher;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The jobs of a four-page PDF with an outline in the reader, each done as a user does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFReadingJobsTest {

    @Before
    public void newProcess() {
        Reader.newProcess();
    }

    static Reader open(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        File book = new File(dir, name);
        return Reader.open(book.exists() ? book : Books.pdf(dir, name, "River Notes", "Carl Pen", 4));
    }

    @Test
    public void turnsZoomsAndReopensAtTheSavedPage() throws Exception {
        Reader r = open("turn.pdf");
        assertEquals(1, r.page());
        assertEquals(4, r.handler().getPageCount());
        int top = r.firstInkRow();
        assertTrue("the text line shows near the top, at row " + top, top > 0 && top < r.reader.getPageDatas().mCurPageData.getHeight() / 4);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(3, r.page());
        float scale = r.reader.getPageDatas().getCurPage().getScale();
        r.click(R.id.btn_pdfView_zoom_in);
        assertTrue(r.reader.getPageDatas().getCurPage().getScale() > scale);
        r.click(R.id.btn_pdfView_zoom_out);
        assertEquals(scale, r.reader.getPageDatas().getCurPage().getScale(), 0.001f);
        r.leave();
        assertEquals(3, open("turn.pdf").page());
    }

    /** One finger at (100, 400), or two with the second spread to its right. */
    private static MotionEvent fingers(int action, int spread) {
        int n = spread == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + spread * i;
            coords[i].y = 400;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void secondPinchAfterAOneFingerMoveStartsFromItsOwnSpread() throws Exception {
        Reader r = open("pinch.pdf");
        int twoDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int twoUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0));
        r.reader.dispatchTouchEvent(fingers(twoDown, 200));
        r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200));
        r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300));
        r.reader.dispatchTouchEvent(fingers(twoUp, 300));
        float scale = r.reader.getPageDatas().getCurPage().getScale();
        for (int i = 0; i < 5; i++) { // one finger rests on the page for half a second
            Thread.sleep(100);
            r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0));
        }
        r.reader.dispatchTouchEvent(fingers(twoDown, 100));
        r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100));
        r.reader.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 110));
        // the second pinch widens by a tenth; it is not measured against the first one's spread
        assertEquals(scale * 1.1f, r.reader.getPageDatas().getCurPage().getScale(), 0.01f);
    }

    @Test
    public void reopensABookThatLostPagesAtItsFirstPage() throws Exception {
        Reader r = open("short.pdf");
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.leave();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        assertEquals(1, Reader.open(Books.pdf(dir, "short.pdf", "River Notes", "Carl Pen", 2)).page());
    }

    @Test
    public void goesToAPage() throws Exception {
        Reader r = open("goto.pdf");
        r.click(R.id.btn_pdfView_goto_page);
        EditText page = ShadowDialog.getLatestDialog().findViewById(R.id.current_page_content);
        page.setText("3");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Reader.settle();
        assertEquals(3, r.page());
        r.key(KeyEvent.KEYCODE_MENU);
        assertEquals("3/4", ((TextView) r.reader.findViewById(R.id.reading_progress)).getText().toString());
        r.key(KeyEvent.KEYCODE_MENU);
        assertFalse(r.reader.findViewById(R.id.reading_progress).isShown());
    }

    @Test
    public void outlineJumpsToItsPage() throws Exception {
        Reader r = open("outline.pdf");
        r.click(R.id.btn_pdfView_catalog);
        ListView list = r.follow().findViewById(R.id.view_catalog_list);
        assertEquals(4, list.getAdapter().getCount());
        list.getChildAt(2).performClick();
        r.back();
        assertEquals(3, r.page());
    }

    @Test
    public void bookmarksAreAddedListedJumpedToAndDeleted() throws Exception {
        Reader r = open("mark.pdf");
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.click(R.id.btn_pdfView_bookmark);
        r.follow().findViewById(R.id.btn_bookmarks_addmark).performClick();
        r.child.get().finish();
        r.back();
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.click(R.id.btn_pdfView_bookmark);
        ListView list = r.follow().findViewById(R.id.view_bookmarks_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        r.back();
        assertEquals(2, r.page());
        r.click(R.id.btn_pdfView_bookmark);
        Activity marks = r.follow();
        marks.onContextItemSelected(Reader.menuItem(0, null, 0));
        assertEquals(0, ((ListView) marks.findViewById(R.id.view_bookmarks_list)).getAdapter().getCount());
    }

    @Test
    public void searchHighlightsMatchRectanglesAndGoesNextAndPrevious() throws Exception {
        Reader r = open("find.pdf");
        r.click(R.id.btn_pdfView_search);
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("page 3");
        r.click(R.id.sub_btn_common_search);
        assertEquals(3, r.page());
        Object delegate = ReflectionHelpers.getField(r.handler(), "mSearchingDelegate");
        BookContentFixedflowSearcher.SearchResultNode match = ReflectionHelpers.getField(delegate, "mCurResultShowing");
        assertEquals(3, match.mPageNo);
        assertEquals(1, match.mData.rects.size());
        List<Rect> shown = ReflectionHelpers.getField(ReflectionHelpers.getField(delegate, "mHighlighter"), "mRects");
        assertEquals(1, shown.size());
        ((EditText) r.reader.findViewById(R.id.common_search_content)).setText("page");
        r.click(R.id.sub_btn_common_search);
        r.click(R.id.sub_btn_common_next);
        assertEquals(4, r.page());
        r.click(R.id.sub_btn_common_previous);
        assertEquals(3, r.page());
    }

    @Test
    public void settingsOpenThePdfPage() throws Exception {
        Reader r = open("set.pdf");
        r.click(R.id.btn_pdfView_settings);
        Activity settings = r.follow();
        assertEquals("pdf", settings.getIntent().getStringExtra("FileExtName"));
        ListView rows = settings.findViewById(R.id.listview_CEBX_setting_read);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(ReaderSettingsPDFActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.finish();
        r.back();
        assertTrue(r.reader.findViewById(R.id.btn_pdfView_settings) != null && !r.reader.isFinishing());
    }

    @Test
    public void fontChosenInTheSettingsDrawsThePage() throws Exception {
        Reader r = open("font.pdf");
        List<Bitmap> drawn = new ArrayList<>();
        drawn.add(r.reader.getPageDatas().getCurPage().getPageBitmapData().copy(Bitmap.Config.ARGB_8888, false));
        for (String face : new String[] {"MarketMono", "MarketBold"}) {
            File font = new File(ReaderDataEntry.getInstance().getCustomFontResDir(), face + ".ttf");
            font.getParentFile().mkdirs();
            Files.copy(new File("stubs/server/data/fonts", font.getName()).toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ReaderDataEntry.getInstance().addCustomFontToFontList(font.getPath());
            r.click(R.id.btn_pdfView_settings);
            Activity settings = r.follow();
            Activity fonts = Robolectric.buildActivity(ReaderSettingsFontActivity.class,
                    new Intent(settings, ReaderSettingsFontActivity.class).putExtra("EntryActivity", 154)).setup().get();
            int last = ReaderDataEntry.getInstance().getCustomFontList().size() - 1;
            ((ListView) fonts.findViewById(R.id.listview_reader_setting_reflow_theme)).performItemClick(null, last, last);
            fonts.finish();
            settings.finish();
            r.back();
            drawn.add(r.reader.getPageDatas().getCurPage().getPageBitmapData().copy(Bitmap.Config.ARGB_8888, false));
        }
        assertFalse(drawn.get(0).sameAs(drawn.get(1)) || drawn.get(1).sameAs(drawn.get(2)) || drawn.get(0).sameAs(drawn.get(2)));
    }

    @Test
    public void protectedBookWithARefusedVoucherNeverOpens() throws Exception {
        open("plain.pdf");
        File dir = new File(ReaderDataEntry.getInstance().getApabiReaderRoot(), "EBook/PDF");
        File book = Books.pdf(dir, "refused.pdf", "Locked", "A", 2);
        try (PDDocument doc = PDDocument.load(book)) {
            doc.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            doc.save(book);
        }
        Books.txt(new File(dir.getParentFile(), "Voucher"), "refused.pdf.cvx", "<License/>", "UTF-8");
        Reader r = Reader.read(book);
        assertFalse(r.handler().isLayoutReady());
        assertFalse(r.handler().isBookOpenedSuccessfully());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
