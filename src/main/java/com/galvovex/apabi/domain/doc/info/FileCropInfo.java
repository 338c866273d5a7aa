/*
 * Holds a page-crop setting: a crop type, a parity flag, and separate width, height, x and y for
 * odd and even pages.
 */
package com.galvovex.apabi.domain.doc.info;

public class FileCropInfo {

    public int fieldID;
    public int pageCropType;
    public int parityEnabled;
    public float pageCropOddWidth;
    public float pageCropOddHeight;
    public float pageCropOddX;
    public float pageCropOddY;
    public float pageCropEvenWidth;
    public float pageCropEvenHeight;
    public float pageCropEvenX;
    public float pageCropEvenY;
}
