package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.domain.ApabiUserInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.AppRun;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.SplashActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.reusable.ScreenBrightnessDlg;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;
import com.galvovex.apabi.util.IOSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private File store;

    @Before
    public void setUp() throws Exception {
        store = AppRun.device();
    }

    private static void clickEntry(ListView lv, String text) throws Exception {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v instanceof TextView ? (TextView) v : null;
            if (String.valueOf(lv.getAdapter().getItem(i)).endsWith(text) || (t != null && text.equals(t.getText().toString()))) {
                lv.performItemClick(v, i, i);
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void newBookFolderIsScannedSavedAndReadBack() throws Exception {
        File my = new File(Environment.getExternalStorageDirectory(), "MyBooks");
        Books.epub(my, "other.epub", "Other Epub", "Olga Other", "O Press");
        ReaderShelf shelf = AppRun.shelf();
        shelf.findViewById(R.id.iv_reader_home_bottom_settings_or_quit_button).performClick();
        Activity home = AppRun.follow(shelf);
        ListView sys = (ListView) home.findViewById(R.id.listview_reader_setting_system);
        sys.performItemClick(sys.getChildAt(0), 0, 0);
        AlertDialog browse = ShadowAlertDialog.getLatestAlertDialog();
        ListView dirs = (ListView) browse.findViewById(R.id.reader_settings_browse_file_path);
        clickEntry(dirs, "external-cache");
        clickEntry(dirs, "MyBooks");
        browse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        home.finish();
        IOSettings.saveSettingsInfo();
        AppRun.result(shelf, home);
        assertEquals(1, DataBase.getInstance().getFileInfoTableManager().getRecordsCount());
        assertEquals("Other Epub", DataBase.getInstance().getFileInfoTableManager().getAllRecords(null).get(0).getTitle());

        ReflectionHelpers.setStaticField(SettingsInfo.class, "mInstance", null);
        IOSettings.getSettingsInfo(RuntimeEnvironment.getApplication());
        assertEquals(my.getPath(), SettingsInfo.getInstance().getFileStorePath());
    }

    @Test
    public void pageAnimationChoiceIsSaved() throws Exception {
        AppRun.shelf();
        Activity common = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsCommonActivity.class));
        ListView second = (ListView) common.findViewById(R.id.listview_reader_setting_common_normal_second);
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.reader_settings_three_three_mode_dlg_second)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        IOSettings.saveSettingsInfo();
        String xml = new String(Files.readAllBytes(new File(ReaderDataEntry.getInstance().getSettingsFilePath()).toPath()), "UTF-8");
        assertTrue(xml, xml.contains("PageAnimation=\"2\""));
    }

    @Test
    public void screenLightRowShowsItsPercentage() throws Exception {
        AppRun.shelf();
        SettingsInfo.getInstance().getCommonSettings().setScreenLightState(254);
        Activity common = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsCommonActivity.class));
        ListView second = (ListView) common.findViewById(R.id.listview_reader_setting_common_normal_second);
        View row = second.getAdapter().getView(3, null, second);
        assertEquals("100%", ((TextView) row.findViewById(R.id.reader_settings_common_list_item_value)).getText().toString());
    }

    @Test
    public void brightnessDialogShownAgainSavesTheNewChoice() throws Exception {
        AppRun.shelf();
        Activity common = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsCommonActivity.class));
        ScreenBrightnessDlg dlg = new ScreenBrightnessDlg(common);
        for (int progress : new int[] {50, 150}) {
            dlg.onScreenLight();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) d.findViewById(R.id.reader_settings_screen_light_seek_bar)).setProgress(progress);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertEquals(progress + 50, SettingsInfo.getInstance().getCommonSettings().getScreenLightState());
        }
    }

    @Test
    public void txtLineSpaceChangedThenFinishedInTheFontScreenDropsTheTxtLayouts() throws Exception {
        AppRun.shelf();
        File drd = new File(ReaderDataEntry.getInstance().getApabiReaderTXTDRDRoot(), "utf8.txt.vrd");
        drd.getParentFile().mkdirs();
        drd.createNewFile();
        Activity txt = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsTXTActivity.class));
        ListView rows = (ListView) txt.findViewById(R.id.listview_reader_setting_txt);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) d.findViewById(R.id.reader_settings_four_mode_dlg_forth)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Activity font = AppRun.follow(txt);
        font.findViewById(R.id.button_finish).performClick();
        AppRun.result(txt, font);
        assertTrue(txt.isFinishing());
        assertFalse(drd.exists());
        assertTrue(ReaderDataEntry.getInstance().isTxtSettingsChanged());
    }

    /** Puts the font file in the fonts folder and imports it from the font settings, as a user does. */
    private static Activity importFont(String file, byte[] data) throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
        fonts.mkdirs();
        Files.write(new File(fonts, file).toPath(), data);
        ReflectionHelpers.setStaticField(ReaderSettingsFontActivity.class, "mIsFirstSettingFontPath", true); // as a fresh start has it
        AppRun.shelf();
        Activity fa = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsFontActivity.class)
                .putExtra("EntryActivity", 155));
        fa.findViewById(R.id.btn_reader_settings_user_add_font_lise_footer).performClick();
        AlertDialog browse = ShadowAlertDialog.getLatestAlertDialog();
        ListView files = (ListView) browse.findViewById(R.id.reader_settings_browse_file_path);
        clickEntry(files, "fonts");
        clickEntry(files, file);
        browse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        return fa;
    }

    @Test
    public void importedFontIsCopiedListedAndChosenForTxt() throws Exception {
        Activity fa = importFont("MySerif.ttf", Files.readAllBytes(new File("stubs/server/data/fonts/MarketSerif.ttf").toPath()));
        String copy = ReaderDataEntry.getInstance().getCustomFontResDir() + File.separator + "MySerif.ttf";
        assertTrue(new File(copy).exists());
        ListView lv = (ListView) fa.findViewById(R.id.listview_reader_setting_reflow_theme);
        lv.performItemClick(null, 1, 1);
        assertEquals(copy, SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath());
    }

    @Test
    public void importedFontIsListedUnderItsTraditionalChineseName() throws Exception {
        byte[] font = Files.readAllBytes(new File("stubs/server/data/fonts/MarketSerif.ttf").toPath());
        byte[] name = "新細明體".getBytes("UTF-16BE");
        // The font's name table is replaced by one holding a single family name: Microsoft, Unicode BMP, Traditional Chinese.
        ByteBuffer ttf = ByteBuffer.allocate(font.length + 18 + name.length).put(font).putShort((short) 0).putShort((short) 1)
                .putShort((short) 18).putShort((short) 3).putShort((short) 1).putShort((short) 0x0404).putShort((short) 1)
                .putShort((short) name.length).putShort((short) 0).put(name);
        for (int i = 12; i < 12 + 16 * ttf.getShort(4); i += 16) {
            if (new String(font, i, 4, "ISO-8859-1").equals("name")) {
                ttf.putInt(i + 8, font.length).putInt(i + 12, 18 + name.length);
            }
        }
        Activity fa = importFont("MyMing.ttf", ttf.array());
        clickEntry((ListView) fa.findViewById(R.id.listview_reader_setting_reflow_theme), "新細明體");
    }

    @Test
    public void libraryAccountIsSavedAndEmptyUserRefused() throws Exception {
        AppRun.shelf();
        Activity a = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsSwitchApabiUser.class));
        ListView lv = (ListView) a.findViewById(R.id.listview_reader_setting_switch_user);
        for (String user : new String[] {"alice", ""}) {
            lv.performItemClick(lv.getChildAt(0), 0, 0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.destination_login_organization)).setText("Demo Library");
            ((EditText) d.findViewById(R.id.destination_apabi_login_user)).setText(user);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
        }
        assertEquals(a.getString(R.string.error_null_input), ShadowToast.getTextOfLatestToast());
        ApabiUserInfo info = new ApabiUserInfo();
        IOSettings.loadApabiUserInfo(info);
        assertEquals("Demo Library/alice", info.organization + "/" + info.user);
    }

    @Test
    public void accountsAreSwitchedFromBothAccountScreensOnAFreshInstall() throws Exception {
        AppRun.shelf();
        Activity[] screens = {AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsSwitchFanshuUser.class)),
                AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsSwitchUser.class))};
        String[] users = {"bob", "carol"};
        for (int i = 0; i < 2; i++) { // the store's row: alone on its own screen, below the library's on the other
            ListView lv = (ListView) screens[i].findViewById(R.id.listview_reader_setting_switch_user);
            lv.performItemClick(lv.getChildAt(i), i, i);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.destination_fanshu_login_user)).setText(users[i]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertEquals(users[i], IOSettings.loadFanshuUserInfo().getUserName());
        }
        ListView lv = (ListView) screens[1].findViewById(R.id.listview_reader_setting_switch_user);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.destination_login_organization)).setText("Demo Library");
        ((EditText) d.findViewById(R.id.destination_apabi_login_user)).setText("dave");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        ApabiUserInfo info = new ApabiUserInfo();
        IOSettings.loadApabiUserInfo(info);
        assertEquals("Demo Library/dave", info.organization + "/" + info.user);
    }

    @Test
    public void aboutIsReachedBelowTheOtherSettingsAndShowsTheVersion() throws Exception {
        AppRun.shelf();
        Activity home = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsHome.class));
        ListView aboutRows = home.findViewById(R.id.listview_reader_setting_about_reader);
        ((ScrollView) aboutRows.getParent().getParent()).scrollTo(0, 10000);
        Reader.tap(home, aboutRows.getChildAt(1));
        Activity about = AppRun.follow(home);
        assertTrue(about instanceof AboutApabiReader);
        assertTrue(shadowOf(about).getContentView() != null);
        assertEquals("1.0", ReaderDataEntry.getInstance().getReaderVersion());
    }

    @Test
    public void cebxRowsOpenTheFontScreenAndTheSpacingChoice() throws Exception {
        AppRun.shelf();
        Activity a = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsCEBXActivity.class));
        a.findViewById(R.id.cb_defaultStyle_reader_setting_cebx).performClick(); // the book's own style locks the rows
        ListView rows = a.findViewById(R.id.listview_reader_setting_cebx_read_mode_font);
        Reader.tap(a, rows.getChildAt(0));
        assertEquals(ReaderSettingsFontActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Reader.tap(a, rows.getChildAt(3));
        assertEquals(a.getString(R.string.reader_settings_reflow_line_space_discription),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Reader.tap(a, rows.getChildAt(2));
        AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.reader_settings_read_mode_flow), ((RadioButton) mode.findViewById(R.id.reader_common_mode_one)).getText().toString());
        assertEquals(a.getString(R.string.reader_settings_read_mode_fixed), ((RadioButton) mode.findViewById(R.id.reader_common_mode_two)).getText().toString());
    }

    @Test
    public void fileOpenedByAssociationIsCopiedAndOpened() throws Exception {
        File book = Books.txt(new File(Environment.getExternalStorageDirectory(), "Download"), "assoc.txt", "关联打开\n", "UTF-8");
        Activity splash = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReadingViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("FilePath")).getPath().endsWith("document/assoc.txt"));
        assertTrue(new File(store, "document/assoc.txt").exists());

        File odd = Books.txt(book.getParentFile(), "notes.xyz", "?", "UTF-8");
        ReflectionHelpers.setStaticField(ReaderToast.class, "mInstance", null); // the toasts' debounce is not under test
        ShadowToast.reset();
        splash = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(odd))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            AppRun.settle();
        }
        assertEquals(splash.getString(R.string.error_unsupported_file_format), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
