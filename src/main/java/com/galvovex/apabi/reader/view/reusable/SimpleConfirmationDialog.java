package com.galvovex.apabi.reader.view.reusable;

import android.content.Context;

/*
 * Shows a confirmation dialog to let user choose from, e.g.: DELETE or CANCEL.
 */
public final class SimpleConfirmationDialog extends ConfirmDialogBase
{
    // show the simple confirmation dialog.
    public SimpleConfirmationDialog(Context context, int titleResId, OnConfirmDialog onConfirmDlg)
    {
        // No message is set, so doModal hides the message view; only the title and the OK/Cancel
        // buttons show.
        super(context, onConfirmDlg);
        setTitleId(titleResId);
        setDefaultBtnCaptions();
        doModal();
    }

    public SimpleConfirmationDialog(Context context, String title, OnConfirmDialog onConfirmDlg)
    {
        super(context, onConfirmDlg);
        setTitle(title);
        setDefaultBtnCaptions();
        doModal();
    }
}
