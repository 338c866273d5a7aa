package com.galvovex.apabi.reader.view.reusable;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * A message dialog without buttons that closes when the user lifts a finger anywhere on or
 * outside it.
 */
public class OnTouchFinishDlg extends AlertDialog {

    public OnTouchFinishDlg(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
