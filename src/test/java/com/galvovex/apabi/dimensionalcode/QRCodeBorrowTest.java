package com.galvovex.apabi.dimensionalcode;

import android.app.Activity;

import com.camera.qrcode.QRCodeCamera;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Borrowing by QR code: the scanned address is signed, and the licence server refuses the voucher. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeBorrowTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        ReaderDataEntry.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static String scan(String code) throws InterruptedException {
        QRCodeCamera.showCode(code);
        Activity camera = Robolectric.setupActivity(CameraCaptureActivity.class);
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aBorrowCodeEndsInTheLicenceRefusalAndAnyOtherCodeInItsErrorCode() throws Exception {
        assertEquals("Licence refused",
                scan("http://www.bookshop.example/mobilelib?api=borrow&metaid=b1005&username=alice&pwd=YWxpY2UxMjM="));
        Thread.sleep(3100); // ReaderToast drops a toast within 3 s of a long one
        assertEquals("Error code 2411", scan("http://www.bookshop.example/about"));
    }
}
