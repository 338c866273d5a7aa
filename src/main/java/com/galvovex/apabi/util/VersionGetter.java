/*
 * Reads this app's versionName from PackageManager, returning an empty string when unset;
 * NameNotFoundException passes to the caller.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionGetter {

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo pageInfo;
		pageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		return pageInfo.versionName == null ? "" : pageInfo.versionName;
	}
}
