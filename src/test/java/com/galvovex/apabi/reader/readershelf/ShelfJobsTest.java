package com.galvovex.apabi.reader.readershelf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.AppRun;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.grouping.GroupingActivity;
import com.galvovex.apabi.reader.settings.AboutApabiReader;
import com.galvovex.apabi.reader.settings.SettingsHome;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galvovex.apabi.testutil.Reader.menuItem;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
    private File store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.device();
    }

    private static List<String> titles() {
        List<String> ret = new ArrayList<>();
        for (FileInfo f : DataBase.getInstance().getFileInfoTableManager().getAllRecords(null)) {
            ret.add(f.getTitle());
        }
        return ret;
    }

    private static List<String> shown(ReaderShelf shelf) {
        List<String> ret = new ArrayList<>();
        GridView g = (GridView) shelf.findViewById(R.id.home_gridView);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ret.add(new File(shelf.getDataOperator().getBookByPos(i)).getName());
        }
        return ret;
    }

    private static int posOf(ReaderShelf shelf, String name) {
        return shown(shelf).indexOf(name);
    }

    @Test
    public void splashShowsShelfWithImportedBooksAndDropsDeletedOnes() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        assertTrue(shown(shelf).containsAll(java.util.Arrays.asList("utf8.txt", "gbk.txt", "small.epub", "small.pdf")));
        assertTrue(titles().containsAll(java.util.Arrays.asList("utf8", "gbk", "Small Epub", "Small Pdf")));
        assertEquals(2, DataBase.getInstance().getAllGroupsOrderByOrder().size());

        new File(store, "gbk.txt").delete();
        shelf.startScanningFolderTask(false, true, false);
        AppRun.settle();
        assertFalse(shown(shelf).contains("gbk.txt"));
    }

    @Test
    public void refusedPermissionEndsInPermissionPopup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = AppRun.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        splash.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        splash.onRequestPermissionsResult(110, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {-1});
        AppRun.settle();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, ((ListView) pop.findViewById(R.id.lv_permission)).getAdapter().getCount());
        assertEquals(null, shadowOf(splash).getNextStartedActivity().getComponent());
    }

    @Test
    public void gridAndListSwitchIsKeptInSettings() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.iv_reader_home_listview).performClick();
        AppRun.settle();
        assertEquals(2, SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.reader_home_listview_layout).getVisibility());
        shelf.findViewById(R.id.iv_reader_home_listview).performClick();
        AppRun.settle();
        assertEquals(1, SettingsInfo.getInstance().getBookShelfSettings().getBookshelfState());
    }

    @Test
    public void scanDialogCopiesCheckedTypesToDocument() throws Exception {
        File dl = new File(Environment.getExternalStorageDirectory(), "Download");
        Books.epub(dl, "import.epub", "Imported Epub", "Ivy Import", "Import Press");
        Books.txt(dl, "notes.doc", "not a book", "UTF-8");
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.tv_reader_home_bottom_open_file).performClick();
        AppRun.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        ScanFileDialog scan = (ScanFileDialog) d;
        scan.setCurDir(dl, true);
        d.findViewById(R.id.search).performClick();
        AppRun.settle();
        assertEquals(1, ((ListView) d.findViewById(R.id.book_list)).getAdapter().getCount());
        d.findViewById(R.id.scan_select_all).performClick();
        d.findViewById(R.id.scan_add_toshelf).performClick();
        AppRun.settle();
        assertTrue(new File(store, "document/import.epub").exists());
        assertTrue(titles().contains("Imported Epub"));
    }

    @Test
    public void scanStartedWhileAListingRunsCanStillBeStopped() throws Exception {
        File dl = new File(Environment.getExternalStorageDirectory(), "Download");
        Books.epub(dl, "import.epub", "Imported Epub", "Ivy Import", "Import Press");
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.tv_reader_home_bottom_open_file).performClick();
        AppRun.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ScanFileDialog) d).setCurDir(dl, true);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        d.findViewById(R.id.cur_dir_btn).performClick();
        d.findViewById(R.id.search).performClick();
        background.runNext(); // the listing, stopped by the scan, ends first
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.scan_stop).getVisibility());
        d.findViewById(R.id.scan_stop).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) d.findViewById(R.id.book_list)).getAdapter().getCount());
    }

    @Test
    public void detailDialogShowsBookInfo() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        int pos = posOf(shelf, "small.pdf");
        Thread.sleep(1000); // the time it was added, not the time the dialog opens
        shelf.onContextItemSelected(menuItem(R.id.detail, null, pos));
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Small Pdf") && text.contains("pdf") && text.contains("Pat Writer")
                && text.contains("small.pdf"));
        long added = DataBase.getInstance().getFileInfoTableManager().getFileInfo(new File(store, "small.pdf").getPath()).dateAdded;
        assertTrue(text, text.contains(shelf.dateToStrLong(added)));
    }

    @Test
    public void deleteOneFromMenuAndTwoInEditMode() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.onContextItemSelected(menuItem(R.id.delete, null, posOf(shelf, "utf8.txt")));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete \"utf8\"?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertFalse(new File(store, "utf8.txt").exists());
        assertFalse(titles().contains("utf8"));

        shelf.findViewById(R.id.tv_reader_home_bottom_edit_or_move_button).performClick();
        GridView g = (GridView) shelf.findViewById(R.id.home_gridView);
        shelf.onItemClick(g, null, posOf(shelf, "gbk.txt"), 0);
        shelf.onItemClick(g, null, posOf(shelf, "small.epub"), 0);
        shelf.findViewById(R.id.tv_reader_home_bottom_delete_button).performClick();
        AppRun.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertFalse(new File(store, "gbk.txt").exists() || new File(store, "small.epub").exists());
        assertEquals(3, titles().size());
    }

    @Test
    public void aTxtCoverShowsItsTitleInTheTitleColour() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        String cover = DataBase.getInstance().getFileInfoTableManager().getFileInfo(new File(store, "utf8.txt").getPath()).getCoverPath();
        int colour = shelf.getResources().getColor(R.color.default_book_cover_title_name_color);
        assertTrue(count(BitmapFactory.decodeFile(cover), colour) > count(ReaderDataEntry.getInstance().getDefaultCover(), colour));
    }

    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void deletePromptShowsATitleWithADollarSign() throws Exception {
        Books.epub(store, "price.epub", "Save $5 Daily", "Ann Author", "A Press");
        ReaderShelf shelf = AppRun.shelf();
        shelf.onContextItemSelected(menuItem(R.id.delete, null, posOf(shelf, "price.epub")));
        assertEquals("Delete \"Save $5 Daily\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sortByTitleAndSizeIsKeptInLastGroupInfo() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.tv_reader_home_bottom_edit_or_move_button).performClick();
        shelf.findViewById(R.id.tv_reader_home_bottom_group_or_sort_button).performClick();
        ListView sort = (ListView) shelf.findViewById(R.id.listview_sort_choices_content);
        sort.performItemClick(null, 4, 4);
        AppRun.settle();
        assertEquals("FileSize", DataBase.getInstance().getLastGroupInfoTableManager().getGroupSortField());
        List<String> bySize = shown(shelf);
        assertEquals(java.util.Arrays.asList("gbk.txt", "utf8.txt", "Builtbook_2.cebx", "Builtbook_1.cebx", "small.pdf", "small.epub"), bySize);
        shelf.sortFilesInCurrentView("Title");
        List<String> byTitle = shown(shelf);
        assertTrue(byTitle.toString(), byTitle.indexOf("small.epub") < byTitle.indexOf("small.pdf")
                && byTitle.indexOf("small.pdf") < byTitle.indexOf("Builtbook_1.cebx"));
    }

    @Test
    public void searchFindsAuthorAndShowsMessageWhenNothingMatches() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.iv_reader_home_bottom_search).performClick();
        ((EditText) shelf.findViewById(R.id.textview_reader_home_search_content)).setText("Pat");
        shelf.findViewById(R.id.iv_reader_home_search_execute).performClick();
        AppRun.settle();
        assertEquals(java.util.Collections.singletonList("small.pdf"), shelf.getDataOperator().getCurDataset().subList(0, 1)
                .stream().map(p -> new File(p).getName()).collect(java.util.stream.Collectors.toList()));
        shelf.searchBook("nothing-like-this");
        AppRun.settle();
        assertEquals(shelf.getString(R.string.empty_search_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsAreAddedRenamedDeletedOpenedAndFilled() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.tv_reader_home_bottom_group_or_sort_button).performClick();
        GroupingActivity ga = AppRun.follow(shelf);
        for (String name : new String[] {"Novels", "Temp"}) {
            ga.findViewById(R.id.btn_group_addGroup).performClick();
            input(name);
        }
        ga.onInputOK("Temp");
        assertEquals(shelf.getString(R.string.msg_input_cannot_be_existed_group_name), ShadowToast.getTextOfLatestToast());
        ListView lv = (ListView) ga.findViewById(R.id.view_group_list);
        ga.onCreateContextMenu(menuProxy(), row(lv, "Novels"), null);
        ga.onContextItemSelected(new RoboMenuItem(1));
        input("Fiction");
        ga.onCreateContextMenu(menuProxy(), row(lv, "Temp"), null);
        ga.onContextItemSelected(new RoboMenuItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals(3, DataBase.getInstance().getAllGroupsOrderByOrder().size());
        row(lv, "Local").performClick();
        AppRun.result(shelf, ga);

        shelf.findViewById(R.id.tv_reader_home_bottom_edit_or_move_button).performClick();
        GridView g = (GridView) shelf.findViewById(R.id.home_gridView);
        shelf.onItemClick(g, null, posOf(shelf, "small.pdf"), 0);
        shelf.findViewById(R.id.tv_reader_home_bottom_edit_or_move_button).performClick();
        Activity select = AppRun.follow(shelf);
        ListView sl = (ListView) select.findViewById(R.id.view_group_list);
        sl.performItemClick(null, 2, sl.getAdapter().getItemId(2));
        AppRun.result(shelf, select);
        long fiction = DataBase.getInstance().getAllGroupsOrderByOrder().get(2).getGroupId();
        assertEquals(fiction, DataBase.getInstance().getFileInfoTableManager().getGroupIdByFilePath(new File(store, "small.pdf").getPath()));

        shelf.showViewOfGroup(fiction);
        assertEquals("Fiction", ((TextView) shelf.findViewById(R.id.home_bookList_tittle)).getText().toString());
        assertEquals(java.util.Collections.singletonList("small.pdf"), shown(shelf));
    }

    private static void input(String text) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.input_box)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    private static ContextMenu menuProxy() {
        return (ContextMenu) java.lang.reflect.Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (p, m, a) -> null);
    }

    private static View row(ListView lv, String prefix) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((TextView) lv.getChildAt(i).findViewById(R.id.group_title)).getText().toString().startsWith(prefix)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(prefix);
    }

    @Test
    public void openedBookComesBackWithProgress() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            sb.append("第").append(i).append("章\n").append("这是一段很长的文字，用来测试翻页和阅读进度。".repeat(20)).append('\n');
        }
        String path = Books.txt(store, "long.txt", sb.toString(), "UTF-8").getPath();
        ReaderShelf shelf = AppRun.shelf();
        GridView g = (GridView) shelf.findViewById(R.id.home_gridView);
        int pos = posOf(shelf, "long.txt");
        shelf.onItemClick(g, g.getChildAt(pos), pos, 0);
        Activity reader = AppRun.follow(shelf);
        assertTrue(reader instanceof ReadingViewActivity);
        for (int i = 0; i < 4; i++) {
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            AppRun.settle();
        }
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.result(shelf, reader);
        assertTrue(shelf.getListProgress(path) > 0);
    }

    @Test
    public void builtInGuidesOpenFromTheShelf() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        GridView g = (GridView) shelf.findViewById(R.id.home_gridView);
        String[][] guides = {{"Builtbook_1.cebx", "User Guide 1: The Bookshelf"}, {"Builtbook_2.cebx", "User Guide 2: Reading"}};
        for (String[] guide : guides) {
            int pos = posOf(shelf, guide[0]);
            Thread.sleep(3000); // the shelf takes a second tap within 3 s as a repeat
            shelf.onItemClick(g, g.getChildAt(pos), pos, 0);
            Reader r = Reader.read(shadowOf(shelf).getNextStartedActivity());
            assertEquals(guide[1], r.handler().getFileTitle());
            assertEquals(3, r.handler().getPageCount());
            r.leave();
        }
    }

    @Test
    public void menuOpensSettingsAndAbout() throws Exception {
        ReaderShelf shelf = AppRun.shelf();
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_set).performClick();
        assertEquals(SettingsHome.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_about).performClick();
        assertEquals(AboutApabiReader.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        shelf.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.item_exit).performClick();
        assertEquals(shelf.getString(R.string.prompt_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
