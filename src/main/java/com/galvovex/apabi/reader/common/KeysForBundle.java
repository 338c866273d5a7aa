/*
 * String keys used to put values into Bundles and read them back. Sender and receiver must use the
 * same constant, and lookups are case-sensitive, so "refresh" and "isNeedRefresh" are separate
 * keys.
 */
package com.galvovex.apabi.reader.common;

public class KeysForBundle {
    
    public static final String BASEDATA = "BaseData";

    public static final String FILEPATH = "FilePath";

    public static final String CURTXTOFFSET = "CurrentTxtOffset";

    public static final String OUTLINEGETTER = "OutlineGetter";

    public static final String VOUCHERPATH = "VoucherPath";

    public static final String BOOKINFO = "BookInfo";

    public static final String ISCATALOGCHANGED = "CatalogChanged";

    public static final String CATALOGELEM = "catalogElem";

    public static final String NOTE = "Note";

    public static final String OUTLINE = "OutLine";

    public static final String CACHEDIR = "CachedDir";

    public static final String TXTDOCWRAPPER = "TXTDocWrapper";

    public static final String TXTCATALOGMGR = "TxtCatalogMgr";

    public static final String TOAST_CONTENT = "ToastContent";

    /**
     * The stored string is "FileOpenFlag", not a form of the constant's name, so code using the
     * raw string must match that value.
     */
    public static final String HAVETOAST = "FileOpenFlag";

    public static final String GOTODEST = "GotoDest";

    public static final String HAVECHANGES = "HaveChanges";

    public static final String PROGRESS = "Progress";

    public static final String CURGROUPID = "CurGroupId";

    public static final String ERRORINFOSTR = "ErrorInfo";

    public static final String ISBOOKMOVED = "BookMoved";

    public static final String CURDOCPOSINFO = "CurDocPosInfo";

    /**
     * Lower-case, like "catalogElem" and "appSource", while most other values start with a
     * capital; the exact case must be kept.
     */
    public static final String REFRESH = "refresh";

    public static final String TPKCATALOG = "TPKCatalog";

    /**
     * The value drops the "Is" prefix: the key string is "FileAssociation".
     */
    public static final String ISFILEASSOCIATION = "FileAssociation";

    public static final String APP_SOURCE = "appSource";

    public static final String ISNEEDREFRESH = "isNeedRefresh";
    
}
