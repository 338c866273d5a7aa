/*
 * Abstract page position that subclasses compare to another by start and end.
 */
package com.galvovex.apabi.reader.view.common;

public abstract class PagePosInfo {
    abstract public boolean isEqualStart(PagePosInfo that);

    abstract public boolean isEqualEnd(PagePosInfo that);

}
