/*
 * Pairs a text code with a character index in its text and reads the character at, before or after
 * that index.
 */
package com.galvovex.apabikit.readingdata.defs;

import com.galvovex.cebxkit.CxTextCodeInfo;

public class HitTextCodeInfo
{
    public CxTextCodeInfo textCode = null;
    /**
     * -1 means no index is set; isCharIndexAvailable checks for it.
     */
    public int charIndex = -1;
    
    public char getPreviousChar()
    {
        // Callers must ensure charIndex is at least 1, and for getPostChar below the last index,
        // or charAt throws StringIndexOutOfBoundsException.
        return textCode.text.charAt( charIndex - 1 );
    }
    
    public char getChar()
    {
        return textCode.text.charAt( charIndex );
    }
    
    public char getPostChar()
    {
        return textCode.text.charAt( charIndex + 1 );
    }
    
    public boolean isValid()
    {
        return textCode != null;
    }
    
    public boolean isCharIndexAvailable()
    {
        return isValid() && charIndex != -1;
    }
}
