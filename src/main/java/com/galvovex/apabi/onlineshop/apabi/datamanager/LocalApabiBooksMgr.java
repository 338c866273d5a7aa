/*
 * Logs into a store described by a ShopItemInfo entry, using that entry's base URL as given. The
 * entry constructor copies the URL, user and title, takes the organization from the URL's last
 * path segment, and hands a non-empty server id to JusCenter. logOn sends a sign-in request to
 * mBaseUrl, reads the XML reply, and on Code 0 stores the token on this object, writing the user
 * name back to the ShopListInfoStorage entry at mPosInShopList. getTokenByLogon makes the same
 * request to a given URL and returns only the token.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import android.content.Context;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.DownloadUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 本地书城管理类
 */
public class LocalApabiBooksMgr extends ApabiBooksMgr {
	/**
	 * Index used by changeUserInfo to find the stored entry; stays 0 when the entry constructor
	 * gets null or the one-argument constructor is used.
	 */
	private int mPosInShopList = 0; // 该第三方库在书城列表中的位置

	public LocalApabiBooksMgr(Context context) {
		super(context);
		mShopType = LOCAL_STORE;
		mTitle = context.getResources().getString(R.string.online_shop_apabi);
	}

	public LocalApabiBooksMgr(Context context, ShopItemInfo shopItemInfo,
			int pos) {
		super(context);
		mShopType = LOCAL_STORE;
		if (shopItemInfo == null) {
			return;
		}
		mPosInShopList = pos;
		String baseUrl = shopItemInfo.getBaseUrl();
		String userName = shopItemInfo.getUserName();
		String serverId = shopItemInfo.getServerId();
		if (baseUrl != null && baseUrl.length() != 0) {
			// Organization is the text after the last slash, e.g. a URL ending in /lib01 gives
			// lib01; with no slash, or one only at index 0, it stays unset.
			int nSeperator = baseUrl.lastIndexOf("/");
			if (nSeperator > 0) {
				mOrganization = baseUrl.substring(nSeperator + 1);
			}
		}
		mBaseUrl = baseUrl;
		mUser = userName;
		// Without a server id, neither JusCenter call is made.
		if (serverId != null && serverId.length() != 0) {
			JusCenter.setApabiCurrentDirName(serverId);
			JusCenter.setApabiLocalsDirName();
		}
		mTitle = shopItemInfo.getTitle();
	}

	/*
	 * 同步方式根据用户输入信息登录书城，获取用户基本信息token
	 */
	public static String getTokenByLogon(String baseUrl, String organization,
			String user, String pwd) {
		// Only user and password are checked; the request path is built from baseUrl alone.
		if (user == null || user.length() == 0 || pwd == null
				|| pwd.length() == 0) {
			return "";
		}
		String encodedPwd = Base64.encodeBytes(pwd.getBytes());
		HttpURLConnection connection = null;
		try {
			String requestUrl = baseUrl + "/mobile.mvc?api=signin" + "&uid="
					+ URLEncoder.encode(user) + "&pwd=" + URLEncoder.encode(encodedPwd);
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
			// Success needs Code 0 and exactly one token element with a child node; any other
			// reply, or a non-numeric Code, yields an empty string.
			int nCode = Integer.parseInt(root.getAttribute("Code"));
			if (nCode != 0) {
				if (ApabiShopActivity.mApabiBooksMgr != null) {
					ApabiShopActivity.mApabiBooksMgr.setError(root
							.getAttribute("Message"));
				}
				return "";
			}
			NodeList nodeList = root.getElementsByTagName("token");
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
		String encodedPwd = Base64.encodeBytes(pwd.getBytes());
		HttpURLConnection connection = null;
		try {
			// The request targets mBaseUrl, the entry's configured server, whatever baseUrl the
			// caller passes.
			String requestUrl = mBaseUrl + "/mobile.mvc?api=signin" + "&uid="
					+ URLEncoder.encode(user) + "&pwd="
					+ URLEncoder.encode(encodedPwd);
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			// User-Agent comes from this manager's context, not from the shelf context the static
			// method uses.
			connection.setRequestProperty("User-Agent",
					AndroidUtil.getUserAgentName(getContext()));
			int responseCode = connection.getResponseCode();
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
				// Rejections are reported on this instance, not on the shared ApabiShopActivity
				// manager.
				setError(root.getAttribute("Message"));
				return false;
			}
			NodeList nodeList = root.getElementsByTagName("token");
			if (nodeList.getLength() != 1) {
				return false;
			}
			if (nodeList.item(0).getFirstChild() != null) {
				String token = nodeList.item(0).getFirstChild().getNodeValue();
				// Storing the token also writes the user name back to the stored shop entry.
				setUserInfo(baseUrl, orgnization, user, pwd, token);
				return true;
			}
		} catch (Exception e) {
			mError = e.toString();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached when the token element has no child node; mError is left unchanged.
		return false;
	}

	/*
	 * 
	 * @see
	 * com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr#setUserInfo(
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void setUserInfo(String baseUrl, String organization, String user,
			String pwd, String token) {
		// Only user, password and token change; URL and organization stay as the constructor set
		// them. The stored entry is updated before these fields.
		changeUserInfo(user);
		mUser = user;
		mPwd = pwd;
		mToken = token;
	}

	// 每次登录成功后，更新用户信息
	public void changeUserInfo(String userName) {
		// A null or empty name, or no entry at mPosInShopList, leaves the stored entry untouched.
		if (userName == null || userName.length() == 0) {
			return;
		}
		ShopItemInfo shopListInfo = ShopListInfoStorage
				.getShopItem(mPosInShopList);

		if (shopListInfo == null) {
			return;
		}
		shopListInfo.setUserName(userName);
	}
}
