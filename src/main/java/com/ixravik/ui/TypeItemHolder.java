package com.ixravik.ui;

import android.widget.Button;
import android.widget.ImageView;

/**
 * 字体列表一行的视图缓存：预览图和状态按钮
 */
class TypeItemHolder {
	ImageView mTitle;
	Button mDiscription;
}
