/*
 * Holds the login state of a shop session for the IPC service, downloads cfx data and signs users
 * in. logOn sends the credentials and a device description to the organization's signin endpoint
 * and parses the XML reply. On success it stores user, password, token and organization through
 * setUserInfo on the manager CallerService currently holds, and relogOn repeats the sign-in with
 * those stored values. A key-to-Runnable map lets callers record which books are downloading.
 */
package com.galvovex.apabi.reader.ipc.service;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ReaderLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IPCDateMgr {
	private Context context;
	private String organization = "";
	private String user = "";
	private String pwd = "";
	private String token = "";
	private String baseUrl = "";
	public static final String APABI_DEFAULT_BASE_URL = "https://www.apabi.com/";
	
	/**
	 * bookIsDownloading is true only while a task is registered under its key; adding under an
	 * existing key replaces the old task.
	 */
	private Map<String, Runnable> callerDownloaderTasks = new HashMap<String, Runnable>();
 
	public IPCDateMgr() {

	}
	
	public IPCDateMgr(Context context) {
		this.context = context;
	}
	
	public void addDownloadTask(String key, Runnable downloadTask) {
		callerDownloaderTasks.put(key, downloadTask);
	}
	
	public void cancalDownloadTask(String key) {
		callerDownloaderTasks.remove(key);
	}
	
	public boolean bookIsDownloading(String key) {
		
		Runnable downloadTask = callerDownloaderTasks.get(key);
		
		return (downloadTask != null);
	}
	
	public byte[] getTriggerInfo(String cfxUrl) {
		if (cfxUrl == null) {
			return null;
		}
		
		String requestURL = cfxUrl;
		byte[] result = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL    url = new URL(requestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", AndroidUtil.getUserAgentName(context));
			conn.setDoInput(true);

			// Any status other than 200 yields null; IO and other exceptions also yield null
			// rather than propagating.
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK != responseCode)
				return null;

			is = conn.getInputStream();
			// With a known positive length the body goes into an array of exactly that size; with
			// an unknown length (-1) it is read to the end of the stream; a length of zero leaves
			// the result null.
			int totalSize = conn.getContentLength();
			if (totalSize > 0) {
				result = new byte[totalSize];
				int read = 0;
				read = is.read(result);
				if (read != totalSize) {
					byte[] tempbuffer = new byte[1024];
					int len = read;
					while (len >= 0) {
						len = is.read(tempbuffer);
						for (int i = 0; i < len; ++i) {
							result[read + i] = tempbuffer[i];
						}
						read += len;
					}
				}
			} else if (totalSize < 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tempbuffer = new byte[1024];
				int len;
				while ((len = is.read(tempbuffer)) != -1) {
					bos.write(tempbuffer, 0, len);
				}
				result = bos.toByteArray();
			}

			if (is != null) {
				is.close();
			}
			conn.disconnect();
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public static String encode(String fileUID) {
		if (fileUID == null || fileUID.length() == 0) {
			return fileUID;
		}

		String lvalue = null;
		try {
			lvalue = URLEncoder.encode(fileUID, "UTF-8");
			// URLEncoder writes spaces as '+' while literal plus signs become %2B, so replacing
			// '+' afterwards turns only spaces into %20; for example, "a b+c" becomes "a%20b%2Bc".
			lvalue = lvalue.replaceAll("\\u002B", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return lvalue;
	}
	
	public boolean logOn(String baseUrl, String orgnization, String user,
			String password, boolean retry) {
		ReaderLog.e("IPCLogin", "login bg1");
		if (user == null || user.length() == 0 || password == null
				|| password.length() == 0) {
			return false;
		}
		ReaderLog.e("IPCLogin", "login bg11");
		// The password is sent base64-encoded from its platform-default bytes and then
		// URL-encoded, while the original plain password is what setUserInfo stores for relogOn.
		final String pwd = Base64.encodeBytes(password.getBytes()); // 将密码进行base64编码
		try {
			
			String queryAppendix = "";
			DisplayMetrics dm = new DisplayMetrics();
			dm = context.getResources().getDisplayMetrics();
			// Physical size in inches comes from pixels over dpi; for example, 1080x1920 at 400
			// dpi gives 2.7 and 4.8, a diagonal of about 5.507, formatted as "5.5".
			double w = dm.widthPixels / dm.xdpi;
			double h = dm.heightPixels / dm.ydpi;

			NumberFormat formatter = new DecimalFormat("0.0");
			
			// The request goes to the default base URL plus the organization; the baseUrl argument
			// is only passed on to setUserInfo.
			String requestURL = APABI_DEFAULT_BASE_URL + orgnization
					+ "/mobile.mvc?api=signin&uid=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");

			queryAppendix = "os:android;osversion:"
					+ Build.VERSION.RELEASE + ";";
			queryAppendix += "reader:Apabi Reader for Android;";
			queryAppendix += "readerversion:"
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName + ";";
			queryAppendix += "screensize:"
					+ formatter.format(Math.sqrt(w * w + h * h)) + ";";
			queryAppendix += String.format("resolution:%d*%d;",
					dm.widthPixels, dm.heightPixels);
			queryAppendix += "deviceversion:" + Build.MODEL;

			// The whole semicolon-separated key:value list is encoded as one value of the client
			// parameter.
			queryAppendix = URLEncoder.encode(queryAppendix, "UTF-8");
			requestURL = requestURL + "&client=" + queryAppendix;
			ReaderLog.e("IPCLogin", "login bg2");
			URL url = new URL(requestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent",
					AndroidUtil.getUserAgentName(context));

			ReaderLog.e("IPCLogin", "login bg22");

			int responseCode = conn.getResponseCode();

			ReaderLog.e("IPCLogin", "login bg222");

			if (HttpURLConnection.HTTP_OK != responseCode) // 200
				return false;

			Document doc = DownloadUtil.getXMLDocument(conn);
			ReaderLog.e("IPCLogin", "login bg3");

			if (null == doc)
				return false;

			Element elemRes = doc.getDocumentElement();

			ReaderLog.e("IPCLogin", "login bg4");
			if (null == elemRes)
				return false;

			ReaderLog.e("IPCLogin", "login bg5");

			// A missing or non-numeric Code attribute throws, and the outer catch turns that into
			// false.
			int iErr = Integer.parseInt(elemRes.getAttribute("Code"));

			if (0 != iErr) // 0为成功
			{
				if (ApabiShopActivity.mApabiBooksMgr != null)
					ApabiShopActivity.mApabiBooksMgr.setError(elemRes
							.getAttribute("Message"));
				return false;
			}

			NodeList tokenNodeList = elemRes.getElementsByTagName("token");
			ReaderLog.e("IPCLogin", "login bg6");
			// Exactly one token element with a text child counts as success; none or several is a
			// failure.
			if (tokenNodeList.getLength() != 1) {
				return false;
			}

			ReaderLog.e("IPCLogin", "login bg7");
			String token;
			if (tokenNodeList.item(0).getFirstChild() != null) {
				token = tokenNodeList.item(0).getFirstChild().getNodeValue(); // token：登陆凭证
			} else {
				return false;
			}

			if (CallerService.getIpcDataMgr() != null)
				CallerService.getIpcDataMgr().setUserInfo(baseUrl, orgnization, user, password, token);
			// Only a first sign-in saves organization and user to settings; relogOn passes retry
			// as true and skips it.
			if(retry == false)IOSettings.saveApabiUserInfo(orgnization,user);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	public boolean relogOn() {
		return logOn(baseUrl, organization, user, pwd, true);
	}

	public String getBaseUrl() {
		// The value is derived lazily: with no stored base URL but an organization, the default
		// base URL followed by the organization is cached and returned; otherwise the stored
		// value, possibly empty or null, is returned.
		if ((baseUrl == null || baseUrl.length() == 0) && organization != null && organization.length() != 0) {
			baseUrl = APABI_DEFAULT_BASE_URL + organization;
		}
		
		return baseUrl;
	}

	public void setUserInfo(String baseUrl, String organization, String user, String pwd, String token) {
		this.user = user;
		this.pwd = pwd;
		this.token = token;
		this.organization = organization;
		this.baseUrl = baseUrl;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
	

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
