package com.galvovex.apabi.reader.ipc.domain;

import android.graphics.drawable.Drawable;

/**
 * An installed shop client: its label, icon, package, version and launcher activity.
 */
public class AppInfo {
	private String appName = "";
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	private Drawable appIcon = null;
	private String laucherActivity = "";

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getLaucherActivity() {
		return laucherActivity;
	}

	public void setLaucherActivity(String laucherActivity) {
		this.laucherActivity = laucherActivity;
	}
}
