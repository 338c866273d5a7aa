/*
 * Pairs a bitmap with a CommonRect so both travel as one value. The constructor and setters store
 * the given references as they are.
 */
package com.galvovex.apabi.domain;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;

public class ImageAndCommonRectFromVideoInfo {

    private Bitmap videoBitmap;
    private CommonRect commonRect;

    public ImageAndCommonRectFromVideoInfo(Bitmap bm, CommonRect cr) {
        this.videoBitmap = bm;
        this.commonRect = cr;
    }

    public Bitmap getVideoBitmap() {
        return this.videoBitmap;
    }

    public void setVideoBitmap(Bitmap videoBitmap) {
        this.videoBitmap = videoBitmap;
    }

    public CommonRect getCommonRect() {
        return this.commonRect;
    }

    public void setCommonRect(CommonRect commonRect) {
        this.commonRect = commonRect;
    }

}
