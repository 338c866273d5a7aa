/*
 * Shows a dialog for jumping to a position in the book, with a seek bar in steps of 1/10000 of the
 * book. As the bar moves, the dialog shows the chapter title and percentage for that position,
 * looked up through the caller. The chosen fraction is kept in `posPercent`, which both the bar
 * listener and the OK button use; OK passes it to `gotoPosition`. Bar value v stands for the
 * fraction (v+1)/10000. `onConfigurationChanged` adjusts the padding of the bar from the last
 * `show`.
 */
package com.galvovex.apabikit.view.epub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;

import java.text.DecimalFormat;

public class EPUBGotoView
{
    private AlertDialog mGotoPageDlg = null;
    private SeekBar mGotoPageSeekBar = null;
    private EPUBGotoViewCaller mCaller = null;

    /**
     * The fraction from 0 to 1 that OK sends. Until the bar moves it keeps the caller's unrounded
     * current value.
     */
    private float posPercent = 0.0f;

    public void show(EPUBGotoViewCaller caller)
    {

        mCaller = caller;
        RelativeLayout gotoPageDlgview = (RelativeLayout) mCaller.getLayoutInflater().inflate(R.layout.view_epub_goto_page, null);

        final TextView curChapter = (TextView) gotoPageDlgview.findViewById(R.id.current_chapter_content);
        final TextView curPagePercent = (TextView) gotoPageDlgview.findViewById(R.id.current_percent_content);

        final float curPercent = mCaller.getCurPosPercent();

        posPercent = curPercent;

        // Rounds half up to a whole step; for example, 0.12345 gives 1234.5, which rounds to 1235
        // steps.
        float delta = curPercent * 10000.0f;

        int progress = 0;

        progress = (int) (delta);

        if (delta - progress >= 0.5)
        {
            progress++;
        }

        curChapter.setText(getShortenedTitle(mCaller.getPosInfo()));
        curPagePercent.setText(getCurrentPercent(progress));

        mGotoPageSeekBar = (SeekBar) gotoPageDlgview.findViewById(R.id.gotopage_seekbar);
        mGotoPageSeekBar.setMax(9999);
        // Shifts down one because bar value v means step v+1. At 0 % this asks for -1, which
        // `ProgressBar` clamps to 0.
        mGotoPageSeekBar.setProgress(progress - 1);
        mGotoPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                // Uses the same +1 mapping as `onProgressChanged`.
                Integer nPregress = seekBar.getProgress();
                nPregress = nPregress + 1;
                // 加一的原因：阅读器中，第一页是索引0，而不是1
                // 它和阅读进度并不一致
                posPercent = (float) nPregress / 10000.0f;
                curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));
                curPagePercent.setText(getCurrentPercent(nPregress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Bar 0 maps to 0.0001 and bar 9999 to 1.0, so the bar can never select exactly 0.
                posPercent = (progress + 1.0f) / 10000.0f;
                // 加一的原因：阅读器中，第一页是索引0，而不是1
                // 它和阅读进度并不一致
                curChapter.setText(getShortenedTitle(mCaller.getPosInfo(posPercent)));
                curPagePercent.setText(getCurrentPercent(progress + 1));
            }
        });

        Context context = mCaller.getContext();

        mGotoPageDlg = new AlertDialog.Builder(context).create();
        mGotoPageDlg.setTitle(R.string.dlg_gotopage_title);
        mGotoPageDlg.setView(gotoPageDlgview);
        mGotoPageDlg.setButton(context.getText(R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {

                dialog.dismiss();
                // Dismisses the dialog first, then jumps.
                mCaller.gotoPosition(posPercent);

            }
        });
        mGotoPageDlg.setButton2(context.getText(R.string.btn_gotopage_Cancle), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.dismiss();

            }
        });
        mGotoPageDlg.show();
    }

    /**
     * Treats a title whose encoded bytes outnumber its characters as wide text. Wide titles over
     * 13 characters keep 12; others over 26 keep 25, each followed by the suspension-point string.
     * For example, a 30-character ASCII title becomes its first 25 characters plus that string.
     */
    private String getShortenedTitle(DocPositionInfo posInfo)
    {

        String strChapter = mCaller.getTitle(posInfo);

        if (strChapter == null || strChapter.length() == 0) { return ""; }

        Context context = mCaller.getContext();

        // strChapter.getBytes().length值显示时字符串的长度
        // strChapter.length()是字符串的实际长度
        // 两个长度不相等，则是中文
        // 长度相等，则是英文 英文一行可以比中文多一倍
        if (strChapter.getBytes().length > strChapter.length())
        {
            if(strChapter.length() > 13)
            {
                return strChapter.substring(0, 12) + context.getString(R.string.suspention_points);
            }

            return strChapter;
        }
        else
        {
            if(strChapter.length() > 26)
            {
                return strChapter.substring(0, 25) + context.getString(R.string.suspention_points);
            }
            return strChapter;
        }

    }

    /**
     * `progress` is in 1/10000 units, so dividing by 100 gives a percentage with two decimals;
     * 1235 shows as "12.35".
     */
    private String getCurrentPercent(int progress)
    {
        String show;
        DecimalFormat decFormat = new DecimalFormat("0.00");
        String formatPercent = decFormat.format((float) progress / 100.0f).toString();
        Context context = mCaller.getContext();
        show = context.getString(R.string.current_percent_content) + formatPercent + context.getString(R.string.current_percent_content_tail);

        return show;
    }

    /**
     * 根据屏幕方向调整进度条的内边距
     * 
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Does nothing until `show` has created the bar.
        if (mGotoPageSeekBar == null || newConfig == null) { return; }
        // Landscape gets less vertical padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mGotoPageSeekBar.setPadding(15, 5, 15, 5);
        }
        else
        {
            mGotoPageSeekBar.setPadding(15, 15, 15, 15);
        }
        mGotoPageSeekBar.refreshDrawableState();
    }
}
