/*
 * Holds a fixed-layout page's crop type, x and y offsets and screen orientation.
 */
package com.galvovex.apabi.domain.doc.info;

public class FixedPageInfo {

    public int pageCropType;

    public float pageOffsetX;

    public float pageOffsetY;

    public int screenOrientation;
}
