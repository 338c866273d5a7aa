/*
 * Wraps a native license processor created from a license file name or from license text with its
 * length. Callers read the license info, then assets, permissions and constraints by count and
 * index; each info call fills a holder object passed in. Destory releases the native handle.
 */
package com.galvovex.drmkit;

import java.io.Serializable;

public class LicenseProcessorWrapper implements Serializable{
	private static final long serialVersionUID = 1291847223333330600L;

	/**
	 * Item codes numbered 1 to 9, in the same order as the permission items of DmCPermission.
	 */
	public static final int DRM_ITEM_VIEW           = 1; 
	public static final int DRM_ITEM_PRINT          = 2;
	public static final int DRM_ITEM_EDIT           = 3;
	public static final int DRM_ITEM_EXPORT         = 4;
	public static final int DRM_ITEM_ASSEMBLE       = 5;
	public static final int DRM_ITEM_ANNOTATE       = 6;
	public static final int DRM_ITEM_SIGN           = 7;
	public static final int DRM_ITEM_FILL           = 8;
	public static final int DRM_ITEM_SNAPSHOT       = 9;
	
	public long mLicenseProcessor;

	public LicenseProcessorWrapper(String lic_fileName)
	{
		mLicenseProcessor = this.Create(lic_fileName);
	}
	
	public LicenseProcessorWrapper(String lic_String, int lic_len)
	{
		mLicenseProcessor = this.Create(lic_String, lic_len);
	}

	/**
	 * Passes a scratch length holder whose value is discarded; the content arrives in
	 * contentValue.
	 */
	public int GetXMLInfo(String fieldname,DmString contentValue)
	{
		DmInt length = new DmInt();
		return this.GetXMLInfo(fieldname,contentValue,length);
	}

	private native long Create(String lic_fileName);

	private native long Create(String lic_String, int lic_len);

	public native void Destory();

	public native int GetLicInfo(DmCLicense lic);


	public native int GetLicAssetsCount();
	public native int GetLicAssetInfo(DmCAsset asset, int iPos);

	public native int GetLicPermissionsCount();	
	public native int GetLicPermissionInfo(DmCPermission premission, int iPos);

	public native int GetLicConstraintsCount(int type, int iPos);
	public native int GetLicConstraintInfo(int type, DmCConstraint constraint, int iPos, int itemtype);

	private native int GetXMLInfo(String fieldname, DmString contentValue, DmInt contentValueLen);
	
}
