package com.galvovex.apabi.reader.view.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a selection: sign-in is never granted, and the 140-character rule applies. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static Activity share(Class<? extends Activity> handler, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), handler)
                .putExtra("ShareTitle", "#Winter Poems# ").putExtra("ShareContent", text);
        return Robolectric.buildActivity(handler, intent).setup().get();
    }

    private static String submit(Activity handler) throws InterruptedException {
        Thread.sleep(3100); // ReaderToast drops a toast within 3 s of a long one
        handler.findViewById(R.id.btn_reader_reading_mode_share_submit).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tencentWeiboSendsNothingWithoutSignIn() throws Exception {
        Activity qq = share(ReaderShareQQHandler.class, "Poems written during one long winter.");
        assertEquals(Authorize.class.getName(), shadowOf(qq).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先授权", submit(qq));
    }

    @Test
    public void sinaFailsToSignInAndLongTextIsRefused() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 140; i++) {
            text.append('雪');
        }
        Activity sina = share(ReaderShareSinaHandler.class, text.toString());
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) sina.findViewById(R.id.btn_reader_reading_mode_share_content_count)).getText().toString()
                .endsWith("8"));
        assertEquals(sina.getString(R.string.reader_reading_mode_share_content_max_length), submit(sina));
    }
}
