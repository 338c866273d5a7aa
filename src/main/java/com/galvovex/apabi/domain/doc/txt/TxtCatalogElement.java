/*
 * One table-of-contents entry for a text file, holding a title and its position. Leading blanks
 * are removed from the title when the entry is built with both values.
 */
package com.galvovex.apabi.domain.doc.txt;

import java.io.Serializable;

public class TxtCatalogElement implements Serializable {
    private static final long serialVersionUID = -1891005428570033287L;

    public static final transient String CATALOGNODETAG = "CatalogNode";

    public static final transient String TITLETAG = "Title";

    public static final transient String FILEPATHTAG = "FilePath";

    public static final transient String POSINCHARTAG = "PosInChar";

    public static final transient String CHARSIZETAG = "CharSize";

    /**
     * Position of the entry in the file; getOffset returns it.
     */
    public long pos;

    public String title;

    public TxtCatalogElement() {
        pos = 0;
        title = null;
    }

    public TxtCatalogElement(String title, long pos) {
        this.title = title;
        this.pos = pos;

        removeHeadBlanks();
    }

    public String getTitle() {
        return title;
    }

    public long getOffset() {
        return pos;
    }

    /**
     * Example: "   Ch1" becomes "Ch1". For an all-blank title leftIndex stays 0, so the title is
     * kept as it is.
     */
    private void removeHeadBlanks() {
        if (title == null || title.length() == 0) {
            return;
        }

        int leftIndex = 0;

        int len = title.length();

        for (int i = 0; i < len; ++i) {
            char currChar = title.charAt(i);

            if (isBlank(currChar)) {
                continue;
            } else {
                leftIndex = i;
                break;
            }
        }

        if (leftIndex < len - 1) {
            title = title.substring(leftIndex);
        }
    }

    private boolean isBlank(char c) {
        // Matches space and the control characters 0x09 through 0x0D.
        return c == ' ' || (c >= 0x09 && c <= 0x0D);
    }
}
