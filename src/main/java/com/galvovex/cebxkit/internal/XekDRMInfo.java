/*
 * Holds DRM metadata strings and a rights-object file description. The private char-array setters
 * are not called from Java in this class, so they can only be reached by reflection or native
 * code; until then each string field stays null.
 */
package com.galvovex.cebxkit.internal;

import com.galvovex.cebxkit.DKFileInfo;

public class XekDRMInfo {
    public String manufacturerID;
    public String contentID;
    public String encryptMethod;
    public DKFileInfo rightsObject;
    public String rightsIssuerURL;
    public String trackingInfo;
    
    /**
     * Only rightsObject starts non-null; each string field stays null until its setter runs.
     */
    public XekDRMInfo(){
    	rightsObject = new DKFileInfo();
    }
    
    private void NewManufacturerID(char [] chs)
    {
    	manufacturerID = new String(chs);
    }
    
    private void NewContentID(char [] chs)
    {
    	contentID = new String(chs);
    }
    
    private void NewEncryptMethod(char [] chs)
    {
    	encryptMethod = new String(chs);
    }
    
    private void NewRightsIssuerURL(char [] chs)
    {
    	rightsIssuerURL = new String(chs);
    }
    
    private void NewTrackingInfo(char [] chs)
    {
    	trackingInfo = new String(chs);
    }
}
