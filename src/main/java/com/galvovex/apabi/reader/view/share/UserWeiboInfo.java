package com.galvovex.apabi.reader.view.share;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.ReaderLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The signed-in weibo user of a share screen. It is saved to the weibo folder when the reader
 * closes.
 */
public class UserWeiboInfo {
	private String userName = "";
	private String accessToken = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public static void saveSinaWeiboUserInfo() {
		save(ReaderShareSinaHandler.mUserWeiboInfo, ReaderDataEntry.getInstance().getSinaWeiboFilePath());
	}

	public static void saveTencentWeiboUserInfo() {
		save(ReaderShareQQHandler.mUserWeiboInfo, ReaderDataEntry.getInstance().getTencentWeiboFilePath());
	}

	private static void save(UserWeiboInfo info, String filePath) {
		Properties values = new Properties();
		values.setProperty("UserName", info.userName);
		values.setProperty("AccessToken", info.accessToken);
		try {
			OutputStream out = new FileOutputStream(filePath);
			try {
				values.storeToXML(out, null, "UTF-8");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ReaderLog.e("UserWeiboInfo", e.toString());
		}
	}
}
