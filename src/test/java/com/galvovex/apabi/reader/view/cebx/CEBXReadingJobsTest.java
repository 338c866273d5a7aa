package com.galvovex.apabi.reader.view.cebx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.SharedPrefrenceKeys;
import com.galvovex.apabi.reader.view.ReadingVideoAtv;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;
import com.galvovex.apabi.util.SharedPrefrenceHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The jobs of a three-page stand-in CEBX book in the reader (fixed layout), each done as a user does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CEBXReadingJobsTest {

    @Before
    public void newProcess() {
        Reader.newProcess();
    }

    static Reader open(String name) throws Exception {
        return Reader.open(Books.cebx(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), name, "Wind Tales", "none"));
    }

    @Test
    public void opensAndTurnsFixedPages() throws Exception {
        Reader r = open("turn.cebx");
        assertEquals(3, r.handler().getPageCount());
        int top = r.firstInkRow();
        assertTrue("the first line shows at the top, at row " + top, top > 0 && top < r.reader.getPageDatas().mCurPageData.getHeight() / 8);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(3, r.page());
        r.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, r.page());
    }

    @Test
    public void bookmarksAreStoredJumpedToAndDeleted() throws Exception {
        Reader r = open("mark.cebx");
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        int marked = r.page();
        r.click(R.id.btn_bookmark);
        r.follow().findViewById(R.id.btn_bookmarks_addmark).performClick();
        r.child.get().finish();
        r.back();
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(r.page() != marked);
        r.click(R.id.btn_bookmark);
        ListView list = r.follow().findViewById(R.id.view_bookmarks_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        r.back();
        assertEquals(marked, r.page());
        r.click(R.id.btn_bookmark);
        Activity marks = r.follow();
        marks.onContextItemSelected(Reader.menuItem(0, null, 0));
        marks.finish();
        r.back();
        r.click(R.id.btn_bookmark);
        assertEquals(0, ((ListView) r.follow().findViewById(R.id.view_bookmarks_list)).getAdapter().getCount());
    }

    /** Long-presses down the page until a word is selected. */
    static void select(Reader r) throws Exception {
        for (int y = 0; y < r.reader.getViewHeight() && r.handler().getCurSelectedText() == null; y += 8) {
            r.handler().onLongPress(new Point(r.reader.getViewWidth() / 3, y), r.reader);
            Reader.settle();
        }
        assertNotNull(r.handler().getCurSelectedText());
    }

    @Test
    public void selectedTextIsMarkedAnnotatedAndListed() throws Exception {
        Reader r = open("select.cebx");
        for (int kind = 1; kind <= 3; kind++) {
            select(r);
            r.reader.onMenuItemClicked(kind);
            Reader.settle();
        }
        select(r);
        r.reader.onMenuItemClicked(23);
        Reader.settle();
        EditText note = r.follow().findViewById(R.id.note_content_text_view);
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        note.setText("my note");
        r.child.get().findViewById(R.id.btn_done).performClick();
        r.back();
        r.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        r.click(R.id.btn_annotations);
        Activity list = r.follow();
        ExpandableListView view = list.findViewById(R.id.parent_list);
        ExpandableListAdapter items = view.getExpandableListAdapter();
        assertEquals(4, items.getChildrenCount(0));
        assertTrue(items.getChild(0, 0) instanceof DeleteLine);
        assertTrue(items.getChild(0, 1) instanceof UnderLine);
        assertTrue(items.getChild(0, 2) instanceof Highlight);
        assertTrue(items.getChild(0, 3) instanceof Note);
        ReflectionHelpers.<ExpandableListView.OnChildClickListener>getField(list, "mOnChildClickListener").onChildClick(view, null, 0, 3, 3);
        r.back();
        assertEquals(1, r.page());
    }

    @Test
    public void deleteThisItemOnAPageHeaderKeepsTheMarks() throws Exception {
        Reader r = open("header.cebx");
        select(r);
        r.reader.onMenuItemClicked(1);
        Reader.settle();
        r.click(R.id.btn_annotations);
        Activity list = r.follow();
        final ExpandableListView view = list.findViewById(R.id.parent_list);
        list.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new ExpandableListView.ExpandableListContextMenuInfo(view, ExpandableListView.getPackedPositionForGroup(0), 0);
            }
        });
        assertEquals(1, view.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void guideShowsOnceAndSwitchStaysFixedWithoutStructureDoc() throws Exception {
        Reader r = open("guide.cebx");
        View guide = r.reader.findViewById(R.id.guide_container);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals("true", SharedPrefrenceHistory.getData(r.reader, SharedPrefrenceKeys.GUIDE, SharedPrefrenceKeys.GUIDE_CEBX, ""));
        r.click(R.id.btn_switch);
        assertFalse(r.reader.getPageDatas().isReflow());
    }

    @Test
    public void tapOnTextIsNoVideoAndTheVideoScreenPlaysAPath() throws Exception {
        Reader r = open("video.cebx");
        long t = SystemClock.uptimeMillis();
        assertFalse(r.handler().isVideoTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.reader.getViewWidth() / 3f, 60, 0)));
        File clip = new File(r.reader.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[16]);
        Activity video = Robolectric.buildActivity(ReadingVideoAtv.class,
                new Intent(r.reader, ReadingVideoAtv.class).putExtra("videoPath", clip.getPath())).setup().get();
        assertTrue(((VideoView) video.findViewById(R.id.videoView)).isPlaying());
        assertFalse(video.isFinishing());
    }

    @Test
    public void drmBookWithoutOrWithARefusedVoucherEndsIn2711() throws Exception {
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in");
        Reader r = Reader.open(Books.cebx(in, "novoucher.cebx", "Locked", "drm"));
        assertEquals(2711, shadowOf(r.reader).getResultCode());
        assertEquals(r.reader.getString(R.string.error_openDRMfile), ShadowToast.getTextOfLatestToast());
        File dir = new File(ReaderDataEntry.getInstance().getApabiReaderRoot(), "EBook/CEBX");
        Books.txt(new File(dir.getParentFile(), "Voucher"), "refused.cvx", "<License/>", "UTF-8");
        r = Reader.read(Books.cebx(dir, "refused.cebx", "Locked", "drm"));
        assertEquals(2711, shadowOf(r.reader).getResultCode());
        assertTrue(r.reader.isFinishing());
        assertFalse(r.handler().isBookOpenedSuccessfully());
    }

    @Test
    public void passwordBookOpensWithItsOwnPasswordOnly() throws Exception {
        Reader.device();
        Context app = RuntimeEnvironment.getApplication();
        File in = new File(app.getCacheDir(), "in");
        AlertDialog ask = null;
        for (String pwd : new String[] {"guess", "sesame"}) {
            File book = Books.txt(in, pwd + ".cebx", "CEBX\nsecurity: password\npassword: sesame\n\nBehind a lock.\n", "UTF-8");
            ReadingViewActivity reader = Robolectric.buildActivity(ReadingViewActivity.class,
                    new Intent(app, ReadingViewActivity.class).putExtra("FilePath", book.getPath())).setup().get();
            AlertDialog shown = ask;
            for (int i = 0; i < 50 && ask == shown; i++, ask = ShadowAlertDialog.getLatestAlertDialog())
                Reader.settle();
            ((EditText) ask.findViewById(R.id.input_box)).setText(pwd);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 50 && !reader.isFinishing() && !reader.getViewHandler().isLayoutReady(); i++)
                Reader.settle();
            assertEquals(pwd, pwd.equals("guess"), reader.isFinishing());
        }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pwd_error)));
    }
}
