/*
 * Pairs a Bitmap with a CommonRect so both travel as one value. The constructor sets both fields,
 * and either can be replaced through its setter without any null check.
 */
package com.galvovex.apabikit.domain;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;

public class ImageAndCommonRectFromVideoInfo {
	
    private Bitmap videoBitmap;
    private CommonRect commonRect;
    
    public ImageAndCommonRectFromVideoInfo(Bitmap videoBitmap,CommonRect commonRect) {
    	this.videoBitmap = videoBitmap;
	    this.commonRect = commonRect;
	}
	
	public Bitmap getVideoBitmap() {
		return videoBitmap;
	}
	public void setVideoBitmap(Bitmap videoBitmap) {
		this.videoBitmap = videoBitmap;
	}
	public CommonRect getCommonRect() {
		return commonRect;
	}
	public void setCommonRect(CommonRect commonRect) {
		this.commonRect = commonRect;
	}

}
