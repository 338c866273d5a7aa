package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.testutil.Books;
import com.galvovex.apabi.testutil.Reader;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.stubserver.LocalServer;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Downloading a font from the font list into Fstore, which FontReceiver then records. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {

    @Test
    public void downloadsTheChosenFontAndRecordsIt() throws Exception {
        LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HashSet<String> names = new HashSet<String>();
        names.add("MarketSans");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderSettingsDownloadFontActivity.class)
                .putExtra("NeedDownloadFontName", names).putExtra("NeedDownloadFontDetail", fontList());
        Activity screen = Robolectric.buildActivity(ReaderSettingsDownloadFontActivity.class, intent).setup().get();
        File fstore = new File(AndroidUtil.getFilePath(screen, "ApabiReader", "ixravik/Fstore"));
        File settings = new File(fstore, "set_fonts.xml");
        for (int i = 0; i < 100 && ((ListView) screen.findViewById(R.id.lv_activity_reader_settings_download_font)).getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ListView list = (ListView) screen.findViewById(R.id.lv_activity_reader_settings_download_font);
        list.getChildAt(0).findViewById(R.id.bt_downloadStatus_download_font_item).performClick();
        for (int i = 0; i < 200 && !settings.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(new File(fstore, "MarketSans.ttf").length() > 0);
        assertTrue(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("<fontFileName>MarketSans.ttf</fontFileName>"));
    }

    @Test
    public void cebxBookListsDownloadsAndUsesTheFontsItNeeds() throws Exception {
        LocalServer.start();
        File book = Books.txt(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), "set.cebx",
                "CEBX\nfonts: MarketSerif, NoSuchFace\n\nSet in a face of the font server.\n", "UTF-8");
        Reader r = Reader.open(book);
        File fstore = new File(AndroidUtil.getFilePath(r.reader, "ApabiReader", "ixravik/Fstore"));
        for (int i = 0; i < 100 && !new File(fstore, "font.json").exists(); i++) {
            Reader.settle();
        }
        Bitmap before = r.reader.getPageDatas().getCurPage().getPageBitmapData().copy(Bitmap.Config.ARGB_8888, false);
        r.click(R.id.btn_set);
        Intent needs = new Intent(r.reader, ReaderSettingsDownloadFontActivity.class).putExtras(r.follow().getIntent());
        ListView list = (ListView) Robolectric.buildActivity(ReaderSettingsDownloadFontActivity.class, needs).setup().get()
                .findViewById(R.id.lv_activity_reader_settings_download_font);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Reader.settle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MARKETSERIF", ((TextView) list.getChildAt(0).findViewById(R.id.tv_fontName_download_font_item)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bt_downloadStatus_download_font_item).performClick();
        for (int i = 0; i < 100 && !new File(fstore, "MarketSerif.ttf").exists(); i++) {
            Reader.settle();
        }
        DownloadTask task = OkDownload.getInstance().getTaskMap().get("MarketSerif");
        for (int i = 0; i < 100 && task.progress.status != Progress.FINISH; i++) {
            Reader.settle();
        }
        Reader.settle();
        // A second tap on the downloaded font starts no download.
        list.getChildAt(0).findViewById(R.id.bt_downloadStatus_download_font_item).performClick();
        assertSame(task, OkDownload.getInstance().getTaskMap().get("MarketSerif"));
        r.leave();
        assertFalse(before.sameAs(Reader.read(book).reader.getPageDatas().getCurPage().getPageBitmapData()));
    }

    /** The "fonts" array of the font list, as the shelf stores it. */
    private static String fontList() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://fonts.reader.example/fonts").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = con.getOutputStream()) {
            out.write("{\"fontName\":[]}".getBytes("UTF-8"));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("fonts").toString();
    }
}
