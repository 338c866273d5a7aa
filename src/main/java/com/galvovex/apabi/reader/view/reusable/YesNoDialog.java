package com.galvovex.apabi.reader.view.reusable;

import android.content.Context;

import com.galvovex.apabi.reader.R;

/*
 * Show a YesNO dialog.
 * 
 * @param context
 * @param titleId
 * @param confirmMessageId
 * @param onConfirmDlg
 */
public class YesNoDialog extends ConfirmDialogBase
{
    public YesNoDialog(Context context, int titleId, int confirmMessageId, OnConfirmDialog onConfirmDlg)
    {
        super(context, onConfirmDlg);
        
        super.setTitleId(titleId);
        super.setConfirmMessage(confirmMessageId);
        // The left "yes" button calls onConfirmOK, and the right "no" button calls onConfirmQuit.
        super.setCaptionsOfButtons(R.string.reader_yes, R.string.reader_no);
        super.doModal();
    }
}
