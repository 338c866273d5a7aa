/*
 * Bundle of the views drawn for one book cover, plus an id string; the public fields are set
 * directly and the class has no logic.
 */
package com.galvovex.apabi.reader.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.reader.readershelf.CProgressBar;

public class CoverHolder {
    public ImageView cover;
    public ImageView shadow;
    public String holderID;
    public CProgressBar progressBar;
    public TextView upperLayer;
    //放在封面上层的view
    public View coverShadow;
    public ImageView mTimeOutIcon;
    //显示书籍是否加锁的icon
    public ImageView mSecurityIcon;
    public ImageView mSelectorIcon;
}
