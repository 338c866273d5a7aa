/*
 * Receives the text entered in an InputDialog, or its cancellation.
 */
package com.galvovex.apabi.reader.view.reusable;

public interface OnInputDialog
{
    public void onInputOK(String value);
    public void onInputCancel();
}
