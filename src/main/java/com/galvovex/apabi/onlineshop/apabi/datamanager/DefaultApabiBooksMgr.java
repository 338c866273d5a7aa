/*
 * Logs into the default store, whose organization and user are loaded through IOSettings and form
 * the base URL. logOn sends the user id, the Base64-encoded password and an encoded client
 * description, reads the XML reply, and on Code 0 passes the token and credentials to the shared
 * ApabiShopActivity.mApabiBooksMgr via setUserInfo. relogOn replays the stored fields. The static
 * getTokenByLogon returns only the token, or an empty string on any failure.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galvovex.apabi.domain.ApabiUserInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.IOSettings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 默认书城管理类
 */
public class DefaultApabiBooksMgr extends ApabiBooksMgr {

	public DefaultApabiBooksMgr(Context context) {
		super(context);
		mShopType = APABI_DEFAULT_STORE;
		JusCenter.resetOnlineShopApabiCurrentName();
		JusCenter.resetDefaultOnlineShopDirName();
		// This constructor sets no password; relogOn passes logOn's empty-password check only
		// after mPwd has been stored, as setUserInfo does.
		ApabiUserInfo userInfo = new ApabiUserInfo();
		IOSettings.loadApabiUserInfo(userInfo);
		mOrganization = userInfo.organization;
		mUser = userInfo.user;
		mBaseUrl = "http://www.bookshop.example/" + mOrganization;
		mTitle = context.getResources().getString(R.string.online_shop_apabi);
	}

	/*
	 * 使用已有的信息进行重登录
	 */
	@Override
	public boolean relogOn() {
		// retry true keeps logOn from writing organization and user to settings again.
		return logOn(mBaseUrl, mOrganization, mUser, mPwd, true);
	}

	/*
	 * 同步方式根据用户输入信息登录书城，获取用户基本信息token
	 */
	public static String getTokenByLogon(String baseUrl, String organization,
			String user, String pwd) {
		if (baseUrl == null || baseUrl.length() == 0 || organization == null
				|| organization.length() == 0 || user == null
				|| user.length() == 0 || pwd == null || pwd.length() == 0) {
			return "";
		}
		// The password is Base64-encoded and then URL-encoded, since Base64 output can contain +,
		// / and =, which have meaning in a query string.
		final String encodedPwd = Base64.encodeBytes(pwd.getBytes());
		HttpURLConnection connection = null;
		try {
			String requestUrl = "https://www.bookshop.example/"
					+ organization
					+ "/mobile.mvc?api=signin"
					+ "&uid=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(encodedPwd, "UTF-8");
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty(
					"User-Agent",
					AndroidUtil.getUserAgentName(ReaderDataEntry.getInstance()
							.getReaderShelfContext()));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			Document document = DownloadUtil.getXMLDocument(connection);
			if (document == null) {
				return "";
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				return "";
			}
			// Code 0 means success; a missing or non-numeric Code makes parseInt throw, and the
			// catch below turns that into an empty result.
			int nCode = Integer.parseInt(root.getAttribute("Code"));
			if (nCode != 0) {
				// Being static, this method reports the server Message through the shared manager,
				// and reports nothing when that field is null.
				if (ApabiShopActivity.mApabiBooksMgr != null) {
					ApabiShopActivity.mApabiBooksMgr.setError(root
							.getAttribute("Message"));
				}
				return "";
			}
			NodeList nodeList = root.getElementsByTagName("token");
			// Exactly one token element is accepted; a token element with no child node falls
			// through to the final empty return.
			if (nodeList.getLength() != 1) {
				return "";
			}
			if (nodeList.item(0).getFirstChild() != null) {
				return nodeList.item(0).getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "";
	}

	/*
	 * 同步方式根据用户输入信息登录书城，获取用户基本信息token
	 */
	@Override
	public boolean logOn(String baseUrl, String orgnization, String user,
			String pwd, boolean retry) {
		if (user == null || user.length() == 0 || pwd == null
				|| pwd.length() == 0) {
			return false;
		}
		final String encodedPwd = Base64.encodeBytes(pwd.getBytes());
		HttpURLConnection connection = null;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			dm = mContext.getResources().getDisplayMetrics();
			// Inches are pixels over dpi; 1080 and 1920 pixels at 432 dpi give 2.5 and about 4.44,
			// a diagonal of sqrt(26.0) ≈ 5.099, printed as 5.1 by the 0.0 pattern.
			double w = dm.widthPixels / dm.xdpi;
			double h = dm.heightPixels / dm.ydpi;
			DecimalFormat dcmFmt = new DecimalFormat("0.0");
			String requestUrl = "https://www.bookshop.example/"
					+ orgnization
					+ "/mobile.mvc?api=signin"
					+ "&uid=" + URLEncoder.encode(user) + "&pwd=" + URLEncoder.encode(encodedPwd, "UTF-8");
			String device = "client=os:android;" + "osversion:"
					+ Build.VERSION.RELEASE + ";";
			device += "reader:Apabi Reader for Android;";
			device += "readerversion:"
					+ mContext
							.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionName
					+ ";";
			device += "screensize:" + dcmFmt.format(Math.sqrt(w * w + h * h))
					+ ";";
			device += String.format("resolution:%d*%d;", dm.widthPixels,
					dm.heightPixels);
			device += "deviceversion:" + Build.MODEL;
			// Only the text after client= is encoded, so the parameter name keeps its literal
			// equals sign while the colons, semicolons and spaces in the value are escaped.
			device = "client=" + URLEncoder.encode(device.substring("client=".length()), "UTF-8");
			requestUrl += ("&" + device);
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			int responseCode = connection.getResponseCode();
			// A non-200 status is kept in mError as Error Code followed by the status, e.g. Error
			// Code : 503.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				mError = "Error Code : " + responseCode;
				return false;
			}
			Document document = DownloadUtil.getXMLDocument(connection);
			if (document == null) {
				return false;
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				return false;
			}
			int nCode = Integer.parseInt(root.getAttribute("Code"));
			if (nCode != 0) {
				if (ApabiShopActivity.mApabiBooksMgr != null) {
					ApabiShopActivity.mApabiBooksMgr.setError(root
							.getAttribute("Message"));
				}
				return false;
			}
			NodeList nodeList = root.getElementsByTagName("token");
			if (nodeList.getLength() != 1) {
				return false;
			}
			if (nodeList.item(0).getFirstChild() != null) {
				String token = nodeList.item(0).getFirstChild().getNodeValue();
				// The token lands on the shared manager; when that is this object, setUserInfo
				// below replaces the credentials and token and rebuilds mBaseUrl.
				if (ApabiShopActivity.mApabiBooksMgr != null) {
					ApabiShopActivity.mApabiBooksMgr.setUserInfo(baseUrl,
							orgnization, user, pwd, token);
				}
				// Only a first login (retry false) saves organization and user name; the password
				// is not passed to saveApabiUserInfo.
				if (!retry) {
					IOSettings.saveApabiUserInfo(orgnization, user);
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			mError = e.toString();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/*
	 * 
	 * @see
	 * com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr#setUserInfo(
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void setUserInfo(String baseUrl, String orgnization, String user,
			String pwd, String token) {
		mOrganization = orgnization;
		mUser = user;
		mPwd = pwd;
		mToken = token;
		// The base URL is rebuilt from the organization in the constructor's format, so it follows
		// whichever organization last logged in.
		mBaseUrl = "http://www.bookshop.example/" + orgnization;
	}
}
