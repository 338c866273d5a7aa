/*
 * Wraps a native graphic-unit handle and converts it to more specific wrappers. Each
 * queryInterface method first asks native code for the interface ID, then asks for a handle of
 * that interface and wraps it if it is non-zero. GetFile passes a path to native code after making
 * sure something exists at that path.
 */
package com.galvovex.cebxkit;

import java.io.File;

public class CEBXGraphicUnitWrapper {
    public CEBXGraphicUnitWrapper(long graphicUnit)
    {
        xekGraphicUnit = graphicUnit;
    }
    private long xekGraphicUnit;

    private native long nativeQueryInterface(int iid);
    public CEBXVideoWrapper queryInterfaceVideo() {
        // The interface ID is fetched from native code on every call.
        long pVideo = nativeQueryInterface(getXEK_IID_Video());
        if (pVideo == 0) {
            return null;
        }
        return new CEBXVideoWrapper(pVideo);
    }

    public CEBXBaseUnitWrapper queryInterfaceBaseUnit() {
        long pBaseUnit = nativeQueryInterface(getXEK_IID_BaseUnit());
        if (pBaseUnit == 0) {
            return null;
        }
        return new CEBXBaseUnitWrapper(pBaseUnit);
    }

    private native int nativeGetXEK_IID_Video();
    public int getXEK_IID_Video()
    {
        return nativeGetXEK_IID_Video();
    }

    private native int nativeGetXEK_IID_BaseUnit();
    public int getXEK_IID_BaseUnit()
    {
        return nativeGetXEK_IID_BaseUnit();
    }

    /**
     * Synchronized, so GetFile calls on one instance run one at a time. A null or empty name
     * returns null.
     */
    public synchronized String GetFile(String strFileName)
    {
        if(strFileName == null || strFileName.length() == 0)
            return null;

        File file = new File(strFileName);
        // If nothing exists at the path, mkdirs creates it and any missing parents as directories.
        // Its boolean result is ignored.
        if(!file.exists())
        {
            file.mkdirs();
        }
        return nativeGetFile(strFileName.toString());
    }

    private native String nativeGetFile(String strFileName);

}
