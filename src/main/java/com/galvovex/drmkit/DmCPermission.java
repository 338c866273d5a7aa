/*
 * Holds the asset reference for one permission, one item for each permission kind, and the
 * constraint; only assetIDRef has a setter.
 */
package com.galvovex.drmkit;

public class DmCPermission{
	public String assetIDRef;
	public DmCPermissionItem viewPermission;
	public DmCPermissionItem printPermission;
	public DmCPermissionItem editPermission;
	public DmCPermissionItem exportPermission;
	public DmCPermissionItem assemblePermission;
	public DmCPermissionItem annotatePermission;
	public DmCPermissionItem signPermission;
	public DmCPermissionItem fillPermission;
	public DmCPermissionItem snapshotPermission;
	public DmCConstraint cConstraint;
	
	/**
	 * Only assetIDRef is reset here; every item and cConstraint stay null until assigned directly.
	 */
	public DmCPermission() {
		assetIDRef = null;
	}
	
	public void NewAssetIDRef(char [] chs)
	{
		assetIDRef = new String(chs);
	}
}
