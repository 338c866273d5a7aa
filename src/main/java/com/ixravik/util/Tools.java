package com.ixravik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixravik.data.FontLifeTimeDAO;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 字体商店的公共方法：路径、保存的状态、服务器请求、字体包的查找和解压
 */
public class Tools {
	/** 字体商店的目录 */
	public static final String sdcardFounderPath = Environment
			.getExternalStorageDirectory().getPath() + "/ApabiReader/ixravik";
	/** 安装好的字体所在的目录 */
	public static final String sdcardFontPath = sdcardFounderPath + "/Fstore/";
	/** 字体商店服务器，参数用 GET 发送，回复为 key=value&key=value */
	public static final String SERVER_URL = "http://fonts.reader.example/ixravik/server";

	static {
		new File(sdcardFontPath).mkdirs();
	}

	private static Tools instance = null;
	private static ArrayList<String> fileABNameList = new ArrayList<String>();
	private Context context = null;

	public static synchronized Tools getInstance() {
		if (instance == null) {
			instance = new Tools();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public static void saveData(Context context, String name, String key, boolean value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * 跨进程读取的状态（Activity 与服务之间）
	 */
	public static void saveData2(Context context, String name, String key, boolean value) {
		context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(key, value).commit();
	}

	public static boolean getDataBoolean(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static String getAPKVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 请求服务器，返回回复的键值，失败返回 null
	 */
	public static HashMap<String, String> RequestServer(HashMap<String, String> hashMap) {
		try {
			StringBuilder url = new StringBuilder(SERVER_URL).append('?');
			for (Map.Entry<String, String> e : hashMap.entrySet()) {
				url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"))
						.append('&');
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString())
					.openConnection();
			InputStream in = null;
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				return parseReply(bos.toString("UTF-8").trim());
			} finally {
				conn.disconnect();
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HashMap<String, String> parseReply(String reply)
			throws UnsupportedEncodingException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : reply.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	/**
	 * 密钥对应的购买日期（数据库中保存的 yyyyMMdd），查不到时按最早的时间算，即已过期
	 */
	public static Calendar getServerBuyTime(String key) {
		Calendar buytime = Calendar.getInstance();
		buytime.setTimeInMillis(0);
		FontLifeTimeDAO dao = new FontLifeTimeDAO(getInstance().getContext());
		for (HashMap<String, Object> item : dao.queryFontByKey()) {
			String time = (String) item.get(FontLifeTimeDAO.F_BUYTIME);
			if (key.equals(item.get(FontLifeTimeDAO.F_KEY)) && time != null) {
				try {
					buytime.setTime(new SimpleDateFormat("yyyyMMdd").parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return buytime;
	}

	/**
	 * 解压字体包到指定目录，不解压目录以外的路径
	 */
	public static void getUnZipFile(String zipPath, String filePath) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			File base = new File(filePath);
			base.mkdirs();
			String basePath = base.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> emu = zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = emu.nextElement();
				File file = new File(base, entry.getName());
				if (!file.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream is = zipFile.getInputStream(entry);
				OutputStream os = null;
				try {
					os = new BufferedOutputStream(new FileOutputStream(file));
					byte[] data = new byte[2048];
					int count;
					while ((count = is.read(data)) != -1) {
						os.write(data, 0, count);
					}
				} finally {
					if (os != null) {
						os.close();
					}
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解压后的字体包不再需要，删除
	 */
	public static void changeZipFile(File file) {
		file.delete();
	}

	public static File getSdCardFile() {
		return Environment.getExternalStorageDirectory();
	}

	public static File getPhoneFile() {
		return getInstance().getContext().getFilesDir();
	}

	/**
	 * 在目录下查找名为 name 的字体包，返回文件名；完整路径按相同顺序由 getFileABNameList 取得
	 */
	public static ArrayList<String> getFileNameList(File dir, String name) {
		fileABNameList = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		findFile(dir, name, names);
		return names;
	}

	private static void findFile(File dir, String name, ArrayList<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				findFile(f, name, names);
			} else if (f.getName().equalsIgnoreCase(name)) {
				names.add(f.getName());
				fileABNameList.add(f.getAbsolutePath());
			}
		}
	}

	public static ArrayList<String> getFileABNameList() {
		return fileABNameList;
	}
}
