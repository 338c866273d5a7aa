/*
 * Runs on a worker thread to ask the server about an app update. It sends a request map with
 * action "gupdate", platform "adr" and the installed APK version, then posts the server's reply to
 * the given Handler.
 */
package com.ixravik.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixravik.ui.MainView;
import com.ixravik.util.Tools;

import java.util.HashMap;

public class CheckVersion implements Runnable {
	private Handler handler = null;
	private Context context = null;
	public CheckVersion(Handler handler,Context context){
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		check();
	}
	
	
	private void check(){
		
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put("act", "gupdate");
		hashMap.put("platform", "adr");
		hashMap.put("sfver", Tools.getAPKVersion(context));
		
		Message message = new Message();
		// The receiving handler tells this reply apart from other messages by the code
		// MainView.CheckVersion; the reply map travels as obj.
		message.what = MainView.CheckVersion;
		message.obj = Tools.RequestServer(hashMap);
		
		Boolean skipSend = false;
		if(!skipSend)
			handler.sendMessage(message);
	
	}
	
	
	
}
