/*
 * Supplies the context, orientation flag and screen size that reading views rely on.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;

import com.galvovex.apabi.domain.Size;

public interface ReadingContextProvider {
    public Context getmContext();

    public boolean isLandscapeOriented();

    public Size getScreenSize();
}
