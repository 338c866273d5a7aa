/*
 * Shows an alert dialog with a seek bar and a numeric label as soon as the full constructor runs.
 * The constructor clamps the range, then onScreenLight builds the view, sets the bar, and wires
 * the callbacks. While the user drags, the label and the optional listener receive onChange.
 * Releasing the bar sends onStop. The OK button sends onOk with the final progress.
 */
package com.galvovex.apabi.reader.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

public class SeekBarDialog {

    /**
     * Upper bound for the configured maximum; any larger max passed in is reduced to this.
     */
    private static final int MAX_INT = 65535;
    private String mTitle;
    private int mMin = 0;
    private int mMax = MAX_INT;
    private TextView mTextView;
    private int mOriginal = 0;
    private Context mContext;
    private AlertDialog mSeekBarDialog;
    private SeekBar mSeekBar;
    private SeekBarDialog.OnSeekBarChangeListener mOnSeekBarChangeListener;

    
    SeekBarDialog(Context context, String title, int max, int min) {
    	
    }
    
    SeekBarDialog(Context context, String title, int max, int min, int original, 
    		SeekBarDialog.OnSeekBarChangeListener listener) {
        mContext = context;
        mTitle = title;
        mMin = min;
        mMax = max;
        
        // The range is clamped before onScreenLight uses it: a max of 70000 becomes 65535, and a
        // min of -5 becomes 0.
        if(mMax > MAX_INT){
        	mMax = MAX_INT;
        }
        
        if(mMin < 0){
        	mMin = 0;
        }
        
        mOnSeekBarChangeListener = listener;
        mOriginal = original;
        // The dialog is created before onScreenLight, which inflates from it and fills it.
        mSeekBarDialog = new AlertDialog.Builder(mContext).create();
        // onScreenLight ends with show(), so constructing the object displays the dialog
        // immediately.
        onScreenLight();
    }
	
	/**
	 * 屏幕亮度 对话框	 
	 */
	private void onScreenLight() {
		RelativeLayout screenLightLayout = (RelativeLayout) mSeekBarDialog.getLayoutInflater().inflate(
				R.layout.reader_settings_screen_light_dlg, null);
		
		if(mTitle != null){
			mSeekBarDialog.setTitle(mTitle);
		}
	
		mSeekBarDialog.setView(screenLightLayout);
		
		mTextView = (TextView)screenLightLayout.findViewById(R.id.reader_settings_screen_light_value);
		mTextView.setText(String.valueOf(mOriginal));
		
        mSeekBar = (SeekBar) screenLightLayout.findViewById(R.id.reader_settings_screen_light_seek_bar);
        // The bar runs from 0 to max - min, floored at 0. With max 255 and min 10, the bar's max
        // is 245. Callbacks get this raw progress, which has no min added.
        int helper = mMax - mMin;
        if(helper < 0){
        	helper = 0;
        }
        mSeekBar.setMax(helper);
        // setMax comes first so the original value is not clamped to the bar's previous maximum.
        // The listener is attached after this, so the initial value fires no callback.
        mSeekBar.setProgress(mOriginal);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the label is refreshed and the listener gets onStop with the final
				// position.
				mTextView.setText(String.valueOf(seekBar.getProgress()));
				if(mOnSeekBarChangeListener != null){
					mOnSeekBarChangeListener.onStop(seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every progress change rewrites the label with the raw number. This replaces any
				// text set through the two setter methods below.
				mTextView.setText(String.valueOf(progress));		
				if(mOnSeekBarChangeListener != null){
					mOnSeekBarChangeListener.onChange(progress);
				}
			}
        });
    
		mSeekBarDialog.setButton(mContext.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if(mOnSeekBarChangeListener != null){
							// OK passes the bar's current progress to onOk before dismissing.
							mOnSeekBarChangeListener.onOk(mSeekBar.getProgress());
						}
						dialog.dismiss();

					}
				});

		mSeekBarDialog.setButton2(mContext.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Cancel only dismisses, with no listener call, so values already sent
						// through onChange are not reverted here.
						dialog.dismiss();

					}
				});
		mSeekBarDialog.show();
	}
	
	public interface OnSeekBarChangeListener{
		public void onChange(int progress);
		public void onStop(int progress);
		public void onOk(int progress);
	}
	
	/**
	 * Replaces the label text; null is ignored. The next progress change overwrites it with the
	 * number.
	 */
	public void setOriginalText(String str){
		if(str != null){
			mTextView.setText(str);
		}
	}
	
	public void setTextOnProgressChanged(String str){
		if(str != null){
			mTextView.setText(str);
		}
	}
}
