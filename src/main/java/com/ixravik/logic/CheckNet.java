package com.ixravik.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.ixravik.ui.MainView;

/**
 * 检测网络：arg1 为 3G 状态，arg2 为 WIFI 状态
 */
public class CheckNet implements Runnable {
	private Handler handler = null;
	private Context context = null;

	public CheckNet(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Message message = new Message();
		message.what = MainView.CheckNet;
		message.arg1 = MainView.NOTAVAILABLE;
		message.arg2 = MainView.NOTAVAILABLE;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				message.arg2 = MainView.AVAILABLEWIFI;
			} else {
				message.arg1 = MainView.AVAILABLE3G;
			}
		}
		handler.sendMessage(message);
	}
}
