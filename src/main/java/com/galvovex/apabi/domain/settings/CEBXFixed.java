package com.galvovex.apabi.domain.settings;

public class CEBXFixed extends SettingsBaseInfo {
    
    /**
     * Setters store width and color as given, with no range check.
     */
    private int  mFixedLineWidth     = 5;
    private int  mFixedLineColor     = 1;

    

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
