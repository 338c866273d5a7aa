/*
 * Builds a ConfirmDialogBase from a title, a message and the default OK and cancel captions, and
 * shows it at once, so creating an instance is what displays the dialog; button presses go to the
 * given OnConfirmDialog.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.content.Context;

/*
 * Shows a confirmation dialog to let user choose from, e.g.: DELETE or CANCEL.
 */
public final class ConfirmationDialog extends ConfirmDialogBase
{
    public ConfirmationDialog(Context context, int titleResId, int confirmMsgResId,
            OnConfirmDialog onConfirmDlg)
    {
        super(context, onConfirmDlg);
        
        setConfirmMessage(confirmMsgResId);
        setTitleId(titleResId);
        setDefaultBtnCaptions();
        doModal();
    }

    public ConfirmationDialog(Context context, String title, String confirmMsg,
                              OnConfirmDialog onConfirmDlg)
    {
        super(context, onConfirmDlg);
        setConfirmMessage(confirmMsg);
        setTitle(title);
        setDefaultBtnCaptions();
        doModal();
    }
}
