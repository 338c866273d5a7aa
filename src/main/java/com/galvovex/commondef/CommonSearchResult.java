/*
 * Holds one search hit: the matched text, the match start and length, and the rectangles that
 * cover the match.
 */
package com.galvovex.commondef;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonSearchResult implements Serializable {
    private static final long serialVersionUID = 8823419032867234267L;
    public ArrayList<CommonRect> rects;
    public int rectcount;
    public String text;
    public int matchBegin;
    public int matchLength;

    public CommonSearchResult() {
        rects = null;
        rectcount = 0;
        text = null;
        matchBegin = 0;
        matchLength = 0;
    }

    /**
     * Must run before Setrects, which adds to the list created here. rectcount records the
     * announced count, not the list size, and a second call discards earlier rectangles.
     */
    public void Newrects(int rectcount) {
        this.rectcount = rectcount;
        rects = new ArrayList<CommonRect>();
    }

    public void Setrects(float l, float t, float r, float b) {
        CommonRect rect = new CommonRect();
        rect.SetRectValue(l, t, r, b);
        rects.add(rect);
    }

    public void Newtext(char[] chs) {
        text = new String(chs);
    }
}
