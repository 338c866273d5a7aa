package com.galvovex.apabi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device helpers: storage paths, dp conversion, page margins, the HTTP user agent and the
 * app's system settings page.
 */
public class AndroidUtil {

	private static Context sAppContext = null;

	/**
	 * Keeps the application context for getAppDataFilePath, getColor and getUserAgentName.
	 */
	public static void init(Context context) {
		sAppContext = context.getApplicationContext();
	}

	/**
	 * rootName/subPath under the SD card root, where the font market keeps its files too. The
	 * directory is created if missing. The context is not read, so activities may call this from
	 * field initializers before they are attached.
	 */
	public static String getFilePath(Context context, String rootName, String subPath) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), rootName), subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * subPath under the app's files directory; before init, under the system data directory.
	 */
	public static String getAppDataFilePath(String subPath) {
		File base = sAppContext != null ? sAppContext.getFilesDir() : Environment.getDataDirectory();
		return new File(base, subPath).getAbsolutePath();
	}

	/**
	 * The colour of a colour resource, read through the application context.
	 */
	public static int getColor(int colorResId) {
		return sAppContext.getResources().getColor(colorResId);
	}

	/**
	 * Opens the system page of this app, where the user can grant the refused permissions.
	 */
	public static void getAppDetailSettingIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Side margin of a page, one eighteenth of its width: 60 px for a 1080 px page.
	 */
	public static int getMarginLeft(int pageWidth) {
		return pageWidth / 18;
	}

	/**
	 * Lower-case hex MD5 of the file's bytes, or null if it cannot be read.
	 */
	public static String getMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * "ApabiReader/<version> (Android <release>; <model>)", sent as the User-Agent header. A null
	 * context, as the shelf's is before the shelf opens, takes the application context.
	 */
	public static String getUserAgentName(Context context) {
		String version = "";
		try {
			version = VersionGetter.getVersionName(context != null ? context : sAppContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ApabiReader/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
