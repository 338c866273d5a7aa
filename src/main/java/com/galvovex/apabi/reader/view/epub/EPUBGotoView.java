/*
 * Shows a dialog for jumping to a position in an EPUB book by percentage, with a seek bar that
 * updates the chapter title and the percent label as it moves. The host supplies the context, the
 * inflater, the current position and the titles through EPUBGotoViewCaller. It receives the chosen
 * position in gotoPosition when OK is pressed. posPercent holds the selection shared between the
 * seek bar listener and the OK button.
 */
package com.galvovex.apabi.reader.view.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.reader.R;

import java.text.DecimalFormat;

public class EPUBGotoView {
	
	private AlertDialog mGotoPageDlg = null;
	private SeekBar mGotoPageSeekBar = null;
	private EPUBGotoViewCaller mCaller = null;
	
	/**
	 * The fraction of the book, from 0 to 1 in steps of 0.0001.
	 */
	private float posPercent = 0;
	
	public void show(EPUBGotoViewCaller caller) {
		
		mCaller = caller;
		
		RelativeLayout gotoPageDlgview = (RelativeLayout)mCaller.getLayoutInflater().
															inflate(R.layout.view_epub_goto_page, null);
        
		final TextView curChapter = (TextView) 
		gotoPageDlgview.findViewById(R.id.current_chapter_content);
		final TextView curPagePercent = (TextView) 
        gotoPageDlgview.findViewById(R.id.current_percent_content);   
        
        posPercent = mCaller.getCurPosPercent();
        // Rounds to hundredths of a percent, half up: 0.12345 gives 1234.5, which rounds to 1235
        // and is shown as 12.35%.
        float curPercent = posPercent * 10000.0f;
        int progress = (int)curPercent;
        if (curPercent - progress >= 0.5) {
        	progress++;
        }
        
        curChapter.setText(getShortenedTitle(mCaller.getPosInfo()));
        curPagePercent.setText(getCurrentPercent(progress));

        mGotoPageSeekBar = (SeekBar)gotoPageDlgview.findViewById(R.id.gotopage_seekbar);  
        // Bar positions 0 to 9999 stand for 1 to 10000 hundredths of a percent, so the bar is set
        // one below the rounded value.
        mGotoPageSeekBar.setMax(9999);
        mGotoPageSeekBar.setProgress(progress-1);
        
        mGotoPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				Integer nPregress = seekBar.getProgress();
				nPregress++;
				posPercent = nPregress / 10000.0f;
				curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));

				curPagePercent.setText(getCurrentPercent(nPregress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Position 1234 becomes 0.1235 and the label 12.35%, and the title is looked up
				// for that fraction on every change.
				posPercent = (progress+1) / 10000.0f;
				curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));
				curPagePercent.setText(getCurrentPercent(progress+1));
			}
        	
        });
         
        Context context = mCaller.getContext();
        mGotoPageDlg = new AlertDialog.Builder(context).create();
        mGotoPageDlg.setTitle(R.string.dlg_gotopage_title);
        mGotoPageDlg.setView(gotoPageDlgview);

        //OK button
        mGotoPageDlg.setButton(context.getText(R.string.btn_gotopage_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {  
                        dialog.dismiss();
                		// Sends the last fraction chosen on the bar, or the starting fraction if
                		// the bar was not moved.
                		mCaller.gotoPosition(posPercent);

                    }
                });
        
       //Cancle button
       mGotoPageDlg.setButton2(context.getText(R.string.btn_gotopage_Cancle),
                new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {                    
                        dialog.dismiss();                 
                    }
                });

        //goto Dialog
        mGotoPageDlg.show();
	}
		
	private String getShortenedTitle(DocPositionInfo posInfo) {  
		String strChapter = mCaller.getTitle(posInfo);
		if(strChapter == null || strChapter.length() == 0) {
			return "";
		}
		
		Context context = mCaller.getContext();
		// multi-byte titles are shown shorter than single-byte ones
		if(strChapter.getBytes().length > strChapter.length()) {
			if(strChapter.length() > 13) {
				return (strChapter.substring(0, 12) + context.getString(com.galvovex.apabi.reader.R.string.suspention_points));
				
			} else {
				return strChapter;
			}
			
		} else {
			if(strChapter.length() > 26) {
				return (strChapter.substring(0, 25) + context.getString(com.galvovex.apabi.reader.R.string.suspention_points));
				
			} else {
				return strChapter;
			}
		}
	}
	
	private String getCurrentPercent(int progress) {
		
		// progress is in hundredths of a percent, so 1235 formats as 12.35 between the prefix and
		// tail strings.
		DecimalFormat decFormat = new DecimalFormat("0.00");

		String formatPercent = decFormat.format(progress
				/ 100.0f).toString();
        Context context = mCaller.getContext();

        return context.getString(R.string.current_percent_content) + formatPercent+
                    		context.getString(R.string.current_percent_content_tail);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Does nothing before show has created the seek bar; landscape uses smaller vertical
		// padding than portrait.
		if (mGotoPageSeekBar == null || newConfig == null) {
			return;
		}
		
		int orien = newConfig.orientation;
		if(orien == Configuration.ORIENTATION_LANDSCAPE) {
			mGotoPageSeekBar.setPadding(15, 5, 15, 5);
		} else {
			mGotoPageSeekBar.setPadding(15, 15, 15, 15);
		}
		
		mGotoPageSeekBar.refreshDrawableState();

	}
}
