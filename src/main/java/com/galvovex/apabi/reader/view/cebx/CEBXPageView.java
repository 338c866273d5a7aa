/*
 * Base view for CEBX documents that keeps the document wrapper and supplies defaults for
 * subclasses to override: no reading-data manager, every side reported as reached, and screen
 * flips refused.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.cebxkit.CEBXDocWrapper;

public abstract class CEBXPageView extends PageView {

    public CEBXPageView(Context ctx, CEBXDocWrapper docwrap, long pageCount, int width, int height) {
        super(ctx, pageCount, width, height);
        mDocWrapper = docwrap;
    }

    public ReadingDataUIMgr getReadingDataUIMgr() {
        return null;
    }

    /**
     * Because the default says every side is reached, the four side helpers below all return true
     * until a subclass overrides this.
     */
    public boolean isSideReached(int axisSideType) {
        return true;
    }

    // side types: 1 left, 2 top, 3 right, 4 bottom
    public boolean isLeftReached() {
        return isSideReached(1);
    }

    public boolean isTopReached() {
        return isSideReached(2);
    }

    public boolean isRightReached() {
        return isSideReached(3);
    }

    public boolean isBottomReached() {
        return isSideReached(4);
    }

    public boolean flipScreen(int flipDirection, boolean autoTurnPageWhenOut) {
        return false;
    }

    // data
    protected CEBXDocWrapper mDocWrapper = null;

}
