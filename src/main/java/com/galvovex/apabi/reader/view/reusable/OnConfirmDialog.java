/*
 * Receives which button of a ConfirmDialogBase dialog the user pressed.
 */
package com.galvovex.apabi.reader.view.reusable;

public interface OnConfirmDialog
{
    public void onConfirmOK();
    public void onConfirmQuit();
}
