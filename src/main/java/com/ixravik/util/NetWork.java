package com.ixravik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/**
 * 网络检测
 */
public class NetWork {
	/** 下载的字体包存放的路径 */
	public static final String DOWNLOAD_PATH = Tools.sdcardFounderPath + "/FstoreUnZip/";

	/**
	 * 检测网络是否可用：可用发 1，不可用发 3
	 */
	public class Connect implements Runnable {
		private Handler handler;

		public Connect(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = isConnected() ? 1 : 3;
			handler.sendMessage(msg);
		}
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) Tools.getInstance()
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
