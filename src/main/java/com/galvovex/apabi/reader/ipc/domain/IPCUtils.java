/*
 * Finds installed reader client apps and checks whether a given package is running. Both lookups
 * build an AppInfo for each candidate and keep it only if isReaderClient accepts its package name.
 * getReaderClients scans every installed package and drops system apps, while getReaderClients2
 * scans launcher activities and also records each activity's class name. isServiceStarted and
 * isAppStarted ask ActivityManager for up to 1000 running services or tasks, and they report false
 * if the platform refuses with a SecurityException.
 */
package com.galvovex.apabi.reader.ipc.domain;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class IPCUtils {	
	private static final String APP_SHUYUAN = "com.galvovex.apabi.reader.shuyuan";
	private static final String APP_PACKAGE_PRE = "com.galvovex.apabi.reader.";
	
	public static List<AppInfo> getReaderClients(Activity context) {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>(); // 用来存储获取的应用信息数据

		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			AppInfo tmpInfo = new AppInfo();
			tmpInfo.setAppName(packageInfo.applicationInfo
					.loadLabel(context.getPackageManager()).toString());
			tmpInfo.setPackageName(packageInfo.packageName);
			tmpInfo.setVersionName(packageInfo.versionName);
			tmpInfo.setVersionCode(packageInfo.versionCode);
			tmpInfo.setAppIcon(packageInfo.applicationInfo
					.loadIcon(context.getPackageManager()));

			// Apps carrying FLAG_SYSTEM are skipped before the name test, so a reader package
			// installed as a system app is never listed here.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (isReaderClient(tmpInfo.getPackageName())) {
					appList.add(tmpInfo);
				}
			}
			
		}
		
		return appList;
	}

	  
    public static List<AppInfo> getReaderClients2(Activity context) {  
        ArrayList<AppInfo> lvalue = new ArrayList<AppInfo>();  
        PackageManager pkgMgt = context.getPackageManager();  
        Intent it = new Intent(Intent.ACTION_MAIN);  
        it.addCategory(Intent.CATEGORY_LAUNCHER);  
        List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);  
        // Each launcher activity yields its own entry, so a package with two launcher activities
        // appears twice; unlike getReaderClients, system apps are not filtered out.
        for (int i = 0; i < ra.size(); i++) {  
            ActivityInfo ai= ra.get(i).activityInfo;  
            AppInfo tmpInfo = new AppInfo();  
            tmpInfo.setAppName(ai.loadLabel(pkgMgt).toString());
            tmpInfo.setPackageName(ai.packageName);
            tmpInfo.setAppIcon(ai.loadIcon(pkgMgt));  
            tmpInfo.setLaucherActivity(ai.name);
            
            if (isReaderClient(tmpInfo.getPackageName())) {
				lvalue.add(tmpInfo);
			}
        }  
        return lvalue;  
    }  
    
	/**
	 * The excluded package is matched ignoring case, while the prefix test is case-sensitive and
	 * accepts the prefix anywhere in the name; for example, APP_PACKAGE_PRE + "notes" passes and
	 * APP_SHUYUAN itself is rejected.
	 */
	private static boolean isReaderClient(String appPackageName) {
		if (appPackageName == null || appPackageName.length() == 0) {
			return false;
		}
		
		if (APP_SHUYUAN.equalsIgnoreCase(appPackageName)) {
			return false;
		}
		
		return appPackageName.contains(APP_PACKAGE_PRE);
	}

	public static boolean isServiceStarted(Context context, String PackageName) {
		boolean isStarted = false;
		try {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int intGetTastCounter = 1000;
			List<ActivityManager.RunningServiceInfo> mRunningService = mActivityManager
					.getRunningServices(intGetTastCounter);
			for (ActivityManager.RunningServiceInfo amService : mRunningService) {
				// An exact, case-sensitive package match is required here, whereas isAppStarted
				// compares ignoring case.
				if (amService.service.getPackageName().compareTo(PackageName) == 0) {
					isStarted = true;
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return isStarted;
	}

	public static boolean isAppStarted(Context context, String PackageName) {
		boolean isStarted = false;
		try {
			// 得到ActivityManager
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// 得到正在运行的Task,允许取得一个最大的数目,这里取得1000
			int intGetTastCounter = 1000;
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(intGetTastCounter);
			for (ActivityManager.RunningTaskInfo rti : list) {
				// Only the top activity of each task is checked, so a package whose activities sit
				// lower in a task's stack is not counted.
				if (rti.topActivity.getPackageName().equalsIgnoreCase(PackageName)) {
					isStarted = true;
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return isStarted;
	}
	
}
