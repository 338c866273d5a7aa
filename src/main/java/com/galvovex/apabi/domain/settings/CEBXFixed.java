/*
 * Holds the line width and line color for fixed-layout reading, starting from the inherited
 * defaults.
 */
package com.galvovex.apabi.domain.settings;

public class CEBXFixed extends SettingsBaseInfo {
    
    private int  mFixedLineWidth     = DEFAULT_FIXED_LINE_WIDTH;
    private int  mFixedLineColor     = DEFAULT_FIXED_LINE_COLOR;

    

    /**
     * Stores the width as given, with no bounds check.
     */
    public void setLineWidth(int lineWidth) {
        mFixedLineWidth = lineWidth;
    }

    public int getLineWidth() {
        return mFixedLineWidth;
    }

    public void setLineColor(int lineColor) {
        mFixedLineColor = lineColor;
    }

    public int getLineColor() {
        return mFixedLineColor;
    }
}
