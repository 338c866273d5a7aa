/*
 * Lets the user pick a screen brightness in a seek-bar dialog, starting from the value stored in
 * the common settings. The bar works on an offset scale where progress 0 is
 * SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE, and the label shows the formatted value as the bar
 * moves. OK stores the chosen value back into the settings and reports its formatted text to the
 * optional listener; cancel closes without storing.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.ScreenUtil;

public class ScreenBrightnessDlg
{
	private Activity mActivity = null;
	private AlertDialog mScreenLightDlg = null;
	private OnScreenChangeListener mOnScreenChangeListener = null;

	/**
	 * A null activity leaves mActivity null, and onScreenLight then shows nothing.
	 */
	public ScreenBrightnessDlg(Activity activity)
	{
		if (activity != null)
		{
			mActivity = activity;
		}
	}

	public ScreenBrightnessDlg(Activity activity,
			OnScreenChangeListener onScreenChangeListener)
	{
		if (activity != null)
		{
			mActivity = activity;
		}
		
		if(onScreenChangeListener != null)
		{
			mOnScreenChangeListener = onScreenChangeListener;
		}
	}

	public void onScreenLight()
	{
		if (mActivity == null)
		{
			return;
		}

		// The dialog is created anew on every call, since a dialog shown once keeps the layout it
		// was first shown with.
		mScreenLightDlg = new AlertDialog.Builder(mActivity).create();

		// 设置布局
		final RelativeLayout screenLightLayout = (RelativeLayout) mScreenLightDlg
				.getLayoutInflater().inflate(
						R.layout.reader_settings_screen_light_dlg, null);
		mScreenLightDlg.setTitle(mActivity
				.getString(R.string.reader_settings_set_screen_light_discription));
		mScreenLightDlg.setView(screenLightLayout);
		// 显示亮度的文本框
		final int lastLight = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
		
		final TextView valueScreenLight = (TextView) screenLightLayout
				.findViewById(R.id.reader_settings_screen_light_value);
		valueScreenLight.setText(ScreenUtil.formatScreenLight(lastLight));

		// 滚动选择器
		final SeekBar selScreenLight = (SeekBar) screenLightLayout
				.findViewById(R.id.reader_settings_screen_light_seek_bar);
		// Progress runs from 0 to 205, so brightness covers MIN_SCREEN_BRIGHTNESS_VALUE up to 205
		// above it; for example, a stored value 100 above the minimum puts the thumb at 100.
		selScreenLight.setMax(205);
		selScreenLight.setProgress(lastLight - SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE);

		selScreenLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				valueScreenLight.setText(ScreenUtil.formatScreenLight(seekBar
						.getProgress() + SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE));
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Fires on each change while dragging, so the label tracks the thumb;
				// onStopTrackingTouch repeats the same update when the touch ends.
				valueScreenLight.setText(ScreenUtil.formatScreenLight(seekBar
						.getProgress() + SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE));
			}
		});

		mScreenLightDlg.setButton(mActivity.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Converts the bar position back to the stored scale by adding the minimum
						// again.
						int light = selScreenLight.getProgress() + SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE;
						if (light == lastLight)
						{
							dialog.dismiss();
						}

						// The listener receives the same formatted text the label shows.
						SettingsInfo.getInstance().getCommonSettings().setScreenLightState(light);
						if (mOnScreenChangeListener != null)
						{
							String brightness = ScreenUtil
									.formatScreenLight(light);
							mOnScreenChangeListener
									.onScreenBrightnessChange(brightness);
						}
						dialog.dismiss();
					}
				});

		mScreenLightDlg.setButton2(mActivity
				.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Cancel leaves the stored brightness untouched.
						dialog.dismiss();
					}
				});
		mScreenLightDlg.show();
	}

	public interface OnScreenChangeListener
	{
		void onScreenBrightnessChange(String brightness);
	}
}
