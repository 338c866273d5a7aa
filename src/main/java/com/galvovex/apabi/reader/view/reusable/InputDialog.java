/*
 * Shows a text-entry AlertDialog as soon as it is constructed, prefilled with a default value, and
 * passes the typed text or a cancellation to an OnInputDialog. Both constructors store their
 * values through constructor, which then calls doModal. doModal inflates the layout, asks for the
 * soft keyboard and wires the OK and cancel buttons.
 */
package com.galvovex.apabi.reader.view.reusable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvovex.apabi.reader.R;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Shows a input dialog to let user input some words.
 */
public final class InputDialog
{
    private Context mContext;
    private String mTitle;
    private String mDefaultValue;
    private OnInputDialog mOnResponseDlg = null;

    public InputDialog(Context context, int titleId, int defaultValueId,
                       OnInputDialog onResponseDlg)
    {
        // Resource ids are resolved here so that both public constructors end in the same
        // String-based path.
        String title = context.getString(titleId);
        String defaultValue = context.getString(defaultValueId);
        constructor(context, title, defaultValue, onResponseDlg);
    }

    public InputDialog(Context context, String title, String defaultValue,
                       OnInputDialog onResponseDlg)
    {
        constructor(context, title, defaultValue, onResponseDlg);
    }

    private void constructor(Context context, String title, String defaultValue,
                             OnInputDialog onResponseDlg)
    {
        mContext = context;
        mTitle = title;
        mDefaultValue = defaultValue;
        mOnResponseDlg = onResponseDlg;
        
        doModal();
    }
    
    private void doModal()
    {
        LayoutInflater factory = LayoutInflater.from(mContext);
        final RelativeLayout dlgView = (RelativeLayout)factory.inflate(R.layout.input_dlg, null);
        final EditText inputBox = (EditText)dlgView.findViewById(R.id.input_box);
        // With a null default the box starts empty.
        if (mDefaultValue != null)
        {
            inputBox.setText(mDefaultValue);
        }
        
        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setTitle(mTitle);
        dlg.setView(dlgView);
        
        // This runs before dlg.show(), which is why showSoftInput delays the keyboard request
        // itself.
        showSoftInput(inputBox);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The text is passed as typed, so an empty box yields an empty string.
                mOnResponseDlg.onInputOK(inputBox.getText().toString());
            }
        };
        dlg.setButton(mContext.getText(R.string.btn_gotopage_Ok), okListener);

        DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                mOnResponseDlg.onInputCancel();
            }
        };

        dlg.setButton2(mContext.getText(R.string.btn_gotopage_Cancle), quitListener);
        dlg.show();
    }
    
    private void showSoftInput(final EditText inputBox)
    {
        inputBox.setFocusable(true);
        inputBox.setFocusableInTouchMode(true);
        inputBox.requestFocus();
        // After 500 ms, the Timer's own background thread asks the input method manager to show
        // the keyboard for the focused box, giving the dialog time to appear; the task then
        // cancels the Timer, so it fires once and its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager =
                    (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputBox, 0);
                timer.cancel();
            }
        }, 500);
    }
}
