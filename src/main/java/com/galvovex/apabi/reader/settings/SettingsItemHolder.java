/*
 * Holds the child views of one settings row, so adapters can keep it in the row's tag and skip
 * repeated findViewById lookups.
 */
package com.galvovex.apabi.reader.settings;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 设置项持有类
 *
 */
public class SettingsItemHolder {
	public RelativeLayout item;
	public TextView  mTitle;
	public TextView  mDiscription;
	public ImageView mNextIcon;
	public ImageView mOnCheck;
	public ImageView mMoreIcon;
	public TextView mValue;
}
