// Stand-in for the licence reader (drmkit LicenseProcessorWrapper natives): reads a voucher's XML fields; no licence is ever accepted.
package com.galvovex.enginestub;

import com.galvovex.drmkit.DmCAsset;
import com.galvovex.drmkit.DmCConstraint;
import com.galvovex.drmkit.DmCLicense;
import com.galvovex.drmkit.DmCPermission;
import com.galvovex.drmkit.DmInt;
import com.galvovex.drmkit.DmString;
import com.galvovex.drmkit.LicenseProcessorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;

@Implements(LicenseProcessorWrapper.class)
public class ShadowLicenseProcessorWrapper {
	private Document voucher;

	/** Handle 1 for a voucher (a License document) read from the file, 0 for anything else. */
	@Implementation
	protected long Create(String lic_fileName) {
		voucher = ShadowDRMProcessorWrapper.read(lic_fileName, "License");
		return voucher == null ? 0 : 1;
	}

	@Implementation
	protected long Create(String lic_String, int lic_len) {
		return 0;
	}

	@Implementation
	protected void Destory() {
	}

	@Implementation
	protected int GetLicInfo(DmCLicense lic) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicAssetsCount() {
		return 0;
	}

	@Implementation
	protected int GetLicAssetInfo(DmCAsset asset, int iPos) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicPermissionsCount() {
		return 0;
	}

	@Implementation
	protected int GetLicPermissionInfo(DmCPermission premission, int iPos) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	@Implementation
	protected int GetLicConstraintsCount(int type, int iPos) {
		return 0;
	}

	@Implementation
	protected int GetLicConstraintInfo(int type, DmCConstraint constraint, int iPos, int itemtype) {
		return ShadowDRMProcessorWrapper.REFUSED;
	}

	/** The text at the field's path in the voucher; with none, contentValue keeps its null result. */
	@Implementation
	protected int GetXMLInfo(String fieldname, DmString contentValue, DmInt contentValueLen) {
		return ShadowDRMProcessorWrapper.firstText(voucher, fieldname, contentValue);
	}
}
