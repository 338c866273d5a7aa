/*
 * Holds one shared set of annotation line and fill colors as public ARGB ints, each with alpha
 * 0xff so it starts fully opaque.
 */
package com.galvovex.apabikit.readingdata.defs;

public class CustomReadingDataConfig
{
    static CustomReadingDataConfig mInstance = null;
    private CustomReadingDataConfig(){}
    
    public static CustomReadingDataConfig getInstance()
    {
        if( mInstance != null )
            return mInstance;
        
        // Created on the first call; every later call returns this same instance.
        mInstance = new CustomReadingDataConfig();
        return mInstance;
    }
    
    public int colorOfCrossout = 0xffff0000;
    public int colorOfUnderline = 0xffff0000;
    public int colorOfHighlight = 0xffffef71;
}
