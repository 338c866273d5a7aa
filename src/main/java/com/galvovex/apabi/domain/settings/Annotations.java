/*
 * Holds the annotation drawing settings: the line width and one color each for highlight,
 * delete-line and underline marks, with plain getters and setters.
 */
package com.galvovex.apabi.domain.settings;

public class Annotations extends SettingsBaseInfo {
    /**
     * Defaults are int literals, and every setter stores the value as given, with no range check.
     */
    private int    mLineWidth        = 1;
    private int    mHighLightColor   = -4239;
    private int    mDeleteLineColor  = -0x010000;
    private int    mUnderLineColor   = -0x010000;

    public void setLineWidth(int width) {
        mLineWidth = width;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setDeleteLineColor(int color) {
        mDeleteLineColor = color;
    }

    public int getDeleteLineColor() {
        return mDeleteLineColor;
    }

    public void setUnderLineColor(int color) {
        mUnderLineColor = color;
    }

    public int getUnderLineColor() {
        return mUnderLineColor;
    }
}
