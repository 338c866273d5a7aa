// Stand-in for the phone camera's QR code scanner: a device, so the text of the code in view is handed in, not read from a picture.
package com.camera.qrcode;

public class QRCodeCamera {
    private static String sCodeInView;

    /** Holds a code in front of the camera; the next scan reads it. */
    public static void showCode(String text) {
        sCodeInView = text;
    }

    /** The text of the code in view, or null when there is none; a code is read once. */
    public static String scan() {
        String text = sCodeInView;
        sCodeInView = null;
        return text;
    }
}
