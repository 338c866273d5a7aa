/*
 * Records whether fixed-flow information and reflow information are usable, as two flags. The four
 * named setters and set() always write both flags together, and the two queries test the all-true
 * and all-false combinations.
 */
package com.galvovex.apabikit.readingdata.defs;

public class DataConversionInfo
{
    public boolean isFixedflowInfoOK = false;
    public boolean isReflowInfoOK = false;
    
    public void setBothOK()
    {
        set( true, true );
    }
    
    public void setBothInvalid()
    {
        set( false, false );
    }
    
    public void setOnlyFixedflowInfoOK()
    {
        set( true, false );
    }
    
    public void setOnlyReflowInfoOK()
    {
        set( false, true );
    }
    
    public void set( boolean bFixedflowInfoOK, boolean bReflowInfoOK )
    {
        isFixedflowInfoOK = bFixedflowInfoOK;
        isReflowInfoOK = bReflowInfoOK;
    }
    
    public boolean isBothOK()
    {
        return isFixedflowInfoOK && isReflowInfoOK;
    }
    
    /**
     * When exactly one flag is set, both isBothOK and isBothInvalid return false.
     */
    public boolean isBothInvalid()
    {
        return !isFixedflowInfoOK && !isReflowInfoOK;
    }
}
