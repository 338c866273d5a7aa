/*
 * Holds the title, message, button captions and callback for a two-button AlertDialog; subclasses
 * fill these in through the setters and then show it with doModal. The left button reports
 * onConfirmOK, and the right button cancels the dialog and reports onConfirmQuit to the
 * OnConfirmDialog given at construction.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

public class ConfirmDialogBase
{
    private String mTitle = null;
    private String mConfirmMessage = null;
    private String mLeftBtnCaption = null;
    private String mRightBtnCaption = null;
    private Context mContext;
    private OnConfirmDialog mOnConfirmDlg = null;

    public ConfirmDialogBase(Context context, OnConfirmDialog onConfirmDlg)
    {
        mContext = context;
        mOnConfirmDlg = onConfirmDlg;
    }

    public void setTitleId(int resId)
    {
        mTitle = mContext.getString(resId);
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setConfirmMessage(int resId)
    {
        mConfirmMessage = mContext.getString(resId);
    }

    public void setConfirmMessage(String msg)
    {
        mConfirmMessage = msg;
    }

    /**
     * The default captions are the same OK and cancel strings used by the other dialogs in this
     * package.
     */
    protected void setDefaultBtnCaptions()
    {
        setCaptionsOfButtons(R.string.btn_gotopage_Ok, R.string.btn_gotopage_Cancle);
    }

    protected void setCaptionsOfButtons(int leftBtnId, int rightBtnId)
    {
        mLeftBtnCaption = mContext.getString(leftBtnId);
        mRightBtnCaption = mContext.getString(rightBtnId);
    }

    /**
     * Requires all four strings, while doModal itself needs only the title and hides a missing
     * message.
     */
    protected boolean isReadyForDoModal()
    {
        return (mTitle != null && mConfirmMessage != null
                && mLeftBtnCaption != null && mRightBtnCaption != null);
    }

    protected void doModal()
    {
        // Without a title nothing is shown, and neither callback will fire.
        if (mTitle == null)
        {
            Log.e("ConfirmDialogBase", "input error , title must be set.");
            return;
        }

        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout dlgView = (LinearLayout)factory.inflate(R.layout.confirm_dlg, null);

        TextView confirmTextView = (TextView)dlgView.findViewById(R.id.confirm_message);

        // A null message gives a dialog with only a title and buttons; GONE also removes the text
        // view's space.
        if (mConfirmMessage == null)
        {
            confirmTextView.setVisibility(View.GONE);
        }
        else
        {
            confirmTextView.setText(mConfirmMessage);
        }

        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setTitle(mTitle);
        dlg.setView(dlgView);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                mOnConfirmDlg.onConfirmOK();
            }
        };
        dlg.setButton(mLeftBtnCaption, okListener);

        DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancelling before reporting closes the dialog; the OK path relies on AlertDialog
                // dismissing itself after a button click.
                dialog.cancel();
                mOnConfirmDlg.onConfirmQuit();
            }
        };
        dlg.setButton2(mRightBtnCaption, quitListener);
        dlg.show();
    }
 
}
